// Stand-in for the Google Maps SDK (play-services-maps), which is not served here: MapsInitializer.
package com.google.android.gms.maps;

import android.content.Context;

// Prepares the maps classes; the stand-in needs nothing and always succeeds.
public final class MapsInitializer {

    private MapsInitializer() {
    }

    // Returns ConnectionResult.SUCCESS (0).
    public static synchronized int initialize(Context context) {
        return 0;
    }
}
