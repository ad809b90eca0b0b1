/*
 * Part of the bank server stand-in: what the home dashboard loads after login - the card holder's
 * accounts (Account_GetInfo), an account's statement (Account_GetStatement) and the features each
 * account allows (Account_GetFeatures), all from data/accounts.json. A statement request is
 * answered newest first within its FromDate..ToDate, at most LastNTransactions lines; one that asks
 * for an older month only (ToDate before this month) of an account marked "StatementNeedsSca"
 * answers 900 with a one-time code, its subject {AccountID, StatementRequest} kept for the
 * authorisation.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

class HomeOperations {
    private static final long DAY = 86_400_000L;

    static void register(BankServer s) {
        s.on("Account_GetInfo", call -> {
            JSONObject request = signedPart(s, call);
            if (call.session == null) return request;
            JSONArray out = new JSONArray();
            for (JSONObject account : owned(s, call)) {
                if (matches(account, request)) out.put(account);
            }
            return BankServer.ok(out);
        });

        s.on("Account_GetFeatures", call -> {
            JSONObject request = signedPart(s, call);
            if (call.session == null) return request;
            JSONArray all = s.file("accounts").optJSONArray("Features");
            JSONArray out = new JSONArray();
            for (JSONObject account : owned(s, call)) {
                if (!matches(account, request)) continue;
                for (int i = 0; all != null && i < all.length(); i++) {
                    JSONObject feature = all.getJSONObject(i);
                    if (!feature.optString("AccountNumber").equals(account.getString("AccountNumber"))) continue;
                    out.put(new JSONObject(feature.toString()).put("SortCode", account.optString("SortCode")));
                }
            }
            return BankServer.ok(out);
        });

        s.on("Account_GetStatement", call -> {
            JSONObject request = signedPart(s, call);
            if (call.session == null) return request;
            JSONObject account = null;
            for (JSONObject a : owned(s, call)) {
                if (a.getString("AccountNumber").equals(request.optString("AccountNumber"))) account = a;
            }
            if (account == null) return BankServer.error(1, "The account could not be found.");
            if (account.optBoolean("StatementNeedsSca") && request.has("ToDate")
                    && day(request.getString("ToDate")) < LocalDate.now().withDayOfMonth(1).toEpochDay()) {
                JSONObject subject = new JSONObject().put("AccountID", account.getString("AccountID")).put("StatementRequest", request);
                return s.scaRequired(s.startSca(subject), null);
            }
            return BankServer.ok(statement(s, account, request));
        });
    }

    /**
     * Checks the session and the hash of objInfo; returns objInfo (call.session set) or, when the
     * call may not go on, the answer to send (call.session null).
     */
    private static JSONObject signedPart(BankServer s, BankServer.Call call) throws Exception {
        JSONObject request = call.part("objInfo");
        JSONObject denied = s.requireSession(call, request);
        if (denied != null) {
            call.session = null;
            return denied;
        }
        return request;
    }

    /** The accounts of the session's card holder (an account's own CardHolderID, else the file's). */
    private static List<JSONObject> owned(BankServer s, BankServer.Call call) throws Exception {
        int holder = call.session.user.getJSONObject("CardHolder").getInt("CardHolderID");
        JSONObject file = s.file("accounts");
        JSONArray accounts = s.accounts();
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            if (a.optInt("CardHolderID", file.optInt("CardHolderID")) == holder) out.add(a);
        }
        return out;
    }

    /** True when the request names no account or names this one. */
    private static boolean matches(JSONObject account, JSONObject request) throws Exception {
        String number = request.optString("AccountNumber");
        return number.isEmpty() || number.equals(account.getString("AccountNumber"));
    }

    /**
     * The account's transactions, newest first, within the request's FromDate..ToDate (whole days
     * of the app's local time) and at most LastNTransactions of them (all when 0).
     */
    static JSONArray statement(BankServer s, JSONObject account, JSONObject request) throws Exception {
        long from = request.has("FromDate") ? day(request.getString("FromDate")) : Long.MIN_VALUE;
        long to = request.has("ToDate") ? day(request.getString("ToDate")) : Long.MAX_VALUE;
        int count = Integer.parseInt(request.optString("LastNTransactions", "0"));
        JSONArray out = new JSONArray();
        for (JSONObject t : s.transactions(account.getString("AccountID"))) {
            long utc = BankServer.date(t);
            long day = Math.floorDiv(utc + TimeZone.getDefault().getOffset(utc), DAY);
            if (day < from || day > to) continue;
            if (count > 0 && out.length() >= count) break;
            out.put(t);
        }
        return out;
    }

    /** The day number of a "/Date(millis[+offset])/" value, the app's local time already added. */
    private static long day(String jsonDate) {
        String millis = jsonDate.substring(6, jsonDate.indexOf(')'));
        if (millis.indexOf('+', 1) > 0) millis = millis.substring(0, millis.indexOf('+', 1));
        return Math.floorDiv(Long.parseLong(millis), DAY);
    }

    private HomeOperations() {
    }
}
