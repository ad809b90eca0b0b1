// Stand-in for the Google Maps SDK (play-services-maps), which is not served here: model.Marker.
package com.google.android.gms.maps.model;

// A marker placed on a map.
public final class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    // Stand-in only: the icon the stand-in map draws (null = default pin).
    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }
}
