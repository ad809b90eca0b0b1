/*
 * Shows a single paypoint on an embedded Google map at coordinates and a title set through the
 * setters before the fragment is displayed, and can hand that location to the Google Maps app.
 * setupView finds the child SupportMapFragment, closes this screen if it is missing, forwards
 * create and resume to it, and initializes Maps. It then places a marker and camera once the map
 * is ready. onClick either closes the screen or, after confirmation, builds a geo URI that is
 * launched only if the Maps package can handle it.
 */
package com.brarovan.android.paypoint;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brarovan.android.MobileHelpers.service.AppUtils;
import com.brarovan.android.MobileHelpers.service.ResourceHelper;
import com.brarovan.android.base.BaseAccountFragment;
import com.brarovan.smartcash.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class PaypointMapFragment extends BaseAccountFragment implements View.OnClickListener {

    private GoogleMap googleMap;
    Context context = null;
    View rootView = null;
    Button backButton = null;
    Button openMapButton = null;
    /**
     * The coordinates default to zero and the title to empty, so a caller that never sets them
     * gets a marker at 0,0 with no title.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    private String title = "";

    SupportMapFragment mapFragment = null;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude){
        this.longitude = longitude;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    protected void setupView(View v, Bundle savedInstanceState) {
        backButton = v.findViewById(R.id.pp_btnBack);
        backButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        backButton.setText(ResourceHelper.getString(getResources(), R.string.COMMON_BTN_BACK));
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));

        openMapButton = v.findViewById(R.id.pp_btnOpenMap);
        openMapButton.setTypeface(AppUtils.getRegularFont(getActivity().getAssets()));
        openMapButton.setText(ResourceHelper.getString(getResources(), R.string.COMMON_BTN_OPEN_IN_MAP));
        openMapButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.button_text_size));

        backButton.setOnClickListener(this);
        openMapButton.setOnClickListener(this);

        getFragmentManager();

        // The map lives in this fragment's layout as a child fragment; without it the screen
        // closes itself immediately.
        mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.pp_map));
        if (mapFragment == null) {
            getApp().closeFragment(this);
        } else {
            // Create and resume are forwarded to the child map by hand here.
            mapFragment.onCreate(savedInstanceState);
            mapFragment.onResume();

            // Needs to call MapsInitializer before doing any CameraUpdateFactory calls
            try {
                MapsInitializer.initialize(getActivity().getApplicationContext());
            } catch (Exception ex) {
                getApp().handleException(ex);
                ex.printStackTrace();
            }

            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {

                    // Kept so the open-in-map action can read the current zoom; until the map is
                    // ready it stays null and the zoom is left out of the URI.
                    PaypointMapFragment.this.googleMap = googleMap;

                    // Location detail
                    MarkerOptions options = new MarkerOptions().position(new LatLng(latitude, longitude)).title(title);

                    // defaultMarker takes a hue in degrees from 0 to 360.
                    options.icon(BitmapDescriptorFactory.defaultMarker(330.0F));
                    googleMap.addMarker(options);

                    // Camera detail
                    CameraPosition camera = new CameraPosition.Builder().target(new LatLng(latitude, longitude))
                            .zoom((int)(googleMap.getMaxZoomLevel() * 0.9)).build();

                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(camera));

                    // Map detail
                    googleMap.getUiSettings().setZoomControlsEnabled(true);
                }
            });
        }
    }

    @Override
    protected void loadData() {
        // Here to override base functionality
    }

    /**
     * Back closes only this fragment; the other button asks for confirmation before leaving the
     * app.
     */
    public void onClick(View view) {
        if (view.equals(backButton)) {
            getApp().closeFragment(this);
        } else if (view.equals(openMapButton)) {
            AppUtils.showOkCancelDialog(getApp().getHomeActivity(), "", ResourceHelper.getString(getResources(), R.string.COMMON_WARN_OPEN_MAP), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // For latitude 51.5, longitude -0.12, title "Shop" and zoom 18.0, this
                        // builds "geo:0,0?q=51.5,-0.12(Shop)&z=18.0".
                        String geoUri = "geo:" + "0,0" + "?q=" + latitude + "," + longitude + "(" + title + ")" + (googleMap != null ? "&z=" + googleMap.getCameraPosition().zoom : "");
                        Uri location = Uri.parse(geoUri);
                        Intent mapCall = new Intent(Intent.ACTION_VIEW, location);

                        // Restricting the intent to the Google Maps package means resolveActivity
                        // returns null when Maps is not installed, and then nothing is launched.
                        mapCall.setPackage("com.google.android.apps.maps");

                        if (mapCall.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(mapCall);
                        }
                    }
                }, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Store the context for later use
        context = container.getContext();

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_paypoint_map, container, false);

        return rootView;
    }
}
