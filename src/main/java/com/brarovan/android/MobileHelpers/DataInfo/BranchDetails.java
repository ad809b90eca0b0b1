/*
 * Describes one branch: its address parts, two grid coordinates, its distance in metres and miles,
 * and opening and closing times for each weekday. The four numbers are floats and everything else
 * is text. loadFromJson copies values from a JSON object into the fields. formatAddress then joins
 * address, city, county and postcode into one comma-separated line ending in a full stop. The
 * constructor starts each string at "" and each number at 0, so any field the JSON leaves out
 * keeps that default.
 */
package com.brarovan.android.MobileHelpers.DataInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class BranchDetails extends BaseDataInfo {

    // region properties
    private String address;
    private String city;
    private String county;
    private String disabledAccessCode;
    private String fridayClose;
    private String fridayOpen;
    /**
     * Only the grid coordinates and the two distances are numeric; loadFromJson parses them from
     * text, while the other fields are copied as they arrive.
     */
    private float gridX;
    private float gridY;
    private float metres;
    private float miles;
    private String mondayClose;
    private String mondayOpen;
    private String postcode;
    private String saturdayClose;
    private String saturdayOpen;
    private String siteName;
    private String unusedText;
    private String sundayClose;
    private String sundayOpen;
    private String thursdayClose;
    private String thursdayOpen;
    private String tuesdayClose;
    private String tuesdayOpen;
    private String wednesdayClose;
    private String wednesdayOpen;

    // endregion

    public BranchDetails() {
        super();
        address = "";
        city = "";
        county = "";
        disabledAccessCode = "";
        fridayClose = "";
        fridayOpen = "";
        gridX = 0;
        gridY = 0;
        metres = 0;
        miles = 0;
        mondayClose = "";
        mondayOpen = "";
        postcode = "";
        saturdayClose = "";
        saturdayOpen = "";
        siteName = "";
        unusedText = "";
        sundayClose = "";
        sundayOpen = "";
        thursdayClose = "";
        thursdayOpen = "";
        tuesdayClose = "";
        tuesdayOpen = "";
        wednesdayClose = "";
        wednesdayOpen = "";
    }

    public String getAddress() {
        return address;
    }

    // region getters/setters

    public void loadFromJson(JSONObject json) {
        // A key is copied only when it is present and not JSON null, so a partial object updates
        // just its own fields and leaves the rest as they were. A JSONException ends the whole
        // pass: fields read before the failing key are already set, and those after it are not.
        try {
            if (json.has("Address") && !json.isNull("Address")) {
                this.address = json.getString("Address");
            }
            if (json.has("City") && !json.isNull("City")) {
                this.city = json.getString("City");
            }
            if (json.has("County") && !json.isNull("County")) {
                this.county = json.getString("County");
            }
            if (json.has("DisabledAccessCode") && !json.isNull("DisabledAccessCode")) {
                this.disabledAccessCode = json.getString("DisabledAccessCode");
            }
            if (json.has("FridayClose") && !json.isNull("FridayClose")) {
                this.fridayClose = json.getString("FridayClose");
            }
            if (json.has("FridayOpen") && !json.isNull("FridayOpen")) {
                this.fridayOpen = json.getString("FridayOpen");
            }
            if (json.has("GridX") && !json.isNull("GridX")) {
                // GridX, GridY, Metres and Miles are read as strings and parsed with
                // Float.valueOf, so "12.5" becomes 12.5f. Text that is not a number makes
                // Float.valueOf throw NumberFormatException, which the catch below, limited to
                // JSONException, does not handle.
                this.gridX = Float.valueOf(json.getString("GridX"));
            }
            if (json.has("GridY") && !json.isNull("GridY")) {
                this.gridY = Float.valueOf(json.getString("GridY"));
            }
            if (json.has("Metres") && !json.isNull("Metres")) {
                this.metres = Float.valueOf(json.getString("Metres"));
            }
            if (json.has("Miles") && !json.isNull("Miles")) {
                this.miles = Float.valueOf(json.getString("Miles"));
            }
            if (json.has("MondayClose") && !json.isNull("MondayClose")) {
                this.mondayClose = json.getString("MondayClose");
            }
            if (json.has("MondayOpen") && !json.isNull("MondayOpen")) {
                this.mondayOpen = json.getString("MondayOpen");
            }
            if (json.has("Postcode") && !json.isNull("Postcode")) {
                this.postcode = json.getString("Postcode");
            }
            if (json.has("SaturdayClose") && !json.isNull("SaturdayClose")) {
                this.saturdayClose = json.getString("SaturdayClose");
            }
            if (json.has("SaturdayOpen") && !json.isNull("SaturdayOpen")) {
                this.saturdayOpen = json.getString("SaturdayOpen");
            }
            if (json.has("SiteName") && !json.isNull("SiteName")) {
                this.siteName = json.getString("SiteName");
            }
            if (json.has("SundayClose") && !json.isNull("SundayClose")) {
                this.sundayClose = json.getString("SundayClose");
            }
            if (json.has("SundayOpen") && !json.isNull("SundayOpen")) {
                this.sundayOpen = json.getString("SundayOpen");
            }
            if (json.has("ThursdayClose") && !json.isNull("ThursdayClose")) {
                this.thursdayClose = json.getString("ThursdayClose");
            }
            if (json.has("ThursdayOpen") && !json.isNull("ThursdayOpen")) {
                this.thursdayOpen = json.getString("ThursdayOpen");
            }
            if (json.has("TuesdayClose") && !json.isNull("TuesdayClose")) {
                this.tuesdayClose = json.getString("TuesdayClose");
            }
            if (json.has("TuesdayOpen") && !json.isNull("TuesdayOpen")) {
                this.tuesdayOpen = json.getString("TuesdayOpen");
            }
            if (json.has("WednesdayClose") && !json.isNull("WednesdayClose")) {
                this.wednesdayClose = json.getString("WednesdayClose");
            }
            if (json.has("WednesdayOpen") && !json.isNull("WednesdayOpen")) {
                this.wednesdayOpen = json.getString("WednesdayOpen");
            }
        } catch (JSONException e) {
        }
    }

    public String getCity() {

        return city;
    }

    public String getCounty() {

        return county;
    }

    public float getMiles() {

        return miles;
    }

    public String getPostcode() {

        return postcode;
    }

    public String getSiteName() {

        return siteName;
    }

    // endregion

    /**
     * Builds a human-readable address string from the branch details.
     *
     * @return The formatted address.
     */
    public String formatAddress() {
        // Each part is checked for null and emptiness before it is trimmed and appended. A ", "
        // separator is added only when text already exists and the next part is non-empty, so
        // empty parts add no extra commas.
        String formattedAddress = "";

        if (getAddress() != null && !getAddress().isEmpty()) {
            formattedAddress = getAddress().trim();
        }

        // Example: address " 1 High St ", city "Leeds", empty county and postcode "LS1". This
        // gives "1 High St", then "1 High St, Leeds", skips the county, and reaches "1 High St,
        // Leeds, LS1" before the full stop.
        if (!formattedAddress.isEmpty() && getCity() != null && !getCity().isEmpty()) {
            formattedAddress += ", ";
        }

        if (getCity() != null && !getCity().isEmpty()) {
            formattedAddress += getCity().trim();
        }

        if (!formattedAddress.isEmpty() && getCounty() != null && !getCounty().isEmpty()) {
            formattedAddress += ", ";
        }

        if (getCounty() != null && !getCounty().isEmpty()) {
            formattedAddress += getCounty().trim();
        }

        if (!formattedAddress.isEmpty() && getPostcode() != null && !getPostcode().isEmpty()) {
            formattedAddress += ", ";
        }

        if (getPostcode() != null && !getPostcode().isEmpty()) {
            formattedAddress += getPostcode().trim();
        }

        // A part made only of whitespace passes the emptiness check but trims to nothing. As the
        // last part it leaves a trailing ", ", which the trim and the comma check reduce: "1 High
        // St, " becomes "1 High St".
        formattedAddress = formattedAddress.trim();
        if (formattedAddress.endsWith(",")) {
            // remove the last comma
            formattedAddress = formattedAddress.substring(0, formattedAddress.length() - 1);
        }

        // The full stop is always appended, so a branch with every address part empty formats as
        // ".".
        formattedAddress += ".";
        return formattedAddress;
    }
}
