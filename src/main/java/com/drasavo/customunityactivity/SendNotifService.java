/*
 * Runs as WorkManager work queued by RemoteMsgListenerService.scheduleNotification and posts one
 * system notification from its input data. An optional image URL is downloaded and cropped to a
 * circle for the large icon, with a bundled drawable as fallback. Every input entry is copied onto
 * the tap intent for CustomUnityActivity. The pending intent request code and the notification id
 * both come from the hash of TY, so a later notification of the same type replaces the earlier
 * one.
 */
package com.drasavo.customunityactivity;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class SendNotifService extends Worker {
	private static final String TAG = "Unity :SendNotifService";
	/**
	 * Kept from the constructor for building the intent, the notification and resource lookups.
	 */
	public Context ctx;

	public SendNotifService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
		ctx = context;
	}

	/**
	 * Draws an opaque circle, then SRC_IN keeps the source pixels only where that circle is. For a
	 * 100 by 100 image the circle is centred at (50,50) with radius 50, so the corners turn
	 * transparent. The radius follows the width only, so a taller image also loses its top and
	 * bottom.
	 */
	public static Bitmap getCircularBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		// Only the alpha of this colour matters, since SRC_IN takes the colour from the bitmap.
		paint.setColor(0xFF424242);
		canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	@NonNull
	@Override
	public Result doWork() {
		Log.d(TAG, "Unity :onRunJob: start");
		Data inputData = getInputData();
		String notifType = inputData.getString("TY"), title = inputData.getString("title"), body = inputData.getString("body"),
			   channelName = inputData.getString("channelName");
		Bitmap bigImage = null;
		String imgUrl = inputData.getString("imageUrl");
		if(imgUrl != null && ! imgUrl.isEmpty()){
			HttpURLConnection connection = null;
			try {
				URL url = new URL(imgUrl);
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				// Any failure while fetching, or content that is no image, leaves bigImage null, so
				// the bundled large icon is used instead.
				bigImage = BitmapFactory.decodeStream(input);
				input.close();
				if (bigImage != null) {
					bigImage = getCircularBitmap(bigImage);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		try {
			Intent intent = new Intent(ctx, CustomUnityActivity.class); // don't relaunch the game if already running
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			for (Map.Entry<String, Object> entry : inputData.getKeyValueMap().entrySet()) {
				// Every value was stored with putString by scheduleNotification, so this cast
				// holds for that input.
				intent.putExtra(entry.getKey(), (String)entry.getValue());
			}
			// The notification's own id as request code, so each notification's tap keeps its extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(ctx, notifType.hashCode(), intent, UnityAndroidHelper.getPendingIntentFlag());
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx, channelName)
			        .setSmallIcon(R.drawable.ic_notif_small)
			        .setContentTitle(title)
			        .setContentText(body)
			        .setPriority(NotificationCompat.PRIORITY_HIGH)
			        .setDefaults(NotificationCompat.DEFAULT_ALL)
			        .setAutoCancel(true)
		            .setContentIntent(pendingIntent)
		            .setStyle(new NotificationCompat.BigTextStyle()
		                            .bigText(body)
			        );
			if(bigImage == null){
				mBuilder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_notif_large));
			} else {
				mBuilder.setLargeIcon(bigImage);
			}
			Notification notification = mBuilder.build();
			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(ctx);
			// notificationId is a unique int for each notification that you must define
			int notifId = notifType.hashCode();
			// Reusing an id replaces a shown notification, so only the latest message per TY stays
			// visible.
			notificationManager.notify(notifId, notification);
		}catch (Exception ex) {
			ex.printStackTrace();
		}

		// Exceptions caught above are only logged; the work still reports success, so WorkManager
		// does not retry it.
		Log.d(TAG, "onRunJob: end");

		// Indicate whether the work finished successfully with the Result
		return Result.success();
	}
}
