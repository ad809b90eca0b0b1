/*
 * Holds a currency conversion quote: the account, the currency on each side, the two amounts, the
 * rate and charge percent, a timestamp and descriptive text. A request goes out through
 * buildPayload, which sends only the account, both currency codes and the source amount. The
 * quoted figures come back through populateFromJson and can be sent on again through toJson. Both
 * outgoing forms format amounts to two decimals with Locale.US.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class CurrencyConversionInfo2 extends BaseDataInfo
{
    public String getAccountNumber()
    {
        return accountNumber;
    }

    private String accountNumber = "";

    /**
     * Resets every field to the same empty, zero or min-date default the initializers give, so a
     * new instance never holds nulls.
     */
    public CurrencyConversionInfo2()
    {
        accountNumber = "";
        fromCurrency = "";
        toCurrency = "";
        fromAmount = 0.00;
        toAmount = 0.00;
        conversionRate = 0.00;
        conversionChargePercent = 0.00;
        timeStamp = AppUtils.getMinDate();
        conversionInformation = "";
        sortCode = "";
    }

    /**
     * The token order is account, from currency, to currency, from amount, regardless of
     * operation. Locale.US keeps the decimal separator a dot, so 1234.5 becomes "1234.50" on every
     * device locale; under a comma-decimal default locale it would otherwise come out as
     * "1234,50".
     */
    @Override
    public String buildPayload(ServiceOperation operation)
    {
        ArrayList<String> tokens = new ArrayList<String>();

        tokens.add(getAccountNumber());
        tokens.add(getFromCurrency());
        tokens.add(getToCurrency());
        tokens.add(String.format(Locale.US, "%.2f", getFromAmount()));

        return AppUtils.joinWithAmpersand(tokens);
    }


    /**
     * Each key is copied only when present and not JSON null; missing keys keep their current
     * values. All reads share one try block. A type mismatch, such as a non-numeric FromAmount
     * that makes getDouble throw, skips that key and every key after it, while the values already
     * read are kept.
     */
    public void populateFromJson(JSONObject jsonObj)
    {
        try
        {
            if (jsonObj.has("AccountNumber") && !jsonObj.isNull("AccountNumber"))
            {
                accountNumber = jsonObj.getString("AccountNumber");
            }

            if (jsonObj.has("FromCurrency") && !jsonObj.isNull("FromCurrency"))
            {
                fromCurrency = jsonObj.getString("FromCurrency");
            }
            if (jsonObj.has("ToCurrency") && !jsonObj.isNull("ToCurrency"))
            {
                toCurrency = jsonObj.getString("ToCurrency");
            }
            if (jsonObj.has("FromAmount") && !jsonObj.isNull("FromAmount"))
            {
                fromAmount = jsonObj.getDouble("FromAmount");
            }
            if (jsonObj.has("ToAmount") && !jsonObj.isNull("ToAmount"))
            {
                toAmount = jsonObj.getDouble("ToAmount");
            }
            if (jsonObj.has("ConversionRate") && !jsonObj.isNull("ConversionRate"))
            {
                conversionRate = jsonObj.getDouble("ConversionRate");
            }
            if (jsonObj.has("ConversionChargePercent") && !jsonObj.isNull("ConversionChargePercent"))
            {
                conversionChargePercent = jsonObj.getDouble("ConversionChargePercent");
            }
            // The timestamp is parsed with AppUtils.parseJsonDate into a field that has no getter
            // and that toJson does not write.
            if (jsonObj.has("TimeStamp") && !jsonObj.isNull("TimeStamp"))
            {
                timeStamp = AppUtils.parseJsonDate(jsonObj.getString("TimeStamp"));
            }
            if (jsonObj.has("ConversionInformation") && !jsonObj.isNull("ConversionInformation"))
            {
                conversionInformation = jsonObj.getString("ConversionInformation");
            }
            if (jsonObj.has("SortCode") && !jsonObj.isNull("SortCode"))
            {
                sortCode = jsonObj.getString("SortCode");
            }
        }
        catch (JSONException e)
        {

        }
    }

    public void setAccountNumber(String accountNumber)
    {
        this.accountNumber = accountNumber;
    }

    private String fromCurrency = "";

    public String getFromCurrency()
    {
        return fromCurrency;
    }

    public void setFromCurrency(String fromCurrency)
    {
        this.fromCurrency = fromCurrency;
    }

    private String toCurrency = "";

    public String getToCurrency()
    {
        return toCurrency;
    }

    public void setToCurrency(String toCurrency)
    {
        this.toCurrency = toCurrency;
    }

    private double fromAmount = 0.00;

    public double getFromAmount()
    {
        return fromAmount;
    }

    public void setFromAmount(double fromAmount)
    {
        this.fromAmount = fromAmount;
    }

    public void setSortCode(String sortCode)
    {
        this.sortCode = sortCode;
    }

    private double toAmount = 0.00;

    public double getToAmount()
    {
        return toAmount;
    }

    private double conversionRate = 0.00;

    public double getConversionRate()
    {
        return conversionRate;
    }

    private double conversionChargePercent = 0.00;

    public double getConversionChargePercent()
    {
        return conversionChargePercent;
    }

    private Date timeStamp = AppUtils.getMinDate();

    private String conversionInformation = "";

    public String getConversionInformation()
    {
        return conversionInformation;
    }

    private String sortCode = "";

    public String getSortCode()
    {
        return sortCode;
    }


    /**
     * Numeric values are written as strings with two decimals, so a conversionRate of 1.1 becomes
     * "1.10" and any precision beyond the second decimal is rounded away. The timestamp and
     * conversionInformation are not included. On JSONException the keys put so far are returned.
     */
    public JSONObject toJson()
    {
        JSONObject jo = new JSONObject();

        try
        {
            jo.put("AccountNumber", this.getAccountNumber());
            jo.put("FromAmount", String.format(Locale.US, "%.2f", this.getFromAmount()));
            jo.put("ConversionChargePercent", String.format(Locale.US, "%.2f", this.getConversionChargePercent()));
            jo.put("ConversionRate", String.format(Locale.US, "%.2f", this.getConversionRate()));
            jo.put("FromCurrency", this.getFromCurrency());
            jo.put("ToAmount", String.format(Locale.US, "%.2f", this.getToAmount()));
            jo.put("ToCurrency", this.getToCurrency());
            jo.put("SortCode", this.getSortCode());
        }
        catch (JSONException e)
        {
        }

        return jo;
    }
}
