// Stand-in for the Google Maps SDK (play-services-maps), which is not served here: UiSettings.
package com.google.android.gms.maps;

// The map's on-screen controls; the stand-in map has zoom buttons only.
public final class UiSettings {

    private final GoogleMap map;
    private boolean zoomControlsEnabled = false;

    UiSettings(GoogleMap map) {
        this.map = map;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        map.changed();
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
