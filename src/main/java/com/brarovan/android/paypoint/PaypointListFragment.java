/*
 * Lists paypoints near a town or postcode, typed by the user or taken from the device's current
 * position, and opens a map for a tapped entry. loadData first handles the fine-location
 * permission. Once it is granted, loadData builds a Google API client; onConnected checks the
 * location settings, and onResult subscribes the LocationManager to GPS so that the first fix can
 * be reverse-geocoded to a postcode and passed to searchPaypoints. SearchTask runs the search in
 * the background and replaces the shared paypoints list, which both loadData and the task render
 * either into the ListView or as the empty label. PaypointGeocodeTask turns a tapped row's address
 * into coordinates and shows a PaypointMapFragment.
 */
package com.brarovan.android.paypoint;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.BankAccountDetails;
import com.brarovan.android.MobileHelpers.DataInfo.BranchDetails;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.adapters.PayPointAdapter;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.android.customclass.ServiceException;
import com.brarovan.android.customclass.SessionException;
import com.brarovan.smartcash.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class PaypointListFragment extends BaseAccountFragment implements LocationListener, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<Result> {

    /**
     * Built only in loadData once fine location is granted; its connection callbacks are delivered
     * to this fragment.
     */
    protected GoogleApiClient apiClient;
    /**
     * Assigned in loadData right after connect() is called, and read by onConnected to build the
     * settings check.
     */
    protected LocationRequest locationRequest;
    Context context = null;
    View rootView = null;
    EditText addressField = null;
    ImageButton searchButton = null;
    ListView paypointList = null;
    TextView noPaypointLabel = null;
    /**
     * Holds BranchDetails items from the last search, read by position in PaypointGeocodeTask;
     * each new search replaces it.
     */
    ArrayList paypoints = null;
    LocationManager locationManager = null;
    /**
     * Passed to startResolutionForResult when the location-settings dialog is shown.
     */
    int requestCode = 100;
    /**
     * Set on the first handled fix so that later fixes are ignored; reset only when the geocoder
     * returns no address, so the next fix is tried.
     */
    boolean locationHandled = false;
    /**
     * Once true, loadData no longer runs the permission and location flow and only renders the
     * current paypoints.
     */
    boolean permissionChecked = false;

    public PaypointListFragment() {
        // Starting with an empty list lets loadData show the empty label before any search has
        // run.
        paypoints = new ArrayList();
    }

    /**
     * Reverse-geocodes a single address for the fix. If it has a postal code, that code goes into
     * the field and is searched; otherwise the empty label is shown. A null or empty geocoder
     * result clears locationHandled so the next update gets a chance.
     */
    @Override
    public void onLocationChanged(Location location) {

        if (!locationHandled) {
            locationHandled = true;

            try {
                Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                if (addresses != null && addresses.size() > 0) {
                    for (Address address : addresses) {
                        if (address.getPostalCode() != null && !address.getPostalCode().isEmpty()) {
                            addressField.setText(address.getPostalCode());

                            // Searches the field's text, which now equals the postal code just
                            // set.
                            searchPaypoints(addressField.getText().toString());
                            break;
                        } else {
                            paypointList.setVisibility(View.GONE);
                            noPaypointLabel.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    locationHandled = false;
                }
            } catch (IOException ex) {
                getApp().handleException(ex);
            }
        }
    }

    /**
     * The provider callbacks only log and play no part in the search flow.
     */
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.e("Latitude", "status");
    }

    public void onProviderEnabled(String provider) {
        Log.e("Latitude", "enable");
    }

    public void onProviderDisabled(String provider) {
        Log.e("TEST", "onProviderDisabled");
    }

    /**
     * Both the keyboard's Search action and the search button lead to searchPaypoints, and tapping
     * a row geocodes that row off the main thread.
     */
    @Override
    protected void setupView(View v, Bundle savedInstanceState) {
        // Get reference to the views
        paypointList = v.findViewById(R.id.pp_listPaypoint);

        noPaypointLabel = v.findViewById(R.id.pp_lblNoPaypoint);
        noPaypointLabel.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        noPaypointLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        noPaypointLabel.setText(ResourceHelper.getString(getResources(), R.string.PPL_LBL_NO_PAYPOINT));
        noPaypointLabel.setVisibility(View.GONE);

        addressField = v.findViewById(R.id.pp_txtAddress);
        addressField.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        addressField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        addressField.setHint(ResourceHelper.getString(getResources(), R.string.PPL_HNT_TOWN_OR_POSTCODE));
        addressField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the Search action is consumed; any other action returns false so default
                // editor handling continues.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    searchPaypoints(addressField.getText().toString());
                    return true;
                }

                return false;
            }
        });

        searchButton = v.findViewById(R.id.pp_btnSearch);
        searchButton.setOnClickListener(this);

        paypointList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // The row index is the task's only parameter, and fetchLocation uses it to index
                // paypoints.
                new PaypointListFragment.PaypointGeocodeTask().execute(new Integer[]{index});
            }
        });
    }

    /**
     * Marks an external screen as open, then asks the Settings API whether locationRequest can be
     * met; the answer arrives in onResult.
     */
    @Override
    public void onConnected(Bundle bundle) {
        getApp().setExternalScreenOpen(true);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build()).setResultCallback(this);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e("TEST", "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.e("TEST", "onConnectionSuspended");
    }

    /**
     * On SUCCESS, GPS updates are requested with zero minimum time and distance, so
     * onLocationChanged receives fixes as the provider produces them. On RESOLUTION_REQUIRED, the
     * system dialog is launched from the home activity. Any other status code is ignored.
     */
    @Override
    public void onResult(final Result result) {
        if (result != null) {
            Status status = result.getStatus();

            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    try {
                        // requestLocationUpdates throws SecurityException when the location
                        // permission is not held.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                    } catch (SecurityException ex) {
                        getApp().handleException(ex);
                    }

                    // Cleared only on the success path; when the resolution dialog is shown, the
                    // external-screen flag stays set.
                    getApp().setExternalScreenOpen(false);

                    break;
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        // Set before the dialog opens so that the next loadData renders the
                        // results instead of starting the flow again.
                        permissionChecked = true;

                        // Show the dialog by calling startResolutionForResult()
                        status.startResolutionForResult(getApp().getHomeActivity(), requestCode);
                    } catch (IntentSender.SendIntentException e) {
                        getApp().handleException(e);
                    }

                    break;
            }
        }
    }

    /**
     * Runs in one of two modes chosen by permissionChecked. Before the check, it either starts the
     * location flow or offers the app settings screen when the rationale check fails. After the
     * check, it renders whatever paypoints currently holds.
     */
    @Override
    protected void loadData() {
        if (!permissionChecked) {
            try {
                String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};

                if (getApp().getHomeActivity().checkPermissionsWithRationale(getApp().getHomeActivity(), permissions)) {
                    getApp().setExternalScreenOpen(true);

                    // If the rationale check passes but the permission is not yet granted,
                    // permissionChecked stays false, so the next loadData repeats the check.
                    if (getApp().getHomeActivity().arePermissionsGranted(getApp().getHomeActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                        apiClient = new GoogleApiClient.Builder(getActivity())
                                .addApi(LocationServices.API)
                                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                                .build();
                        apiClient.connect();

                        locationRequest = LocationRequest.create();
                        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                        // These values define the request checked in onConnected; the fix itself
                        // comes from LocationManager in onResult.
                        locationRequest.setInterval(30000L);
                        locationRequest.setFastestInterval(5000L);
                        locationRequest.setNumUpdates(1);

                        permissionChecked = true;
                    }
                } else {
                    // Set before the dialog so that it is offered only once.
                    permissionChecked = true;

                    AppUtils.showOkCancelDialog(getApp().getHomeActivity(), "", ResourceHelper.getString(getResources(), R.string.COMMON_ERR_EXTERNAL_LOCATION_PERMISSION),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    getApp().setExternalScreenOpen(true);

                                    // Opens this app's details page in system settings so the user
                                    // can grant location there.
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getApp().getPackageName(), null);

                                    intent.setData(uri);
                                    startActivityForResult(intent, 0);
                                }
                            }, new DialogInterface.OnClickListener() {
                                // Cancel leaves the screen as it is, with no search started.
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                }
            } catch (SecurityException ex) {
                getApp().handleException(ex);
            }
        } else {
            // Set the results
            if (paypoints != null && paypoints.size() > 0) {
                PayPointAdapter adapter = new PayPointAdapter(this.getActivity(), paypoints);

                paypointList.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                paypointList.setVisibility(View.VISIBLE);
                noPaypointLabel.setVisibility(View.GONE);
            } else {
                paypointList.setVisibility(View.GONE);
                noPaypointLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A null or empty query shows an error message and nothing else. Otherwise the request is
     * built from session account values with the query as its postcode, SearchTask is started and
     * the keyboard is hidden. ServiceException shows its message, and SessionException ends the
     * session.
     */
    public void searchPaypoints(String address) {
        if (address != null && !address.isEmpty()) {
            try {
                // Cleared before the request so that a failed or empty search renders the empty
                // label rather than the previous results.
                paypoints = new ArrayList();

                BankingRequests service = getApp().getBankingRequests(true);

                // With no service returned, nothing is sent and the list simply stays empty.
                if (service != null) {
                    BankAccountDetails info = new BankAccountDetails();

                    info.setCardHolderId(getApp().getCardHolderId());
                    info.setAccountNumber(getApp().getAccountNumber());
                    info.setSchemeCode(getApp().getSchemeCode());
                    info.setPostcode(address);
                    info.setSortCode(getApp().getSortCode());

                    new PaypointListFragment.SearchTask(service).execute(info);

                    hideKeyboard();
                }
            } catch (ServiceException ex) {
                AppUtils.showMessage(getApp().getHomeActivity(), ex.getMessage());
            } catch (SessionException ex) {
                getApp().onSessionExpired();
            }
        } else {
            AppUtils.showMessage(getApp().getHomeActivity(), ResourceHelper.getString(getResources(), R.string.PPL_ERR_TOWN_OR_POSTCODE));
        }
    }

    public void onClick(View view) {
        // Only the search button is handled here; the list has its own item listener.
        if (view.equals(searchButton)) {
            searchPaypoints(addressField.getText().toString());
        }
    }

    @Override
    public void onPause() {
        // Stopping updates here keeps GPS fixes from arriving while the fragment is not in front.
        super.onPause();

        try {
            locationManager.removeUpdates(this);
        } catch (SecurityException ex) {
            getApp().handleException(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Store the context for later use
        context = container.getContext();

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_paypoint_list, container, false);

        // Kept for onResult, which subscribes to updates, and onPause, which removes them.
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        return rootView;
    }

    /**
     * The constructor runs on the caller's thread, so the progress indicator appears before the
     * background work begins.
     */
    private class SearchTask extends AsyncTask {
        BankingRequests service = null;

        public SearchTask(BankingRequests service) {
            // Show the progress to the user
            getApp().showProgress(getApp().getHomeActivity());

            this.service = service;
        }

        @Override
        protected ApiResult doInBackground(Object... params) {
            ApiResult result = null;

            try {
                // A JSONException leaves result null, which onPostExecute treats as no results.
                result = service.getPaypointLocatorDetails((BankAccountDetails) params[0]);

            } catch (JSONException ex) {
                getApp().handleException(ex);
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Object... params) {

        }

        /**
         * A successful result with items replaces paypoints. A success without items but with a
         * non-empty code shows that code as a message. A failure whose message equals the
         * session-ended code's text ends the session. Rendering then follows in every case where
         * the fragment is still ready.
         */
        @Override
        protected void onPostExecute(Object params) {
            ApiResult result = (ApiResult) params;
            // the screen was left while the search ran
            if (!isFragmentReady()) {
                getApp().hideProgress();
                return;
            }

            if (result != null && result.isSuccess()) {
                if (result.getItems() != null) {
                    paypoints = result.getItems();
                } else if (result.getCode() != null && !result.getCode().isEmpty()) {
                    AppUtils.showMessage(getApp().getHomeActivity(), result.getCode());
                }

            } else if (result != null && ("" + BankingRequests.sessionEndedCode).equals(result.getMessage())) {
                getApp().onSessionExpired();
            }

            if (paypoints != null && paypoints.size() > 0) {
                PayPointAdapter adapter = new PayPointAdapter(getActivity(), paypoints);

                paypointList.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                paypointList.setVisibility(View.VISIBLE);
                noPaypointLabel.setVisibility(View.GONE);
            } else {
                paypointList.setVisibility(View.GONE);
                noPaypointLabel.setVisibility(View.VISIBLE);
            }

            // Progress is hidden on every path, including the early return above.
            getApp().hideProgress();
        }
    }

    /**
     * The constructor shows progress on the calling thread, and showMap hides it once the lookup
     * ends, whether or not a location was found.
     */
    private class PaypointGeocodeTask extends AsyncTask {

        public PaypointGeocodeTask() {
            getApp().showProgress(getApp().getHomeActivity());
        }

        /**
         * Tries four queries from most to least specific and stops at the first one that returns
         * any address. For address "1 High St", city "Leeds" and postcode "LS1 1AA" the queries
         * are "1 High St, Leeds LS1 1AA", "1 High St, LS1 1AA", "Leeds LS1 1AA" and "LS1 1AA". Any
         * exception, including a null field reaching trim, is passed to handleException and
         * returns null.
         */
        protected PaypointMapFragment fetchLocation(Integer... params) {
            PaypointMapFragment map = null;

            try {
                Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
                BranchDetails paypoint = (BranchDetails)paypoints.get(params[0]);
                List<String> searches = new ArrayList<String>();

                searches.add(paypoint.getAddress().trim() + ", " + paypoint.getCity().trim() + " " + paypoint.getPostcode().trim());
                searches.add(paypoint.getAddress().trim() + ", " + paypoint.getPostcode().trim());
                searches.add(paypoint.getCity().trim() + " " + paypoint.getPostcode().trim());
                searches.add(paypoint.getPostcode().trim());

                for (String search: searches) {
                    List<Address> addresses = geocoder.getFromLocationName(search, 1);

                    // Only the first address is used; the inner break, followed by the null check
                    // below, ends both loops.
                    for (Address address : addresses) {
                        map = new PaypointMapFragment();
                        map.setArguments(buildArguments());
                        map.setLatitude(address.getLatitude());
                        map.setLongitude(address.getLongitude());
                        map.setTitle(paypoint.getSiteName().trim());
                        break;
                    }

                    if (map != null) {
                        break;
                    }
                }
            } catch (Exception ex) {
                getApp().handleException(ex);
            }

            return map;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchLocation((Integer[])params);
        }

        protected void onProgress(PaypointMapFragment... params) {

        }

        @Override
        protected void onProgressUpdate(Object[] params) {
            onProgress((PaypointMapFragment[])params);
        }

        /**
         * A null result means no query matched or an exception occurred, so no map is shown and
         * only the progress indicator is hidden.
         */
        protected void showMap(PaypointMapFragment result) {
            if (result != null) {
                getApp().showFragment(result);
            }

            getApp().hideProgress();
        }

        @Override
        protected void onPostExecute(Object params) {
            showMap((PaypointMapFragment)params);
        }
    }
}
