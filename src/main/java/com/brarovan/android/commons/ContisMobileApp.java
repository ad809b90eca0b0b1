/*
 * Keeps per-process session state in fields and per-install choices in SharedPreferences, and the
 * screens reach both through this one object. Login setters fill the session, getBankingRequests
 * turns the token and key into a client, and clearSession (called by onSessionExpired and logout)
 * wipes the session and the data loaded with it. Lifecycle callbacks registered in onCreate track
 * the foreground activity and a started-activity count, which showProgress,
 * showNotificationFromIntent and isAppInBackground read. Feature access rests on one rule in
 * isFeatureAllowed: a screen is allowed unless a matching server entry denies it. Per-account
 * caches are keyed by account number and sort code.
 */
package com.brarovan.android.commons;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.brarovan.android.Activities.Help.HelpActivity;
import com.brarovan.android.Activities.Home.HomeActivity;
import com.brarovan.android.Activities.LoginNewActivity;
import com.brarovan.android.MobileHelpers.DataInfo.AccountInfo;
import com.brarovan.android.MobileHelpers.DataInfo.AppSetting;
import com.brarovan.android.MobileHelpers.DataInfo.CardHolder;
import com.brarovan.android.MobileHelpers.DataInfo.CardPhoto;
import com.brarovan.android.MobileHelpers.DataInfo.FeatureAccess;
import com.brarovan.android.MobileHelpers.DataInfo.MenuState;
import com.brarovan.android.MobileHelpers.DataInfo.MoneyTransfer;
import com.brarovan.android.MobileHelpers.DataInfo.PushRegistration;
import com.brarovan.android.MobileHelpers.DataInfo.ErrorReport;
import com.brarovan.android.MobileHelpers.DataInfo.ServiceRequest;
import com.brarovan.android.MobileHelpers.enums.AppConstants;
import com.brarovan.android.MobileHelpers.enums.MenuItem2;
import com.brarovan.android.MobileHelpers.service.ApiConfig;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.accounts.AccountDetailsFragment;
import com.brarovan.android.cardpin.CardListFragment;
import com.brarovan.android.changepackage.ChangePackageListFragment;
import com.brarovan.android.contactus.ContactUsFragment;
import com.brarovan.android.customersupport.CustomerSupportFragment;
import com.brarovan.android.directdebit.DirectDebitListFragment;
import com.brarovan.android.fees.FeeListFragment;
import com.brarovan.android.paypoint.PaypointListFragment;
import com.brarovan.android.rewards.RewardsFragment;
import com.brarovan.android.savings.SavingsAmountFragment;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.android.fingerprint.FavoriteMenuItemsFragment;
import com.brarovan.android.notification.NotificationListFragment;
import com.brarovan.android.pending.PendingTransactionsFragment;
import com.brarovan.android.sendreceive.SendReceiveMoneyFragment;
import com.brarovan.android.statement.StatementFragment;
import com.brarovan.android.support.AppDatabase;
import com.brarovan.android.support.DeviceInfo;
import com.brarovan.android.userprofile.UserProfileFragment;
import com.brarovan.smartcash.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application object (manifest application). It holds the login session (token, security key,
 * card holder and scheme account), builds the BankingRequests client from it, keeps the data the
 * screens share (accounts, menus, announcements, cached transactions), shows the one progress
 * dialog, and navigates inside HomeActivity through HomeActivity's own methods. Remembered login
 * choices live in the SharedPreferences file PREFS_NAME.
 */
public class ContisMobileApp extends Application {

    private static final String TAG = "ContisMobileApp";

    /**
     * The private preferences file that prefs() opens. It is public so other classes can open the
     * same file.
     */
    public static final String PREFS_NAME = "ContisMobilePrefs";
    /**
     * Public keys in the preferences file, shared with other classes. The strings are what is
     * stored on disk, so changing one loses the value already saved under it.
     */
    public static final String KEY_DEVICE_ID = "SPARE_B";
    public static final String KEY_INSTALL_ID = "SPARE_C";
    public static final String KEY_DISMISSED_UPDATE_VERSION = "SPARE_D";
    public static final String KEY_UPDATE_REMIND_DATE = "SPARE_E";

    /**
     * Private keys in the same file. Changing any of these strings orphans the value already saved
     * under the old one.
     */
    private static final String KEY_REMEMBERED_NAME = "REMEMBERED_NAME";
    private static final String KEY_CREDENTIALS = "SAVED_CREDENTIALS";
    private static final String KEY_REMEMBER_ME = "REMEMBER_ME";
    private static final String KEY_FINGERPRINT_ENABLED = "FINGERPRINT_ENABLED";
    private static final String KEY_SECURE_STORAGE = "SECURE_STORAGE";
    private static final String KEY_SYNCED = "SYNCED";
    private static final String KEY_TUTORIAL_SHOWN = "TUTORIAL_SHOWN";
    private static final String KEY_LOGIN_SUCCESS = "LOGIN_SUCCESS";
    private static final String KEY_QUICK_BUTTON = "QUICK_BUTTON_VISIBLE";
    private static final String KEY_SETTINGS_VERSION = "SETTINGS_VERSION";
    private static final String KEY_MENU_VERSION = "MENU_VERSION";
    private static final String KEY_FAQ_VERSION = "FAQ_VERSION";
    private static final String KEY_PUSH_TOKEN = "PUSH_TOKEN";

    /** Set once the upgrade check has run; mandatoryUpdateMessage holds a blocking upgrade message. */
    public boolean appVersionChecked = false;
    public String mandatoryUpdateMessage = "";

    // Session, filled from the login reply
    private String token = "";
    /**
     * An empty string means no session. getBankingRequests treats null and empty alike as missing.
     */
    private String securityKey = "";
    private Integer cardHolderId = 0;
    private String userName = "";
    private CardHolder cardHolder = null;
    private String schemeAccountNumber = "";
    private String schemeAccountName = "";
    private String schemeSortCode = "";
    private String schemeDisplaySortCode = "";
    private String sortCodeHeaderText = "";
    private boolean multipleSortCodes = false;
    /**
     * Null until login sets it. While it is null, saveVersion writes nothing and isStale reports
     * every key stale, so settings and menus are fetched from the server.
     */
    private Integer mobileDataVersion = null;
    private String address = "";
    /**
     * savePushToken reads this to decide whether to register a new push token at once.
     */
    private boolean loggedIn = false;
    private boolean mpinLogin = false;

    // Data the screens share
    private ArrayList<AccountInfo> accounts = null;
    private AccountInfo selectedAccount = null;
    private int activeAccountIndex = 0;
    private ArrayList<FeatureAccess> features = null;
    private boolean preloaded = false;
    /**
     * Keyed by accountKey. clearSession and navigateHome empty it so the dashboard fetches fresh
     * transactions.
     */
    private final Map<String, ArrayList> cachedTransactions = new HashMap<String, ArrayList>();
    /**
     * A missing entry means the chart is visible (see isChartVisible).
     */
    private final Map<String, Boolean> chartVisible = new HashMap<String, Boolean>();
    private ArrayList announcements = null;
    private ArrayList<MoneyTransfer> sendMoneyList = null;
    private ArrayList<MoneyTransfer> requestMoneyList = null;
    private List<MenuState> homeMenuItems = new ArrayList<MenuState>();
    private List<MenuState> leftMenuItems = new ArrayList<MenuState>();
    /**
     * Null means not computed yet. getFavoriteMenuItems fills it lazily, and clearSession resets
     * it to null.
     */
    private List<MenuState> favoriteMenuItems = null;
    private ArrayList schemeSettings = null;
    private AppDatabase appDatabase = null;
    private CardPhoto primaryPhoto = null;
    private boolean photoLoaded = false;
    private boolean profileLoaded = false;
    private String brand = "";
    private AppConstants.ScreenName screenMode = AppConstants.ScreenName.NONE;
    private int homeTab = 0;
    private boolean envelopesEnabled = false;
    private boolean moneyTransferEnabled = false;
    private boolean contactUsEnabled = false;

    // Activities and flags
    private HomeActivity homeActivity = null;
    /**
     * The last resumed activity, cleared only when that activity is destroyed. It can therefore be
     * paused or stopped when read.
     */
    private Activity currentActivity = null;
    /**
     * Counts started activities minus stopped ones, so 0 means none is visible. On a switch the
     * new activity starts before the old one stops, so the count does not drop to zero in between.
     */
    private int startedActivities = 0;
    private ProgressDialog progressDialog = null;
    /**
     * isAppInBackground reads requestingPermission and externalScreenOpen so that system or
     * external screens do not count as leaving the app.
     */
    private boolean requestingPermission = false;
    private boolean permissionHandled = false;
    private boolean externalScreenOpen = false;

    /**
     * Registers the lifecycle callbacks once per process. They keep currentActivity and
     * startedActivities current for every activity of the app.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            // The resumed activity becomes the host for progress and notification dialogs when the
            // caller has no Activity of its own.
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            public void onActivityDestroyed(Activity activity) {
                // The reference is cleared only if the destroyed activity is the current one, so
                // destroying a background activity keeps the foreground reference.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    /**
     * Every preference access goes through this private-mode file, and every edit here uses apply,
     * which updates memory at once and writes to disk asynchronously.
     */
    private SharedPreferences prefs() {
        return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null-safe emptiness test, used for the token, the key, the base URL and intent extras.
     */
    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    // ---- Session and client -------------------------------------------------------------------

    /**
     * The API client, built with the token and key from login. With requireSession a missing
     * session throws SessionException; a client that cannot be built throws ServiceException.
     */
    public BankingRequests getBankingRequests(boolean requireSession) throws ServiceException, SessionException {
        // The base URL is checked first, so a missing address is a ServiceException even when the
        // session is missing too.
        String baseUrl = ApiConfig.getApiBaseUrl();
        if (isEmpty(baseUrl)) {
            throw new ServiceException("The service address is not configured.");
        }
        // Without requireSession a client is built even with no session, sending null values as
        // empty strings. reportThrowable relies on this to report crashes before login.
        if (requireSession && (isEmpty(token) || isEmpty(securityKey))) {
            throw new SessionException(ResourceHelper.getString(getResources(), R.string.COMMON_ERR_SESSION_EXPIRE));
        }
        // A new client is built on every call and nothing is cached, so a token changed by
        // setToken applies to the next call.
        return new BankingRequests(baseUrl, token == null ? "" : token, securityKey == null ? "" : securityKey);
    }

    /**
     * Builds and discards a client only for its checks. It throws the same exceptions as
     * getBankingRequests and returns normally when the session can be used.
     */
    public void verifySession(boolean requireSession) throws ServiceException, SessionException {
        getBankingRequests(requireSession);
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The session id handed out is the token itself.
     */
    public String getSessionId() {
        return token;
    }

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    /** The security key from login: the AES key for AesCipher and the key of the request hash. */
    public String getEncryptionKey() {
        return securityKey;
    }

    public void setCardHolderId(Integer cardHolderId) {
        this.cardHolderId = cardHolderId;
    }

    public Integer getCardHolderId() {
        return cardHolderId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public String getSchemeCode() {
        return ApiConfig.getSchemeCode();
    }

    /** The login type sent with access changes; nothing records another than the default 0. */
    public Integer getLoginType() {
        return 0;
    }

    public void setCardHolder(CardHolder cardHolder) {
        this.cardHolder = cardHolder;
    }

    public CardHolder getCardHolder() {
        return cardHolder;
    }

    public void setSchemeAccountNumber(String value) {
        this.schemeAccountNumber = value;
    }

    public String getAccountNumber() {
        return schemeAccountNumber;
    }

    public void setSchemeAccountName(String value) {
        this.schemeAccountName = value;
    }

    public String getAccountName() {
        return schemeAccountName;
    }

    public void setSchemeSortCode(String value) {
        this.schemeSortCode = value;
    }

    public String getSortCode() {
        return schemeSortCode;
    }

    public void setSchemeDisplaySortCode(String value) {
        this.schemeDisplaySortCode = value;
    }

    public void setSortCodeHeaderText(String value) {
        this.sortCodeHeaderText = value;
    }

    public void setSchemeSupportMultipleSortCode(boolean value) {
        this.multipleSortCodes = value;
    }

    /**
     * The server's data version from login. isStale compares it with the versions saved after each
     * download.
     */
    public void setMobileDataVersion(Integer version) {
        this.mobileDataVersion = version;
    }

    /** LoginNewActivity passes the card holder's address here. */
    public void setAddress(String value) {
        this.address = value;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /** Forgets the session and everything loaded with it. */
    private void clearSession() {
        // Resets to the initial empty values, so getBankingRequests(true) throws SessionException
        // afterwards. Fields not reset here keep their values across sessions: the user name,
        // scheme account details, address, data version, menus, scheme settings, money-transfer
        // lists, country lists, withdraw methods and schedule frequencies.
        token = "";
        securityKey = "";
        cardHolderId = 0;
        cardHolder = null;
        loggedIn = false;
        mpinLogin = false;
        accounts = null;
        selectedAccount = null;
        activeAccountIndex = 0;
        features = null;
        preloaded = false;
        // These maps are final, so they are emptied rather than replaced.
        cachedTransactions.clear();
        chartVisible.clear();
        announcements = null;
        favoriteMenuItems = null;
        primaryPhoto = null;
        photoLoaded = false;
        profileLoaded = false;
    }

    /** Ends the session and opens the login screen, which then shows the expiry message. */
    public void onSessionExpired() {
        // Hides any progress dialog and wipes the session before leaving, so the login screen
        // starts with no token.
        hideProgress();
        clearSession();
        // A live HomeActivity handles the redirect itself. Otherwise a login activity is started
        // with the SESSION_EXPIRED extra set.
        if (homeActivity != null) {
            homeActivity.redirectToLogin();
        } else {
            startLogin(true);
        }
    }

    /** Logs the user out: tells the server, forgets the session and, with showLogin, opens login. */
    public void logout(boolean showLogin) {
        hideProgress();
        // The server logout runs only when a token exists. The token and key are captured into a
        // client here because clearSession below empties the fields.
        if (!isEmpty(token)) {
            // The client is built directly rather than through getBankingRequests, so no
            // SessionException can arise. The worker thread keeps this client after the fields are
            // cleared.
            final BankingRequests client = new BankingRequests(ApiConfig.getApiBaseUrl(), token, securityKey);
            // The thread is not joined, and a failure reaches only handleException, which logs it.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        client.logout();
                    } catch (Exception e) {
                        handleException(e);
                    }
                }
            }).start();
        }
        // The local session is cleared straight away, without waiting for the server's reply.
        clearSession();
        if (showLogin) {
            // homeActivity is cleared before login starts, so navigation helpers ignore the
            // closing activity. The login screen is started first and the old home is finished
            // after it.
            HomeActivity home = homeActivity;
            homeActivity = null;
            startLogin(false);
            if (home != null) {
                home.finish();
            }
        }
    }

    /** Leaves a screen that runs outside HomeActivity (forgot password) for the login screen. */
    public void goToLogin(Activity activity) {
        // CLEAR_TOP with SINGLE_TOP brings an existing login activity to the front, removing the
        // activities above it, instead of stacking a new one.
        Intent intent = new Intent(activity, LoginNewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    private void startLogin(boolean sessionExpired) {
        Intent intent = new Intent(this, LoginNewActivity.class);
        // NEW_TASK is needed because this context is the Application, not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (sessionExpired) {
            intent.putExtra("SESSION_EXPIRED", true);
        }
        startActivity(intent);
    }

    // ---- Remembered login choices (SharedPreferences) -----------------------------------------

    /** The full name of the last user who logged in; "" forgets it. */
    public void saveRememberedName(String fullName) {
        // Null is stored as "", so hasRememberedName tests only for emptiness.
        prefs().edit().putString(KEY_REMEMBERED_NAME, fullName == null ? "" : fullName).apply();
    }

    public String getRememberedName() {
        return prefs().getString(KEY_REMEMBERED_NAME, "");
    }

    public boolean hasRememberedName() {
        return !getRememberedName().isEmpty();
    }

    public void saveCredentials(String credentials) {
        prefs().edit().putString(KEY_CREDENTIALS, credentials == null ? "" : credentials).apply();
    }

    public String getSavedCredentials() {
        return prefs().getString(KEY_CREDENTIALS, "");
    }

    public boolean hasSavedCredentials() {
        return !getSavedCredentials().isEmpty();
    }

    public void saveRememberMe(boolean remember) {
        prefs().edit().putBoolean(KEY_REMEMBER_ME, remember).apply();
    }

    public boolean isRememberMeEnabled() {
        return prefs().getBoolean(KEY_REMEMBER_ME, false);
    }

    /** Set when the session was opened with the mPIN or a fingerprint; isMpinLogin reads it. */
    public void setMpinEnabled(boolean enabled) {
        this.mpinLogin = enabled;
    }

    /** Whether this session was opened with the mPIN (re-checks then ask for the mPIN, not the password). */
    public boolean isMpinLogin() {
        return mpinLogin;
    }

    /** An mPIN is registered on this device when the holder's name was remembered at its registration/login. */
    public boolean isMpinRegistered() {
        return hasRememberedName();
    }

    public void setMpinRegistered(boolean registered) {
        // Only false has an effect: it clears the remembered name that isMpinRegistered reads.
        // True changes nothing because registration is recorded by saving the name.
        if (!registered) {
            saveRememberedName("");
        }
    }

    /** The MPinRegistrationID of this device's mPIN registration, sent by change and deregister. */
    public Integer getMpinRegistrationId() {
        // The id is stored as a string. A value that is not an integer reads as 0, the same as no
        // registration.
        try {
            return Integer.valueOf(prefs().getString("MPIN_REGISTRATION_ID", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setMpinRegistrationId(String registrationId) {
        // A null or empty id is stored as "0", which getMpinRegistrationId returns as 0.
        prefs().edit().putString("MPIN_REGISTRATION_ID", isEmpty(registrationId) ? "0" : registrationId).apply();
    }

    /** The help assistant switch of the settings screen (on by default). */
    public boolean isHelpEnabled() {
        return prefs().getBoolean("HELP_ENABLED", true);
    }

    public void setHelpEnabled(boolean enabled) {
        prefs().edit().putBoolean("HELP_ENABLED", enabled).apply();
    }

    public void enableHelp() {
        setHelpEnabled(true);
    }

    public void disableHelp() {
        setHelpEnabled(false);
    }

    public void setFingerprintEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_FINGERPRINT_ENABLED, enabled).apply();
    }

    public boolean isFingerprintEnabled() {
        return prefs().getBoolean(KEY_FINGERPRINT_ENABLED, false);
    }

    public void setSecureStorage(boolean available) {
        prefs().edit().putBoolean(KEY_SECURE_STORAGE, available).apply();
    }

    public void setSynced(boolean synced) {
        prefs().edit().putBoolean(KEY_SYNCED, synced).apply();
    }

    public boolean isSynced() {
        return prefs().getBoolean(KEY_SYNCED, false);
    }

    public void setTutorialShown(boolean shown) {
        prefs().edit().putBoolean(KEY_TUTORIAL_SHOWN, shown).apply();
    }

    public void saveLoginSuccess(boolean value) {
        prefs().edit().putBoolean(KEY_LOGIN_SUCCESS, value).apply();
    }

    // ---- Stored data versions -----------------------------------------------------------------

    // BankingRequests calls saveSettingsVersion after storing the scheme settings, saveMenuVersion
    // after storing the menus and saveFaqVersion after storing the FAQs.
    public void saveSettingsVersion() {
        saveVersion(KEY_SETTINGS_VERSION);
    }

    public void saveMenuVersion() {
        saveVersion(KEY_MENU_VERSION);
    }

    public void saveFaqVersion() {
        saveVersion(KEY_FAQ_VERSION);
    }

    /**
     * Records the current server data version under the given key. With no version known nothing
     * is written, so the data stays stale.
     */
    private void saveVersion(String key) {
        if (mobileDataVersion != null) {
            prefs().edit().putInt(key, mobileDataVersion).apply();
        }
    }

    private boolean isStale(String key) {
        // The null check comes first because mobileDataVersion is unboxed in the comparison.
        // MIN_VALUE as the default makes a key that was never saved stale. Example: saved 7 and
        // login reports 8, so it is stale; after the matching save the key holds 8 and is fresh.
        return mobileDataVersion == null || prefs().getInt(key, Integer.MIN_VALUE) != mobileDataVersion;
    }

    public boolean shouldLoadSettingsFromServer() {
        return isStale(KEY_SETTINGS_VERSION);
    }

    public boolean shouldLoadMenuFromServer() {
        return isStale(KEY_MENU_VERSION);
    }

    public void setAppDatabase(AppDatabase database) {
        this.appDatabase = database;
    }

    public void setSchemeSettings(ArrayList settings) {
        this.schemeSettings = settings;
    }

    /** The value of the scheme setting with this id (HelpSetting codes), "" when the scheme has none. */
    public String getSettingValue(int settingId) {
        // A linear scan in which the first setting with a matching id wins. Items are cast to
        // AppSetting, so a list of any other type throws ClassCastException.
        if (schemeSettings != null) {
            for (Object item : schemeSettings) {
                if (((AppSetting) item).settingId == settingId) {
                    return ((AppSetting) item).getSettingValue();
                }
            }
        }
        return "";
    }

    // ---- Activities, progress and errors ------------------------------------------------------

    public void setHomeActivity(HomeActivity activity) {
        this.homeActivity = activity;
    }

    public HomeActivity getHomeActivity() {
        return homeActivity;
    }

    /** Shows the progress dialog on the given activity, or else on the activity in front. */
    public void showProgress(Context context) {
        // A context that is not an Activity, such as the Application, falls back to the foreground
        // activity. A missing or finishing activity gets no dialog because the dialog could not
        // attach to it.
        Activity activity = context instanceof Activity ? (Activity) context : currentActivity;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Keeps at most one dialog. One already showing on the same activity is reused, and one on
        // another activity is dismissed first.
        if (progressDialog != null && progressDialog.isShowing()) {
            if (progressDialog.getOwnerActivity() == activity) {
                return;
            }
            hideProgress();
        }
        // Indeterminate and not cancelable, so it stays until hideProgress runs. onSessionExpired
        // and logout also call hideProgress. Every showProgress needs a matching hideProgress.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setOwnerActivity(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null) {
            // The reference is dropped even if dismiss throws, so the next showProgress always
            // creates a new dialog.
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                // the owner activity is already gone
            }
            progressDialog = null;
        }
    }

    /** Logs an exception that a screen could not handle. */
    public void handleException(Throwable throwable) {
        // String.valueOf keeps a null message from failing. The throwable itself is passed so that
        // its stack trace is logged.
        Log.e(TAG, throwable == null ? "unknown error" : String.valueOf(throwable.getMessage()), throwable);
    }

    /**
     * Reports a crash to the server (Application_PostError): the error, its stack trace, the
     * device and the app version. CrashHandler calls it before the process ends, so it waits a
     * few seconds for the report to go.
     */
    public void reportThrowable(Throwable throwable) {
        // The error is logged locally first, so it is kept even if sending fails. A null throwable
        // throws inside the try below and is only logged.
        handleException(throwable);
        try {
            // requireSession is false, so reports go out even without a login. A missing base URL
            // throws here and ends in the catch below.
            final BankingRequests client = getBankingRequests(false);
            final ErrorReport report = new ErrorReport();
            StringWriter trace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(trace));
            // A null id becomes 0 because ErrorReport.buildPayload calls toString on it.
            report.setCardHolderId(cardHolderId == null ? 0 : cardHolderId);
            report.setDeviceInfo(DeviceInfo.getDeviceDescription());
            report.setErrorDetails(trace.toString());
            report.setErrorMessage(String.valueOf(throwable));
            report.setGeneratedDate(new Date());
            report.setAppVersion(DeviceInfo.getVersion());
            // The report is sent on its own thread, and join(5000) blocks the caller for at most
            // five seconds. A report still in flight after that is not waited for.
            Thread sender = new Thread(new Runnable() {
                public void run() {
                    try {
                        client.postError(report);
                    } catch (Exception e) {
                        Log.e(TAG, "crash report not sent", e);
                    }
                }
            });
            sender.start();
            sender.join(5000);
        } catch (Exception e) {
            Log.e(TAG, "crash report not sent", e);
        }
    }

    // ---- Push notifications -------------------------------------------------------------------

    /** The install's push token, "" until the push service hands one over. */
    public String getDeviceToken() {
        return prefs().getString(KEY_PUSH_TOKEN, "");
    }

    /** Keeps a new push token and, when a user is logged in, registers it for them (UpdatePushToken). */
    public void savePushToken(String pushToken) {
        // The token is saved before the checks, so it is kept even when it cannot be registered
        // now.
        prefs().edit().putString(KEY_PUSH_TOKEN, pushToken == null ? "" : pushToken).apply();
        // Registration needs a logged-in user and a non-empty token.
        if (!loggedIn || isEmpty(pushToken)) {
            return;
        }
        final PushRegistration request = new PushRegistration();
        request.setCardHolderId(cardHolderId);
        request.setDeviceId(AppUtils.getDeviceId(this));
        request.setPushToken(pushToken);
        try {
            // With requireSession true, a missing session throws SessionException. The catch below
            // logs it and the request is not sent.
            final BankingRequests client = getBankingRequests(true);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        client.updatePushToken(request);
                    } catch (Exception e) {
                        handleException(e);
                    }
                }
            }).start();
        } catch (Exception e) {
            handleException(e);
        }
    }

    /** Shows a tapped push message (the intent's Title and Body) on the screen in front. */
    public void showNotificationFromIntent(Intent intent) {
        // Falls back to HomeActivity when no activity is tracked. A missing Body shows nothing,
        // and a missing Title shows as "".
        Activity activity = currentActivity != null ? currentActivity : homeActivity;
        String body = intent.getStringExtra("Body");
        if (activity == null || activity.isFinishing() || isEmpty(body)) {
            return;
        }
        String title = intent.getStringExtra("Title");
        AppUtils.showMessageDialog(activity, title == null ? "" : title, body);
    }

    public void setRequestingPermission(boolean requesting) {
        this.requestingPermission = requesting;
    }

    public void setPermissionHandled(boolean handled) {
        this.permissionHandled = handled;
    }

    /** Set while the user is in another app's screen (camera, gallery) opened from here. */
    public void setExternalScreenOpen(boolean open) {
        this.externalScreenOpen = open;
    }

    /** True when no activity of the app is started, unless a permission or external screen is up. */
    public boolean isAppInBackground() {
        // Example: the started count is 0 while a permission prompt is up, so the result is false.
        // A permission dialog or camera screen does not count as the app being in the background.
        return startedActivities <= 0 && !requestingPermission && !externalScreenOpen;
    }

    public boolean isLogoutOnBackgroundEnabled() {
        return true;
    }

    // ---- HomeActivity screens -----------------------------------------------------------------

    public void showFragment(Fragment fragment) {
        // Each navigation helper does nothing when no HomeActivity is registered, that is before
        // setHomeActivity runs or after logout clears it.
        if (homeActivity != null) {
            homeActivity.showFragment(fragment);
        }
    }

    public void showFragment(Fragment fragment, boolean visibleOnBack) {
        if (homeActivity != null) {
            homeActivity.showFragmentWithBackStack(fragment, visibleOnBack);
        }
    }

    public void closeFragment(Fragment fragment) {
        if (homeActivity != null) {
            homeActivity.handleFragmentBack(fragment);
        }
    }

    /** Back to the home dashboard. */
    public void navigateHome() {
        if (homeActivity != null) {
            // the dashboard reads the accounts and their newest transactions again (a payment may have changed them)
            preloaded = false;
            cachedTransactions.clear();
            homeActivity.navigateBack();
        }
    }

    public void setScreenTitle(String title) {
        if (homeActivity != null) {
            homeActivity.setToolbarTitle(title);
        }
    }

    public void setScreenMode(AppConstants.ScreenName mode) {
        this.screenMode = mode;
    }

    public void selectHomeTab(int index) {
        this.homeTab = index;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void showQuickButton() {
        // The button is shown only when the saved choice allows it, which is visible by default.
        // hideQuickButton ignores the saved choice.
        if (homeActivity != null && prefs().getBoolean(KEY_QUICK_BUTTON, true)) {
            homeActivity.setDragButtonVisibility(View.VISIBLE);
        }
    }

    public void hideQuickButton() {
        if (homeActivity != null) {
            homeActivity.setDragButtonVisibility(View.GONE);
        }
    }

    /** Rebuilds HomeActivity's options menu once the accounts are known. */
    public void setAcctMenu() {
        if (homeActivity != null) {
            // invalidateOptionsMenu makes the activity build its options menu again on the next
            // pass.
            homeActivity.invalidateOptionsMenu();
        }
    }

    public void setQuickButtonVisible(boolean visible) {
        prefs().edit().putBoolean(KEY_QUICK_BUTTON, visible).apply();
    }

    /** The floating quick button opens the favourite menu items. */
    public void onQuickButtonClicked() {
        FavoriteMenuItemsFragment fragment = new FavoriteMenuItemsFragment();
        Bundle args = new Bundle();
        args.putBoolean("IsFromHome", true);
        fragment.setArguments(args);
        showFragment(fragment);
    }

    /** Opens the screen of a menu item; visibleOnBack keeps it on the back stack. */
    public void openMenuItem(MenuState item, boolean visibleOnBack) {
        // Several ids (main, home-page and footer variants) map to one screen, and the first
        // matching branch wins. Home ids do not open a fragment: they return to the dashboard. An
        // id with no branch shows a feature-not-available message with the item's title.
        if (item == null || homeActivity == null) {
            return;
        }
        // The screen id alone chooses the fragment. The item's title only labels it.
        int id = item.getScreenId();
        Fragment fragment = null;
        if (id == MenuItem2.Home.getId() || id == MenuItem2.Home_HomePage.getId() || id == MenuItem2.Home_Footer.getId()) {
            navigateHome();
            return;
        } else if (id == MenuItem2.Statement.getId() || id == MenuItem2.Statement_HomePage.getId()
                || id == MenuItem2.Statement_Footer.getId() || id == MenuItem2.Recent_Transactions.getId()) {
            fragment = new StatementFragment();
        } else if (id == MenuItem2.Profile.getId() || id == MenuItem2.Profile_HomePage.getId()) {
            fragment = new UserProfileFragment();
        } else if (id == MenuItem2.Account_Detail.getId() || id == MenuItem2.Account_Detail_HomePage.getId()) {
            fragment = new AccountDetailsFragment();
        } else if (id == MenuItem2.Help.getId() || id == MenuItem2.Help_HomePage.getId()) {
            fragment = new com.brarovan.android.faqs.FaqsFragment();
        }
        else if (id == MenuItem2.Pending_Transactions.getId() || id == MenuItem2.Pending_Transactions_HomePage.getId()) {
            fragment = new PendingTransactionsFragment();
        }
        else if (id == MenuItem2.Direct_Debit.getId() || id == MenuItem2.Direct_Debit_HomePage.getId()) {
            fragment = new DirectDebitListFragment();
        } else if (id == MenuItem2.ChangePackage.getId() || id == MenuItem2.ChangePackage_HomePage.getId()) {
            fragment = new ChangePackageListFragment();
        } else if (id == MenuItem2.Account_Fees.getId() || id == MenuItem2.Account_Fees_HomePage.getId()) {
            fragment = new FeeListFragment();
        } else if (id == MenuItem2.ContactUs.getId() || id == MenuItem2.ContactUs_HomePage.getId()) {
            fragment = new ContactUsFragment();
        } else if (id == MenuItem2.CustomerService.getId() || id == MenuItem2.CustomerService_HomePage.getId()) {
            fragment = new CustomerSupportFragment();
        } else if (id == MenuItem2.Rewards.getId() || id == MenuItem2.Rewards_HomePage.getId()) {
            fragment = new RewardsFragment();
        } else if (id == MenuItem2.Savings.getId() || id == MenuItem2.Savings_HomePage.getId()) {
            fragment = new SavingsAmountFragment();
        } else if (id == MenuItem2.PaypointLocator.getId() || id == MenuItem2.PaypointLocator_HomePage.getId()) {
            fragment = new PaypointListFragment();
        }
        else if (id == MenuItem2.SendMoney.getId() || id == MenuItem2.SendMoney_Footer.getId() || id == MenuItem2.SendMoney_HomePage.getId()
                || id == MenuItem2.RequestMoney.getId() || id == MenuItem2.RequestMoney_Footer.getId() || id == MenuItem2.RequestMoney_HomePage.getId()) {
            // Send and request ids share one fragment, and the IsSendMoney argument below tells it
            // which mode to use.
            fragment = new SendReceiveMoneyFragment();
        } else if (id == MenuItem2.Notifications.getId() || id == MenuItem2.Notifications_HomePage.getId()) {
            fragment = new NotificationListFragment();
        }
        else if (id == MenuItem2.MyCards.getId() || id == MenuItem2.MyCards_HomePage.getId()) {
            fragment = new CardListFragment();
        }
        else if (id == MenuItem2.Converter.getId() || id == MenuItem2.Converter_HomePage.getId()) {
            fragment = new com.brarovan.android.converter.ConverterFragment();
        } else if (id == MenuItem2.Manage_Quick_Balance.getId() || id == MenuItem2.Manage_Quick_Balance_HomePage.getId()) {
            fragment = new com.brarovan.android.quickbalance.QuickBalanceManageFragment();
        }
        else if (id == MenuItem2.Transfer.getId() || id == MenuItem2.Transfer_HomePage.getId() || id == MenuItem2.Transfer_Footer.getId()) {
            fragment = new com.brarovan.android.payment.PaymentListFragment();
        }
        else if (id == MenuItem2.Manage_Envelope_balances.getId() || id == MenuItem2.Manage_Envelope_balances_HomePage.getId()) {
            fragment = new com.brarovan.android.envelope.EnvelopeBalancesFragment();
        }
        else if (id == MenuItem2.App_Settings.getId() || id == MenuItem2.App_Settings_HomePage.getId()) {
            fragment = new com.brarovan.android.fingerprint.SettingsListFragment();
        }
        else if (id == MenuItem2.Standing_Orders.getId() || id == MenuItem2.Standing_Orders_HomePage.getId()) {
            fragment = new com.brarovan.android.standingorder.StandingOrderListFragment();
        }
        else if (id == MenuItem2.Push_Notification.getId() || id == MenuItem2.Push_Notification_HomePage.getId()) {
            fragment = new com.brarovan.android.pushalert.PushAlertFragment();
        }
        else if (id == MenuItem2.Manage_Envelopes.getId() || id == MenuItem2.Manage_Envelopes_HomePage.getId()) {
            fragment = new com.brarovan.android.envelope.EnvelopesFragment();
        }

        if (fragment == null) {
            AppUtils.showMessage(homeActivity, ResourceHelper.getFormattedString(getResources(),
                    R.string.COMMON_ERR_FEATURE_NOT_AVAILABLE, item.getTitle()));
            return;
        }
        // Every opened fragment receives MenuID, the title, IsSendMoney, and whether the selected
        // account allows the feature. Access is passed as an argument, so the screen opens even
        // when isFeatureAvailable is false.
        Bundle args = new Bundle();
        args.putInt("MenuID", id);
        args.putString("strMenuTitle", item.getTitle());
        args.putBoolean("isFeatureAvailable", isMenuItemVisible(item, getSelectedAccount()));
        args.putBoolean("IsSendMoney", id == MenuItem2.SendMoney.getId() || id == MenuItem2.SendMoney_Footer.getId() || id == MenuItem2.SendMoney_HomePage.getId());
        fragment.setArguments(args);
        showFragment(fragment, visibleOnBack);
    }

    // ---- Menus --------------------------------------------------------------------------------

    public void setHomeMenuItems(List items) {
        // A raw List is accepted and cast without a check, so the items must be MenuState or later
        // reads throw ClassCastException. Null becomes an empty list, so getMenuItems never
        // returns null.
        this.homeMenuItems = items == null ? new ArrayList<MenuState>() : (List<MenuState>) items;
    }

    /** The home-page menu. */
    public List<MenuState> getMenuItems() {
        return homeMenuItems;
    }

    public void setLeftMenuItems(List items) {
        this.leftMenuItems = items == null ? new ArrayList<MenuState>() : (List<MenuState>) items;
    }

    /** The side (drawer) menu. */
    public List<MenuState> getLeftMenuItems() {
        return leftMenuItems;
    }

    /** The favourite items: those saved, else the first four home items. */
    public List<MenuState> getFavoriteMenuItems() {
        // Computed once, then cached until clearSession or saveFavoriteMenuItems replaces it.
        if (favoriteMenuItems == null) {
            ArrayList<MenuState> items = new ArrayList<MenuState>();
            // Uses the database given to setAppDatabase, else the one from
            // AppDatabase.getInstance.
            AppDatabase database = appDatabase != null ? appDatabase : AppDatabase.getInstance(this);
            if (database.isFavMenuInserted()) {
                items.addAll(database.loadFavMenus());
            } else {
                // The default is the first four home items, skipping the Home entries. Example:
                // home items Home, Statement, Profile, Help, Transfer and Fees give Statement,
                // Profile, Help and Transfer.
                for (MenuState item : homeMenuItems) {
                    if (items.size() >= 4) {
                        break;
                    }
                    if (item.getScreenId() != MenuItem2.Home.getId() && item.getScreenId() != MenuItem2.Home_HomePage.getId()) {
                        items.add(item);
                    }
                }
            }
            favoriteMenuItems = items;
        }
        return favoriteMenuItems;
    }

    public void saveFavoriteMenuItems(List items) {
        // Copies into a new list, so later changes to the caller's list have no effect here. A
        // null list throws NullPointerException.
        this.favoriteMenuItems = new ArrayList<MenuState>(items);
    }

    /** The features HomeFragment fetched for the card holder's accounts (Account_GetFeatures). */
    public void setFeatures(ArrayList<FeatureAccess> states) {
        this.features = states;
    }

    /**
     * The payment entries (transfer, send, request, standing orders, direct debits), one per
     * screen, home-page items first, that the selected account allows.
     */
    public ArrayList getPaymentMenuItems() {
        // Home items are scanned before side-menu items, so a screen found in both menus is taken
        // from the home menu.
        ArrayList<MenuState> source = new ArrayList<MenuState>(homeMenuItems);
        source.addAll(leftMenuItems);
        ArrayList<MenuState> items = new ArrayList<MenuState>();
        ArrayList<Integer> screens = new ArrayList<Integer>();
        for (MenuState item : source) {
            int group = item.getGroupIndex();
            // An item is kept when its group index is one of the five payment screen ids, the
            // group is not yet taken, and the selected account allows it.
            if ((group == MenuItem2.Transfer.getId() || group == MenuItem2.SendMoney.getId()
                    || group == MenuItem2.RequestMoney.getId() || group == MenuItem2.Standing_Orders.getId()
                    || group == MenuItem2.Direct_Debit.getId())
                    && !screens.contains(group) && isMenuItemVisible(item, getSelectedAccount())) {
                screens.add(group);
                items.add(item);
            }
        }
        return items;
    }

    // ---- Accounts and features ----------------------------------------------------------------

    /**
     * Loads the card holder's accounts and their features (runs on a worker thread). The main
     * account comes first.
     */
    public void preloadAccountData() throws Exception {
        // Needs a session and throws SessionException without one. A failed or empty reply keeps
        // the previous list instead of clearing it.
        BankingRequests client = getBankingRequests(true);
        ServiceRequest request = new ServiceRequest();
        request.setCardHolderId(cardHolderId);
        ApiResult result = client.getAccountInfo(request);
        if (result != null && result.isSuccess() && result.getItems() != null) {
            accounts = result.getItems();
        }
        ApiResult featureResult = client.getAccountFeatures(request);
        if (featureResult != null && featureResult.isSuccess() && featureResult.getItems() != null) {
            features = featureResult.getItems();
        }
        // preloaded depends only on the accounts. If the feature call fails, features stays as it
        // was; after clearSession that is null, which allows every screen.
        preloaded = accounts != null;
    }

    public boolean isPreloaded() {
        return preloaded;
    }

    /** Selects an account once the accounts are loaded (the first, unless one is selected). */
    public void prepareAccounts() {
        // A selection still in the list is kept; contains uses AccountInfo.equals. Otherwise the
        // selection resets to index 0 and the first account.
        if (accounts == null || accounts.isEmpty()) {
            return;
        }
        if (selectedAccount == null || !accounts.contains(selectedAccount)) {
            activeAccountIndex = 0;
            selectedAccount = accounts.get(0);
        }
    }

    public ArrayList<AccountInfo> getAccounts() {
        return accounts;
    }

    public void setSelectedAccount(AccountInfo account) {
        this.selectedAccount = account;
    }

    /** The selected account, else the first account. */
    public AccountInfo getSelectedAccount() {
        // The fallback is not stored, so selectedAccount stays null until it is set. The result is
        // null when no accounts are loaded.
        if (selectedAccount == null && accounts != null && !accounts.isEmpty()) {
            return accounts.get(0);
        }
        return selectedAccount;
    }

    /** Whether a screen shows its account header: only when there is more than one account to pick from. */
    public boolean isApplicationHeaderVisible() {
        return accounts != null && accounts.size() > 1;
    }

    /** The currency code (ISO numeric) of the selected account. */
    public String getAccountCurrency() {
        AccountInfo account = getSelectedAccount();
        // Returns "" when no account is loaded.
        return account == null ? "" : account.getCurrencyCode();
    }

    public void setActiveAccountIndex(int index) {
        this.activeAccountIndex = index;
    }

    public int getActiveAccountIndex() {
        return activeAccountIndex;
    }

    /** Whether the server's feature list allows a screen for an account (allowed when not listed). */
    private boolean isFeatureAllowed(List<FeatureAccess> list, int featureId, AccountInfo account) {
        // A null list, meaning features are not loaded, allows every screen. Otherwise the first
        // entry with this id that applies to the account decides. No such entry means allowed.
        // Example: entries (5, account A, denied) and (5, no account, allowed) deny account A and
        // allow account B.
        if (list == null) {
            return true;
        }
        for (FeatureAccess feature : list) {
            if (feature.getFeatureId() != featureId) {
                continue;
            }
            // An entry with no account number applies to every account, and a null account matches
            // any entry. Numbers are compared in the getAccountNumberText(false) form, the same
            // form used for requests and cache keys.
            if (account == null || isEmpty(feature.getAccountNumber())
                    || feature.getAccountNumber().equals(account.getAccountNumberText(false))) {
                return feature.isAllowed();
            }
        }
        return true;
    }

    public ArrayList<FeatureAccess> getFeatures() {
        return features;
    }

    /**
     * Checks the permissions argument, not the stored features.
     */
    public Boolean checkMenuItemAccess(MenuState item, ArrayList<FeatureAccess> permissions) {
        return isFeatureAllowed(permissions, item.getScreenId(), getSelectedAccount());
    }

    /** Fetches the features of an account (worker thread) and says whether the item is allowed. */
    public Boolean loadFeatureAccess(MenuState item, AccountInfo account) throws Exception {
        // Makes a network call, so it must run off the main thread. A successful reply replaces
        // the stored features for every screen, so later isMenuItemVisible calls use this
        // account's list. A failed reply keeps the old list.
        BankingRequests client = getBankingRequests(true);
        ServiceRequest request = new ServiceRequest();
        request.setCardHolderId(cardHolderId);
        if (account != null) {
            request.setAccountNumber(account.getAccountNumberText(false));
            request.setSortCode(account.getSortCode());
        }
        ApiResult result = client.getAccountFeatures(request);
        if (result != null && result.isSuccess() && result.getItems() != null) {
            features = result.getItems();
        }
        return isFeatureAllowed(features, item.getScreenId(), account);
    }

    public boolean isMenuItemVisible(MenuState item, AccountInfo account) {
        return isFeatureAllowed(features, item.getScreenId(), account);
    }

    /** The accounts that allow the item's screen. */
    public ArrayList<AccountInfo> getAccountsForItem(MenuState item) {
        ArrayList<AccountInfo> list = new ArrayList<AccountInfo>();
        if (accounts != null) {
            for (AccountInfo account : accounts) {
                // no item (the Transfer screens' account picker): every account
                if (item == null || isFeatureAllowed(features, item.getScreenId(), account)) {
                    list.add(account);
                }
            }
        }
        return list;
    }

    // ---- Payments -----------------------------------------------------------------------------

    private final Map<String, ArrayList<com.brarovan.android.MobileHelpers.DataInfo.WithdrawMethod>> withdrawMethods = new HashMap<String, ArrayList<com.brarovan.android.MobileHelpers.DataInfo.WithdrawMethod>>();
    /**
     * These caches live for the whole process: clearSession does not reset them, and null means
     * not loaded.
     */
    private ArrayList<com.brarovan.android.MobileHelpers.DataInfo.CountryInfo> recipientCountries = null;
    private ArrayList<com.brarovan.android.MobileHelpers.DataInfo.CountryInfo> internationalCountries = null;

    /** The withdraw methods (with charges) loaded for the account, or null before they are loaded. */
    public ArrayList<com.brarovan.android.MobileHelpers.DataInfo.WithdrawMethod> getWithdrawMethods(AccountInfo account) {
        // A null account uses the key "", which every null-account call shares.
        return withdrawMethods.get(accountKey(account));
    }

    public void setWithdrawMethods(ArrayList<com.brarovan.android.MobileHelpers.DataInfo.WithdrawMethod> methods, AccountInfo account) {
        withdrawMethods.put(accountKey(account), methods);
    }

    /** Payments to UK and international banks: for the accounts the item allows, except virtual ones. */
    public boolean isUkTransferEnabled(MenuState item, AccountInfo account) {
        // Virtual-card accounts are excluded whatever the features say. With no item, only the
        // account type is checked.
        return account != null && account.getUserAccountType() != com.brarovan.android.MobileHelpers.enums.CardType.Virtual.getCode()
                && (item == null || isFeatureAllowed(features, item.getScreenId(), account));
    }

    /** Payees at this bank need (and show) a sort code only when the scheme has several sort codes. */
    public boolean isSortCodeRequired() {
        return multipleSortCodes;
    }

    /** Countries a bank payment can go to (Scheme_GetBankPaymentRecipientCountryList), once loaded. */
    public ArrayList<com.brarovan.android.MobileHelpers.DataInfo.CountryInfo> getRecipientCountries() {
        return recipientCountries;
    }

    public void setRecipientCountries(ArrayList<com.brarovan.android.MobileHelpers.DataInfo.CountryInfo> countries) {
        this.recipientCountries = countries;
    }

    /** Countries an international payee can be set up in, once loaded. */
    public ArrayList<com.brarovan.android.MobileHelpers.DataInfo.CountryInfo> getInternationalCountries() {
        return internationalCountries;
    }

    public void setInternationalCountries(ArrayList<com.brarovan.android.MobileHelpers.DataInfo.CountryInfo> countries) {
        this.internationalCountries = countries;
    }

    /** The accounts that allow a transaction of this type (AppConstants.TransactionType code). */
    public ArrayList<AccountInfo> getAccountsForTransaction(int transactionType) {
        ArrayList<AccountInfo> list = new ArrayList<AccountInfo>();
        if (accounts != null) {
            for (AccountInfo account : accounts) {
                if (isAccountAllowed(transactionType, account)) {
                    list.add(account);
                }
            }
        }
        return list;
    }

    public boolean isAccountAllowed(int transactionType, AccountInfo account) {
        // The transaction type code is looked up in the same feature list as screen ids, so an
        // entry with that id decides.
        return isFeatureAllowed(features, transactionType, account);
    }

    public boolean hasTransactionAccess() {
        return isFeatureAllowed(features, MenuItem2.Recent_Transactions.getId(), getSelectedAccount());
    }

    private static String accountKey(AccountInfo account) {
        // Example: account number 12345678 with sort code 112233 gives "12345678/112233". Two
        // account objects with the same number and sort code share every cached entry.
        return account == null ? "" : account.getAccountNumberText(false) + "/" + account.getSortCode();
    }

    public void cacheTransactions(ArrayList transactions, AccountInfo account) {
        // Replaces any earlier list for the account. A stored null reads back as null, the same as
        // nothing cached.
        cachedTransactions.put(accountKey(account), transactions);
    }

    public ArrayList getCachedTransactions(AccountInfo account) {
        return cachedTransactions.get(accountKey(account));
    }

    public void setChartVisible(boolean visible, AccountInfo account) {
        chartVisible.put(accountKey(account), visible);
    }

    public boolean isChartVisible(AccountInfo account) {
        Boolean visible = chartVisible.get(accountKey(account));
        // A missing entry counts as visible, so every chart shows again after clearSession.
        return visible == null || visible;
    }

    // ---- Other shared data --------------------------------------------------------------------

    /** Money sent to this card holder and not yet received (Notifications). */
    public ArrayList<MoneyTransfer> getSendMoneyList() {
        return sendMoneyList;
    }

    public void setSendMoneyList(ArrayList<MoneyTransfer> list) {
        this.sendMoneyList = list;
    }

    /** Requests for money made of this card holder and not yet paid or rejected (Notifications). */
    public ArrayList<MoneyTransfer> getRequestMoneyList() {
        return requestMoneyList;
    }

    public void setRequestMoneyList(ArrayList<MoneyTransfer> list) {
        this.requestMoneyList = list;
    }

    public void setAnnouncements(ArrayList announcements) {
        this.announcements = announcements;
    }

    public ArrayList getAnnouncements() {
        return announcements;
    }

    public void setPrimaryPhoto(CardPhoto photo) {
        this.primaryPhoto = photo;
    }

    public CardPhoto getPrimaryPhoto() {
        return primaryPhoto;
    }

    public void setPhotoLoaded(boolean loaded) {
        this.photoLoaded = loaded;
    }

    public boolean isPhotoLoaded() {
        return photoLoaded;
    }

    public void setProfileLoaded(boolean loaded) {
        this.profileLoaded = loaded;
    }

    public boolean isProfileLoaded() {
        return profileLoaded;
    }

    public void setEnvelopesEnabled(boolean enabled) {
        this.envelopesEnabled = enabled;
    }

    /** Whether the scheme offers envelopes (standing orders can then be tied to a bill envelope). */
    public boolean isEnvelopeEnabled() {
        return envelopesEnabled;
    }

    /** Standing-order frequencies (SO_GetScheduleFrequency), cached once loaded. */
    private ArrayList scheduleFrequencies = null;

    public ArrayList getScheduleFrequencies() {
        // Null until it is set, and clearSession does not reset it.
        return scheduleFrequencies;
    }

    public void setScheduleFrequencies(ArrayList frequencies) {
        this.scheduleFrequencies = frequencies;
    }

    public void setMoneyTransferEnabled(boolean enabled) {
        this.moneyTransferEnabled = enabled;
    }

    public void setContactUsEnabled(boolean enabled) {
        this.contactUsEnabled = enabled;
    }

    /** Whether the scheme's menu offers Contact us, so the support e-mail can open it. */
    public boolean isEmailContactEnabled() {
        return contactUsEnabled;
    }
}
