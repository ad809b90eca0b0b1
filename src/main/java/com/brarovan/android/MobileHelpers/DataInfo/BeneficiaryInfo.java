/*
 * Carries a beneficiary's bank reference, status, card holder and third-party reference as
 * primitive ints, so none can be null and each defaults to 0. buildPayload renders them as a token
 * string through AppUtils.joinWithAmpersand, while toJson emits the same four values under named
 * keys.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class BeneficiaryInfo extends BaseDataInfo
{

    private int bankReferenceId = 0;
    private int beneficiaryStatus = 0;
    private int cardHolderId = 0;
    private int thirdPartyReferenceId = 0;

    public int getBankReferenceId()
    {
        return this.bankReferenceId;
    }

    /**
     * The operation argument is not consulted; the order is always bank reference, status, card
     * holder, third-party reference. Concatenating with "" turns each int into its decimal text,
     * so 7 becomes "7".
     */
    @Override
    public String buildPayload(ServiceOperation operation)
    {
        ArrayList<String> tokens = new ArrayList<String>();

        tokens.add("" + this.getBankReferenceId());
        tokens.add("" + this.getBeneficiaryStatus());
        tokens.add("" + this.getCardHolderId());
        tokens.add("" + this.getThirdPartyReferenceId());

        return AppUtils.joinWithAmpersand(tokens);
    }

    public void setBankReferenceId(int bankReferenceId)
    {
        this.bankReferenceId = bankReferenceId;
    }

    public int getBeneficiaryStatus()
    {
        return this.beneficiaryStatus;
    }

    public void setBeneficiaryStatus(int beneficiaryStatus)
    {
        this.beneficiaryStatus = beneficiaryStatus;
    }

    public int getCardHolderId()
    {
        return this.cardHolderId;
    }

    public void setCardHolderId(int cardHolderId)
    {
        this.cardHolderId = cardHolderId;
    }

    public int getThirdPartyReferenceId()
    {
        return this.thirdPartyReferenceId;
    }

    public void setThirdPartyReferenceId(int thirdPartyReferenceId)
    {
        this.thirdPartyReferenceId = thirdPartyReferenceId;
    }

    /**
     * Unlike AccountTransferInfo, the values go in as JSON numbers, not strings, so a card holder
     * of 42 is written as "CardHolderID":42.
     */
    public JSONObject toJson()
    {
        JSONObject jo = new JSONObject();

        try
        {
            jo.put("BankReferenceID", this.getBankReferenceId());
            jo.put("BeneficiaryStatus", this.getBeneficiaryStatus());
            jo.put("CardHolderID", this.getCardHolderId());
            jo.put("ThirdPartyReferenceID", this.getThirdPartyReferenceId());
        }
        catch (JSONException e)
        {

        }

        return jo;
    }
}
