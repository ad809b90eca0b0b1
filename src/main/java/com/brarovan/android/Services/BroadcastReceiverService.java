/*
 * Receives the broadcasts behind push-notification actions: detail and open actions go to the
 * application for display when login is required, or else relaunch the splash activity, while any
 * other action, such as dismiss, only cancels the notification.
 */
package com.brarovan.android.Services;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brarovan.android.commons.ContisMobileApp;

public class BroadcastReceiverService extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equalsIgnoreCase("DETAIL_ACTION") ||
			intent.getAction().equalsIgnoreCase("OPEN_ACTION")) {
			ContisMobileApp appContext = (ContisMobileApp) context.getApplicationContext();

			if (appContext.isLoggedIn()) {
				appContext.showNotificationFromIntent(intent);

			} else {
				intent.setClassName("com.brarovan.smartcash", "com.brarovan.android.Activities.SplashActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
		}
		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Every action ends here, and the id the sender put in the extra matches the id passed to
		// notify; -1 is used when it is absent.
		notificationManager.cancel(intent.getIntExtra("NOTIFICATION_ID", -1));
	}
}
