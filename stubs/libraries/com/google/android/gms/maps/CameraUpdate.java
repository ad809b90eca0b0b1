// Stand-in for the Google Maps SDK (play-services-maps), which is not served here: CameraUpdate.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

// A camera move to hand to GoogleMap.moveCamera.
public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
