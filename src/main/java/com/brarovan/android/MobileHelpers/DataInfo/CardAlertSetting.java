/*
 * Represents one alert rule on a card account, with an action, an optional amount limit, and email
 * and push delivery flags. populateFromJson fills it from a service response. buildPayload
 * flattens it into one string for a request, and toJson(operation) builds a JSON body. The two
 * outbound forms encode booleans and the amount differently, and neither consults the operation
 * argument.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class CardAlertSetting extends BaseDataInfo {
	private String accountNumber = "";
	private String sortCode = "";
	private Integer cardHolderId = 0;
	private Integer alertActionId = 0;
	private String alertActionTitle = "";
	/**
	 * Kept as a boxed Double. setAmount accepts null, after which buildPayload throws
	 * NullPointerException when it calls toString.
	 */
	private Double amount = 0.0;
	private boolean hasAmountLimit = false;
	private boolean enabled = false;
	private boolean sendEmail = false;
	private boolean mobilePush = false;

	public CardAlertSetting(){
		super();
		
		accountNumber = "";
		sortCode = "";
		alertActionId = 0;
		alertActionTitle = "";
		amount = 0.0;
		cardHolderId = 0;
		hasAmountLimit = false;
		enabled = false;
		sendEmail = false;
		mobilePush = false;
		
		setSchemeCode("");
	}
	
	public String getAccountNumber() {
		return accountNumber;
	}

	/**
	 * Ten values in fixed order: card holder id, account, action id, enabled, amount, limit flag,
	 * title, sort code, email, push. Booleans become "1" or "0". The amount uses Double.toString,
	 * so 50 yields "50.0" and 12.5 yields "12.5". Reordering the adds changes what each position
	 * carries.
	 */
	@Override
	public String buildPayload(ServiceOperation operation){
		java.util.ArrayList<String> list = new java.util.ArrayList<String>(); 
		list.add(getCardHolderId().toString());
		
		list.add(getAccountNumber());
		list.add(getAlertActionId().toString());
		list.add(isEnabled() ? "1" : "0");
		list.add(getAmount().toString());
		list.add(hasAmountLimit() ? "1" : "0");
		list.add(getAlertActionTitle());
		list.add(getSortCode());
		list.add(isSendEmail() ? "1" : "0");
		list.add(isMobilePush() ? "1" : "0");
		
		
		return AppUtils.joinWithAmpersand(list);
	}

	public void setAmount(Double value) {
		amount = value;
	}

	public void setAlertActionId(Integer value) {
		alertActionId = value;
	}

	public void setAccountNumber(String value) {
		accountNumber = value;
	}

	/**
	 * Reads eleven keys, each only when present and non-null, so a partial response updates just
	 * the fields it names. AlertActionID and CardHolderID go through getInt, and Amount goes
	 * through getDouble. A value of the wrong type raises JSONException, which is swallowed: keys
	 * read before it keep their new values, and those after it are skipped.
	 */
	public void populateFromJson(JSONObject data){
		try {
				
			if (data.has("AccountNumber") && !data.isNull("AccountNumber")){
				setAccountNumber(data.getString("AccountNumber"));
			}

			if (data.has("SortCode") && !data.isNull("SortCode")){
				setSortCode(data.getString("SortCode"));
			}
			
			if (data.has("AlertActionID") && !data.isNull("AlertActionID")){
				setAlertActionId(data.getInt("AlertActionID"));
			}
			
			if (data.has("AlertActionTitle") && !data.isNull("AlertActionTitle")){
				setAlertActionTitle(data.getString("AlertActionTitle"));
			}
			
			if (data.has("Amount") && !data.isNull("Amount")){
				setAmount(data.getDouble("Amount"));
			}
			
			if (data.has("CardHolderID") && !data.isNull("CardHolderID")){
				setCardHolderId(data.getInt("CardHolderID"));
			}
			
			if (data.has("HasAmountLimit") && !data.isNull("HasAmountLimit")){
				setHasAmountLimit(data.getBoolean("HasAmountLimit"));
			}
			
			if (data.has("IsEnabled") && !data.isNull("IsEnabled")){
				setEnabled(data.getBoolean("IsEnabled"));
			}
			
			if (data.has("IsSendEmail") && !data.isNull("IsSendEmail")){
				setSendEmail(data.getBoolean("IsSendEmail"));
			}
			
			if (data.has("SchemeCode") && !data.isNull("SchemeCode")){
				setSchemeCode(data.getString("SchemeCode"));
			}
			
			if (data.has("IsMobilePush") && !data.isNull("IsMobilePush")){
				setMobilePush(data.getBoolean("IsMobilePush"));
			}
			
			
		} catch (JSONException e) {
		}
	}

	public void setHasAmountLimit(boolean b) {
		this.hasAmountLimit = b;
	}

	public String getSortCode() {
		return sortCode;
	}

	public JSONObject toJson(ServiceOperation operation){
		JSONObject json = new JSONObject();
		try {
				json.put("CardHolderID", getCardHolderId().toString());
				json.put("AccountNumber", getAccountNumber());
				json.put("AlertActionID", getAlertActionId());
				json.put("IsEnabled", isEnabled());
				// The amount is written as a whole-number string with no decimals: 12.6 gives "13"
				// and 50.0 gives "50", where buildPayload would give "50.0". Booleans here stay
				// JSON booleans, and SchemeCode is not written.
				json.put("Amount", String.format("%.0f", getAmount()));
				json.put("HasAmountLimit", hasAmountLimit());
				json.put("AlertActionTitle", getAlertActionTitle());
				json.put("IsMobilePush", isMobilePush());
				json.put("IsSendEmail", isSendEmail());
				json.put("SortCode", getSortCode());
			
				
		} catch (JSONException e) {}
		
		return json;
	}
	
	public void setCardHolderId(Integer cardHolderId) {
		this.cardHolderId = cardHolderId;
	}

	public void setSortCode(String sortCode) {
		this.sortCode = sortCode;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setAlertActionTitle(String alertActionTitle) {
		this.alertActionTitle = alertActionTitle;
	}

	public void setSendEmail(boolean sendEmail) {
		this.sendEmail = sendEmail;
	}

	public void setMobilePush(boolean mobilePush) {
		this.mobilePush = mobilePush;
	}

	public Integer getAlertActionId() {
		return alertActionId;
	}

	public String getAlertActionTitle() {
		return alertActionTitle;
	}

	public Double getAmount() {
		return amount;
	}

	public Integer getCardHolderId() {
		return cardHolderId;
	}

	public boolean hasAmountLimit() {
		return hasAmountLimit;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isSendEmail() {
		return sendEmail;
	}

	

	public boolean isMobilePush() {
		return mobilePush;
	}
	
	
}
