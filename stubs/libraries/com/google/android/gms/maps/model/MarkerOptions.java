// Stand-in for the Google Maps SDK (play-services-maps), which is not served here: model.MarkerOptions.
package com.google.android.gms.maps.model;

// Describes a marker to add to a map: where, its title and its icon.
public final class MarkerOptions {

    private LatLng position = null;
    private String title = null;
    private BitmapDescriptor icon = null;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
