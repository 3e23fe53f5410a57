package com.valdano.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;

/** The group screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest extends TestSupport {

    @Before
    public void resetGroupState() {
        Constants._group = null;
        Constants._editGroup = null;
        Constants._simranInGroupScreen = null;
        server.version = 1;
    }

    /** My groups lists the user's groups, filters by the typed name, a tap opens the group's simran. */
    @Test
    public void myGroupsListsSearchesAndOpensGroup() throws Exception {
        User me = loginAs("Mygroups", "9110000001");
        newGroup(me, "Alpha Circle", "0");
        String beta = newGroup(me, "Beta Circle", "1");
        MyGroupScreen a = open(MyGroupScreen.class, null);
        RecyclerView list = rows(a, 2);
        assertEquals("Alpha Circle", name(list, 0));
        search(a, "BE");
        list = rows(a, 1);
        assertEquals("Beta Circle", name(list, 0));
        tap(list, 0);
        Intent next = nextStarted();
        assertEquals(SimranInGroupScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(beta, next.getStringExtra(Constants.KEY_GROUP_ID));
        search(a, "");
        rows(a, 2);
    }

    /** Open groups lists public groups only, search narrows them, a tap opens the group's detail. */
    @Test
    public void openGroupsListsPublicGroupsSearchesAndOpensDetail() throws Exception {
        User owner = registerUser("Opener", "opener@example.com", "9120000001");
        newGroup(owner, "Zq12 Open", "1");
        newGroup(owner, "Zq12 Closed", "0");
        loginAs("Seeker", "9120000002");
        JoinOpenGroupScreen a = open(JoinOpenGroupScreen.class, null);
        search(a, "zq12");
        RecyclerView list = rows(a, 1);
        assertEquals("Zq12 Open", name(list, 0));
        tap(list, 0);
        Intent next = nextStarted();
        assertEquals(GroupDetailScreen.class.getName(), next.getComponent().getClassName());
        GroupDetailScreen detail = open(GroupDetailScreen.class, next);
        assertEquals("Zq12 Open", text(detail, R.id.groupName));
        assertEquals("Created by: Opener Singh", text(detail, R.id.createdByLabel));
    }

    /** Group detail shows the group and its members; a member opens the profile, the picture the viewer. */
    @Test
    public void groupDetailShowsInfoMembersProfileAndPicture() throws Exception {
        User owner = registerUser("Detailer", "detailer@example.com", "9130000001");
        User member = registerUser("Member", "member13@example.com", "9130000002");
        String g = newGroup(owner, "Detail Group", "1");
        call("join_group&user_id=" + member.getId() + "&group_id=" + g);
        call("group_counts&user_id=" + member.getId() + "&group_id=" + g + "&counts=7&time_code=1");
        JSONObject up = call("add_image&group_id=" + g + "&user_id=0&mode=&total_chunk=1&current_chunk=1&decode=1&image_name=g13.png&chunk_data="
                + enc(Base64.getEncoder().encodeToString(new byte[] {1, 2, 3})));
        loginAs("Viewer", "9130000003");
        GroupDetailScreen a = detail(g, "Detail Group");
        assertEquals("This is Detail Group", text(a, R.id.groupDescription));
        assertEquals("Created by: Detailer Singh", text(a, R.id.createdByLabel));
        assertEquals("2", text(a, R.id.groupMemberCount));
        assertEquals("7", text(a, R.id.groupSimranCount));
        RecyclerView list = rows(a, 2);
        assertEquals("Member Singh", name(list, 1));
        tap(list, 1);
        assertEquals(ProfileScreen.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(member.getId(), new JSONObject(Utilties.getUserInfo(a)).getString("user_id"));
        a.findViewById(R.id.groupImage).performClick();
        Intent viewer = nextStarted();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(up.getString("image"), viewer.getData().toString());
    }

    /** Joining a public group from its detail makes the user a member and swaps the buttons. */
    @Test
    public void joinPublicGroupFromDetail() throws Exception {
        User owner = registerUser("Joinowner", "joinowner@example.com", "9140000001");
        String g = newGroup(owner, "Join Group", "1");
        User me = loginAs("Joiner", "9140000002");
        GroupDetailScreen a = detail(g, "Join Group");
        assertEquals(View.VISIBLE, visibility(a, R.id.joinButton));
        a.findViewById(R.id.joinButton).performClick();
        waitFor(() -> visibility(a, R.id.joinButton) == View.GONE);
        assertEquals(View.VISIBLE, visibility(a, R.id.valdaNoButton));
        assertEquals(View.VISIBLE, visibility(a, R.id.exitGroup));
        assertTrue(ids(call("user_join_group&user_id=" + me.getId())).contains("\"" + g + "\""));
    }

    /** Leaving a group asks first, then removes the user and closes the detail. */
    @Test
    public void leaveGroupAfterConfirm() throws Exception {
        User owner = registerUser("Leaveowner", "leaveowner@example.com", "9150000001");
        String g = newGroup(owner, "Leave Group", "0");
        User me = loginAs("Leaver", "9150000002");
        call("join_group&user_id=" + me.getId() + "&group_id=" + g);
        GroupDetailScreen a = detail(g, "Leave Group");
        a.findViewById(R.id.exitGroup).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(a::isFinishing);
        assertFalse(ids(call("user_join_group&user_id=" + me.getId())).contains("\"" + g + "\""));
    }

    /** The creator deletes the group only after saying Yes in the confirm dialog. */
    @Test
    public void deleteOwnGroupAfterYesOnly() throws Exception {
        User me = loginAs("Deleter", "9160000001");
        String g = newGroup(me, "Delete Group", "1");
        GroupDetailScreen a = detail(g, "Delete Group");
        a.findViewById(R.id.deleteGroup).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing() || ShadowDialog.getLatestDialog().isShowing());
        a.findViewById(R.id.deleteGroup).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(a::isFinishing);
        assertEquals(0, call("user_create_group&user_id=" + me.getId()).getJSONArray("data").length());
    }

    /** A new public group with a description, an invited app user (a reused row's box shows its own user's choice) and a picked, cropped picture. */
    @Test
    public void createGroupWithInvitationAndPicture() throws Exception {
        User me = loginAs("Creator", "9170000001");
        registerUser("Bystander", "bystander17@example.com", "9170000003");
        User friend = registerUser("Invitee", "invitee17@example.com", "9170000002");
        NewEditGroupScreen a = open(NewEditGroupScreen.class, null);
        RecyclerView list = a.findViewById(R.id.list);
        int last = list.getAdapter().getItemCount() - 1;
        list.scrollToPosition(last);
        View row = rows(a, -1).getLayoutManager().findViewByPosition(last);
        assertEquals("Invitee Singh", ((TextView) row.findViewById(R.id.nameLabel)).getText().toString());
        row.findViewById(R.id.checkImage).performClick();
        RecyclerView.ViewHolder recycled = list.getChildViewHolder(row);
        list.getAdapter().bindViewHolder(recycled, last - 1);
        assertFalse(((CheckBox) row.findViewById(R.id.checkImage)).isChecked());
        list.getAdapter().bindViewHolder(recycled, last);
        assertTrue(((CheckBox) row.findViewById(R.id.checkImage)).isChecked());
        ((TextView) a.findViewById(R.id.nameField)).setText("Created Group");
        ((TextView) a.findViewById(R.id.descriptionField)).setText("All welcome");
        a.findViewById(R.id.radioPublic).performClick();

        a.findViewById(R.id.editImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryButton).performClick();
        ShadowActivity shadow = shadowOf(a);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(SelectImageScreen.class.getName(), gallery.intent.getComponent().getClassName());
        File picked = new File(a.getCacheDir(), "picked.jpg");
        new FileOutputStream(picked).close();
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent(picked.getPath()));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        shadow.receiveResult(crop.intent, Activity.RESULT_CANCELED, new Intent());
        Bitmap cropped = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.BLUE);
        Uri saved = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        shadowOf(a.getContentResolver()).registerOutputStreamSupplier(saved, () -> {
            try (Cursor c = a.getContentResolver().query(saved, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
                c.moveToFirst();
                File file = new File(c.getString(0));
                file.getParentFile().mkdirs();
                return new FileOutputStream(file);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        a.findViewById(R.id.submitButton).performClick();
        waitFor(a::isFinishing);
        assertEquals("Group has been created", ShadowToast.getTextOfLatestToast());
        JSONObject mine = call("user_create_group&user_id=" + me.getId()).getJSONArray("data").getJSONObject(0);
        assertEquals("Created Group", mine.getString("group_name"));
        String g = mine.getString("group_id");
        JSONObject detail = call("group_members&user_id=" + me.getId() + "&group_id=" + g).getJSONObject("data").getJSONObject("group_detail");
        assertEquals("All welcome", detail.getString("group_description"));
        assertEquals("1", detail.getString("group_type"));
        try (InputStream in = new URL(detail.getString("image")).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
        assertTrue(ids(call("user_group_request&user_id=" + friend.getId())).contains("\"" + g + "\""));
    }

    /** The admin edits the group from its detail; the change goes to group_update. */
    @Test
    public void editGroupFromDetail() throws Exception {
        User me = loginAs("Editor", "9180000001");
        String g = newGroup(me, "Old Name", "1");
        GroupDetailScreen a = detail(g, "Old Name");
        assertEquals(View.VISIBLE, visibility(a, R.id.editButton));
        a.findViewById(R.id.editButton).performClick();
        Intent next = nextStarted();
        assertEquals(NewEditGroupScreen.class.getName(), next.getComponent().getClassName());
        NewEditGroupScreen edit = open(NewEditGroupScreen.class, next);
        assertEquals("Old Name", text(edit, R.id.nameField));
        assertTrue(((RadioButton) edit.findViewById(R.id.radioPublic)).isChecked());
        ((TextView) edit.findViewById(R.id.nameField)).setText("New Name");
        ((TextView) edit.findViewById(R.id.descriptionField)).setText("Changed");
        edit.findViewById(R.id.radioPrivate).performClick();
        edit.findViewById(R.id.submitButton).performClick();
        waitFor(edit::isFinishing);
        JSONArray mine = call("user_create_group&user_id=" + me.getId()).getJSONArray("data");
        assertEquals(1, mine.length());
        JSONObject detail = call("group_members&user_id=" + me.getId() + "&group_id=" + g).getJSONObject("data").getJSONObject("group_detail");
        assertEquals("New Name", detail.getString("group_name"));
        assertEquals("Changed", detail.getString("group_description"));
        assertEquals("0", detail.getString("group_type"));
    }

    /** The invitations list; accept makes the user a member, reject drops the invitation. */
    @Test
    public void acceptAndRejectGroupRequests() throws Exception {
        User owner = registerUser("Inviter", "inviter@example.com", "9190000001");
        String g1 = newGroup(owner, "Request One", "0");
        String g2 = newGroup(owner, "Request Two", "0");
        User me = loginAs("Invited", "9190000002");
        call("send_group_invitation&user_to_id=" + me.getId() + "&user_from_id=" + owner.getId() + "&group_id=" + g1);
        call("send_group_invitation&user_to_id=" + me.getId() + "&user_from_id=" + owner.getId() + "&group_id=" + g2);
        JoinGroupRequestScreen a = open(JoinGroupRequestScreen.class, null);
        RecyclerView list = rows(a, 2);
        assertEquals("Request One", name(list, 0));
        list.getChildAt(0).findViewById(R.id.acceptButton).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Request Two", name(rows(a, 1), 0));
        list.getChildAt(0).findViewById(R.id.rejectButton).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, call("user_group_request&user_id=" + me.getId()).getJSONArray("data").length());
        String joined = ids(call("user_join_group&user_id=" + me.getId()));
        assertTrue(joined.contains("\"" + g1 + "\""));
        assertFalse(joined.contains("\"" + g2 + "\""));
    }

    /** Rule: a group without a name is refused with a warning and nothing is sent. */
    @Test
    public void emptyGroupNameIsRefused() throws Exception {
        User me = loginAs("Noname", "9171000001");
        NewEditGroupScreen a = open(NewEditGroupScreen.class, null);
        ((TextView) a.findViewById(R.id.nameField)).setText("   ");
        ((TextView) a.findViewById(R.id.descriptionField)).setText("No name");
        a.findViewById(R.id.submitButton).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please enter name of the group.", shadowOf(warning).getMessage().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        assertEquals(0, call("user_create_group&user_id=" + me.getId()).getJSONArray("data").length());
    }

    /** Rule: the detail offers edit and delete to the creator only, exit to members, join to outsiders of public groups. */
    @Test
    public void detailOffersActionsByRole() throws Exception {
        User owner = registerUser("Roleowner", "roleowner@example.com", "9101000001");
        User member = registerUser("Rolemember", "rolemember@example.com", "9101000002");
        User outsider = registerUser("Roleoutsider", "roleoutsider@example.com", "9101000003");
        String open = newGroup(owner, "Role Open", "1");
        String closed = newGroup(owner, "Role Closed", "0");
        call("join_group&user_id=" + member.getId() + "&group_id=" + open);
        int[] buttons = {R.id.editButton, R.id.deleteGroup, R.id.exitGroup, R.id.joinButton, R.id.valdaNoButton};
        as(owner);
        assertVisible(detail(open, "Role Open"), buttons, true, true, false, false, true);
        as(member);
        assertVisible(detail(open, "Role Open"), buttons, false, false, true, false, true);
        as(outsider);
        assertVisible(detail(open, "Role Open"), buttons, false, false, false, true, false);
        assertVisible(detail(closed, "Role Closed"), buttons, false, false, false, false, false);
    }

    /** Rule: an error answer to accept (invitation gone) warns and keeps the request listed. */
    @Test
    public void refusedAcceptWarnsAndKeepsRequest() throws Exception {
        User owner = registerUser("Gone", "gone@example.com", "9191000001");
        String g = newGroup(owner, "Gone Request", "0");
        User me = loginAs("Late", "9191000002");
        call("send_group_invitation&user_to_id=" + me.getId() + "&user_from_id=" + owner.getId() + "&group_id=" + g);
        JoinGroupRequestScreen a = open(JoinGroupRequestScreen.class, null);
        RecyclerView list = rows(a, 1);
        call("reject_invitation&user_id=" + me.getId() + "&group_id=" + g);
        list.getChildAt(0).findViewById(R.id.acceptButton).performClick();
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && "Something went wrong. Please try again!".equals(String.valueOf(shadowOf(d).getMessage()));
        });
        assertEquals(1, list.getAdapter().getItemCount());
    }

    private static String newGroup(User owner, String name, String type) throws Exception {
        return call("create_group&user_id=" + owner.getId() + "&group_name=" + enc(name) + "&group_description="
                + enc("This is " + name) + "&group_type=" + type).getJSONArray("data").getJSONObject(0).getString("group_id");
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String ids(JSONObject reply) throws Exception {
        StringBuilder b = new StringBuilder();
        JSONArray data = reply.getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            b.append('"').append(data.getJSONObject(i).getString("group_id")).append('"');
        }
        return b.toString();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        User before = Constants._loggedUser;
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        waitFor(() -> Constants._loggedUser != before);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static GroupDetailScreen detail(String groupId, String name) {
        GroupDetailScreen a = open(GroupDetailScreen.class, new Intent().putExtra(Constants.KEY_GROUP_ID, groupId));
        assertEquals(name, text(a, R.id.groupName));
        return a;
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static void assertVisible(Activity a, int[] ids, boolean... shown) {
        for (int i = 0; i < ids.length; i++) {
            assertEquals(a.getResources().getResourceEntryName(ids[i]), shown[i], a.findViewById(ids[i]).getVisibility() == View.VISIBLE);
        }
    }

    private static void answer(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void search(Activity a, String query) {
        MenuItem item = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, false);
    }

    private static RecyclerView rows(Activity a, int n) {
        RecyclerView list = a.findViewById(R.id.list);
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return n < 0 ? list.getChildCount() > 0 : list.getChildCount() == n;
        });
        return list;
    }

    /** Rule: the list screens change the rows their adapters read on the UI thread only, after their requests are answered. */
    @Test
    public void listScreensChangeTheirRowsOnTheUiThread() throws Exception {
        User owner = registerUser("Rowowner", "rowowner@example.com", "9192000001");
        User me = loginAs("Rows", "9192000002");
        String mine = newGroup(me, "Rows Mine", "1");
        call("send_group_invitation&user_to_id=" + me.getId() + "&user_from_id=" + owner.getId() + "&group_id=" + newGroup(owner, "Rows Theirs", "0"));
        call("user_contactlist&user_id=" + me.getId() + "&contactlist=9192000003");
        Utilties.saveUserInfo(RuntimeEnvironment.getApplication(), me);
        Intent detail = new Intent().putExtra(Constants.KEY_GROUP_ID, mine);
        Object[][] screens = {{MyGroupScreen.class, null}, {JoinOpenGroupScreen.class, null}, {JoinGroupRequestScreen.class, null},
                {GroupDetailScreen.class, detail}, {InviteFriendScreen.class, null}, {NewEditGroupScreen.class, null}, {ProfileScreen.class, null}};
        for (Object[] screen : screens) {
            CountDownLatch held = holdQueue();
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<Activity>) screen[0], (Intent) screen[1]).setup().get();
            held.countDown();
            endQueue();
            RecyclerView list = a.findViewById(R.id.list);
            assertEquals(a.getLocalClassName(), 0, list.getAdapter().getItemCount());
            waitFor(() -> list.getAdapter().getItemCount() > 0);
        }
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.nameLabel)).getText().toString();
    }
}
