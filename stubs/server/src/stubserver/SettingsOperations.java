/*
 * Part of the bank server stand-in: the logged-in settings. CardHolder_ChangeMPin replaces the user's
 * "MPin" (cardholders.json) when the registration and the current one match; deregistration and the
 * mPIN login are in MpinOperations. Profile_UpdatePhoto keeps the user's "Photo".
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
    }
}
