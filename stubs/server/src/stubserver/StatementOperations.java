/*
 * Part of the bank server stand-in: the one-time-code authorisation of a statement request that
 * HomeOperations' Account_GetStatement answered with 900 (Account_GetStatement_Authorize, which
 * then returns the same list) and the account's pending card authorisations
 * (Account_GetAuthorisations, from data/statement.json).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class StatementOperations {
    private static final long DAY = 86_400_000L;

    static void register(BankServer s) {
        s.on("Account_GetStatement_Authorize", call -> {
            JSONObject authorize = call.part("objAuthorizeInfo");
            JSONObject denied = s.requireSession(call, authorize);
            if (denied != null) return denied;
            BankServer.Sca sca = s.scas.get(authorize.optString("SCAReferenceNumber"));
            if (sca == null || !(sca.subject instanceof JSONObject) || !((JSONObject) sca.subject).has("StatementRequest")) {
                return BankServer.error(1, "This statement request is no longer valid.");
            }
            if (s.verifySca(authorize, call.session.key) == null) {
                if (sca.failsLeft <= 0) {
                    s.scas.remove(sca.reference);
                    return BankServer.error(904, "OTP verification failed too many times. Please log in again.");
                }
                JSONObject r = BankServer.error(901, "OTP verification failed, please try again.");
                r.put("SCAInfo", s.scaInfo(sca));
                return r;
            }
            JSONObject subject = (JSONObject) sca.subject;
            return BankServer.ok(HomeOperations.statement(s, s.account(subject.getString("AccountID")), subject.getJSONObject("StatementRequest")));
        });

        s.on("Account_GetAuthorisations", call -> {
            JSONObject request = call.part("objInfo");
            JSONObject denied = s.requireSession(call, request);
            if (denied != null) return denied;
            JSONObject account = s.account(request.optString("AccountNumber"));
            int holder = call.session.user.getJSONObject("CardHolder").getInt("CardHolderID");
            if (account == null || account.optInt("CardHolderID", s.file("accounts").optInt("CardHolderID")) != holder) {
                return BankServer.error(1, "The account could not be found.");
            }
            JSONArray all = s.file("statement").getJSONArray("Authorisations");
            JSONArray out = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject t = all.getJSONObject(i);
                if (!t.getString("AccountID").equals(account.getString("AccountID"))) continue;
                if (!t.has("TransactionDate")) {
                    t.put("TransactionDate", "/Date(" + (System.currentTimeMillis() - t.optLong("DaysAgo") * DAY) + "+0000)/");
                }
                out.put(t);
            }
            return BankServer.ok(out);
        });
    }

    private StatementOperations() {
    }
}
