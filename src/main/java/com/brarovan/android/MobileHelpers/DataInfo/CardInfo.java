/*
 * Models one card as read from a service JSON response and provides display helpers for it.
 * populateFromJson copies each recognised key into a field and the getters expose them.
 * getStatusDescription turns the status code into text, and getDisplayLabel combines the obscured
 * number with the expiry date. The constructor first sets every field to an empty, zero, false or
 * min-date default, so keys absent from the JSON leave those defaults in place.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.service.AppUtils;

public class CardInfo extends BaseDataInfo
{

    /**
     * Passes the raw accountNumber with a width of 8 to AppUtils.padWithZeros; the stored field
     * itself is not altered.
     */
    public String getMaskedAccountNumber()
    {
        return AppUtils.padWithZeros(8, accountNumber);
    }


    /**
     * The package-private fields declared without an initializer are null or false until the
     * constructor body runs; the constructor assigns every one of them.
     */
    Date activationDate;

    Integer cardHolderId;

    public Integer getCardHolderId()
    {
        return cardHolderId;
    }


    public Date getCardIssueDate()
    {
        return cardIssueDate;
    }

    Date cardIssueDate;

    public void setCardIssueDate(Date cardIssueDate)
    {
        this.cardIssueDate = cardIssueDate;
    }


    Integer cardId;

    public Integer getCardId()
    {
        return cardId;
    }

    public void setCardId(Integer cardId)
    {
        this.cardId = cardId;
    }

    public void setCardStatus(String cardStatus)
    {
        this.cardStatus = cardStatus;
    }

    /**
     * Each key is read only when it is present and not JSON null, so a partial response updates
     * only the fields it carries and keeps the rest. Keys are processed top to bottom inside one
     * try block. If a value has the wrong type, for example a non-numeric CardID that makes getInt
     * throw, that key and every key after it are skipped, while fields set earlier keep their new
     * values. Dates go through AppUtils.parseJsonDate.
     */
    public void populateFromJson(JSONObject jsonObj)
    {
        try
        {
            if (jsonObj.has("AccountNumber") && !jsonObj.isNull("AccountNumber"))
            {
                accountNumber = jsonObj.getString("AccountNumber");
            }
            if (jsonObj.has("ActivationDate") && !jsonObj.isNull("ActivationDate"))
            {
                activationDate = AppUtils.parseJsonDate(jsonObj.getString("ActivationDate"));
            }
            if (jsonObj.has("CardHolderID") && !jsonObj.isNull("CardHolderID"))
            {
                cardHolderId = jsonObj.getInt("CardHolderID");
            }
            if (jsonObj.has("CardID") && !jsonObj.isNull("CardID"))
            {
                cardId = jsonObj.getInt("CardID");
            }
            if (jsonObj.has("CardIssueDate") && !jsonObj.isNull("CardIssueDate"))
            {
                cardIssueDate = AppUtils.parseJsonDate(jsonObj.getString("CardIssueDate"));
            }
            if (jsonObj.has("CardStatus") && !jsonObj.isNull("CardStatus"))
            {
                cardStatus = jsonObj.getString("CardStatus");
            }
            if (jsonObj.has("DisplayName") && !jsonObj.isNull("DisplayName"))
            {
                displayName = jsonObj.getString("DisplayName");
            }
            if (jsonObj.has("ExpiryDate") && !jsonObj.isNull("ExpiryDate"))
            {
                expiryDate = AppUtils.parseJsonDate(jsonObj.getString("ExpiryDate"));
            }
            if (jsonObj.has("IsMainCard") && !jsonObj.isNull("IsMainCard"))
            {
                isMainCard = jsonObj.getBoolean("IsMainCard");
            }
            if (jsonObj.has("ObscuredCardNumber") && !jsonObj.isNull("ObscuredCardNumber"))
            {
                obscuredCardNumber = jsonObj.getString("ObscuredCardNumber");
            }
            if (jsonObj.has("FontColor") && !jsonObj.isNull("FontColor"))
            {
                fontColor = jsonObj.getString("FontColor");
            }
            if (jsonObj.has("VirtualCardNumber") && !jsonObj.isNull("VirtualCardNumber"))
            {
                virtualCardNumber = jsonObj.getString("VirtualCardNumber");
            }
            if (jsonObj.has("CVV2") && !jsonObj.isNull("CVV2"))
            {
                cvv2 = jsonObj.getString("CVV2");
            }
            if (jsonObj.has("SchemeCode") && !jsonObj.isNull("SchemeCode"))
            {
                // SchemeCode is stored in BaseDataInfo, so it is written through the inherited
                // setter instead of a field here.
                this.setSchemeCode(jsonObj.getString("SchemeCode"));
            }
            if(jsonObj.has("SortCode") && !jsonObj.isNull("SortCode"))
            {
                this.sortCode = jsonObj.getString("SortCode");
            }
            if(jsonObj.has("AllowTokenization") && !jsonObj.isNull("AllowTokenization"))
            {
                this.allowTokenization = jsonObj.getBoolean("AllowTokenization");
            }

        }
        catch (JSONException e)
        {

        }
    }

    public void setMainCard(boolean isMainCard)
    {
        this.isMainCard = isMainCard;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public void setExpiryDate(Date expiryDate)
    {
        this.expiryDate = expiryDate;
    }

    public void setVirtualCardNumber(String virtualCardNumber)
    {
        this.virtualCardNumber = virtualCardNumber;
    }

    public void setCvv2(String cvv2)
    {
        this.cvv2 = cvv2;
    }

    String accountNumber;
    String cardStatus;

    public String getCardStatus()
    {
        return cardStatus;
    }

    /**
     * Looks cardStatus up in a two-digit code table built afresh on each call and returns the
     * matching text in upper case; for example "05" gives "LOST" and "33" gives "DECEASED". An
     * empty status, an unlisted code such as "12", or a value without the leading zero such as "5"
     * returns an empty string.
     */
    public String getStatusDescription()
    {
        Map<String, String> statusMap = new HashMap<String, String>();

        statusMap.put("01", "Normal");
        statusMap.put("02", "PIN tries exceeded");
        statusMap.put("03", "Inactive");
        statusMap.put("04", "Card expired");
        statusMap.put("05", "Lost");
        statusMap.put("06", "Stolen");
        statusMap.put("07", "Cardholder closed");
        statusMap.put("08", "Issuer cancelled");
        statusMap.put("09", "Fraudulent use");
        statusMap.put("10", "Block");
        statusMap.put("11", "Restricted card");
        statusMap.put("13", "Refer to issuer");
        statusMap.put("14", "Delinquent");
        statusMap.put("17", "Dormant");
        statusMap.put("18", "Pick up");
        statusMap.put("23", "Pending breakage");
        statusMap.put("24", "Pending closure");
        statusMap.put("25", "Suspend");
        statusMap.put("26", "Card returned");
        statusMap.put("27", "Watch");
        statusMap.put("28", "Other returned");
        statusMap.put("29", "Fraud");
        statusMap.put("30", "Bankrupt");
        statusMap.put("31", "Cancelled");
        statusMap.put("32", "No Renewal");
        statusMap.put("33", "deceased");
        statusMap.put("34", "CVV2 tries exceeded");

        // containsKey is checked first so that an unknown code yields "" instead of calling
        // toUpperCase on a null lookup result.
        if (statusMap.containsKey(cardStatus))
            return statusMap.get(cardStatus).toUpperCase();
        else
            return "";
    }

    String displayName;

    public String getDisplayName()
    {
        return displayName;
    }

    Date expiryDate;

    public Date getExpiryDate()
    {
        return expiryDate;
    }

    boolean isMainCard;

    public boolean isMainCard()
    {
        return isMainCard;
    }

    String obscuredCardNumber;

    public String getObscuredCardNumber()
    {
        return obscuredCardNumber;
    }

    String fontColor;

    String virtualCardNumber;

    public String getVirtualCardNumber()
    {
        return virtualCardNumber;
    }

    String cvv2;

    public String getCvv2()
    {
        return cvv2;
    }

    /**
     * Also sets sortCode and allowTokenization, which are declared below with initializers. Field
     * initializers run before this body whatever their position in the class, so these assignments
     * take effect last.
     */
    public CardInfo()
    {
        accountNumber = "";
        activationDate = AppUtils.getMinDate();
        cardHolderId = 0;
        cardId = 0;
        cardIssueDate = AppUtils.getMinDate();
        cardStatus = "";
        displayName = "";
        expiryDate = AppUtils.getMinDate();
        isMainCard = false;
        obscuredCardNumber = "";
        fontColor = "";
        virtualCardNumber = "";
        cvv2 = "";
        setSchemeCode("");
        sortCode = "";
        allowTokenization = false;
    }


    private String sortCode = "";

    public String getSortCode()
    {
        return sortCode;
    }

    private boolean allowTokenization = false;

    /**
     * Builds "<obscured number> (<expiry>)", with the expiry passed to AppUtils.formatDate using
     * the pattern MM/yyyy. An empty obscuredCardNumber still produces the bracketed expiry part,
     * with the space before the bracket.
     */
    public String getDisplayLabel()
    {
        String label = getObscuredCardNumber() + " (";

        label = label + AppUtils.formatDate(this.getExpiryDate(), "MM/yyyy");
        label += ")";

        return label;
    }

    public boolean isAllowTokenization()
    {
        return allowTokenization;
    }
}
