/*
 * Holds one security question as returned by the service, with its language, question text, answer
 * text, display order and scheme code. populateFromJson fills it, and getters expose the question
 * and answer text.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityQuestionEntry extends BaseDataInfo {
	private String language = "";
	private String questionText = "";
	private String answerText = "";
	private Integer displayOrder = 0;

	public SecurityQuestionEntry(){
		super();
		
		language = "";
		questionText = "";
		answerText = "";
		displayOrder = 0;
		setSchemeCode("");
	}
	
	public String getQuestionText() {
		return questionText;
	}

	/**
	 * Absent or null keys keep the constructor's "" or 0. DisplayOrder is read with getInt, and a
	 * JSONException there or earlier skips the keys that follow.
	 */
	public void populateFromJson(JSONObject data){
		try {
				
			if (data.has("Language") && !data.isNull("Language")){
				language = data.getString("Language");
			}

			if (data.has("QuestionText") && !data.isNull("QuestionText")){
				questionText = data.getString("QuestionText");
			}

			if (data.has("AnswerText") && !data.isNull("AnswerText")){
				answerText = data.getString("AnswerText");
			}
			
			if (data.has("DisplayOrder") && !data.isNull("DisplayOrder")){
				displayOrder = data.getInt("DisplayOrder");
			}
			
			if (data.has("SchemeCode") && !data.isNull("SchemeCode")){
				setSchemeCode(data.getString("SchemeCode"));
			}
					
		} catch (JSONException e) {
		}
	}

	public String getAnswerText() {
		return answerText;
	}
}
