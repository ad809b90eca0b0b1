// Stand-in for the Google Maps SDK (play-services-maps), which is not served here: model.BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

// Makes marker images.
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    // The default pin coloured with the given hue (0-360 degrees).
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(((hue % 360f) + 360f) % 360f);
    }
}
