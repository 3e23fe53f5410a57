package com.valdano.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Vector;

/** Web links, pushes, the location chain and drawer navigation. */
@RunWith(RobolectricTestRunner.class)
public class WebPushTest extends TestSupport {

    private static final List<Class<? extends Activity>> DRAWER_SCREENS = List.of(HomeScreen.class, MyGroupScreen.class,
            GroupDetailScreen.class, NewEditGroupScreen.class, JoinOpenGroupScreen.class, JoinGroupRequestScreen.class,
            InviteFriendScreen.class, SimranInGroupScreen.class, ProfileScreen.class, SettingScreen.class,
            WebLinkScreen.class, NotificationLinkScreen.class);

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String groupOf(User user) {
        try {
            return call("create_group&user_id=" + user.getId() + "&group_name=Drawer&group_description=d&group_type=1")
                    .getJSONArray("data").getJSONObject(0).getString("group_id");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Activity open(Class<? extends Activity> screen, String groupId) {
        Intent intent = new Intent(app(), screen).putExtra(Constants.KEY_GROUP_ID, groupId)
                .putExtra(Constants.KEY_WEB_MENU_LINK, "http://127.0.0.1/page").putExtra(Constants.KEY_WEB_MENU_ID, "9")
                .putExtra(Constants.KEY_NOTIFICATION_LINK, "http://127.0.0.1/pushed");
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        while (shadowOf(app()).getNextStartedActivity() != null) {
        }
        return activity;
    }

    private static String startedName() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        while (shadowOf(app()).getNextStartedActivity() != null) {
        }
        return next == null ? null : next.getComponent().getClassName();
    }

    private static Intent startedService(Class<?> service) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent next; (next = shadowOf(app()).getNextStartedService()) != null; ) {
                if (next.getComponent().getClassName().equals(service.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String loaded(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static Notification push(MyFirebaseMessagingService service, String... pairs) {
        Bundle data = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            data.putString(pairs[i], pairs[i + 1]);
        }
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        manager.cancelAll();
        service.onMessageReceived(new RemoteMessage(data));
        return shadowOf(manager).getNotification(10);
    }

    private static int showingDialogs() {
        int showing = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            showing += dialog.isShowing() ? 1 : 0;
        }
        return showing;
    }

    private static Intent opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** The server's one web link is the one web-link item in every drawer, and it opens WebLinkScreen on the link; leaving closes its spinner. */
    @Test
    public void oneWebLinkIsOneDrawerItemEverywhereAndOpensItsPage() throws Exception {
        String group = groupOf(loginAs("Weblink", "9100000001"));
        server.clearWebLinks();
        server.addWebLink("Katha", "http://127.0.0.1/katha");
        Utilties.getExtraMenu(app());
        waitFor(() -> Constants._webMenuStore.size() == 1);
        Activity screen = null;
        for (Class<? extends Activity> drawer : DRAWER_SCREENS) {
            screen = open(drawer, group);
            Menu menu = ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu();
            assertEquals(drawer.getSimpleName(), 7, menu.size());
            assertEquals(drawer.getSimpleName(), "Katha", menu.getItem(6).getTitle().toString());
        }
        ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_web_link, 0);
        ActivityController<WebLinkScreen> page = Robolectric.buildActivity(WebLinkScreen.class, nextStarted(WebLinkScreen.class)).setup();
        assertEquals("http://127.0.0.1/katha", loaded(page.get()));
        int showing = showingDialogs();
        page.destroy();
        assertEquals(showing - 1, showingDialogs());
    }

    /** A group push, which carries no link, shows a notification that opens that group's detail; a new token is saved. */
    @Test
    public void groupPushOpensTheGroupAndNewTokenIsSaved() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("token-push-1");
        assertEquals("token-push-1", SharedPrefManager.getInstance(app()).getDeviceToken());
        Notification shown = push(service, "job_code", "group", "mode", "100", "group_id", "12",
                "title", "Simran#comma# now", "description", "Join us");
        assertEquals("Simran, now", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(GroupDetailScreen.class.getName(), opens(shown).getComponent().getClassName());
        assertEquals("12", opens(shown).getStringExtra(Constants.KEY_GROUP_ID));
    }

    /** The notification of the latest link push opens NotificationLinkScreen on that link; an open screen takes the next one
     * and keeps the page followed from it when the user comes back; it holds the latest push as its intent; leaving closes its spinner. */
    @Test
    public void linkPushOpensNotificationLinkScreenOnTheLatestLink() {
        loginAs("Pushlink", "9100000003");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        push(service, "job_code", "custom", "link", "http://127.0.0.1/first");
        Notification shown = push(service, "job_code", "custom", "link", "http://127.0.0.1/second");
        ActivityController<NotificationLinkScreen> screen = Robolectric.buildActivity(NotificationLinkScreen.class, new Intent(opens(shown))).setup();
        assertEquals("http://127.0.0.1/second", loaded(screen.get()));
        screen.get().onNewIntent(opens(push(service, "job_code", "custom", "link", "http://127.0.0.1/third")));
        assertEquals("http://127.0.0.1/third", loaded(screen.get()));
        ((WebView) screen.get().findViewById(R.id.webView)).loadUrl("http://127.0.0.1/followed");
        screen.pause().stop().restart().start().resume();
        assertEquals("http://127.0.0.1/followed", loaded(screen.get()));
        assertEquals("http://127.0.0.1/third", screen.get().getIntent().getStringExtra(Constants.KEY_NOTIFICATION_LINK));
        int showing = showingDialogs();
        screen.pause().stop().destroy();
        assertEquals(showing - 1, showingDialogs());
    }

    /** Rule: job_code, mode, group_id and link choose the screen; no or an unknown job_code shows nothing. */
    @Test
    public void pushPayloadRoutesByJobCodeModeGroupAndLink() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        String[][] cases = {
                {"group", "100", "7", "", "GroupDetailScreen"}, {"group", "101", "7", "", "SimranInGroupScreen"},
                {"group", "100", "0", "", "HomeScreen"}, {"group", "101", "", "", "HomeScreen"},
                {"group", "102", "7", "", "HomeScreen"}, {"custom", "102", "", "", "MyGroupScreen"},
                {"custom", "103", "", "", "NewEditGroupScreen"}, {"custom", "104", "", "", "JoinGroupRequestScreen"},
                {"custom", "105", "", "", "JoinOpenGroupScreen"}, {"custom", "106", "", "", "InviteFriendScreen"},
                {"custom", "100", "", "", "HomeScreen"}, {"custom", "102", "", "http://127.0.0.1/x", "NotificationLinkScreen"},
                {"news", "100", "7", "", null}};
        for (String[] c : cases) {
            Notification shown = push(service, "job_code", c[0], "mode", c[1], "group_id", c[2], "link", c[3]);
            String name = shown == null ? null : opens(shown).getComponent().getShortClassName().substring(1);
            assertEquals(String.join(",", c), c[4], name);
            if (c[0].equals("group") && !c[4].equals("HomeScreen")) {
                assertEquals("7", opens(shown).getStringExtra(Constants.KEY_GROUP_ID));
            }
        }
        assertNull(push(service, "mode", "100", "group_id", "7", "link", ""));
        assertEquals(R.drawable.icon2, push(service, "job_code", "group", "icon", "ICON2.png", "link", "").getSmallIcon().getResId());
        assertEquals(R.drawable.ic_launcher, push(service, "job_code", "group", "icon", "x.png", "link", "").getSmallIcon().getResId());
    }

    /** After boot, a location change goes LocationTrackerService, broadcast, UpdateLocationService, update_location. */
    @Test
    public void bootThenLocationChangeReachesTheServer() {
        User user = loginAs("Locate", "9100000004");
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(LocationTrackerService.class, startedService(LocationTrackerService.class)).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.62);
        fix.setLongitude(74.87);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(LocationTransitionsIntentService.class, startedService(LocationTransitionsIntentService.class))
                .create().startCommand(0, 1);
        Robolectric.buildService(UpdateLocationService.class, startedService(UpdateLocationService.class)).create().startCommand(0, 1);
        waitFor(() -> "31.62".equals(server.user(user.getId()).get("latitude")));
        assertEquals("74.87", server.user(user.getId()).get("longitude"));
    }

    /** On every drawer screen each drawer item opens its screen and the header opens the profile. */
    @Test
    public void everyDrawerItemAndTheHeaderOpenTheirScreens() {
        String group = groupOf(loginAs("Drawer", "9100000002"));
        int[] items = {R.id.nav_new_group, R.id.nav_my_groups, R.id.nav_open_groups, R.id.nav_group_requests,
                R.id.nav_invite_friends, R.id.nav_home};
        List<Class<? extends Activity>> targets = List.of(NewEditGroupScreen.class, MyGroupScreen.class,
                JoinOpenGroupScreen.class, JoinGroupRequestScreen.class, InviteFriendScreen.class, HomeScreen.class);
        for (Class<? extends Activity> screen : DRAWER_SCREENS) {
            NavigationView nav = open(screen, group).findViewById(R.id.nav_view);
            nav.getHeaderView(0).performClick();
            assertEquals(screen.getSimpleName(), ProfileScreen.class.getName(), startedName());
            for (int i = 0; i < items.length; i++) {
                if (targets.get(i) != screen) {
                    nav.getMenu().performIdentifierAction(items[i], 0);
                    assertEquals(screen.getSimpleName() + " item " + i, targets.get(i).getName(), startedName());
                }
            }
        }
    }

    /** Rule: list parsers keep the rows before one missing a required key; missing optional keys are skipped. */
    @Test
    public void parsersKeepRowsBeforeABadRowAndSkipMissingOptionalKeys() {
        Vector<WebMenu> menus = ResponseParser.parseWebMenuList(
                "[{\"title\":\"A\",\"link\":\"a\"},{\"title\":\"B\",\"link\":\"b\"},{\"title\":\"C\"},{\"title\":\"D\",\"link\":\"d\"}]");
        assertEquals(2, menus.size());
        assertEquals("2", menus.get(1).get_id());
        Vector<Group> groups = ResponseParser.parseMyGroupList("{\"data\":[{\"group_id\":\"1\",\"group_name\":\"A\","
                + "\"total_count\":\"5\",\"total_member\":\"2\"},{\"group_id\":\"2\",\"total_count\":\"0\",\"total_member\":\"1\"}]}");
        assertEquals(1, groups.size());
        assertEquals("5", groups.get(0).getSimranCount());
        assertEquals("", groups.get(0).getImageUrl());
        Vector<User> members = ResponseParser.parseGroupMemberList(
                "{\"data\":{\"members\":[{\"user_id\":\"4\",\"user_name\":\"Ann\",\"total_simran\":\"3\"}]}}");
        assertEquals("Ann", members.get(0).getFirstName());
        String user = "{\"user_id\":\"6\",\"first_name\":\"Cy\",\"last_name\":\"S\",\"email\":\"c@x\",\"mobile\":\"1\","
                + "\"simran_count\":\"2\",\"enable_count\":\"1\",\"enable_notification\":\"1\",\"enable_count_notification\":\"1\","
                + "\"show_profile_pic\":\"1\",\"profile_pic\":\"\"}";
        assertEquals("Cy", ResponseParser.parseUserDetailData("{\"data\":[" + user + "]}").get(0).getFirstName());
        Constants._loggedUser = ResponseParser.parseUserData("{\"data\":[" + user + "]}").get(0);
        String detail = "{\"group_name\":\"G\",\"total_count\":\"9\",\"total_members\":\"2\",\"image\":\"\",\"created_date\":\"d\","
                + "\"created_by\":\"Cy\",\"group_type\":\"1\",\"joined\":0,\"user_id\":\"6\"}";
        Group mine = new Group();
        ResponseParser.parseGroupDetail("{\"data\":{\"group_detail\":" + detail + "}}", mine);
        assertEquals("1", mine.isAdmin());
        assertEquals("1", mine.isJoined());
        Group partial = new Group();
        ResponseParser.parseGroupDetail("{\"data\":{\"group_detail\":" + detail.replace("\"total_members\"", "\"x\"") + "}}", partial);
        assertEquals("9", partial.getSimranCount());
        assertEquals("", partial.getCreateBy());
        assertEquals("0", partial.isAdmin());
    }

    /** Rule: ResponseParser.replaceStr replaces every occurrence left to right, at either end, and leaves other text as it is. */
    @Test
    public void replaceStrReplacesEveryOccurrence() {
        assertEquals("a+b+c", ResponseParser.replaceStr("a--b--c", "--", '+'));
        assertEquals("Hi, you, all", ResponseParser.replaceStr("Hi#comma# you#comma# all", "#comma#", ","));
        assertEquals("job=1}", ResponseParser.replaceStr("{job=1}", "{", ""));
        assertEquals("==x==", ResponseParser.replaceStr("--x--", "--", "=="));
        assertEquals("plain", ResponseParser.replaceStr("plain", "#", "!"));
        assertEquals("", ResponseParser.replaceStr("", "#", "!"));
        assertEquals("aa", ResponseParser.replaceStr("aaaa", "aa", "a"));
    }
}
