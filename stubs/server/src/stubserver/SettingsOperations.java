/*
 * Part of the bank server stand-in: the logged-in settings. CardHolder_ChangeMPin replaces the user's
 * "MPin" (cardholders.json) when the registration and the current one match; deregistration and the
 * mPIN login are in MpinOperations. Profile_UpdatePhoto keeps the user's "Photo". The push alerts of
 * each account are in settings.json (SMSAlerts), read and updated by CardHolder_Get/UpdateSMSAlerts.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class SettingsOperations {
    static void register(BankServer s) {
        s.on("CardHolder_ChangeMPin", call -> {
            JSONObject request = call.part("objMPinInfo");
            JSONObject denied = s.requireSession(call, request);
            if (denied != null) return denied;
            JSONObject user = call.session.user;
            if (user.optString("MPin").isEmpty()) return BankServer.error(1, "No mPIN is registered for you. Please register one first.");
            if (request.optInt("MPinRegistrationID") != user.optInt("MPinRegistrationID")) return BankServer.error(1, MpinOperations.UNKNOWN_REGISTRATION);
            if (!user.optString("MPin").equals(request.optString("CurrentMPin"))) return BankServer.error(1, "The current mPIN you entered is incorrect.");
            if (!request.optString("NewMPin").matches("\\d{5}")) return BankServer.error(1, "Your mPIN must have 5 digits.");
            user.put("MPin", request.getString("NewMPin"));
            return BankServer.ok(null);
        });

        // The holder's photo, kept as the app sent it (Profile_GetPhoto, in LoginOperations, returns it).
        s.on("Profile_UpdatePhoto", call -> {
            JSONObject photo = call.part("objUserPhotoInfo");
            JSONObject denied = s.requireSession(call, photo);
            if (denied != null) return denied;
            JSONObject user = call.session.user;
            if (photo.optInt("CardHolderID") != user.getJSONObject("CardHolder").getInt("CardHolderID")) return BankServer.error(1, "The card holder does not match the session.");
            if (photo.optString("ImgBase64").isEmpty()) return BankServer.error(1, "The photo could not be read.");
            photo.remove("Hash");
            photo.remove("HashDataString");
            user.put("Photo", photo.put("PhotoID", user.has("Photo") ? user.getJSONObject("Photo").getInt("PhotoID") : 1));
            return BankServer.ok(null);
        });

        s.on("CardHolder_GetSMSAlertsInfo", call -> {
            JSONObject search = call.part("objSMSAlertsSearchInfo");
            JSONObject denied = s.requireSession(call, search);
            if (denied != null) return denied;
            JSONArray found = new JSONArray();
            for (JSONObject alert : alerts(s)) {
                if (alert.getInt("CardHolderID") == holderId(call) && alert.getString("AccountNumber").equals(search.optString("AccountNumber"))) found.put(alert);
            }
            return BankServer.ok(found);
        });

        // Each alert of the list is signed on its own; the push token itself is saved by UpdatePushToken (PushOperations).
        s.on("CardHolder_UpdateSMSAlerts", call -> {
            JSONObject denied = s.requireSession(call);
            if (denied != null) return denied;
            JSONArray changes = call.body.getJSONArray("objSMSAlertsSearchInfo");
            for (int i = 0; i < changes.length(); i++) {
                JSONObject change = changes.getJSONObject(i);
                if (!BankServer.hashMatches(change, call.session.key)) return BankServer.error(1, "The request could not be verified.");
                if (change.optInt("CardHolderID") != holderId(call)) return BankServer.error(1, "The card holder does not match the session.");
                if (change.optBoolean("HasAmountLimit") && change.optBoolean("IsMobilePush") && change.optLong("Amount") <= 0) {
                    return BankServer.error(1, "Please give an amount for the alert " + change.optString("AlertActionTitle") + ".");
                }
            }
            for (int i = 0; i < changes.length(); i++) {
                JSONObject change = changes.getJSONObject(i);
                for (JSONObject alert : alerts(s)) {
                    if (alert.getInt("CardHolderID") == holderId(call) && alert.getString("AccountNumber").equals(change.optString("AccountNumber"))
                            && alert.getInt("AlertActionID") == change.optInt("AlertActionID")) {
                        alert.put("Amount", change.optLong("Amount")).put("IsMobilePush", change.optBoolean("IsMobilePush"))
                                .put("IsSendEmail", change.optBoolean("IsSendEmail")).put("IsEnabled", change.optBoolean("IsEnabled"));
                    }
                }
            }
            return BankServer.ok(null);
        });
    }

    /** The alert settings of every account (settings.json, SMSAlerts); amounts in minor units. */
    private static List<JSONObject> alerts(BankServer s) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = s.file("settings").getJSONArray("SMSAlerts");
        for (int i = 0; i < all.length(); i++) list.add(all.getJSONObject(i));
        return list;
    }

    private static int holderId(BankServer.Call call) throws Exception {
        return call.session.user.getJSONObject("CardHolder").getInt("CardHolderID");
    }
}
