/*
 * Models a send-money or request-money transfer between two card holders and converts it between
 * the forms the service uses. readJson fills the fields from a JSON reply, and toJson builds a
 * JSON body whose key set depends on the ServiceOperation. buildPayload builds a positional
 * ampersand-joined string for the same operations plus their Get variants. Dates use
 * AppUtils.getMinDate() as the not-set value, which toJson checks in order to leave date keys out.
 * getDeliveryMethod normalizes its field on read, so every output path sees the padded form.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;
import java.util.Date;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.CurrencyFormatter;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyTransfer extends BaseDataInfo
{
	/****************************************************************************
	*** Calculated properties
	****************************************************************************/
	public Long getTotalAmount() // Returns the Amount + DeliveryChargeAmount, if any
	{
		// Adds the delivery charge only when it is positive: amount 1000 with charge 250 gives
		// 1250, while a charge of 0 or -50 gives 1000. The sum is computed in int before widening
		// to Long, so it wraps if it exceeds Integer.MAX_VALUE. A null amount or charge throws on
		// unboxing.
		return new Long(getDeliveryChargeAmount() > 0 ? getAmount() + getDeliveryChargeAmount() : getAmount());
	}
	
	public String getFormattedAmount()
	{
		// Formatting is delegated to CurrencyFormatter with the raw integer amount and the current
		// currency code; an empty code is passed through unchanged.
		return CurrencyFormatter.formatAmount(getAmount(), getCurrencyCode());
	}
	/****************************************************************************
	 *** Properties
	 ****************************************************************************/
	private Integer fromCardHolderId = 0;
	/**
	 * Card holder IDs are read with getInt and sent as numbers in JSON but as decimal strings in
	 * the payload.
	 */
	public Integer getFromCardHolderId() { return fromCardHolderId; }
	public void setFromCardHolderId(Integer value) { fromCardHolderId = value; }

	private Integer toCardHolderId = 0;
	public Integer getToCardHolderId() { return toCardHolderId; }
	public void setToCardHolderId(Integer value) { toCardHolderId = value; }

	private String fromAccountNumber = "";
	public String getFromAccountNumber() { return fromAccountNumber; }
	public void setFromAccountNumber(String value) { fromAccountNumber = value; }

	private String toAccountNumber = "";
	public String getToAccountNumber() { return toAccountNumber; }
	public void setToAccountNumber(String value) { toAccountNumber = value; }

	private String fromUserName = "";
	public String getFromUserName() { return fromUserName; }
	public void setFromUserName(String value) { fromUserName = value; }

	/**
	 * The payer fields are written only by the RequestMoney paths of toJson and buildPayload.
	 */
	private String payerUserName = "";
	public String getPayerUserName() { return payerUserName; }
	public void setPayerUserName(String value) { payerUserName = value; }

	private String payerName = "";
	public String getPayerName() { return payerName; }
	public void setPayerName(String value) { payerName = value; }

	/**
	 * Read from and written to JSON under the key RecipentUserName, spelled that way in both
	 * directions, so renaming the key on one side breaks the round trip.
	 */
	private String recipientUserName = "";
	public String getRecipientUserName() { return recipientUserName; }
	public void setRecipientUserName(String value) { recipientUserName = value; }

	private String name = "";
	public String getName() { return name; }
	public void setName(String value) { name = value; }

	private String requestType = "";
	public String getRequestType() { return requestType; }
	public void setRequestType(String value) { requestType = value; }

	private String reason = "";
	public String getReason() { return reason; }
	public void setReason(String value) { reason = value; }

	/**
	 * Written to JSON as AuctionNumber for SendMoney but as AuctionItemNumber for RequestMoney,
	 * while readJson only reads AuctionItemNumber.
	 */
	private String auctionItemNumber = "";
	public String getAuctionItemNumber() { return auctionItemNumber; }
	public void setAuctionItemNumber(String value) { auctionItemNumber = value; }

	private String description = "";
	public String getDescription() { return description; }
	public void setDescription(String value) { description = value; }

	private String message = "";
	public String getMessage() { return message; }
	public void setMessage(String value) { message = value; }

	private String reference = "";
	public String getReference() {return reference;}
	public void setReference(String reference) {this.reference = reference;}

	//Amount as integer equivalent
	private Integer amount = 0;
	public Integer getAmount() { return amount; }
	public void setAmount(Integer value) { amount = value; }

	private String currencyCode = "";
	public String getCurrencyCode() { return currencyCode; }
	public void setCurrencyCode(String value) { currencyCode = value; }

	private Integer tax = 0;
	public Integer getTax() { return tax; }
	public void setTax(Integer value) { tax = value; }

	private String deliveryMethod = "";
	public String getDeliveryMethod() { 
		// Normalizes on read: a null or empty method is stored back as "0" before
		// AppUtils.padWithZeros is applied with width 2. The getter therefore changes the field,
		// and a later setDeliveryMethod("") is replaced again on the next read.
		if(deliveryMethod == null || deliveryMethod.length() == 0)
			deliveryMethod = "0";
		return AppUtils.padWithZeros(2, deliveryMethod); 
	}
	public void setDeliveryMethod(String value) { deliveryMethod = value; }

	private String deliveryContactName = "";
	public String getDeliveryContactName() { return deliveryContactName; }
	public void setDeliveryContactName(String value) { deliveryContactName = value; }

	/**
	 * getTotalAmount unboxes this value, so a null charge makes that call throw.
	 */
	private Integer deliveryChargeAmount = 0;
	public Integer getDeliveryChargeAmount() { return deliveryChargeAmount; }
	public void setDeliveryChargeAmount(Integer value) { deliveryChargeAmount = value; }

	private Integer deliveryInDays = 0;
	public Integer getDeliveryInDays() { return deliveryInDays; }
	public void setDeliveryInDays(Integer value) { deliveryInDays = value; }

	private Integer deliveryAddressId = 0;
	public Integer getDeliveryAddressId() { return deliveryAddressId; }
	public void setDeliveryAddressId(Integer value) { deliveryAddressId = value; }

	/**
	 * The two mail-copy flags are booleans here but sent as the strings "1" or "0" by toJson and
	 * buildPayload. The sender flag's JSON key is SendMailCopytoSender, with a lower-case t.
	 */
	private boolean sendMailCopyToRequester = false;
	public boolean isSendMailCopyToRequester() { return sendMailCopyToRequester; }
	public void setSendMailCopyToRequester(boolean value) { sendMailCopyToRequester = value; }

private boolean sendMailCopyToSender = false;
	public boolean isSendMailCopyToSender() { return sendMailCopyToSender; }
	public void setSendMailCopyToSender(boolean value) { sendMailCopyToSender = value; }

	/**
	 * Sent by both toJson branches but only in the send branch of buildPayload.
	 */
	private Integer transactionReferenceId = 0;
	public Integer getTransactionReferenceId() { return transactionReferenceId; }
	public void setTransactionReferenceId(Integer value) { transactionReferenceId = value; }

	//True for a transfer this card holder sent (listed by Account_GetSendMoney)
	private boolean sent = false;
	public void setSent(boolean value) { sent = value; }

	//Date request was sent for payment
	private Date requestedOn = AppUtils.getMinDate();
	public Date getRequestedOn() { return requestedOn; }
	public void setRequestedOn(Date value) { requestedOn = value; }

	private Date sendOn = AppUtils.getMinDate();
	public Date getSendOn() { return sendOn; }
	public void setSendOn(Date value) { sendOn = value; }

	private Date expiryDate = AppUtils.getMinDate();
	public Date getExpiryDate() { return expiryDate; }
	public void setExpiryDate(Date value) { expiryDate = value; }

	/**
	 * Long, unlike the other amounts, and read with getLong; both output paths send it unchanged.
	 */
	private Long transactionChargeAmount = new Long(0);
	public Long getTransactionChargeAmount() { return transactionChargeAmount; }
	public void setTransactionChargeAmount(Long value) { transactionChargeAmount = value; }

	/**
	 * ToMobileNumber and ToEmailAddress go into toJson for both operations but not into
	 * buildPayload.
	 */
	private String toMobileNumber = "";
	public String getToMobileNumber() { return toMobileNumber; }
	public void setToMobileNumber(String value) { toMobileNumber = value; }

	/**
	 * TypeDescription is read from JSON and sent only for RequestMoney.
	 */
	private String typeDescription = "";
	public String getTypeDescription() { return typeDescription; }
	public void setTypeDescription(String value) { typeDescription = value; }

	/**
	 * ReasonDescription is read from JSON and sent only for SendMoney; the payload does not carry
	 * it.
	 */
	private String reasonDescription = "";
	public String getReasonDescription() { return reasonDescription; }
	public void setReasonDescription(String value) { reasonDescription = value; }

	private String toEmailAddress = "";
	public String getToEmailAddress() { return toEmailAddress; }

	private String fromMobileNumber = "";
	public String getFromMobileNumber() {
		return fromMobileNumber;
	}
	public void setFromMobileNumber(String fromMobileNumber) {
		this.fromMobileNumber = fromMobileNumber;
	}

	private String fromEmailAddress = "";
	public String getFromEmailAddress() {return fromEmailAddress;}
	public void setFromEmailAddress(String value) {fromEmailAddress = value;}

	//Whether it is send or request money
	private boolean isSendMoney = false;
	/**
	 * Filled from the IsSendMoney key; no output path here writes it.
	 */
	public boolean isSendMoney() {return isSendMoney;}
	public void setSendMoney(boolean value) {isSendMoney = value;}

	/**
	 * Sort codes appear only in JSON: FromSortCode for both handled operations and ToSortCode
	 * inside each branch, never in the positional payload.
	 */
	private String fromSortCode = "";
	public String getFromSortCode() {return fromSortCode;}
	public void setFromSortCode(String value) {fromSortCode = value;}

	private String toSortCode = "";
	public String getToSortCode() {return toSortCode;}
	public void setToSortCode(String value) {toSortCode = value;}


	/**
	 * Relies entirely on the field initializers for defaults.
	 */
	public MoneyTransfer() {	}

	/****************************************************************************
	*** For Json serialization
	****************************************************************************/
	public void readJson(JSONObject jobject)
	{
		// Copies each key only when it is present and not JSON null, leaving missing keys at their
		// current values, so an object can be refreshed from a partial reply. A single try wraps
		// every key, so a JSONException, such as a non-numeric Amount, silently ends reading at
		// that key and keeps the fields already copied above it.
		try
		{
			if(jobject.has("FromCardHolderID") && !jobject.isNull("FromCardHolderID"))
				this.setFromCardHolderId(jobject.getInt("FromCardHolderID"));

			if(jobject.has("ToCardHolderID") && !jobject.isNull("ToCardHolderID"))
				this.setToCardHolderId(jobject.getInt("ToCardHolderID"));

			if(jobject.has("FromAccountNumber") && !jobject.isNull("FromAccountNumber"))
				this.setFromAccountNumber(jobject.getString("FromAccountNumber"));

			if(jobject.has("ToAccountNumber") && !jobject.isNull("ToAccountNumber"))
				this.setToAccountNumber(jobject.getString("ToAccountNumber"));

			if(jobject.has("FromUserName") && !jobject.isNull("FromUserName"))
				this.setFromUserName(jobject.getString("FromUserName"));

			if(jobject.has("PayerUserName") && !jobject.isNull("PayerUserName"))
				this.setPayerUserName(jobject.getString("PayerUserName"));

			if(jobject.has("PayerName") && !jobject.isNull("PayerName"))
				this.setPayerName(jobject.getString("PayerName"));

			if(jobject.has("RecipentUserName") && !jobject.isNull("RecipentUserName"))
				this.setRecipientUserName(jobject.getString("RecipentUserName"));

			if(jobject.has("Name") && !jobject.isNull("Name"))
				this.setName(jobject.getString("Name"));

			if(jobject.has("RequestType") && !jobject.isNull("RequestType"))
				this.setRequestType(jobject.getString("RequestType"));

			if(jobject.has("Reason") && !jobject.isNull("Reason"))
				this.setReason(jobject.getString("Reason"));

			if(jobject.has("AuctionItemNumber") && !jobject.isNull("AuctionItemNumber"))
				this.setAuctionItemNumber(jobject.getString("AuctionItemNumber"));

			if(jobject.has("Description") && !jobject.isNull("Description"))
				this.setDescription(jobject.getString("Description"));

			if(jobject.has("Message") && !jobject.isNull("Message"))
				this.setMessage(jobject.getString("Message"));

			if(jobject.has("Reference") && !jobject.isNull("Reference"))
				this.setReference(jobject.getString("Reference"));

			if(jobject.has("Amount") && !jobject.isNull("Amount"))
				this.setAmount(jobject.getInt("Amount"));

			if(jobject.has("CurrencyCode") && !jobject.isNull("CurrencyCode"))
				this.setCurrencyCode(jobject.getString("CurrencyCode"));

			if(jobject.has("Tax") && !jobject.isNull("Tax"))
				this.setTax(jobject.getInt("Tax"));

			if(jobject.has("DeliveryMethod") && !jobject.isNull("DeliveryMethod"))
				this.setDeliveryMethod(jobject.getString("DeliveryMethod"));

			if(jobject.has("DeliveryContactName") && !jobject.isNull("DeliveryContactName"))
				this.setDeliveryContactName(jobject.getString("DeliveryContactName"));

			if(jobject.has("DeliveryChargeAmount") && !jobject.isNull("DeliveryChargeAmount"))
				this.setDeliveryChargeAmount(jobject.getInt("DeliveryChargeAmount"));

			if(jobject.has("DeliveryInDays") && !jobject.isNull("DeliveryInDays"))
				this.setDeliveryInDays(jobject.getInt("DeliveryInDays"));

			if(jobject.has("DeliveryAddressID") && !jobject.isNull("DeliveryAddressID"))
				this.setDeliveryAddressId(jobject.getInt("DeliveryAddressID"));

			if(jobject.has("SendMailCopyToRequester") && !jobject.isNull("SendMailCopyToRequester"))
				this.setSendMailCopyToRequester(jobject.getBoolean("SendMailCopyToRequester"));

			if(jobject.has("SendMailCopytoSender") && !jobject.isNull("SendMailCopytoSender"))
				this.setSendMailCopyToSender(jobject.getBoolean("SendMailCopytoSender"));

			if(jobject.has("TransactionReferenceID") && !jobject.isNull("TransactionReferenceID"))
				this.setTransactionReferenceId(jobject.getInt("TransactionReferenceID"));

			// Dates arrive as strings and are converted by AppUtils.parseJsonDate before being
			// stored.
			if(jobject.has("RequestedOn") && !jobject.isNull("RequestedOn"))
				this.setRequestedOn(AppUtils.parseJsonDate(jobject.getString("RequestedOn")));

			if(jobject.has("SendOn") && !jobject.isNull("SendOn"))
				this.setSendOn(AppUtils.parseJsonDate(jobject.getString("SendOn")));

			if(jobject.has("ExpiryDate") && !jobject.isNull("ExpiryDate"))
				this.setExpiryDate(AppUtils.parseJsonDate(jobject.getString("ExpiryDate")));

			if(jobject.has("TransactionChargeAmount") && !jobject.isNull("TransactionChargeAmount"))
				this.setTransactionChargeAmount(jobject.getLong("TransactionChargeAmount"));
			
			if(jobject.has("ToMobileNumber") && !jobject.isNull("ToMobileNumber"))
				this.setToMobileNumber(jobject.getString("ToMobileNumber"));

			if(jobject.has("TypeDescription") && !jobject.isNull("TypeDescription"))
				this.setTypeDescription(jobject.getString("TypeDescription"));

			if(jobject.has("ReasonDescription") && !jobject.isNull("ReasonDescription"))
				this.setReasonDescription(jobject.getString("ReasonDescription"));
			
			if(jobject.has("FromMobileNumber") && !jobject.isNull("FromMobileNumber"))
				this.setFromMobileNumber(jobject.getString("FromMobileNumber"));
			
			if(jobject.has("FromEmailAddress") && !jobject.isNull("FromEmailAddress"))
				this.setFromEmailAddress(jobject.getString("FromEmailAddress"));

			if (jobject.has("IsSendMoney") && !jobject.isNull("IsSendMoney"))
				this.setSendMoney(jobject.getBoolean("IsSendMoney"));

			if (jobject.has("SchemeCode") && !jobject.isNull("SchemeCode"))
				this.setSchemeCode(jobject.getString("SchemeCode"));

			// The sort codes are assigned directly rather than through their setters, which has
			// the same effect because those setters only store the value.
			if (jobject.has("FromSortCode") && !jobject.isNull("FromSortCode"))
				this.fromSortCode = jobject.getString("FromSortCode");
			
			if (jobject.has("ToSortCode") && !jobject.isNull("ToSortCode"))
				this.toSortCode = jobject.getString("ToSortCode");

		}
		catch (JSONException e){ }
	}

	public JSONObject toJson(ServiceOperation operation)
	{
		// Built fresh on each call; on a JSONException the partly filled object is returned rather
		// than an error.
		JSONObject jobject = new JSONObject();
		try
		{
			// SendMoney and RequestMoney each write their own key set. Any other operation returns
			// the empty object at once through default, so FromSortCode is added only for the two
			// handled cases.
			switch (operation)
			{
				case SendMoney:
					jobject.put("ToCardHolderID", getToCardHolderId());
					jobject.put("FromCardHolderID", getFromCardHolderId());
					jobject.put("Reason", getReason());
					jobject.put("Amount", getAmount());
					jobject.put("ReasonDescription", getReasonDescription());
					jobject.put("Name", getName());
					jobject.put("Message", getMessage());
					jobject.put("CurrencyCode", getCurrencyCode());
					jobject.put("AuctionNumber", getAuctionItemNumber());
					jobject.put("DeliveryAddressID", getDeliveryAddressId());
					jobject.put("DeliveryContactName", getDeliveryContactName());
					// Optional dates are written only when they differ from the min-date default;
					// for example, an expiry that was never set is left out of the body entirely.
					if (getExpiryDate().getTime() != AppUtils.getMinDate().getTime())
						jobject.put("ExpiryDate", AppUtils.toJsonDate(getExpiryDate()));
					jobject.put("FromAccountNumber", getFromAccountNumber());
					jobject.put("FromEmailAddress", getFromEmailAddress());
					jobject.put("FromMobileNumber", getFromMobileNumber());
					jobject.put("FromUserName", getFromUserName());
					jobject.put("RecipentUserName", getRecipientUserName());
					jobject.put("Reference", getReference());
					jobject.put("SendMailCopytoSender", isSendMailCopyToSender() ? "1" : "0");
					if (getSendOn().getTime() != AppUtils.getMinDate().getTime())
						jobject.put("SendOn", AppUtils.toJsonDate(getSendOn()));
					jobject.put("ToAccountNumber", getToAccountNumber());
					jobject.put("ToEmailAddress", getToEmailAddress());
					jobject.put("ToMobileNumber", getToMobileNumber());
					jobject.put("TransactionChargeAmount", getTransactionChargeAmount());
					jobject.put("TransactionReferenceID", getTransactionReferenceId());
					jobject.put("ToSortCode", getToSortCode());

					break;
				// RequestMoney adds the payer, request type, description, tax and delivery keys,
				// and also sends RequestedOn, which SendMoney does not.
				case RequestMoney:
					jobject.put("FromCardHolderID", getFromCardHolderId());
					jobject.put("ToCardHolderID", getToCardHolderId());
					jobject.put("FromAccountNumber", getFromAccountNumber());
					jobject.put("ToAccountNumber", getToAccountNumber());
					jobject.put("PayerUserName", getPayerUserName());
					jobject.put("PayerName", getPayerName());
					jobject.put("RequestType", getRequestType());
					jobject.put("AuctionItemNumber", getAuctionItemNumber());
					jobject.put("Description", getDescription());
					jobject.put("Message", getMessage());
					jobject.put("Reference", getReference());
					jobject.put("Amount", getAmount());
					jobject.put("CurrencyCode", getCurrencyCode());
					jobject.put("Tax", getTax());
					// Goes through getDeliveryMethod, so an unset method is sent as the padded
					// form of "0".
					jobject.put("DeliveryMethod", getDeliveryMethod());
					jobject.put("DeliveryChargeAmount", getDeliveryChargeAmount());
					jobject.put("DeliveryInDays", getDeliveryInDays());
					jobject.put("SendMailCopyToRequester", isSendMailCopyToRequester() ? "1" : "0");
					jobject.put("TransactionReferenceID", getTransactionReferenceId());

					if (getRequestedOn().getTime() != AppUtils.getMinDate().getTime())
						jobject.put("RequestedOn", AppUtils.toJsonDate(getRequestedOn()));
					if (getExpiryDate().getTime() != AppUtils.getMinDate().getTime())
						jobject.put("ExpiryDate", AppUtils.toJsonDate(getExpiryDate()));

					jobject.put("TransactionChargeAmount", getTransactionChargeAmount());
					jobject.put("ToMobileNumber", getToMobileNumber());
					jobject.put("TypeDescription", getTypeDescription());
					jobject.put("ToEmailAddress", getToEmailAddress());
					jobject.put("FromMobileNumber", getFromMobileNumber());
					jobject.put("FromEmailAddress", getFromEmailAddress());
					jobject.put("ToSortCode", getToSortCode());

					break;
				default:
					return jobject;
			}
			// Shared by both handled cases; it sits after the switch so each of them reaches it.
			jobject.put("FromSortCode", getFromSortCode());
		}
		catch (JSONException e){ }

		return jobject;
	}
	
	//Payload parameters
	@Override
	public String buildPayload(ServiceOperation operation)
	{
		// Values are positional and joined by AppUtils.joinWithAmpersand, so their order is the
		// contract with the service and must match on both ends. Operations other than the four
		// listed add nothing and return the join of an empty list.
		ArrayList<String> parametersList = new ArrayList<String>();
		switch (operation)
		{
			// SendMoney and GetSendMoney share twenty values. The calls to toString on the String
			// fields return them unchanged, but they throw if a field was set to null.
			case SendMoney:
			case GetSendMoney:
				parametersList.add(getFromCardHolderId().toString());
				parametersList.add(getToCardHolderId().toString());
				parametersList.add(getFromAccountNumber().toString());
				parametersList.add(getToAccountNumber().toString());
				parametersList.add(getFromUserName().toString());
				parametersList.add(getRecipientUserName().toString());
				parametersList.add(getName().toString());
				parametersList.add(getReason().toString());
				parametersList.add(getAuctionItemNumber().toString());
				parametersList.add(getMessage().toString());
				parametersList.add(getReference().toString());
				parametersList.add(getAmount().toString());
				parametersList.add(getCurrencyCode().toString());
				parametersList.add(getDeliveryContactName().toString());
				parametersList.add(getDeliveryAddressId().toString());
				parametersList.add(isSendMailCopyToSender() ? "1" : "0");
				parametersList.add(getTransactionReferenceId().toString());
				// Unlike in toJson, these dates are always included, whether or not they hold the
				// min-date default, formatted by AppUtils.toCompactDateString.
				parametersList.add(AppUtils.toCompactDateString(getSendOn()));
				parametersList.add(AppUtils.toCompactDateString(getExpiryDate()));
				parametersList.add(getTransactionChargeAmount().toString());
				break;
			// RequestMoney and GetRequestMoney share nineteen values, ending with the requester
			// mail-copy flag as "1" or "0". String fields are added directly here, so a null one
			// goes into the list as is.
			case RequestMoney:
			case GetRequestMoney:
				parametersList.add(getFromCardHolderId().toString());
				parametersList.add(getToCardHolderId().toString());
				parametersList.add(getFromAccountNumber());
				parametersList.add(getToAccountNumber());
				parametersList.add(getFromUserName());
				parametersList.add(getPayerUserName());
				parametersList.add(getPayerName());
				parametersList.add(getRequestType());
				parametersList.add(getAuctionItemNumber());
				parametersList.add(getDescription());
				parametersList.add(getMessage());
				parametersList.add(getReference());
				parametersList.add(getAmount().toString());
				parametersList.add(getCurrencyCode());
				parametersList.add(getTax().toString());
				// getDeliveryMethod supplies the normalized, padded value, so an unset method is
				// never sent empty.
				parametersList.add(getDeliveryMethod().toString());
				parametersList.add(getDeliveryChargeAmount().toString());
				parametersList.add(getDeliveryInDays().toString());
				parametersList.add(isSendMailCopyToRequester() ? "1" : "0");
				break;
		}			
		return AppUtils.joinWithAmpersand(parametersList);
	}
}
