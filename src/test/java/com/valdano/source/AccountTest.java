package com.valdano.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;
import com.valdano.source.firebaseauth.VerifyFirebaseOTPActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

/** Phone login, login button, registration, forgotten password, log out, upgrade offer. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends TestSupport {

    private Application app;

    @Before
    public void grantPhoneState() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SharedPrefManager.getInstance(app).saveDeviceToken("token-account");
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent nextIntent(Predicate<Intent> which) {
        Intent next = nextStarted();
        while (!which.test(next)) {
            next = nextStarted();
        }
        return next;
    }

    private static Intent nextScreen() {
        return nextIntent(i -> i.getComponent() != null);
    }

    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static String text(Activity screen, int id, String value) {
        EditText field = screen.findViewById(id);
        field.setText(value);
        return value;
    }

    private static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private static AlertDialog dialogAfter(AlertDialog previous) {
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d != previous && !(d instanceof ProgressDialog) && d.isShowing();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static LoginScreen phoneLogin(String mobile) {
        LoginScreen login = open(LoginScreen.class, null);
        text(login, R.id.et_mobile, mobile);
        login.findViewById(R.id.loginViaPhone).performClick();
        return login;
    }

    private static VerifyFirebaseOTPActivity otpScreen() {
        Intent intent = nextScreen();
        assertEquals(VerifyFirebaseOTPActivity.class.getName(), started(intent));
        VerifyFirebaseOTPActivity otp = open(VerifyFirebaseOTPActivity.class, intent);
        shadowOf(Looper.getMainLooper()).idle();
        return otp;
    }

    private void assertNoScreenStarted() {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNull(i.getComponent());
        }
    }

    private static String sentCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthStub");
        String msg = logs.get(logs.size() - 1).msg;
        return msg.substring(msg.lastIndexOf(' ') + 1);
    }

    /** A known number, its code typed on the OTP screen, is logged in through accountkit_login and sees HomeScreen. */
    @Test
    public void phoneLoginWithCodeOpensHomeForKnownNumber() {
        User user = registerUser("Phone", "phone2001@example.com", "%2B919000002001");
        LoginScreen login = phoneLogin("9000002001");
        VerifyFirebaseOTPActivity otp = otpScreen();
        assertTrue(ShadowLog.getLogsForTag("PhoneAuthStub").get(0).msg.startsWith("code for +919000002001: "));
        text(otp, R.id.codeField, sentCode());
        otp.findViewById(R.id.verifyButton).performClick();
        assertEquals(HomeScreen.class.getName(), started(nextScreen()));
        assertTrue(otp.isFinishing() && login.isFinishing());
        assertEquals(user.getId(), Constants._loggedUser.getId());
        assertEquals(user.getId(), Utilties.getLoginInfo(app).getId());
        assertEquals("android", server.user(user.getId()).get("device_type"));
    }

    /** Rules: an empty or short number stays on LoginScreen; a wrong code is refused and logs nobody in. */
    @Test
    public void phoneLoginRefusesEmptyOrShortNumberAndWrongCode() {
        LoginScreen login = phoneLogin("");
        assertEquals("Enter mobile number", error(login, R.id.et_mobile));
        text(login, R.id.et_mobile, "900000");
        login.findViewById(R.id.loginViaPhone).performClick();
        assertEquals("Invalid mobile number", error(login, R.id.et_mobile));
        assertNoScreenStarted();

        text(login, R.id.et_mobile, "9000002002");
        login.findViewById(R.id.loginViaPhone).performClick();
        VerifyFirebaseOTPActivity otp = otpScreen();
        text(otp, R.id.codeField, String.format("%06d", (Integer.parseInt(sentCode()) + 1) % 1000000));
        otp.findViewById(R.id.verifyButton).performClick();
        waitFor(() -> error(otp, R.id.codeField) != null);
        assertEquals("Invalid code", error(otp, R.id.codeField));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(otp.isFinishing());
        assertNoScreenStarted();
        assertNull(Constants._loggedUser);
    }

    /** The login button sends the typed credentials (none typed: empty ones), with or without the phone permission:
     * SignUpScreen while no user has them, where a new user registers; HomeScreen once one does. */
    @Test
    public void loginButtonOpensSignUpWithoutMatchThenHomeWithMatch() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginScreen login = open(LoginScreen.class, null);
        login.findViewById(R.id.loginButton).performClick();
        Intent signUpIntent = nextScreen();
        assertEquals(SignUpScreen.class.getName(), started(signUpIntent));
        assertNull(Constants._loggedUser);

        User user = registerUser("Blank", "", "9000003001");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals(HomeScreen.class.getName(), started(nextScreen()));
        assertEquals(user.getId(), Constants._loggedUser.getId());
        assertTrue(login.isFinishing());

        String typed = call("user_registered&email=typed3002%40example.com&password=secret&first_name=Typed&last_name=Singh"
                + "&mobile=9000003002&accountkit_id=").getJSONArray("data").getJSONObject(0).getString("user_id");
        text(login, R.id.userNameField, "typed3002@example.com");
        text(login, R.id.passwordField, "secret");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals(HomeScreen.class.getName(), started(nextScreen()));
        assertEquals(typed, Constants._loggedUser.getId());

        SignUpScreen signUp = open(SignUpScreen.class, signUpIntent);
        text(signUp, R.id.userNameField, "Mirror");
        text(signUp, R.id.emailField, "mirror.error3003@example.com");
        signUp.findViewById(R.id.loginButton).performClick();
        assertEquals(HomeScreen.class.getName(), started(nextScreen()));
        assertEquals("Mirror", Utilties.getLoginInfo(app).getFirstName());
    }

    /** An unknown number after the phone check goes to SignUpScreen; name and email register it (user_registered) and open HomeScreen. */
    @Test
    public void unknownNumberSignsUpAndOpensHome() {
        LoginScreen login = open(LoginScreen.class, null);
        text(login, R.id.et_mobile, "9000004001");
        app.sendBroadcast(new Intent(Constants.MOVE_TO_HOME_BROADCASTE_RECEIVER_ACTION));
        Intent intent = nextScreen();
        assertEquals(SignUpScreen.class.getName(), started(intent));
        SignUpScreen signUp = open(SignUpScreen.class, intent);
        assertEquals("+919000004001", ((EditText) signUp.findViewById(R.id.mobileField)).getText().toString());
        text(signUp, R.id.userNameField, "Newcomer");
        String email = text(signUp, R.id.emailField, "newcomer4001@example.com");
        signUp.findViewById(R.id.loginButton).performClick();
        assertEquals(HomeScreen.class.getName(), started(nextScreen()));
        assertTrue(signUp.isFinishing() && login.isFinishing());
        User user = Utilties.getLoginInfo(app);
        assertEquals(user.getId(), Constants._loggedUser.getId());
        assertEquals("Newcomer", user.getFirstName());
        assertEquals(email, server.user(user.getId()).get("email"));
        assertEquals("+919000004001", server.user(user.getId()).get("accountkit_id"));
    }

    /** Rules: sign-up needs a name and a valid email, and shows the server's error text (number already registered). */
    @Test
    public void signUpChecksNameAndEmailAndShowsServerError() {
        registerUser("Taken", "taken4002@example.com", "%2B919000004002");
        User phone = new User();
        phone.setMobileNumber("+919000004002");
        phone.setFacebookAccountKitId("+919000004002");
        Constants._forSignUpUser = phone;
        SignUpScreen signUp = open(SignUpScreen.class, null);
        signUp.findViewById(R.id.loginButton).performClick();
        AlertDialog noName = dialogAfter(null);
        assertEquals("Please enter name", message(noName));

        text(signUp, R.id.userNameField, "Again");
        text(signUp, R.id.emailField, "again@example");
        signUp.findViewById(R.id.loginButton).performClick();
        AlertDialog badEmail = dialogAfter(noName);
        assertEquals("Please enter valid email address", message(badEmail));

        text(signUp, R.id.emailField, "again4002@example.com");
        signUp.findViewById(R.id.loginButton).performClick();
        assertEquals("This mobile number is already registered.", message(dialogAfter(badEmail)));
        assertNull(Constants._loggedUser);
        assertFalse(signUp.isFinishing());
    }

    /** LoginScreen's forgot-password button, an email sent to view_profile, the server's message shown. */
    @Test
    public void forgotPasswordSendsEmailAndShowsReply() {
        registerUser("Forgot", "forgot5001@example.com", "9000005001");
        LoginScreen login = open(LoginScreen.class, null);
        login.findViewById(R.id.forgotPwdButton).performClick();
        Intent intent = nextScreen();
        assertEquals(ForgotPasswordScreen.class.getName(), started(intent));
        ForgotPasswordScreen forgot = open(ForgotPasswordScreen.class, intent);
        text(forgot, R.id.emailField, "forgot5001@example.com");
        forgot.findViewById(R.id.submitButton).performClick();
        assertEquals("Password reset instructions have been sent to forgot5001@example.com.", message(dialogAfter(null)));
    }

    /** Rules: a bad email is refused before sending; an unknown one shows the server's error text. */
    @Test
    public void forgotPasswordRefusesBadEmailAndShowsServerError() {
        ForgotPasswordScreen forgot = open(ForgotPasswordScreen.class, null);
        text(forgot, R.id.emailField, "nobody.example.com");
        forgot.findViewById(R.id.submitButton).performClick();
        AlertDialog bad = dialogAfter(null);
        assertEquals("Please enter valid email address", message(bad));
        text(forgot, R.id.emailField, "nobody5002@example.com");
        forgot.findViewById(R.id.submitButton).performClick();
        assertEquals("No account is registered with this email.", message(dialogAfter(bad)));
    }

    /** Log out from the option menu of a drawer screen above HomeScreen, before the screens' user_detail replies: login cleared, both closed, LoginScreen opened. */
    @Test
    public void logoutFromMenuClearsLoginAndOpensLoginScreen() {
        loginAs("Leaving", "9000006001");
        CountDownLatch replies = holdQueue();
        HomeScreen home = open(HomeScreen.class, null);
        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_my_groups));
        MyGroupScreen groups = open(MyGroupScreen.class, nextStarted(MyGroupScreen.class));
        shadowOf(groups).clickMenuItem(R.id.action_logout);
        assertEquals(LoginScreen.class.getName(), started(nextScreen()));
        assertNull(Utilties.getLoginInfo(app));
        assertTrue(groups.isFinishing() && home.isFinishing());
        replies.countDown();
        endQueue();
        assertNull(Utilties.getLoginInfo(app));
    }

    /** A newer server version (get_version) makes the starting screen offer the update, which opens the store link. */
    @Test
    public void newerServerVersionOffersUpdate() {
        server.version = 2;
        try {
            open(LoginScreen.class, null);
            AlertDialog offer = dialogAfter(null);
            assertEquals("Update available", shadowOf(offer).getTitle().toString());
            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Intent store = nextIntent(i -> Intent.ACTION_VIEW.equals(i.getAction()));
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(Constants.APP_LINk, store.getDataString());
        } finally {
            server.version = 1;
        }
    }
}
