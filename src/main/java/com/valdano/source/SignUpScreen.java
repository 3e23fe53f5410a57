/*
 * Runs the sign-up screen: it reads a name, an optional email and a mobile number, checks them on
 * the UI thread, then builds a query-string URL and queues a background HTTPThread on the shared
 * ThreadMananger. The worker reads the stored device token and, where permitted, the device id,
 * sends the request and parses the reply. Every UI effect it causes (dismissing the spinner,
 * showing a dialog, opening HomeScreen) is posted back through runOnUiThread. A User left in
 * Constants._forSignUpUser pre-fills the mobile number and supplies the account kit id; on success
 * the parsed user becomes Constants._loggedUser, is saved, and this screen and any stored login
 * screen are finished.
 */
package com.valdano.source;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.textfield.TextInputEditText;

import java.net.URLEncoder;
import java.util.Vector;

import org.json.JSONObject;

public class SignUpScreen extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tappable containers around each input plus the two buttons; onClick tells them apart by
     * comparing the clicked view with these references.
     */
    private RelativeLayout userNameManager, passwordManager, _mobileManager, _emailManager, _loginButton;
    private TextInputEditText  userNameField, passwordField, _emailField, _mobileField;
    private TextView _signInButton;
    /**
     * Taken from Constants._forSignUpUser in onCreate and may be null, so each use below checks
     * for null first.
     */
    private User _user;
    //----onCreate method----
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up_screen);
        overridePendingTransition(R.anim.anim_in1, R.anim.anim_out1);
        // Read then clear the shared hand-off so a later visit to this screen does not pick up the
        // same user; the field keeps its own reference.
        _user = Constants._forSignUpUser;
        Constants._forSignUpUser = null;
        //----Google analytics screen tracking----
        try {
            // Any failure here, including a ClassCastException from getApplication(), is swallowed
            // so analytics cannot stop the screen from being built.
            Tracker t = ((ValdaNoApp) getApplication()).getTracker(ValdaNoApp.TrackerName.APP_TRACKER);
            t.enableAdvertisingIdCollection(true);
            t.setScreenName("SignUpScreen");
            t.send(new HitBuilders.AppViewBuilder().build());
        }catch (Exception e){
        }
        //----initialise the components----
        initializeComp();
    }
    //----onStop method----
    @Override
    public void onStop() {
        super.onStop();
        // Paired with reportActivityStart in onStart so analytics sees the span in which the
        // activity is visible.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
    //----onStart method----
    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    //----initializeComp method----
    private void initializeComp(){
        try {
            //-----initialise managers----
            userNameManager = (RelativeLayout)findViewById(R.id.userNameManager);
            // All containers and buttons share one listener, this activity.
            userNameManager.setOnClickListener(this);
            passwordManager = (RelativeLayout)findViewById(R.id.passwordManager);
            passwordManager.setOnClickListener(this);
            _mobileManager = (RelativeLayout)findViewById(R.id.mobileManager);
            _mobileManager.setOnClickListener(this);
            _emailManager = (RelativeLayout)findViewById(R.id.emailManager);
            _emailManager.setOnClickListener(this);
            _loginButton = (RelativeLayout)findViewById(R.id.loginButton);
            _loginButton.setOnClickListener(this);
            _signInButton = (TextView) findViewById(R.id.signInButton);
            _signInButton.setOnClickListener(this);
            //----initialise input fields---
            userNameField = (TextInputEditText) findViewById(R.id.userNameField);
            passwordField = (TextInputEditText) findViewById(R.id.passwordField);
            _emailField = (TextInputEditText) findViewById(R.id.emailField);
            _mobileField = (TextInputEditText) findViewById(R.id.mobileField);
            // Pre-fills only when the previous screen supplied a user; the number stays editable.
            if(_user != null){
                _mobileField.setText(_user.getMobileNumber());
            }
            //-----assign focus-----
            userNameField.requestFocus();
            //----set layout---
            setLayout();
        }catch (Exception e){
            System.out.println("Exception: " +e +" ::SignUpScreen::initializeComp");
        }
    }
    //----setLayout method----
    private void setLayout(){
        try {
            //---get screen dim---
            Utilties.setScreenDim(this);
            // Utilties.setScreenDim is called before Constants._screenHeight is read here.
            int screenHeight = Constants._screenHeight;
            //---get title manager height---
            RelativeLayout titleManager = (RelativeLayout)findViewById(R.id.titleManager);
            ViewGroup.LayoutParams params = titleManager.getLayoutParams();
            int titleHeight = params.height;
            //---get bottom manager height---
            RelativeLayout bottomManager = (RelativeLayout)findViewById(R.id.bottomManager);
            params = bottomManager.getLayoutParams();
            int footerHeight = params.height;
            //---get main manager height---
            RelativeLayout mainManager = (RelativeLayout)findViewById(R.id.mainManager);
            params = mainManager.getLayoutParams();
            // Makes mainManager fill the space between header and footer: with a 1920 px screen, a
            // 120 px title and a 160 px bottom bar, it gets 1920 - 120 - 160 = 1640 px. This needs
            // fixed pixel heights on both bars, since MATCH_PARENT and WRAP_CONTENT are negative
            // constants that would enter the sum.
            screenHeight = screenHeight - titleHeight - footerHeight;
            params.height = screenHeight;
            mainManager.setLayoutParams(params);
        }catch (Exception e){
            System.out.println("Exception: " +e +" ::SignUpScreen::setLayout");
        }
    }
    //----hideKeyboard method----
    private void hideKeyboard(){
        try {
            // Each field is passed in turn so the keyboard closes whichever of the four has focus.
            Utilties.hideKeyboard(this, userNameField);
            Utilties.hideKeyboard(SignUpScreen.this, passwordField);
            Utilties.hideKeyboard(SignUpScreen.this, _emailField);
            Utilties.hideKeyboard(SignUpScreen.this, _mobileField);
        }catch (Exception e){
            System.out.println("Exception: " +e +" ::SignUpScreen::hideKeyboard");
        }
    }
    //----validateSignUp method----
    private void validateSignUp(){
        try {
            hideKeyboard();
            //----grab the username----
            String userName = userNameField.getEditableText().toString().trim();
            //----check if user name is empty----
            if (userName.length() == 0) {
                // Name is the only required field; validation stops at the first failing check and
                // moves focus to that field.
                showDialog("Please enter name");
                userNameField.requestFocus();
                return ;
            }
            String email = _emailField.getEditableText().toString().trim();
            // Email is optional: an empty value skips the format check and is sent as an empty
            // parameter.
            if(email.length() > 0){
                if(Utilties.isValidEmail(email) == false){
                    showDialog("Please enter valid email address");
                    _emailField.requestFocus();
                    return;
                }
            }
            //---password is not collected at sign up---
            String password = "";
            // The mobile number is sent as typed, possibly empty, with no check here.
            String mobile = _mobileField.getEditableText().toString().trim();
            //---show progress and send the sign up request---
            final ProgressDialog pDiog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            pDiog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDiog.setMessage("Please wait...");
            // The spinner can be cancelled, but the cancel listener is empty, so cancelling does
            // not remove the queued request; its result can still show a dialog or open
            // HomeScreen.
            pDiog.setCancelable(true);
            pDiog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface pDiog) {
                }
            });
            // Shown before queuing so every outcome path in the worker can dismiss it through
            // closeStatusScreen.
            pDiog.show();
            sendRequestToSignUp(pDiog, userName,
                    password, email, mobile);
        }catch (Exception e){
            System.out.println("Exception: " +e +" ::SignUpScreen::validateSignUp");
        }
    }
    //----sendRequestToSignUp method----
    private void sendRequestToSignUp(final ProgressDialog pDiog, final String userName,
                                            final String password, final String email, final String mobile){
        //user_registered action:-
        // Input: email, password, first_name, last_name, mobile, accountkit_id, device_id, gcm_id, latitude, longitude, device_type
        HTTPThread httpThread = new HTTPThread(){
            //---overriding run method---
            public void run(){
                // Runs on the ThreadMananger worker rather than the UI thread, which is why every
                // dialog and screen change below goes through a runOnUiThread helper.
                try{
                    //----read the user data from memory----
                    SharedPrefManager spm = SharedPrefManager.getInstance(getApplicationContext());
                    String deviceToken = spm.getDeviceToken();
                    // A missing token becomes an empty string because URLEncoder.encode throws on
                    // null.
                    if(deviceToken == null){
                        deviceToken = "";
                    }
                    String deviceId = "";
                    TelephonyManager telephonyManager = null;
                    telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                    //---the device id is sent where it can be read: with the phone permission, before Android 10---
                    if(telephonyManager != null && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                            && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                        deviceId = telephonyManager.getDeviceId();
                    }
                    // User values are UTF-8 URL-encoded so spaces and symbols survive the query
                    // string; an empty email, for example, becomes "email=" with no value.
                    // last_name is always empty and latitude and longitude are fixed at 0.0.
                    String url = Constants.URL_USER_SIGNUP +
                            "&email=" + URLEncoder.encode(email,"UTF-8") +
                            "&password=" + URLEncoder.encode(password,"UTF-8") +
                            "&first_name=" + URLEncoder.encode(userName,"UTF-8") +
                            "&last_name=" + URLEncoder.encode("","UTF-8") +
                            "&mobile=" + URLEncoder.encode(mobile,"UTF-8") +
                            "&accountkit_id=" + URLEncoder.encode(_user == null ? "" : _user.getFacebookAccountKitId(),"UTF-8") +
                            "&device_id=" + deviceId + "&gcm_id=" + URLEncoder.encode(deviceToken,"UTF-8") +
                            "&device_type=" + URLEncoder.encode("android","UTF-8") +
                            "&latitude=" + URLEncoder.encode("0.0","UTF-8") + "&longitude=" + URLEncoder.encode("0.0","UTF-8");
                    //---send http request---
                    byte response[] = HTTPClient.getViaHttpConnection(url, this);
                    //---check the response---
                    if(response != null){
                        // If the reply is not valid JSON, or an error reply has no data key, the
                        // JSONObject calls below throw and the catch shows the generic message.
                        String resp = new String(response);
                        //---check if the server returned an error, not a user whose data holds the word----
                        if(resp.indexOf("error") >= 0 && new JSONObject(resp).optJSONArray("data") == null){
                            //---show error----
                            JSONObject jsonObj = new JSONObject(resp);
                            closeStatusScreen(pDiog);
                            showDialog(jsonObj.getString("data"));
                        }else{
                            // Any reply not matching the error shape goes to the parser; an empty
                            // result means no user could be read from it.
                            Vector<User> users = ResponseParser.parseUserData(resp);
                            if(users.isEmpty()){
                                closeStatusScreen(pDiog);
                                showDialog("Something went wrong. Please try again.");
                                System.out.println("Login unsuccessful");
                            }else{
                                // Only the first parsed user is kept; it is set and saved before
                                // refreshScreen starts HomeScreen.
                                Constants._loggedUser = users.elementAt(0);
                                //---save the user info for auto login----
                                Utilties.saveLoginInfo(SignUpScreen.this, Constants._loggedUser);
                                closeStatusScreen(pDiog);
                                refreshScreen();
                            }
                        }
                    }else{
                        // A null response is treated as a connection failure and shows the shared
                        // connection error text.
                        closeStatusScreen(pDiog);
                        showDialog(Constants.CONNECTION_ERROR);
                    }
                }catch (Exception e){
                    // Every exception still dismisses the spinner, so the screen is not left
                    // blocked behind it.
                    closeStatusScreen(pDiog);
                    showDialog("Something went wrong. Please try again.");
                    System.out.println("Exception: " +e +" ::SignUpScreen::sendRequestToSignUp");
                }
            }
        };
        // Tagging with this activity lets finish() cancel this request through
        // cancelThreads(this).
        httpThread.setTag(this);
        //---add a thread in execution queue----
        ThreadMananger tm = ThreadMananger.getInstance();
        // A manager whose state flag is false is discarded and a new instance fetched before the
        // task is added.
        if(tm.getThreadState() == false){
            ThreadMananger.destroyObj();
            tm = ThreadMananger.getInstance();
        }
        tm.add(httpThread);
        // start() is called only while the flag is false, and the flag is set true first, so later
        // adds to a running manager do not start it again.
        if(tm.getThreadState() == false){
            //---execute the thread---
            tm.setThreadState(true);
            tm.start();
        }
    }
    //----closeStatusScreen method----
    private void closeStatusScreen(final ProgressDialog pDiog){
        // The dialog is dismissed on the UI thread; the Thread object is only used as a Runnable
        // and is never started itself.
        runOnUiThread(new Thread() {
            public void run()	{
                if(pDiog != null){
                    pDiog.dismiss();
                }
            }
        });
    }
    //----refreshScreen method----
    private void refreshScreen(){
        runOnUiThread(new Thread() {
            public void run()	{
                // Posted to the UI thread because the worker calls refreshScreen and starting an
                // activity must happen there.
                showHomeScreen();
            }
        });
    }
    //----showHomeScreen method----
    private void showHomeScreen(){
        // HomeScreen is started before this screen finishes; a login screen stored in
        // Constants._loginScreen is finished too and its reference cleared so it is not held or
        // finished again.
        Intent intent = new Intent(SignUpScreen.this, HomeScreen.class);
        startActivity(intent);
        if(Constants._loginScreen != null){
            Constants._loginScreen.finish();
            Constants._loginScreen = null;
        }
        // closeScreen calls finish(), which also cancels this screen's tagged threads.
        closeScreen();

    }
    //----showDialog method----
    private void showDialog(final String msg){
        // Callable from the worker thread, since the dialog is built inside a runnable posted to
        // the UI thread.
        runOnUiThread(new Thread() {
            public void run()	{
                showDialog1(msg);
            }
        });
    }
    //----showDialog1 method----
    private void showDialog1(String msg){
        try {
            // The OK handler is empty; pressing the button just closes the dialog. Any failure
            // while building or showing it is swallowed so a late message cannot throw into its
            // caller.
            AlertDialog alertDialog = new AlertDialog.Builder(SignUpScreen.this).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create();
            alertDialog.setIcon(R.drawable.ic_launcher);
            alertDialog.setTitle("Warning");
            alertDialog.setMessage(msg);
            alertDialog.show();
        }catch (Exception e){
        }
    }
    //---onClick method----
    @Override
    public void onClick(final View view) {
        // Tapping a container focuses its field and opens the keyboard, so the whole row acts as
        // the touch target.
        try{
            if(view == userNameManager){
                userNameField.requestFocus();
                Utilties.showKeyboard(this, userNameField);
            }else if(view == passwordManager){
                passwordField.requestFocus();
                Utilties.showKeyboard(this, passwordField);
            }else if(view == _mobileManager){
                _mobileField.requestFocus();
                Utilties.showKeyboard(this, _mobileField);
            }else if(view == _emailManager){
                _emailField.requestFocus();
                Utilties.showKeyboard(this, _emailField);
            }else if(view == _loginButton){
                validateSignUp();
            }else if(view == _signInButton){
                closeScreen();
            }
        }catch (Exception e){
            System.out.println("Exception: " +e +" ::SignUpScreen::onClick");
        }
    }
    //----finish method----
    @Override
    public void finish(){
        // Every exit (sign-in link, back, success) passes through here, so the keyboard is hidden
        // and HTTP tasks tagged with this activity are cancelled before the activity ends.
        hideKeyboard();
        ThreadMananger.getInstance().cancelThreads(this);
        super.finish();
    }
    //----closeScreen method----
    private void closeScreen(){
        finish();
        // Set right after finish so the exit uses the slide transition instead of the entry
        // animation from onCreate.
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }
    //----onBackPressed method----
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        closeScreen();
    }
    //----onDestroy method---
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Walks the whole tree from RootView, clearing drawable callbacks and emptying view
        // groups, so drawables and views stop holding references back into this destroyed
        // activity.
        unbindDrawables(findViewById(R.id.RootView));
        System.gc();
    }
    //----unbindDrawables method----
    private void unbindDrawables(View view) {
        try {
            // Children are visited before the group is emptied; calling removeAllViews first would
            // make getChildCount zero and skip them. Any failure partway is ignored, leaving the
            // rest untouched.
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        } catch (Exception e){
        }
    }
}
