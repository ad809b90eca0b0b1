/*
 * Part of the bank server stand-in: direct debits (list, payments, cancel), account packages and
 * their fees (list, change), the card holder's enquiries (contact us), the scheme's loyalty
 * retailers and their logos, saving into the scheme's savings account (with SCA) and the PayPoint
 * locator, all from data/services.json. The saving is done on the "Authorize" that completes its SCA.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

class ServicesOperations {
    static final String LOGOS = "/images/rewards/";
    private static final long DAY = 86_400_000L;

    /** Where the stand-in serves the retailers' logos (ApiConfig.getRewardsImageUrl reads it from cardapi.rewards.url). */
    static String logoUrl(BankServer s) {
        return s.url().substring(0, s.url().indexOf(BankServer.PATH)) + LOGOS;
    }

    static void register(BankServer s) {
        s.on("DirectDebit_GetInstructions", call -> {
            JSONObject request = call.part("objDirectDebitSearchInfo");
            JSONObject denied = s.requireSession(call, request);
            if (denied != null) return denied;
            JSONArray out = new JSONArray();
            for (JSONObject dd : list(data(s).getJSONArray("DirectDebits"))) {
                if (!dd.getString("CustomerAccountNumber").equals(request.optString("CustomerAccountNumber"))) continue;
                JSONObject row = new JSONObject(dd.toString());
                long last = 0;
                for (JSONObject p : payments(s, dd.getInt("DirectDebitInstructionID"))) last = Math.max(last, date(p, "PaymentReceiveDate"));
                if (last > 0) row.put("LastPaymentDate", "/Date(" + last + "+0000)/");
                out.put(row);
            }
            return BankServer.ok(out);
        });

        s.on("DirectDebit_GetPaymentDetail", call -> {
            JSONObject request = call.part("objDirectDebitSearchInfo");
            JSONObject denied = s.requireSession(call, request);
            if (denied != null) return denied;
            JSONObject dd = instruction(s, request.optInt("DirectDebitInstructionID"));
            if (dd == null || !dd.getString("CustomerAccountNumber").equals(request.optString("AccountNumber"))) {
                return BankServer.error(1, "The direct debit could not be found.");
            }
            JSONArray out = new JSONArray();
            for (JSONObject p : payments(s, dd.getInt("DirectDebitInstructionID"))) out.put(p);
            return BankServer.ok(out);
        });

        s.on("DirectDebit_InstructionCancel", call -> {
            JSONObject request = call.part("objDirectDebitSearchInfo");
            JSONObject denied = s.requireSession(call, request);
            if (denied != null) return denied;
            JSONObject dd = instruction(s, request.optInt("DirectDebitInstructionID"));
            if (dd == null || !dd.getString("CustomerAccountNumber").equals(request.optString("CustomerAccountNumber"))) {
                return BankServer.error(1, "The direct debit could not be found.");
            }
            int status = Integer.parseInt(dd.getString("DirectDebitInstructionStatusCode"));
            if (status >= 6) return BankServer.error(1, "This direct debit can no longer be cancelled.");
            dd.put("DirectDebitInstructionStatusCode", "7").put("CancelReasonCode", request.optString("DirectDebitInstructionReasonCode"));
            return BankServer.ok(null);
        });

        s.on("Agreement_GetPackages", call -> {
            JSONObject request = call.part("objPackageSearchInfo");
            JSONObject denied = s.requireSession(call, request);
            if (denied != null) return denied;
            String accountNumber = request.optString("AccountNumber");
            String current = data(s).getJSONObject("CurrentPackages").optString(accountNumber);
            JSONArray out = new JSONArray();
            for (JSONObject p : list(data(s).getJSONArray("Packages"))) {
                if (p.getString("AgreementCode").equals(current) || !offered(p, accountNumber)) continue;
                out.put(new JSONObject().put("AccountNumber", accountNumber).put("SortCode", request.optString("SortCode"))
                        .put("AgreementCode", p.getString("AgreementCode")).put("PackageDisplayName", p.getString("PackageDisplayName"))
                        .put("AllowPackageSwitchOnceInDays", p.getInt("AllowPackageSwitchOnceInDays")));
            }
            return BankServer.ok(out);
        });

        // The fees of the package named by AgreementCode, else of the account's current package
        s.on("GetSchemeFeesToDisplay", call -> {
            JSONObject request = call.part("objSchemeDisplayFeesSearchInfo");
            JSONObject denied = s.requireSession(call, request);
            if (denied != null) return denied;
            String code = request.optString("AgreementCode");
            if (code.isEmpty()) code = data(s).getJSONObject("CurrentPackages").optString(request.optString("AccountNumber"));
            JSONArray fees = data(s).getJSONObject("Fees").optJSONArray(code);
            return BankServer.ok(fees == null ? new JSONArray() : fees);
        });

        s.on("Agreement_ChangePackage", call -> {
            JSONObject request = call.part("objPackageInfo");
            JSONObject denied = s.requireSession(call, request);
            if (denied != null) return denied;
            String accountNumber = request.optString("AccountNumber");
            if (s.account(accountNumber) == null) return BankServer.error(1, "The account could not be found.");
            long effective = date(request, "PackageEffectiveDate");
            if (effective < startOfToday() + DAY) return BankServer.error(1, "The package can be changed from tomorrow at the earliest.");
            JSONArray changes = data(s).getJSONArray("PackageChanges");
            for (JSONObject c : list(changes)) {
                if (c.getString("AccountNumber").equals(accountNumber)) {
                    return BankServer.error(1, "A package change is already scheduled for this account.");
                }
            }
            changes.put(new JSONObject().put("AccountNumber", accountNumber).put("AgreementCode", request.optString("AgreementCode"))
                    .put("PackageDisplayName", request.optString("PackageDisplayName")).put("PackageEffectiveDate", request.optString("PackageEffectiveDate")));
            return BankServer.ok(null);
        });

        s.on("CardHolder_Enquiry", call -> {
            JSONObject request = call.part("objEnquiryInfo");
            JSONObject denied = s.requireSession(call, request);
            if (denied != null) return denied;
            if (request.optString("Name").trim().isEmpty() || request.optString("Comments").trim().isEmpty()) {
                return BankServer.error(1, "Please give your name and your comments.");
            }
            JSONObject enquiry = new JSONObject();
            for (String key : new String[]{"CardHolderID", "AccountNumber", "SortCode", "Name", "PhoneNumber", "EmailAddress", "Comments", "RequestCallBackRequired"}) {
                enquiry.put(key, request.optString(key));
            }
            data(s).getJSONArray("Enquiries").put(enquiry.put("ReceivedDate", "/Date(" + System.currentTimeMillis() + "+0000)/"));
            return BankServer.ok(null);
        });

        s.on("Scheme_GetLoyaltyRetailers", call -> {
            JSONObject request = call.part("objSearchInfo");
            JSONObject denied = s.requireSession(call, request);
            if (denied != null) return denied;
            return BankServer.ok(data(s).getJSONArray("Retailers"));
        });

        s.serveFiles(LOGOS, exchange -> {
            String name = exchange.getRequestURI().getPath().substring(LOGOS.length());
            String colour = data(s).optJSONObject("RetailerLogoColours").optString(name, null);
            if (colour == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] png = logo(Color.decode(colour));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(png);
            }
        });

        // Moves the amount from the card holder's account to the scheme's savings account once the code is given on "Authorize"
        s.on("Account_WithdrawMoney", call -> {
            JSONObject request = call.part("objInfo");
            JSONObject denied = s.requireSession(call, request);
            if (denied != null) return denied;
            JSONObject savings = data(s).getJSONObject("SchemeSavings");
            JSONObject account = s.account(request.optString("AccountNumber"));
            long amount = request.optLong("Amount");
            if (account == null) return BankServer.error(1, "The account could not be found.");
            if (!savings.getString("AccountNumber").equals(request.optString("SchemeClientAccountNumber"))) {
                return BankServer.error(1, "The savings account could not be found.");
            }
            if (amount <= 0) return BankServer.error(1, "Please enter an amount greater than 0.");
            if (amount > account.getLong("AvailableBalance")) return BankServer.error(1, "You do not have enough funds for this saving.");
            BankServer.Operation save = authorize -> completeWithdrawal(s, request);
            return s.scaRequired(s.startSca(save), null);
        });

        s.on("GetPaypointLocatorDetails", call -> {
            JSONObject denied = s.requireSession(call);
            if (denied != null) return denied;
            String query = call.part("objSitelocatorSearchInfo").optString("Postcode").trim();
            if (query.isEmpty()) return BankServer.error(1, "Please enter a town or postcode.");
            String key = compact(query);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject p : list(data(s).getJSONArray("Paypoints"))) {
                if (compact(p.getString("City")).equals(key) || compact(p.getString("Postcode")).startsWith(key)
                        || key.startsWith(outward(p.getString("Postcode")))) {
                    found.add(p);
                }
            }
            if (found.isEmpty()) return BankServer.ok(new JSONArray());
            double[] centre = centre(s, query, found.get(0));
            List<JSONObject> sites = new ArrayList<>();
            for (JSONObject p : found) {
                double miles = miles(centre[0], centre[1], p.getDouble("Latitude"), p.getDouble("Longitude"));
                sites.add(new JSONObject(p.toString()).put("Miles", Math.round(miles * 100) / 100.0).put("Metres", Math.round(miles * 1609.344)));
            }
            sites.sort((a, b) -> Double.compare(a.optDouble("Miles"), b.optDouble("Miles")));
            return BankServer.ok(new JSONArray(sites));
        });
    }

    /** Completes an authorised saving: the amount leaves the account and is added to the scheme's savings account. */
    static JSONObject completeWithdrawal(BankServer s, JSONObject request) throws Exception {
        JSONObject savings = data(s).getJSONObject("SchemeSavings");
        long amount = request.optLong("Amount");
        JSONObject account = s.account(request.getString("AccountNumber"));
        if (amount > account.getLong("AvailableBalance")) return BankServer.error(1, "You do not have enough funds for this saving.");
        JSONObject t = s.book(account.getString("AccountID"), "Saving to " + savings.getString("Name"), amount, false, 0);
        savings.put("Balance", savings.getLong("Balance") + amount);
        savings.getJSONArray("Deposits").put(new JSONObject().put("FromAccountNumber", account.getString("AccountNumber")).put("Amount", amount)
                .put("TransactionID", t.get("TransactionID")));
        JSONObject r = BankServer.ok(null);
        r.put("TransactionReferenceNo", "SAV" + t.get("TransactionID"));
        return r;
    }

    // ---- helpers ----

    static JSONObject data(BankServer s) {
        return s.file("services");
    }

    /** Checks the session and the signed part's hash; null when the call may go on. */

    private static List<JSONObject> list(JSONArray array) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.getJSONObject(i));
        return out;
    }

    private static boolean offered(JSONObject pack, String accountNumber) throws Exception {
        JSONArray accounts = pack.getJSONArray("Accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getString(i).equals(accountNumber)) return true;
        }
        return false;
    }

    private static JSONObject instruction(BankServer s, int id) throws Exception {
        for (JSONObject dd : list(data(s).getJSONArray("DirectDebits"))) {
            if (dd.getInt("DirectDebitInstructionID") == id) return dd;
        }
        return null;
    }

    /** The instruction's payments, newest first, each with its PaymentReceiveDate. */
    private static List<JSONObject> payments(BankServer s, int instructionId) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : list(data(s).getJSONArray("DirectDebitPayments"))) {
            if (p.getInt("DirectDebitInstructionID") != instructionId) continue;
            if (!p.has("PaymentReceiveDate")) {
                p.put("PaymentReceiveDate", "/Date(" + (System.currentTimeMillis() - p.optLong("DaysAgo") * DAY) + "+0000)/");
            }
            out.add(p);
        }
        out.sort((a, b) -> Long.compare(date(b, "PaymentReceiveDate"), date(a, "PaymentReceiveDate")));
        return out;
    }

    /** A "/Date(ms[+zone])/" field as milliseconds. */
    private static long date(JSONObject o, String key) {
        String d = o.optString(key);
        int end = d.indexOf('+') > 0 ? d.indexOf('+') : d.indexOf(')');
        return Long.parseLong(d.substring(6, end));
    }

    private static long startOfToday() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static String compact(String text) {
        return text.replace(" ", "").toUpperCase(Locale.UK);
    }

    /** A postcode's outward part ("EC1A 1BB" -> "EC1A"). */
    private static String outward(String postcode) {
        String p = postcode.trim().toUpperCase(Locale.UK);
        return p.contains(" ") ? p.substring(0, p.indexOf(' ')) : p;
    }

    /** Where the search is centred: the named town or postcode district, else the first site found. */
    private static double[] centre(BankServer s, String query, JSONObject first) throws Exception {
        for (JSONObject place : list(data(s).getJSONArray("Places"))) {
            String name = compact(place.getString("Name"));
            if (name.equals(compact(query)) || name.equals(outward(query))) {
                return new double[]{place.getDouble("Latitude"), place.getDouble("Longitude")};
            }
        }
        return new double[]{first.getDouble("Latitude"), first.getDouble("Longitude")};
    }

    /** Great-circle distance in miles. */
    private static double miles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A small PNG logo of one colour. */
    private static byte[] logo(Color colour) throws java.io.IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 96; x++) for (int y = 0; y < 96; y++) image.setRGB(x, y, colour.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private ServicesOperations() {
    }
}
