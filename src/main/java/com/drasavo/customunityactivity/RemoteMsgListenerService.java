/*
 * Receives Firebase Cloud Messaging intents and routes data messages by app state. While
 * CustomUnityActivity is in the foreground with a live instance, the message goes to
 * onMessageReceived and an in-app stat is recorded. Otherwise a message carrying a TY key becomes
 * WorkManager input and is queued for SendNotifService, which posts the system notification once a
 * network is available. Token refresh intents are forwarded to onNewToken.
 */
package com.drasavo.customunityactivity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.cpp.ListenerService;

import java.util.Map;

public class RemoteMsgListenerService extends ListenerService {
	private static final String TAG = "Unity :FB_Listener: ";


	/**
	 * Every data entry is copied as a string, then the notification payload's fields when there is
	 * one, so data keys named "title", "body", "channelName" or "imageUrl" are overwritten; a
	 * data-only message keeps its own.
	 */
	public static void scheduleNotification(Context context, Map<String, String> inNotifObj, RemoteMessage message){
		// schedule a job to wait for internet connection to prepare and send notification info
		Constraints myConstraints = new Constraints.Builder()
			.setRequiredNetworkType(NetworkType.CONNECTED)
			.build();
		// TY names the unique work chain, so messages with the same TY queue behind each other
		// rather than running side by side.
		String notifType = inNotifObj.get("TY");
		Data.Builder builder = new Data.Builder();
		for (Map.Entry<String, String> entry : inNotifObj.entrySet())
		    builder.putString(entry.getKey(), entry.getValue());
		if (message.getNotification() != null) {
			builder.putString("channelName", message.getNotification().getChannelId());
			builder.putString("title", message.getNotification().getTitle());
			builder.putString("body", message.getNotification().getBody());
			Uri imgUri = message.getNotification().getImageUrl();
			// An empty string stands for no image; SendNotifService skips the download for both
			// empty and null.
			builder.putString("imageUrl", imgUri == null ? "" : imgUri.toString());
		}
		Data myData = builder.build();
		OneTimeWorkRequest myNotifWork = new OneTimeWorkRequest.Builder(SendNotifService.class)
				.setInputData(myData)
				.setConstraints(myConstraints)
				.build();
		// APPEND_OR_REPLACE appends to an unfinished chain of the same name, or starts a new one
		// if that chain failed or was cancelled.
		WorkManager.getInstance(context).enqueueUniqueWork(notifType, ExistingWorkPolicy.APPEND_OR_REPLACE,myNotifWork);
	}


	@Override
	public void handleIntent(Intent intent) {
		Log.d(TAG, "handleIntent received");
		String action = intent.getAction();

		if ("com.google.android.c2dm.intent.RECEIVE".equals(action)
				|| "com.google.firebase.messaging.RECEIVE_DIRECT_BOOT".equals(action)) {
			Bundle extras = intent.getExtras();
			// Missing extras become an empty Bundle, which yields a message with no data, so
			// nothing below runs.
			if (extras == null) {
				extras = new Bundle();
			}
			CustomUnityActivity mainActivity = CustomUnityActivity.getInstance();
			RemoteMessage remoteMessage = new RemoteMessage(extras);
			Map<String, String> customData = remoteMessage.getData();
			// Messages with no data entries are ignored here, even if they carry a notification
			// payload.
			if(!customData.isEmpty()) {
				if(CustomUnityActivity.isAppInForeground() && mainActivity != null) {
					onMessageReceived(remoteMessage);
					String pushNotifType = customData.get("TY");
					String pushNotifTableId = customData.get("SF");
					// The stat key joins the prefix and SF, e.g. SF "42" gives "in_app42"; a
					// missing SF gives "in_appnull".
					if(pushNotifType != null && ! pushNotifType.isEmpty()){
						LocalNotificationReceiver.schedulePNStats("in_app" + pushNotifTableId, this, "", false);
					}
				} else if(customData.containsKey("TY")){
					String pushNotifType = customData.get("TY");
					if(getResources() == null)
						return;

					String pushNotifTableId = customData.get("SF");

					// A notification payload whose channel is disabled is not shown; the stat is
					// recorded with "1_0" instead of an empty status.
					if(remoteMessage.getNotification() != null
							&& ! LocalNotificationReceiver.isAndroidNotificationEnabled(this, remoteMessage.getNotification().getChannelId())){
						LocalNotificationReceiver.schedulePNStats(pushNotifTableId, this, "1_0", false);
						return;
					}

					// not running foreground, send system notification
					scheduleNotification(this, customData, remoteMessage);
					LocalNotificationReceiver.schedulePNStats(pushNotifTableId, this, "", false);
				}
			}
		} else if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
			String token = intent.getStringExtra("token");
			onNewToken(token);
		} else {
			Log.d("Unity :FirebaseMessagng", "Unknown intent action: " + intent.getAction());
		}
	}

}
