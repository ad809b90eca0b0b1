/*
 * Turns incoming Firebase messages into system notifications. onMessageReceived copies Title and
 * Body, plus other fields for a data payload, into a Bundle and calls showNotification.
 * showNotification takes the next id from a counter kept as a string in shared preferences, builds
 * broadcast PendingIntents aimed at BroadcastReceiverService and posts the notification. The
 * counter is read with getNotificationCount, incremented, and written back with
 * saveNotificationCount before the notification is built, so each message gets a fresh id and
 * request code.
 */
package com.brarovan.android.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.brarovan.android.commons.ContisMobileApp;
import com.brarovan.smartcash.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class ContisFirebaseMessagingService extends FirebaseMessagingService {
	/**
	 * Preference key under which the notification counter is stored as a decimal string.
	 */
	private final String notificationCountKey = "NOTIFICATION_COUNT";

	/**
	 * Posts nothing when Body is empty, and the counter is left untouched in that case; an empty
	 * Title falls back to the app name. Example: a stored count of 7 gives notification id 8,
	 * which is saved before posting.
	 */
	private void showNotification(Bundle data) {
		int notifyID = this.getNotificationCount();
		String title = data.getString("Title", "");

		if (title.isEmpty()) {
			title = getString(R.string.app_name);
		}
		String msg = data.getString("Body", "");

		if (!msg.isEmpty()) {
			notifyID++;

			this.saveNotificationCount(notifyID);

			Intent closeIntent = new Intent(this, BroadcastReceiverService.class);
			closeIntent.putExtra("NOTIFICATION_ID", notifyID);
			closeIntent.setAction("DISMISS_ACTION");
			// The request code is notifyID, so each notification gets its own PendingIntent; with
			// a shared code, FLAG_UPDATE_CURRENT would overwrite the extras of earlier
			// notifications with the same action.
			PendingIntent dismissIntent = PendingIntent.getBroadcast(this, notifyID, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			Intent intent = new Intent(getApplicationContext(), BroadcastReceiverService.class);
			intent.putExtra("NOTIFICATION_ID", notifyID);
			intent.setAction("DETAIL_ACTION");
			intent.putExtra("Title", title);
			intent.putExtra("Body", msg);
			intent.putExtra("IsFromPushNotification", true);
			final PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), notifyID, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
			bigStyle.bigText(msg);

			Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Intent deleteIntent = new Intent(getApplicationContext(), BroadcastReceiverService.class);
			deleteIntent.putExtra("NOTIFICATION_ID", notifyID);
			deleteIntent.setAction("OPEN_ACTION");
			deleteIntent.putExtra("Title", title);
			deleteIntent.putExtra("Body", msg);
			// This OPEN_ACTION intent is the one set as the content intent, so tapping the
			// notification broadcasts it with the id and the message to show in the app.
			PendingIntent notificationOpenIntent = PendingIntent.getBroadcast(
					getApplicationContext(), notifyID, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			Notification noti = null;
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			// API 26 and up need a channel. It is keyed by the app name and created only when the
			// lookup finds none, so later messages reuse it.
			if (Build.VERSION.SDK_INT >= 26) {
				String CHANNEL_ID = getString(R.string.app_name);

				String channelName = getString(R.string.app_name) + " Notification";
				String channelDescription = getString(R.string.app_name) + " Notification Desc";

				if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {

					int importance = NotificationManager.IMPORTANCE_HIGH;
					NotificationChannel notificationChannel =
							new NotificationChannel(CHANNEL_ID, channelName, importance);
					notificationChannel.setDescription(channelDescription);
					notificationChannel.enableVibration(true);
					notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

					notificationManager.createNotificationChannel(notificationChannel);
				}
				NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
				notificationBuilder
						.setColor(Color.parseColor("#333333"))
						.setContentTitle(title)
						.setContentText(msg)
						.setAutoCancel(true)
						.setSound(defaultSoundUri)
						.setStyle(bigStyle)
						.setDefaults(Notification.DEFAULT_ALL)
						.setContentIntent(notificationOpenIntent);
				// loadBitmap may return null, in which case no large icon is shown.
				notificationBuilder.setLargeIcon(loadBitmap(R.drawable.launcher)).setSmallIcon(R.drawable.ic_notification_small);

				noti = notificationBuilder.build();

			} else {
				NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
				notificationBuilder
						.setColor(Color.parseColor("#333333"))
						.setContentTitle(title)
						.setContentText(msg)
						.setAutoCancel(true)
						.setSound(defaultSoundUri)
						.setStyle(bigStyle)
						.setDefaults(Notification.DEFAULT_ALL)
						.setContentIntent(notificationOpenIntent);

				// Below API 21 only the small icon is set.
				if (Build.VERSION.SDK_INT >= 21) {
					notificationBuilder.setLargeIcon(loadBitmap(R.drawable.launcher)).
							setSmallIcon(R.drawable.ic_notification_small);

				} else {
					notificationBuilder.setSmallIcon(R.drawable.ic_notification_small);
				}
				noti = notificationBuilder.build();
			}
			// Posting with an id still on screen replaces that notification, which can happen once
			// the counter wraps and reuses low ids.
			notificationManager.notify(notifyID, noti);
		}
	}

	/**
	 * Returns null when decoding yields nothing or throws, so callers must accept a missing
	 * bitmap.
	 */
	public Bitmap loadBitmap(int resID) {
		Bitmap image = null;
		try {
			image = BitmapFactory.decodeResource(getResources(), resID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * Reads the counter written by saveNotificationCount and defaults to 0 before the first save;
	 * a stored value that is not a number would throw NumberFormatException.
	 */
	public Integer getNotificationCount() {
		return Integer.parseInt(getSharedPreferences(ContisMobileApp.PREFS_NAME
				, Context.MODE_PRIVATE).getString(notificationCountKey, "0"));
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {
		super.onMessageReceived(message);

		Log.e("MyFirebaseMsgService", "From: " + message.getFrom());
		String title = "";
		String messageToDisplay = "";
		Bundle bundle = new Bundle();

		// The data payload takes precedence over the notification payload. A missing Title or Body
		// key gives null, and Bundle.getString with a default treats a stored null as absent, so
		// showNotification's fallbacks still apply.
		if (message.getData().size() > 0) {
			Map<String, String> data = message.getData();

			String userDetailID = "";

			title = data.get("Title");
			messageToDisplay = data.get("Body");
			userDetailID = data.get("UserDetailID");
			String tag = data.get("tag");

			bundle.putString("Title", title);
			bundle.putString("Body", messageToDisplay);
			bundle.putString("UserDetailID", userDetailID);
			bundle.putString("Tag", tag);

			showNotification(bundle);

		} else if (message.getNotification() != null) {
			// Only Title and Body are filled here, taken from the notification's title and body.
			RemoteMessage.Notification notification = message.getNotification();

			title = notification.getTitle();
			messageToDisplay = notification.getBody();

			bundle.putString("Title", title);
			bundle.putString("Body", messageToDisplay);

			showNotification(bundle);
		}
	}

	/**
	 * Wraps at 500. Example: a stored 499 gives id 500, which is posted but saved as 1, so the
	 * next message gets id 2.
	 */
	public void saveNotificationCount(int notificationCount) {
		int countToSave = notificationCount;

		if (notificationCount >= 500) {
			countToSave = 1;
		}

		SharedPreferences.Editor preferences = getSharedPreferences(ContisMobileApp.PREFS_NAME, Context.MODE_PRIVATE).edit();

		preferences.putString(notificationCountKey, countToSave + "");
		// commit writes synchronously, so the new count is stored before the notification is
		// posted.
		preferences.commit();
	}
}
