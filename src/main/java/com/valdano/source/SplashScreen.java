/*
 * Launch activity that prepares app state, counts on a one-second timer, then routes to the login,
 * home or groups screen. onCreate asks for the Firebase instance token asynchronously, sets up
 * screen metrics and storage, and loads the saved user into Constants._loggedUser before it starts
 * the timer. The timer, its counter Constants._animationLevel and the user all live in Constants,
 * so they outlive this activity. stopTimer resets the timer and counter, and finish and onDestroy
 * both call it.
 */
package com.valdano.source;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_screen);
		Utilties.getExtraMenu(this.getApplicationContext());
		// The token arrives later on a callback. A failed task is logged and nothing is saved; a
		// success stores the token through SharedPrefManager.
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(@NonNull Task<InstanceIdResult> task) {
						if (!task.isSuccessful()) {
							Log.w("SimarnKaro_FCM", "getInstanceId failed", task.getException());
							return;
						}
						String token = task.getResult().getToken();
						SharedPrefManager.getInstance(getApplicationContext()).saveDeviceToken(token);

					}
				});
		Utilties.setScreenDim(this);
		Utilties.createDirInternalMemory(getApplicationContext());
		Constants._loggedUser = Utilties.getLoginInfo(this);
		// On a simulator with no saved login, a fixed user with a group count of "1" is created
		// and saved, so routing later sends it to the groups screen.
		if (Utilties.isSimulator(getApplicationContext()) && (Constants._loggedUser == null)) {
			Constants._loggedUser = new User();
			Constants._loggedUser.setId("14");
			Constants._loggedUser.setGroupCount("1");
			Utilties.saveUserInfo(this, Constants._loggedUser);
		}
		startAnimation();
	}

	private void startAnimation() {

		// The timer is static, so one splash runs one timer. A splash that is destroyed stops it,
		// so a recreated splash starts its own.
		if (Constants._myTimer == null) {
			Constants._myTimer = new Timer();
			TimerTask task = new TimerTask() {
				public void run() {
					// The counter is capped at 5. Starting from 0, the runs at 0, 1, 2, 3 and 4
					// seconds raise it to 5, so the fifth run, about four seconds in, stops the
					// timer and navigates.
					if (Constants._animationLevel < 5)
						Constants._animationLevel++;
					if (Constants._animationLevel == 5) {
						stopTimer();
						showHomeScreen();
						return;
					}
				}
			};
			// The first run fires now, then every 1000 ms on the timer's own thread.
			Constants._myTimer.schedule(task, new Date(System.currentTimeMillis()), 1000);
		}
	}

	private void stopTimer() {
		try {
			// The null check makes repeat calls harmless, since finish and onDestroy both reach
			// here.
			if (Constants._myTimer != null) {
				Constants._myTimer.cancel();
				Constants._myTimer = null;
				Constants._animationLevel = 0;
			}
		} catch (Exception e) {
		}
	}

	private void showHomeScreen() {
		try {
			Constants._isAlreadyInGroupSimran = false;
			if (Constants._loggedUser != null) {
				Utilties.updateNoticationToken(getApplicationContext(), Constants._loggedUser.getId());
				// getGroupCount yields "0" for a missing value. HomeScreen starts before
				// MyGroupScreen, so the group screen opens on top of home. A non-numeric count
				// throws here, and the catch leaves the splash open.
				if (Integer.parseInt(Constants._loggedUser.getGroupCount()) > 0) {
					startActivity(new Intent(SplashScreen.this, HomeScreen.class));
					startActivity(new Intent(SplashScreen.this, MyGroupScreen.class));

				} else {
					startActivity(new Intent(SplashScreen.this, HomeScreen.class));
				}
			} else {
				startActivity(new Intent(SplashScreen.this, LoginScreen.class));
			}
			closeScreen();
		} catch (Exception e) {

		}
	}

	private void closeScreen() {
		finish();
		overridePendingTransition(R.anim.activity_slide_in_left1, R.anim.activity_slide_out_right1);
	}

	@Override
	public void finish() {
		stopTimer();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopTimer();
		unbindDrawables(findViewById(R.id.RootView));
		System.gc();
	}

	/**
	 * Walks the view tree depth first. It detaches each background drawable's callback and empties
	 * every ViewGroup after its children are handled; errors are swallowed.
	 */
	private void unbindDrawables(View view) {
		try {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		} catch (Exception e) {

		}
	}
}
