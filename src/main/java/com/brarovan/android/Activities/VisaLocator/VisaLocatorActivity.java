/*
 * Finds nearby card ATMs from either the device's current position or a typed address, and lists
 * them with their distance. On creation it asks for fine location permission. Once that is
 * granted, startLocationTracking connects a Play services client, onConnected checks the location
 * settings, and onResult subscribes to GPS fixes through LocationManager. The first fix, or a
 * geocoded address, becomes a latitude/longitude pair that searchVisaAtms sends to AtmSearchTask
 * off the main thread. The task labels each result with its distance from currentLatLng and fills
 * the list, and tapping a row opens a map app at that ATM.
 */
package com.brarovan.android.Activities.VisaLocator;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovan.android.MobileHelpers.DataInfo.VisaATMLocationData;
import com.brarovan.android.MobileHelpers.DataInfo.LocationSearchRequest;
import com.brarovan.android.MobileHelpers.service.ApiResult;
import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.BankingRequests;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.adapters.VisaAtmAdapter;
import com.brarovan.android.base.FingerprintActivity;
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
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class VisaLocatorActivity extends FingerprintActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback {

    ListView atmListView = null;
    TextView noAtmLabel;
    EditText addressInput;
    /**
     * Replaced by searchVisaAtms before each search and filled by AtmSearchTask.onPostExecute. The
     * row click handler indexes into it by position, so it must keep the same order as the adapter
     * it backs.
     */
    private ArrayList atmList = null;
    /**
     * The most recently started search; results from any older task are ignored.
     */
    private AtmSearchTask latestSearchTask = null;

    LocationManager locationManager = null;
    /**
     * Origin for every distance label, set from either the geocoded search address or the GPS fix.
     */
    private LatLng currentLatLng = null;

    //location
    protected LocationRequest locationRequest;
    protected GoogleApiClient apiClient;
    /**
     * Request code passed to startResolutionForResult when location settings must be changed.
     */
    int resolutionRequestCode = 100;

    //map
    SupportMapFragment mapFragment = null;
    GoogleMap googleMap = null;
    /**
     * Set by the first onLocationChanged call so later fixes are ignored. Nothing in this class
     * resets it, so the automatic search runs at most once per activity instance.
     */
    public boolean locationFound = false;

    /**
     * Returns the geocoder's first match for free text, or null when nothing matches or the
     * geocoder throws IOException (which is logged). Only one result is requested, so ambiguous
     * text takes the top candidate.
     */
    private Address geocodeAddress(String location)
    {
        try {
            List<Address> addresses = new Geocoder(VisaLocatorActivity.this, Locale.getDefault()).getFromLocationName(location, 1);
            if (addresses.size() > 0){
                return addresses.get(0);
            }
        }
        catch (IOException ex) {
            getApp().handleException(ex);
        }
        return null;
    }

    /**
     * Connection is asynchronous: onConnected later reads locationRequest, which is assigned in
     * this same call.
     */
    private void startLocationTracking(){
        apiClient = new GoogleApiClient.Builder(this)
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build();

        apiClient.connect();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(100);
        // A 30 s interval, a 5 s fastest interval and a single update. This request only feeds the
        // settings check in onConnected; the actual fixes come from the LocationManager GPS
        // subscription in onResult.
        locationRequest.setInterval(30*1000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setNumUpdates(1);
    }

    private void showAlertDialog(String message, DialogInterface.OnClickListener listener) {
        AppUtils.showConfirmDialog(this, "",  message, listener);
    }

    /**
     * Returns true when the OS is below API 23 (permissions granted at install) or the permission
     * is already held. Otherwise it starts the runtime request and returns false, and the answer
     * arrives in onRequestPermissionsResult.
     */
    private boolean checkAndRequestPermission(String permission) {
        int targetSdk = 0;

        try
        {
            targetSdk = getPackageManager().getPackageInfo(this.getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException ex)
        {
            getApp().handleException(ex);
            ex.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= 23)
        {
            int permissionResult = ContextCompat.checkSelfPermission(this, permission);
            List<String> permissionList = new ArrayList<>();
            if (permissionResult != (int) PackageManager.PERMISSION_GRANTED)
                permissionList.add(permission);

            if (!permissionList.isEmpty())
            {
                // Request code 100 must match the case handled in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 100);
                return false;
            }
        }
        else
        {
            return true;
        }

        return true;
    }

    @Override
    public void onConnectionSuspended(int i){
        Log.e("TEST", "onConnectionSuspended");
    };

    @Override
    public void onConnected(Bundle bundle) {
        // Asks Play services whether the current device settings satisfy locationRequest. This
        // activity is the ResultCallback, so the answer comes to onResult.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build()).setResultCallback(this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("TEST", "onConnectionSuspended");
    }

    @Override
    public void onResult(Result locationSettingsResult){
        if (locationSettingsResult == null) return;
        final Status s = locationSettingsResult.getStatus();

        // SUCCESS subscribes to GPS with zero minimum time and distance, delivering fixes to
        // onLocationChanged. RESOLUTION_REQUIRED shows the system dialog for changing settings.
        // SETTINGS_CHANGE_UNAVAILABLE leaves manual address search as the only path.
        switch (s.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                try {
                    // Throws SecurityException if the permission has been revoked since it was
                    // checked; that is logged and no fixes arrive.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                }
                catch (SecurityException ex){
                    getApp().handleException(ex);
                }
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    s.startResolutionForResult(VisaLocatorActivity.this, resolutionRequestCode);
                } catch (IntentSender.SendIntentException e) {
                    getApp().handleException(e);
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                break;
        }
    }

    /**
     * Coordinates arrive as strings. A null or empty value shows the address error instead of
     * searching. A ServiceException from obtaining the service shows its message, and a
     * SessionException ends the session.
     */
    public void searchVisaAtms(String latitude, String Longitude)
    {
        try
        {
            String errorMessage = "";
            if(latitude == null || latitude.isEmpty() || Longitude == null || Longitude.isEmpty())
            {
                errorMessage = ResourceHelper.getString(getResources(), R.string.PPL_ERR_ADDRESS);
                AppUtils.showMessage(this, errorMessage);
            }
            else
            {
                // Cleared before the request so results from this search never mix with a previous
                // one.
                atmList = new ArrayList<>();
                BankingRequests service = getApp().getBankingRequests(false);
                if (service != null) {
                    LocationSearchRequest request = new LocationSearchRequest();
                    request.setDistance(25);
                    request.setLatitude(latitude);
                    request.setLongitude(Longitude);

                    // The task's constructor shows the progress indicator here on the main thread,
                    // and onPostExecute hides it.
                    latestSearchTask = new AtmSearchTask(service);
                    latestSearchTask.execute(request);
                    hideKeyboard();
                }
            }
        }
        catch (ServiceException ex)
        {
            AppUtils.showMessage(this, ex.getMessage());
        }
        catch (SessionException e)
        {
            getApp().onSessionExpired();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visa_locator_list);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle(ResourceHelper.getString(getResources(), R.string.MENU_VISA_LOCATOR));

        atmListView = (ListView) findViewById(R.id.vl_listVisaATM);
        noAtmLabel = (TextView) findViewById(R.id.vl_lblNoVisaATM) ;
        noAtmLabel.setTypeface(AppUtils.getRegularFont(getAssets()));
        noAtmLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.lable_text_size));
        noAtmLabel.setText(ResourceHelper.getString(getResources(), R.string.VATM_LBL_NO_ATM_FOUND));
        noAtmLabel.setVisibility(View.GONE);

        addressInput = (EditText) findViewById(R.id.vl_txtAddress);
        addressInput.setTypeface(AppUtils.getRegularFont(getAssets()));
        addressInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.textbox_text_size));
        addressInput.setHint(ResourceHelper.getString(getResources(), R.string.PPL_HNT_ADDRESS));
        // Reacts only to the keyboard's search action. Blank text returns false so the event is
        // not consumed. For example, "Paris" is geocoded, currentLatLng is set first so distances
        // are measured from Paris, and then the search runs. If geocoding finds nothing, the event
        // is consumed and nothing else happens.
        addressInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if(actionId == EditorInfo.IME_ACTION_SEARCH)
                {

                    String location = "";
                    try{
                        location = v.getText().toString();
                    }
                    catch (Exception ex){}

                    if(location == null || location.trim().isEmpty())
                        return false;

                    new AsyncTask<String, Void, Address>() {
                        @Override
                        protected Address doInBackground(String... params) {
                            return geocodeAddress(params[0]);
                        }

                        @Override
                        protected void onPostExecute(Address address) {
                            if(address != null) {
                                currentLatLng = new LatLng(address.getLatitude(), address.getLongitude());
                                searchVisaAtms(Double.toString(address.getLatitude()), Double.toString(address.getLongitude()));
                            }
                        }
                    }.execute(location);
                    return true;
                }
                return false;
            }
        });

        // Tracking starts here only when permission is already held; otherwise
        // onRequestPermissionsResult starts it after a grant.
        if (checkAndRequestPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            startLocationTracking();
        }

        atmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position maps directly into atmList once the adapter is built on that
                // same list; until new results arrive, a position past its end is ignored.
                if (atmList == null || position >= atmList.size()) return;
                VisaATMLocationData atm = (VisaATMLocationData) atmList.get(position);
                // The query puts the coordinates before the label in parentheses. For example,
                // "51.5", "-0.12" and "Bank" give geo:0,0?q=51.5,-0.12(Bank).
                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + atm.getLatitude() + "," + atm.getLongitude()
                        + "(" + atm.getOwnerBusinessName() + ")");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                // Checking resolveActivity first avoids starting an intent that no installed app
                // can handle.
                if (mapIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(mapIntent);
                }
            }
        });
    }

    @Override
    public void onLocationChanged(Location location) {

        // The GPS subscription can deliver more than one fix, and this guard keeps only the first,
        // so a single automatic search runs.
        if(locationFound){
            return;
        }

        locationFound = true;

        if(location != null){

            Geocoder coder = new Geocoder(VisaLocatorActivity.this);
            List<Address> addressList = null;
            try{
                addressList = coder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addressList != null && addressList.size() > 0) {
                    Address address = addressList.get(0);
                    // Builds "line, locality, country", leaving the first part empty when
                    // getMaxAddressLineIndex() is negative. For example, an address with locality
                    // Paris and country France and no address lines gives ", Paris, France".
                    String addressLine = String.format("%s, %s, %s",
                            address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "",
                            address.getLocality(),
                            address.getCountryName());
                    addressInput.setText(addressLine);
                }
            }
            catch (Exception ex) {

            }
            // Runs whether or not reverse geocoding succeeded, because the exception is swallowed
            // and the raw fix is enough for the search.
            searchVisaAtms(Double.toString(location.getLatitude()) ,Double.toString(location.getLongitude()));
            // Assigned after the task starts, which still works because onPostExecute runs later
            // on this same main thread and reads the updated value.
            currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            if (locationManager != null) {
                // Stops the GPS subscription while paused. If the client reconnects in onStart,
                // onConnected and onResult subscribe again, but locationFound keeps later fixes
                // from starting a new search.
                locationManager.removeUpdates(this);
            }
        }
        catch (SecurityException ex) {
            getApp().handleException(ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == resolutionRequestCode && resultCode == RESULT_OK && locationManager != null) {
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            }
            catch (SecurityException ex) {
                getApp().handleException(ex);
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.e("TEST", "onProviderDisabled");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.e("Latitude", "enable");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 100:
                // Maps each requested permission to its result. An empty grantResults, as when the
                // request is cancelled, leaves the switch without doing anything.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                if (grantResults.length > 0)
                {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);

                    // A grant starts tracking. A denial for which the OS still allows a rationale
                    // shows a dialog whose positive button asks again. Any other denial leaves
                    // only manual address search.
                    if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED )
                    {
                        startLocationTracking();
                    }
                    else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
                    {
                        showAlertDialog("Location Permission required to display VISA ATM near to you.",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which){
                                            case DialogInterface.BUTTON_POSITIVE:
                                                checkAndRequestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                                                break;
                                        }
                                    }
                                });
                    }
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //connect your client;
        if (null != apiClient) {
            apiClient.connect();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.e("Latitude", "status");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnects only a connected client, and onStart reconnects it when the activity returns
        // to the foreground.
        if (null != apiClient && apiClient.isConnected()) {
            //disconnect your client;
            apiClient.disconnect();
        }
    }

    /**
     * Fetches ATM locations on a background thread and turns them into list rows on the main
     * thread. One instance handles one request, built from the service passed in by
     * searchVisaAtms.
     */
    private class AtmSearchTask extends AsyncTask<LocationSearchRequest, ApiResult, ApiResult> {

        BankingRequests service = null;

        public AtmSearchTask(BankingRequests service) {
            getApp().showProgress(VisaLocatorActivity.this);
            this.service = service;
        }

        @Override
        protected ApiResult doInBackground(LocationSearchRequest... params) {
            ApiResult result = null;
            try {
                // Only params[0] is used. A JSONException is logged and leaves the result null.
                result = service.getAtmLocations(params[0]);
            }
            catch (JSONException ex) {
                getApp().handleException(ex);
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(ApiResult... values) {

        }

        /**
         * On success with data, each ATM gets a distance label and is appended to atmList. On
         * success without data, a non-empty result code is shown as a message. On failure, a
         * message equal to BankingRequests.sessionEndedCode ends the session. The list or the no-ATM
         * label is then shown according to whether atmList has entries.
         */
        @Override
        protected void onPostExecute(ApiResult result) {

            if (this != latestSearchTask) {
                return;
            }

            if (result != null && result.isSuccess()) {
                if (result.getItems() != null) {
                    for (int i = 0; i < result.getItems().size(); i++) {
                        VisaATMLocationData locationData = (VisaATMLocationData) result.getItems().get(i);
                        // Latitude and longitude come back as strings and are parsed to doubles.
                        // computeDistanceBetween gives the great-circle distance in metres to
                        // currentLatLng.
                        double distance = SphericalUtil.computeDistanceBetween(new LatLng(Double.parseDouble(locationData.getLatitude()),
                                Double.parseDouble(locationData.getLongitude())), currentLatLng);
                        // Converts metres to miles at 1609.34 m per mile. For example, 3218.68 m
                        // gives "2.00 miles"; String.format uses the default locale, so the
                        // decimal separator can differ.
                        double miles = distance/(1609.34f);
                        String milestext = String.format("%.2f miles", miles);
                        locationData.setExtra(milestext);
                        atmList.add(locationData);
                    }
                }
                else {
                    if(result.getCode() != null && !result.getCode().isEmpty()) {
                        AppUtils.showMessage(VisaLocatorActivity.this, result.getCode());
                    }
                }
            }
            else {
                if(result != null && (BankingRequests.sessionEndedCode + "").equals(result.getMessage()))
                {
                    getApp().onSessionExpired();
                }
            }

            if (atmList != null && atmList.size() > 0) {
                // A new adapter is bound to atmList on each search, so the click handler's
                // positions always match the rows shown.
                VisaAtmAdapter adapter = new VisaAtmAdapter(VisaLocatorActivity.this, atmList);
                atmListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                atmListView.setVisibility(View.VISIBLE);
                noAtmLabel.setVisibility(View.GONE);
            }
            else
            {
                atmListView.setVisibility(View.GONE);
                noAtmLabel.setVisibility(View.VISIBLE);
            }
            getApp().hideProgress();
        }
    }

}
