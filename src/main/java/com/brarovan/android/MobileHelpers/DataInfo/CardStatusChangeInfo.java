/*
 * Carries a card id and the status to move it to, and serialises them as a token string for a
 * status-change request.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class CardStatusChangeInfo extends BaseDataInfo
{
    private Integer cardId = 0;

    public Integer getCardId()
    {
        return cardId;
    }

    public CardStatusChangeInfo()
    {
        cardId = 0;
        newCardStatus = "";
    }

    /**
     * Only ChangeCardStatus adds tokens, card id first and then the new status. Any other
     * operation leaves the list empty, so the result is whatever AppUtils.joinWithAmpersand
     * returns for no tokens.
     */
    @Override
    public String buildPayload(ServiceOperation operation)
    {
        ArrayList<String> tokens = new ArrayList<String>();

        switch(operation)
        {
            case ChangeCardStatus:
                tokens.add(getCardId().toString());
                tokens.add(getNewCardStatus());
                break;
            default:
                break;
        }

        return AppUtils.joinWithAmpersand(tokens);
    }

    public void setCardId(Integer cardId)
    {
        this.cardId = cardId;
    }

    private String newCardStatus = "";

    public void setNewCardStatus(String newCardStatus)
    {
        this.newCardStatus = newCardStatus;
    }

    public String getNewCardStatus()
    {
        return newCardStatus;
    }
}
