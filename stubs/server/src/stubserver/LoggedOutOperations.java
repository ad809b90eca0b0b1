/*
 * Part of the bank server stand-in: what a user reaches before logging in (and its logged-in
 * twins): quick balance for a registered device, the devices and accounts chosen for it, Visa
 * ATMs near a place, currency conversion from the data's rates, and the scheme's FAQs.
 * Data: loggedout.json (Atms, Rates, Faqs, QuickBalanceDevices).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LoggedOutOperations {
    private static final double EARTH_RADIUS_MILES = 3958.8;

    static void register(BankServer s) {
        // The device each session last registered for quick balance (session token -> DeviceToken).
        Map<String, String> sessionDevice = new HashMap<>();

        s.on("QuickBalanceAccount_GetInfo", call -> {
            JSONObject search = call.part("objQuickBalanceSearchInfo");
            if (!BankServer.hashMatches(search, s.callerKey(call))) return BankServer.error(1, "The request could not be verified.");
            JSONObject device = device(s, search.optString("DeviceToken"));
            JSONArray balances = new JSONArray();
            JSONArray numbers = device == null ? new JSONArray() : device.getJSONArray("AccountNumbers");
            for (int i = 0; i < numbers.length(); i++) {
                JSONObject account = s.account(numbers.getString(i));
                if (account != null) balances.put(account);
            }
            return BankServer.ok(balances);
        });

        s.on("SaveLoginDevice", call -> {
            JSONObject info = call.part("objLoginDeviceInfo");
            JSONObject denied = s.requireSession(call, info);
            if (denied != null) return denied;
            int holderId = holderId(call);
            JSONObject device = device(s, info.optString("DeviceToken"));
            if (device != null && device.getInt("CardHolderID") != holderId) {
                return BankServer.error(1, "Quick balance on this device is set up by another card holder.");
            }
            if (device == null) {
                device = new JSONObject().put("DeviceToken", info.getString("DeviceToken")).put("CardHolderID", holderId)
                        .put("DeviceTypeID", info.optInt("DeviceTypeID")).put("AccountNumbers", new JSONArray());
                s.file("loggedout").getJSONArray("QuickBalanceDevices").put(device);
            }
            sessionDevice.put(call.session.token, device.getString("DeviceToken"));
            return BankServer.ok(null);
        });

        s.on("ValidateLoginDevice", call -> {
            JSONObject info = call.part("objLoginDeviceInfo");
            JSONObject denied = s.requireSession(call, info);
            if (denied != null) return denied;
            JSONObject device = device(s, info.optString("DeviceToken"));
            if (device == null || device.getInt("CardHolderID") != holderId(call)) {
                return BankServer.error(1, "This device is not registered for quick balance.");
            }
            return BankServer.ok(null);
        });

        s.on("DeleteLoginDevice", call -> {
            JSONObject info = call.part("objLoginDeviceInfo");
            JSONObject denied = s.requireSession(call, info);
            if (denied != null) return denied;
            JSONArray devices = s.file("loggedout").getJSONArray("QuickBalanceDevices");
            for (int i = devices.length() - 1; i >= 0; i--) {
                JSONObject device = devices.getJSONObject(i);
                if (device.getString("DeviceToken").equals(info.optString("DeviceToken")) && device.getInt("CardHolderID") == holderId(call)) {
                    devices.remove(i);
                }
            }
            return BankServer.ok(null);
        });

        s.on("GetLoginQuickBalanceAccount", call -> {
            JSONObject info = call.part("objLoginQuickBalanceAccountInfo");
            JSONObject denied = s.requireSession(call, info);
            if (denied != null) return denied;
            JSONObject device = device(s, sessionDevice.get(call.session.token));
            JSONArray chosen = new JSONArray();
            if (device != null) {
                JSONArray numbers = device.getJSONArray("AccountNumbers");
                for (int i = 0; i < numbers.length(); i++) {
                    JSONObject account = s.account(numbers.getString(i));
                    if (account == null) continue;
                    chosen.put(new JSONObject().put("LoginQuickBalanceAccountID", i + 1).put("CardHolderID", device.getInt("CardHolderID"))
                            .put("QuickBalanceAccountNumber", account.getString("AccountNumber"))
                            .put("QuickBalanceSortCode", account.optString("SortCode")));
                }
            }
            return BankServer.ok(chosen);
        });

        s.on("SaveLoginQuickBalanceAccount", call -> {
            JSONObject info = call.part("objLoginQuickBalanceAccountSaveInfo");
            JSONObject denied = s.requireSession(call, info);
            if (denied != null) return denied;
            JSONObject device = device(s, sessionDevice.get(call.session.token));
            if (device == null) return BankServer.error(1, "This device is not registered for quick balance.");
            JSONArray numbers = info.optJSONArray("QuickBalanceAccountNumbers");
            JSONArray kept = new JSONArray();
            for (int i = 0; numbers != null && i < numbers.length(); i++) {
                if (s.account(numbers.getString(i)) == null) return BankServer.error(1, "Account " + numbers.getString(i) + " is not one of yours.");
                kept.put(numbers.getString(i));
            }
            device.put("AccountNumbers", kept);
            return BankServer.ok(null);
        });

        s.on("Visa_GetATMLocations", call -> {
            JSONObject search = call.part("objSearchInfo");
            double lat = Double.parseDouble(search.getString("Latitude")), lng = Double.parseDouble(search.getString("Longitude"));
            double radius = Double.parseDouble(search.optString("Distance", "25"));
            JSONArray atms = s.file("loggedout").getJSONArray("Atms");
            List<Object[]> near = new ArrayList<>();
            for (int i = 0; i < atms.length(); i++) {
                JSONObject atm = atms.getJSONObject(i);
                double miles = miles(lat, lng, Double.parseDouble(atm.getString("Latitude")), Double.parseDouble(atm.getString("Longitude")));
                if (miles <= radius) near.add(new Object[]{miles, atm});
            }
            near.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
            JSONArray locations = new JSONArray();
            for (Object[] n : near) locations.put(n[1]);
            return BankServer.ok(new JSONObject().put("Locations", locations));
        });

        s.on("Currency_GetQuickConvertedAmount", call -> {
            JSONObject info = call.part("objMoneyConversionInfo");
            if (!BankServer.hashMatches(info, s.callerKey(call))) return BankServer.error(1, "The request could not be verified.");
            return convert(s, info);
        });

        s.on("Currency_GetConvertedAmount", call -> {
            JSONObject info = call.part("objMoneyConversionInfo");
            JSONObject denied = s.requireSession(call, info);
            if (denied != null) return denied;
            return convert(s, info);
        });

        s.on("GetSchemeMobileFAQToDisplay", call -> {
            JSONObject denied = s.requireSession(call);
            if (denied != null) return denied;
            String scheme = call.part("objCredentialInfo").optString("SchemeCode");
            JSONArray all = s.file("loggedout").getJSONArray("Faqs"), faqs = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (scheme.isEmpty() || all.getJSONObject(i).optString("SchemeCode").equals(scheme)) faqs.put(all.getJSONObject(i));
            }
            return BankServer.ok(faqs);
        });
    }

    /** The amount in the request's FromCurrency turned into ToCurrency (the base currency when none is named). */
    private static JSONObject convert(BankServer s, JSONObject info) throws Exception {
        JSONObject data = s.file("loggedout"), rates = data.getJSONObject("Rates");
        String from = info.optString("FromCurrency"), to = info.optString("ToCurrency");
        if (to.isEmpty()) to = data.getString("BaseCurrency");
        if (!rates.has(from) || !rates.has(to)) return BankServer.error(1, "Conversion from " + from + " to " + to + " is not available.");
        double amount = Double.parseDouble(info.optString("FromAmount", "0"));
        if (amount <= 0) return BankServer.error(1, "Please enter an amount greater than zero.");
        double rate = Math.round(rates.getDouble(to) / rates.getDouble(from) * 1e6) / 1e6;
        return BankServer.ok(new JSONObject().put("FromCurrency", from).put("ToCurrency", to).put("FromAmount", amount)
                .put("ToAmount", Math.round(amount * rate * 100) / 100.0).put("ConversionRate", rate)
                .put("ConversionChargePercent", data.getDouble("ConversionChargePercent"))
                .put("ConversionInformation", data.getString("ConversionInformation"))
                .put("AccountNumber", info.optString("AccountNumber")));
    }

    private static int holderId(BankServer.Call call) throws Exception {
        return call.session.user.getJSONObject("CardHolder").getInt("CardHolderID");
    }

    private static JSONObject device(BankServer s, String deviceToken) throws Exception {
        JSONArray devices = s.file("loggedout").getJSONArray("QuickBalanceDevices");
        for (int i = 0; deviceToken != null && i < devices.length(); i++) {
            if (devices.getJSONObject(i).getString("DeviceToken").equals(deviceToken)) return devices.getJSONObject(i);
        }
        return null;
    }

    /** Great-circle distance in miles. */
    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_MILES * Math.asin(Math.sqrt(a));
    }

    private LoggedOutOperations() {
    }
}
