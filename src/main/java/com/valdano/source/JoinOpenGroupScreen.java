/*
 * Lists open groups fetched from the server, lets the user narrow them by a name prefix typed into
 * the toolbar search, and opens a chosen group's detail screen. Each onStart shows a spinner and
 * queues a background HTTP request. The parsed result refills two lists on the UI thread: a full
 * master copy and the filtered copy that the adapter displays. Search, selection and refresh all
 * read or change these shared lists and then notify the adapter. The activity also wires a
 * navigation drawer, registers itself in Constants._activityStore before opening other screens,
 * and removes that entry in finish.
 */
package com.valdano.source;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class JoinOpenGroupScreen extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener{

    /**
     * Full unfiltered result of the last load; search filters from here, so clearing the query
     * brings back every group.
     */
    private List<Group> _masterListStore = new ArrayList<Group>();
    /**
     * Rows currently shown. This same list object is handed to the adapter, so it must be changed
     * in place and followed by notifyDataSetChanged, not replaced.
     */
    private List<Group> _listStore = new ArrayList<Group>();
    private RecyclerView _list;
    private OpenGroupListAdapter _mAdapter;

    /**
     * Drawer header views, looked up by child position in initializeComp and filled by
     * setProfileInfo; they stay null if that lookup throws first.
     */
    private CircleImageView _profileImage;
    private TextView _profileNameLabel;
    private TextView _simranCountLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join_open_group_screen);
        this.overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
        // Analytics failures are swallowed so the screen still builds its views below.
        try {
            ValdaNoApp application = (ValdaNoApp) getApplication();
            Tracker mTracker = application.getTracker(ValdaNoApp.TrackerName.APP_TRACKER);
            mTracker.enableAdvertisingIdCollection(true);
            mTracker.setScreenName("JoinOpenGroupScreen");
            mTracker.send(new HitBuilders.AppViewBuilder().build());
        } catch(Exception ex) { }
        initializeComp();
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Utilties.checkForUpgrade(this);
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        // Runs on every start, not only on creation, so returning from another screen reloads the
        // group list and refreshes the header. loadGroupList only queues the request, so the
        // profile work here runs while the request is in flight.
        try {
            loadGroupList();
            Utilties.loadUserDetail(this.getApplicationContext(), Constants._loggedUser.getId());
            setProfileInfo();
        } catch(Exception ex) { ; }
    }

    void setProfileInfo() {
        Utilties.setProfileInfo(this, _profileImage, _profileNameLabel, _simranCountLabel);
    }

    /**
     * Keeps at most one JoinOpenGroupScreen entry in the shared store: the first existing entry is
     * overwritten with this instance, otherwise this instance is appended. It is called before
     * another screen is opened from here.
     */
    private void isAlreadyAddedInStore(){
        int index = -1;
        for(int ii=0; ii<Constants._activityStore.size(); ii++) {
            Object nobj = Constants._activityStore.elementAt(ii);
            if(nobj instanceof JoinOpenGroupScreen){
                index = ii;
                break;
            }
        }
        if(index<0) {
            Constants._activityStore.addElement(this);
        }
        else{
            Constants._activityStore.setElementAt(this, index);
        }
    }

    /**
     * Drops the first JoinOpenGroupScreen entry, if there is one. finish calls this, so every
     * closing route clears the entry.
     */
    private void removeScreenReference(){
        int index = -1;
        for(int ii=0; ii<Constants._activityStore.size(); ii++){
            Object nobj = Constants._activityStore.elementAt(ii);
            if(nobj instanceof JoinOpenGroupScreen){
                index = ii;
                break;
            }
        }
        if(index>=0){
            Constants._activityStore.removeElementAt(index);
        }
    }

    /**
     * Hides unused web link entries, taken to be the last items of the drawer menu, and only when
     * fewer than Constants.MAX_WEB_MENUS links exist. An empty store removes three trailing items,
     * one link removes two, and two links remove one. Other sizes remove nothing, and an exception
     * such as an index error on a short menu stops the removal.
     */
    private void removeWebMenus(Menu menu) {

        try {
            int size = Constants._webMenuStore.size();
            if(size < Constants.MAX_WEB_MENUS) {
                if(size==1) {
                    menu.removeItem(menu.getItem(menu.size()-1).getItemId());
                    menu.removeItem(menu.getItem(menu.size()-1).getItemId());
                }else if(size==2){ menu.removeItem(menu.getItem(menu.size()-1).getItemId()); }
                else if(size==0) {
                    menu.removeItem(menu.getItem(menu.size()-1).getItemId());
                    menu.removeItem(menu.getItem(menu.size()-1).getItemId());
                    menu.removeItem(menu.getItem(menu.size()-1).getItemId());
                }
            }
        }catch(Exception ex) { ; }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.open_group_screen_right_side_menu, menu);

        try {
            // A failure to find or wire the search view is swallowed, so the menu is still shown.
            SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String query) {
                    if (TextUtils.isEmpty(query)) {
                        _listStore.clear();
                        int totalCnt = _masterListStore.size();
                        for(int ii=0; ii<totalCnt; ii++) {
                            _listStore.add(_masterListStore.get(ii));
                        }
                        _mAdapter.notifyDataSetChanged();
                    }
                    else{
                        // Matching is a case-insensitive prefix test on the trimmed query. For
                        // "mor", "Morning Circle" gives index 0 and is kept, while "Good Morning"
                        // gives index 5 and is dropped.
                        String searchText = query.toLowerCase().trim();
                        _listStore.clear();
                        int totalCnt = _masterListStore.size();
                        for(int ii=0; ii<totalCnt; ii++) {
                            Group tempGroup = _masterListStore.get(ii);
                            int idx = tempGroup.getName().toLowerCase().indexOf(searchText);
                            if(idx==0) {
                                _listStore.add(tempGroup);
                            }
                        }
                        _mAdapter.notifyDataSetChanged();
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submit to the SearchView's default handling;
                    // filtering has already happened as the text changed.
                    return false;
                }
            });
        }catch(Exception ex) { }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each handled item returns true to consume the event; any other id falls through to the
        // superclass.
        if (id == R.id.action_settings) {
            Utilties.showSettingsScreen(this);
            return true;
        }
        else if(id == R.id.action_feedback){
            Utilties.showFeedbackScreen(this);
            return true;
        }
        else if (id == R.id.action_logout) {
            Utilties.logoutAction(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Screens opened from the drawer leave this one open and registered in the store; only
        // Home finishes it.
        if (id == R.id.nav_new_group) {
            Utilties.showCreateGroupScreen(this);
            isAlreadyAddedInStore();
        } else if (id == R.id.nav_my_groups) {
            Utilties.showMyGroupScreen(this);
            isAlreadyAddedInStore();
        }
        else if(id == R.id.nav_invite_friends){
            Utilties.showInviteFriendsScreen(this);
            isAlreadyAddedInStore();
        }
        else if(id == R.id.nav_group_requests){
            Utilties.showJoinGroupRequestScreen(this);
            isAlreadyAddedInStore();
        }
        else if(id == R.id.nav_home){
            Utilties.showHomeScreen(this);
            closeScreen();
        }
        else if(id == R.id.nav_web_link){
            // The three web link items map in order to entries 0, 1 and 2 of
            // Constants._webMenuStore, whose titles initializeComp copied onto them.
            WebMenu wm = Constants._webMenuStore.elementAt(0);
            Utilties.showWebLinkScreen(this, wm.get_link(), wm.get_id());
        }
        else if(id == R.id.nav_web_link2){
            WebMenu wm = Constants._webMenuStore.elementAt(1);
            Utilties.showWebLinkScreen(this, wm.get_link(), wm.get_id());
        }
        else if(id == R.id.nav_web_link3){
            WebMenu wm = Constants._webMenuStore.elementAt(2);
            Utilties.showWebLinkScreen(this, wm.get_link(), wm.get_id());
        }

        // The drawer is closed whatever item was chosen, and true marks the selection handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void showProfileScreen() {
        Utilties.showProfileScreen(this);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    private void initializeComp(){

        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            // The toggle links the toolbar's navigation button to the drawer; syncState sets its
            // icon to match the drawer's current state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            _list = (RecyclerView) findViewById(R.id.list);
            // The adapter shares _listStore, which stays empty until the first load completes.
            _mAdapter = new OpenGroupListAdapter(_listStore);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            _list.setLayoutManager(mLayoutManager);
            _list.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
            _list.setItemAnimator(new DefaultItemAnimator());
            _list.addOnItemTouchListener(new RecyclerItemClickListener(this, _list, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, final int position) { selectAction(position); }
                @Override
                public void onItemLongClick(View view, int position) { }
            }));
            _list.setAdapter(_mAdapter);
            setLayout();

            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            // Menu setup has its own try, so a failure here is logged and the header wiring below
            // still runs.
            try {
                navigationView.setNavigationItemSelectedListener(this);
                Menu menu = navigationView.getMenu();
                for (int kk = 0; kk < Constants._webMenuStore.size(); kk++) {
                    WebMenu wm = Constants._webMenuStore.elementAt(kk);
                    // The item at kk plus Constants.WEB_LINK_MENU_ITEM_INDEX takes the title of
                    // link kk. Titles are set before removeWebMenus trims the unused trailing
                    // items.
                    menu.getItem(kk + Constants.WEB_LINK_MENU_ITEM_INDEX).setTitle(wm.get_title());
                }

                //adjust web link menu
                removeWebMenus(menu);
            }catch(Exception ex){
                System.out.println("Exception: "+ex+" ::MyGroupScreen::initializeComp_1");
            }

            // The header is read by child position. Its first child holds a name row, with the
            // image at 0 and the name at 1, and a count row, with its label at 1. Reordering the
            // header layout breaks these casts and can leave the profile fields null.
            LinearLayout headerLayout = (LinearLayout) navigationView.getHeaderView(0);
            RelativeLayout mainLayout = (RelativeLayout) headerLayout.getChildAt(0);
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProfileScreen();
                }
            });

            LinearLayout pnameLayout = (LinearLayout) mainLayout.getChildAt(0);
            LinearLayout pcountLayout = (LinearLayout) mainLayout.getChildAt(1);

            _profileImage = (CircleImageView) pnameLayout.getChildAt(0);
            _profileNameLabel = (TextView) pnameLayout.getChildAt(1);
            _simranCountLabel = (TextView) pcountLayout.getChildAt(1);
        }catch(Exception ex){
            System.out.println("Exception: "+ex+" ::JoinOpenGroupScreen::initializeComp");
        }
    }

    private void selectAction(int index){
        try {
            // The bounds check ignores taps on positions that no longer exist after a filter or
            // reload has shrunk the list.
            if (index >= 0 && index < _listStore.size()) {
                // This screen is registered before the detail screen opens. The selected group is
                // passed through Constants._group, not through the intent.
                isAlreadyAddedInStore();
                Constants._group = _listStore.get(index);
                Constants._group.setCreateBy("Me");
                Intent intent = new Intent(this, GroupDetailScreen.class);
                startActivity(intent);
            }
        }catch(Exception ex){ }
    }

    private void setLayout() {
        // Gives mainManager the height left after the title, linker and bottom bars, each read
        // from its layout params. With Constants._screenHeight at 1920 and bars of 150, 100 and
        // 120, mainManager gets 1550. Utilties.setScreenDim is called before that height is read.
        try {
            Utilties.setScreenDim(this);
            int heightTManager = 0;
            int heightLManager = 0;
            int heightBManager = 0;

            RelativeLayout titleManager = (RelativeLayout) findViewById(R.id.titleManager);
            ViewGroup.LayoutParams params = titleManager.getLayoutParams();
            heightTManager = ((RelativeLayout.LayoutParams) params).height;

            RelativeLayout linkerManager = (RelativeLayout) findViewById(R.id.linkerManager);
            params = linkerManager.getLayoutParams();
            heightLManager = ((RelativeLayout.LayoutParams) params).height;

            RelativeLayout bottomManager = (RelativeLayout) findViewById(R.id.bottomManager);
            params = bottomManager.getLayoutParams();
            heightBManager = ((RelativeLayout.LayoutParams) params).height;

            RelativeLayout mainManager = (RelativeLayout) findViewById(R.id.mainManager);
            RelativeLayout.LayoutParams mParamas = (RelativeLayout.LayoutParams) mainManager.getLayoutParams();
            mParamas.height = (Constants._screenHeight - (heightTManager+heightBManager+heightLManager));
            mainManager.setLayoutParams(mParamas);
        } catch (Exception ex) {
            System.out.println("Exception: "+ex+" ::JoinOpenGroupScreen::setLayout");
        }
    }

    private void loadGroupList() {
        try {

            // The spinner can be cancelled, but cancelling only dismisses it; the request keeps
            // running and still refills the list.
            ProgressDialog pDiog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            pDiog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDiog.setMessage("Please wait...");
            pDiog.setCancelable(true);
            pDiog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) { ; }
            });
            pDiog.show();

            //send request to server for open group list
            sendRequestToLoadGroupList(pDiog);
        }catch(Exception ex){ System.out.println("Exception: "+ex+" ::SignUpScreen::loadGroupList"); }
    }

    /**
     * The request runs on an HTTPThread queued in ThreadMananger. The lists are cleared and
     * refilled on the UI thread, and the adapter is notified afterwards. A null response shows an
     * error dialog, and so does an exception.
     */
    private void sendRequestToLoadGroupList(final ProgressDialog pDiog) {
        HTTPThread nthread = new HTTPThread() {
            @Override
            public void run() {
                try {

                    // Runs on the manager's worker thread, so the lists, dialogs and views are
                    // touched only inside runOnUiThread posts.
                    String urlStr = Constants.URL_GET_OPEN_GROUP_LIST;
                    byte[] resbytes = HTTPClient.getViaHttpConnection(urlStr, this);
                    if (resbytes != null) {
                        String resStr = new String(resbytes);
                        final Vector<Group> groupList = ResponseParser.parseOpenGroupList(resStr);
                        // The Thread object is used only as a Runnable, so no extra thread starts.
                        // closeStatusScreen and refreshScreen post after this from the same
                        // worker, so the UI thread runs the refill first and the adapter and empty
                        // label see the new rows.
                        runOnUiThread(new Thread() {
                            public void run() {
                                _masterListStore.clear();
                                _listStore.clear();
                                for(int ii=0; ii<groupList.size(); ii++) {
                                    _masterListStore.add(groupList.elementAt(ii));
                                    _listStore.add(groupList.elementAt(ii));
                                }
                            }
                        });

                        closeStatusScreen(pDiog);
                        refreshScreen();
                    }else{
                        closeStatusScreen(pDiog);
                        showDialog(Constants.CONNECTION_ERROR);
                    }
                } catch (Exception ex) {
                    closeStatusScreen(pDiog);
                    showDialog("Something went wrong. Please try again.");
                    System.out.println("Exception: "+ex+" ::SignUpScreen::sendRequestToLoadGroupList");
                }
            }
        };
        // The request is tagged with this activity.
        nthread.setTag(this);
        // A manager whose state flag is false is destroyed, and a fresh instance is obtained
        // before the request is added. The manager is then started only if its flag is still
        // false, and the flag is set before start.
        ThreadMananger trdmgr = ThreadMananger.getInstance();
        if (trdmgr.getThreadState() == false) {
            ThreadMananger.destroyObj();
            trdmgr = ThreadMananger.getInstance();
        }
        trdmgr.add(nthread);
        if (!trdmgr.getThreadState()) {
            trdmgr.setThreadState(true);
            trdmgr.start();
        }
    }

    /**
     * Dismissal is posted to the UI thread because this is called from the worker; a null dialog
     * is skipped.
     */
    private void closeStatusScreen(final ProgressDialog pDiog) {
        runOnUiThread(new Thread() {
            public void run() {
                if (pDiog != null) {
                    pDiog.dismiss();
                }
            }
        });
    }

    /**
     * Posts to the UI thread because callers run on the worker; showDialog1 then builds the alert
     * there.
     */
    private void showDialog(final String msg) {
        runOnUiThread(new Thread() {
            public void run() {
                showDialog1(msg);
            }
        });
    }

    /**
     * Shows a "Warning" alert whose only button, OK, just closes it; errors while building it are
     * ignored.
     */
    private void showDialog1(String msg) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) { ; }
                    });

            AlertDialog alert = builder.create();
            alert.setIcon(R.drawable.ic_launcher);
            alert.setTitle("Warning");
            alert.setMessage(msg);
            alert.show();
        }catch(Exception ex){ }
    }

    /**
     * Must run after the lists are refilled. It notifies the adapter and shows the empty-data
     * label only when no rows remain.
     */
    private void refreshScreen() {
        runOnUiThread(new Thread() {
            public void run() {
                _mAdapter.notifyDataSetChanged();
                TextView noDatalabel = (TextView) findViewById(R.id.emptyDataLabel);
                if(_listStore.size()==0) { noDatalabel.setVisibility(TextView.VISIBLE); }
                else{ noDatalabel.setVisibility(TextView.GONE); }
            }
        });
    }

    /**
     * Every close route passes through here. The store entry is removed and
     * Utilties.cancelAllThreadsImageRequests is called with this activity before the superclass
     * finishes it.
     */
    @Override
    public void finish() {
        removeScreenReference();
        Utilties.cancelAllThreadsImageRequests(this);
        super.finish();
    }

    /**
     * Finishes with a slide-right transition; Home and back both use it.
     */
    private void closeScreen() {
        this.finish();
        this.overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }

    @Override
    public void onBackPressed() {
        // An open drawer absorbs the first back press. Otherwise the default back handling runs,
        // and closeScreen applies the exit transition.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            closeScreen();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Picasso requests tagged with this activity resume here and are paused in onPause, so
            // image loading stops while the screen is in the background.
            Picasso p = Picasso.with(this);
            p.resumeTag(this);
            p = null;
        }catch(Exception ex) {}
    }

    @Override
    public void onPause() {
        try {
            Picasso p = Picasso.with(this);
            p.pauseTag(this);
            p = null;
        }catch(Exception ex) {}
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    private void unbindDrawables(View view) {
        try{
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        }catch(Exception ex) { ; }
    }
}
