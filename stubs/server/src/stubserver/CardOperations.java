/*
 * Part of the bank server stand-in: My cards. The card holder's cards (cards.json "Cards", each on an
 * account of accounts.json by AccountID) with their status changes, wallet tokens ("Tokens", by
 * CardID) and their status changes, re-authentication with the password or the mPIN, the virtual
 * card's full details (only after a re-authentication), card activation with the CVV2, and the PIN
 * sent back encrypted with the session key.
 * Card records keep what the list never shows: "CardNumber", "CVV2" and "PIN".
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class CardOperations {
    /** Sessions that have just re-entered their password or mPIN (one details request each). */
    private static final Set<String> reauthenticated = new HashSet<>();

    static void register(BankServer s) {
        s.on("Card_GetInfo", call -> {
            JSONObject request = call.part("objInfo");
            JSONObject denied = s.requireSession(call, request);
            if (denied != null) return denied;
            JSONObject account = s.account(request.optString("AccountNumber"));
            JSONArray out = new JSONArray();
            JSONArray cards = cards(s);
            for (int i = 0; i < cards.length(); i++) {
                JSONObject card = cards.getJSONObject(i);
                if (!owned(call, card) || (account != null && !card.getString("AccountID").equals(account.getString("AccountID")))) continue;
                if (request.optInt("CardID") != 0 && request.optInt("CardID") != card.getInt("CardID")) continue;
                out.put(listed(s, card));
            }
            return BankServer.ok(out);
        });

        s.on("Card_ChangeStatus", call -> {
            JSONObject request = call.part("objInfo");
            JSONObject denied = s.requireSession(call, request);
            if (denied != null) return denied;
            JSONObject card = card(s, call, request.optInt("CardID"));
            if (card == null) return BankServer.error(1, "The card could not be found.");
            String status = String.format("%02d", request.optInt("NewCardStatus"));
            String now = card.getString("CardStatus");
            if (!Arrays.asList("01", "05", "06", "08", "10").contains(status)) return BankServer.error(1, "That card status is not allowed.");
            if (!now.equals("01") && !now.equals("10")) return BankServer.error(1, "The status of this card can no longer be changed.");
            card.put("CardStatus", status);
            return BankServer.ok(null);
        });

        s.on("GetTokenInfoList", call -> {
            JSONObject request = call.part("objTokenSearchInfo");
            JSONObject denied = s.requireSession(call, request);
            if (denied != null) return denied;
            if (card(s, call, request.optInt("CardID")) == null) return BankServer.error(1, "The card could not be found.");
            JSONArray out = new JSONArray();
            JSONArray tokens = s.file("cards").getJSONArray("Tokens");
            for (int i = 0; i < tokens.length(); i++) {
                if (tokens.getJSONObject(i).getInt("CardID") == request.optInt("CardID")) out.put(tokens.getJSONObject(i));
            }
            return BankServer.ok(out);
        });

        s.on("UpdateTokenStatus", call -> {
            JSONObject request = call.part("objTokenSearchInfo");
            JSONObject denied = s.requireSession(call, request);
            if (denied != null) return denied;
            JSONObject token = null;
            JSONArray tokens = s.file("cards").getJSONArray("Tokens");
            for (int i = 0; i < tokens.length(); i++) {
                if (tokens.getJSONObject(i).getInt("TokenID") == request.optInt("TokenID")) token = tokens.getJSONObject(i);
            }
            if (token == null || card(s, call, token.getInt("CardID")) == null) return BankServer.error(1, "The wallet card could not be found.");
            String now = token.getString("TokenStatus"), wanted = request.optString("TokeStauts");
            boolean allowed = (now.equals("A") && (wanted.equals("S") || wanted.equals("D")))
                    || (now.equals("S") && (wanted.equals("A") || wanted.equals("D")));
            if (!allowed) return BankServer.error(1, "The status of this wallet card can't be changed that way.");
            token.put("TokenStatus", wanted).put("Remarks", request.optString("Remarks"));
            return BankServer.ok(null);
        });

        s.on("ReAuthenticate", call -> {
            JSONObject request = call.part("objReAuthenticationInfo");
            JSONObject denied = s.requireSession(call, request);
            if (denied != null) return denied;
            if (!call.session.user.getString("Password").equals(decrypt(request.optString("Password"), call.session.key))) {
                return BankServer.error(1, "The password you entered is incorrect.");
            }
            reauthenticated.add(call.session.token);
            return BankServer.ok(null);
        });

        s.on("ReAuthenticateWithMPin", call -> {
            JSONObject request = call.part("objReAuthenticateWithMPinInfo");
            JSONObject denied = s.requireSession(call, request);
            if (denied != null) return denied;
            String mpin = call.session.user.optString("MPin");
            if (mpin.isEmpty() || !mpin.equals(decrypt(request.optString("MPin"), call.session.key))) {
                return BankServer.error(1, "The mPIN you entered is incorrect.");
            }
            reauthenticated.add(call.session.token);
            return BankServer.ok(null);
        });

        s.on("Card_RetriveCVV2", call -> {
            JSONObject request = call.part("objCardSearchInfo");
            JSONObject denied = s.requireSession(call, request);
            if (denied != null) return denied;
            if (!reauthenticated.remove(call.session.token)) return BankServer.error(1, "Please confirm your password first.");
            JSONObject card = card(s, call, request.optInt("CardID"));
            if (card == null) return BankServer.error(1, "The card could not be found.");
            JSONObject details = listed(s, card).put("CVV2", card.getString("CVV2"));
            if (s.account(card.getString("AccountID")).getInt("UserAccountType") == 1) details.put("VirtualCardNumber", card.getString("CardNumber"));
            return BankServer.ok(details);
        });

        s.on("Card_Activate", call -> {
            JSONObject request = call.part("objInfo");
            JSONObject denied = s.requireSession(call, request);
            if (denied != null) return denied;
            JSONObject card = card(s, call, request.optInt("CardID"));
            if (card == null) return BankServer.error(1, "The card could not be found.");
            if (!card.getString("CardStatus").equals("03")) return BankServer.error(1, "This card is not waiting for activation.");
            if (!card.getString("CVV2").equals(request.optString("CVV2"))) return BankServer.error(1, "The CVV2 you entered is incorrect.");
            card.put("CardStatus", "01").put("ActivationDate", "/Date(" + System.currentTimeMillis() + "+0000)/");
            return BankServer.ok(null);
        });

        s.on("Card_RetrivePIN", call -> {
            JSONObject request = call.part("objInfo");
            JSONObject denied = s.requireSession(call, request);
            if (denied != null) return denied;
            String number = decrypt(request.optString("HashCardNumber"), call.session.key).replace(" ", "");
            JSONObject card = null;
            JSONArray cards = cards(s);
            for (int i = 0; i < cards.length(); i++) {
                if (owned(call, cards.getJSONObject(i)) && cards.getJSONObject(i).getString("CardNumber").equals(number)) card = cards.getJSONObject(i);
            }
            if (card == null || !card.getString("CVV2").equals(request.optString("SecurityCode"))) {
                return BankServer.error(1, "The card number or CVV2 you entered is incorrect.");
            }
            if (!call.session.user.getString("Password").equals(request.optString("Password"))) {
                return BankServer.error(1, "The password you entered is incorrect.");
            }
            if (!card.getString("CardStatus").equals("01")) return BankServer.error(1, "The PIN of this card can't be shown.");
            return BankServer.ok(new JSONObject().put("Pin", encrypt(card.getString("PIN"), call.session.key)));
        });
    }

    /** The session check, then the hash of the request's part; null when the call may go on. */

    private static JSONArray cards(BankServer s) {
        return s.file("cards").optJSONArray("Cards");
    }

    private static boolean owned(BankServer.Call call, JSONObject card) throws Exception {
        return card.getInt("CardHolderID") == call.session.user.getJSONObject("CardHolder").getInt("CardHolderID");
    }

    /** The session's card with this id, or null. */
    private static JSONObject card(BankServer s, BankServer.Call call, int cardId) throws Exception {
        JSONArray cards = cards(s);
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = cards.getJSONObject(i);
            if (card.getInt("CardID") == cardId && owned(call, card)) return card;
        }
        return null;
    }

    /** A card as the list shows it: no full number, CVV2 or PIN. */
    private static JSONObject listed(BankServer s, JSONObject card) throws Exception {
        JSONObject out = new JSONObject(card.toString());
        out.remove("CardNumber");
        out.remove("CVV2");
        out.remove("PIN");
        out.put("AccountNumber", s.account(card.getString("AccountID")).getString("AccountNumber"));
        return out;
    }

    private static String decrypt(String text, String key) {
        try {
            return BankServer.decrypt(text, key);
        } catch (Exception e) {
            return "";
        }
    }

    /** AES as AesCipher does it: the key's first 32 hex characters the IV, the rest the key; UTF-16LE text. */
    private static String encrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hex(key.substring(32)), "AES"), new IvParameterSpec(hex(key.substring(0, 32))));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_16LE)));
    }

    private static byte[] hex(String text) {
        byte[] out = new byte[text.length() / 2];
        for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        return out;
    }

    private CardOperations() {
    }
}
