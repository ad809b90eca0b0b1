// Stand-in for the Google Maps SDK (play-services-maps), which is not served here: GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

// The map: keeps its markers and camera; the SupportMapFragment's view draws them.
public final class GoogleMap {

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings(this);
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private Runnable onChange = null;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        changed();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition target = update.position;
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, target.zoom));
        cameraPosition = new CameraPosition(target.target, zoom);
        changed();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    List<Marker> markers() {
        return markers;
    }

    void setOnChange(Runnable onChange) {
        this.onChange = onChange;
    }

    void changed() {
        if (onChange != null) {
            onChange.run();
        }
    }
}
