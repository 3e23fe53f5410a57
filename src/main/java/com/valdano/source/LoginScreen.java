/*
 * Signs a user in, either by email and password or by a phone number that is verified in
 * VerifyFirebaseOTPActivity. Both paths end in validateLogin, which shows a spinner and queues an
 * HTTPThread on the shared ThreadMananger. That thread builds a GET URL and parses the reply. When
 * a user comes back, it is stored in Constants and HomeScreen opens; otherwise SignUpScreen opens
 * with any phone user parked in Constants._forSignUpUser. The activity publishes itself in
 * Constants._loginScreen until finish clears it, and keeps a broadcast receiver registered from
 * onCreate to onDestroy.
 */
package com.valdano.source;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.valdano.source.firebaseauth.VerifyFirebaseOTPActivity;

import java.net.URLEncoder;
import java.util.Vector;

public class LoginScreen extends AppCompatActivity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback
{
    private RelativeLayout userNameManager;
    private RelativeLayout passwordManager;
    private EditText userNameField;
    private EditText passwordField;
    private RelativeLayout loginButton;
    private RelativeLayout forgotPwdButton;
    private TextView signUpButton;
    private final int FACEBOOK_ACCOUNT_KIT_APP_REQUEST_CODE = 99;
    /**
     * Request code for the single batched request in askPermission, which can cover location,
     * camera, contacts and storage as well as phone state.
     */
    private final int REQUEST_READ_PHONE_STATE = 100;
    /**
     * Set in registerUpdateReceiver and reset to null by unRegisterReceiver, so a second
     * unregister call does nothing.
     */
    private MyUpdateReceiver _myReceiver;
    private Button loginViaPhone;
    private CountryCodePicker ccp;
    private EditText et_mobile;

    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.login_screen);
        // Registered for the whole life of the activity, so the move-to-home broadcast can start
        // checkUser while this screen exists.
        registerUpdateReceiver();

        overridePendingTransition(R.anim.anim_in1, R.anim.anim_out1);
        // Static handle to this activity; finish sets it back to null and signUpAction sets it
        // again.
        Constants._loginScreen = this;

        // Analytics failures are swallowed so the screen still finishes loading.
        try
        {
            Tracker mTracker = ((ValdaNoApp) getApplication()).getTracker(ValdaNoApp.TrackerName.APP_TRACKER);
            mTracker.enableAdvertisingIdCollection(true);
            mTracker.setScreenName("LoginScreen");
            mTracker.send(new HitBuilders.AppViewBuilder().build());
        }
        catch(Exception e1){}

        initializeComp();

        // Built once here, connected in onStart and disconnected in onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Gathers each of the six permissions not yet granted and requests them together in one
     * dialog; if all are granted nothing is shown. Because onStart calls this, still-missing
     * permissions are asked for again each time the screen starts.
     */
    private void askPermission()
    {
        int phoneState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int contacts = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int storage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int fineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        Vector<String> _permissions = new Vector<String>();

        if(fineLocation != PackageManager.PERMISSION_GRANTED)
            _permissions.addElement(Manifest.permission.ACCESS_FINE_LOCATION);

        if(coarseLocation != PackageManager.PERMISSION_GRANTED)
            _permissions.addElement(Manifest.permission.ACCESS_COARSE_LOCATION);

        if(phoneState != PackageManager.PERMISSION_GRANTED)
            _permissions.addElement(Manifest.permission.READ_PHONE_STATE);

        if(camera != PackageManager.PERMISSION_GRANTED)
            _permissions.addElement(Manifest.permission.CAMERA);

        if(contacts != PackageManager.PERMISSION_GRANTED)
            _permissions.addElement(Manifest.permission.READ_CONTACTS);

        if(storage != PackageManager.PERMISSION_GRANTED)
            _permissions.addElement(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (_permissions.size() > 0)
        {
            // requestPermissions takes a String array, so the Vector is copied element by element
            // in the same order.
            String str[] = new String[_permissions.size()];

            for (int k=0; k<_permissions.size(); k++)
                str[k] = _permissions.elementAt(k);

            ActivityCompat.requestPermissions(this, str, REQUEST_READ_PHONE_STATE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String permissions[], final int[] grantResults)
    {
        if(requestCode == REQUEST_READ_PHONE_STATE && grantResults.length > 0)
        {
            boolean permissionAccept = grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
    }



    /**
     * Looks up the views and makes this activity the click listener for the six tappable ones; the
     * phone fields and text fields get no listener. An exception here skips every later lookup and
     * setLayout, and is only printed.
     */
    private void initializeComp()
    {
        try
        {
            userNameManager = (RelativeLayout)findViewById(R.id.userNameManager);
            userNameManager.setOnClickListener(this);

            passwordManager = (RelativeLayout)findViewById(R.id.passwordManager);
            passwordManager.setOnClickListener(this);

            loginButton = (RelativeLayout)findViewById(R.id.loginButton);
            loginButton.setOnClickListener(this);

            forgotPwdButton = (RelativeLayout)findViewById(R.id.forgotPwdButton);
            forgotPwdButton.setOnClickListener(this);

            signUpButton = (TextView) findViewById(R.id.signUpButton);
            signUpButton.setOnClickListener(this);



            loginViaPhone = (Button)findViewById(R.id.loginViaPhone);
            loginViaPhone.setOnClickListener(this);

            ccp = (CountryCodePicker) findViewById(R.id.ccp);

            et_mobile = (EditText) findViewById(R.id.et_mobile);

            userNameField = (EditText)findViewById(R.id.userNameField);
            passwordField = (EditText)findViewById(R.id.passwordField);

            setLayout();
        }
        catch(Exception e)
        {
            System.out.println("Exception: "+e+" ::LoginScreen::initializeComp");
        }
    }

    private void setLayout()
    {
        try
        {
            Utilties.setScreenDim(this);

            // The main area fills the screen height left between title and bottom bars
            int ss_height = Constants._screenHeight;
            // Heights are read from the bars' layout params in pixels, not from their measured
            // size.
            int titleMgerHeight = ((RelativeLayout.LayoutParams)((RelativeLayout)findViewById(R.id.titleManager)).getLayoutParams()).height;
            int bottomManagerHeight = ((RelativeLayout.LayoutParams)((RelativeLayout)findViewById(R.id.bottomManager)).getLayoutParams()).height;
            RelativeLayout mainManager = (RelativeLayout)findViewById(R.id.mainManager);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mainManager.getLayoutParams();
            // Worked example: screen height 1920, title bar 160, bottom bar 140 gives a main area
            // of 1920 - 160 - 140 = 1620 px.
            params.height = ss_height-titleMgerHeight-bottomManagerHeight;
            mainManager.setLayoutParams(params);
        }
        catch (Exception e)
        {
            System.out.println("Exception: "+e+" ::LoginScreen::setLayout");
        }
    }

    /**
     * Checks the phone number and, if it passes, opens the OTP screen with the full number. Login
     * does not happen here; it continues in checkUser when the receiver gets the move-to-home
     * broadcast.
     */
    private void facebookAccountKit()
    {
        try
        {
            // Clears an earlier error so it does not stay after the user corrects the number.
            et_mobile.setError (null);
            String str = et_mobile.getText().toString ().trim();
            if (str.length () == 0) {
                et_mobile.setError ("Enter mobile number");
                et_mobile.requestFocus ();
                return;
            } else if (str.length () < 10) {
                et_mobile.setError ("Invalid mobile number");
                et_mobile.requestFocus ();
                return;
            } else {
                Intent intent = new Intent (LoginScreen.this, VerifyFirebaseOTPActivity.class);
                intent.putExtra (Constants.key_phone, ccp.getSelectedCountryCodeWithPlus() + str);
                startActivity (intent);
            }
        }
        catch(Exception e)
        {
            System.out.println("Exception: "+e+" ::LoginScreen::facebookAccountKit");
        }
    }

    private void hideKeyboard()
    {
        try
        {
            Utilties.hideKeyboard(this, userNameField);
            Utilties.hideKeyboard(this, passwordField);
        }
        catch(Exception e)
        {
            System.out.println("Exception: "+e+" ::LoginScreen::hideKeyboard");
        }
    }

    /**
     * A null statusScreen means the call came from the login button, so a spinner is made here;
     * checkUser passes one it has already shown. Cancelling only closes the dialog, and the queued
     * request still runs.
     */
    private void validateLogin(ProgressDialog statusScreen, User user)
    {
        try
        {
            hideKeyboard();

            if (statusScreen == null)
            {
                statusScreen = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                statusScreen.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                statusScreen.setMessage("Please wait...");
                statusScreen.setCancelable(true);
                statusScreen.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface dialog) { }
                });
                statusScreen.show();
            }

            // The user name is trimmed but the password is not, so leading or trailing spaces
            // count as part of the password.
            sendRequestToValidateLogin(statusScreen, userNameField.getText().toString().trim(), passwordField.getText().toString(), user);
        }
        catch(Exception e)
        {
            System.out.println("Exception: "+e+" ::LoginScreen::validateLogin");
        }
    }

    /**
     * Builds a worker thread and hands it to ThreadMananger. With a null user the thread sends the
     * email and password; otherwise it sends the phone user's account kit id and mobile. A null
     * reply shows the connection error, an empty user list leads to signup, and a non-empty one
     * logs in.
     */
    private void sendRequestToValidateLogin(final ProgressDialog pDiog, final String userName, final String pwd, final User user)
    {
        HTTPThread httpThread = new HTTPThread()
        {
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void run()
            {
                try {

                    String deviceToken = SharedPrefManager.getInstance(getApplicationContext()).getDeviceToken();

                    // A missing token becomes "" because URLEncoder.encode throws on null.
                    if (deviceToken == null) {
                        deviceToken = "";
                    }

                    byte[] data;
                    String deviceId = "", url;

                    TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                    // The device id is sent where it can be read: with the phone permission, before Android 10.
                    if (tManager != null && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                            && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        deviceId = tManager.getDeviceId();
                    }

                    if (user == null)
                        url = Constants.URL_USER_LOGIN + "&email=" + URLEncoder.encode(userName, "UTF-8") +
                                "&password=" + URLEncoder.encode(pwd, "UTF-8");
                    else
                        url = Constants.URL_LOGIN_VIA_ACCOUNT_KIT + "&accountkit_id=" + URLEncoder.encode(user.getFacebookAccountKitId(), "UTF-8") +
                                "&mobile=" + URLEncoder.encode(user.getMobileNumber(), "UTF-8");

                    // Latitude and longitude are always sent as 0.0, and device_id is empty unless
                    // the permission and version check above allowed reading it.
                    url += "&device_id=" + deviceId + "&gcm_id=" + URLEncoder.encode(deviceToken, "UTF-8") + "&device_type=" + URLEncoder.encode("android", "UTF-8")
                            + "&latitude=" + URLEncoder.encode("0.0", "UTF-8") + "&longitude=" + URLEncoder.encode("0.0", "UTF-8");

                    data = HTTPClient.getViaHttpConnection(url, this);

                    if (data != null) {
                        // The reply is decoded with the platform default charset.
                        String webResp = new String(data);
                        Vector<User> users = ResponseParser.parseUserData(webResp);

                        if (users.isEmpty()) {
                            closeStatusScreen(pDiog);
                            // For email login user is null, so _forSignUpUser is cleared; for
                            // phone login it carries the verified number into signup.
                            Constants._forSignUpUser = user;
                            doSignup();
                        } else {
                            // Only the first returned user is kept if several come back.
                            Constants._loggedUser = users.elementAt(0);
                            Utilties.saveLoginInfo(LoginScreen.this, Constants._loggedUser);
                            closeStatusScreen(pDiog);
                            refreshScreen();
                        }
                    } else {
                        closeStatusScreen(pDiog);
                        showDialog(Constants.CONNECTION_ERROR);
                    }
                } catch (Exception e) {
                    closeStatusScreen(pDiog);
                    showDialog("Something went wrong. Please try again.");
                    System.out.println("Exception: " + e + " ::LoginScreen::sendRequestToValidateLogin");
                }
            }
        };

        httpThread.setTag(this);
        ThreadMananger mngr = ThreadMananger.getInstance();

        // If the manager's thread state is false, the singleton is dropped and recreated before
        // the thread is queued. The new manager is then marked true and started. If the state is
        // already true, the thread is only added to the existing queue.
        if(mngr.getThreadState() == false)
        {
            ThreadMananger.destroyObj();
            mngr = ThreadMananger.getInstance();
        }

        mngr.add(httpThread);

        if(mngr.getThreadState() == false)
        {
            mngr.setThreadState(true);
            mngr.start();
        }
    }

    private void closeStatusScreen(final ProgressDialog pDiog)
    {
        // Called from the worker thread, so the dismiss is posted to the UI thread. The Thread
        // object is only used as a Runnable and is never started.
        runOnUiThread(new Thread()
        {
            public void run()
            {
                if(pDiog != null)
                {
                    pDiog.dismiss();
                }
            }
        });
    }

    private void refreshScreen()
    {
        runOnUiThread(new Thread()
        {
            public void run()
            {
                showHomeScreen();
            }
        });
    }

    /**
     * Finishing after starting HomeScreen means Back from home does not return to this screen.
     */
    private void showHomeScreen()
    {
        Intent intent = new Intent(LoginScreen.this, HomeScreen.class);
        startActivity(intent);
        closeScreen();
    }

    private void showDialog(final String msg)
    {
        runOnUiThread(new Thread()
        {
            public void run()
            {
                showDialog1(msg);
            }
        });
    }

    /**
     * The OK button has no action beyond closing the dialog, and any exception while building or
     * showing it is ignored.
     */
    private void showDialog1(String msg)
    {
        try
        {
            AlertDialog alert = new AlertDialog.Builder(this)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    }).create();

            alert.setMessage(msg);
            alert.show();
        }
        catch (Exception e) {
        }
    }

    /**
     * Posted to the UI thread because the request thread calls it.
     */
    private void doSignup()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                signUpAction();
            }
        });
    }

    /**
     * Opens SignUpScreen without finishing this screen, and sets the static handle again before
     * doing so.
     */
    private void signUpAction()
    {
        Constants._loginScreen = this;
        Intent intent = new Intent(LoginScreen.this, SignUpScreen.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            if(v == userNameManager)
            {
                userNameField.requestFocus();
                Utilties.showKeyboard(this, userNameField);
            }
            else if(v == passwordManager)
            {
                passwordField.requestFocus();
                Utilties.showKeyboard(this, passwordField);
            }
            else if(v == loginButton)
            {
                validateLogin(null, null);
            }
            else if(v == forgotPwdButton)
            {
                Intent intent = new Intent(LoginScreen.this, ForgotPasswordScreen.class);
                startActivity(intent);
            }
            else if(v == signUpButton)
            {
                signUpAction();
            }
            else if(v == loginViaPhone)
            {
                facebookAccountKit();
            }
        }
        catch(Exception e)
        {
            System.out.println("Exception: "+e+" ::LoginScreen::onClick");
        }
    }

    @Override
    public void finish()
    {
        // The keyboard is hidden and this activity's pending image requests are cancelled before
        // the activity finishes. The static handle is cleared only after super.finish.
        hideKeyboard();
        Utilties.cancelAllThreadsImageRequests(this);
        super.finish();
        Constants._loginScreen = null;
    }

    private void closeScreen()
    {
        finish();
        // Applied right after finish so the slide animation replaces the default exit transition.
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // closeScreen runs after the default back handling, so the slide exit animation is used.
        closeScreen();
    }

    private GoogleApiClient client;

    /**
     * Builds an identical view action on each call, so onStart and onStop describe the same page
     * to AppIndex.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("LoginScreen Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }


    @Override
    public void onStart()
    {
        super.onStart();

        // Runs every time the screen becomes visible: an upgrade check, the analytics start, the
        // permission request, then connecting the client before the AppIndex start call that uses
        // it.
        Utilties.checkForUpgrade(this);
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        askPermission();
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop()
    {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        // The AppIndex end call is made before disconnecting, while the client is still connected.
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unRegisterReceiver();
    }

    private void unRegisterReceiver()
    {
        if(_myReceiver != null)
        {
            unregisterReceiver(_myReceiver);
            _myReceiver = null;
        }
    }

    private void registerUpdateReceiver()
    {
        _myReceiver = new MyUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.MOVE_TO_HOME_BROADCASTE_RECEIVER_ACTION);
        registerReceiver(_myReceiver, intentFilter);
    }

    private class MyUpdateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The filter already limits the receiver to this action; the check matches it ignoring
            // case.
            if(intent.getAction().equalsIgnoreCase(Constants.MOVE_TO_HOME_BROADCASTE_RECEIVER_ACTION))
            {
                checkUser();
            }
        }
    }

    /**
     * Rebuilds the phone user after verification and logs in through validateLogin with a spinner
     * already shown. The number is read again from the picker and field, without trimming. For
     * example, "+44" and "7911123456" give "+447911123456", which is used as both the account kit
     * id and the mobile.
     */
    private void checkUser()
    {
        final ProgressDialog statScreen = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        statScreen.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        statScreen.setMessage("Please wait...");
        statScreen.setCancelable(true);
        statScreen.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface dialog)
            {
            }
        });
        statScreen.show();

        User user = new User();
        String mobile = ccp.getSelectedCountryCodeWithPlus() + et_mobile.getText().toString();
        user.setFacebookAccountKitId(mobile);
        user.setMobileNumber(mobile);

        validateLogin(statScreen, user);
    }
}
