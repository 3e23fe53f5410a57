package com.valdano.source;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Static helpers shared by the screens. Server calls here are queued on ThreadMananger like the
 * screens' own, and their UI work is posted back to the UI thread.
 */
final class Utilties {

    static Vector<PhoneContact> phoneContactStore = new Vector<PhoneContact>();

    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_WEB_MENUS = "web_menus";
    private static final String KEY_TODAY_DATE = "today_date";
    private static final String KEY_TODAY_SIMRAN = "today_simran";

    //----screen and keyboard----
    static void setScreenDim(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Constants._screenWidth = metrics.widthPixels;
        Constants._screenHeight = metrics.heightPixels;
    }

    static void hideKeyboard(Context context, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            System.out.println("Exception: " + e + " ::Utilties::hideKeyboard");
        }
    }

    static void showKeyboard(Context context, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
            System.out.println("Exception: " + e + " ::Utilties::showKeyboard");
        }
    }

    //----saved login----
    static void saveLoginInfo(Context context, User user) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME_LOGIN, Context.MODE_PRIVATE).edit();
        editor.putString("user_id", user.getId());
        editor.putString("first_name", user.getFirstName());
        editor.putString("last_name", user.getLastName());
        editor.putString("email", user.getEmail());
        editor.putString("mobile", user.getMobileNumber());
        editor.putString("simran_count", user.getSimranCount());
        editor.putString("profile_pic", user.getUserProfilePic());
        editor.putString("enable_count", user.getEnableCount());
        editor.putString("enable_notification", user.getEnableNotification());
        editor.putString("enable_count_notification", user.getEnableCountNotification());
        editor.putString("show_profile_pic", user.getShowProfilePic());
        editor.putString("group_count", user.getGroupCount());
        editor.putString("accountkit_id", user.getFacebookAccountKitId());
        editor.putString("join_date", user.getMemberJoinDate());
        editor.apply();
    }

    /**
     * Null when no login is saved.
     */
    static User getLoginInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME_LOGIN, Context.MODE_PRIVATE);
        if (!prefs.contains("user_id")) {
            return null;
        }
        User user = new User();
        user.setId(prefs.getString("user_id", null));
        user.setFirstName(prefs.getString("first_name", null));
        user.setLastName(prefs.getString("last_name", null));
        user.setEmail(prefs.getString("email", null));
        user.setMobileNumber(prefs.getString("mobile", null));
        user.setSimranCount(prefs.getString("simran_count", null));
        user.setUserProfilePic(prefs.getString("profile_pic", null));
        user.setEnableCount(prefs.getString("enable_count", null));
        user.setEnableNotification(prefs.getString("enable_notification", null));
        user.setEnableCountNotification(prefs.getString("enable_count_notification", null));
        user.setShowProfilePic(prefs.getString("show_profile_pic", null));
        user.setGroupCount(prefs.getString("group_count", null));
        user.setFacebookAccountKitId(prefs.getString("accountkit_id", null));
        user.setMemberJoinDate(prefs.getString("join_date", null));
        return user;
    }

    static void clearLoginInfo(Context context) {
        context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME_LOGIN, Context.MODE_PRIVATE).edit().clear().apply();
    }

    //----the user ProfileScreen shows----
    static void saveUserInfo(Context context, User user) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("user_id", user.getId());
            jsonObj.put("first_name", user.getFirstName());
            jsonObj.put("last_name", user.getLastName());
            jsonObj.put("email", user.getEmail());
            jsonObj.put("mobile", user.getMobileNumber());
            jsonObj.put("simran_count", user.getSimranCount());
            jsonObj.put("image", user.getUserProfilePic());
            context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                    .putString(KEY_USER_INFO, jsonObj.toString()).apply();
        } catch (Exception e) {
            System.out.println("Exception: " + e + " ::Utilties::saveUserInfo");
        }
    }

    static String getUserInfo(Context context) {
        return context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).getString(KEY_USER_INFO, "");
    }

    //----navigation----
    /**
     * Brings the home screen back (or starts one) and closes the drawer screens kept in
     * Constants._activityStore above it.
     */
    static void showHomeScreen(Activity activity) {
        Intent intent = new Intent(activity, HomeScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        closeAllActivities(true);
    }

    static void showMyGroupScreen(Activity activity) {
        activity.startActivity(new Intent(activity, MyGroupScreen.class));
    }

    static void showCreateGroupScreen(Activity activity) {
        activity.startActivity(new Intent(activity, NewEditGroupScreen.class));
    }

    static void showOpenGroupScreen(Activity activity) {
        activity.startActivity(new Intent(activity, JoinOpenGroupScreen.class));
    }

    static void showJoinGroupRequestScreen(Activity activity) {
        activity.startActivity(new Intent(activity, JoinGroupRequestScreen.class));
    }

    static void showInviteFriendsScreen(Activity activity) {
        activity.startActivity(new Intent(activity, InviteFriendScreen.class));
    }

    static void showSettingsScreen(Activity activity) {
        activity.startActivity(new Intent(activity, SettingScreen.class));
    }

    /**
     * The logged-in user becomes the user to show.
     */
    static void showProfileScreen(Activity activity) {
        saveUserInfo(activity, Constants._loggedUser);
        activity.startActivity(new Intent(activity, ProfileScreen.class));
    }

    static void showWebLinkScreen(Activity activity, String link, String id) {
        Intent intent = new Intent(activity, WebLinkScreen.class);
        intent.putExtra(Constants.KEY_WEB_MENU_LINK, link);
        intent.putExtra(Constants.KEY_WEB_MENU_ID, id);
        activity.startActivity(intent);
    }

    static void logoutAction(Activity activity) {
        try {
            clearLoginInfo(activity);
            activity.startActivity(new Intent(activity, LoginScreen.class));
            if (Constants._homeScreen != null)
                Constants._homeScreen.finish();
            closeAllActivities(false);
            activity.finish();
        } catch (Exception e) {
            System.out.println("Exception: " + e + " ::Utilties::logoutAction");
        }
    }

    /**
     * Finishes the screens in Constants._activityStore (a copy, since their finish removes them
     * from it), home screens too unless keepHome.
     */
    private static void closeAllActivities(boolean keepHome) {
        Activity[] store = Constants._activityStore.toArray(new Activity[0]);
        for (int i = 0; i < store.length; i++) {
            if (keepHome && store[i] instanceof HomeScreen)
                continue;
            try {
                store[i].finish();
            } catch (Exception e) {
                System.out.println("Exception: " + e + " ::Utilties::closeAllActivities");
            }
            Constants._activityStore.removeElement(store[i]);
        }
    }

    /**
     * A dialog with a text field. The text goes to the server as POST user_id and feedback.
     */
    static void showFeedbackScreen(final Activity activity) {
        try {
            final EditText feedbackField = new EditText(activity);
            feedbackField.setHint("Write your feedback here");
            feedbackField.setMinLines(3);

            AlertDialog alert = new AlertDialog.Builder(activity).setPositiveButton("Send", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    String feedback = feedbackField.getText().toString().trim();
                    if (feedback.length() > 0)
                        sendFeedback(activity, feedback);
                }
            }).setNegativeButton("Cancel", null).create();

            alert.setIcon(R.drawable.ic_launcher);
            alert.setTitle("Feedback");
            alert.setView(feedbackField);
            alert.show();
        } catch (Exception e) {
            System.out.println("Exception: " + e + " ::Utilties::showFeedbackScreen");
        }
    }

    private static void sendFeedback(final Activity activity, final String feedback) {
        final Context appContext = activity.getApplicationContext();
        HTTPThread thread = new HTTPThread() {
            public void run() {
                String msg = Constants.CONNECTION_ERROR;
                try {
                    RequestBody formBody = new FormBody.Builder()
                            .add("user_id", Constants._loggedUser.getId())
                            .add("feedback", feedback)
                            .build();
                    byte[] response = HTTPClient.getViaHttpPostConnection(Constants.URL_SUBMIT_FEEDBACK, formBody, this);
                    if (response != null) {
                        if (new String(response).indexOf("success") >= 0)
                            msg = "Thank you for your feedback.";
                        else
                            msg = "Your feedback could not be sent. Please try again.";
                    }
                } catch (Exception e) {
                    System.out.println("Exception: " + e + " ::Utilties::sendFeedback");
                }
                showToast(activity, appContext, msg);
            }
        };
        queueThread(thread);
    }

    private static void showToast(Activity activity, final Context appContext, final String msg) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    //----server calls----
    static void queueThread(HTTPThread thread) {
        ThreadMananger manager = ThreadMananger.getInstance();
        if (!manager.getThreadState()) {
            ThreadMananger.destroyObj();
            manager = ThreadMananger.getInstance();
        }
        manager.add(thread);
        if (!manager.getThreadState()) {
            manager.setThreadState(true);
            manager.start();
        }
    }

    /**
     * The server answers {"version":"N"}; when N is above this app's versionCode, a dialog offers
     * to open Constants.APP_LINk.
     */
    static void checkForUpgrade(final Activity activity) {
        HTTPThread thread = new HTTPThread() {
            public void run() {
                try {
                    byte[] response = HTTPClient.getViaHttpConnection(Constants.URL_CHECK_FOR_UPGRADE, this);
                    if (response != null) {
                        int serverVersion = Integer.parseInt(new JSONObject(new String(response)).getString("version").trim());
                        int appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                        if (serverVersion > appVersion) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    showUpgradeDialog(activity);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    System.out.println("Exception: " + e + " ::Utilties::checkForUpgrade");
                }
            }
        };
        thread.setTag(activity);
        queueThread(thread);
    }

    private static void showUpgradeDialog(final Activity activity) {
        try {
            if (activity.isFinishing())
                return;

            AlertDialog alert = new AlertDialog.Builder(activity).setPositiveButton("Update", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.APP_LINk)));
                    } catch (Exception e) {
                        System.out.println("Exception: " + e + " ::Utilties::showUpgradeDialog");
                    }
                }
            }).setNegativeButton("Later", null).create();

            alert.setIcon(R.drawable.ic_launcher);
            alert.setTitle("Update available");
            alert.setMessage("A new version of this app is available. Would you like to update now?");
            alert.show();
        } catch (Exception e) {
            System.out.println("Exception: " + e + " ::Utilties::showUpgradeDialog");
        }
    }

    /**
     * Loads the web links into Constants._webMenuStore and keeps the reply for getWebMenuList.
     */
    static void getExtraMenu(final Context context) {
        HTTPThread thread = new HTTPThread() {
            public void run() {
                try {
                    byte[] response = HTTPClient.getViaHttpConnection(Constants.URL_GET_EXTRA_MENU, this);
                    if (response != null) {
                        String result = new String(response);
                        Constants._webMenuStore = ResponseParser.parseWebMenuList(result);
                        context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                                .putString(KEY_WEB_MENUS, result).apply();
                    }
                } catch (Exception e) {
                    System.out.println("Exception: " + e + " ::Utilties::getExtraMenu");
                }
            }
        };
        queueThread(thread);
    }

    /**
     * The web links of the last getExtraMenu reply; empty when none was kept.
     */
    static Vector<WebMenu> getWebMenuList(Context context) {
        String saved = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).getString(KEY_WEB_MENUS, "[]");
        return ResponseParser.parseWebMenuList(saved);
    }

    /**
     * Sends the FCM token SharedPrefManager saved ("" when none yet).
     */
    static void updateNoticationToken(final Context context, final String userId) {
        HTTPThread thread = new HTTPThread() {
            public void run() {
                try {
                    String token = SharedPrefManager.getInstance(context).getDeviceToken();
                    String url = Constants.URL_UPDATE_TOKEN + "&user_id=" + URLEncoder.encode(userId, "UTF-8")
                            + "&gcm_id=" + URLEncoder.encode(token == null ? "" : token, "UTF-8");
                    HTTPClient.getViaHttpConnection(url, this);
                } catch (Exception e) {
                    System.out.println("Exception: " + e + " ::Utilties::updateNoticationToken");
                }
            }
        };
        queueThread(thread);
    }

    /**
     * Replaces Constants._loggedUser with the server's detail of the user and saves it, unless the
     * user logged out meanwhile; the home screen then shows the new totals.
     */
    static void loadUserDetail(final Context context, final String userId) {
        HTTPThread thread = new HTTPThread() {
            public void run() {
                try {
                    byte[] response = HTTPClient.getViaHttpConnection(Constants.URL_GET_USER_DETAIL + "&user_id=" + URLEncoder.encode(userId, "UTF-8"), this);
                    if (response != null) {
                        Vector<User> users = ResponseParser.parseUserDetailData(new String(response));
                        User saved = getLoginInfo(context);
                        if (!users.isEmpty() && saved != null && userId.equals(saved.getId())) {
                            Constants._loggedUser = users.elementAt(0);
                            saveLoginInfo(context, Constants._loggedUser);
                            if (Constants._homeScreen != null)
                                Constants._homeScreen.refreshSimranInfo();
                        }
                    }
                } catch (Exception e) {
                    System.out.println("Exception: " + e + " ::Utilties::loadUserDetail");
                }
            }
        };
        queueThread(thread);
    }

    //----drawer header----
    static void setProfileInfo(Activity activity, CircleImageView imageView, TextView nameLabel, TextView countLabel) {
        try {
            User user = Constants._loggedUser;
            nameLabel.setText(user.getName());
            countLabel.setText(user.getSimranCount());

            int dim = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, activity.getResources().getDisplayMetrics());
            String url = user.getUserProfilePic();
            if (url.length() > 0) {
                Picasso.with(activity).load(url).placeholder(R.drawable.avatar).resize(dim, dim).centerInside().tag(activity).noFade().into(imageView);
            } else {
                Picasso.with(activity).load(R.drawable.avatar).resize(dim, dim).centerInside().tag(activity).noFade().into(imageView);
            }
        } catch (Exception e) {
            System.out.println("Exception: " + e + " ::Utilties::setProfileInfo");
        }
    }

    //----offline queue files----
    static void createDirInternalMemory(Context context) {
        File dir = context.getFilesDir();
        dir.mkdirs();
        Constants.APP_INTERNAL_FOLDER = dir.getAbsolutePath() + File.separator;
    }

    /**
     * One entry a line; empty when the file does not exist.
     */
    static Vector<String> getOffLineFileResponse(String path) {
        Vector<String> lines = new Vector<String>();
        BufferedReader reader = null;
        try {
            File file = new File(path);
            if (file.exists()) {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.addElement(line);
                }
            }
        } catch (Exception e) {
            System.out.println("Exception: " + e + " ::Utilties::getOffLineFileResponse");
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (Exception e) {
            }
        }
        return lines;
    }

    /**
     * Overwrites the file with the entries, one a line.
     */
    static void saveContents(String path, Vector<String> contents) {
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
            for (int i = 0; i < contents.size(); i++) {
                writer.write(contents.elementAt(i));
                writer.write("\n");
            }
        } catch (Exception e) {
            System.out.println("Exception: " + e + " ::Utilties::saveContents");
        } finally {
            try {
                if (writer != null)
                    writer.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Today's tally of counts the server accepted; 0 on a new day.
     */
    static int getTodaySimran(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return today().equals(prefs.getString(KEY_TODAY_DATE, "")) ? prefs.getInt(KEY_TODAY_SIMRAN, 0) : 0;
    }

    /**
     * Adds counts the server accepted to today's tally (a new day starts again from 0).
     */
    static void saveTodaySimran(Context context, int count) {
        int total = getTodaySimran(context);
        context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_TODAY_DATE, today()).putInt(KEY_TODAY_SIMRAN, total + count).apply();
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    //----contacts and invitations----
    static Vector<PhoneContact> getPhoneContacts(Context context) {
        Vector<PhoneContact> contacts = new Vector<PhoneContact>();
        Cursor cursor = null;
        try {
            String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
            while (cursor.moveToNext()) {
                // ResponseParser searches the numbers, so a row without one is left out.
                if (cursor.getString(1) != null) {
                    PhoneContact contact = new PhoneContact();
                    contact.setName(cursor.getString(0));
                    contact.setPhoneNumber(cursor.getString(1));
                    contacts.addElement(contact);
                }
            }
        } catch (Exception e) {
            System.out.println("Exception: " + e + " ::Utilties::getPhoneContacts");
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return contacts;
    }

    /**
     * The phone's numbers, comma-separated, as the contactlist parameter. Refreshes
     * phoneContactStore.
     */
    static String ReadPhoneContacts(Context context) {
        phoneContactStore = getPhoneContacts(context);
        StringBuilder numbers = new StringBuilder();
        for (int i = 0; i < phoneContactStore.size(); i++) {
            if (i > 0)
                numbers.append(",");
            numbers.append(phoneContactStore.elementAt(i).getPhoneNumber().trim());
        }
        return numbers.toString();
    }

    static String getInviteSMSText(Context context) {
        return "I count Simran with " + context.getApplicationInfo().loadLabel(context.getPackageManager())
                + ". Join me: " + Constants.APP_LINk;
    }

    static void sendSMS(Context context, String number, String text) {
        try {
            SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
        } catch (Exception e) {
            System.out.println("Exception: " + e + " ::Utilties::sendSMS");
        }
    }

    static void sendEmail(Context context, String to, String subject, String body) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            context.startActivity(Intent.createChooser(intent, "Send mail"));
        } catch (Exception e) {
            System.out.println("Exception: " + e + " ::Utilties::sendEmail");
        }
    }

    //----checks----
    static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    static boolean isSimulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    static boolean haveNetworkConnection(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            System.out.println("Exception: " + e + " ::Utilties::haveNetworkConnection");
        }
        return false;
    }

    static String getMarqueeText(Context context) {
        return "Type WAHEGURU in the box below. Every complete WAHEGURU adds one Simran to your count.";
    }

    //----pictures----
    static void openImageViewer(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), "image/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            System.out.println("Exception: " + e + " ::Utilties::openImageViewer");
        }
    }

    /**
     * SelectImageScreen; its result (request Constants.TYPE_FILEEXPLORER) carries the path as
     * the Intent's action. The context is the activity that gets the result.
     */
    static void openGallery(Context context) {
        ((Activity) context).startActivityForResult(new Intent(context, SelectImageScreen.class), Constants.TYPE_FILEEXPLORER);
    }

    /**
     * The camera; its result (request Constants.TYPE_CAMMERA) holds a small picture in "data".
     */
    static void openCammera(Context context) {
        ((Activity) context).startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Constants.TYPE_CAMMERA);
    }

    static void cancelAllThreadsImageRequests(Activity activity) {
        try {
            Picasso.with(activity).cancelTag(activity);
            ThreadMananger.getInstance().cancelThreads(activity);
        } catch (Exception e) {
            System.out.println("Exception: " + e + " ::Utilties::cancelAllThreadsImageRequests");
        }
    }
}
