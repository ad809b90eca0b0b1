/*
 * Holds the details of one account transfer and turns them into two wire forms: a token string
 * from buildPayload and a JSONObject from toJson. Callers fill the object through its setters,
 * then call either method; neither method changes state. The two forms carry different fields:
 * schemeCode (kept in BaseDataInfo) and sortCode appear only in the JSON, never in the payload.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class AccountTransferInfo extends BaseDataInfo
{
    private Integer bankReferenceId = 0;

    /**
     * Reassigns the same defaults the field initializers already give, so a fresh instance has
     * zero ids and empty strings, not nulls.
     */
    public AccountTransferInfo()
    {
        bankReferenceId = 0;
        cardHolderId = 0;
        accountNumber = "";
        transferTypeId = 0;
        setSchemeCode("");
        sortCode="";
    }

    public Integer getBankReferenceId()
    {
        return bankReferenceId;
    }

    /**
     * The operation argument is ignored. Four tokens always go to AppUtils.joinWithAmpersand in
     * the fixed order cardHolderId, accountNumber, bankReferenceId, transferTypeId, so reordering
     * these adds changes the payload layout. Each Integer must be non-null here, since toString is
     * called on it.
     */
    @Override
    public String buildPayload(ServiceOperation operation)
    {
        ArrayList<String> tokens = new ArrayList<String>();

        tokens.add(getCardHolderId().toString());
        tokens.add(getAccountNumber());
        tokens.add(getBankReferenceId().toString());
        tokens.add(getTransferTypeId().toString());

        return AppUtils.joinWithAmpersand(tokens);
    }


    public void setBankReferenceId(Integer bankReferenceId)
    {
        this.bankReferenceId = bankReferenceId;
    }

    private String accountNumber = "";

    public void setAccountNumber(String accountNumber)
    {
        this.accountNumber = accountNumber;
    }

    private Integer cardHolderId = 0;

    public Integer getCardHolderId()
    {
        return cardHolderId;
    }

    public void setCardHolderId(Integer cardHolderId)
    {
        this.cardHolderId = cardHolderId;
    }

    private String sortCode = "";

    public void setSortCode(String sortCode)
    {
        this.sortCode = sortCode;
    }

    public String getAccountNumber()
    {
        return accountNumber;
    }

    private Integer transferTypeId = 0;

    public void setTransferTypeId(Integer transferTypeId)
    {
        this.transferTypeId = transferTypeId;
    }

    public Integer getTransferTypeId()
    {
        return transferTypeId;
    }


    public String getSortCode()
    {
        return sortCode;
    }

    /**
     * Ids are written as JSON strings, not numbers, so a cardHolderId of 42 becomes "42". If put
     * throws JSONException, the keys added so far remain and the object is still returned.
     */
    public JSONObject toJson()
    {
        JSONObject jo = new JSONObject();

        try
        {
            jo.put("AccountNumber", this.getAccountNumber());
            jo.put("CardHolderID", this.getCardHolderId().toString());
            jo.put("BankReferenceID", this.getBankReferenceId().toString());
            jo.put("SchemeCode", this.getSchemeCode());
            jo.put("TransferTypeID", this.getTransferTypeId().toString());
            jo.put("SortCode", this.getSortCode());
        }
        catch (JSONException e)
        {
        }

        return jo;
    }
}
