/*
 * Keeps app-wide values in package-private static fields that screens read and write directly, so
 * a value set by one screen is seen by all others for the life of the process. Fixed strings name
 * preference files, local files and intent or preference keys, while mutable fields hold the
 * current user, chosen groups, live screen instances, screen size and menu data. Every server
 * endpoint is the base URL with an action query parameter appended, fixed once when the class is
 * first initialized.
 */
package com.valdano.source;

import android.app.Activity;

import java.util.Timer;
import java.util.Vector;

public final class Constants {

    /**
     * Assigning a new Timer here only replaces the reference; it does not cancel the previous one.
     */
    static Timer _myTimer;

    static String APP_LINk = "https://play.google.com/store/apps/details?id=com.valdano.source&hl=en";

    static int _animationLevel;

    static String APP_INTERNAL_FOLDER = "";

    static final  String  CONNECTION_ERROR = "Error in connection while communicating with server. Please try again";

    static  final String FLURRY_APP_ID = "YOUR_FLURRY_APP_ID";

    static String KEY_WEB_MENU_LINK = "key_web_menu_link";
    static String KEY_WEB_MENU_ID = "key_web_menu_id";

    static String KEY_GROUP_ID = "group_id";

    static String KEY_NOTIFICATION_LINK = "key_notification_link";

    static String ADD_INDIVDUAL_SIMARN_COUNTS = "add_individual_simran.txt";

    static String SHARED_PREFERENCE_NAME = "valdano_APP_Perferences";
    static String SHARED_PREFERENCE_NAME_LOGIN = "valdano_APP_login_Perferences";

    static boolean _isAlreadyInGroupSimran;

    static Group _group;

    /**
     * Vector methods are synchronized, so single add or remove calls from different threads do not
     * corrupt the list, but check-then-act sequences still need outside locking.
     */
    static Vector<WebMenu> _webMenuStore = new Vector<WebMenu>();

    /**
     * Being static, this list keeps each Activity reachable until it is removed explicitly.
     */
    static Vector<Activity> _activityStore = new Vector<Activity>();

    static int _screenHeight;
    static int _screenWidth;

    static Group _editGroup;

    static SimranInGroupScreen _simranInGroupScreen;

    static HomeScreen _homeScreen;
    static LoginScreen _loginScreen;

    static final int MAX_WEB_MENUS = 3;

    static final int WEB_LINK_MENU_ITEM_INDEX = 6;

    public static final String MOVE_TO_HOME_BROADCASTE_RECEIVER_ACTION = "MOVE_TO_HOME_BROADCASTE_RECEIVER_ACTION";

    static  String ADD_SIMRAN_IN_GROUP = "add_simran_in_group.txt";

    public static String key_phone = "key_phone";

    static User _forSignUpUser;

    static User _loggedUser;

    static final int TYPE_FILEEXPLORER = 101;
    static final int TYPE_CAMMERA = 102;

    /**
     * Read from the system property valdano.base_url during class initialization, falling back to
     * the default. It is not a compile-time constant, and static fields initialize in textual
     * order, so it must stay declared above the endpoint fields, or they would concatenate a null
     * base and start with "null&action=".
     */
    private static final String BASE_URL = System.getProperty("valdano.base_url", "https://www.api.example/beta/api/index.php?API_KEY=YOUR_API_KEY");


      /**
       * Example: with the property unset, URL_USER_LOGIN is the default base followed by
       * "&action=login"; setting the property after the class has loaded changes none of these
       * values.
       */
      final static  String URL_USER_SIGNUP = BASE_URL+"&action=user_registered";

      final static String URL_USER_LOGIN = BASE_URL+"&action=login";

     final static String URL_LOGIN_VIA_ACCOUNT_KIT = BASE_URL+"&action=accountkit_login";

     final static String URL_GET_MY_GROUP_LIST = BASE_URL+"&action=user_create_group";

     final static String URL_SIMARAN_IN_GROUP_COUNT = BASE_URL+"&action=group_counts";

    final static  String URL_UPDATE_USER_PHONE_CONTACTS = BASE_URL+"&action=user_contactlist";

     final static String URL_MY_USER_CONTACTS_LIST = BASE_URL+"&action=my_contactlist";

    final static  String URL_SEND_GROUP_JOIN_INVITATION = BASE_URL+"&action=send_group_invitation";

     final static String URL_GET_GROUP_JOIN_REQUEST_LIST = BASE_URL+"&action=user_group_request";

     final static String URL_ACCEPT_GROUP_JOIN_REQUEST = BASE_URL+"&action=accept_invitation";

     final static String URL_REJECT_GROUP_JOIN_REQUEST = BASE_URL+"&action=reject_invitation";

    final static  String URL_GET_GROUP_MEMBER_LIST = BASE_URL +"&action=group_members";

     final static String URL_GET_USER_CONTACTS_LIST = BASE_URL +"&action=get_users_contactlist";

     final static String URL_GET_GROUP_INFO = BASE_URL+"&action=group_user_detail";

     final static String URL_UPDATE_GROUP_INFO = BASE_URL+"&action=group_update";

    final static  String URL_ADD_GROUP_IMAGE = BASE_URL+"&action=add_image";

     final static String URL_UPDATE_TOKEN = BASE_URL+"&action=update_token";

     final static   String URL_GET_USER_JOINED_GROUP_LIST = BASE_URL+"&action=user_join_group";

     final static String URL_UPDATE_GROUP_SIMRAN_COUNT = BASE_URL+"&action=group_counts";

     final static String URL_GET_ALL_APP_USER_LIST = BASE_URL+"&action=userlist";

     final static String URL_SUBMIT_FEEDBACK = BASE_URL+"&action=feedback";

     final static String URL_CREATE_GROUP = BASE_URL+"&action=create_group";

    final static  String URL_DELETE_GROUP = BASE_URL+"&action=delete_group";

     final static String URL_GET_USER_DETAIL = BASE_URL+"&action=user_detail";

     final static String URL_ADD_PROFILE_IMAGE = BASE_URL+"&action=add_image";

     final static String URL_FORGOT_PASSWORD = BASE_URL+"&action=view_profile";

     final static String URL_UPDATE_PROFILE_INFO = BASE_URL+"&action=user_update";

     final static String URL_CHECK_FOR_UPGRADE = BASE_URL+"&action=get_version";

     final static String URL_UPDATE_SIMRAN_COUNT = BASE_URL+"&action=simran_counts";

     final static String URL_UPDATE_LOCATION = BASE_URL+"&action=update_location";

     /**
      * This and URL_UPDATE_SIMRAN_COUNT use the same action, as do URL_SIMARAN_IN_GROUP_COUNT and
      * URL_UPDATE_GROUP_SIMRAN_COUNT and the two add_image URLs, so changing the action for one
      * name in a pair means editing each field.
      */
     final static String URL_ALONE_SIMARAN_COUNT = BASE_URL+"&action=simran_counts";

     final static String URL_GET_OPEN_GROUP_LIST = BASE_URL+"&action=joinopengroup";

     final static  String URL_JOIN_GROUP = BASE_URL+"&action=join_group";

     final static  String URL_EXIT_FROM_GROUP= BASE_URL+"&action=left_group";

    final static   String URL_UPDATE_SETTINGS= BASE_URL+"&action=user_setting";

    final static   String URL_GET_EXTRA_MENU= BASE_URL+"&action=get_web_link";

}
