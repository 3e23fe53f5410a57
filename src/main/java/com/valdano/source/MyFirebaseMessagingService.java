/*
 * Receives Firebase Cloud Messaging data messages and turns their key/value payload into a
 * JSONObject. It then picks a target screen from the job_code, mode, group_id and link fields and
 * posts a high-priority notification that opens that screen. onMessageReceived parses the payload,
 * sendPushNotification chooses the screen and icon, and showNotification builds the notification
 * after createNotificationChannel has made sure the channel exists on Android O and later.
 * onNewToken passes each new registration token to SharedPrefManager.
 */
package com.valdano.source;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Channel id used both when creating the channel and when building each notification, so the
     * two always refer to the same channel.
     */
    private final String CHANNEL_ID ="simran_karo!" ;



    /**
     * Mode codes compared case-insensitively with the payload's mode field; 100 and 101 are
     * checked only under job_code group, and 102 to 106 only under job_code custom.
     */
    private static String MODE_TYPE_GROUP_DETAIL = "100";
    private static String MODE_TYPE_GROUP_SIMRAN = "101";

    private static String MODE_TYPE_MY_GROUPS = "102";
    private static String MODE_TYPE_CREATE_GROUP = "103";
    private static String MODE_TYPE_GROUP_REQUESTS = "104";
    private static String MODE_TYPE_OPEN_GROUPS = "105";
    private static String MODE_TYPE_INVITE_SAGAT = "106";


    /**
     * job_code values, matched case-insensitively, that choose between group-screen routing and
     * custom-screen routing.
     */
    private static final String JOB_CODE_GROUP = "group";
    private static final String JOB_CODE_CUSTOM = "custom";

    @Override
    public void onNewToken(String s) {
        System.out.println("**************MyFirebaseMessagingService::onNewToken::token:== "+s);
        storeToken(s);
    }

    private void storeToken(String token)
    {
        //saving the token on shared preferences
        SharedPrefManager.getInstance(getApplicationContext()).saveDeviceToken(token);
    }



    @Override
    public void onMessageReceived(RemoteMessage message) {

        //Check if the message contains data
        if (message.getData().size() > 0) {

            try
            {
                Utilties.getExtraMenu(getApplicationContext());
                // The payload is read from the Map's toString form: {job_code=custom, mode=102}
                // becomes job_code=custom, mode=102 once both braces are removed, and is then
                // split on commas into pairs and on = into key and value.
                String replaceChar = "{";
                String replaceCharWith = "";
                String response = ResponseParser.replaceStr(message.getData().toString(), replaceChar, replaceCharWith);
                replaceChar  = "}";
                replaceCharWith = "";
                response = ResponseParser.replaceStr(response, replaceChar, replaceCharWith);

                JSONObject responceObj = new JSONObject();
                String []arr = response.split(",");
                for(int i = 0; i<arr.length; i++)
                {
                    // A pair such as " mode=102" maps the trimmed key mode to 102. A pair with no
                    // = is stored with an empty value, and if a value itself contains =, only the
                    // text before that second = is kept.
                    String []arr1 = arr[i].split("=");
                    if(arr1.length>1)
                        responceObj.put(arr1[0].trim(), arr1[1].trim());
                    else
                        responceObj.put(arr1[0].trim(), "");


                }
                System.out.println("response= "+responceObj.toString());
                sendPushNotification(responceObj);
            }
            catch (Exception ex)
            {
                // A failure while parsing is logged, and no notification is shown for that
                // message.
                Log.e(TAG, "Exception: " + ex.getMessage());
            }
        }
    }

    //builds the target screen intent and shows the push notification
    private void sendPushNotification(JSONObject message) {
        try
        {

            // job_code is required: getString throws JSONException when it is absent, the catch
            // below logs it, and nothing is shown. The other fields default to empty strings.
            String jobCode = message.getString("job_code");
            String groupId = "";
            String icon = "";

            if(message.has("icon"))
                icon = message.getString("icon");

            if(message.has("group_id"))
                groupId = message.getString("group_id");

            String mode = "";
            if(message.has("mode"))
                mode = message.getString("mode");

            String title = "";
            if(message.has("title"))
                title = ResponseParser.replaceStr(message.getString("title"), "#comma#", ",");


            String body = "";
            if(message.has("description"))
                body = ResponseParser.replaceStr(message.getString("description"), "#comma#", ",");

            String link  = "";
            if(message.has("link"))
                link = message.getString("link");



            new MyNotificationManager(getApplicationContext());

            Intent intent = null;

            if(jobCode.equalsIgnoreCase(JOB_CODE_GROUP))
            {
                //home screen when no group is given
                if(groupId.equalsIgnoreCase("0") || groupId.length()==0)
                {
                    intent = new Intent(getApplicationContext(), HomeScreen.class);
                    intent.putExtra(Constants.KEY_GROUP_ID, groupId);
                }
                //group detail screen
                else if(mode.equalsIgnoreCase(MODE_TYPE_GROUP_DETAIL))
                {
                    intent = new Intent(getApplicationContext(), GroupDetailScreen.class);
                    intent.putExtra(Constants.KEY_GROUP_ID, groupId);
                }
                //simran in group screen
                else if(mode.equalsIgnoreCase(MODE_TYPE_GROUP_SIMRAN))
                {
                    intent = new Intent(getApplicationContext(), SimranInGroupScreen.class);
                    intent.putExtra(Constants.KEY_GROUP_ID, groupId);
                }

                //home screen
                else
                {
                    intent = new Intent(getApplicationContext(), HomeScreen.class);
                    intent.putExtra(Constants.KEY_GROUP_ID, groupId);
                }
            }

            else if(jobCode.equalsIgnoreCase(JOB_CODE_CUSTOM))
            {
                // A non-empty link takes priority over mode and opens NotificationLinkScreen with
                // that link.
                if(link.length()>0)
                {
                    intent = new Intent(getApplicationContext(), NotificationLinkScreen.class);
                    intent.putExtra(Constants.KEY_NOTIFICATION_LINK, link);
                }
                else if(mode.equalsIgnoreCase(MODE_TYPE_MY_GROUPS))
                    intent = new Intent(getApplicationContext(), MyGroupScreen.class);
                else if(mode.equalsIgnoreCase(MODE_TYPE_CREATE_GROUP))
                    intent = new Intent(getApplicationContext(), NewEditGroupScreen.class);
                else if(mode.equalsIgnoreCase(MODE_TYPE_GROUP_REQUESTS))
                    intent = new Intent(getApplicationContext(), JoinGroupRequestScreen.class);
                else if(mode.equalsIgnoreCase(MODE_TYPE_OPEN_GROUPS))
                    intent = new Intent(getApplicationContext(), JoinOpenGroupScreen.class);
                else if(mode.equalsIgnoreCase(MODE_TYPE_INVITE_SAGAT))
                    intent = new Intent(getApplicationContext(), InviteFriendScreen.class);

                else
                    intent = new Intent(getApplicationContext(), HomeScreen.class);

            }

            // Only icon1.png, icon2.png and icon3.png (in any case) choose a specific drawable.
            // Any other name, or no icon field, keeps the launcher icon.
            int icon_id = R.drawable.ic_launcher;
            if(icon.equalsIgnoreCase("icon1.png"))
                icon_id = R.drawable.icon1;
            else if(icon.equalsIgnoreCase("icon2.png"))
                icon_id = R.drawable.icon2;
            else if(icon.equalsIgnoreCase("icon3.png"))
                icon_id = R.drawable.icon3;

            System.out.println("intent = "+intent);
            // CLEAR_TOP with SINGLE_TOP reuses an instance of the target screen already in the
            // task and removes the screens above it, instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            showNotification(title, body, intent, icon_id);
        }
        catch (JSONException ex)
        {
            Log.e(TAG, "Json Exception: " + ex.getMessage());
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Exception: " + ex.getMessage());
        }
    }



    private void showNotification(String title, String body, Intent intent, int icon) {

        // Because the id is fixed, each new notification replaces the one still shown from an
        // earlier message.
        int NOTIFICATION_ID = 10;
        createNotificationChannel();
        // With request code 0 and FLAG_UPDATE_CURRENT, a later message for the same target screen
        // reuses the existing PendingIntent and overwrites its extras with this intent's.
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setContentIntent(pi)
                .setAutoCancel(true);


        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private void createNotificationChannel() {
        // Channels exist only from Android O onward; on earlier versions the builder's priority
        // setting is used on its own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            NotificationChannel existingChannel = notificationManager.getNotificationChannel(CHANNEL_ID);

            // An existing channel is left unchanged, so the importance and description set below
            // apply only when the channel is first created.
            if(existingChannel != null)
                return;

            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);

            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            notificationManager.createNotificationChannel(channel);
        }
    }
}
