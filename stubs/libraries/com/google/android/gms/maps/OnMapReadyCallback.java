// Stand-in for the Google Maps SDK (play-services-maps), which is not served here: OnMapReadyCallback.
package com.google.android.gms.maps;

// Receives the map once it can be used.
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
