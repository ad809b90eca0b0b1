/*
 * Part of the bank server stand-in: envelopes (income and bills) of an account, and the money
 * reserved in them: reserving moves it out of the available balance, releasing moves it back.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class EnvelopeOperations {
    static void register(BankServer s) {
        s.on("Envelope_GetEnvelopes", call -> {
            JSONObject denied = s.requireSession(call, call.part("objAccountEnvelopeSearchMinInfo"));
            if (denied != null) return denied;
            JSONObject search = call.part("objAccountEnvelopeSearchMinInfo");
            boolean expense = "1".equals(search.optString("IsExpense"));
            JSONArray out = new JSONArray();
            JSONArray all = envelopes(s);
            for (int i = 0; i < all.length(); i++) {
                JSONObject e = all.getJSONObject(i);
                if (e.getString("AccountNumber").equals(search.optString("AccountNumber")) && e.getBoolean("IsExpenseEnvelope") == expense) out.put(e);
            }
            return BankServer.ok(out);
        });

        s.on("Envelope_ReserveEnvelopeFund", call -> move(s, call, true));
        s.on("Envelope_ReleaseEnvelopeFund", call -> move(s, call, false));
    }

    /** Moves Amount (minor units) between the account's available balance and the envelope. */
    private static JSONObject move(BankServer s, BankServer.Call call, boolean reserve) throws Exception {
        JSONObject denied = s.requireSession(call, call.part("objAccountEnvelopeFundMinInfo"));
        if (denied != null) return denied;
        JSONObject fund = call.part("objAccountEnvelopeFundMinInfo");
        JSONObject account = s.account(fund.optString("AccountNumber"));
        JSONObject envelope = envelope(s, fund.optInt("EnvelopeReferenceID"), fund.optString("AccountNumber"));
        if (account == null || envelope == null) return BankServer.error(1, "The envelope could not be found.");
        long amount = Long.parseLong(fund.optString("Amount", "0"));
        if (amount <= 0) return BankServer.error(1, "Please enter an amount greater than zero.");
        long reserved = envelope.getLong("AmountReserved");
        if (reserve && amount > account.getLong("AvailableBalance")) return BankServer.error(1, "The amount is more than the available balance.");
        if (!reserve && amount > reserved) return BankServer.error(1, "The amount is more than the money reserved in this envelope.");
        long signed = reserve ? amount : -amount;
        envelope.put("AmountReserved", reserved + signed);
        account.put("AvailableBalance", account.getLong("AvailableBalance") - signed);
        account.put("ReservedInEnvelopes", account.optLong("ReservedInEnvelopes") + signed);
        return BankServer.ok(null);
    }

    static JSONArray envelopes(BankServer s) {
        return s.file("envelopes").optJSONArray("Envelopes");
    }

    static JSONObject envelope(BankServer s, int id, String accountNumber) throws Exception {
        JSONArray all = envelopes(s);
        for (int i = 0; i < all.length(); i++) {
            JSONObject e = all.getJSONObject(i);
            if (e.getInt("EnvelopeReferenceID") == id && e.getString("AccountNumber").equals(accountNumber)) return e;
        }
        return null;
    }

}
