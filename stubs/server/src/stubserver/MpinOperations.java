/*
 * Part of the bank server stand-in: quick access without a password. mPIN registration (with the
 * internet-banking credentials or with a card's details and ATM PIN), mPIN and fingerprint login,
 * mPIN deregistration, temporary tokens and keys for what the app encrypts before it has a session,
 * and the forgotten-password flow: a security question, an e-mail with a reset link (kept in the
 * "Outbox" of cardholders.json) and the reset itself (ChangePassword with the link's token, which
 * LoginOperations hands over to resetPassword).
 * User records (cardholders.json) keep "MPin" and the device it was registered on, "MPinDeviceID"
 * (an mPIN set in the data with no device counts on any device), "Cards" with their number, expiry
 * and ATM PIN, "SecurityAnswers" by question id, "LoginID" and the pending "ChangePasswordToken".
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class MpinOperations {
    static final int MPIN_LOGIN = 16, FINGERPRINT_LOGIN = 17;
    /** The answer code the app reads as "the mPIN has changed since it was saved". */
    static final String MPIN_CHANGED = "235";
    /** Change and deregister name the registration ("MPinRegistrationID") the app stored when it registered. */
    static final String UNKNOWN_REGISTRATION = "This mPIN registration is not known. Please register your mPIN again.";

    /** Temporary tokens issued to a device before it has a session: token -> key. */
    private static final Map<String, String> temporary = new HashMap<>();

    static void register(BankServer s) {
        s.on("GetTemporaryToken", call -> {
            JSONObject device = call.part("objDeviceInfo");
            if (device.optString("DeviceToken").isEmpty()) return BankServer.error(1, "The device could not be identified.");
            String token = s.hex(16), key = s.newKey();
            temporary.put(token, key);
            return BankServer.ok(new JSONObject().put("Token", token).put("SecurityKey", key));
        });

        s.onBare("CardHolder_GetCardsForMPin", call -> {
            JSONObject request = call.body;
            JSONArray cards = new JSONArray();
            JSONObject user = holder(s, request.optString("UserName"), request.optString("AccountNumber"));
            if (user != null && sameDay(request.optString("DOB"), user.getJSONObject("CardHolder").optString("DOB"))) {
                JSONArray own = user.optJSONArray("Cards");
                for (int i = 0; own != null && i < own.length(); i++) cards.put(cardInfo(user, own.getJSONObject(i)));
            }
            return BankServer.ok(cards);
        });

        s.onBare("CardHolder_RegisterMpin", call -> {
            JSONObject request = call.body;
            JSONObject user;
            if (!request.optString("Token").isEmpty()) {
                String key = temporary.remove(request.getString("Token"));
                if (key == null) return BankServer.error(1, "Your request has expired. Please try again.");
                user = byCardHolderId(s, request.optInt("CardHolderID"));
                JSONObject card = user == null ? null : card(user, request.optInt("CardID"));
                if (card == null || !card.getString("ATMPin").equals(decrypt(request.optString("PIN"), key))
                        || !sameMonth(request.optString("ExpiryDate"), card.getString("ExpiryDate"))) {
                    return BankServer.error(1, "The card details or ATM PIN you entered are incorrect.");
                }
            } else {
                user = s.user(request.optString("UserName"));
                if (user == null || !user.getString("Password").equals(request.optString("Password"))) {
                    return BankServer.error(1, "The username or password you entered is incorrect.");
                }
            }
            if (!request.optString("MPin").matches("\\d{5}")) return BankServer.error(1, "Your mPIN must have 5 digits.");
            user.put("MPin", request.getString("MPin")).put("MPinDeviceID", request.optString("DeviceID"));
            user.put("MPinRegistrationID", user.optInt("MPinRegistrationID") + 1);
            return BankServer.ok(new JSONObject().put("CardHolderID", user.getJSONObject("CardHolder").getInt("CardHolderID"))
                    .put("CardHolderName", fullName(user)).put("DeviceID", request.optString("DeviceID"))
                    .put("ApplicationID", request.optString("ApplicationID")).put("MPinRegistrationID", user.getInt("MPinRegistrationID")));
        });

        s.onBare("CardHolder_LoginMPin", call -> {
            JSONObject request = call.body;
            JSONObject user = mpinUser(s, request.optString("DeviceID"));
            String refused = mpinRefusal(user, request.optString("MPin"));
            if (refused != null) {
                boolean saved = request.optInt("LoginTypeID") == FINGERPRINT_LOGIN && user != null;
                return new JSONObject().put("Status", false).put("FailureReason", refused).put("FailureReasonCode", saved ? MPIN_CHANGED : "1");
            }
            BankServer.Session session = s.newSession(user);
            JSONObject holder = new JSONObject(user.getJSONObject("CardHolder").toString());
            return holder.put("Status", true).put("Token", session.token).put("SecurityKey", session.key).put("UserName", user.getString("UserName"));
        });

        s.on("CardHolder_DeregisterMPin", call -> {
            JSONObject denied = s.requireSession(call, call.part("objMPinInfo"));
            if (denied != null) return denied;
            if (call.part("objMPinInfo").optInt("MPinRegistrationID") != call.session.user.optInt("MPinRegistrationID")) return BankServer.error(1, UNKNOWN_REGISTRATION);
            call.session.user.put("MPin", "").put("MPinDeviceID", "");
            return BankServer.ok(null);
        });

        s.on("Profile_GetRandomSecurityQuestion", call -> {
            JSONObject request = call.part("objsecureCredInfo");
            JSONObject user;
            if (!request.optString("UserName").isEmpty()) {
                user = s.user(request.getString("UserName"));
            } else {
                String key = temporaryKey(call);
                if (key == null || !BankServer.hashMatches(request, key)) return BankServer.error(1, "The request could not be verified.");
                user = byCardNumber(s, decrypt(request.optString("HashCardNumber"), key));
            }
            JSONObject answers = user == null ? null : user.optJSONObject("SecurityAnswers");
            if (user == null || !sameDay(request.optString("DOB"), user.getJSONObject("CardHolder").optString("DOB")) || answers == null || answers.length() == 0) {
                return BankServer.error(1, "We could not find your details. Please check them and try again.");
            }
            List<String> questions = new ArrayList<>();
            answers.keys().forEachRemaining(questions::add);
            String question = questions.get(new Random().nextInt(questions.size()));
            return BankServer.ok(new JSONObject().put("CardHolderID", user.getJSONObject("CardHolder").getInt("CardHolderID")).put("QuestionID", question));
        });

        s.on("Profile_ChangePasswordByEmail", call -> {
            JSONObject request = call.part("objSecurityQuestionInfo");
            JSONObject user = byCardHolderId(s, request.optInt("CardHolderID"));
            String expected = user == null ? null : user.getJSONObject("SecurityAnswers").optString(request.optString("QuestionID"), null);
            if (expected == null || !expected.trim().equalsIgnoreCase(request.optString("Answer").trim())) {
                return BankServer.error(1, "The answer you entered does not match our records.");
            }
            String token = s.hex(16);
            user.put("ChangePasswordToken", token);
            String link = "smartcash://loginID=" + user.getInt("LoginID") + "&token=" + token;
            s.file("cardholders").getJSONArray("Outbox").put(new JSONObject()
                    .put("To", user.getJSONObject("CardHolder").getString("EmailAddress"))
                    .put("Subject", "Reset your login details")
                    .put("Body", "Dear " + fullName(user) + ", open this link on your phone to set a new password: " + link)
                    .put("Link", link));
            return BankServer.ok(null);
        });

        s.on("Profile_VerifySecureCredential", call -> {
            JSONObject request = call.part("objsecureCredInfo");
            String key = temporaryKey(call);
            if (key == null || !BankServer.hashMatches(request, key)) return BankServer.error(1, "The request could not be verified.");
            JSONObject user = byResetToken(s, request.optString("LoginID"), request.optString("ChangePasswordToken"));
            if (user == null) return BankServer.error(1, "This link has expired or has already been used.");
            JSONObject card = cardByNumber(user, decrypt(request.optString("HashCardNumber"), key));
            if (card == null || !sameMonth(request.optString("CardExpiryDate"), card.getString("ExpiryDate"))
                    || !sameDay(request.optString("DOB"), user.getJSONObject("CardHolder").optString("DOB"))) {
                return BankServer.error(1, "The card details you entered are incorrect.");
            }
            return BankServer.ok(new JSONObject().put("LoginID", user.getInt("LoginID")).put("ChangePasswordToken", user.getString("ChangePasswordToken"))
                    .put("IsAutoUserName", user.optBoolean("IsAutoUserName")));
        });
    }

    /** Whether a ChangePassword comes from a reset link (signed with a temporary token, not a session). */
    static boolean isReset(BankServer.Call call) {
        return temporaryKey(call) != null;
    }

    /** ChangePassword with the token of a reset link: sets the new password (and username, when asked for). */
    static JSONObject resetPassword(BankServer s, BankServer.Call call) throws Exception {
        JSONObject request = call.part("objInfo");
        String key = temporaryKey(call);
        if (key == null || !BankServer.hashMatches(request, key)) return BankServer.error(1, "The request could not be verified.");
        JSONObject user = byResetToken(s, request.optString("LoginID"), request.optString("ChangePasswordToken"));
        if (user == null) return BankServer.error(1, "This link has expired or has already been used.");
        if (request.optString("NewPassword").isEmpty()) return BankServer.error(1, "Please enter a new password.");
        if (user.optBoolean("IsAutoUserName")) {
            if (request.optString("NewUserName").isEmpty()) return BankServer.error(1, "Please choose a username.");
            if (s.user(request.getString("NewUserName")) != null) return BankServer.error(1, "This username is already taken.");
            user.put("UserName", request.getString("NewUserName")).put("IsAutoUserName", false);
        }
        user.put("Password", request.getString("NewPassword")).put("ChangePasswordToken", "");
        return BankServer.ok(null);
    }

    /** The user whose mPIN is registered on this device, or null. */
    static JSONObject mpinUser(BankServer s, String deviceId) throws Exception {
        JSONArray users = s.file("cardholders").getJSONArray("Users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            String device = user.optString("MPinDeviceID");
            if (!user.optString("MPin").isEmpty() && (device.isEmpty() || device.equals(deviceId))) return user;
        }
        return null;
    }

    /** Why this mPIN can't log the device's user in, or null when it can. */
    static String mpinRefusal(JSONObject user, String mpin) {
        if (user == null) return "No mPIN is registered on this device. Please register one first.";
        if (!user.optString("MPin").equals(mpin)) return "The mPIN you entered is incorrect.";
        return null;
    }

    private static String temporaryKey(BankServer.Call call) {
        return temporary.get(call.part("objReqInfo").optString("Token"));
    }

    private static String decrypt(String text, String key) {
        try {
            return BankServer.decrypt(text, key);
        } catch (Exception e) {
            return "";
        }
    }

    private static String fullName(JSONObject user) throws Exception {
        JSONObject holder = user.getJSONObject("CardHolder");
        return holder.getString("FirstName") + " " + holder.getString("LastName");
    }

    private static JSONObject holder(BankServer s, String userName, String accountNumber) throws Exception {
        if (!userName.isEmpty()) return s.user(userName);
        JSONArray users = s.file("cardholders").getJSONArray("Users");
        for (int i = 0; i < users.length(); i++) {
            if (!accountNumber.isEmpty() && users.getJSONObject(i).getJSONObject("CardHolder").optString("AccountNumber").equals(accountNumber)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject byCardHolderId(BankServer s, int id) throws Exception {
        JSONArray users = s.file("cardholders").getJSONArray("Users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getJSONObject("CardHolder").getInt("CardHolderID") == id) return users.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject byCardNumber(BankServer s, String number) throws Exception {
        JSONArray users = s.file("cardholders").getJSONArray("Users");
        for (int i = 0; i < users.length(); i++) {
            if (cardByNumber(users.getJSONObject(i), number) != null) return users.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject byResetToken(BankServer s, String loginId, String token) throws Exception {
        JSONArray users = s.file("cardholders").getJSONArray("Users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (!token.isEmpty() && String.valueOf(user.optInt("LoginID")).equals(loginId) && token.equals(user.optString("ChangePasswordToken"))) return user;
        }
        return null;
    }

    private static JSONObject card(JSONObject user, int cardId) throws Exception {
        JSONArray cards = user.optJSONArray("Cards");
        for (int i = 0; cards != null && i < cards.length(); i++) {
            if (cards.getJSONObject(i).getInt("CardID") == cardId) return cards.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject cardByNumber(JSONObject user, String number) throws Exception {
        JSONArray cards = user.optJSONArray("Cards");
        for (int i = 0; cards != null && i < cards.length(); i++) {
            if (cards.getJSONObject(i).getString("CardNumber").equals(number.replace(" ", ""))) return cards.getJSONObject(i);
        }
        return null;
    }

    /** A card as CardInfo reads it, with the number obscured. */
    private static JSONObject cardInfo(JSONObject user, JSONObject card) throws Exception {
        String number = card.getString("CardNumber");
        return new JSONObject().put("CardID", card.getInt("CardID")).put("CardHolderID", user.getJSONObject("CardHolder").getInt("CardHolderID"))
                .put("ObscuredCardNumber", number.substring(0, 6) + "******" + number.substring(number.length() - 4))
                .put("ExpiryDate", card.getString("ExpiryDate")).put("CardStatus", card.optString("CardStatus"))
                .put("DisplayName", card.optString("DisplayName")).put("AccountNumber", card.optString("AccountNumber"));
    }

    /** The calendar day of a "/Date(millis[+zone])/" value, read in UTC (the app sends local days as UTC). */
    static LocalDate day(String jsonDate) {
        if (!jsonDate.startsWith("/Date(")) return null;
        String rest = jsonDate.substring(6);
        int end = 1;
        while (end < rest.length() && Character.isDigit(rest.charAt(end))) end++;
        return Instant.ofEpochMilli(Long.parseLong(rest.substring(0, end))).atOffset(ZoneOffset.UTC).toLocalDate();
    }

    private static boolean sameDay(String a, String b) {
        LocalDate x = day(a), y = day(b);
        return x != null && x.equals(y);
    }

    private static boolean sameMonth(String a, String b) {
        LocalDate x = day(a), y = day(b);
        return x != null && y != null && x.getYear() == y.getYear() && x.getMonth() == y.getMonth();
    }

    private MpinOperations() {
    }
}
