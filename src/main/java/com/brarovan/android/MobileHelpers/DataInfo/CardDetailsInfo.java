/*
 * Collects card verification data for a card request: card id, CVV2, activation code and date of
 * birth. buildPayload sends only the card id and activation code as a token string. toJson adds
 * CVV2 and schemeCode, and adds the date of birth only when it has been set.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class CardDetailsInfo extends BaseDataInfo
{

    public CardDetailsInfo()
    {
        dateOfBirth = AppUtils.getMinDate();
        cvv2 = "";
        cardId = 0;
        cardActivationCode = "";
        setSchemeCode("");
    }

    /**
     * AppUtils.getMinDate() stands for "no date of birth"; toJson compares against it to decide
     * whether to write DOB.
     */
    Date dateOfBirth = AppUtils.getMinDate();
    String cvv2 = "";
    Integer cardId = 0;
    String cardActivationCode = "";

    @Override
    public String buildPayload(ServiceOperation operation)
    {
        ArrayList<String> tokens = new ArrayList<String>();

        tokens.add(cardId.toString());
        tokens.add(cardActivationCode);

        return AppUtils.joinWithAmpersand(tokens);
    }


    public JSONObject toJson()
    {
        JSONObject jo = new JSONObject();

        try
        {
            jo.put("CardID", cardId.toString());
            jo.put("CVV2", cvv2);
            jo.put("SchemeCode", this.getSchemeCode());
            jo.put("CardActivationCode", cardActivationCode);

            // The DOB key is left out entirely while dateOfBirth still equals the min-date
            // default, instead of being sent as a placeholder date.
            if (!this.getDateOfBirth().equals(AppUtils.getMinDate()))
                jo.put("DOB", AppUtils.toJsonDate(this.getDateOfBirth()));
        }
        catch (JSONException e)
        {

        }

        return jo;
    }


    public void setCardId(Integer cardId)
    {
        this.cardId = cardId;
    }

    public void setCvv2(String cvv2)
    {
        this.cvv2 = cvv2;
    }

    public Date getDateOfBirth()
    {
        return this.dateOfBirth;
    }
}
