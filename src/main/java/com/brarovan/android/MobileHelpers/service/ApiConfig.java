/*
 * Central source of API client settings. The base address and the rewards image address first read
 * a JVM system property and fall back to a built-in default. The other getters return constants or
 * values from the brand enums. The device id is the only mutable state: a static shared by all
 * callers and written through a package-private setter.
 */
package com.brarovan.android.MobileHelpers.service;

import com.brarovan.android.MobileHelpers.enums.AppConstants.BrandId;
import com.brarovan.android.MobileHelpers.enums.AppConstants.ProductBrand;

public class ApiConfig {

    // Device id of this install, remembered when AppUtils.getDeviceId(Context) reads or makes it
    private static String deviceId = "";

    /**
     * A null or empty "cardapi.url" property counts as unset. Any non-empty value is returned as
     * is, without checks.
     */
    public static String getApiBaseUrl() {
        String url = System.getProperty("cardapi.url");
        if (url != null && !url.isEmpty()) {
            return url;
        }
        return "https://mobileapi.paycard.example/CardMobileAPI.svc/rest";
    }

    public static String getDeviceId() {
        return deviceId;
    }

    /**
     * Package-private, so only classes in the service package can replace the shared id.
     */
    static void setDeviceId(String value) {
        deviceId = value;
    }

    /**
     * Follows the same override rule as getApiBaseUrl, using the "cardapi.rewards.url" property.
     */
    public static String getRewardsImageUrl() {
        String url = System.getProperty("cardapi.rewards.url");
        if (url != null && !url.isEmpty()) {
            return url;
        }
        return "http://www.rewardscard.example/wp-content/images/rewards/";
    }

    public static String getSchemeCode() {
        return "ENCSTF";
    }

    public static String getAnalyticsTrackingId() {
        return "UA-XXXXXXXX-X";
    }



    /**
     * Only the SMARTCASH code is returned.
     */
    public static int getProductTypeCode() {
        BrandId.CEC.getCode();
        return BrandId.SMARTCASH.getCode();
    }

    public static int getMobileAppVersionId() {
        return 20;
    }




    /**
     * Only the SMARTCASH name is returned.
     */
    public static String getProductCode() {
        ProductBrand.CEC.getName();
        return ProductBrand.SMARTCASH.getName();
    }

    public static String getPlayStoreUrl() {
        return "https://play.google.com/store/apps/details?id=com.example.walletapp";

    }

    public static String getApplyUrl() {
        return "https://applycard.example?utm_source=googleplay&utm_medium=organic&utm_campaign=apply";
    }
}
