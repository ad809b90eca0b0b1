/*
 * On each token refresh, the string returned by the Firebase instance's getToken() is handed to the
 * application object's savePushToken, and any exception during that is swallowed.
 */
package com.brarovan.android.Services;

import com.brarovan.android.commons.ContisMobileApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class ContisFirebaseInstanceIDService extends FirebaseInstanceIdService {
	private void storeToken(String token) {
		try {
			ContisMobileApp appContext = (ContisMobileApp) getApplicationContext();

			if (appContext != null) {
				appContext.savePushToken(token);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onTokenRefresh() {
		String pushToken = FirebaseInstanceId.getInstance().getToken();

		storeToken(pushToken);
	}
}
