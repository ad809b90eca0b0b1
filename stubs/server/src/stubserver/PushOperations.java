/*
 * Part of the bank server stand-in: push tokens and crash reports. UpdatePushToken keeps the
 * card holder's push token for a device (an empty token removes it); Application_PostError keeps
 * the app's error report in the error log. Data: push.json (PushTokens, ErrorLog).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class PushOperations {

    static void register(BankServer s) {
        s.on("UpdatePushToken", call -> {
            JSONObject info = call.part("objMobileTokenInfo");
            JSONObject denied = s.requireSession(call, info);
            if (denied != null) return denied;
            int holderId = call.session.user.getJSONObject("CardHolder").getInt("CardHolderID");
            if (info.optInt("CardHolderID") != holderId) return BankServer.error(1, "The card holder does not match the session.");
            JSONArray tokens = s.file("push").getJSONArray("PushTokens");
            for (int i = tokens.length() - 1; i >= 0; i--) {
                JSONObject t = tokens.getJSONObject(i);
                if (t.getInt("CardHolderID") == holderId && t.getString("DeviceID").equals(info.optString("DeviceID"))) tokens.remove(i);
            }
            if (!info.optString("PushToken").isEmpty()) {
                tokens.put(new JSONObject().put("CardHolderID", holderId).put("DeviceID", info.optString("DeviceID"))
                        .put("DeviceTypeID", info.optInt("DeviceTypeID")).put("PushToken", info.getString("PushToken")));
            }
            return BankServer.ok(null);
        });

        // A crash can happen before login, so a report is signed with the session's key when it
        // names a live session, else with none.
        s.on("Application_PostError", call -> {
            JSONObject info = call.part("objInfo");
            if (!BankServer.hashMatches(info, s.callerKey(call))) return BankServer.error(1, "The request could not be verified.");
            JSONObject report = new JSONObject();
            for (String field : new String[]{"CardHolderID", "DeviceInfo", "ErrorMessage", "ErrorDetails", "GeneratedDate", "MemoryInfo", "MobileNumber", "Version"}) {
                report.put(field, info.opt(field) == null ? "" : info.get(field));
            }
            s.file("push").getJSONArray("ErrorLog").put(report);
            System.out.println("stub server: error report " + report.optString("ErrorMessage"));
            return BankServer.ok(null);
        });
    }
}
