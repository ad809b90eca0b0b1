/*
 * Holds one direct debit instruction read from a JSON object. The constructor sets every field to
 * an empty string, zero or the AppUtils minimum date, and loadFromJson then overwrites only the
 * fields whose keys are present and not null. A second loadFromJson call on the same object layers
 * its values over the first rather than resetting them.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.Date;

import com.brarovan.android.MobileHelpers.service.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectDebitInstruction3 extends BaseDataInfo {

    private long amount;
    private int instructionId;
    private String statusCode;
    private Date lastPaymentDate;
    private String referenceNumber;
    private String serviceUserAccountNumber;
    private String serviceUserName;
    private String serviceUserNumber;
    private String serviceUserSortCode;


    /**
     * These defaults mean any getter can be read before loading, or without loading, and it
     * returns no nulls.
     */
    public DirectDebitInstruction3(){
        super();
        amount = 0L;
        instructionId = 0;
        statusCode = "";
        lastPaymentDate = AppUtils.getMinDate();
        referenceNumber = "";
        serviceUserAccountNumber = "";
        serviceUserName = "";
        serviceUserNumber = "";
        serviceUserSortCode = "";
        setSchemeCode("");
    }

    public long getAmount() {
        return amount;
    }

    public int getInstructionId() {
        return instructionId;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public Date getLastPaymentDate() {
        return lastPaymentDate;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public String getServiceUserName() {
        return serviceUserName;
    }

    /**
     * The has and isNull test means a missing key or an explicit JSON null keeps the current
     * value. Keys are case-sensitive, including "ServiceUserSortcode" with a lowercase c. If a
     * getter throws a JSONException, such as for a non-numeric "Amount", the catch swallows it.
     * Every later key is then skipped, while earlier fields stay set.
     */
    public void loadFromJson(JSONObject json){
        try
        {
            if(json.has("Amount") && !json.isNull("Amount")) { amount = json.getLong("Amount"); }
            if(json.has("DirectDebitInstructionID") && !json.isNull("DirectDebitInstructionID")) { instructionId = json.getInt("DirectDebitInstructionID"); }
            if(json.has("DirectDebitInstructionStatusCode") && !json.isNull("DirectDebitInstructionStatusCode")) { statusCode = json.getString("DirectDebitInstructionStatusCode"); }
            // The date arrives as text, and the value stored is what AppUtils.parseJsonDate
            // returns for it.
            if(json.has("LastPaymentDate") && !json.isNull("LastPaymentDate")) { lastPaymentDate = AppUtils.parseJsonDate(json.getString("LastPaymentDate")); }
            if(json.has("ReferenceNumber") && !json.isNull("ReferenceNumber")) { referenceNumber = json.getString("ReferenceNumber"); }
            if(json.has("ServiceUserAccountNumber") && !json.isNull("ServiceUserAccountNumber")) { serviceUserAccountNumber = json.getString("ServiceUserAccountNumber"); }
            if(json.has("ServiceUserName") && !json.isNull("ServiceUserName")) { serviceUserName = json.getString("ServiceUserName"); }
            if(json.has("ServiceUserNumber") && !json.isNull("ServiceUserNumber")){ serviceUserNumber = json.getString("ServiceUserNumber"); }
            if(json.has("ServiceUserSortcode") && !json.isNull("ServiceUserSortcode")) { serviceUserSortCode = json.getString("ServiceUserSortcode"); }
            if(json.has("SchemeCode") && !json.isNull("SchemeCode")) { setSchemeCode(json.getString("SchemeCode"));}

        }
        catch (JSONException e){

        }
    }

}
