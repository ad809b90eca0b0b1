/*
 * Shows the signed-in card holder's profile and lets the user replace the profile photo. Loading
 * starts in onSelectionStarted. If the application object has no profile yet, ProfileUploadTask
 * fetches the card holder detail off the main thread, stores it through setCardHolder and then
 * calls buildProfileDetails; otherwise the rows are rebuilt at once from the cached card holder.
 * Tapping the avatar block opens a camera/library/cancel dialog that checks runtime permissions
 * and may send the user to the app settings screen. The static awaitingExternalResult flag and the
 * application's external-screen and permission flags are changed around each hand-off to another
 * screen, and onResume sets the static flag back to true.
 */
package com.brarovan.android.userprofile;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brarovan.android.Activities.Home.HomeActivity;
import com.brarovan.android.MobileHelpers.DataInfo.CardHolder;
import com.brarovan.android.MobileHelpers.DataInfo.ServiceRequest;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.RoundedLetterView;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.android.customclass.imagepicker.ImagePicker;
import com.brarovan.smartcash.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

/**
 * Fragment that is also the click listener for both the change-password button and the avatar
 * block; onClick tells them apart first by identity and then by tag.
 */
public class UserProfileFragment extends BaseAccountFragment implements View.OnClickListener {
    /**
     * Set from the parent container in onCreateView.
     */
    Context context = null;
    View rootView = null;
    ScrollView detailsScroll = null;
    LinearLayout detailsContainer = null;
    LinearLayout bottomView = null;
    Button changePasswordButton = null;
    /**
     * Recreated on each buildProfileDetails call, so this field points at the avatar currently in
     * the layout.
     */
    RoundedLetterView avatarView = null;
    /**
     * Public; a new instance replaces it each time applyMenuTarget runs, so it holds the picker of
     * the most recent photo menu.
     */
    public ImagePicker photoPicker = null;
    //cleared while the camera, gallery or app settings are opened from this screen, set again on resume
    public static boolean awaitingExternalResult=true;

    /**
     * Looks up the layout views and styles the change-password button with the app font, its
     * localized label and the configured sp text size. It must run before bindListeners, which
     * dereferences changePasswordButton.
     */
    private void bindViews(@NonNull View v){
        detailsScroll = (ScrollView)v.findViewById(R.id.up_scr_Details);
        detailsContainer = (LinearLayout)v.findViewById(R.id.up_lnr_Details);
        bottomView = (LinearLayout)v.findViewById(R.id.up_bottomView);
        changePasswordButton = (Button)v.findViewById(R.id.up_btnChangePassword);
        changePasswordButton.setTypeface(AppUtils.getFont(getActivity().getAssets(),false));
        changePasswordButton.setText(ResourceHelper.getString(getResources(), R.string.UP_PROFILE_BTN_CHANGE_PASSWORD));
        changePasswordButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,getResources().getInteger(R.integer.button_text_size));
    }

    private void bindListeners(){
        changePasswordButton.setOnClickListener(this);
    }

    /**
     * Rebuilds the whole details list from the application's cached card holder and user name. It
     * adds an avatar and name block sized from the screen height, then label/value rows for user
     * name, landline, mobile and email, then the address label and value on separate rows.
     * Clearing the container first keeps repeated calls, from onSelectionStarted and from the
     * task's result, from stacking duplicate rows.
     */
    private void buildProfileDetails(){
        detailsContainer.removeAllViews();
        Resources resources = getResources();
        DisplayMetrics metrics = AppUtils.getDisplayMetrics(getApp());
        int densityDpi = metrics.heightPixels;
        int profileHeight = (int)(densityDpi*0.3);//Use a percentage of the screen size for the fixed with and height
        // The avatar side is half the block height; a screen 1920 px tall gives a 576 px block and
        // a 288 px square avatar.
        int imageSize = profileHeight/2;
        ViewGroup.LayoutParams avatarLayoutParams = new ViewGroup.LayoutParams(imageSize,imageSize);
        avatarView = new RoundedLetterView(getApp());//building the user profile pic
        avatarView.setTextTypeface(AppUtils.getFont(resources.getAssets(),true));//setting the font
        avatarView.setTitleSize(AppUtils.dpToPx(resources,resources.getInteger(R.integer.X2_large_text_size)));
        avatarView.setBackgroundColor(resources.getColor(R.color.APP_THEME_COLOR_1));//setting the color to the default app theme color
        avatarView.setTextColor(Color.WHITE);
        avatarView.setViewSize(imageSize);
        // The stored photo is looked up by a file name built from the card holder id, e.g. id 42
        // gives UserImage_42.png; when nothing is returned the display name is drawn as text
        // instead.
        Bitmap loadedBitmap =  AppUtils.loadImage("UserImage_"+getApp().getCardHolderId()+".png",getApp());
        if(loadedBitmap!=null){
            avatarView.setmBitmap(loadedBitmap);
        }
        else
            avatarView.setTitleText(getApp().getCardHolder().getDisplayName());//no stored image, the name is shown instead
        LinearLayout usernameContainer = new LinearLayout(getApp());
        usernameContainer.setGravity(Gravity.CENTER);
        usernameContainer.setOrientation(LinearLayout.VERTICAL);
        usernameContainer.addView(avatarView, avatarLayoutParams);//adding the profile pic to the top of the fragment layout
        ViewGroup.LayoutParams textLabelParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);//arranging the label
        TextView nameOnCard = new TextView(getApp());
        nameOnCard.setTypeface(AppUtils.getFont(getApp().getAssets(),true));
        nameOnCard.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        nameOnCard.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        nameOnCard.setText(getApp().getCardHolder().getDisplayName());
        nameOnCard.setGravity(Gravity.CENTER_HORIZONTAL);
        usernameContainer.addView(nameOnCard,textLabelParams);//adding the name to the top of the fragment layout
        // The tag lets onClick recognise this block as the photo-menu trigger.
        usernameContainer.setTag("PROFILE_TAG");
        usernameContainer.setOnClickListener(this);
        // The block takes the full width and profileHeight in height, while the avatar inside is
        // only imageSize square, leaving room below it for the name label.
        detailsContainer.addView(usernameContainer,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,profileHeight));


        // Metrics are read again for the width. Label and value columns take 30 and 70 percent of
        // the full screen width, e.g. 324 and 756 px on a 1080 px wide screen, and the _5sdp row
        // margins on each side come on top of that.
        metrics = AppUtils.getDisplayMetrics(getApp());
        int rowWidth = metrics.widthPixels;
        int margins = (int)getResources().getDimension(R.dimen._5sdp);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(margins,margins,margins,margins); //setting margins for the row
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams((int)(0.3*rowWidth),ViewGroup.LayoutParams.WRAP_CONTENT);// fixed width for the label in a row.
        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams((int)(0.7*rowWidth),ViewGroup.LayoutParams.WRAP_CONTENT);// fixed width for the value in a row.

        // User name row. The same label/value pattern repeats for the rows below, with getFont
        // called with true for labels and false for values.
        LinearLayout row = new LinearLayout(getApp());
        row.setOrientation(LinearLayout.HORIZONTAL);
        TextView label = new TextView(getApp());
        label.setTypeface(AppUtils.getFont(getApp().getAssets(),true));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        label.setText(ResourceHelper.getString(getResources(),R.string.UP_PROFILE_LBL_USERNAME));
        row.addView(label, labelParams);

        TextView value = new TextView(getApp());
        value.setTypeface(AppUtils.getFont(getApp().getAssets(),false));
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        value.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        value.setText(getApp().getUserName());
        row.addView(value, valueParams);
        detailsContainer.addView(row,rowParams);

        //PHONE
        row = new LinearLayout(getApp());
        row.setOrientation(LinearLayout.HORIZONTAL);
       label = new TextView(getApp());
        label.setTypeface(AppUtils.getFont(getApp().getAssets(),true));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        label.setText(ResourceHelper.getString(getResources(),R.string.UP_PROFILE_LBL_PHONE));
        row.addView(label, labelParams);

        value = new TextView(getApp());
        value.setTypeface(AppUtils.getFont(getApp().getAssets(),false));
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        value.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        // The row labelled phone shows the card holder's landline number.
        value.setText(getApp().getCardHolder().getLandlineNumber());
        row.addView(value, valueParams);
        detailsContainer.addView(row,rowParams);

        //MOBILE
        row = new LinearLayout(getApp());
        row.setOrientation(LinearLayout.HORIZONTAL);
         label = new TextView(getApp());
        label.setTypeface(AppUtils.getFont(getApp().getAssets(),true));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        label.setText(ResourceHelper.getString(getResources(),R.string.UP_PROFILE_LBL_MOBILE));
        row.addView(label, labelParams);

        value = new TextView(getApp());
        value.setTypeface(AppUtils.getFont(getApp().getAssets(),false));
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        value.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        value.setText(getApp().getCardHolder().getMobileNumber());
        row.addView(value, valueParams);
        detailsContainer.addView(row,rowParams);


        //EMAIL
        row = new LinearLayout(getApp());
        row.setOrientation(LinearLayout.HORIZONTAL);
         label = new TextView(getApp());
        label.setTypeface(AppUtils.getFont(getApp().getAssets(),true));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        label.setText(ResourceHelper.getString(getResources(),R.string.UP_PROFILE_LBL_EMAIL));
        row.addView(label, labelParams);

        value = new TextView(getApp());
        value.setTypeface(AppUtils.getFont(getApp().getAssets(),false));
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        value.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        value.setText(getApp().getCardHolder().getEmailAddress());
        row.addView(value, valueParams);
        detailsContainer.addView(row,rowParams);

        //ADDRESS
        row = new LinearLayout(getApp());
        row.setOrientation(LinearLayout.HORIZONTAL);
         label = new TextView(getApp());
        label.setTypeface(AppUtils.getFont(getApp().getAssets(),true));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        label.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        label.setText(ResourceHelper.getString(getResources(),R.string.UP_PROFILE_LBL_ADDRESS));
        // The address label and value each get a row of their own without the fixed-width params,
        // so a long address can use the whole width instead of the 70 percent column.
        row.addView(label);
        detailsContainer.addView(row,rowParams);

        row = new LinearLayout(getApp());
        row.setOrientation(LinearLayout.HORIZONTAL);
        value = new TextView(getApp());
        value.setTypeface(AppUtils.getFont(getApp().getAssets(),false));
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.lable_text_size));
        value.setTextColor(getResources().getColor(R.color.APP_LABEL_TEXT_COLOR));
        value.setText(getApp().getCardHolder().getAddress());
        row.addView(value);
        detailsContainer.addView(row,rowParams);

    }

    /**
     * Builds, but does not create on disk, a path under the DCIM folder of external storage. The
     * name is JPEG_ followed by a yyyyMMdd_HHmmss timestamp in the device's default time zone, an
     * underscore and .jpg.
     */
    private File createImageFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File image = new File(Environment.getExternalStorageDirectory()+"/DCIM/", imageFileName+".jpg");
        return image;
    }

    /**
     * Entry point for showing the profile, reached through loadData. If the profile is not yet
     * loaded, it asks for the banking request helper and starts ProfileUploadTask with a request
     * that carries only the card holder id; a null helper starts nothing. A ServiceException shows
     * its message on the home activity, and a SessionException hands off to the session-expired
     * handling. Once the profile is loaded, the rows are built straight from the cached data
     * without a network call.
     */
    public void onSelectionStarted(){
        if(!getApp().isProfileLoaded()) {
            try {
                BankingRequests bankingRequests = getApp().getBankingRequests(true);
                if (bankingRequests != null) {
                    ServiceRequest request = new ServiceRequest();
                    request.setCardHolderId(getApp().getCardHolderId());
                    new ProfileUploadTask(bankingRequests).execute(request);
                }
            }catch (ServiceException g){
                AppUtils.showMessage(getApp().getHomeActivity(), g.getMessage());
            }catch (SessionException k){
                getApp().onSessionExpired();
            }
        }else
            buildProfileDetails();
    }

    /**
     * Base-class hook that binds the views and then the click listener; the order matters because
     * bindListeners uses the button found by bindViews.
     */
    @Override
    protected void setupView(@NonNull View v, Bundle savedInstanceState) {
        bindViews(v);
        bindListeners();
    }

    /**
     * Base-class hook for loading; all loading goes through onSelectionStarted.
     */
    @Override
    protected void loadData() {
        onSelectionStarted();
    }

    @Override
    public void onClick(@NonNull View v){
        // Button identity is checked first; any other view reaching here is matched by its tag,
        // which only the avatar block sets in this class.
        if(v.equals(changePasswordButton)){
            ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
            changePasswordFragment.setArguments(buildArguments());
            getApp().showFragment(changePasswordFragment);
        }else if(v.getTag().equals("PROFILE_TAG")){
            applyMenuTarget();
        }
    }
    /**
     * Fetches the card holder detail on a background thread and applies it on the main thread. The
     * progress indicator is shown when the task is constructed and hidden in applyResult on every
     * outcome.
     */
    private class ProfileUploadTask extends AsyncTask<ServiceRequest,ApiResult,ApiResult> {
        BankingRequests apiRequest = null;

        public ProfileUploadTask(BankingRequests apiRequest){
            // Runs on the thread that creates the task, which in onSelectionStarted is the caller
            // of execute, so progress appears before the background work starts.
            getApp().showProgress((Context)getApp().getHomeActivity());
            this.apiRequest = apiRequest;
        }

        @Override
        protected ApiResult doInBackground(ServiceRequest... ids){
            // Runs on the worker thread; only the first request in the varargs is used.
            return requestProfile(ids);

        }

        @Override
        protected void onProgressUpdate(ApiResult... progress) {
            // Forwards to onProgress, which does nothing.
            onProgress(progress);
        }

        @Override
        protected void onPostExecute(ApiResult result){
            applyResult(result);
        }

        protected void onProgress(ApiResult... progress){

        }

        /**
         * Calls getCardHolderDetail with the first request. A JSONException is passed to the
         * application's handler and null is returned, which applyResult treats as no result.
         */
        protected ApiResult requestProfile(ServiceRequest... Profile) {
            ApiResult apiResult = null;
            try {

                apiResult = apiRequest.getCardHolderDetail(Profile[0]);
            } catch (JSONException e) {
                getApp().handleException(e);

            }
            return apiResult;
        }

        /**
         * Runs on the main thread. On a null result the progress is hidden and the profile stays
         * not loaded, so the next onSelectionStarted fetches again. A success with a response
         * replaces the cached card holder, and a success without a response but with a non-empty
         * code shows that code as a message. A failure whose message equals the session-ended code
         * as text triggers session expiry. In every non-null case the profile is marked loaded and
         * the rows are rebuilt from whatever card holder the application now holds.
         */
        protected void applyResult(ApiResult apiResult){
            if(apiResult==null){
                getApp().hideProgress();
                return;
            }
            if(apiResult.isSuccess()){
                if(apiResult.getResponse()!=null){
                    CardHolder cardHolder = (CardHolder)apiResult.getResponse();
                    getApp().setCardHolder(cardHolder);
                }else if(apiResult.getCode()!=null && !apiResult.getCode().isEmpty()){
                    AppUtils.showMessage(getApp().getHomeActivity(),apiResult.getCode());
                }
            }else if((BankingRequests.sessionEndedCode+"").equals(apiResult.getMessage())){
                getApp().onSessionExpired();
            }
            // Because the profile is marked loaded even after a failure, later selections reuse
            // the cached card holder instead of fetching again.
            getApp().setProfileLoaded(true);
            buildProfileDetails();
            getApp().hideProgress();
        }
    }

    /**
     * Inflates without attaching to the container, since the fragment system adds the returned
     * view, and stores this instance in the static HomeActivity.userProfileFragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // container is dereferenced here, so this view must be created inside a parent container.
        context = container.getContext();
        rootView = inflater.inflate(R.layout.fragment_user_profile_view, container, false);
        HomeActivity.userProfileFragment = this;
        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Returning from the camera, gallery or settings screen lands here, which sets back the
        // flag that was cleared before leaving.
        awaitingExternalResult = true;
    }


    /**
     * Opens the photo menu with three options in fixed order. The click index maps 0 to the
     * camera, 1 to the library and anything else, including cancel, to the reset branch. A new
     * ImagePicker is created each time the menu opens.
     */
    public void applyMenuTarget(){

        photoPicker= new ImagePicker(getActivity(),500);

            String title=ResourceHelper.getString(getResources(),R.string.UP_PROFILE_LBL_UPLOAD_PHOTO);
            ArrayList<String> options = new ArrayList<>();
            options.add(ResourceHelper.getString(getResources(),R.string.UP_PROFILE_OPT_CAMERA));
            options.add(ResourceHelper.getString(getResources(),R.string.UP_PROFILE_OPT_LIBRARY));
            options.add(ResourceHelper.getString(getResources(),R.string.COMMON_BTN_CANCEL));
            AppUtils.showCancelableListDialog(getActivity(),title,true,options,new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        // The dialog can outlive the fragment's attachment to its activity, so a
                        // detached fragment ignores the choice.
                        if(getActivity()==null)
                            return;
                        // The camera path needs both camera and storage-read permission; with both
                        // granted it goes straight to launchCamera.
                        String [] permissions = {Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE};
                        if(hasPermissions(getActivity(),permissions)) {
                            launchCamera();
                        }else{
                            // Both flags are set before any dialog or system prompt appears.
                            getApp().setRequestingPermission(true);
                            getApp().setExternalScreenOpen(true);
                            // If a rationale should be shown for the camera, the user gets an
                            // explanation where OK opens this app's details page in system
                            // settings and Cancel does nothing. Otherwise the same check is made
                            // for storage, and only if neither needs a rationale are the
                            // permissions requested directly.
                            if(shouldShowPermissionRationale(getActivity(),Manifest.permission.CAMERA)){
                                AppUtils.showOkCancelDialog(getActivity(), "", ResourceHelper.getString(getResources(),R.string.COMMON_ERR_CAMERA_PERMISSION), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getApp().setRequestingPermission(true);
                                        awaitingExternalResult = false;
                                        // The package URI is built from the app's own package
                                        // name, so the settings screen opens on this app; it is
                                        // started from the fragment with request code 0.
                                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package",getApp().getPackageName(), null);
                                        intent.setData(uri);
                                        startActivityForResult(intent,0);

                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                            }else if(shouldShowPermissionRationale(getActivity(),Manifest.permission.READ_EXTERNAL_STORAGE)){
                                AppUtils.showOkCancelDialog(getActivity(), "", ResourceHelper.getString(getResources(),R.string.COMMON_ERR_EXTERNAL_STORAGE_PERMISSION), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getApp().setRequestingPermission(true);
                                        awaitingExternalResult = false;
                                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package",getApp().getPackageName(), null);
                                        intent.setData(uri);
                                        startActivityForResult(intent,0);

                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                            }else{
                                requestFingerprintPermission(getActivity(),permissions);
                            }
                        }
                    } else if (which == 1) {
                        if(getActivity()==null)
                            return;
                        // The library path needs only storage-read permission.
                        String [] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
                        if(hasPermissions(getActivity(),permissions)) {
                            // Opens the system content picker for any image type through a
                            // chooser. It is started on the activity, not the fragment, with
                            // ImagePicker.pickRequestCode, so the result arrives in the activity's
                            // result handling.
                            awaitingExternalResult = false;
                            getApp().setExternalScreenOpen(true);
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            getActivity().startActivityForResult(Intent.createChooser(intent,
                                    "Select Picture"), ImagePicker.pickRequestCode);
                        }else{
                            getApp().setRequestingPermission(true);
                            getApp().setExternalScreenOpen(true);
                            if(shouldShowPermissionRationale(getActivity(),Manifest.permission.READ_EXTERNAL_STORAGE)){
                                AppUtils.showOkCancelDialog(getActivity(), "", ResourceHelper.getString(getResources(),R.string.COMMON_ERR_EXTERNAL_STORAGE_PERMISSION), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getApp().setRequestingPermission(true);
                                        awaitingExternalResult = false;
                                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package",getApp().getPackageName(), null);
                                        intent.setData(uri);
                                        startActivityForResult(intent,0);

                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                            }else{
                                requestFingerprintPermission(getActivity(),permissions);
                            }
                        }
                    } else {
                        // Cancel, or any index past the first two, clears the pending flags set by
                        // earlier attempts and restores awaitingExternalResult.
                        awaitingExternalResult = true;
                        getApp().setRequestingPermission(false);
                        getApp().setExternalScreenOpen(false);
                        dialog.dismiss();

                    }
                }
            });
    }

    //Launches the camera for users to take picture.
    public void launchCamera() {

        // Marks that a camera screen is being opened; onResume restores the static flag when the
        // user comes back.
        awaitingExternalResult = false;
        getApp().setExternalScreenOpen(true);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//Camera Intent
        // resolveActivity returns null when no installed app handles image capture; starting the
        // intent in that case would throw ActivityNotFoundException.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {

            if(createImageFile() != null){
                try{
                        // The capture intent is sent from the activity with ImagePicker.lastResult
                        // as the request code, so the captured image comes back through the
                        // activity's result handling. Any exception from launching is only logged.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        getActivity().startActivityForResult(intent, ImagePicker.lastResult);
                }catch(Exception ex){
                    Log.e("ex",ex.toString());
                }
            }
        }
    }

}
