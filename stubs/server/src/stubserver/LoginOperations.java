/*
 * Part of the bank server stand-in: the app version gate, login with SCA, the session's first
 * calls (card holder, settings, menu, announcements, photo), credential changes and logout.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

class LoginOperations {
    /** Logins waiting for their OTP: AuthToken -> [user, AuthSecurityKey]. */
    private static final Map<String, Object[]> pending = new HashMap<>();

    static void register(BankServer s) {
        s.on("Application_VerifyAppVersion", call -> {
            JSONObject app = s.file("app");
            int version = call.part("objAppVersionInfo").optInt("MobileAppVersionID");
            if (version < app.getInt("MinimumVersionId")) return BankServer.error(990, app.getString("MandatoryUpgradeMessage"));
            if (version < app.getInt("LatestVersionId")) return BankServer.error(991, app.getString("OptionalUpgradeMessage"));
            return BankServer.ok(null);
        });

        s.on("Login_1FA", call -> {
            JSONObject request = call.part("requestInfo");
            JSONObject user = s.user(request.optString("UserName"));
            if (request.optInt("LoginTypeID") == MpinOperations.MPIN_LOGIN) {
                user = MpinOperations.mpinUser(s, request.optJSONObject("MobileInfo").optString("DeviceIdentifier"));
                String refused = MpinOperations.mpinRefusal(user, request.optString("MPin"));
                if (refused != null) return BankServer.error(1, refused);
            } else if (user == null || !user.getString("Password").equals(request.optString("Password"))) {
                return BankServer.error(1, "The username or password you entered is incorrect.");
            }
            String token = s.hex(16), key = s.newKey();
            pending.put(token, new Object[]{user, key});
            JSONObject tokens = new JSONObject().put("AuthToken", token).put("AuthSecurityKey", key);
            return s.scaRequired(s.startSca(token), tokens);
        });

        s.on("Login_2FA", call -> {
            JSONObject info = call.part("objReqInfo");
            Object[] login = pending.get(info.optString("Token"));
            JSONObject authorize = call.part("objAuthorizeInfo");
            JSONObject r = new JSONObject();
            if (login == null || !BankServer.hashMatches(info, (String) login[1]) || !BankServer.hashMatches(authorize, (String) login[1])) {
                return r.put("Status", false).put("FailureReason", "Your login has expired. Please log in again.").put("FailureReasonCode", "993");
            }
            BankServer.Sca sca = s.scas.get(authorize.optString("SCAReferenceNumber"));
            if (s.verifySca(authorize, (String) login[1]) == null) {
                r.put("Status", false).put("FailureReason", "OTP verification failed, the passcode you entered is incorrect.").put("FailureReasonCode", "901");
                if (sca != null) r.put("SCAInfo", s.scaInfo(sca));
                return r;
            }
            pending.remove(info.optString("Token"));
            JSONObject user = (JSONObject) login[0];
            BankServer.Session session = s.newSession(user);
            JSONObject holder = new JSONObject(user.getJSONObject("CardHolder").toString());
            holder.put("Status", true).put("Token", session.token).put("SecurityKey", session.key);
            return holder;
        });

        s.on("RegenerateSCA", call -> {
            JSONObject info = call.part("objReqInfo");
            Object[] login = pending.get(info.optString("Token"));
            String key;
            if (login != null) {
                key = (String) login[1];
                if (!BankServer.hashMatches(info, key)) return BankServer.error(1, "The request could not be verified.");
            } else {
                JSONObject denied = s.requireSession(call);
                if (denied != null) return denied;
                key = call.session.key;
            }
            JSONObject scaPart = call.part("objSCAInfo");
            BankServer.Sca sca = s.scas.get(scaPart.optString("SCAReferenceNumber"));
            if (!BankServer.hashMatches(scaPart, key) || sca == null) return BankServer.error(1, "The passcode can no longer be sent.");
            if (sca.resendsLeft <= 0) return BankServer.error(1, "No more passcodes can be sent.");
            sca.resendsLeft--;
            s.sendOtp(sca);
            JSONObject r = BankServer.ok(null);
            r.put("SCAInfo", s.scaInfo(sca));
            return r;
        });

        s.on("Logout", call -> {
            JSONObject denied = s.requireSession(call);
            if (denied != null) return denied;
            call.session.ended = true;
            return BankServer.ok(null);
        });

        s.on("ChangePassword", call -> {
            if (MpinOperations.isReset(call)) return MpinOperations.resetPassword(s, call);
            JSONObject request = call.part("objInfo");
            JSONObject denied = s.requireSession(call, request);
            if (denied != null) return denied;
            JSONObject user = call.session.user;
            if (!user.getString("Password").equals(request.optString("Password"))) return BankServer.error(1, "Your current password is incorrect.");
            if (!request.optString("NewUserName").isEmpty()) user.put("UserName", request.getString("NewUserName"));
            if (!request.optString("NewPassword").isEmpty()) user.put("Password", request.getString("NewPassword"));
            user.getJSONObject("CardHolder").put("IsDefaultCredentials", false);
            return BankServer.ok(null);
        });

        s.on("SetSecurityAnswers", call -> {
            JSONObject request = call.part("objInfo");
            JSONObject denied = s.requireSession(call, request);
            if (denied != null) return denied;
            JSONObject user = call.session.user;
            if (!user.has("SecurityAnswers")) user.put("SecurityAnswers", new JSONObject());
            user.getJSONObject("SecurityAnswers").put(request.optString("QuestionID"), request.optString("Answer"));
            user.getJSONObject("CardHolder").put("IsSecurityAnswerRequired", true);
            return BankServer.ok(null);
        });

        s.on("CardHolder_GetInfo", call -> {
            JSONObject denied = s.requireSession(call);
            return denied != null ? denied : BankServer.ok(call.session.user.getJSONObject("CardHolder"));
        });

        s.on("Application_GetMobileSettings", call -> {
            JSONObject denied = s.requireSession(call);
            return denied != null ? denied : BankServer.ok(s.file("app").getJSONArray("Settings"));
        });

        s.on("GetSchemeMobileMenuToDisplay", call -> {
            JSONObject denied = s.requireSession(call);
            return denied != null ? denied : BankServer.ok(s.file("app").getJSONArray("Menu"));
        });

        s.on("GetAnnouncementToDisplay", call -> {
            JSONObject denied = s.requireSession(call);
            if (denied != null) return denied;
            JSONArray all = s.file("app").getJSONArray("Announcements"), shown = new JSONArray();
            long now = System.currentTimeMillis();
            for (int i = 0; i < all.length(); i++) {
                JSONObject a = all.getJSONObject(i);
                if (a.optBoolean("IsActive") && !a.optBoolean("Deleted") && StandingOrderOperations.parseMs(a.optString("StartDate")) <= now
                        && now <= StandingOrderOperations.parseMs(a.optString("EndDate"))) shown.put(a);
            }
            return BankServer.ok(shown);
        });

        s.on("Profile_GetPhoto", call -> {
            JSONObject denied = s.requireSession(call);
            if (denied != null) return denied;
            JSONObject photo = call.session.user.optJSONObject("Photo");
            return photo == null ? BankServer.error(1, "No photo has been uploaded.") : BankServer.ok(photo);
        });
    }

    private LoginOperations() {
    }
}
