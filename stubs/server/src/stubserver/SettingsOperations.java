/*
 * Part of the bank server stand-in: the logged-in settings. CardHolder_ChangeMPin replaces the user's
 * "MPin" (cardholders.json) when the current one matches; deregistration and the mPIN login are in
 * MpinOperations.
 */
package stubserver;

import org.json.JSONObject;

class SettingsOperations {
    static void register(BankServer s) {
        s.on("CardHolder_ChangeMPin", call -> {
            JSONObject denied = s.requireSession(call);
            if (denied != null) return denied;
            JSONObject request = call.part("objMPinInfo");
            if (!BankServer.hashMatches(request, call.session.key)) return BankServer.error(1, "The request could not be verified.");
            JSONObject user = call.session.user;
            if (user.optString("MPin").isEmpty()) return BankServer.error(1, "No mPIN is registered for you. Please register one first.");
            if (request.optInt("MPinRegistrationID") != user.optInt("MPinRegistrationID")) return BankServer.error(1, MpinOperations.UNKNOWN_REGISTRATION);
            if (!user.optString("MPin").equals(request.optString("CurrentMPin"))) return BankServer.error(1, "The current mPIN you entered is incorrect.");
            if (!request.optString("NewMPin").matches("\\d{5}")) return BankServer.error(1, "Your mPIN must have 5 digits.");
            user.put("MPin", request.getString("NewMPin"));
            return BankServer.ok(null);
        });
    }
}
