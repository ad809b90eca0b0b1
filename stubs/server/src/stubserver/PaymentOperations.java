/*
 * Part of the bank server stand-in: payments from the Transfer screens (data/payments.json). Payees
 * at this bank ("ThirdPartyPayees") and at UK or international banks ("BankPayees", type 1 or 2),
 * their validation against the bank table ("Banks": sort codes, IBAN bank codes, BICs), the
 * international countries, the withdraw methods with their charges and the agreement's charges note.
 * A payment books the amount plus its charge on the paying account; a payment to a new or untrusted
 * payee and a change of trust answer 900 and are done on "Authorize" (the SCA's subject is the
 * operation that completes them). Other parts (standing orders, envelopes) may reuse the payee
 * helpers below.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;

class PaymentOperations {
    static final int TRUSTED = 1, UNTRUSTED = 2, PERMANENT_UNTRUSTED = 3;
    static final int OWN_BANK = 0, UK = 1, INTERNATIONAL = 2;
    static final int INTERNAL_ACCOUNT = 1;
    static final long DAY = 86_400_000L;

    static void register(BankServer s) {
        s.on("IsAllowThirdPartyTransfer", call -> {
            JSONObject denied = s.requireSession(call, call.part("objTransferLocationSearchInfo"));
            if (denied != null) return denied;
            JSONObject account = s.account(call.part("objTransferLocationSearchInfo").optString("AccountNumber"));
            if (account == null) return BankServer.error(1, "The account could not be found.");
            if (contains(data(s).getJSONArray("NoThirdPartyTransferAccounts"), account.getString("AccountNumber"))) {
                return BankServer.error(1, "Payments to other customers are not allowed from this account.");
            }
            return BankServer.ok(true);
        });

        s.on("GetTransferLocationList", call -> {
            JSONObject denied = s.requireSession(call, call.part("objTransferLocationSearchInfo"));
            return denied != null ? denied : BankServer.ok(payees(s, call, "ThirdPartyPayees", -1));
        });

        s.on("GetBankAccountRecipientList", call -> {
            JSONObject denied = s.requireSession(call, call.part("objTransferLocationSearchInfo"));
            if (denied != null) return denied;
            int type = call.part("objTransferLocationSearchInfo").optInt("BankAccountTypeID");
            return BankServer.ok(payees(s, call, "BankPayees", type));
        });

        s.on("Agreement_GetAgreement", call -> {
            JSONObject denied = s.requireSession(call, call.part("objAgreementSearchInfo"));
            if (denied != null) return denied;
            if (s.account(call.part("objAgreementSearchInfo").optString("AccountNumber")) == null) {
                return BankServer.error(1, "The account could not be found.");
            }
            return BankServer.ok(data(s).getJSONObject("Agreement"));
        });

        s.on("ValidateTransferLocation", call -> {
            JSONObject denied = s.requireSession(call, call.part("objTransferLocationInfo"));
            if (denied != null) return denied;
            String problem = payeeProblem(s, call, call.part("objTransferLocationInfo"));
            return problem != null ? BankServer.error(1, problem) : BankServer.ok(null);
        });

        s.on("GetWithdrawMethodChargeList", call -> {
            JSONObject denied = s.requireSession(call, call.part("objTransferLocationSearchInfo"));
            return denied != null ? denied : BankServer.ok(data(s).getJSONArray("WithdrawMethods"));
        });

        s.on("ValidateWithdrawalMethod", call -> {
            JSONObject denied = s.requireSession(call, call.part("objTransferLocationInfo"));
            if (denied != null) return denied;
            JSONObject method = method(s, call.body.optString("WithdrawalMethodId"));
            if (method == null || method.getInt("BankAccountTypeID") != call.part("objTransferLocationInfo").optInt("BbankAccountTypeID")) {
                return BankServer.error(1, "This payment method cannot be used for this payee.");
            }
            return BankServer.ok(null);
        });

        s.on("Account_BankAccountSetupCountriesForInternational", call -> {
            JSONObject denied = s.requireSession(call);
            return denied != null ? denied : BankServer.ok(data(s).getJSONArray("Countries"));
        });

        s.on("ValidateIBANAndGetDetails", call -> {
            JSONObject denied = s.requireSession(call, call.part("objIBANSearchInfo"));
            if (denied != null) return denied;
            String iban = compact(call.part("objIBANSearchInfo").optString("IBAN"));
            if (!validIban(iban)) return BankServer.error(1, "The IBAN is not valid.");
            JSONObject bank = bankOfIban(s, iban);
            if (bank == null) return BankServer.error(1, "The bank of this IBAN could not be found.");
            JSONObject country = country(s, bank.getString("ISOCountryCode"));
            return BankServer.ok(new JSONObject().put("IBAN", iban).put("BIC", bank.getString("BIC"))
                    .put("BankName", bank.getString("BankName")).put("BankAddress", bank.getString("BankAddress"))
                    .put("BankCity", bank.getString("BankCity")).put("BankZip", bank.getString("BankZip"))
                    .put("Country", country != null ? country.getString("CountryName") : bank.getString("Country"))
                    .put("ISOCountryCode", bank.getString("ISOCountryCode")));
        });

        // A payment to a payee at this bank (or between the card holder's own accounts)
        s.on("ThirdPartySetupAndTransfer", call -> {
            JSONObject denied = s.requireSession(call, call.part("objTransferLocationInfo"));
            if (denied != null) return denied;
            JSONObject info = call.part("objTransferLocationInfo");
            JSONObject transaction = call.part("objTransTranInfo");
            JSONObject from = s.account(transaction.optString("FromAccountNumber"));
            long amount = amount(transaction.optString("Amount"));
            if (from == null) return BankServer.error(1, "The account could not be found.");
            if (amount <= 0) return BankServer.error(1, "Please enter an amount greater than 0.");
            JSONObject payee = info.optInt("TransferLocationID") > 0 ? payee(s, call, "ThirdPartyPayees", "TransferLocationID", info.optInt("TransferLocationID")) : null;
            if (info.optInt("TransferLocationID") > 0 && payee == null) return BankServer.error(1, "The payee could not be found.");
            String problem = payee == null ? payeeProblem(s, call, info) : null;
            if (problem != null) return BankServer.error(1, problem);
            if (amount > from.getLong("AvailableBalance")) return BankServer.error(1, "There is not enough money in your account for this payment.");
            JSONObject own = ownAccount(s, info.optString("TargetAccountNumber"));
            String name = payee != null ? payee.getString("FriendlyName") : info.optString("FriendlyName");
            BankServer.Operation pay = authorize -> {
                s.book(from.getString("AccountID"), "Payment to " + name, amount, false, 2);
                if (own != null) {
                    s.book(own.getString("AccountID"), "Payment from " + from.optString("FriendlyName"), amount, true, 2);
                } else if (payee != null) {
                    payee.put("LastTransferDaysAgo", 0);
                } else {
                    addPayee(s, call, "ThirdPartyPayees", "TransferLocationID", new JSONObject()
                            .put("FriendlyName", name).put("AccountHolderName", info.optString("AccountHolderName", name))
                            .put("TargetAccountNumber", digits(info.optString("TargetAccountNumber")))
                            .put("SortCode", info.optString("SortCode")).put("BbankAccountTypeID", OWN_BANK).put("TransferLocationType", 2));
                }
                return BankServer.ok(null);
            };
            boolean trusted = own != null || (payee != null && payee.optInt("BeneficiaryStatus") == TRUSTED);
            return trusted ? pay.handle(call) : s.scaRequired(s.startSca(pay), null);
        });

        // A payment to a UK or international bank through one of the withdraw methods
        s.on("BankSetupAndWithdraw", call -> {
            JSONObject denied = s.requireSession(call, call.part("objTransferLocationInfo"));
            if (denied != null) return denied;
            JSONObject info = call.part("objTransferLocationInfo");
            JSONObject withdraw = call.part("objBankWithdrawInfo");
            JSONObject from = s.account(withdraw.optString("AccountNumber"));
            long amount = amount(withdraw.optString("WithdrawalAmount"));
            JSONObject method = method(s, withdraw.optString("WithdrawalType"));
            if (from == null) return BankServer.error(1, "The account could not be found.");
            if (amount <= 0) return BankServer.error(1, "Please enter an amount greater than 0.");
            if (method == null || method.getInt("BankAccountTypeID") != info.optInt("BbankAccountTypeID")) {
                return BankServer.error(1, "This payment method cannot be used for this payee.");
            }
            JSONObject payee = info.optInt("BankDetaiIID") > 0 ? payee(s, call, "BankPayees", "BankDetaiIID", info.optInt("BankDetaiIID")) : null;
            if (info.optInt("BankDetaiIID") > 0 && payee == null) return BankServer.error(1, "The payee could not be found.");
            String problem = payee == null ? payeeProblem(s, call, info) : null;
            if (problem != null) return BankServer.error(1, problem);
            long total = amount + method.optLong("Charge");
            if (total > from.getLong("AvailableBalance")) return BankServer.error(1, "There is not enough money in your account for this payment and its charge.");
            String name = payee != null ? payee.getString("AccountHolderName") : info.optString("AccountHolderName");
            BankServer.Operation pay = authorize -> {
                s.book(from.getString("AccountID"), "Payment to " + name + " (" + method.getString("WithdrawMethodName") + ")", total, false, 2);
                if (payee != null) {
                    payee.put("LastTransferDaysAgo", 0);
                } else {
                    JSONObject added = new JSONObject();
                    for (String key : new String[]{"FriendlyName", "AccountHolderName", "SortCode", "BankAccountNumber", "IBAN", "BIC", "NCC",
                            "BankName", "BankAddress", "AccountHolderAddress", "RecipientISOCountryCode", "RecipientEmailAddress", "BuildingSocietyReference"}) {
                        added.put(key, info.optString(key));
                    }
                    int type = info.optInt("BbankAccountTypeID");
                    added.put("BbankAccountTypeID", type).put("TransferLocationType", type == UK ? 3 : 4);
                    addPayee(s, call, "BankPayees", "BankDetaiIID", added);
                }
                return BankServer.ok(null);
            };
            boolean trusted = payee != null && payee.optInt("BeneficiaryStatus") == TRUSTED;
            return trusted ? pay.handle(call) : s.scaRequired(s.startSca(pay), null);
        });

        s.on("Account_DeleteThirdParty", call -> {
            JSONObject denied = s.requireSession(call, call.part("objThirdPartyAccountMinInfo"));
            if (denied != null) return denied;
            int id = call.part("objThirdPartyAccountMinInfo").optInt("ThirdPartyReferenceID");
            return removePayee(s, call, "ThirdPartyPayees", "TransferLocationID", id) ? BankServer.ok(null) : BankServer.error(1, "The payee could not be found.");
        });

        s.on("Account_DeleteBankAccount", call -> {
            JSONObject denied = s.requireSession(call, call.part("objBankDetailSearchMinInfo"));
            if (denied != null) return denied;
            int id = call.part("objBankDetailSearchMinInfo").optInt("BankReferenceID");
            return removePayee(s, call, "BankPayees", "BankDetaiIID", id) ? BankServer.ok(null) : BankServer.error(1, "The payee could not be found.");
        });

        // Marks payees trusted or untrusted once the one-time code is given
        s.on("Account_UpdateBeneficiaryStatus", call -> {
            JSONObject denied = s.requireSession(call);
            if (denied != null) return denied;
            JSONArray changes = call.body.optJSONArray("objBeneficiaryStatusUpdateInfo");
            if (changes == null || changes.length() == 0) return BankServer.error(1, "No payee was changed.");
            JSONObject[] payees = new JSONObject[changes.length()];
            for (int i = 0; i < changes.length(); i++) {
                JSONObject change = changes.getJSONObject(i);
                if (!BankServer.hashMatches(change, call.session.key)) return BankServer.error(1, "The request could not be verified.");
                payees[i] = change.optInt("ThirdPartyReferenceID") > 0
                        ? payee(s, call, "ThirdPartyPayees", "TransferLocationID", change.optInt("ThirdPartyReferenceID"))
                        : payee(s, call, "BankPayees", "BankDetaiIID", change.optInt("BankReferenceID"));
                int status = change.optInt("BeneficiaryStatus");
                if (payees[i] == null) return BankServer.error(1, "The payee could not be found.");
                if ((status != TRUSTED && status != UNTRUSTED) || payees[i].optInt("BeneficiaryStatus") == PERMANENT_UNTRUSTED) {
                    return BankServer.error(1, "The trust of " + payees[i].getString("FriendlyName") + " cannot be changed.");
                }
            }
            BankServer.Operation apply = authorize -> {
                for (int i = 0; i < changes.length(); i++) {
                    payees[i].put("BeneficiaryStatus", changes.getJSONObject(i).optInt("BeneficiaryStatus"));
                }
                return BankServer.ok(null);
            };
            return s.scaRequired(s.startSca(apply), null);
        });
    }

    // ---- payees ----

    static JSONObject data(BankServer s) {
        return s.file("payments");
    }

    static int holderId(BankServer.Call call) throws Exception {
        return call.session.user.getJSONObject("CardHolder").getInt("CardHolderID");
    }

    /** The card holder's payees of the list (of the bank account type, or all when type < 0), as TransferAccount reads them. */
    static JSONArray payees(BankServer s, BankServer.Call call, String list, int type) throws Exception {
        JSONArray all = data(s).getJSONArray(list);
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (p.getInt("CardHolderID") != holderId(call) || (type >= 0 && p.optInt("BbankAccountTypeID") != type)) continue;
            JSONObject copy = new JSONObject(p.toString());
            if (p.has("LastTransferDaysAgo")) {
                copy.put("LastTransferDate", "/Date(" + (System.currentTimeMillis() - p.getLong("LastTransferDaysAgo") * DAY) + "+0000)/");
            }
            out.put(copy);
        }
        return out;
    }

    /** The card holder's payee whose id field has this value, or null. */
    static JSONObject payee(BankServer s, BankServer.Call call, String list, String idField, int id) throws Exception {
        JSONArray all = data(s).getJSONArray(list);
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (p.getInt("CardHolderID") == holderId(call) && p.optInt(idField) == id) return p;
        }
        return null;
    }

    /** Adds a new payee (untrusted, just paid) to the list with the next free id; returns it. */
    static JSONObject addPayee(BankServer s, BankServer.Call call, String list, String idField, JSONObject payee) throws Exception {
        JSONArray all = data(s).getJSONArray(list);
        int next = 1;
        for (int i = 0; i < all.length(); i++) next = Math.max(next, all.getJSONObject(i).optInt(idField) + 1);
        // bank payees are listed with their BankDetaiIID as TransferLocationID too
        payee.put("CardHolderID", holderId(call)).put(idField, next).put("TransferLocationID", next)
                .put("BeneficiaryStatus", UNTRUSTED).put("LastTransferDaysAgo", 0);
        all.put(payee);
        return payee;
    }

    static boolean removePayee(BankServer s, BankServer.Call call, String list, String idField, int id) throws Exception {
        JSONArray all = data(s).getJSONArray(list);
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (p.getInt("CardHolderID") == holderId(call) && p.optInt(idField) == id) {
                all.remove(i);
                return true;
            }
        }
        return false;
    }

    /** What is wrong with a new payee's details (objTransferLocationInfo), or null when they are valid. */
    static String payeeProblem(BankServer s, BankServer.Call call, JSONObject info) throws Exception {
        int type = info.optInt("BbankAccountTypeID");
        if (info.optString("FriendlyName").trim().isEmpty() && info.optString("AccountHolderName").trim().isEmpty()) {
            return "Please enter the recipient's name.";
        }
        String email = info.optString("RecipientEmailAddress").trim();
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "The email address is not valid.";
        if (type == UK) {
            if (bankOfSortCode(s, digits(info.optString("SortCode"))) == null) return "The sort code is not valid.";
            if (!digits(info.optString("BankAccountNumber")).matches("[0-9]{8}")) return "The account number is not valid.";
        } else if (type == INTERNATIONAL) {
            String iban = compact(info.optString("IBAN")), bic = compact(info.optString("BIC")), ncc = compact(info.optString("NCC"));
            String number = compact(info.optString("BankAccountNumber")), sortCode = digits(info.optString("SortCode"));
            if (iban.isEmpty() && number.isEmpty()) return "Please enter the IBAN or the account number.";
            if (!iban.isEmpty() && !validIban(iban)) return "The IBAN is not valid.";
            if (!number.isEmpty() && !number.matches("[0-9]{1,35}")) return "The account number is not valid.";
            if (!bic.isEmpty() && !bic.matches("[A-Z]{6}[A-Z0-9]{2}([A-Z0-9]{3})?")) return "The BIC is not valid.";
            if (!ncc.isEmpty() && !ncc.matches("[A-Z0-9]{5,12}")) return "The national clearing code is not valid.";
            if (!sortCode.isEmpty() && !sortCode.matches("[0-9]{6}")) return "The sort code is not valid.";
            if (!number.isEmpty() && bic.isEmpty() && ncc.isEmpty() && sortCode.isEmpty()) return "Please enter the BIC, the national clearing code or the sort code.";
        } else {
            String target = info.optString("TargetAccountNumber");
            if (ownAccount(s, target) == null && customerAccount(s, target) == null) return "No account with this number was found at this bank.";
        }
        return null;
    }

    /** The card holder's own account with this number (leading zeros ignored), or null. */
    static JSONObject ownAccount(BankServer s, String number) throws Exception {
        JSONArray accounts = s.accounts();
        for (int i = 0; i < accounts.length(); i++) {
            if (sameNumber(accounts.getJSONObject(i).getString("AccountNumber"), number)) return accounts.getJSONObject(i);
        }
        return null;
    }

    /** Another customer's account at this bank with this number, or null. */
    static JSONObject customerAccount(BankServer s, String number) throws Exception {
        JSONArray accounts = data(s).getJSONArray("BankCustomerAccounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (sameNumber(accounts.getJSONObject(i).getString("AccountNumber"), number)) return accounts.getJSONObject(i);
        }
        return null;
    }

    static boolean sameNumber(String a, String b) {
        String x = digits(a).replaceFirst("^0+", ""), y = digits(b).replaceFirst("^0+", "");
        return !y.isEmpty() && x.equals(y);
    }

    // ---- the bank table, countries, methods ----

    static JSONObject bankOfSortCode(BankServer s, String sortCode) throws Exception {
        JSONArray banks = data(s).getJSONArray("Banks");
        for (int i = 0; i < banks.length(); i++) {
            if (!sortCode.isEmpty() && banks.getJSONObject(i).optString("SortCode").equals(sortCode)) return banks.getJSONObject(i);
        }
        return null;
    }

    /** The bank of the table whose country and bank code begin the IBAN, or null. */
    static JSONObject bankOfIban(BankServer s, String iban) throws Exception {
        JSONArray banks = data(s).getJSONArray("Banks");
        for (int i = 0; i < banks.length(); i++) {
            JSONObject b = banks.getJSONObject(i);
            if (iban.startsWith(b.getString("Country")) && iban.substring(4).startsWith(b.getString("BankCode"))) return b;
        }
        return null;
    }

    static JSONObject country(BankServer s, String isoCode) throws Exception {
        JSONArray countries = data(s).getJSONArray("Countries");
        for (int i = 0; i < countries.length(); i++) {
            if (countries.getJSONObject(i).getString("CountryISOCode").equals(isoCode)) return countries.getJSONObject(i);
        }
        return null;
    }

    static JSONObject method(BankServer s, String id) throws Exception {
        JSONArray methods = data(s).getJSONArray("WithdrawMethods");
        for (int i = 0; i < methods.length(); i++) {
            if (String.valueOf(methods.getJSONObject(i).getInt("WithdrawMethodID")).equals(id.trim())) return methods.getJSONObject(i);
        }
        return null;
    }

    /** An IBAN's check: letters and digits, 15 to 34 long, and its ISO 7064 mod-97 remainder is 1. */
    static boolean validIban(String iban) {
        if (!iban.matches("[A-Z]{2}[0-9]{2}[A-Z0-9]{11,30}")) return false;
        StringBuilder number = new StringBuilder();
        for (char c : (iban.substring(4) + iban.substring(0, 4)).toCharArray()) {
            number.append(Character.isDigit(c) ? String.valueOf(c) : String.valueOf(c - 'A' + 10));
        }
        return new BigInteger(number.toString()).mod(BigInteger.valueOf(97)).intValue() == 1;
    }

    // ---- small helpers ----

    /** Checks the session and the hash of the request's part; null when the call may go on. */

    static boolean contains(JSONArray list, String value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getString(i).equals(value)) return true;
        }
        return false;
    }

    /** An amount in minor units as the app sends it ("1250"), 0 when it is not one. */
    static long amount(String text) {
        try {
            return Math.round(Double.parseDouble(text.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String digits(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    static String compact(String text) {
        return text == null ? "" : text.replaceAll("\\s", "").toUpperCase();
    }

    private PaymentOperations() {
    }
}
