/*
 * Holds one direct debit payment record filled from a JSON object. The constructor gives every
 * field a non-null default: empty strings, zero, false, or the AppUtils minimum date for the
 * receive date. loadFromJson then replaces only the fields whose keys are present and not null.
 * Only the amount and receive date have getters here. The scheme code is stored through the base
 * class setter.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.Date;

import com.brarovan.android.MobileHelpers.service.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectDebitPayment extends BaseDataInfo {


    private long amount;
    private String customerAccountNumber;
    private String customerSortCode;
    /**
     * Both Integer fields are boxed. The constructor sets them to 0 so they never start as null,
     * and loadFromJson autoboxes the int that getInt returns.
     */
    private Integer directDebitInstructionId;
    private String directDebitStatusCode;
    private Integer directDebitPaymentReferenceId;
    private String errorInProcessing;
    private String fileName;
    private boolean processed;
    private boolean refunded;
    private String notificationStatus;
    private Date paymentReceiveDate;
    private String referenceNumber;
    private String serviceUserName;
    private String serviceUserNumber;

    /**
     * Defaults matter because loadFromJson may leave any field untouched, and reads then see these
     * values instead of null.
     */
    public DirectDebitPayment() {

        super();
        amount = 0L;
        customerAccountNumber="";
        customerSortCode="";
        directDebitInstructionId = 0;
        directDebitStatusCode = "";
        directDebitPaymentReferenceId = 0;
        errorInProcessing = "";
        fileName = "";
        processed = false;
        refunded = false;
        notificationStatus = "";
        paymentReceiveDate = AppUtils.getMinDate();
        referenceNumber = "";
        serviceUserName = "";
        serviceUserNumber = "";
        this.setSchemeCode("");


    }

    public long getAmount() {
        return amount;
    }

    public Date getPaymentReceiveDate() {
        return paymentReceiveDate;
    }

    /**
     * Keys are read in a fixed order inside one try block. A JSONException from any getter, for
     * example a non-boolean "IsProcess", is swallowed. That leaves every earlier field loaded and
     * every later field at its prior value. Key names are matched exactly, so "IsProcess" and
     * "DirectDebitPaymentReferenceID" must match the JSON spelling.
     */
    public void loadFromJson(JSONObject json){
        try
        {

            if(json.has("Amount") && !json.isNull("Amount")) { amount = json.getLong("Amount"); }
            if(json.has("CustomerAccountNumber") && !json.isNull("CustomerAccountNumber")) { customerAccountNumber = json.getString("CustomerAccountNumber"); }
            if(json.has("CustomerSortCode") && !json.isNull("CustomerSortCode")) { customerSortCode = json.getString("CustomerSortCode"); }
            if(json.has("DirectDebitInstructionID") && !json.isNull("DirectDebitInstructionID")) { directDebitInstructionId = json.getInt("DirectDebitInstructionID"); }
            if(json.has("DirectDebitInstructionStatusCode") && !json.isNull("DirectDebitInstructionStatusCode")) { directDebitStatusCode = json.getString("DirectDebitInstructionStatusCode"); }
            if(json.has("DirectDebitPaymentReferenceID") && !json.isNull("DirectDebitPaymentReferenceID")) { directDebitPaymentReferenceId = json.getInt("DirectDebitPaymentReferenceID"); }
            if(json.has("ErrorInProcessing") && !json.isNull("ErrorInProcessing")) { errorInProcessing = json.getString("ErrorInProcessing"); }
            if(json.has("FileName") && !json.isNull("FileName")) { fileName = json.getString("FileName"); }
            // getBoolean fills processed and refunded. Absent keys leave them false, as the
            // constructor set them.
            if(json.has("IsProcess") && !json.isNull("IsProcess")) { processed = json.getBoolean("IsProcess"); }
            if(json.has("IsRefunded") && !json.isNull("IsRefunded")) { refunded = json.getBoolean("IsRefunded"); }
            if(json.has("NotificationStatus") && !json.isNull("NotificationStatus")) { notificationStatus = json.getString("NotificationStatus"); }
            // The receive date is stored as whatever AppUtils.parseJsonDate returns for the
            // string, not as the raw text.
            if(json.has("PaymentReceiveDate") && !json.isNull("PaymentReceiveDate")) { paymentReceiveDate = AppUtils.parseJsonDate(json.getString("PaymentReceiveDate")); }
            if(json.has("ReferenceNumber") && !json.isNull("ReferenceNumber")) { referenceNumber = json.getString("ReferenceNumber"); }
            if(json.has("ServiceUserName") && !json.isNull("ServiceUserName")) { serviceUserName = json.getString("ServiceUserName"); }
            if(json.has("ServiceUserNumber") && !json.isNull("ServiceUserNumber")) { serviceUserNumber = json.getString("ServiceUserNumber"); }
            if(json.has("SchemeCode") && !json.isNull("SchemeCode")) { this.setSchemeCode(json.getString("SchemeCode"));}

        }
        catch (JSONException e){

        }
    }

}
