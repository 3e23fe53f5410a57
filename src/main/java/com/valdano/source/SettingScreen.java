/*
 * A settings screen with four on/off switches, placed inside a navigation-drawer layout. Each time
 * the screen becomes visible it shows a spinner and queues an HTTPThread on the shared
 * ThreadMananger. That thread fetches the user's details, replaces Constants._loggedUser, saves it
 * locally and then sets the switches on the UI thread. Each time the screen pauses, a background
 * thread copies the switch states into Constants._loggedUser as "1" or "0", saves them locally and
 * queues a POST of the same values. Drawer item titles come from Constants._webMenuStore, and
 * navigation keeps this activity's reference in Constants._activityStore until finish removes it.
 */
package com.valdano.source;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.navigation.NavigationView;

import java.net.URLEncoder;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Registers itself as the drawer's item listener in initializeComp; its View.OnClickListener
 * method is empty.
 */
public class SettingScreen extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    private SwitchCompat _notificcationCheckbox;
    private SwitchCompat _notificcationCountCheckbox;
    private SwitchCompat _saveMyCountCheckbox;
    /**
     * Checked means showProfilePic "1" in both saveSettings and refreshScreen.
     */
    private SwitchCompat _hidePhotoCheckbox;
    /**
     * The three header views are picked by fixed child position in initializeComp and stay null if
     * that lookup throws.
     */
    private CircleImageView _profileImage;
    private TextView _profileNameLabel;
    private TextView _simranCountLabel;


    /**
     * Override Method by interface, called when activity is created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_screen);

        overridePendingTransition(R.anim.anim_in, R.anim.anim_out);

        // Analytics errors are swallowed so that a tracker failure never stops the screen from
        // being built.
        try{
            // Get tracker.
            Tracker t = ((ValdaNoApp)getApplication()).getTracker(ValdaNoApp.TrackerName.APP_TRACKER);
            t.enableAdvertisingIdCollection(true);
            // Set screen name.
            t.setScreenName("SettingScreen");
            // Send a screen view.
            t.send(new HitBuilders.AppViewBuilder().build());
        }catch(Exception ec){}

        // Must follow setContentView, because initializeComp looks up the views that call
        // inflates.
        this.initializeComp();
    }

    /**
     * Override Method by interface called when activity is no longer visible
     */
    public void onStop() {
        super.onStop();

        // For google analytics. This line should insert in all activities which show in android device screen
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Override Method by interface called when activity becomes visible
     */
    @Override
    public void onStart() {
        super.onStart();
        Utilties.checkForUpgrade(this);

        // For google analytics. This line should insert in all activities which show in android device screen
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

        // function to load user setting when coming back to this screen
        this.loadUserSettings();

        // Load new detail of login user and show it in left side menu
        try{
            // If Constants._loggedUser is null, getId throws and the catch skips filling the
            // header.
            Utilties.loadUserDetail(this.getApplicationContext(), Constants._loggedUser.getId());
            // set user name, profile and simran count to left menu controls
            this.setProfileInfo();
        }catch(Exception ec){}
    }

    /**
     * If store does not contain the reference of this activity, then add this activity reference in store,
     * otherwise replace the stored reference
     */
    private void isAlreadyAddedInStore() {
        int i=0, loc=-1;
        // Only the first SettingScreen entry is looked for; it is overwritten with this instance,
        // or this instance is appended when none is found.
        for(i=0; i< Constants._activityStore.size(); i++){
            if(Constants._activityStore.elementAt(i) instanceof SettingScreen){
                loc= i;
                break;
            }
        }
        if(loc<0)
            Constants._activityStore.addElement(this);
        else
            Constants._activityStore.setElementAt(this, loc);
    }

    /**
     * If store contains reference of this activity, then remove it from store
     */
    private void removeScreenReference() {
        int i=0, loc=-1;
        // Removes only the first SettingScreen entry found, and does nothing when there is none.
        for(i=0; i< Constants._activityStore.size(); i++){
            if(Constants._activityStore.elementAt(i) instanceof SettingScreen){
                loc= i;
                break;
            }
        }
        if(loc>=0){
            Constants._activityStore.removeElementAt(loc);
        }
    }


    /**
     * Set Login user profile information like photo, name and simran count to left menu controller
     */
    void setProfileInfo(){
        // Fills the drawer header views that initializeComp found; these must already be assigned.
        Utilties.setProfileInfo(this,  this._profileImage, this._profileNameLabel, this._simranCountLabel);
    }

    // Remove web link menu items that have no matching entry in web menu store
    private void removeWebMenus(Menu topMenu){
        try{
            int count= Constants._webMenuStore.size();
            // The web link items are assumed to be the last menu items, and each removal re-reads
            // the current last item, so items come off from the end. With one store entry the last
            // two items go, leaving nav_web_link. Counts of MAX_WEB_MENUS or more remove nothing.
            if(count < Constants.MAX_WEB_MENUS){
                if(count==1){
                    topMenu.removeItem(topMenu.getItem(topMenu.size()-1).getItemId());topMenu.removeItem(topMenu.getItem(topMenu.size()-1).getItemId());
                }else if(count==2){
                    topMenu.removeItem(topMenu.getItem(topMenu.size()-1).getItemId());
                }else if(count==0){
                    topMenu.removeItem(topMenu.getItem(topMenu.size()-1).getItemId());topMenu.removeItem(topMenu.getItem(topMenu.size()-1).getItemId());topMenu.removeItem(topMenu.getItem(topMenu.size()-1).getItemId());
                }
            }
        }catch(Exception ec){}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.setting_right_side_menu, menu);
        // Returning true makes the inflated right-side menu visible.
        return true;
    }

    /**
     * Called when user selects some item on right side menu consist of logout and feedback option
     * @return true after performing action
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_logout:	//handle logout button click
                Utilties.logoutAction(this);
                return true;
            case R.id.action_feedback:	//handle feedback button click
                Utilties.showFeedbackScreen(this);
                return true;
            default:
                // Every other id, such as the toolbar's drawer toggle, is left to the default
                // handling.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called when user selects some item from left side menu
     * @return Boolean
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // The group, request and invite screens open on top and record this activity in the store;
        // only Home closes this screen.
        if (id == R.id.nav_new_group) {
            Utilties.showCreateGroupScreen(this);
            this.isAlreadyAddedInStore();

        } else if (id == R.id.nav_my_groups) {
            Utilties.showMyGroupScreen(this);
            this.isAlreadyAddedInStore();

        } else if (id == R.id.nav_open_groups) {
            Utilties.showOpenGroupScreen(this);
            this.isAlreadyAddedInStore();

        } else if (id == R.id.nav_group_requests) {
            Utilties.showJoinGroupRequestScreen(this);
            this.isAlreadyAddedInStore();
        } else if (id == R.id.nav_invite_friends) {
            Utilties.showInviteFriendsScreen(this);
            this.isAlreadyAddedInStore();
        } else if (id == R.id.nav_home) {
            Utilties.showHomeScreen(this);
            this.closeScreen();
        }else if (id == R.id.nav_web_link) {
            // Each web link item reads a fixed store index (0, 1, 2), so it relies on
            // removeWebMenus having dropped the items past the store's size.
            WebMenu wm= Constants._webMenuStore.elementAt(0);
            Utilties.showWebLinkScreen(this, wm.get_link(), wm.get_id());
        } else if (id == R.id.nav_web_link2) {
            WebMenu wm= Constants._webMenuStore.elementAt(1);
            Utilties.showWebLinkScreen(this, wm.get_link(), wm.get_id());
        } else if (id == R.id.nav_web_link3) {
            WebMenu wm= Constants._webMenuStore.elementAt(2);
            Utilties.showWebLinkScreen(this, wm.get_link(), wm.get_id());
        }

        // The drawer is closed after every selection, including ids that match no branch.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * User clicked on User Profile bar at left side menu, then open User Profile screen
     */
    private void showProfileScreen() {
        // Unlike the drawer items, opening the profile does not record this activity in the store.
        Utilties.showProfileScreen(this);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }


    /**
     * Initialize all controls which drawn by graphics and initialize all variables
     */
    private void initializeComp() {

        try{
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            // The toggle ties the toolbar's drawer icon to the drawer; syncState sets the icon to
            // match the drawer's current open or closed state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            //Find components from xml Layout by using id of those components
            this._notificcationCheckbox= (SwitchCompat)findViewById(R.id.notificcationCheckbox);
            this._notificcationCountCheckbox= (SwitchCompat)findViewById(R.id.notificcationCountCheckbox);
            this._saveMyCountCheckbox= (SwitchCompat)findViewById(R.id.saveMyCountCheckbox);
            this._hidePhotoCheckbox= (SwitchCompat)findViewById(R.id.hidePhotoCheckbox);
            // set sizes of images and background views and manipulate layout according screen resolution
            this.setLayout();

            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

            try{
                navigationView.setNavigationItemSelectedListener(this);
                Menu topMenu= navigationView.getMenu();
                // Store entry i titles the menu item at i + WEB_LINK_MENU_ITEM_INDEX, so entry 0
                // lands on the first web link item. Titles are set before removal so that these
                // positions still match the inflated menu.
                for(int i=0; i<Constants._webMenuStore.size(); i++){
                    topMenu.getItem(i + Constants.WEB_LINK_MENU_ITEM_INDEX).setTitle(Constants._webMenuStore.elementAt(i).get_title());
                }
                this.removeWebMenus(topMenu);
            }catch(Exception ec){
                System.out.println("Exception: "+ec+" ::MyGroupScreen::initializeComp_1");
            }

            // Expects the header to be a LinearLayout whose first child is a RelativeLayout. That
            // RelativeLayout holds a profile row (image, name) and a count row whose second child
            // is the count label. A mismatch throws a cast error, which the outer catch absorbs.
            LinearLayout parentMainLayer= (LinearLayout)navigationView.getHeaderView(0);
            RelativeLayout headerLayer = (RelativeLayout)parentMainLayer.getChildAt(0);
            // A tap anywhere on the header opens the profile screen.
            parentMainLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProfileScreen();
                }
            });

            LinearLayout profileLayer= (LinearLayout)headerLayer.getChildAt(0);
            LinearLayout simranLayer= (LinearLayout)headerLayer.getChildAt(1);

            this._profileImage = (CircleImageView)profileLayer.getChildAt(0);
            this._profileNameLabel = (TextView)profileLayer.getChildAt(1);
            this._simranCountLabel = (TextView)simranLayer.getChildAt(1);

        }catch(Exception ec){
            System.out.println("Exception: "+ec+" ::SettingScreen::initializeComp");
        }
    }


    /**
     * Manipulate size of all graphical controls according to screen resolution which is own by android device
     */
    private void setLayout() {

        try {

            //Functions call to set screen attributes
            Utilties.setScreenDim(this);

            //set main background image dim
            int screenHeight=Constants._screenHeight;

            RelativeLayout mainLay = (RelativeLayout) findViewById(R.id.titleManager);
            RelativeLayout.LayoutParams lpview = (RelativeLayout.LayoutParams) mainLay.getLayoutParams();
            int titleHeight=lpview.height;

            RelativeLayout downLay = (RelativeLayout) findViewById(R.id.linkerManager);
            RelativeLayout.LayoutParams lpDwnLink = (RelativeLayout.LayoutParams) downLay.getLayoutParams();
            int linkHeight=lpDwnLink.height;

            downLay = (RelativeLayout) findViewById(R.id.bottomManager);
            lpDwnLink = (RelativeLayout.LayoutParams) downLay.getLayoutParams();
            int bottomHeight=lpDwnLink.height;

            mainLay = (RelativeLayout) findViewById(R.id.mainManager);
            lpview = (RelativeLayout.LayoutParams) mainLay.getLayoutParams();
            // Example: a screen height of 1920 with a 150 title, a 120 bottom bar and a 100 link
            // bar gives 1550. This only holds for fixed pixel heights: a MATCH_PARENT (-1) or
            // WRAP_CONTENT (-2) height would be subtracted as that negative constant.
            lpview.height=screenHeight-titleHeight-bottomHeight-linkHeight;
            mainLay.setLayoutParams(lpview);

        } catch (Exception ec) {
            System.out.println("Exception: "+ec+" ::SettingScreen::setLayout");
        }
    }

    private void updateSettings() {
        // A fresh plain thread per pause keeps the local save and the queue setup off the UI
        // thread.
        Thread mThread = new Thread(){
            public void run(){
                 saveSettings();
            }
        };
        mThread.start();
    }


    /**
     * Prepare a list of sending request and sends this list via special thread manager
     */
    private void saveSettings() {
        try{

            // Each switch becomes "1" when checked and "0" otherwise, in the shared user object
            // that the POST below reads.
            if(this._notificcationCheckbox.isChecked()){
                Constants._loggedUser.setEnableNotification("1");
            }else{
                Constants._loggedUser.setEnableNotification("0");
            }
            if(this._saveMyCountCheckbox.isChecked()){
                Constants._loggedUser.setEnableCount("1");
            }else{
                Constants._loggedUser.setEnableCount("0");
            }
            if(this._notificcationCountCheckbox.isChecked()){
                Constants._loggedUser.setEnableCountNotification("1");
            }else{
                Constants._loggedUser.setEnableCountNotification("0");
            }
            if(this._hidePhotoCheckbox.isChecked()){
                Constants._loggedUser.setShowProfilePic("1");
            }else{
                Constants._loggedUser.setShowProfilePic("0");
            }
            // The local copy is written before the request is queued, so it holds the switch
            // values even if the POST later fails.
            Utilties.saveLoginInfo(this.getApplicationContext(), Constants._loggedUser);

            HTTPThread reqThrd = new HTTPThread(){
                public void run(){
                    try{
                        /**
                         *  Sending user settings to server
                         */
                        RequestBody formBody = new FormBody.Builder()
                                .add("user_id", Constants._loggedUser.getId())
                                .add("enable_count", Constants._loggedUser.getEnableCount())
                                .add("enable_notification", Constants._loggedUser.getEnableNotification())
                                .add("enable_count_notification", Constants._loggedUser.getEnableCountNotification())
                                .add("show_profile_pic", Constants._loggedUser.getShowProfilePic())
                                .build();
                        // The result of the POST is not read; a failure is only logged.
                        HTTPClient.getViaHttpPostConnection(Constants.URL_UPDATE_SETTINGS, formBody, null);

                    }catch(Exception ec){
                        System.out.println("Exception: "+ec+" ::SignUpScreen::sendRequestToLoadUserSettings");
                    }
                }
            };

            // Starts thread manager to process the list of threads one by one
            ThreadMananger tm = ThreadMananger.getInstance();
            /** if thread manager is not running then delete the instance of ThreadManager and create
             *  new fresh instance
             */
            if(tm.getThreadState()){
                tm = ThreadMananger.getInstance();
            }else{
                ThreadMananger.destroyObj();
                tm = ThreadMananger.getInstance();
            }
            tm.add(reqThrd);
            // The flag is set before start, so later calls see a running manager and only add
            // their thread to it.
            if(!tm.getThreadState()){
                tm.setThreadState(true);
                tm.start();
            }

        }catch(Exception ec){
            System.out.println("Exception: "+ec+" ::SettingScreen::setLayout");
        }
    }

    private void loadUserSettings(){
        try{
            final ProgressDialog pDiog= new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            pDiog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDiog.setMessage("Please wait...");
            // Cancelling only hides the spinner, because the cancel listener is empty and the
            // queued request still runs.
            pDiog.setCancelable(true);
            pDiog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

            pDiog.show();
            this.sendRequestToLoadUserSettings(pDiog);
        }catch(final Exception ec){
            System.out.println("Exception: "+ec+" ::SignUpScreen::loadUserSettings");
        }
    }

    private void sendRequestToLoadUserSettings(final ProgressDialog pDiog) {
        final HTTPThread reqThrd = new HTTPThread(){
            public void run(){
                try{
                    // The encoded user id is appended with "&", so URL_GET_USER_DETAIL must
                    // already carry a query string. The thread passes itself to the client call.
                    byte array[] = HTTPClient.getViaHttpConnection(Constants.URL_GET_USER_DETAIL+"&user_id="+URLEncoder.encode(Constants._loggedUser.getId(), "UTF-8"), this);
                    if(array!=null){
                        // The first parsed user replaces the shared logged-in user. If parsing
                        // throws, the catch below only closes the spinner and the switches keep
                        // their current state.
                        Constants._loggedUser =ResponseParser.parseUserDetailData(new String(array)).elementAt(0);
                        Constants._loggedUser.setId(Constants._loggedUser.getId());
                        Utilties.saveLoginInfo(getApplicationContext(), Constants._loggedUser);
                        //user settings loaded, close progress and show them on screen
                        closeStatusScreen(pDiog);
                        refreshScreen();

                    }else{
                        // A null body counts as a connection failure and shows the
                        // CONNECTION_ERROR warning.
                        closeStatusScreen(pDiog);
                        showDialog(Constants.CONNECTION_ERROR);
                    }
                }catch(final Exception ec){
                    // Other errors close the spinner without telling the user anything.
                    closeStatusScreen(pDiog);
                    System.out.println("Exception: "+ec+" ::SignUpScreen::sendRequestToLoadUserSettings");
                }
            }
        };
        // The tag is this activity, the same object that finish later passes to
        // Utilties.cancelAllThreadsImageRequests.
        reqThrd.setTag(this);
        ThreadMananger tm = ThreadMananger.getInstance();
        if(tm.getThreadState()){
            tm = ThreadMananger.getInstance();
        }else{
            ThreadMananger.destroyObj();
            tm = ThreadMananger.getInstance();
        }
        tm.add(reqThrd);
        if(!tm.getThreadState()){
            tm.setThreadState(true);
            tm.start();
        }
    }


    private void closeStatusScreen(final ProgressDialog pDiog) {
        // The Thread is used only as a Runnable given to runOnUiThread and is never started. The
        // null check covers callers that pass no dialog.
        runOnUiThread(new Thread(){
            public void run(){
                if(pDiog!=null)
                    pDiog.dismiss();
            }
        });
    }

    /**
     * Takes a String, so it is a separate overload from Activity.showDialog(int); it moves
     * showDialog1 onto the UI thread.
     */
    private void showDialog(final String msg) {
        runOnUiThread(new Thread(){
            public void run(){
                showDialog1(msg);
            }
        });
    }

    /**
     * Show warning and error messages to user
     */
    private void showDialog1(String msg) {
        try{
            /**
             * Create an "OK" Button.
             * add a click listener to handle button clicks
             */
            AlertDialog mAlertDialog = new AlertDialog.Builder(this)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    }).create();
            mAlertDialog.setIcon(R.drawable.ic_launcher);
            mAlertDialog.setTitle("Warning");
            mAlertDialog.setMessage(msg);
            mAlertDialog.show();
        }catch(Exception ec){}
    }


    /**
     * Update setting switches from login user values on UI thread
     */
    private void refreshScreen() {

        runOnUiThread(new Thread(){
            public void run(){
                // "1" in any letter case checks a switch, and every other value unchecks it. The
                // work runs on the UI thread because the caller is the worker.
                if(Constants._loggedUser.getEnableNotification().equalsIgnoreCase("1")){
                    _notificcationCheckbox.setChecked(true);
                }else{
                    _notificcationCheckbox.setChecked(false);
                }
                if(Constants._loggedUser.getEnableCount().equalsIgnoreCase("1")){
                    _saveMyCountCheckbox.setChecked(true);
                }else{
                    _saveMyCountCheckbox.setChecked(false);
                }
                if(Constants._loggedUser.getEnableCountNotification().equalsIgnoreCase("1")){
                    _notificcationCountCheckbox.setChecked(true);
                }else{
                    _notificcationCountCheckbox.setChecked(false);
                }
                if(Constants._loggedUser.getShowProfilePic().equalsIgnoreCase("1")){
                    _hidePhotoCheckbox.setChecked(true);
                }else{
                    _hidePhotoCheckbox.setChecked(false);
                }
            }
        });

    }


    @Override
    public void onPause()
    {
        // Runs before super.onPause and on every pause, including leaving for another screen or
        // finishing, so the current switch values are always queued for sending.
        this.updateSettings();
        super.onPause();

    }

    @Override
    public void finish(){
        // The store entry is removed and this activity's queued requests are cancelled before the
        // activity actually finishes.
        this.removeScreenReference();
        Utilties.cancelAllThreadsImageRequests(this);
        super.finish();
    }

    @Override
    public void onClick(View arg0) {

    }

    private void closeScreen() {
        this.finish();
        // Applied right after finish, so the exit uses the slide-out animation instead of the
        // default one.
        overridePendingTransition(R.anim.activity_slide_in_left,R.anim.activity_slide_out_right);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes the first back press; only a closed drawer lets back leave the
        // screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            // Applies the slide-out transition after the default back handling.
            closeScreen();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches drawables and empties every view group under RootView so the view tree no
        // longer holds them; System.gc only asks for a collection.
        this.unbindDrawables(findViewById(R.id.RootView));
        System.gc();
    }

    private void unbindDrawables(View view) {
        try{
            if (view.getBackground() != null) {
                // Clearing the callback releases the background drawable's link back to its view.
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup) {
                // Children are visited before removeAllViews; removing first would make
                // getChildCount zero and skip every descendant.
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        }catch(Exception ec){}
    }
}
