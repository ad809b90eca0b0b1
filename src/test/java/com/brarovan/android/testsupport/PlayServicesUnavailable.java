package com.brarovan.android.testsupport;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host has no Google Play services: the availability check answers API_UNAVAILABLE (not
 * user-resolvable, so no "install Play services" dialog) instead of failing on the manifest's
 * missing gms.version meta-data, which kills the library's handler thread and makes the next OTP
 * dialog's SMS retriever crash. The OTP dialogs' SMS retrieval then fails quietly, as on a device
 * without Play services.
 */
@Implements(GooglePlayServicesUtilLight.class)
public class PlayServicesUnavailable {

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.API_UNAVAILABLE;
    }
}
