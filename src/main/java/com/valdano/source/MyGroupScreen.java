/*
 * Shows the logged-in user's groups in a list inside a navigation-drawer screen, filters them by a
 * typed prefix, and opens a group's screen when a row is tapped. onCreate builds the toolbar,
 * drawer, list and drawer header through initializeComp. Each onStart reloads the groups on a
 * background HTTPThread queued on ThreadMananger, and the result is copied on the UI thread into
 * two lists: _masterListStore keeps every loaded group and _listStore holds the rows the adapter
 * shows. The search listener rebuilds _listStore from _masterListStore. The screen records itself
 * in the shared Constants._activityStore before opening most other screens and removes itself in
 * finish.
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MyGroupScreen extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener
        , View.OnClickListener
{
    private RecyclerView _list;
    /**
     * Every group from the last successful load; the search only reads it, and only the loader
     * clears and refills it.
     */
    private List<Group> _masterListStore = new ArrayList<>();
    /**
     * The adapter is built on this exact list object, so the loader and the search clear and
     * refill it in place instead of assigning a new list.
     */
    private List<Group> _listStore = new ArrayList<>();

    private MyGroupListAdapter _mAdapter;
    private Thread _searchThread;
    private TextView _profileNameLabel, _simranCountLabel;
    private CircleImageView _profileImage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_group_screen);
        overridePendingTransition(R.anim.anim_in1, R.anim.anim_out1);

        // Analytics setup is wrapped so that a tracker failure never stops initializeComp from
        // building the screen.
        try
        {
            Tracker t = ((ValdaNoApp)getApplication()).getTracker(ValdaNoApp.TrackerName.APP_TRACKER);
            t.enableAdvertisingIdCollection(true);
            t.setScreenName("MyGroupScreen");
            t.send(new HitBuilders.AppViewBuilder().build());
        }
        catch(Exception e)
        {
        }

        initializeComp();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }


    @Override
    public void onStart()
    {
        super.onStart();
        Utilties.checkForUpgrade(this);
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

        // Runs on every start, so coming back from another screen shows freshly loaded groups.
        loadGroupList();

        try
        {
            // Needs Constants._loggedUser to be set; any failure here or in setProfileInfo is
            // swallowed and leaves the drawer header as it was.
            Utilties.loadUserDetail(getApplicationContext(), Constants._loggedUser.getId());
            setProfileInfo();
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Replaces the first MyGroupScreen entry found in the shared store with this instance, or
     * appends this instance if there is none. For example, [Home, old MyGroupScreen] finds pos 1
     * and becomes [Home, this].
     */
    private void isAlreadyAddedInStore()
    {
        int pos = -1;
        for(int i=0; i < Constants._activityStore.size(); i++)
        {
            if(Constants._activityStore.elementAt(i) instanceof MyGroupScreen)
            {
                pos = i;
                break;
            }
        }

        if(pos < 0)
        {
            Constants._activityStore.addElement(this);
        }
        else
        {
            Constants._activityStore.setElementAt(this, pos);
        }
    }

    /**
     * Removes only the first MyGroupScreen entry found, whichever instance it is; nothing happens
     * when none is present.
     */
    private void removeScreenReference()
    {
        int pos = -1;
        for(int i=0; i < Constants._activityStore.size(); i++)
        {
            if(Constants._activityStore.elementAt(i) instanceof MyGroupScreen)
            {
                pos = i;
                break;
            }
        }

        if(pos >= 0)
        {
            Constants._activityStore.removeElementAt(pos);
        }
    }

    void setProfileInfo()
    {
        Utilties.setProfileInfo(this, _profileImage, _profileNameLabel, _simranCountLabel);
    }

    /**
     * Removes trailing drawer items for web-link slots that have no entry in
     * Constants._webMenuStore. A count of 0 removes the last three items, 1 removes the last two,
     * and 2 removes the last one; for example, with one web menu the second and third link slots
     * disappear. A count of MAX_WEB_MENUS or more, or any other count, removes nothing, and
     * exceptions such as those from an empty menu are swallowed.
     */
    private void removeWebMenus(Menu menu)
    {
        try
        {
            int len = Constants._webMenuStore.size();
            if(len < Constants.MAX_WEB_MENUS)
            {
                if (len == 1)
                {
                    // Each call reads the menu's current last item again, so two identical calls
                    // remove the last two items.
                    menu.removeItem(menu.getItem(menu.size() - 1).getItemId());
                    menu.removeItem(menu.getItem(menu.size() - 1).getItemId());
                }
                else if (len == 2)
                {
                    menu.removeItem(menu.getItem(menu.size() - 1).getItemId());
                }
                else if(len == 0)
                {
                    menu.removeItem(menu.getItem(menu.size() - 1).getItemId());
                    menu.removeItem(menu.getItem(menu.size() - 1).getItemId());
                    menu.removeItem(menu.getItem(menu.size() - 1).getItemId());
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my_group_screen_right_side_menu, menu);

        try
        {
            // If the search item or its view cannot be found, the exception is swallowed and the
            // menu still shows without filtering.
            SearchView searchView =
                    (SearchView) menu.findItem(R.id.action_search).getActionView();

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
            {
                @Override
                public boolean onQueryTextSubmit(String query)
                {
                    // Returning false leaves submission to SearchView's default handling;
                    // filtering already happens as the text changes.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText)
                {
                    // An empty query restores every loaded group in its original order.
                    if(TextUtils.isEmpty(newText))
                    {
                        _listStore.clear();

                        int len = _masterListStore.size();
                        for(int i=0; i < len; i++)
                        {
                            _listStore.add(_masterListStore.get(i));
                        }

                        MyGroupScreen.this._mAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        // The match is a case-insensitive prefix match. The query " Ab " becomes
                        // "ab", so "Abcd" matches (indexOf 0) but "Xab" does not. Only the query
                        // is trimmed, not the group names.
                        String filteredText = newText.toLowerCase().trim();
                        _listStore.clear();

                        int len = _masterListStore.size();
                        Group group;
                        String groupName;
                        for (int i = 0; i < len; i++)
                        {
                            group = _masterListStore.get(i);

                            groupName = group.getName().toLowerCase();
                            if (groupName.indexOf(filteredText) == 0) // starts with this text
                            {
                                _listStore.add(group);
                            }
                        }

                        MyGroupScreen.this._mAdapter.notifyDataSetChanged();
                    }
                    // Returning true marks the text change as handled.
                    return true;
                }
            });
        }
        catch(Exception e)
        {
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Settings, feedback and logout are delegated to Utilties; any other id goes to the
        // superclass.
        if (id == R.id.action_settings)
        {
            Utilties.showSettingsScreen(this);
            return true;
        }
        else if (id == R.id.action_feedback)
        {
            Utilties.showFeedbackScreen(this);
            return true;
        }
        else if (id == R.id.action_logout)
        {
            Utilties.logoutAction(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Home closes this screen after starting the home screen. The other screens record this
        // screen in the activity store and leave it open underneath.
        if (id == R.id.nav_home)
        {
            Utilties.showHomeScreen(this);
            closeScreen();
        }
        else if(id == R.id.nav_new_group)
        {
            Utilties.showCreateGroupScreen(this);
            isAlreadyAddedInStore();
        }
        else if (id == R.id.nav_open_groups)
        {
            Utilties.showOpenGroupScreen(this);
            isAlreadyAddedInStore();
        }
        else if (id == R.id.nav_group_requests)
        {
            Utilties.showJoinGroupRequestScreen(this);
            isAlreadyAddedInStore();
        }
        else if (id == R.id.nav_invite_friends)
        {
            Utilties.showInviteFriendsScreen(this);
            isAlreadyAddedInStore();
        }
        else if(id == R.id.nav_web_link)
        {
            // Web-link items 1, 2 and 3 read entries 0, 1 and 2 of _webMenuStore, the same order
            // initializeComp uses for their titles; removeWebMenus hides the items that have no
            // entry.
            WebMenu webMenu = Constants._webMenuStore.elementAt(0);
            Utilties.showWebLinkScreen(this, webMenu.get_link(), webMenu.get_id());
        }
        else if(id == R.id.nav_web_link2)
        {
            WebMenu webMenu = Constants._webMenuStore.elementAt(1);
            Utilties.showWebLinkScreen(this, webMenu.get_link(), webMenu.get_id());
        }
        else if(id == R.id.nav_web_link3)
        {
            WebMenu webMenu = Constants._webMenuStore.elementAt(2);
            Utilties.showWebLinkScreen(this, webMenu.get_link(), webMenu.get_id());
        }

        // The drawer is closed for every selection, even for ids that match no branch.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onClick(View v)
    {
    }

    /**
     * Reached only from a tap on the drawer header set up in initializeComp.
     */
    private void showProfileScreen()
    {
        Utilties.showProfileScreen(this);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * A failure at any step is printed and skips the remaining steps, so later views such as the
     * profile labels may never be assigned.
     */
    private void initializeComp()
    {
        try
        {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            // syncState matches the toolbar's drawer icon to the drawer's current open or closed
            // state.
            toggle.syncState();

            _list = (RecyclerView) findViewById(R.id.list);

            // specify an adapter
            _mAdapter = new MyGroupListAdapter(_listStore);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            _list.setLayoutManager(mLayoutManager);
            _list.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
            _list.setItemAnimator(new DefaultItemAnimator());

            // to add touch or click event
            _list.addOnItemTouchListener(new RecyclerItemClickListener(this, _list
                    , new RecyclerItemClickListener.OnItemClickListener()
            {
                @Override
                public void onItemClick(View view, int position)
                {
                    // The position indexes the adapter's rows, which are _listStore; selectAction
                    // checks it against that list.
                    selectAction(position);
                }

                @Override
                public void onItemLongClick(View view, int position)
                {
                }

            }));

            _list.setAdapter(_mAdapter);

            setLayout();

            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            try
            {
                navigationView.setNavigationItemSelectedListener(this);

                Menu menu = navigationView.getMenu();
                for(int i=0; i < Constants._webMenuStore.size(); i++)
                {
                    // Titles go to consecutive items starting at WEB_LINK_MENU_ITEM_INDEX, in
                    // store order. This runs before removeWebMenus, so the indices still refer to
                    // the full menu.
                    menu.getItem(i + Constants.WEB_LINK_MENU_ITEM_INDEX).setTitle(Constants._webMenuStore.elementAt(i).get_title());
                }
                removeWebMenus(menu);
            }
            catch(Exception e)
            {
                // This inner catch lets header setup go on even if the drawer menu setup fails.
                System.out.println("Exception: " + e + " ::MyGroupScreen::initializeComp_1");
            }

            // These lookups depend on the exact nesting in the header layout: a RelativeLayout
            // whose first LinearLayout holds the image and the name, and whose second holds the
            // count label at index 1. Changing that layout breaks these casts.
            LinearLayout headerView = (LinearLayout)navigationView.getHeaderView(0);

            RelativeLayout headerChild = (RelativeLayout)headerView.getChildAt(0);

            headerView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View _v)
                {
                    showProfileScreen();
                }
            });

            LinearLayout child1 = (LinearLayout)headerChild.getChildAt(0);
            LinearLayout child2 = (LinearLayout)headerChild.getChildAt(1);

            _profileImage = (CircleImageView)child1.getChildAt(0);
            _profileNameLabel = (TextView)child1.getChildAt(1);
            _simranCountLabel = (TextView)child2.getChildAt(1);
        }
        catch(Exception e)
        {
            System.out.println("Exception: " + e + " ::MyGroupScreen::initializeComp");
        }
    }

    /**
     * Because the bounds check uses _listStore, a tap while a search is active opens the group
     * shown in that filtered row. The screen records itself in the store before
     * SimranInGroupScreen starts with the group id.
     */
    private void selectAction(int position)
    {
        try
        {
            if(position >= 0 && position < _listStore.size())
            {
                isAlreadyAddedInStore();

                Intent i = new Intent(this, SimranInGroupScreen.class);
                i.putExtra(Constants.KEY_GROUP_ID, _listStore.get(position).getId());
                startActivity(i);
            }
        }
        catch(Exception e)
        {
        }
    }

    private void setLayout()
    {
        try
        {
            // Utilties.setScreenDim is called first, before Constants._screenHeight is read below.
            Utilties.setScreenDim(this);
            int titleH = ((RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.titleManager)).getLayoutParams()).height;
            int linkerH = ((RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.linkerManager)).getLayoutParams()).height;
            int bottomH = ((RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.bottomManager)).getLayoutParams()).height;

            RelativeLayout mManager = (RelativeLayout) findViewById(R.id.mainManager);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mManager.getLayoutParams();
            // The main area gets the height the three bars leave free; for example, a 1920 screen
            // minus title 150, bottom 120 and linker 100 gives 1550. The bars need fixed pixel
            // heights, because MATCH_PARENT (-1) or WRAP_CONTENT (-2) would be subtracted as
            // numbers.
            params.height = Constants._screenHeight - titleH - bottomH - linkerH;

            mManager.setLayoutParams(params);
        }
        catch(Exception e)
        {
            System.out.println("Exception: " + e + " ::MyGroupScreen::setLayout");
        }
    }

    private void loadGroupList()
    {
        try
        {
            ProgressDialog pDiog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            pDiog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDiog.setMessage("Please wait...");
            // Cancelling only dismisses the spinner; the queued request keeps running and still
            // updates the list.
            pDiog.setCancelable(true);
            pDiog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                }
            });

            pDiog.show();

            sendRequestToLoadGroupList(pDiog);
        }
        catch(Exception e)
        {
            System.out.println("Exception: " + e + " ::SignUpScreen::loadGroupList");
        }
    }

    /**
     * The worker fetches the logged user's groups, parses them, copies them into both lists,
     * refreshes the screen, and always closes the spinner, showing a warning when something fails.
     */
    private void sendRequestToLoadGroupList(final ProgressDialog pDiog)
    {
        HTTPThread updateWS = new HTTPThread()
        {
            @Override
            public void run()
            {
                try
                {
                    String result;
                    byte[] responseData = null;
                    // The user id is URL-encoded as UTF-8 and appended after "&user_id=", so the
                    // base URL must already carry a query string.
                    String url = Constants.URL_GET_MY_GROUP_LIST + "&user_id=";
                    url += URLEncoder.encode(Constants._loggedUser.getId(), "UTF-8");

                    responseData = HTTPClient.getViaHttpConnection(url, this);
                    // A null response is reported as a connection error, not as an empty list.
                    if (responseData != null)
                    {
                        result = new String(responseData);
                        final Vector<Group> groupStore = ResponseParser.parseMyGroupList(result);

                        // The lists the adapter reads change on the UI thread only.
                        runOnUiThread(new Thread()
                        {
                            public void run()
                            {
                                // Every parsed group goes into _listStore as well, whatever search
                                // text is currently shown.
                                _masterListStore.clear();
                                _listStore.clear();
                                int len = groupStore.size();
                                for(int i=0; i < len; i++)
                                {
                                    _masterListStore.add(groupStore.elementAt(i));
                                    _listStore.add(groupStore.elementAt(i));
                                }
                            }
                        });

                        closeStatusScreen(pDiog);
                        refreshScreen();
                    }
                    else
                    {
                        closeStatusScreen(pDiog);
                        showDialog(Constants.CONNECTION_ERROR);
                    }
                }
                catch (Exception e)
                {
                    closeStatusScreen(pDiog);
                    showDialog("Something went wrong. Please try again.");
                    System.out.println("Exception: " + e + " ::SignUpScreen::sendRequestToLoadGroupList");
                }
            }
        };

        updateWS.setTag(this);
        ThreadMananger manager = ThreadMananger.getInstance();
        // When the manager singleton reports that it is not running, it is destroyed and a fresh
        // one is obtained before the task is added. That fresh manager is then flagged and
        // started; when the manager is already running, the task just joins its queue.
        if(!manager.getThreadState())
        {
            ThreadMananger.destroyObj();
            manager = ThreadMananger.getInstance();
        }

        manager.add(updateWS);
        if(!manager.getThreadState())
        {
            manager.setThreadState(true);
            manager.start();
        }
    }

    /**
     * Called from the worker thread, so the dismiss is posted to the UI thread; a null dialog is
     * ignored.
     */
    private void closeStatusScreen(final ProgressDialog pDiog)
    {
        runOnUiThread(new Thread()
        {
            @Override
            public void run()
            {
                if(pDiog != null)
                {
                    pDiog.dismiss();
                }
            }
        });
    }

    /**
     * Lets the worker thread show a warning by posting showDialog1 to the UI thread.
     */
    private void showDialog(final String msg)
    {
        runOnUiThread(new Thread()
        {
            @Override
            public void run()
            {
                showDialog1(msg);
            }
        });
    }

    /**
     * Builds a "Warning" alert whose only button, OK, just closes it; any exception while building
     * or showing it is swallowed.
     */
    private void showDialog1(String msg)
    {
        try
        {
            AlertDialog _alert = new AlertDialog.Builder(this).setPositiveButton("OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {

                }
            }).create();

            _alert.setIcon(R.drawable.ic_launcher);
            _alert.setTitle("Warning");
            _alert.setMessage(msg);
            _alert.show();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Posted to the UI thread after the list copy. It redraws the rows and shows the empty label
     * only when _listStore has no groups.
     */
    private void refreshScreen()
    {
        runOnUiThread(new Thread()
        {
            @Override
            public void run()
            {
                _mAdapter.notifyDataSetChanged();

                TextView emptyLabel = (TextView)findViewById(R.id.emptyDataLabel);
                if(_listStore.size() == 0)
                {
                    emptyLabel.setVisibility(View.VISIBLE);
                }
                else
                {
                    emptyLabel.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * This cleanup runs on every close that goes through finish: leaving the activity store and
     * cancelling this screen's thread and image requests.
     */
    @Override
    public void finish()
    {
        removeScreenReference();
        Utilties.cancelAllThreadsImageRequests(this);
        super.finish();
    }

    private void closeScreen()
    {
        finish();
        // Set after finish so that the closing uses the slide-out-right animation.
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }

    @Override
    public void onBackPressed()
    {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The first back press closes an open drawer; only a press with the drawer closed leaves
        // the screen.
        if (drawer.isDrawerOpen(GravityCompat.START))
        {
            drawer.closeDrawer(GravityCompat.START);
        }
        else
        {
            super.onBackPressed();
            closeScreen();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            // Resumes Picasso loads tagged with this activity, the tag that MyGroupView uses when
            // its context is this activity.
            Picasso.with(this).resumeTag(this);
        }
        catch(Exception e)
        {
        }
    }

    @Override
    public void onPause()
    {
        // Pause image requests tagged with this screen.
        try
        {
            // Paused before super.onPause so that image loads stop while the screen is not in
            // front.
            Picasso.with(this).pauseTag(this);
        }
        catch(Exception e)
        {
        }

        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // System.gc is only a request for collection, with no guarantee that it runs.
        System.gc();
    }

    /**
     * Walks the view tree depth first, detaching each background drawable's callback, and empties
     * each ViewGroup only after all its children are processed. The child count therefore stays
     * stable during the loop.
     */
    private void unbindDrawables(View view)
    {
        try
        {
            if (view.getBackground() != null)
            {
                view.getBackground().setCallback(null);
            }

            if (view instanceof ViewGroup)
            {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }

                ((ViewGroup) view).removeAllViews();
            }
        }
        catch(Exception e)
        {
        }
    }
}
