/*
 * Part of the bank server stand-in: sending and requesting money between card holders, and the
 * notifications that receive, pay or reject them.
 * Card holders are those of cardholders.json, their accounts those of accounts.json (an account's
 * CardHolderID, else the file's, names its holder); every transfer and request is in sendrequest.json
 * ("Transfers"). Sending money and paying a request need strong customer authentication: they
 * answer 900 and are done on BankServer's "Authorize" (the SCA's subject is the operation that
 * completes them).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class SendRequestOperations {
    static final String PENDING = "Pending";
    static final long DAY = 86_400_000L;

    static void register(BankServer s) {
        s.on("CardHolder_Lookup_GetInfo", call -> {
            JSONObject denied = s.requireSession(call, call.part("objGetInfo"));
            if (denied != null) return denied;
            JSONObject find = call.part("objGetInfo");
            JSONArray found = new JSONArray();
            JSONArray users = s.file("cardholders").getJSONArray("Users");
            for (int i = 0; i < users.length(); i++) {
                JSONObject holder = users.getJSONObject(i).getJSONObject("CardHolder");
                if (holder.getInt("CardHolderID") != holderId(call)) {
                    if (matches(users.getJSONObject(i), holder, find)) found.put(lookupResult(s, holder));
                }
            }
            return found.length() == 0 ? BankServer.error(1, "No customer was found with these details.") : BankServer.ok(found);
        });

        s.on("Account_SendMoney", call -> {
            JSONObject denied = s.requireSession(call, call.part("objSendMoneyInfo"));
            if (denied != null) return denied;
            JSONObject info = call.part("objSendMoneyInfo");
            JSONObject from = own(s, call, info.optString("FromAccountNumber"));
            JSONObject to = holder(s, info.optInt("ToCardHolderID"));
            long amount = info.optLong("Amount");
            if (from == null || to == null) return BankServer.error(1, "The account could not be found.");
            if (amount <= 0) return BankServer.error(1, "Please enter an amount greater than zero.");
            if (amount > from.getLong("AvailableBalance")) return BankServer.error(1, "There is not enough money in your account.");
            JSONObject transfer = newTransfer(s, call, info, true);
            transfer.put("ToAccountNumber", to.optString("AccountNumber")).put("ToSortCode", sortCode(s, to))
                    .put("Reason", info.optString("Reason")).put("ReasonDescription", info.optString("ReasonDescription"))
                    .put("SendOn", date(System.currentTimeMillis()));
            // sent once the one-time code is confirmed
            BankServer.Operation send = authorize -> {
                s.book(from.getString("AccountID"), "Money sent to " + name(to), amount, false, 2);
                file(s).getJSONArray("Transfers").put(transfer);
                return done(transfer);
            };
            JSONObject r = s.scaRequired(s.startSca(send), null);
            r.put("TransactionReferenceNo", transfer.getString("Reference"));
            return r;
        });

        s.on("Account_RequestMoney", call -> {
            JSONObject denied = s.requireSession(call, call.part("objRequestMoneyInfo"));
            if (denied != null) return denied;
            JSONObject info = call.part("objRequestMoneyInfo");
            JSONObject payer = holder(s, info.optInt("ToCardHolderID"));
            if (own(s, call, info.optString("FromAccountNumber")) == null || payer == null) return BankServer.error(1, "The account could not be found.");
            if (info.optLong("Amount") <= 0) return BankServer.error(1, "Please enter an amount greater than zero.");
            JSONObject request = newTransfer(s, call, info, false);
            request.put("ToAccountNumber", payer.optString("AccountNumber")).put("ToSortCode", sortCode(s, payer))
                    .put("RequestType", info.optString("RequestType")).put("RequestedOn", date(System.currentTimeMillis()));
            file(s).getJSONArray("Transfers").put(request);
            return BankServer.ok(new JSONObject().put("Reference", request.getString("Reference"))
                    .put("TransactionReferenceID", request.getInt("TransactionReferenceID")));
        });

        s.on("Account_GetSendMoney", call -> listFor(s, call, "objSendMoneySearchInfo", true));
        s.on("Account_GetRequestMoney", call -> listFor(s, call, "objRequestMoneySearchinfo", false));

        s.on("Account_ReceiveMoney", call -> {
            JSONObject denied = s.requireSession(call, call.part("objSendMoneyInfo"));
            if (denied != null) return denied;
            JSONObject info = call.part("objSendMoneyInfo");
            JSONObject transfer = pendingFor(s, call, info.optInt("TransactionReferenceID"), true);
            JSONObject account = own(s, call, info.optString("RecipientAccountNumber"));
            if (transfer == null) return BankServer.error(1, "This money has already been received or has expired.");
            if (account == null) return BankServer.error(1, "The account could not be found.");
            s.book(account.getString("AccountID"), "Money received from " + transfer.getString("FromUserName"), transfer.getLong("Amount"), true, 3);
            transfer.put("Status", "Received");
            return BankServer.ok(null);
        });

        s.on("Account_PayMoneyRequest", call -> {
            JSONObject denied = s.requireSession(call, call.part("objProcessRequestMoneyInfo"));
            if (denied != null) return denied;
            JSONObject info = call.part("objProcessRequestMoneyInfo");
            JSONObject request = pendingFor(s, call, info.optInt("TransactionReferenceID"), false);
            JSONObject account = own(s, call, info.optString("PayerAccountNumber"));
            if (request == null) return BankServer.error(1, "This request has already been paid, rejected or has expired.");
            if (account == null) return BankServer.error(1, "The account could not be found.");
            long amount = request.getLong("Amount");
            if (amount > account.getLong("AvailableBalance")) return BankServer.error(1, "There is not enough money in your account.");
            // paid once the one-time code is confirmed
            BankServer.Operation pay = authorize -> {
                if (!PENDING.equals(request.getString("Status"))) return BankServer.error(1, "This request has already been paid, rejected or has expired.");
                s.book(account.getString("AccountID"), "Money request paid to " + request.getString("FromUserName"), amount, false, 2);
                JSONObject requester = s.account(request.getString("FromAccountNumber"));
                if (requester != null) s.book(requester.getString("AccountID"), "Money request paid by " + name(holder(s, holderId(authorize))), amount, true, 3);
                request.put("Status", "Paid");
                return done(request);
            };
            JSONObject r = s.scaRequired(s.startSca(pay), null);
            r.put("RequestID", request.getString("Reference"));
            return r;
        });

        s.on("Account_RejectMoneyRequest", call -> {
            JSONObject denied = s.requireSession(call, call.part("objProcessRequestMoneyInfo"));
            if (denied != null) return denied;
            JSONObject info = call.part("objProcessRequestMoneyInfo");
            JSONObject request = pendingFor(s, call, info.optInt("TransactionReferenceID"), false);
            if (request == null) return BankServer.error(1, "This request has already been paid, rejected or has expired.");
            request.put("Status", "Rejected").put("RejectReason", info.optString("RejectReason"));
            return BankServer.ok(null);
        });
    }

    /** Checks the session and the hash of the request's part; null when the call may go on. */

    static JSONObject file(BankServer s) {
        return s.file("sendrequest");
    }

    private static int holderId(BankServer.Call call) throws Exception {
        return call.session.user.getJSONObject("CardHolder").getInt("CardHolderID");
    }

    /** The caller's account with this number, or null. */
    private static JSONObject own(BankServer s, BankServer.Call call, String number) throws Exception {
        JSONObject account = s.account(number);
        boolean owned = account != null && account.optInt("CardHolderID", s.file("accounts").optInt("CardHolderID")) == holderId(call);
        return owned ? account : null;
    }

    private static JSONObject holder(BankServer s, int id) throws Exception {
        JSONArray users = s.file("cardholders").getJSONArray("Users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject holder = users.getJSONObject(i).getJSONObject("CardHolder");
            if (holder.getInt("CardHolderID") == id) return holder;
        }
        return null;
    }

    private static String name(JSONObject holder) throws Exception {
        return holder.getString("FirstName") + " " + holder.getString("LastName");
    }

    /** The holder's sort code: its own, else that of its account in accounts.json. */
    private static String sortCode(BankServer s, JSONObject holder) throws Exception {
        JSONObject account = s.account(holder.optString("AccountNumber"));
        return holder.optString("SortCode", account != null ? account.optString("SortCode") : "");
    }

    /** Does the user match what the app searched for (e-mail, mobile without leading 0s, username or account)? */
    private static boolean matches(JSONObject user, JSONObject holder, JSONObject find) {
        String email = find.optString("EmailAddress"), mobile = find.optString("MobileNumber");
        String userName = find.optString("UserName"), account = find.optString("AccountNumber");
        return !email.isEmpty() && email.trim().equalsIgnoreCase(holder.optString("EmailAddress"))
                || !mobile.isEmpty() && mobile.equals(holder.optString("MobileNumber").replaceAll("[ ]", "").replaceAll("^0*", ""))
                || !userName.isEmpty() && userName.trim().equalsIgnoreCase(user.optString("UserName"))
                || !account.isEmpty() && account.equals(holder.optString("AccountNumber"));
    }

    private static JSONObject lookupResult(BankServer s, JSONObject holder) throws Exception {
        return new JSONObject().put("CardHolderID", holder.getInt("CardHolderID")).put("Title", holder.optString("Title"))
                .put("FirstName", holder.getString("FirstName")).put("LastName", holder.getString("LastName"))
                .put("AccountNumber", holder.optString("AccountNumber")).put("SortCode", sortCode(s, holder));
    }

    /** A new transfer (sent money) or request from the caller, with its reference and expiry. */
    private static JSONObject newTransfer(BankServer s, BankServer.Call call, JSONObject info, boolean send) throws Exception {
        int id = file(s).optInt("NextReferenceID", 8001);
        file(s).put("NextReferenceID", id + 1);
        long now = System.currentTimeMillis();
        return new JSONObject().put("TransactionReferenceID", id).put("Reference", (send ? "SM" : "RM") + id)
                .put("IsSendMoney", send).put("FromCardHolderID", holderId(call)).put("ToCardHolderID", info.optInt("ToCardHolderID"))
                .put("FromUserName", name(holder(s, holderId(call))))
                .put("FromAccountNumber", info.optString("FromAccountNumber")).put("FromSortCode", info.optString("FromSortCode"))
                .put("Amount", info.optLong("Amount")).put("CurrencyCode", currency(info.optString("CurrencyCode")))
                .put("Message", info.optString("Message")).put("ExpiryDate", date(now + 14 * DAY)).put("Status", PENDING);
    }

    /** The answer to Authorize once a transfer is done: its reference. */
    private static JSONObject done(JSONObject transfer) throws Exception {
        return BankServer.ok(null).put("TransactionReferenceNo", transfer.getString("Reference"));
    }

    /** The caller's pending sent money (send) or requests made of them, as MoneyTransfer reads them. */
    private static JSONObject listFor(BankServer s, BankServer.Call call, String part, boolean send) throws Exception {
        JSONObject denied = s.requireSession(call, call.part(part));
        if (denied != null) return denied;
        if (call.part(part).optInt("RecipientCardHolderID") != holderId(call)) return BankServer.error(1, "The request could not be verified.");
        JSONArray out = new JSONArray();
        JSONArray all = file(s).getJSONArray("Transfers");
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = pendingFor(s, call, all.getJSONObject(i).getInt("TransactionReferenceID"), send);
            if (t != null) out.put(t);
        }
        return BankServer.ok(out);
    }

    /** The transfer with this id when it is pending, of the kind asked and made to the caller; else null. */
    private static JSONObject pendingFor(BankServer s, BankServer.Call call, int id, boolean send) throws Exception {
        JSONArray all = file(s).getJSONArray("Transfers");
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            if (t.getInt("TransactionReferenceID") != id) continue;
            if (t.getBoolean("IsSendMoney") != send || t.getInt("ToCardHolderID") != holderId(call) || !PENDING.equals(t.getString("Status"))) return null;
            if (!t.has("FromUserName")) t.put("FromUserName", name(holder(s, t.getInt("FromCardHolderID"))));
            if (!t.has("ExpiryDate")) {
                long on = System.currentTimeMillis() - t.optLong("DaysAgo") * DAY;
                t.put(send ? "SendOn" : "RequestedOn", date(on)).put("ExpiryDate", date(on + 14 * DAY));
            }
            return t;
        }
        return null;
    }

    /** The ISO letters of a currency the app names by its number (accounts carry "826"; transfers are listed with "GBP"). */
    private static String currency(String code) {
        for (java.util.Currency c : java.util.Currency.getAvailableCurrencies()) {
            if (String.valueOf(c.getNumericCode()).equals(code)) return c.getCurrencyCode();
        }
        return code;
    }

    private static String date(long millis) {
        return "/Date(" + millis + "+0000)/";
    }

    private SendRequestOperations() {
    }
}
