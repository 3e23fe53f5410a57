/*
 * Builds and posts system notifications that open an activity when tapped. The two instance
 * methods use the Context given to the constructor and wrap an Intent from the caller:
 * showBigNotification adds a picture downloaded by getBitmapFromURL, and showSmallNotification
 * reuses the icon as the large icon. The static path, addNotification calling sendNotification,
 * builds the target Intent itself from a job code and reports failure as false instead of
 * throwing. Every path adds auto-cancel, default sound and default vibration before posting.
 */
package com.valdano.source;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyNotificationManager {

	private Context mCtx;

	/**
	 * Job codes that sendNotification compares without regard to case; any other code leaves its
	 * target Intent null.
	 */
	public static final String JOB_CODE_GROUP = "group";
	public static final String JOB_CODE_CUSTOM = "custom";

	public static final int ID_BIG_NOTIFICATION = 234;
	public static final int ID_SMALL_NOTIFICATION = 235;

	public MyNotificationManager(Context ctx) {
		mCtx = ctx;
	}

	public void showBigNotification(String title, String message, String url,
			Intent intent ,int icon) {

		// The request ID is the day of month, hour, minute and second written as digits. On day 07
		// at 14:05:09 the text is 07140509, which parses to 7140509, and the largest value,
		// 31235959, fits in an int. Two calls in the same second get the same ID, so the later
		// notification replaces the earlier one and FLAG_UPDATE_CURRENT replaces the extras of the
		// earlier PendingIntent.
		SimpleDateFormat dateFormat = new SimpleDateFormat("ddHHmmss", Locale.US);
		int requestID  = Integer.parseInt(dateFormat.format(new Date()));
		System.out.println("requestCode = "+requestID);

		PendingIntent resultPendingIntent = PendingIntent.getActivity(mCtx, requestID,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
		bigPictureStyle.setBigContentTitle(title);
		bigPictureStyle.setSummaryText(Html.fromHtml(message).toString());
		// The picture is downloaded on the calling thread before anything is posted; a failed
		// download hands null to bigPicture.
		bigPictureStyle.bigPicture(getBitmapFromURL(url));
		// setWhen(0) gives this notification an epoch timestamp, while showSmallNotification uses
		// the current time.
		Notification notification = new NotificationCompat.Builder(mCtx)
				.setSmallIcon(icon)
				.setTicker(title)
				.setWhen(0).setAutoCancel(true).setContentIntent(resultPendingIntent)
				.setContentTitle(title).setContentText(message).setStyle(bigPictureStyle)
				.setSmallIcon(icon).setContentText(message).build();

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(requestID, notification);
	}

	// The method that displays the notification
	public void showSmallNotification(String title, String message,Intent intent,int icon) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("ddHHmmss", Locale.US);
		int requestID  = Integer.parseInt(dateFormat.format(new Date()));
		System.out.println("requestCode = "+requestID);

		PendingIntent resultPendingIntent = PendingIntent.getActivity(mCtx, requestID,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mCtx);
		Notification notification;

		// The same resource ID is the small icon and, decoded through BitmapFactory, the large
		// icon.
		notification = mBuilder.setSmallIcon(icon)
				.setTicker(title).setWhen(System.currentTimeMillis())
				.setAutoCancel(true).setContentIntent(resultPendingIntent)
				.setContentTitle(title)
				.setSmallIcon(icon)
				.setLargeIcon(
						BitmapFactory.decodeResource(mCtx.getResources(),
								icon)).setContentText(message).build();

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(requestID, notification);
	}

	/**
	 * Downloads an image from the given URL as a bitmap.
	 */
	private Bitmap getBitmapFromURL(String strURL) {
		// Opens the connection, reads the response body and decodes it straight to a bitmap. Any
		// IOException, which includes a malformed URL, is printed and becomes a null result.
		try {
			URL url = new URL(strURL);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			return BitmapFactory.decodeStream(input);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Static entry point that never passes a large icon and discards the success flag from
	 * sendNotification.
	 */
	static void addNotification(Context pContext, String pJobCode, String pGroupId, String pTitle, String pDesc, String pLink) {
		sendNotification(pContext, pJobCode, pGroupId, pTitle, null, pDesc, pLink);
	}

	/*
	 * Shows a notification that opens a group screen or a link screen depending on the job code.
	 * Returns false if anything fails.
	 */
	@SuppressLint("NewApi")
	private static boolean sendNotification(Context pContext, String pJobCode, String pGroupId, String pTitle, Bitmap pLargeIcon,
			String pDesc, String pLink) {
		Notification notification;
		Intent notificationIntent;
		boolean isSuccess;
		PendingIntent contentIntent;
		NotificationManager notificationManager;
		long when;
		int icon;
		Notification.Builder mBuilder;
		NotificationCompat.BigPictureStyle bigPictureStyle;
		isSuccess = true;
		try {
			System.out.println("jobCode = " + pJobCode);
			System.out.println("promotionId = " + pGroupId);
			System.out.println("promotionName = " + pTitle);
			System.out.println("description = " + pDesc);
			System.out.println("link = " + pLink);
			when = System.currentTimeMillis();
			notificationManager = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationIntent = null;
			// A null job code throws here and is caught below, so the method returns false. A
			// group job with ID "0" opens HomeScreen and any other ID opens SimranInGroupScreen.
			// Both pass the ID as an extra and clear activities above an existing instance.
			if (pJobCode.equalsIgnoreCase(JOB_CODE_GROUP)) {
				if (pGroupId.equalsIgnoreCase("0")) {
					notificationIntent = new Intent(pContext, HomeScreen.class);
					notificationIntent.putExtra(Constants.KEY_GROUP_ID, pGroupId);
					notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else {
					notificationIntent = new Intent(pContext, SimranInGroupScreen.class);
					notificationIntent.putExtra(Constants.KEY_GROUP_ID, pGroupId);
					notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
			} else if (pJobCode.equalsIgnoreCase(JOB_CODE_CUSTOM)) {
				// The link travels in the KEY_NOTIFICATION_LINK extra, which
				// NotificationLinkScreen reads in onStart and onNewIntent.
				notificationIntent = new Intent(pContext, NotificationLinkScreen.class);
				notificationIntent.putExtra(Constants.KEY_NOTIFICATION_LINK, pLink);
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			// Casting the millisecond clock to int keeps its low 32 bits, so the code can be
			// negative. The notification ID below reads the clock again and can differ by a few
			// milliseconds.
			contentIntent = PendingIntent.getActivity(pContext, (int) System.currentTimeMillis(), notificationIntent,
					0);
			icon = R.drawable.ic_launcher;
			// With a bitmap, the framework builder shows it as a big picture. Without one, the
			// compat builder is used, with a picture style that has only the title and the
			// description converted from HTML to plain text.
			if (pLargeIcon != null) {
				mBuilder = new Notification.Builder(pContext);
				notification = mBuilder.setContentTitle(pTitle).setSmallIcon(icon).setWhen(when).setContentIntent(contentIntent)
						.setStyle(new Notification.BigPictureStyle().bigPicture(pLargeIcon).setSummaryText(pDesc).setBigContentTitle(pTitle)).setPriority(Notification.PRIORITY_HIGH).setVisibility(Notification.VISIBILITY_PUBLIC).build();
			} else {
				bigPictureStyle = new NotificationCompat.BigPictureStyle();
				bigPictureStyle.setBigContentTitle(pTitle);
				bigPictureStyle.setSummaryText(Html.fromHtml(pDesc).toString());
				notification = new NotificationCompat.Builder(pContext)
						.setSmallIcon(icon)
						.setTicker(pTitle)
						.setWhen(0).setContentIntent(contentIntent)
						.setContentTitle(pTitle)
						.setContentInfo(pDesc).setStyle(bigPictureStyle)
						.setSmallIcon(icon).setContentText(pDesc)
						.setPriority(Notification.PRIORITY_HIGH)
						.setVisibility(Notification.VISIBILITY_PUBLIC)
						.build();
			}
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notificationManager.notify((int) System.currentTimeMillis(), notification);

		} catch (Exception e) {
			isSuccess = false;
			System.out.println("Exception: " + e + " ::UserTracker::generateNotification");
		}
		return isSuccess;
	}

}
