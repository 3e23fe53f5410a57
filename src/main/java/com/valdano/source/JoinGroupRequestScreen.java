/*
 * Lists the logged-in user's pending group join requests inside a navigation-drawer screen.
 * onCreate sends an analytics screen hit and builds the toolbar, drawer, list and header views. It
 * then shows a spinner and queues an HTTP fetch on the shared ThreadMananger. The worker thread
 * parses the response and posts three steps to the UI thread in order: the list additions, the
 * spinner dismissal and a refresh, so the adapter is notified only after the rows are in
 * _listStore. Drawer navigation to other sections registers this instance in
 * Constants._activityStore, and finish removes that entry again.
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

public class JoinGroupRequestScreen extends AppCompatActivity
implements NavigationView.OnNavigationItemSelectedListener,View.OnClickListener{

	private RecyclerView _list;
    private JoinGroupRequestListAdapter _mAdapter;
	/**
	 * Shared by reference with _mAdapter. Fetched rows are added to it on the UI thread before the
	 * adapter is notified.
	 */
	private List<GroupRequest> _listStore = new ArrayList<GroupRequest>();

	private CircleImageView _profileImage;
	private TextView _profileNameLabel,_simranCountLabel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_group_request_screen);
		overridePendingTransition(R.anim.anim_in1, R.anim.anim_out1);
		try{
			// Any analytics failure is swallowed so the screen still builds. This includes a
			// ClassCastException if the application object is not a ValdaNoApp.
			Tracker t = ((ValdaNoApp)getApplication()).getTracker(
					ValdaNoApp.TrackerName.APP_TRACKER);
			t.enableAdvertisingIdCollection(true);
			t.setScreenName("JoinGroupRequestScreen");
			t.send(new HitBuilders.AppViewBuilder().build());
		}catch(Exception e){}
		// The views must exist before loading, because the fetch result notifies _mAdapter and
		// reads emptyDataLabel.
		initializeComp();
		loadGroupJoinRequestList();
	}
	
	/**
	 * Keeps one slot for this screen type in the shared store. It replaces the first
	 * JoinGroupRequestScreen entry with this instance, or appends this instance when there is
	 * none. It is called right after another section is opened from the drawer.
	 */
	private void isAlreadyAddedInStore(){
		int index = -1;
		for(int i = 0; i < Constants._activityStore.size(); i++){
			Object obj = Constants._activityStore.elementAt(i);
			if(obj instanceof JoinGroupRequestScreen){
				index = i;break;
			}
		}
		if(index < 0) Constants._activityStore.addElement(this);
		else Constants._activityStore.setElementAt(this, index);
	}
	
    /**
     * Counterpart of isAlreadyAddedInStore: drops the first JoinGroupRequestScreen entry,
     * whichever instance it is. Nothing changes when no such entry is stored.
     */
    private void removeScreenReference(){
    	int index = -1;
    	for(int i = 0; i < Constants._activityStore.size(); i++){
    		Object obj = Constants._activityStore.elementAt(i);
    		if(obj instanceof JoinGroupRequestScreen){
    			index = i;break;
    		}
    	}
    	if(index >= 0) Constants._activityStore.removeElementAt(index);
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
		try {
			// Reloads the user record and redraws the drawer header each time the screen becomes
			// visible. If loading throws, the header is left as it was.
			Utilties.loadUserDetail(getApplicationContext(),Constants._loggedUser.getId());
			setProfileInfo();
		} catch (Exception e) {}
	}
	
	void setProfileInfo(){
		Utilties.setProfileInfo(this, _profileImage, _profileNameLabel, _simranCountLabel);
	}
	
    /**
     * Trims unused web-link slots from the end of the drawer menu by removing the last item
     * repeatedly. With 0, 1 or 2 entries in _webMenuStore it removes 3, 2 or 1 trailing items. A
     * store of MAX_WEB_MENUS or more, or any other count below that limit, leaves the menu
     * unchanged.
     */
    private void removeWebMenus(Menu menu){
    	try{
    		int size = Constants._webMenuStore.size();
    		if(size < Constants.MAX_WEB_MENUS){
    			if(size==1){
    				menu.removeItem(menu.getItem(menu.size()-1).getItemId());
    				menu.removeItem(menu.getItem(menu.size()-1).getItemId());
    			}else if(size==2){
    				menu.removeItem(menu.getItem(menu.size()-1).getItemId());
    			}else if(size==0){
    				menu.removeItem(menu.getItem(menu.size()-1).getItemId());
    				menu.removeItem(menu.getItem(menu.size()-1).getItemId());
    				menu.removeItem(menu.getItem(menu.size()-1).getItemId());
    			}
    		}
    	}catch(Exception e){}
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.right_side_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
        	Utilties.showSettingsScreen(this);
            return true;
        }
        else if (id == R.id.action_feedback) {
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
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Opening another section keeps this screen alive and records it in the activity store,
        // while Home finishes it instead. The three web-link entries read _webMenuStore positions
        // 0, 1 and 2.
        if (id == R.id.nav_new_group) {
        	Utilties.showCreateGroupScreen(this);
        	isAlreadyAddedInStore();
        }else if (id == R.id.nav_my_groups) {
        	Utilties.showMyGroupScreen(this);
        	isAlreadyAddedInStore();
        }else if (id == R.id.nav_open_groups) {
        	Utilties.showOpenGroupScreen(this);
        	isAlreadyAddedInStore();
        }else if (id == R.id.nav_invite_friends) {
        	Utilties.showInviteFriendsScreen(this);
        	isAlreadyAddedInStore();
        }else if (id == R.id.nav_home) {
        	Utilties.showHomeScreen(this);
        	closeScreen();
        }else if(id == R.id.nav_web_link){
        	WebMenu temp = Constants._webMenuStore.elementAt(0);
        	Utilties.showWebLinkScreen(this,temp.get_link(),temp.get_id());
        }else if(id == R.id.nav_web_link2){
        	WebMenu temp = Constants._webMenuStore.elementAt(1);
        	Utilties.showWebLinkScreen(this,temp.get_link(),temp.get_id());
        }else if(id == R.id.nav_web_link3){
        	WebMenu temp = Constants._webMenuStore.elementAt(2);
        	Utilties.showWebLinkScreen(this,temp.get_link(),temp.get_id());
        }
        // Every branch, including an unmatched id, ends by closing the drawer and reporting the
        // item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    
    private void showProfileScreen(){
    	Utilties.showProfileScreen(this);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }
    
	private void initializeComp(){
		try{
        	Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        	setSupportActionBar(toolbar);

        	DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        	// The toggle ties the drawer to the toolbar's navigation icon. syncState makes the
        	// icon match the drawer's current open or closed state.
        	ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
        			this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        	drawer.setDrawerListener(toggle);
        	toggle.syncState();

        	_list = (RecyclerView)findViewById(R.id.list);
        	// The adapter receives the same list object that the fetch fills later.
        	_mAdapter = new JoinGroupRequestListAdapter(_listStore);

            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            _list.setLayoutManager(mLayoutManager);
            _list.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
            _list.setItemAnimator(new DefaultItemAnimator());
            _list.setAdapter(_mAdapter);
        	setLayout();
        	
        	NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        	// Web-link titles go into menu slots starting at WEB_LINK_MENU_ITEM_INDEX, so store
        	// entry 1 titles item WEB_LINK_MENU_ITEM_INDEX + 1. Titles are set first, then
        	// removeWebMenus trims the end of the menu. A failure here is caught on its own so the
        	// header setup below still runs.
        	try{
        		navigationView.setNavigationItemSelectedListener(this);
        		Menu menu = navigationView.getMenu();
        		for(int i = 0; i < Constants._webMenuStore.size(); i++){
        			menu.getItem(i + Constants.WEB_LINK_MENU_ITEM_INDEX).setTitle(Constants._webMenuStore.elementAt(i).get_title());
        		}
        		removeWebMenus(menu);
        	}catch(Exception e){
        		System.out.println("Exception: "+e+" ::MyGroupScreen::initializeComp_1");
        	}
        	// The header is read by child position, not by id. Child 0 is a RelativeLayout whose
        	// child 0 holds the picture and name, and whose child 1 holds the count label at index
        	// 1. The header layout must keep this order, or these casts throw into the outer
        	// catch.
        	LinearLayout navigationViewHeader = (LinearLayout)navigationView.getHeaderView(0);
        	RelativeLayout headerContent = (RelativeLayout)navigationViewHeader.getChildAt(0);
        	navigationViewHeader.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showProfileScreen();
				}
			});
        	LinearLayout profileInfo = (LinearLayout)headerContent.getChildAt(0);
        	LinearLayout simranInfo = (LinearLayout)headerContent.getChildAt(1);
			_profileImage = (CircleImageView)profileInfo.getChildAt(0);
			_profileNameLabel = (TextView)profileInfo.getChildAt(1);
			_simranCountLabel = (TextView)simranInfo.getChildAt(1);

		} catch (Exception e) {
			System.out.println("Exception: "+e+" ::JoinGroupRequestScreen::initializeComp");
		}
	}

    /**
     * Sizes mainManager to fill the screen height left over after the title, linker and bottom
     * bars. For example, 1920 - 150 - 100 - 150 = 1520 px. The bars' layout params must hold
     * explicit pixel heights. Utilties.setScreenDim runs first so that Constants._screenHeight is
     * current.
     */
    private void setLayout() {
    	try {
    		Utilties.setScreenDim(this);
    		int screenHeight = Constants._screenHeight;
    		int titleHeight = ((RelativeLayout.LayoutParams) ((RelativeLayout)findViewById(R.id.titleManager)).getLayoutParams()).height;
    		int linkerHeight = ((RelativeLayout.LayoutParams) ((RelativeLayout)findViewById(R.id.linkerManager)).getLayoutParams()).height;
    		int bottomHeight = ((RelativeLayout.LayoutParams) ((RelativeLayout)findViewById(R.id.bottomManager)).getLayoutParams()).height;
    		
			RelativeLayout mainManager = (RelativeLayout)findViewById(R.id.mainManager);
    		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainManager.getLayoutParams();
    		params.height = screenHeight-titleHeight-bottomHeight-linkerHeight;
    		mainManager.setLayoutParams(params);
		} catch (Exception e) {
			System.out.println("Exception: "+e+" ::JoinGroupRequestScreen::setLayout");
		}
	}
    
    /**
     * Removes the first request whose id matches, ignoring case, and animates its removal. With no
     * match the index stays -1, so remove throws and the catch leaves both the list and the
     * adapter as they were.
     */
    void removeItem(String id) {
    	int index = -1;
    	try{
    		for(int i = 0; i < _listStore.size(); i++){
    			String temp = _listStore.get(i).getId();
    			if(id.equalsIgnoreCase(temp)){
    				index = i;break;
    			}
    		}
    		_listStore.remove(index);
    		_mAdapter.notifyItemRemoved(index);
    	} catch(Exception e) {}
    }
    
    /**
     * Shows a cancelable spinner, then queues the fetch. Its cancel listener is empty, so
     * cancelling only hides the spinner and does not stop the request.
     */
    private void loadGroupJoinRequestList(){
    	try{
    		final ProgressDialog pDiog = new ProgressDialog(this,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
    		pDiog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    		pDiog.setMessage("Please wait...");
    		pDiog.setCancelable(true);
    		pDiog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    			@Override
    			public void onCancel(DialogInterface dialog) {
    			}
    		});
    		pDiog.show();
    		sendRequestToLoadGroupList(pDiog);
    	}
    	catch(Exception e){
    		System.out.println("Exception: "+e+" ::SignUpScreen::loadGroupJoinRequestList");
    	}
	}
	
	private void sendRequestToLoadGroupList(final ProgressDialog pDiog){		
		HTTPThread httpThread = new HTTPThread() {
			@Override		
			public void run() {
				try{
                	// The URL-encoded user id is appended with & as one more query parameter on
                	// the base URL.
                	String page = Constants.URL_GET_GROUP_JOIN_REQUEST_LIST+"&user_id="+URLEncoder.encode(Constants._loggedUser.getId(),"UTF-8");
	    			byte[] response = HTTPClient.getViaHttpConnection(page, this);
	    			// A null response counts as a connection failure, which dismisses the spinner
	    			// and shows CONNECTION_ERROR.
	    			if(response != null){
	    				final Vector<GroupRequest> elements = ResponseParser.parseGroupJoinRequestList(new String(response));
	    				// The Thread object is only passed as a Runnable and is never started.
	    				// Because this runnable is posted before refreshScreen's, the adapter is
	    				// notified only after the rows are in _listStore.
	    				runOnUiThread(new Thread(){
	    					@Override
	    					public void run() {
	    						for(int i = 0; i < elements.size(); i++){
	    							_listStore.add(elements.elementAt(i));
	    						}
	    					}
	    				});
	    				closeStatusScreen(pDiog);
	    				refreshScreen();
	    			}
					else{
						closeStatusScreen(pDiog);
						showDialog(Constants.CONNECTION_ERROR);
					}
				} catch(Exception e){
					closeStatusScreen(pDiog);
					System.out.println("Exception: "+e+" ::SignUpScreen::loadGroupJoinRequestList");
				}
			}
		};
		httpThread.setTag(this);
		
		// If the singleton reports that it is not running, it is destroyed and recreated before
		// the thread is queued. The state flag is set before start, so a later call sees the
		// manager running and only queues its thread.
		ThreadMananger tManager = ThreadMananger.getInstance();
		if(!tManager.getThreadState()){
			ThreadMananger.destroyObj();
			tManager = ThreadMananger.getInstance();
		}
		tManager.add(httpThread);
		if(!tManager.getThreadState()){
			tManager.setThreadState(true);
			tManager.start();
		}
	}

	/**
	 * Posted to the UI thread because this helper is called from the HTTP worker thread; the same
	 * applies to showDialog below.
	 */
	private void closeStatusScreen(final ProgressDialog pDiog){
		runOnUiThread(new Thread(){
			@Override
			public void run() {
				if(pDiog != null) pDiog.dismiss();
			}
		});
	}

	private void showDialog(final String msg){
		runOnUiThread(new Thread(){
			@Override
			public void run() {
				showDialog1(msg);
			}
		});
	}

	/**
	 * The OK handler is empty, because AlertDialog buttons already dismiss the dialog. Failures
	 * while building or showing the dialog are ignored.
	 */
	private void showDialog1(String message){
		try{
			AlertDialog alert = new AlertDialog.Builder(this)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create();

			alert.setIcon(R.drawable.ic_launcher);
			alert.setTitle("Warning");
			alert.setMessage(message);
			alert.show();
		} catch(Exception e){}
	}

	/**
	 * Runs on the UI thread after the posted additions. emptyDataLabel is shown only when nothing
	 * was loaded: 0 requests makes it visible, and 3 hides it.
	 */
	private void refreshScreen(){
		runOnUiThread(new Thread(){
			@Override
			public void run() {
				_mAdapter.notifyDataSetChanged();
				TextView emptyLabel = (TextView)findViewById(R.id.emptyDataLabel);
				if(_listStore.size() == 0) emptyLabel.setVisibility(View.VISIBLE);
				else emptyLabel.setVisibility(View.GONE);
			}
		});
	}
	
    @Override
    public void finish() {
    	removeScreenReference();
    	Utilties.cancelAllThreadsImageRequests(this);
    	super.finish();
    }
    
    /**
     * Finishes first, then replaces the exit animation with a slide to the right.
     */
    private void closeScreen(){
    	finish();
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }
	
	/**
	 * An open drawer takes the back press and only closes. Otherwise default back handling runs,
	 * and closeScreen adds the slide animation.
	 */
	@Override
	public void onBackPressed() {
	    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
	    if (drawer.isDrawerOpen(GravityCompat.START)) {
	        drawer.closeDrawer(GravityCompat.START);
	    } else {
		    super.onBackPressed();
	        closeScreen();
	    }
	}
	
	@Override
	public void onResume(){
		super.onResume();
		try{
			// Resumes Picasso requests tagged with this activity when it returns to the
			// foreground; onPause below pauses them while it is away.
			Picasso.with(this).resumeTag(this);
		}catch(Exception e){}
	}
	
	@Override
	public void onPause(){
		try{
			Picasso.with(this).pauseTag(this);
		}catch(Exception e){}
		super.onPause();
	}
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
        // Walks the tree under RootView so background drawables no longer call back into views and
        // every ViewGroup is emptied. Afterwards a garbage collection is requested.
        unbindDrawables(findViewById(R.id.RootView));
        System.gc();
    }
    
    /**
     * Children are unbound before removeAllViews, because the loop reaches them through
     * getChildAt. Each recursive call has its own catch, so a failure in one subtree does not stop
     * its siblings from being processed.
     */
    private void unbindDrawables(View view) {
        try {
        	if (view.getBackground() != null) {
        		view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        } catch (Exception e) {}
    }

	/**
	 * Required by View.OnClickListener. Clicks routed here do nothing.
	 */
	@Override
	public void onClick(View v) {
	}
}
