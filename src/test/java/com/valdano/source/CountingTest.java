package com.valdano.source;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/** Counting alone and in a group, and the replay of counts queued without a connection. */
@RunWith(RobolectricTestRunner.class)
public class CountingTest extends TestSupport {

    private static void type(Activity screen, String letters) {
        TextView field = screen.findViewById(R.id.simranField);
        for (char c : letters.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    private static void afterWord() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static Vector<String> queue(String name) {
        return Utilties.getOffLineFileResponse(Constants.APP_INTERNAL_FOLDER + name);
    }

    private static JSONObject pauseOffline(ActivityController<?> screen, String file) throws Exception {
        server.setOffline(true);
        try {
            screen.pause();
            waitFor(() -> queue(file).size() == 1);
            return new JSONObject(queue(file).firstElement());
        } finally {
            server.setOffline(false);
        }
    }

    private static String groupDetail(String userId, String groupId, String key) throws Exception {
        return call("group_user_detail&user_id=" + userId + "&group_id=" + groupId).getJSONObject("data").getString(key);
    }

    /** Count alone on HomeScreen from the server's total; sent on pause, queued when the server cannot be reached; today's sent counts shown again. */
    @Test
    public void countAloneSendsOnPauseOrQueuesWithoutConnection() throws Exception {
        User user = loginAs("Alone", "9000000801");
        call("simran_counts&user_id=" + user.getId() + "&counts=40&time_code=1");
        ActivityController<HomeScreen> controller = Robolectric.buildActivity(HomeScreen.class).setup();
        HomeScreen home = controller.get();
        TextView header = (TextView) ((ViewGroup) ((ViewGroup) home.findViewById(R.id.navHeaderProfile).getParent()).getChildAt(1)).getChildAt(1);
        waitFor(() -> text(home, R.id.mySimranCount).equals("Your Simran: 40") && header.getText().toString().equals("40"));
        type(home, "WAHEGURU");
        afterWord();
        assertEquals("", text(home, R.id.simranField));
        assertEquals("Your Simran: 41", text(home, R.id.mySimranCount));
        assertEquals("Today's Simran: 1", text(home, R.id.todaySimranOcunt));
        controller.pause();
        waitFor(() -> "41".equals(server.user(user.getId()).get("simran_count")));

        controller.resume();
        type(home, "WAHEGURU");
        afterWord();
        assertEquals("Your Simran: 42", text(home, R.id.mySimranCount));
        JSONObject queued = pauseOffline(controller, Constants.ADD_INDIVDUAL_SIMARN_COUNTS);
        assertEquals(user.getId(), queued.getString("user_id"));
        assertEquals(1, queued.getInt("counts"));
        assertEquals("41", server.user(user.getId()).get("simran_count"));
        HomeScreen again = Robolectric.buildActivity(HomeScreen.class).setup().get();
        assertEquals("Today's Simran: 1", text(again, R.id.todaySimranOcunt));
    }

    /** Rule: only the next letter of WAHEGURU is kept, in either case; a full word counts once, also when the server's total comes in meanwhile. */
    @Test
    public void keepsOnlyTheNextLetterOfTheWordAndCountsAFullWordOnce() throws Exception {
        User user = loginAs("Letters", "9000000802");
        CountDownLatch held = holdQueue();
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        type(home, "A");
        assertEquals("", text(home, R.id.simranField));
        type(home, "wahUx");
        assertEquals("WAH", text(home, R.id.simranField));
        type(home, "egurU");
        type(home, "W");
        assertEquals("WAHEGURU", text(home, R.id.simranField));
        held.countDown();
        waitFor(() -> Constants._loggedUser != user);
        afterWord();
        assertEquals("", text(home, R.id.simranField));
        assertEquals("Your Simran: 1", text(home, R.id.mySimranCount));
        assertEquals("Today's Simran: 1", text(home, R.id.todaySimranOcunt));
    }

    /** Count in a group; totals shown, sent on pause, queued when the server cannot be reached, reopening without it warns of the connection; a group opened on the screen is shown. */
    @Test
    public void countInGroupShowsTotalsSendsOnPauseOrQueuesWithoutConnection() throws Exception {
        User user = loginAs("Sangat", "9000000901");
        User other = registerUser("Other", "other9000000902@example.com", "9000000902");
        String group = call("create_group&user_id=" + user.getId() + "&group_name=Evening&group_description=d&group_type=1")
                .getJSONArray("data").getJSONObject(0).getString("group_id");
        call("join_group&user_id=" + other.getId() + "&group_id=" + group);
        call("group_counts&user_id=" + user.getId() + "&group_id=" + group + "&counts=5&time_code=1");
        call("group_counts&user_id=" + other.getId() + "&group_id=" + group + "&counts=3&time_code=1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimranInGroupScreen.class)
                .putExtra(Constants.KEY_GROUP_ID, group);
        ActivityController<SimranInGroupScreen> controller = Robolectric.buildActivity(SimranInGroupScreen.class, intent).setup();
        SimranInGroupScreen screen = controller.get();
        waitFor(() -> text(screen, R.id.groupSimranCount).equals("Group Simran: 8"));
        assertEquals("Your Simran: 5", text(screen, R.id.mySimranCount));
        type(screen, "WAHEGURU");
        afterWord();
        assertEquals("Group Simran: 9", text(screen, R.id.groupSimranCount));
        assertEquals("Your Simran: 6", text(screen, R.id.mySimranCount));
        assertEquals("Simran: 1", text(screen, R.id.todaySimranOcunt));
        controller.pause();
        waitFor(() -> {
            try {
                return groupDetail(user.getId(), group, "total_count").equals("9");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("6", groupDetail(user.getId(), group, "total_simran"));

        controller.resume();
        type(screen, "WAHEGURU");
        JSONObject queued = pauseOffline(controller, Constants.ADD_SIMRAN_IN_GROUP);
        assertEquals(group, queued.getString("group_id"));
        assertEquals(user.getId(), queued.getString("user_id"));
        assertEquals(1, queued.getInt("counts"));
        assertEquals("9", groupDetail(user.getId(), group, "total_count"));
        server.setOffline(true);
        try {
            controller.stop().restart().start();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "Warning".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
            assertEquals("Error in connection while communicating with server. Please try again",
                    String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        } finally {
            server.setOffline(false);
        }
        controller.resume();

        String morning = call("create_group&user_id=" + user.getId() + "&group_name=Morning&group_description=d&group_type=1")
                .getJSONArray("data").getJSONObject(0).getString("group_id");
        controller.newIntent(new Intent().putExtra(Constants.KEY_GROUP_ID, morning));
        waitFor(() -> text(screen, R.id.groupSimranCount).equals("Group Simran: 0"));
        assertEquals("Your Simran: 0", text(screen, R.id.mySimranCount));
    }

    /** After boot the clock service sends the queued counts; accepted records go, rejected ones stay. */
    @Test
    public void bootReplaysQueuedCountsAndKeepsWhatTheServerRejects() throws Exception {
        User user = loginAs("Replay", "9000001001");
        String group = call("create_group&user_id=" + user.getId() + "&group_name=Night&group_description=d&group_type=0")
                .getJSONArray("data").getJSONObject(0).getString("group_id");
        String rejected = "{\"request_id\":\"1700000000002\",\"user_id\":\"99999\",\"counts\":2,\"time_code\":1010101}";
        Utilties.saveContents(Constants.APP_INTERNAL_FOLDER + Constants.ADD_INDIVDUAL_SIMARN_COUNTS, new Vector<>(Arrays.asList(
                "{\"request_id\":\"1700000000001\",\"user_id\":\"" + user.getId() + "\",\"counts\":3,\"time_code\":1010101}",
                rejected,
                "{\"request_id\":\"1700000000003\",\"user_id\":\"" + user.getId() + "\",\"counts\":4,\"time_code\":1010102}")));
        String rejectedInGroup = "{\"request_id\":\"1700000000005\",\"user_id\":\"" + user.getId()
                + "\",\"group_id\":\"99999\",\"counts\":1,\"time_code\":1010103}";
        Utilties.saveContents(Constants.APP_INTERNAL_FOLDER + Constants.ADD_SIMRAN_IN_GROUP, new Vector<>(Arrays.asList(
                "{\"request_id\":\"1700000000004\",\"user_id\":\"" + user.getId() + "\",\"group_id\":\"" + group
                        + "\",\"counts\":2,\"time_code\":1010103}",
                rejectedInGroup)));

        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        while (!service.getComponent().getClassName().equals(RealtimeClockListener.class.getName())) {
            service = shadowOf(app).getNextStartedService();
        }
        ServiceController<RealtimeClockListener> clock = Robolectric.buildService(RealtimeClockListener.class, service).create().startCommand(0, 1);
        waitFor(() -> queue(Constants.ADD_INDIVDUAL_SIMARN_COUNTS).equals(Arrays.asList(rejected))
                && queue(Constants.ADD_SIMRAN_IN_GROUP).equals(Arrays.asList(rejectedInGroup)));
        assertEquals("9", server.user(user.getId()).get("simran_count"));
        assertEquals("2", groupDetail(user.getId(), group, "total_count"));
        clock.destroy();
    }
}
