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

        s.on("Envelope_ManageEnvelope", call -> {
            JSONObject in = call.part("objAccountEnvelopeMinInfo");
            JSONObject denied = s.requireSession(call, in);
            if (denied != null) return denied;
            JSONObject e = envelope(s, in.optInt("EnvelopeReferenceID"), in.optString("AccountNumber"));
            if (e == null) return BankServer.error(1, "The envelope could not be found.");
            if (in.optString("EnvelopeName").trim().isEmpty()) return BankServer.error(1, "Please enter the envelope name.");
            if (Long.parseLong(in.optString("EnvelopeLimit", "0")) <= 0) return BankServer.error(1, "Please enter an amount greater than zero.");
            if (!e.getBoolean("IsEnvelopeNameFixed")) e.put("EnvelopeName", in.getString("EnvelopeName"));
            e.put("EnvelopeLimit", Long.parseLong(in.getString("EnvelopeLimit")));
            for (String key : new String[]{"FundAllocationDay", "FundAllocationPriority", "FundAllocationFrequency"}) e.put(key, in.optInt(key));
            e.put("FundAllocationWeeks", in.optString("FundAllocationWeeks"));
            e.put("AllowFundFromAccount", "1".equals(in.optString("AllowFundFromAccount")));
            return BankServer.ok(e);
        });

        // Resets a bill or income: no amount or schedule, no direct debit; its reserved money goes back to the account.
        s.on("Envelope_DeleteEnvelope", call -> {
            JSONObject in = call.part("objAccountEnvelopeSearchMinInfo");
            JSONObject denied = s.requireSession(call, in);
            if (denied != null) return denied;
            JSONObject e = envelope(s, in.optInt("EnvelopeReferenceID"), in.optString("AccountNumber"));
            if (e == null) return BankServer.error(1, "The envelope could not be found.");
            JSONObject account = s.account(in.optString("AccountNumber"));
            long reserved = e.getLong("AmountReserved");
            account.put("AvailableBalance", account.getLong("AvailableBalance") + reserved);
            account.put("ReservedInEnvelopes", account.optLong("ReservedInEnvelopes") - reserved);
            for (String key : new String[]{"EnvelopeLimit", "AmountReserved", "FundAllocationDay", "FundAllocationPriority", "FundAllocationFrequency", "DirectDebitInstructionID"}) e.put(key, 0);
            e.put("FundAllocationWeeks", "").put("ServiceUserName", "").remove("PayByCard");
            return BankServer.ok(null);
        });

        s.on("Envelope_GetPayByCard", call -> {
            JSONObject in = call.part("objAccountEnvelopeSearchInfo");
            JSONObject denied = s.requireSession(call, in);
            if (denied != null) return denied;
            JSONObject e = envelope(s, in.optInt("EnvelopeReferenceID"), in.optString("AccountNumber"));
            if (e == null) return BankServer.error(1, "The envelope could not be found.");
            JSONObject release = e.optJSONObject("PayByCard");
            if (release == null) release = new JSONObject().put("FundReleaseFrequencyID", 3).put("FundReleaseDay", "0").put("ReleaseAmount", e.getLong("EnvelopeLimit"));
            return BankServer.ok(release.put("EnvelopeReferenceID", e.getInt("EnvelopeReferenceID")));
        });

        s.on("Envelope_PayByCard", call -> {
            JSONObject in = call.part("objAccountEnvelopePayByCardMinInfo");
            JSONObject denied = s.requireSession(call, in);
            if (denied != null) return denied;
            JSONObject e = envelope(s, in.optInt("EnvelopeReferenceID"), in.optString("AccountNumber"));
            if (e == null) return BankServer.error(1, "The envelope could not be found.");
            int frequency = in.optInt("FundReleaseFrequencyID");
            String day = in.optString("FundReleaseDay");
            long amount = Long.parseLong(in.optString("ReleaseAmount", "0"));
            if (frequency != 2 && frequency != 3 && frequency != 7) return BankServer.error(1, "Please select how often the money is released.");
            if (day.isEmpty() || day.equals("0")) return BankServer.error(1, "Please select a day.");
            if (amount <= 0) return BankServer.error(1, "Please enter an amount greater than zero.");
            e.put("PayByCard", new JSONObject().put("FundReleaseFrequencyID", frequency).put("FundReleaseDay", day).put("ReleaseAmount", amount));
            return BankServer.ok(null);
        });

        // The account's direct debits (those of the services part) that can pay a bill.
        s.on("DirectDebit_GetInstructionForEnvelope", call -> {
            JSONObject in = call.part("objDirectDebitSearchInfo");
            JSONObject denied = s.requireSession(call, in);
            if (denied != null) return denied;
            JSONArray out = new JSONArray();
            JSONArray all = ServicesOperations.data(s).getJSONArray("DirectDebits");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("CustomerAccountNumber").equals(in.optString("CustomerAccountNumber"))) out.put(all.getJSONObject(i));
            }
            return BankServer.ok(out);
        });

        s.on("Envelope_PayByDirectDebit", call -> bindDirectDebit(s, call, true));
        s.on("Envelope_UnbindDirectDebit", call -> bindDirectDebit(s, call, false));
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

    /** Binds the envelope to one of the account's direct debits, or unbinds it. */
    private static JSONObject bindDirectDebit(BankServer s, BankServer.Call call, boolean bind) throws Exception {
        JSONObject in = call.part("objAccountEnvelopeDirectDebitInfo");
        JSONObject denied = s.requireSession(call, in);
        if (denied != null) return denied;
        JSONObject e = envelope(s, in.optInt("EnvelopeReferenceID"), in.optString("CustomerAccountNumber"));
        if (e == null) return BankServer.error(1, "The envelope could not be found.");
        JSONObject dd = null;
        JSONArray all = ServicesOperations.data(s).getJSONArray("DirectDebits");
        for (int i = 0; i < all.length(); i++) {
            JSONObject d = all.getJSONObject(i);
            if (d.getInt("DirectDebitInstructionID") == in.optInt("DirectDebitInstructionID")
                    && d.getString("CustomerAccountNumber").equals(in.optString("CustomerAccountNumber"))) dd = d;
        }
        if (dd == null) return BankServer.error(1, "The direct debit could not be found.");
        if (!bind && e.optInt("DirectDebitInstructionID") != dd.getInt("DirectDebitInstructionID")) return BankServer.error(1, "This direct debit does not pay this envelope.");
        e.put("DirectDebitInstructionID", bind ? dd.getInt("DirectDebitInstructionID") : 0);
        e.put("ServiceUserName", bind ? dd.getString("ServiceUserName") : "");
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
