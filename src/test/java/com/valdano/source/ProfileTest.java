package com.valdano.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends TestSupport {

    public static class Store extends ContentProvider {
        static final List<Object[]> contacts = new ArrayList<>();
        static final List<File> pictures = new ArrayList<>();
        static boolean full;

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (ContactsContract.AUTHORITY.equals(uri.getAuthority())) {
                for (Object[] row : contacts) cursor.addRow(row);
            } else {
                for (int i = 0; i < pictures.size(); i++) {
                    if (!uri.getLastPathSegment().matches("\\d+") || ContentUris.parseId(uri) == i) cursor.addRow(new Object[] {pictures.get(i).getPath()});
                }
            }
            return cursor;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            if (full) return null;
            File file = new File(getContext().getCacheDir(), "picture" + pictures.size() + ".jpg");
            pictures.add(file);
            Uri picture = ContentUris.withAppendedId(uri, pictures.size() - 1);
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(picture, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            return picture;
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 1; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public String getType(Uri uri) { return null; }
    }

    @Before
    public void phone() {
        Store.contacts.clear();
        Store.pictures.clear();
        Store.full = false;
        Robolectric.setupContentProvider(Store.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY);
        Utilties.phoneContactStore.clear();
    }

    private static List<String> rows(RecyclerView list, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    private static void drain() {
        AtomicBoolean done = new AtomicBoolean();
        Utilties.queueThread(new HTTPThread() {
            public void run() { done.set(true); }
        });
        waitFor(done::get);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Refresh uploads the phone's contacts; the ones that are not users are listed, searched and invited by SMS. */
    @Test
    public void inviteFriendsUploadsContactsListsNonUsersSearchesAndInvitesBySms() {
        User me = loginAs("Inviter", "7310440001");
        registerUser("Friend", "friend7310440002@example.com", "7310440002");
        Store.contacts.addAll(Arrays.asList(new Object[] {"Ravi", "7310440011"}, new Object[] {"Karan", "+91 7310440012"},
                new Object[] {"Friend", "7310440002"}, new Object[] {"No Number", null}));
        InviteFriendScreen screen = open(InviteFriendScreen.class, null);
        screen.findViewById(R.id.refreshButton).performClick();
        waitFor(() -> "7310440011,+91 7310440012,7310440002".equals(server.user(me.getId()).get("contactlist")));
        RecyclerView list = screen.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Karan", "Ravi"), rows(list, R.id.nameLabel));

        SearchView search = (SearchView) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("RA", false);
        assertEquals(Arrays.asList("Ravi"), rows(list, R.id.nameLabel));
        list.getChildAt(0).findViewById(R.id.inviteButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("7310440011", sms.getDestinationAddress());
        assertEquals(Utilties.getInviteSMSText(screen), sms.getText());
        assertEquals(0, rows(list, R.id.nameLabel).size());
    }

    private static ProfileScreen ownProfile() {
        Utilties.saveUserInfo(RuntimeEnvironment.getApplication(), Constants._loggedUser);
        return open(ProfileScreen.class, null);
    }

    /** A member's profile from the group's member list, then one's own from the drawer header; a joined group opens its detail. */
    @Test
    public void profileOfMemberAndOfOneselfListJoinedGroupsAndOpenGroupDetail() throws Exception {
        User member = registerUser("Member", "member7310440102@example.com", "7310440102");
        User me = loginAs("Owner", "7310440101");
        call("create_group&user_id=" + me.getId() + "&group_name=Dawn&group_description=d&group_type=1");
        String theirs = call("create_group&user_id=" + member.getId() + "&group_name=Dusk&group_description=d&group_type=1")
                .getJSONArray("data").getJSONObject(0).getString("group_id");
        call("join_group&user_id=" + me.getId() + "&group_id=" + theirs);
        call("group_counts&user_id=" + member.getId() + "&group_id=" + theirs + "&counts=7&time_code=1");
        GroupDetailScreen detail = open(GroupDetailScreen.class, new Intent().putExtra(Constants.KEY_GROUP_ID, theirs));
        RecyclerView members = detail.findViewById(R.id.list);
        waitFor(() -> members.getAdapter().getItemCount() == 2);
        assertEquals("Member Singh", rows(members, R.id.nameLabel).get(0));
        tap(members, 0);
        ProfileScreen profile = open(ProfileScreen.class, nextStarted(ProfileScreen.class));
        assertEquals("Profile", text(profile, R.id.titleLabel));
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.editProfileInfo).getVisibility());
        assertEquals("Member Singh", text(profile, R.id.nameLabel));
        assertEquals("Total Simran: 7", text(profile, R.id.countLabel));
        RecyclerView groups = profile.findViewById(R.id.list);
        waitFor(() -> groups.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Dusk"), rows(groups, R.id.nameLabel));

        ((NavigationView) profile.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        ProfileScreen own = open(ProfileScreen.class, nextStarted(ProfileScreen.class));
        assertEquals("My Profile", text(own, R.id.titleLabel));
        assertEquals(View.VISIBLE, own.findViewById(R.id.editProfileInfo).getVisibility());
        assertEquals("Owner Singh", text(own, R.id.nameLabel));
        RecyclerView ownGroups = own.findViewById(R.id.list);
        waitFor(() -> ownGroups.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Dawn", "Dusk"), rows(ownGroups, R.id.nameLabel));
        tap(ownGroups, 1);
        nextStarted(GroupDetailScreen.class);
        assertEquals(theirs, Constants._group.getId());
    }

    /** The edit dialog sends the new name and email (user_update) and the profile shows them. */
    @Test
    public void editDialogUpdatesNameAndEmail() {
        User me = loginAs("Editor", "7310440201");
        ProfileScreen profile = ownProfile();
        profile.findViewById(R.id.editProfileInfo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Editor Singh", ((TextView) dialog.findViewById(R.id.userNameField)).getText().toString());
        ((TextView) dialog.findViewById(R.id.userNameField)).setText("Harpreet Kaur");
        ((TextView) dialog.findViewById(R.id.emailField)).setText("harpreet7310440201@example.com");
        dialog.findViewById(R.id.okButton).performClick();
        waitFor(() -> "harpreet7310440201@example.com".equals(server.user(me.getId()).get("email")));
        assertEquals("Harpreet Kaur", server.user(me.getId()).get("first_name"));
        assertEquals("", server.user(me.getId()).get("last_name"));
        waitFor(() -> "Harpreet Kaur".equals(text(profile, R.id.nameLabel)));
        assertEquals("harpreet7310440201@example.com", Utilties.getLoginInfo(profile).getEmail());
    }

    /** Rule: name and email are both required; a blank one is named in a warning and nothing is sent. */
    @Test
    public void editDialogRequiresNameAndEmail() {
        User me = loginAs("Blank", "7310440202");
        ProfileScreen profile = ownProfile();
        profile.findViewById(R.id.editProfileInfo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.userNameField)).setText("  ");
        dialog.findViewById(R.id.okButton).performClick();
        assertEquals("Please enter name.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ((TextView) dialog.findViewById(R.id.userNameField)).setText("Someone");
        ((TextView) dialog.findViewById(R.id.emailField)).setText("");
        dialog.findViewById(R.id.okButton).performClick();
        assertEquals("Please enter email.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(dialog.isShowing());
        drain();
        assertEquals("Blank", server.user(me.getId()).get("first_name"));
        assertEquals(me.getEmail(), server.user(me.getId()).get("email"));
    }

    private static void galleryPicture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Store.pictures.add(file);
    }

    private static Intent pickFromGallery(ProfileScreen profile) {
        profile.findViewById(R.id.editImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryButton).performClick();
        Intent pick = nextStarted(SelectImageScreen.class);
        SelectImageScreen gallery = open(SelectImageScreen.class, pick);
        GridView grid = gallery.findViewById(R.id.galleryView);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        shadowOf(profile).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        return nextStarted();
    }

    private static Intent cropped() {
        return new Intent().putExtra("data", Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888));
    }

    /** A gallery picture, cropped, is uploaded (add_image); the user_detail picture that follows is shown. */
    @Test
    public void profilePhotoIsPickedCroppedUploadedAndShown() throws Exception {
        User me = loginAs("Photo", "7310440301");
        galleryPicture();
        ProfileScreen profile = ownProfile();
        long downloaded = Picasso.with(profile).getSnapshot().totalDownloadSize;
        Intent crop = pickFromGallery(profile);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(Store.pictures.get(0)), crop.getData());
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, cropped());
        waitFor(() -> "Photo has been uploaded successfully.".equals(ShadowToast.getTextOfLatestToast()));
        String picture = server.user(me.getId()).get("profile_pic");
        assertTrue(picture, picture.startsWith(server.baseUrl().replaceFirst("/beta/.*", "/images/")));
        assertEquals(picture, Constants._loggedUser.getUserProfilePic());
        try (InputStream in = new URL(picture).openStream()) {
            long served = in.readAllBytes().length;
            waitFor(() -> Picasso.with(profile).getSnapshot().totalDownloadSize == downloaded + served);
        }
    }

    /** SettingScreen shows the server's four settings; leaving it saves the switches (user_setting). */
    @Test
    public void settingsLoadIntoSwitchesAndLeavingSavesThem() {
        User me = loginAs("Setter", "7310440401");
        call("user_setting&user_id=" + me.getId() + "&enable_count=0&enable_notification=1&enable_count_notification=0&show_profile_pic=1");
        ProfileScreen profile = ownProfile();
        shadowOf(profile).clickMenuItem(R.id.action_settings);
        ActivityController<SettingScreen> settings = Robolectric.buildActivity(SettingScreen.class, nextStarted(SettingScreen.class)).setup();
        drain();
        shadowOf(Looper.getMainLooper()).idle();
        SwitchCompat notification = settings.get().findViewById(R.id.notificcationCheckbox), count = settings.get().findViewById(R.id.saveMyCountCheckbox);
        SwitchCompat countNotification = settings.get().findViewById(R.id.notificcationCountCheckbox), photo = settings.get().findViewById(R.id.hidePhotoCheckbox);
        assertEquals(Arrays.asList(true, false, false, true), Arrays.asList(notification.isChecked(), count.isChecked(), countNotification.isChecked(), photo.isChecked()));
        notification.setChecked(false);
        count.setChecked(true);
        settings.pause();
        waitFor(() -> "0".equals(server.user(me.getId()).get("enable_notification")) && "1".equals(server.user(me.getId()).get("enable_count")));
        assertEquals("0", server.user(me.getId()).get("enable_count_notification"));
        assertEquals("1", server.user(me.getId()).get("show_profile_pic"));
    }

    /** Feedback from the option menu (here the pushed link's screen) sends the text with the user's id (feedback) and thanks the user. */
    @Test
    public void feedbackFromOptionMenuIsSent() {
        User me = loginAs("Feedback", "7310440501");
        NotificationLinkScreen linkScreen = open(NotificationLinkScreen.class, new Intent(RuntimeEnvironment.getApplication(), NotificationLinkScreen.class)
                .putExtra(Constants.KEY_NOTIFICATION_LINK, "http://127.0.0.1/pushed"));
        shadowOf(linkScreen).clickMenuItem(R.id.action_feedback);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Please add a night mode");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Thank you for your feedback.".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> sent = new LinkedHashMap<>();
        sent.put("user_id", me.getId());
        sent.put("feedback", "Please add a night mode");
        assertTrue(server.feedback().contains(sent));
    }

    /** Rule: a failed upload says so and keeps the picture, so tapping it uploads again. */
    @Test
    public void failedPhotoUploadIsRetriedByTappingThePicture() throws Exception {
        User me = loginAs("Retry", "7310440302");
        galleryPicture();
        ProfileScreen profile = ownProfile();
        Intent crop = pickFromGallery(profile);
        drain();
        server.setOffline(true);
        try {
            shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, cropped());
            waitFor(() -> "Something wrong please try again.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.setOffline(false);
        }
        assertEquals("", server.user(me.getId()).get("profile_pic"));
        profile.findViewById(R.id.memberImage).performClick();
        waitFor(() -> "Photo has been uploaded successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.user(me.getId()).get("profile_pic").endsWith(".jpg"));
    }

    /** Rule: a cancelled pick starts no crop; the camera's photo is cropped from the file the picker saves; a cancelled
     * crop changes nothing, and a crop the gallery cannot store is reported. */
    @Test
    public void cancelledPickStartsNoCropAndCameraPhotoIsCropped() {
        loginAs("Camera", "7310440303");
        ProfileScreen profile = ownProfile();
        profile.findViewById(R.id.editImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.takePhotoButton).performClick();
        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(profile).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, cropped());
        File saved = new File(profile.getCacheDir(), "camera_image.jpg");
        Intent crop = nextStarted();
        assertEquals(Uri.fromFile(saved), crop.getData());
        assertTrue(saved.length() > 0);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_CANCELED, new Intent());
        Store.full = true;
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, cropped());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unable to read image. Please try again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(Store.pictures.isEmpty());
    }

    /** Rule: contacts uploaded before are listed on opening, by phone-book name or else by number; a cleared search shows all again. */
    @Test
    public void uploadedContactsAreListedByPhoneBookNameOrNumber() {
        User me = loginAs("Lister", "7310440601");
        call("user_contactlist&user_id=" + me.getId() + "&contactlist=7310440611,7310440612");
        Store.contacts.add(new Object[] {"Zorawar", "+91 7310440612"});
        InviteFriendScreen screen = open(InviteFriendScreen.class, null);
        RecyclerView list = screen.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("7310440611", "Zorawar"), rows(list, R.id.nameLabel));
        SearchView search = (SearchView) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("zor", false);
        assertEquals(Arrays.asList("Zorawar"), rows(list, R.id.nameLabel));
        search.setQuery("", false);
        assertEquals(Arrays.asList("7310440611", "Zorawar"), rows(list, R.id.nameLabel));
    }

    /** Rule: a blank feedback is not sent. */
    @Test
    public void blankFeedbackIsNotSent() {
        User me = loginAs("Quiet", "7310440502");
        SettingScreen settings = open(SettingScreen.class, null);
        shadowOf(settings).clickMenuItem(R.id.action_feedback);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("   ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        drain();
        for (Map<String, String> f : server.feedback()) assertTrue(!me.getId().equals(f.get("user_id")));
    }
}
