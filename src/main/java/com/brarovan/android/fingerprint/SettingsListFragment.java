/*
 * Builds the settings list and handles taps on its rows. onSelectionStarted decides which Option
 * rows exist from the app's MPIN, fingerprint and help state, and tags each row with an AppSetting
 * code as its rank. applyMenuTarget rebuilds that list with a fresh SettingsAdapter, and it is
 * called again after most dialogs so the labels follow the new state. handleSettingClick uses the
 * rank to open another fragment, toggle help or show a confirm dialog. MPIN deregistration runs in
 * DeregisterTask, which calls the banking API in the background and clears local MPIN and
 * fingerprint state only after a successful reply and user acknowledgement.
 */
package com.brarovan.android.fingerprint;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brarovan.android.MobileHelpers.DataInfo.MPinChangeRequest;
import com.brarovan.android.MobileHelpers.DataInfo.Option;
import com.brarovan.android.MobileHelpers.enums.AppConstants.AppSetting;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.adapters.SettingsAdapter;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.smartcash.R;

import java.util.ArrayList;

import org.json.JSONException;

public class SettingsListFragment extends BaseAccountFragment implements View.OnClickListener {

    Context context = null;
    View rootView = null;
    ArrayList menuItems = null;
    ListView listView = null;

    /**
     * Rows depend on state at call time. Change MPIN and disable MPIN appear only when MPIN is
     * registered, and the fingerprint row needs that plus a device that reports fingerprint
     * available. Help and favourites always appear. So a registered device with fingerprint
     * available shows five rows, and one without MPIN shows two.
     */
    private void onSelectionStarted() {
        menuItems = new ArrayList();

        //init menus
        if (getApp().isMpinRegistered()) {
            //init Change MPIN
            Option changeMpinOption = new Option();
            changeMpinOption.setLabel(ResourceHelper.getString(getResources(), R.string.SETTINGS_LBL_CHANGE_MPIN));
            changeMpinOption.setRank(AppSetting.APP_SETTINGS_CHANGE_MPIN.getCode());
            menuItems.add(changeMpinOption);

            //init disable MPIN
            Option disableMpin = new Option();
            disableMpin.setLabel(ResourceHelper.getString(getResources(), R.string.SETTINGS_LBL_DISABLE_MPIN));
            disableMpin.setEnabled(true);
            disableMpin.setRank(AppSetting.APP_SETTINGS_DISABLE_MPIN.getCode());
            menuItems.add(disableMpin);

            //Init fingerprint
            if (isFingerprintAvailable()) {
                Option fingerprintLogin = new Option();
                // The label names the action a tap will perform, so an enabled fingerprint shows
                // the disable text. The row's enabled flag mirrors the current state.
                if (getApp().isFingerprintEnabled())
                    fingerprintLogin.setLabel(ResourceHelper.getString(getResources(), R.string.SETTINGS_LBL_DISABLE_FINGER_PRINT));
                else
                    fingerprintLogin.setLabel(ResourceHelper.getString(getResources(), R.string.SETTINGS_LBL_ENABLE_FINGER_PRINT));


                fingerprintLogin.setEnabled(getApp().isFingerprintEnabled());
                fingerprintLogin.setRank(AppSetting.APP_SETTINGS_FINGERPRINT.getCode());

                menuItems.add(fingerprintLogin);
            }
        }

        //init Help
        Option showHelp = new Option();
        showHelp.setLabel(ResourceHelper.getString(getResources(), R.string.SETTINGS_LBL_SHOW_HELP));
        showHelp.setRank(AppSetting.APP_SETTINGS_HELP_ASSIST.getCode());

        // Besides setting the row flag, each rebuild re-applies the stored help preference to the
        // app through enableHelp or disableHelp.
        if (getApp().isHelpEnabled()) {
            getApp().enableHelp();
            showHelp.setEnabled(true);
        } else {
            getApp().disableHelp();
        }

        menuItems.add(showHelp);

        //init Favorite menu
        Option favoriteMenuList = new Option();
        favoriteMenuList.setLabel(ResourceHelper.getString(getResources(), R.string.SETTINGS_FAV_MENU));
        favoriteMenuList.setRank(AppSetting.APP_SETTINGS_FAVORITE.getCode());
        menuItems.add(favoriteMenuList);
    }

    /**
     * Creates a new adapter on every call instead of updating the old one, so each rebuild
     * reflects current state. The adapter is given this fragment along with the rows.
     */
    private void applyMenuTarget() {

        onSelectionStarted();

        SettingsAdapter settingsAdapters = new SettingsAdapter(getApp().getHomeActivity(), menuItems, this);
        listView.setAdapter(settingsAdapters);
        settingsAdapters.notifyDataSetChanged();
    }


    /**
     * Does nothing when no API client is returned. The request carries the card holder id, install
     * id, device id and MPIN registration id, and DeregisterTask makes the call. A
     * ServiceException is shown as a message, and a SessionException ends the session.
     */
    private void deregister() {
        try {
            BankingRequests apiClient = getApp().getBankingRequests(true);
            if (apiClient != null) {
                MPinChangeRequest mpinChangeRequest = new MPinChangeRequest();
                mpinChangeRequest.setCardHolderId(getApp().getCardHolderId());
                mpinChangeRequest.setApplicationId(AppUtils.getInstallId(getApp()));
                mpinChangeRequest.setDeviceId(AppUtils.getDeviceId(getApp()));
                mpinChangeRequest.setMPinRegistrationId(getApp().getMpinRegistrationId());

                DeregisterTask verifyTask = new DeregisterTask(apiClient);
                verifyTask.execute(mpinChangeRequest);
            }
        } catch (ServiceException ex) {
            AppUtils.showMessage(getApp().getHomeActivity(), ex.getMessage());
        } catch (SessionException sex) {
            getApp().onSessionExpired();
        }
    }

    @Override
    protected void loadData() {


    }

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(R.id.settings_lstSettings);

        applyMenuTarget();
    }

    /**
     * Returns early when the session is no longer valid. Otherwise the row's rank, one of the
     * AppSetting codes set in onSelectionStarted, picks the action.
     */
    public void handleSettingClick(Option item) {

        if (!isSessionValid()) return;

        if (item.getRank() == AppSetting.APP_SETTINGS_CHANGE_MPIN.getCode()) {
            ChangeMpinFragment newFragment = new ChangeMpinFragment();
            newFragment.setArguments(buildArguments());

            getApp().showFragment(newFragment);

        } else if (item.getRank() == AppSetting.APP_SETTINGS_DISABLE_MPIN.getCode()) {
            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deregister();
                }

            };

            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    applyMenuTarget();
                }

            };
            AppUtils.showDialogWithTwoButtons(getApp().getHomeActivity(), "", ResourceHelper.getString(getResources(), R.string.UP_LBL_DEREGISTER_MPIN), ResourceHelper.getString(getResources(), R.string.COMMON_BTN_CONFIRM), ResourceHelper.getString(getResources(), R.string.COMMON_BTN_CANCEL), okListener, cancelListener);

        } else if (item.getRank() == AppSetting.APP_SETTINGS_HELP_ASSIST.getCode()) {
            // Flips the stored preference based on the row's current flag, so tapping an enabled
            // row turns help off; the rebuild then applies it.
            getApp().setHelpEnabled(!item.isEnabled());
            applyMenuTarget();
        }else if (item.getRank() == AppSetting.APP_SETTINGS_FAVORITE.getCode()) {
            FavoriteMenuItemsFragment newFragment = new FavoriteMenuItemsFragment();
            newFragment.setArguments(buildArguments());

            getApp().showFragment(newFragment);
        }else if (item.getRank() == AppSetting.APP_SETTINGS_FINGERPRINT.getCode()) {
            DialogInterface.OnClickListener finishListener;


            // Branches are tried in order. If fingerprint is available but not enrolled, a notice
            // is shown. If it is enabled, the user is offered to disable it. If it is enrolled,
            // the user is offered registration through MpinFingerprintFragment. If none match, the
            // tap does nothing.
            if (!isFingerprintEnrolled() && isFingerprintAvailable()) {
                finishListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        applyMenuTarget();
                    }

                };

                AppUtils.showConfirmDialog(getApp().getHomeActivity(), "", ResourceHelper.getString(getResources(), R.string.LOGIN_ERR_TOUCHID_IS_NOT_ENTOLLED), finishListener);

            } else if (getApp().isFingerprintEnabled()) {
                finishListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Overwrites the saved credentials with an empty string and clears the
                        // fingerprint flag before rebuilding, so the row goes back to its enable
                        // label.
                        getApp().saveCredentials("");
                        getApp().setFingerprintEnabled(false);
                        AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.SETTINGS_LBL_DEREGISTER_FINGER_PRINT_SUCCESS));

                        applyMenuTarget();
                    }

                };
                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        applyMenuTarget();

                    }

                };
                AppUtils.showDialogWithTwoButtons(getApp().getHomeActivity(), "", ResourceHelper.getString(getResources(), R.string.SETTINGS_HNT_DEREGISTER_FINGER_PRINT), ResourceHelper.getString(getResources(), R.string.COMMON_BTN_CONFIRM), ResourceHelper.getString(getResources(), R.string.COMMON_BTN_CANCEL), finishListener, cancelListener);
            } else if (isFingerprintEnrolled()) {
                finishListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MpinFingerprintFragment frag = new MpinFingerprintFragment();
                        frag.setArguments(buildArguments());
                        getApp().showFragment(frag);
                    }

                };
                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        applyMenuTarget();

                    }

                };
                AppUtils.showDialogWithTwoButtons(getApp().getHomeActivity(), "", ResourceHelper.getString(getResources(), R.string.SETTINGS_HNT_REGISTER_FINGER_PRINT), ResourceHelper.getString(getResources(), R.string.COMMON_BTN_CONFIRM), ResourceHelper.getString(getResources(), R.string.COMMON_BTN_CANCEL), finishListener, cancelListener);
            }


        }

    }

    @Override
    public void onClick(View v) {


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fingerprint setup is attempted only on Android 6.0 (API 23) and later; older devices
        // skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            initFingerprint();

        context = container.getContext();

        rootView = inflater.inflate(R.layout.fragment_settings_list, container, false);

        return rootView;
    }

    /**
     * Shows progress as soon as it is constructed, calls the API in doInBackground and handles the
     * reply in onPostExecute, which runs on the main thread.
     */
    private class DeregisterTask extends AsyncTask<MPinChangeRequest, ApiResult, ApiResult> {
        BankingRequests apiClient = null;

        public DeregisterTask(BankingRequests apiClient) {
            getApp().showProgress((Context) getApp().getHomeActivity());

            this.apiClient = apiClient;

        }

        /**
         * A JSONException is passed to the app's handler and becomes a null result, which
         * showResult handles by only hiding progress.
         */
        protected ApiResult callApi(MPinChangeRequest... params) {
            ApiResult result = null;
            try {
                result = apiClient.deregisterMpin(params[0]);
            } catch (JSONException e) {
                getApp().handleException(e);
                return null;
            }
            return result;
        }

        protected void showProgress(ApiResult... result) {

        }

        /**
         * A null result only hides progress. Success with a non-empty code shows that code as a
         * message and leaves local state alone. Success with no code asks for acknowledgement and
         * clears registration only after it. A failure whose message equals the session-ended code
         * expires the session, and any other failure only hides progress. Progress is hidden on
         * every path.
         */
        protected void showResult(ApiResult result) {
            if (result == null) {
                getApp().hideProgress();
                return;
            }
            if (result.isSuccess()) {
                if (result.getCode() != null && !result.getCode().isEmpty()) {
                    if (result.getCode() != null && !result.getCode().isEmpty())
                        AppUtils.showMessage(getApp().getHomeActivity(), result.getCode()); //Message
                } else {
                    DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Resets local state only when the user presses OK. MPIN is marked
                            // unregistered with an empty id and MPIN is re-enabled. Credentials
                            // are overwritten with an empty string and fingerprint is disabled,
                            // then the list is rebuilt without the MPIN rows.
                            getApp().setMpinRegistered(false);
                            getApp().setMpinRegistrationId("");
                            getApp().setMpinEnabled(true);
                            getApp().saveCredentials("");
                            getApp().setFingerprintEnabled(false);

                            applyMenuTarget();
                        }

                    };
                    AppUtils.showConfirmDialog(getApp().getHomeActivity(), "", ResourceHelper.getString(getResources(), R.string.SETTINGS_LBL_DEREGISTER_SUCCESS), finishListener);
                }
            } else if (("" + BankingRequests.sessionEndedCode).equals(result.getMessage())) {
                getApp().onSessionExpired();
            }
            getApp().hideProgress();
        }

        protected ApiResult doInBackground(MPinChangeRequest... params) {
            return callApi(params);
        }

        protected void onProgressUpdate(ApiResult... result) {
            showProgress(result);
        }

        protected void onPostExecute(ApiResult result) {
            showResult(result);
        }
    }
}
