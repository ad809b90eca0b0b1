/*
 * Part of the bank server stand-in: standing orders (standingorders.json). Lists an account's
 * orders with the next execution date worked out from the start date, frequency and day;
 * inserts and amends them after a one-time code; activates, deactivates and deletes them. Also the
 * payee operations Step 2 and the detail screen use (on the payees of payments.json): setting up a
 * new payee, finding an order's payee, the own accounts and the recipient countries.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.TimeZone;

class StandingOrderOperations {
    static final long DAY = 86_400_000L;

    static void register(BankServer s) {
        s.on("SO_GetScheduleFrequency", call -> {
            JSONObject denied = s.requireSession(call);
            return denied != null ? denied : BankServer.ok(s.file("standingorders").getJSONArray("ScheduleFrequencies"));
        });

        s.on("SO_GetAccountStandingOrders", call -> {
            JSONObject search = checked(s, call, "objStandingOrderSearchMinInfo");
            if (search.has("ResponseCode")) return search;
            JSONArray out = new JSONArray();
            for (JSONObject o : orders(s)) {
                if (!mine(call, o, search.optString("AccountNumber"))) continue;
                JSONObject shown = new JSONObject(o.toString());
                shown.put("StartDate", jsonDate(start(o)));
                if (o.has("EndDateMs")) shown.put("EndDate", jsonDate(o.getLong("EndDateMs")));
                JSONObject method = PaymentOperations.method(s, o.optString("TransferMethodID"));
                if (method != null) shown.put("TransferMethodName", method.getString("WithdrawMethodName"));
                long next = nextExecution(o);
                if (next > 0 && o.optBoolean("IsStandingOrderActive")) shown.put("NextExecutionDate", jsonDate(next));
                out.put(shown);
            }
            return BankServer.ok(out);
        });

        s.on("SO_ActivateStandingOrder", call -> setActive(s, call, true));
        s.on("SO_DeactivateStandingOrder", call -> setActive(s, call, false));

        s.on("SO_DeleteStandingOrder", call -> {
            JSONObject search = checked(s, call, "objStandingOrderSearchMinInfo");
            if (search.has("ResponseCode")) return search;
            JSONArray all = s.file("standingorders").getJSONArray("StandingOrders");
            for (int i = 0; i < all.length(); i++) {
                JSONObject o = all.getJSONObject(i);
                if (o.getInt("StandingOrderReferenceID") == search.optInt("StandingOrderReferenceID") && mine(call, o, search.optString("AccountNumber"))) {
                    all.remove(i);
                    return BankServer.ok(null);
                }
            }
            return BankServer.error(1, "The standing order could not be found.");
        });

        s.on("SO_InsertStandingOrder", call -> {
            JSONObject info = checked(s, call, "objStandingOrderMinInfo");
            if (info.has("ResponseCode")) return info;
            String problem = invalid(info);
            if (problem != null) return BankServer.error(1, problem);
            JSONObject holder = call.session.user.getJSONObject("CardHolder");
            BankServer.Sca sca = s.startSca((BankServer.Operation) auth -> {
                JSONArray all = s.file("standingorders").getJSONArray("StandingOrders");
                int id = 7001;
                for (int i = 0; i < all.length(); i++) id = Math.max(id, all.getJSONObject(i).getInt("StandingOrderReferenceID") + 1);
                JSONObject o = fromRequest(s, info, new JSONObject());
                o.put("StandingOrderReferenceID", id).put("CardHolderID", holder.optInt("CardHolderID")).put("IsStandingOrderActive", true);
                all.put(o);
                return BankServer.ok(null);
            });
            return s.scaRequired(sca, null);
        });

        s.on("BankSetupAndGetDetail", call -> setupPayee(s, call, "BankPayees", "BankDetaiIID"));
        s.on("ThirdPartyAccountSetupAndGetDetails", call -> setupPayee(s, call, "ThirdPartyPayees", "TransferLocationID"));

        s.on("GetTransferLocationByBankDetail", call -> {
            JSONObject search = checked(s, call, "objBankDetailSearchInfo");
            if (search.has("ResponseCode")) return search;
            JSONObject payee = PaymentOperations.payee(s, call, "BankPayees", "BankDetaiIID", search.optInt("BankReferenceID"));
            return payee != null ? BankServer.ok(payee) : BankServer.error(1, "The payee of this standing order could not be found.");
        });

        s.on("GetTransferLocationByToAccount", call -> {
            JSONObject search = checked(s, call, "objThirdPartyAccountInfo");
            if (search.has("ResponseCode")) return search;
            JSONArray payees = PaymentOperations.payees(s, call, "ThirdPartyPayees", -1);
            for (int i = 0; i < payees.length(); i++) {
                if (PaymentOperations.sameNumber(payees.getJSONObject(i).optString("TargetAccountNumber"), search.optString("ToAccountNumber"))) {
                    return BankServer.ok(payees.getJSONObject(i));
                }
            }
            return BankServer.error(1, "The payee of this standing order could not be found.");
        });

        s.on("GetOwnCardAccountList", call -> {
            JSONObject search = checked(s, call, "objCardSearchInfo");
            return search.has("ResponseCode") ? search : BankServer.ok(s.accounts());
        });

        s.on("Scheme_GetBankPaymentRecipientCountryList", call -> {
            JSONObject denied = s.requireSession(call);
            return denied != null ? denied : BankServer.ok(PaymentOperations.data(s).getJSONArray("Countries"));
        });

        s.on("SO_UpdateStandingOrder", call -> {
            JSONObject info = checked(s, call, "objStandingOrderMinInfo");
            if (info.has("ResponseCode")) return info;
            JSONObject order = null;
            for (JSONObject o : orders(s)) {
                if (o.getInt("StandingOrderReferenceID") == info.optInt("StandingOrderReferenceID") && mine(call, o, info.optString("AccountNumber"))) order = o;
            }
            if (order == null) return BankServer.error(1, "The standing order could not be found.");
            String problem = invalid(info);
            if (problem != null) return BankServer.error(1, problem);
            final JSONObject target = order;
            BankServer.Sca sca = s.startSca((BankServer.Operation) auth -> {
                fromRequest(s, info, target);
                return BankServer.ok(null);
            });
            return s.scaRequired(sca, null);
        });
    }

    /** A new payee set up from Step 2 (not yet paid, untrusted); answered with its ids. */
    private static JSONObject setupPayee(BankServer s, BankServer.Call call, String list, String idField) throws Exception {
        JSONObject info = checked(s, call, "objTransferLocationInfo");
        if (info.has("ResponseCode")) return info;
        if (info.optString("TargetAccountNumber").isEmpty()) info.put("TargetAccountNumber", info.optString("BankAccountNumber"));
        String problem = PaymentOperations.payeeProblem(s, call, info);
        if (problem != null) return BankServer.error(1, problem);
        JSONObject added = new JSONObject();
        for (String key : new String[]{"FriendlyName", "AccountHolderName", "SortCode", "BankAccountNumber", "TargetAccountNumber", "IBAN", "BIC", "NCC",
                "BankName", "BankAddress", "AccountHolderAddress", "RecipientISOCountryCode", "RecipientEmailAddress", "BuildingSocietyReference"}) {
            added.put(key, info.optString(key));
        }
        if (added.getString("AccountHolderName").isEmpty()) added.put("AccountHolderName", added.getString("FriendlyName"));
        int type = info.optInt("BbankAccountTypeID");
        added.put("BbankAccountTypeID", type).put("TransferLocationType", type == PaymentOperations.UK ? 3 : type == PaymentOperations.INTERNATIONAL ? 4 : 2);
        JSONObject payee = PaymentOperations.addPayee(s, call, list, idField, added);
        payee.remove("LastTransferDaysAgo");
        return BankServer.ok(payee);
    }

    /** The session check and the hash of the named part; an error answer (with ResponseCode) when refused. */
    private static JSONObject checked(BankServer s, BankServer.Call call, String part) throws Exception {
        JSONObject info = call.part(part);
        JSONObject denied = s.requireSession(call, info);
        return denied != null ? denied : info;
    }

    private static boolean mine(BankServer.Call call, JSONObject o, String accountNumber) throws Exception {
        return o.optInt("CardHolderID") == call.session.user.getJSONObject("CardHolder").optInt("CardHolderID")
                && (accountNumber.isEmpty() || o.optString("AccountNumber").equals(accountNumber));
    }

    private static java.util.List<JSONObject> orders(BankServer s) throws Exception {
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        JSONArray all = s.file("standingorders").getJSONArray("StandingOrders");
        for (int i = 0; i < all.length(); i++) list.add(all.getJSONObject(i));
        return list;
    }

    private static JSONObject setActive(BankServer s, BankServer.Call call, boolean active) throws Exception {
        JSONObject search = checked(s, call, "objStandingOrderSearchMinInfo");
        if (search.has("ResponseCode")) return search;
        for (JSONObject o : orders(s)) {
            if (o.getInt("StandingOrderReferenceID") == search.optInt("StandingOrderReferenceID") && mine(call, o, search.optString("AccountNumber"))) {
                o.put("IsStandingOrderActive", active);
                return BankServer.ok(null);
            }
        }
        return BankServer.error(1, "The standing order could not be found.");
    }

    private static String invalid(JSONObject info) {
        if (info.optString("Description").trim().isEmpty()) return "Please enter a name for the standing order.";
        if (!"1".equals(info.optString("IsFullBalanceTransfer")) && parseLong(info.optString("Amount")) <= 0) return "Please enter an amount greater than 0.";
        if (parseMs(info.optString("StartDate")) <= 0) return "Please select the first payment date.";
        return null;
    }

    /** Copies the fields the app sends into the stored order (amount in minor units, dates in ms); its
     *  StandingOrderAccountTypeID (read by the app as the payee's account type: 3 UK, 4 international, else this bank)
     *  follows the withdraw method's region (BankAccountTypeID), as setupPayee types a payee. */
    private static JSONObject fromRequest(BankServer s, JSONObject info, JSONObject o) throws Exception {
        JSONObject method = PaymentOperations.method(s, info.optString("TransferMethodID"));
        int region = method != null ? method.getInt("BankAccountTypeID") : PaymentOperations.OWN_BANK;
        o.put("AccountNumber", info.optString("AccountNumber")).put("Description", info.optString("Description"))
                .put("Reference", info.optString("Reference")).put("Amount", parseLong(info.optString("Amount")))
                .put("Frequency", info.optInt("Frequency")).put("FrequencyDay", info.optString("FrequencyDay"))
                .put("IsFullBalanceTransfer", "1".equals(info.optString("IsFullBalanceTransfer")))
                .put("TransferMethodID", info.optInt("TransferMethodID")).put("BankDetailID", info.optInt("BankDetailID"))
                .put("ToAccountNumber", info.optString("ToAccountNumber")).put("ToSortCode", info.optString("ToSortCode"))
                .put("FromSortCode", info.optString("FromSortCode")).put("EnvelopReferenceID", info.optInt("EnvelopReferenceID"))
                .put("BuildingSocietyReference", info.optString("BuildingSocietyReference"))
                .put("StandingOrderAccountTypeID", region == PaymentOperations.UK ? 3 : region == PaymentOperations.INTERNATIONAL ? 4 : 2)
                .put("StartDateMs", parseMs(info.optString("StartDate")));
        o.remove("StartDaysFromNow");
        long end = parseMs(info.optString("EndDate"));
        if (end > 0) o.put("EndDateMs", end); else o.remove("EndDateMs");
        return o;
    }

    private static long start(JSONObject o) {
        if (o.has("StartDateMs")) return o.optLong("StartDateMs");
        return midnight(System.currentTimeMillis()) + o.optLong("StartDaysFromNow") * DAY;
    }

    /** The first payment day on or after today (and after the start), or 0 when the order has ended. */
    static long nextExecution(JSONObject o) {
        long today = midnight(System.currentTimeMillis());
        long from = Math.max(midnight(start(o)), today);
        int frequency = o.optInt("Frequency");
        String day = o.optString("FrequencyDay").trim();
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(midnight(start(o)));
        long next = 0;
        for (int i = 0; i < 2000 && next == 0; i++) {
            long t = c.getTimeInMillis();
            if (frequency == 3 || frequency == 8) {          // Monthly / Quarterly on a day of the month
                int d = day.matches("\\d+") ? Integer.parseInt(day) : c.get(Calendar.DAY_OF_MONTH);
                Calendar m = (Calendar) c.clone();
                m.set(Calendar.DAY_OF_MONTH, Math.min(d, m.getActualMaximum(Calendar.DAY_OF_MONTH)));
                if (m.getTimeInMillis() >= from) next = m.getTimeInMillis();
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.add(Calendar.MONTH, frequency == 3 ? 1 : 3);
            } else if ((frequency == 2 || frequency == 7) && !day.isEmpty()) {   // on chosen weekdays
                if (t >= from && weekdayChosen(day, c.get(Calendar.DAY_OF_WEEK))) next = t;
                c.add(Calendar.DAY_OF_MONTH, 1);
            } else {
                if (t >= from) next = t;
                c.add(Calendar.DAY_OF_MONTH, frequency == 1 ? 1 : frequency == 4 ? 28 : frequency == 7 ? 14 : frequency == 5 ? 365 : 7);
            }
        }
        if (o.has("EndDateMs") && next > midnight(o.optLong("EndDateMs"))) return 0;
        return next;
    }

    private static boolean weekdayChosen(String days, int dayOfWeek) {
        String[] names = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
        int isoDay = dayOfWeek == Calendar.SUNDAY ? 7 : dayOfWeek - 1;
        for (String part : days.toLowerCase().split("[,;\\s]+")) {
            if (part.isEmpty()) continue;
            if (part.matches("\\d+") ? Integer.parseInt(part) == isoDay : part.startsWith(names[dayOfWeek - 1])) return true;
        }
        return false;
    }

    static long midnight(long ms) {
        return ms - Math.floorMod(ms, DAY);
    }

    static String jsonDate(long ms) {
        return "/Date(" + ms + "+0000)/";
    }

    static long parseMs(String jsonDate) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(-?\\d+)").matcher(jsonDate == null ? "" : jsonDate);
        return m.find() ? Long.parseLong(m.group(1)) : 0;
    }

    private static long parseLong(String text) {
        try {
            return Math.round(Double.parseDouble(text.trim()));
        } catch (Exception e) {
            return 0;
        }
    }
}
