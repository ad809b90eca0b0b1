/*
 * Describes one currency conversion. The request side sends the scheme code, source and target
 * currency and amount through buildPayload. The server's answer fills the rate, converted amount,
 * charge percent, timestamp and information text through updateFromJson. Only keys present and not
 * JSON null are copied, so other fields keep the constructor defaults.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.brarovan.android.MobileHelpers.enums.ServiceOperation;
import com.brarovan.android.MobileHelpers.service.AppUtils;

public class CurrencyConversionInfo extends BaseDataInfo{

    private String fromCurrency;
    private String toCurrency;
    private double fromAmount;
    private double toAmount;
    private double conversionRate;
    private double conversionChargePercent;
    private Date timeStamp;
    private String conversionInformation;

    public CurrencyConversionInfo() {
        this.fromCurrency = "";
        this.toCurrency = "";
        this.fromAmount = 0;
        this.toAmount = 0;
        this.conversionRate = 0;
        this.conversionChargePercent = 0;
        // Holds whatever AppUtils.getMinDate returns until a TimeStamp key is parsed.
        this.timeStamp = AppUtils.getMinDate();
        this.conversionInformation = "";
    }

    @Override
    public String buildPayload(ServiceOperation op) {
        ArrayList<String> p = new ArrayList<String>();
        // Order is positional: the scheme code from the base class, from-currency, to-currency,
        // then the amount; the operation argument is not consulted.
        p.add(this.getSchemeCode());
        p.add(this.getFromCurrency());
        p.add(this.getToCurrency());
        // Locale.US fixes the decimal separator to a dot whatever the device locale, and %.2f
        // keeps two places. For example, 1234.5 becomes "1234.50" rather than "1234,50" on a
        // German-locale device.
        p.add(String.format(Locale.US, "%.2f", this.getFromAmount()));


        return AppUtils.joinWithAmpersand(p);
    }

    public String getFromCurrency() {
        return fromCurrency;
    }

    public void setFromCurrency(String fromCurrency) {
        this.fromCurrency = fromCurrency;
    }

    public String getToCurrency() {
        return toCurrency;
    }

    public double getFromAmount() {
        return fromAmount;
    }

    public double getToAmount() {
        return toAmount;
    }

    public double getConversionRate() {
        return conversionRate;
    }

    public double getConversionChargePercent() {
        return conversionChargePercent;
    }

    public String getConversionInformation() {
        return conversionInformation;
    }

    public void setFromAmount(double fromAmount) {
        this.fromAmount = fromAmount;
    }

    /**
     * A JSONException, for instance a non-numeric FromAmount, ends the parse inside the try. Keys
     * earlier in the sequence stay updated and later ones keep their previous values.
     */
    public void updateFromJson(JSONObject jObj) {
        try {
            if (jObj.has("FromCurrency") && !jObj.isNull("FromCurrency")) {
                this.fromCurrency = jObj.getString("FromCurrency");
            }
            if (jObj.has("ToCurrency") && !jObj.isNull("ToCurrency")) {
                this.toCurrency = jObj.getString("ToCurrency");
            }
            if (jObj.has("FromAmount") && !jObj.isNull("FromAmount")) {
                this.fromAmount = jObj.getDouble("FromAmount");
            }
            if (jObj.has("ToAmount") && !jObj.isNull("ToAmount")) {
                this.toAmount = jObj.getDouble("ToAmount");
            }
            if (jObj.has("ConversionRate") && !jObj.isNull("ConversionRate")) {
                this.conversionRate = jObj.getDouble("ConversionRate");
            }
            if (jObj.has("ConversionChargePercent") && !jObj.isNull("ConversionChargePercent")) {
                this.conversionChargePercent = jObj.getDouble("ConversionChargePercent");
            }
            if (jObj.has("TimeStamp") && !jObj.isNull("TimeStamp")) {
                // TimeStamp arrives as a string and is converted by AppUtils.parseJsonDate before
                // being stored.
                this.timeStamp = AppUtils.parseJsonDate(jObj.getString("TimeStamp"));
            }
            if (jObj.has("ConversionInformation") && !jObj.isNull("ConversionInformation")) {
                this.conversionInformation = jObj.getString("ConversionInformation");
            }
        }catch (JSONException jex){

        }
    }
}
