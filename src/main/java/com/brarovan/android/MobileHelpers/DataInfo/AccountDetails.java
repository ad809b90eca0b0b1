/*
 * Holds one account holder's contact and bank details as plain mutable fields, with no JSON or
 * payload logic of its own. Every string starts empty, the two integers start at zero and the two
 * object references start null. Callers fill it through the setters and read it back through the
 * getters in any order.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

public class AccountDetails
{
	/****************************************************************************
	*** Properties
	****************************************************************************/
    private String accountNumber = "";
    public String getAccountNumber() { return accountNumber; }
    public void setAccountNumber(String value) { accountNumber = value; }

    private String holderName = "";
    public String getHolderName() { return holderName; }
    public void setHolderName(String value) { holderName = value; }

    private String address = "";
    public String getAddress() { return address; }
    public void setAddress(String value) { address = value; }
    
    private String city = "";
    public String getCity() { return city; }
    public void setCity(String value) { city = value; }

    private String postCode = "";
    public String getPostCode() { return postCode; }
    public void setPostCode(String value) { postCode = value; }
    
    private String phoneNumber = "";
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String value) { phoneNumber = value; }
    
    private String emailAddress = "";
    public String getEmailAddress() { return emailAddress; }
    public void setEmailAddress(String value) { emailAddress = value; }
    
    private String branchName = "";
    public String getBranchName() { return branchName; }
    public void setBranchName(String value) { branchName = value; }
    
    private String bankName = "";
    public String getBankName() { return bankName; }
    public void setBankName(String value) { bankName = value; }
    
    private Integer statusCode = 0;
    public void setStatusCode(Integer value) { statusCode = value; }

    /**
     * Null until set, unlike the string fields, so readers of getCardInfo and getPaymentOption
     * must handle a missing value.
     */
    private CountryInfo cardInfo = null;
    public CountryInfo getCardInfo() { return cardInfo; }
    public void setCardInfo(CountryInfo value) { cardInfo = value; }

	private StatusCode paymentOption = null;
	public StatusCode getPaymentOption() { return paymentOption; }
	public void setPaymentOption(StatusCode value) { paymentOption = value; }

	private String notes = "";
	public String getNotes() { return notes; }
	public void setNotes(String value) { notes = value; }
    
    // Bank identifiers of a new standing-order payee (step 2 to the confirm step).
    private String sortCode = "";
    public String getSortCode() { return sortCode; }
    public void setSortCode(String value) { sortCode = value; }

    /**
     * Like the sort code above, these identifiers start as empty strings, so a payee with none set
     * reads back as empty rather than null.
     */
    private String iban = "";
    public String getIban() { return iban; }
    public void setIban(String value) { iban = value; }

    private String bic = "";
    public String getBic() { return bic; }
    public void setBic(String value) { bic = value; }

    private String nccCode = "";
    public String getNccCode() { return nccCode; }
    public void setNccCode(String value) { nccCode = value; }

    /**
     * Boxed Integer starting at zero; the setter stores whatever it is given, null included.
     */
    private Integer transferType = 0;
    public Integer getTransferType() { return transferType; }
    public void setTransferType(Integer value) { transferType = value; }

    /**
     * Re-applies the declared defaults to thirteen of the fields. The bank identifier fields and
     * transferType are not touched here, but they already hold their empty string and zero from
     * their initializers, which run before this body.
     */
    public AccountDetails()
    {
        accountNumber = "";
        holderName = "";
        address = "";
        city = "";
        postCode = "";
        phoneNumber = "";
        emailAddress = "";
        bankName = "";
        branchName = "";
        statusCode = 0;
        cardInfo = null;
        paymentOption = null;
        notes = "";
    }
}
