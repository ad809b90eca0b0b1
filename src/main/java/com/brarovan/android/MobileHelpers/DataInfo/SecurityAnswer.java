/*
 * Holds a card holder's answer to a security question, filled by setters or by populateFromJson.
 * For SetSecurityQuestion and ChangePasswordByEmail, buildPayload sends the card holder id, the
 * question id padded through AppUtils.padWithZeros, and the answer.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class SecurityAnswer extends BaseDataInfo {
	
	private Integer cardHolderId = 0;
	private String answer = "";
	private String questionId = "";

	public SecurityAnswer(){
		super();
		
		cardHolderId = 0;
		answer = "";
		questionId = "";
		setSchemeCode("");
	}
	
	public Integer getCardHolderId() {
		return cardHolderId;
	}

	/**
	 * The two operations share one case body. Any other operation leaves the list empty, so an
	 * empty join is returned.
	 */
	@Override
	public String buildPayload(ServiceOperation operation){
		java.util.ArrayList<String> list = new java.util.ArrayList<String>();
		
	    switch (operation)
	    {
		    case SetSecurityQuestion:
		    case ChangePasswordByEmail:
		    	list.add(getCardHolderId().toString());
		    	list.add(getQuestionIdEncoded());	
		    	list.add(getAnswer());	
				break;
		 }
		
		return AppUtils.joinWithAmpersand(list);
	}

	public void setCardHolderId(Integer cardHolderId) {
		this.cardHolderId = cardHolderId;
	}

	public void setAnswer(String value) {
		answer = value;
	}

	public void populateFromJson(JSONObject data){
		try {
				
			if (data.has("CardHolderID") && !data.isNull("CardHolderID")){
				cardHolderId = data.getInt("CardHolderID");
			}

			if (data.has("Answer") && !data.isNull("Answer")){
				answer = data.getString("Answer");
			}
			
			if (data.has("QuestionID") && !data.isNull("QuestionID")){
				questionId = data.getString("QuestionID");
			}
			
			if (data.has("SchemeCode") && !data.isNull("SchemeCode")){
				setSchemeCode(data.getString("SchemeCode"));
			}
		} catch (JSONException e) {
		}
	}

	public String getAnswer() {
		return answer;
	}

	public void setQuestionId(String value) {
		questionId = value;
	}

	/**
	 * The stored question id is left unchanged; padding to width 2 is applied only when the
	 * payload is built.
	 */
	public String getQuestionIdEncoded() {
		return AppUtils.padWithZeros(2, questionId);
	}
}
