/*
 * Shows the static logText in a label on a screen without a title bar. When the user goes back, it
 * passes the same text to Utilties.sendEmail with a fixed recipient.
 */
package com.valdano.source;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class NotificationScreen extends Activity {
	/**
	 * Static, so the text outlives any one instance; it is read when the label is filled and again
	 * on back.
	 */
	static String logText = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // to hide the top title
														// bar of the screen
		setContentView(R.layout.notification_screen);
		initializeComp();
	}

	private void initializeComp() {
		TextView logLabel;
		try {
			logLabel = (TextView) findViewById(R.id.logLabel);
			logLabel.setText(logText);

		} catch (Exception e) {
			System.out.println("Exception: " + e + " ::NotificationScreen::initializeComp");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Utilties.sendEmail(this, "developer@mail.example", "", logText);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

}
