// Stand-in for the Google Maps SDK (play-services-maps), which is not served here: model.BitmapDescriptor.
package com.google.android.gms.maps.model;

// A marker image; the stand-in only knows the default pin in a given hue.
public final class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    // Stand-in only: the hue (0-360) the stand-in map draws the pin in.
    public float getHue() {
        return hue;
    }
}
