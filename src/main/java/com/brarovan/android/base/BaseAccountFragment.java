/*
 * Base class for account screens. On view creation it prepares fingerprint helpers on API 23 and
 * later, then either sends a logged-out user home or rebuilds the current menu entry from the
 * fragment arguments, maps it to a screen mode and fills the account header. When more than one
 * account applies, the header also gets an account picker. Subclasses supply setupView, called
 * once at the end of onViewCreated, and loadData, called on every resume while logged in. The
 * fingerprint methods share the keyStore, keyGenerator, cipher and fingerprintDialog fields, so
 * they assume initFingerprint has already run.
 */
package com.brarovan.android.base;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.security.keystore.UserNotAuthenticatedException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.AccountInfo;
import com.brarovan.android.MobileHelpers.DataInfo.MenuState;
import com.brarovan.android.MobileHelpers.DataInfo.ScaInfo;
import com.brarovan.android.MobileHelpers.enums.AppConstants.ScreenName;
import com.brarovan.android.MobileHelpers.enums.MenuItem2;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.adapters.AccountListAdapter;
import com.brarovan.android.accountdetails.HomeFragment;
import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.android.customclass.fingerprint.FingerprintDialog;
import com.brarovan.android.customclass.fingerprint.FingerprintUtils;
import com.brarovan.android.customclass.fingerprint.LoginCallback;
import com.brarovan.android.otpview.OtpAuthDialog2;
import com.brarovan.android.otpview.OtpDialog;
import com.brarovan.smartcash.R;

import java.security.KeyStore;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public abstract class BaseAccountFragment extends Fragment {

    public final int loadState = 1;
    /**
     * Account shown in the header. It comes from the arguments, the application's current
     * selection or the picker, and the picker compares against it, so it must be non-null once the
     * header is built.
     */
    public AccountInfo selectedAccount = null;
    /**
     * This and the other fingerprint fields below are filled only by initFingerprint, which
     * onViewCreated calls on API 23 and later; on older devices they stay null.
     */
    public FingerprintDialog fingerprintDialog;
    /**
     * Rebuilt in onViewCreated from the "MenuID" and "strMenuTitle" arguments and null when the
     * fragment has no arguments. applyMenuTarget, buildArguments and AccountClickListener
     * dereference it without a check.
     */
    private MenuState menuItem = null;
    /**
     * Lazily cached by getApp; read it through getApp rather than directly.
     */
    private ContisMobileApp app = null;
    private LinearLayout accountSelectionView = null;
    /**
     * Its tag holds "TRUE" when more than one account was available and "FALSE" otherwise;
     * setAccountSelectorEnabled reads that tag to decide whether to draw the down arrow.
     */
    private TextView accountNumberView = null;
    private TextView titleView = null;
    public KeyguardManager keyguardManager;
    public FingerprintManager fingerprintManager;
    public KeyStore keyStore;
    public KeyGenerator keyGenerator;
    public Cipher cipher;
    public SharedPreferences preferences;

    public static final String TAG = FingerprintActivity.class.getSimpleName();
    /**
     * Fixed request code used by requestFingerprintPermission; ActivityCompat delivers the result
     * to the activity's onRequestPermissionsResult with this code.
     */
    private final int permissionRequestCode = 665;

    /**
     * Used for the transfer menu entries: passing a null menu makes the picker list whatever
     * getAccountsForItem returns for null.
     */
    private void onSelectionStarted() {
        showAccountPicker(null);
    }

    /**
     * Shows the accounts for the given menu entry in a dialog on the home activity. The click
     * handler looks the list up again and indexes it by the clicked row, so the list must keep the
     * same order while the dialog is open.
     */
    private void showAccountPicker(final MenuState menu) {
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AccountInfo a = getApp().getAccountsForItem(menu).get(which);
                // Display numbers are compared case-insensitively, so picking the account already
                // shown changes nothing and does not call onAccountChanged.
                if (!selectedAccount.getDisplayAccountNumber().equalsIgnoreCase(a.getDisplayAccountNumber())) {
                    selectedAccount = getApp().getAccountsForItem(menu).get(which);
                    accountNumberView.setText(selectedAccount.getDisplayAccountNumber());
                    onAccountChanged();
                }
            }
        };
        // Cancelling the dialog leaves the current selection and header untouched.
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        };

        ArrayList<AccountInfo> items = getApp().getAccountsForItem(menu);
        AccountListAdapter accountAdapter = new AccountListAdapter(getActivity(), items);
        AppUtils.showAdapterDialog(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.SR_HNT_SELECT_ACCOUNT), true, accountAdapter, positiveListener, cancelListener);
    }

    // Tells the application which section the current menu entry belongs to.
    private void applyMenuTarget() {
        // Each branch matches the entry's screen id against the plain id and the _HomePage id of
        // one MenuItem2 entry, and the first match wins. Statement also accepts
        // Recent_Transactions, and any other id falls through to NONE. For example, an entry whose
        // screen id equals MenuItem2.Savings_HomePage.getId() yields SAVINGS. This method needs
        // menuItem to be non-null.
        ContisMobileApp app;
        ScreenName name;
        if (menuItem.getScreenId() == MenuItem2.Home.getId() || menuItem.getScreenId() == MenuItem2.Home_HomePage.getId()) {
            app = getApp();
            name = ScreenName.HOME;
        } else if (menuItem.getScreenId() == MenuItem2.Converter.getId() || menuItem.getScreenId() == MenuItem2.Converter_HomePage.getId()) {
            app = getApp();
            name = ScreenName.CONVERTER;
        } else if (menuItem.getScreenId() == MenuItem2.RequestMoney.getId() || menuItem.getScreenId() == MenuItem2.RequestMoney_HomePage.getId()) {
            app = getApp();
            name = ScreenName.REQUEST_MONEY;
        } else if (menuItem.getScreenId() == MenuItem2.SendMoney.getId() || menuItem.getScreenId() == MenuItem2.SendMoney_HomePage.getId()) {
            app = getApp();
            name = ScreenName.SEND_MONEY;
        } else if (menuItem.getScreenId() == MenuItem2.Transfer.getId() || menuItem.getScreenId() == MenuItem2.Transfer_HomePage.getId()) {
            app = getApp();
            name = ScreenName.PAYMENTS;
        } else if (menuItem.getScreenId() == MenuItem2.MyCards.getId() || menuItem.getScreenId() == MenuItem2.MyCards_HomePage.getId()) {
            app = getApp();
            name = ScreenName.MY_CARDS;
        } else if (menuItem.getScreenId() == MenuItem2.Rewards.getId() || menuItem.getScreenId() == MenuItem2.Rewards_HomePage.getId()) {
            app = getApp();
            name = ScreenName.REWARDS;
        } else if (menuItem.getScreenId() == MenuItem2.Profile.getId() || menuItem.getScreenId() == MenuItem2.Profile_HomePage.getId()) {
            app = getApp();
            name = ScreenName.PROFILE;
        } else if (menuItem.getScreenId() == MenuItem2.Notifications.getId() || menuItem.getScreenId() == MenuItem2.Notifications_HomePage.getId()) {
            app = getApp();
            name = ScreenName.NOTIFICATION;
        } else if (menuItem.getScreenId() == MenuItem2.Statement.getId() || menuItem.getScreenId() == MenuItem2.Statement_HomePage.getId() || menuItem.getScreenId() == MenuItem2.Recent_Transactions.getId()) {
            app = getApp();
            name = ScreenName.RECENT_TRANSCATIONS;
        } else if (menuItem.getScreenId() == MenuItem2.ContactUs.getId() || menuItem.getScreenId() == MenuItem2.ContactUs_HomePage.getId()) {
            app = getApp();
            name = ScreenName.CONTACT_US;
        } else if (menuItem.getScreenId() == MenuItem2.CustomerService.getId() || menuItem.getScreenId() == MenuItem2.CustomerService_HomePage.getId()) {
            app = getApp();
            name = ScreenName.CUSTOMER_SERVICE;
        } else if (menuItem.getScreenId() == MenuItem2.Help.getId() || menuItem.getScreenId() == MenuItem2.Help_HomePage.getId()) {
            app = getApp();
            name = ScreenName.HELP;
        } else if (menuItem.getScreenId() == MenuItem2.PaypointLocator.getId() || menuItem.getScreenId() == MenuItem2.PaypointLocator_HomePage.getId()) {
            app = getApp();
            name = ScreenName.PAYPOINT;
        } else if (menuItem.getScreenId() == MenuItem2.Manage_Envelopes.getId() || menuItem.getScreenId() == MenuItem2.Manage_Envelopes_HomePage.getId()) {
            app = getApp();
            name = ScreenName.ENV;
        } else if (menuItem.getScreenId() == MenuItem2.Manage_Envelope_balances.getId() || menuItem.getScreenId() == MenuItem2.Manage_Envelope_balances_HomePage.getId()) {
            app = getApp();
            name = ScreenName.ENVBAL;
        } else if (menuItem.getScreenId() == MenuItem2.Standing_Orders.getId() || menuItem.getScreenId() == MenuItem2.Standing_Orders_HomePage.getId()) {
            app = getApp();
            name = ScreenName.SO;
        } else if (menuItem.getScreenId() == MenuItem2.Manage_Quick_Balance.getId() || menuItem.getScreenId() == MenuItem2.Manage_Quick_Balance_HomePage.getId()) {
            app = getApp();
            name = ScreenName.QUICK_BALANCE;
        } else if (menuItem.getScreenId() == MenuItem2.Account_Fees.getId() || menuItem.getScreenId() == MenuItem2.Account_Fees_HomePage.getId()) {
            app = getApp();
            name = ScreenName.FEES;
        } else if (menuItem.getScreenId() == MenuItem2.ChangePackage.getId() || menuItem.getScreenId() == MenuItem2.ChangePackage_HomePage.getId()) {
            app = getApp();
            name = ScreenName.CHANGE_PACKAGE;
        } else if (menuItem.getScreenId() == MenuItem2.Pending_Transactions.getId() || menuItem.getScreenId() == MenuItem2.Pending_Transactions_HomePage.getId()) {
            app = getApp();
            name = ScreenName.PENDING_TRANCATIONS;
        } else if (menuItem.getScreenId() == MenuItem2.Savings.getId() || menuItem.getScreenId() == MenuItem2.Savings_HomePage.getId()) {
            app = getApp();
            name = ScreenName.SAVINGS;
        } else if (menuItem.getScreenId() == MenuItem2.App_Settings.getId() || menuItem.getScreenId() == MenuItem2.App_Settings_HomePage.getId()) {
            app = getApp();
            name = ScreenName.SETTINGS;
        } else if (menuItem.getScreenId() == MenuItem2.Direct_Debit.getId() || menuItem.getScreenId() == MenuItem2.Direct_Debit_HomePage.getId()) {
            app = getApp();
            name = ScreenName.DIRECT_DEBIT;
        } else if (menuItem.getScreenId() == MenuItem2.Account_Detail.getId() || menuItem.getScreenId() == MenuItem2.Account_Detail_HomePage.getId()) {
            app = getApp();
            name = ScreenName.ACCOUNT_DETAILS;
        } else {
            app = getApp();
            name = ScreenName.NONE;
        }
        // Only one setScreenMode call is made, with whichever name the chain picked.
        app.setScreenMode(name);
    }

    /**
     * Called once at the end of onViewCreated, after the account header is filled, and only on the
     * path that does not navigate home.
     */
    protected abstract void setupView(View view, Bundle bundle);

    /**
     * Called from onResume on every resume while the user is logged in, so it must tolerate
     * repeated calls.
     */
    protected abstract void loadData();

    public void onReady() {
    }

    public void setSelectedAccount(AccountInfo account) {
        this.selectedAccount = account;
    }

    /**
     * Searches the main menu list first, then the left menu list, matching menuId against each
     * entry's position rather than its screen id, and returns the first hit. If neither list
     * matches, it builds a new entry. For example, menuId 5 found nowhere gives an entry with
     * screen id 5, group index 5 and the given title.
     */
    public MenuState findMenuItem(int menuId, String menuTitle) {
        int i;
        MenuState menu;
        for (i = 0; i < getApp().getMenuItems().size(); i++) {
            menu = getApp().getMenuItems().get(i);
            if (menu.getPosition() == menuId) {
                return menu;
            }
        }
        for (i = 0; i < getApp().getLeftMenuItems().size(); i++) {
            menu = getApp().getLeftMenuItems().get(i);
            if (menu.getPosition() == menuId) {
                return menu;
            }
        }
        menu = new MenuState();
        menu.setScreenId(menuId);
        menu.setTitle(menuTitle);
        menu.setGroupIndex(menuId);
        return menu;
    }

    public void showOtpDialog(OtpDialog.OtpResultListener callback, ScaInfo sca) {
        showOtpDialog(callback, sca, null);
    }

    /**
     * The dialog cannot be dismissed by touching outside it or by the back key. The cancel
     * listener therefore fires only if the dialog itself calls cancel().
     */
    public void showOtpDialog(OtpDialog.OtpResultListener callback, ScaInfo sca, DialogInterface.OnCancelListener cancelListener) {
        OtpDialog dialog = new OtpDialog(getActivity(), getApp(), sca);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setResultListener(callback);
        if (cancelListener != null)
            dialog.setOnCancelListener(cancelListener);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void showOtpPinDialog(OtpAuthDialog2.OtpCallback callback, ScaInfo sca) {
        showOtpPinDialog(callback, sca, null);
    }

    /**
     * Same setup as showOtpDialog, for the PIN variant; its result arrives through setCallback
     * instead of a result listener.
     */
    public void showOtpPinDialog(OtpAuthDialog2.OtpCallback callback, ScaInfo sca, DialogInterface.OnCancelListener cancelListener) {
        OtpAuthDialog2 dialog = new OtpAuthDialog2(getActivity(), getApp(), sca);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setCallback(callback);
        if (cancelListener != null)
            dialog.setOnCancelListener(cancelListener);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * titleView is found only when the layout has the selector view and at least one account
     * applies, so this call may do nothing.
     */
    public void setAccountTitle(String title) {
        if (titleView != null)
            titleView.setText(title);
    }

    /**
     * The arrow depends on the tag set in onViewCreated, not on the enabled flag. With three
     * accounts the arrow stays visible even when the selector is disabled. Clicks are then ignored
     * because AccountClickListener checks isEnabled.
     */
    public void setAccountSelectorEnabled(boolean enabled) {
        if (accountSelectionView != null) {
            accountSelectionView.setEnabled(enabled);
            if (accountNumberView.getTag() == null || !accountNumberView.getTag().toString().equalsIgnoreCase("TRUE"))
                accountNumberView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            else
                accountNumberView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drawable_ic_down_arrow, 0);
        }
    }

    /**
     * Hook called by the account picker only after the selection has actually changed and the
     * header text is updated.
     */
    protected void onAccountChanged() {
    }

    public void setAccountSelectorVisibility(int visibility) {
        if (accountSelectionView != null)
            accountSelectionView.setVisibility(visibility);
    }

    public void setAccountNumber(String accountNumber) {
        if (accountNumberView != null)
            accountNumberView.setText(accountNumber);
    }

    /**
     * Fills selectedAccount from the application only when it is still null and always selects
     * home tab 0. Fragments other than the home fragment also restore the screen title when the
     * menu entry has a non-empty title.
     */
    public void syncSelectedAccount() {
        if (selectedAccount == null) {
            selectedAccount = getApp().getSelectedAccount();
        }

        if (getClass().equals(HomeFragment.class)) {
            getApp().selectHomeTab(0);
            AccountInfo account = selectedAccount;
        } else {
            getApp().selectHomeTab(0);
            if (menuItem != null && !menuItem.getTitle().isEmpty()) {
                getApp().setScreenTitle(menuItem.getTitle());
            }
        }
    }

    /**
     * Writes the same keys that onViewCreated reads back, so a fragment given this bundle rebuilds
     * the same menu entry. "isFeatureAvailable" is written only when an account is selected;
     * without it the reader defaults to true. This method needs menuItem to be non-null.
     */
    public Bundle buildArguments() {
        Bundle bundle = new Bundle();
        bundle.putInt("MenuID", menuItem.getScreenId());
        bundle.putString("strMenuTitle", menuItem.getTitle());
        if (selectedAccount != null) {
            bundle.putBoolean("isFeatureAvailable", getApp().isMenuItemVisible(menuItem, selectedAccount));
        }
        return bundle;
    }

    public MenuState getCurrentMenuItem() {
        return menuItem;
    }

    /**
     * The cipher is built from the key store obtained just before it, so that order must stay. All
     * objects come from FingerprintUtils.
     */
    public void initFingerprint() {
        keyguardManager = FingerprintUtils.getKeyguardManager(getApp());
        fingerprintManager = FingerprintUtils.getFingerprintManager(getApp());
        fingerprintDialog = new FingerprintDialog();
        fingerprintDialog.setFingerprintManager(fingerprintManager);
        keyStore = FingerprintUtils.getKeyStore();
        keyGenerator = FingerprintUtils.getKeyGenerator();
        cipher = FingerprintUtils.getCipher(keyStore);
        preferences = FingerprintUtils.getPreferences(getApp());
    }

    /**
     * Does nothing when the fragment is detached or no view has focus; the focused view's window
     * token tells the input method which window to hide for.
     */
    public void hideKeyboard() {
        if (getActivity() != null) {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getApp().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Loads the key store, then generates a key under the fixed alias for encryption and
     * decryption with CBC and PKCS7 padding. The key needs user authentication, so it can only be
     * used after the user authenticates. Any exception is swallowed, so callers learn of a failure
     * only when getKey later returns null.
     */
    public void createFingerprintKey() {
        try {
            keyStore.load(null);
            keyGenerator.init(new KeyGenParameterSpec.Builder("BraroVanMobileAppFP", KeyProperties.PURPOSE_ENCRYPT |
                    KeyProperties.PURPOSE_DECRYPT).setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (Exception e) {
        }
    }

    /**
     * Returns true only if the cipher can be initialised for encryption with the stored key. A
     * missing key, or one Android has invalidated, ends in an exception and returns false. On
     * success the cipher stays initialised for the caller.
     */
    public boolean isFingerprintKeyValid() {
        try {
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey("BraroVanMobileAppFP", null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Creates the key if missing; only a missing user authentication counts as failure.
    public boolean ensureFingerprintKey() {
        // The key store is loaded again on each call, so this does not depend on earlier calls.
        try {
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey("BraroVanMobileAppFP", null);
            // Creates and re-reads the key only when the alias has none.
            if (key == null) {
                createFingerprintKey();
                key = (SecretKey) keyStore.getKey("BraroVanMobileAppFP", null);
            }
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (Exception e) {
            // The class is compared exactly, so only UserNotAuthenticatedException itself returns
            // false. Every other exception, including a key that is still null after creation,
            // returns true.
            if (e.getClass().equals(UserNotAuthenticatedException.class)) {
                return false;
            }
            return true;
        }
    }

    /**
     * The checks short-circuit in order: permission, API level, manager present, hardware present.
     * ensureFingerprintKey runs last, so the key is created as a side effect only when all earlier
     * checks pass.
     */
    public boolean isFingerprintAvailable() {
        return ContextCompat.checkSelfPermission(getApp(),
                Manifest.permission.USE_FINGERPRINT)
                == PackageManager.PERMISSION_GRANTED &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                fingerprintManager != null &&
                fingerprintManager.isHardwareDetected() &&
                ensureFingerprintKey();
    }

    /**
     * Repeats the first checks, then calls isFingerprintAvailable, which may create the key. It
     * reports enrolment only if that returns true and at least one fingerprint is enrolled.
     */
    public boolean isFingerprintEnrolled() {
        return ContextCompat.checkSelfPermission(getApp(),
                Manifest.permission.USE_FINGERPRINT)
                == PackageManager.PERMISSION_GRANTED &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                fingerprintManager != null &&
                isFingerprintAvailable() &&
                fingerprintManager.hasEnrolledFingerprints();
    }

    /**
     * Sends the request with the fixed code above on behalf of the given activity.
     */
    public void requestFingerprintPermission(Activity context, String... permissions) {
        requestPermissions(context, permissionRequestCode, permissions);
    }

    /**
     * Needs initFingerprint to have run, since it uses fingerprintDialog and cipher. The dialog is
     * shown through the activity's platform fragment manager under the tag "FingerPrintDialog".
     */
    public void authenticateWithFingerprint(boolean loginMode, LoginCallback callback) {
        if (isFingerprintKeyValid()) {
            fingerprintDialog.setLoginMode(loginMode);
            fingerprintDialog.setCancelable(false);
            fingerprintDialog.setCallback(callback);
            // This cipher was initialised by isFingerprintKeyValid just above, so a successful
            // scan unlocks a ready cipher; the validity check must come before this line.
            FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
            fingerprintDialog.setCryptoObject(cryptoObject);
            fingerprintDialog.setAuthMode(FingerprintDialog.AuthMode.FINGERPRINT);
            fingerprintDialog.show(getActivity().getFragmentManager(), "FingerPrintDialog");
        } else {
            // Reached when the key cannot initialise the cipher. The message text is formatted
            // with the app name.
            AppUtils.showConfirmDialog(
                    getApp(),
                    "", ResourceHelper.getFormattedString(getResources(),
                            R.string.LOGIN_ERR_FINGERPRINT_CHANGED,
                            ResourceHelper.getString(getResources(), R.string.app_name)),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // On confirmation, clears the saved credentials and the remember-me
                            // flag before creating a new key, so the next fingerprint login must
                            // start over.
                            getApp().saveCredentials("");
                            getApp().saveRememberMe(false);
                            createFingerprintKey();
                        }
                    });
        }
    }

    public boolean shouldShowPermissionRationale(Activity context, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(context, permission);
    }

    /**
     * Collects every check result first, then returns false at the first denied one. An empty
     * permission list returns true. For example, one granted and one denied permission returns
     * false.
     */
    public boolean hasPermissions(Activity context, String... permissions) {
        final int[] grantResults = new int[permissions.length];
        int i = 0;

        for (String permission : permissions)
            grantResults[i++] = ContextCompat.checkSelfPermission(context, permission);

        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The outcome is delivered to the given activity's onRequestPermissionsResult with this
     * request code.
     */
    public void requestPermissions(Activity context, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(context, permissions, requestCode);
    }

    /**
     * Must be called while the fragment is attached, since it reads the activity's application
     * context. After the first call it returns the cached instance.
     */
    public ContisMobileApp getApp() {
        if (app == null && getActivity().getApplicationContext() != null)
            app = (ContisMobileApp) getActivity().getApplicationContext();
        return app;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing happens while logged out; otherwise the title is restored before the subclass
        // reloads its data.
        if (getApp().isLoggedIn()) {
            getResources();
            if (menuItem != null && !menuItem.getTitle().isEmpty())
                getApp().setScreenTitle(menuItem.getTitle());
            loadData();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initFingerprint();
        }

        // A logged-out user is sent home only when a home activity exists, and all further setup,
        // including setupView, is skipped. If no home activity exists, setup continues.
        if (!getApp().isLoggedIn() && getApp().getHomeActivity() != null) {
            getApp().navigateHome();
        } else {
            if (getClass().equals(HomeFragment.class)) {
                getApp().selectHomeTab(0);
            } else {
                getApp().selectHomeTab(0);
            }

            // Without arguments menuItem stays null, so applyMenuTarget is skipped and the header
            // uses the full account list.
            if (getArguments() != null) {
                menuItem = new MenuState();
                menuItem.setScreenId(getArguments().getInt("MenuID", 0));
                menuItem.setTitle(getArguments().getString("strMenuTitle", ""));

                // A false flag, as written by buildArguments when the entry is not visible for the
                // selected account, switches to the first account eligible for this entry. A
                // missing flag counts as true.
                if (!getArguments().getBoolean("isFeatureAvailable", true)) {
                    final ArrayList<AccountInfo> accounts = getApp().getAccountsForItem(menuItem);

                    if (accounts.size() > 0) {
                        selectedAccount = accounts.get(0);
                    }
                }

                // Runs only here, after menuItem has been rebuilt from the arguments.
                applyMenuTarget();
            }

            LinearLayout applicationHeader = (LinearLayout) view.findViewById(R.id.application_header);

            if (applicationHeader != null) {
                applicationHeader.setBackgroundColor(Color.TRANSPARENT);
            }

            accountSelectionView = (LinearLayout) view.findViewById(R.id.account_selection_view);
            ArrayList<AccountInfo> availableAccounts = getApp().getAccounts();
            // The three transfer entries keep the full account list; every other entry shows only
            // its own accounts.
            if (menuItem != null
                    && menuItem.getScreenId() != MenuItem2.Transfer.getId()
                    && menuItem.getScreenId() != MenuItem2.Transfer_HomePage.getId()
                    && menuItem.getScreenId() != MenuItem2.Transfer_Footer.getId()) {
                availableAccounts = getApp().getAccountsForItem(menuItem);
            }

            // The header is filled only when the layout has the selector view and at least one
            // account applies.
            if (accountSelectionView != null && availableAccounts.size() > 0) {
                if (selectedAccount == null) {
                    selectedAccount = getApp().getSelectedAccount();
                }

                titleView = (TextView) view.findViewById(R.id.acc_lblTitle);
                titleView.setTypeface(AppUtils.getFont(getActivity().getAssets(), true));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.small_text_size));
                titleView.setTextColor(getResources().getColor(R.color.TEXT_HEADER_COLOR));
                titleView.setText(ResourceHelper.getString(getResources(), R.string.MYCARD_LBL_ACCOUNT_NO));

                accountNumberView = (TextView) view.findViewById(R.id.acc_lblAccountNo);
                accountNumberView.setTypeface(AppUtils.getFont(getActivity().getAssets(), true));
                accountNumberView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.small_text_size));
                // selectedAccount must be non-null by now, from the arguments or from the
                // application's current selection.
                accountNumberView.setText(selectedAccount.getDisplayAccountNumber());
                accountNumberView.setTextColor(getResources().getColor(R.color.TEXT_HEADER_COLOR));
                accountNumberView.setTag("FALSE");

                // With exactly one account the number is shown without an arrow and without a
                // click handler. With two or more, the tag becomes "TRUE", the arrow appears and
                // the picker opens on click.
                if (availableAccounts.size() > 1) {
                    accountNumberView.setTag("TRUE");
                    accountNumberView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drawable_ic_down_arrow, 0);
                    accountSelectionView.setOnClickListener(new AccountClickListener());
                }
            }
            // Runs whether or not the header was filled.
            setupView(view, savedInstanceState);
            // The top help view is hidden only when help is disabled and the layout contains it.
            if (!getApp().isHelpEnabled() && view.findViewById(R.id.txt_help_top) != null)
                view.findViewById(R.id.txt_help_top).setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when verifySession(true) completes. A service error shows its message on the
     * home activity and returns false. An expired session triggers onSessionExpired and returns
     * false. Any other exception propagates to the caller.
     */
    public boolean isSessionValid() {
        boolean valid = true;
        try {
            getApp().verifySession(true);
            return valid;
        } catch (ServiceException e) {
            AppUtils.showMessage(getApp().getHomeActivity(), e.getMessage());
        } catch (SessionException e) {
            getApp().onSessionExpired();
        }
        return false;
    }

    /**
     * Checks both that the fragment is added and that it still has an activity before UI work.
     */
    public boolean isFragmentReady() {
        FragmentActivity a = getActivity();
        return this.isAdded() && a != null;
    }

    /**
     * Attached only when more than one account applies. It ignores clicks while the selector is
     * disabled. Transfer entries open the picker with a null menu, matching the full account list
     * used for them in onViewCreated.
     */
    private class AccountClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.isEnabled()) {
                if (menuItem.getScreenId() == MenuItem2.Transfer.getId()
                        || menuItem.getScreenId() == MenuItem2.Transfer_HomePage.getId()
                        || menuItem.getScreenId() == MenuItem2.Transfer_Footer.getId()) {
                    onSelectionStarted();
                } else {
                    showAccountPicker(menuItem);
                }
            }
        }
    }
}
