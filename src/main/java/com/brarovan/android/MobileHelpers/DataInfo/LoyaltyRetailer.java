/*
 * Holds one loyalty retailer read from a JSON payload. The constructor sets empty or zero
 * defaults, and parseJson overwrites only the fields whose keys are present and not null,
 * including the inherited scheme code.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import org.json.JSONObject;

public class LoyaltyRetailer extends BaseDataInfo {

    private Integer customerPercentage, loyaltyRetailerId;
    private String imageName, loyaltyRetailerDescription, retailerName;

    public Integer getCustomerPercentage() {
        return customerPercentage;
    }

    public String getImageName() {
        return imageName;
    }

    public String getRetailerName() {
        return retailerName;
    }

    public void  parseJson(JSONObject payload)
    {
        // Keys are read in a fixed order and any exception stops the rest. With CustomerPercentage
        // set to "abc", getInt throws, so RetailerName is never read and keeps its earlier value.
        // A null payload likewise leaves every field unchanged.
        try{

            if (payload.has("CustomerPercentage") && !payload.isNull("CustomerPercentage")) {
                customerPercentage = payload.getInt("CustomerPercentage");
            }

            if (payload.has("ImageName") && !payload.isNull("ImageName")) {
                imageName = payload.getString("ImageName");
            }

            if (payload.has("LoyaltyRetailerDescription") && !payload.isNull("LoyaltyRetailerDescription")) {
                loyaltyRetailerDescription = payload.getString("LoyaltyRetailerDescription");
            }

            if (payload.has("LoyaltyRetailerID") && !payload.isNull("LoyaltyRetailerID")) {
                loyaltyRetailerId = payload.getInt("LoyaltyRetailerID");
            }

            if (payload.has("RetailerName") && !payload.isNull("RetailerName")) {
                retailerName = payload.getString("RetailerName");
            }

            // The scheme code goes through the inherited setter rather than a field of this class.
            if (payload.has("SchemeCode") && !payload.isNull("SchemeCode")) {
                setSchemeCode(payload.getString("SchemeCode"));
            }
        }
        catch (Exception ex)
        {
        }
    }

    public LoyaltyRetailer()
    {
         this.customerPercentage = 0;
         this.imageName = "";
         this.loyaltyRetailerDescription = "";
         this.loyaltyRetailerId = 0;
         this.retailerName =  "";
         this.setSchemeCode("");
    }
}
