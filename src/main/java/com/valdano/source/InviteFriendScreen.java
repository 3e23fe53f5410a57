/*
 * Activity that lists the logged-in user's contacts returned by the server, lets the list be
 * narrowed by a name-prefix search, and can upload the phone's contacts and then reload. Network
 * work runs on HTTPThread objects queued in the ThreadMananger singleton. Results come back
 * through runOnUiThread, which also dismisses the spinner dialogs. Two lists share the rows:
 * _masterListStore holds every loaded user and _listStore is the filtered list the adapter reads.
 * The activity registers itself in Constants._activityStore when it opens a group screen from the
 * drawer, and removes itself in finish.
 */
package com.valdano.source;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

public class InviteFriendScreen extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
	
	private RecyclerView _list;
	private InviteUserListAdapter _mAdapter;
	private CircleImageView _profileImage;
	private TextView _profileNameLabel, _simranCountLabel;
	
	/**
	 * Full result of the last load; search filtering reads from here, so clearing a query can
	 * restore every row.
	 */
	private List<User> _masterListStore = new ArrayList<>();
	/**
	 * Rows currently shown; the adapter holds this same list object, so it must be changed in
	 * place and never reassigned.
	 */
	private List<User> _listStore = new ArrayList<>();
	
	@Override 
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState); 
		setContentView(R.layout.invite_friend_screen);
		this.overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
		// Analytics setup failures are swallowed so the screen still opens.
		try{
			ValdaNoApp application = (ValdaNoApp) getApplication();
	    	Tracker mTracker = application.getTracker(ValdaNoApp.TrackerName.APP_TRACKER);
	    	mTracker.enableAdvertisingIdCollection(true);
	    	mTracker.setScreenName(this.getClass().getSimpleName());
	    	mTracker.send(new HitBuilders.AppViewBuilder().build());
		}catch(Exception ee){ }
		// Views and the adapter must exist before the load starts, because the load's UI-thread
		// callbacks use _mAdapter.
		initializeComp();
		loadAppUserList();
	}
	
	/**
	 * Keeps at most one InviteFriendScreen in the shared activity store: the first earlier entry
	 * found is replaced by this instance, otherwise this instance is appended.
	 */
	private void isAlreadyAddedInStore(){
		int screenCnt = Constants._activityStore.size();
		int index = -1;
		for(int i=0; i<screenCnt; i++){			
			if(Constants._activityStore.elementAt(i) instanceof InviteFriendScreen){
				index = i;
				break;
			}
		}
		if(index < 0){
			Constants._activityStore.addElement(this);
		}else{
			Constants._activityStore.setElementAt(this, index);
		}
	}
	
	/**
	 * Removes only the first InviteFriendScreen entry from the shared store; with none present it
	 * does nothing, so a repeated call is a no-op.
	 */
	private void removeScreenReference(){		
		int screenCnt = Constants._activityStore.size();
		int index = -1;
		for(int i=0; i<screenCnt; i++){			
			if(Constants._activityStore.elementAt(i) instanceof InviteFriendScreen){
				index = i;
				break;
			}
		}
		if(index >= 0){
			Constants._activityStore.removeElementAt(index);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	public void onStart(){
		super.onStart();
		Utilties.checkForUpgrade(this);
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		// User details and the drawer header are refreshed on every start, including returns from
		// other screens; errors are ignored.
		try{
			Utilties.loadUserDetail(getApplicationContext(), Constants._loggedUser.getId());
			setProfileInfo();
		}catch(Exception ee){ }
	}
	
	void setProfileInfo(){
		Utilties.setProfileInfo(this, _profileImage, _profileNameLabel, _simranCountLabel);
	}

	// Drops the unused web link entries from the end of the drawer menu
	private void removeWebMenus(Menu menu){
		try{			
			// The menu has three web slots at its end: with 0 entries the last three items go,
			// with 1 the last two, with 2 the last one. Nothing is removed once the count reaches
			// MAX_WEB_MENUS. Each removal takes whatever item is currently last, so this must run
			// only once per menu.
			int webItemCnt = Constants._webMenuStore.size();
			if(webItemCnt < Constants.MAX_WEB_MENUS){
				if(webItemCnt == 1){
					menu.removeItem(menu.getItem(menu.size()-1).getItemId());
					menu.removeItem(menu.getItem(menu.size()-1).getItemId());
				}else if(webItemCnt == 2){
					menu.removeItem(menu.getItem(menu.size()-1).getItemId());
				}else if(webItemCnt == 0){
					menu.removeItem(menu.getItem(menu.size()-1).getItemId());
					menu.removeItem(menu.getItem(menu.size()-1).getItemId());
					menu.removeItem(menu.getItem(menu.size()-1).getItemId());
				}
			}
		}catch(Exception ee){ }
	}
	
	@Override
	public boolean onCreateOptionsMenu (Menu menu){		
		getMenuInflater().inflate(R.menu.invite_screen_right_side_menu, menu);
		try{
			// Each keystroke rebuilds _listStore from _masterListStore instead of narrowing the
			// current rows, so deleting characters widens the result again.
			SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {   	
					return false;
				}
				
				@Override
				public boolean onQueryTextChange(String newText) { 
					// An empty query restores every loaded user.
					if (TextUtils.isEmpty(newText)) {
						_listStore.clear();
						int len = _masterListStore.size();
						for(int i=0; i<len; i++){
							_listStore.add(_masterListStore.get(i));
						}
				        _mAdapter.notifyDataSetChanged();       		        
						
		            } else {
		            	// Matching is a case-insensitive prefix test on the trimmed query: " Ra"
		            	// becomes "ra", so "Ravi" matches, while "Arav" does not because indexOf
		            	// gives 1 there.
		            	String filterText = newText.toLowerCase().trim();
		            	_listStore.clear();
		    			int len = _masterListStore.size();
		    			for(int i=0; i<len; i++){
		    				User user = _masterListStore.get(i);
		    				if(user.getName().toLowerCase().indexOf(filterText) == 0){
		    					_listStore.add(user);
		    				}
		    			}
		    			_mAdapter.notifyDataSetChanged();
		            }
					// Returning true tells the SearchView that the change was handled.
					return true; 
				}
			});		
		}catch(Exception ee){ }
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){				
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			Utilties.showSettingsScreen(this);
			return true;
		}else if (id == R.id.action_feedback) {
			Utilties.showFeedbackScreen(this);
			return true;
		}else if (id == R.id.action_logout) {			
			Utilties.logoutAction(this);
			return true;
		}
		
		// Items not matched above fall through to the default handling.
		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {

		int id = item.getItemId();
		// Group screens are opened while this activity stays in the shared store; the home item
		// closes this activity instead.
		if (id == R.id.nav_new_group) {
			Utilties.showCreateGroupScreen(this);
			isAlreadyAddedInStore();
		} else if (id == R.id.nav_my_groups) {
			Utilties.showMyGroupScreen(this);
			isAlreadyAddedInStore();
		} else if (id == R.id.nav_open_groups) {
			Utilties.showOpenGroupScreen(this);
			isAlreadyAddedInStore();
		} else if (id == R.id.nav_group_requests) {
			Utilties.showJoinGroupRequestScreen(this);
			isAlreadyAddedInStore();
		} else if (id == R.id.nav_home) {
			Utilties.showHomeScreen(this);
			closeScreen();
		} else if (id == R.id.nav_web_link) {
			// Each web link item reads a fixed position (0, 1 or 2) in _webMenuStore;
			// removeWebMenus trims the trailing web items when fewer entries exist.
			WebMenu webMenu = Constants._webMenuStore.elementAt(0);
			Utilties.showWebLinkScreen(this,webMenu.get_link(), webMenu.get_id());
		} else if (id == R.id.nav_web_link2) {
			WebMenu webMenu = Constants._webMenuStore.elementAt(1);
			Utilties.showWebLinkScreen(this, webMenu.get_link(), webMenu.get_id());
		} else if (id == R.id.nav_web_link3) {
			WebMenu webMenu = Constants._webMenuStore.elementAt(2);
			Utilties.showWebLinkScreen(this, webMenu.get_link(), webMenu.get_id());
		}

		// The drawer closes for every item, including items that match no branch.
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
			// Refresh uploads the phone contacts and then reloads the list.
			ImageView refreshButton = (ImageView) findViewById(R.id.refreshButton);

			refreshButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					uploadContactAction();
				}
			});

			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);

			DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
			// The toggle links the toolbar icon to the drawer; syncState gives the icon its
			// initial open or closed look.
			ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
					this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
			drawer.setDrawerListener(toggle);
			toggle.syncState();

			_list = (RecyclerView) findViewById(R.id.list);
			// The adapter receives _listStore itself, so later in-place edits followed by
			// notifyDataSetChanged update the rows.
			_mAdapter = new InviteUserListAdapter(_listStore);
			LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
			_list.setLayoutManager(mLayoutManager);
			_list.addItemDecoration(new DividerItemDecoration(this, LinearLayout.VERTICAL));
			_list.setItemAnimator(new DefaultItemAnimator());
			_list.setAdapter(_mAdapter);

			setLayout();

			NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
			try{
				navigationView.setNavigationItemSelectedListener(this);			
				Menu menu = navigationView.getMenu();
				int webCnt = Constants._webMenuStore.size();
				// web link items follow the six fixed drawer items
				for(int i=0; i<webCnt; i++){
					// Titles are copied into consecutive items starting at
					// WEB_LINK_MENU_ITEM_INDEX before the surplus slots are removed, so the
					// indexes still line up.
					MenuItem mi = menu.getItem(i + Constants.WEB_LINK_MENU_ITEM_INDEX);		
					mi.setTitle(Constants._webMenuStore.elementAt(i).get_title());
				}		
				removeWebMenus(menu);		
			}catch(Exception ee){
				System.out.println("Exception: " + ee + " ::MyGroupScreen::initializeComp_1");
			}
			// The header's profile views are found by child position, not by id: the image and
			// name are children 0 and 1 of the first block, and the count label is child 1 of the
			// second. Reordering the header layout breaks these casts, and the outer catch would
			// then leave the fields null.
			LinearLayout headerView = (LinearLayout) navigationView.getHeaderView(0);
			RelativeLayout headerLayout = (RelativeLayout) headerView.getChildAt(0);

			headerView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showProfileScreen();
				}
			});
			LinearLayout imageManager =  (LinearLayout) headerLayout.getChildAt(0);
			LinearLayout labelManager =  (LinearLayout) headerLayout.getChildAt(1);

			_profileImage = (CircleImageView) imageManager.getChildAt(0);
			_profileNameLabel =  (TextView) imageManager.getChildAt(1);
			_simranCountLabel =  (TextView) labelManager.getChildAt(1);
		}catch(Exception ee){
			System.out.println("Exception: " + ee + " ::InviteFriendScreen::initializeComp");
		}
	}
	
	private void setLayout(){
		try{
			Utilties.setScreenDim(this);
			int screenHeight = Constants._screenHeight;
			// Heights are read from layout params, so these three bars need fixed heights;
			// MATCH_PARENT and WRAP_CONTENT are negative constants, not sizes.
			int titleHeight = ((RelativeLayout.LayoutParams) ((RelativeLayout)findViewById(R.id.titleManager)).getLayoutParams()).height;
			int bannerHeight = ((RelativeLayout.LayoutParams) ((RelativeLayout)findViewById(R.id.linkerManager)).getLayoutParams()).height;
			int footerHeight = ((RelativeLayout.LayoutParams) ((RelativeLayout)findViewById(R.id.bottomManager)).getLayoutParams()).height;			
			RelativeLayout mainManager = (RelativeLayout) findViewById(R.id.mainManager);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mainManager.getLayoutParams();	
			// Example: a 1920 px screen with a 160 px title, a 100 px banner and a 140 px footer
			// gives mainManager 1520 px.
			lp.height = screenHeight - titleHeight - footerHeight - bannerHeight;
			mainManager.setLayoutParams(lp);
		}catch(Exception ee){
			System.out.println("Exception: " + ee + " ::InviteFriendScreen::setLayout");
		}
	}
	
	/**
	 * Removes the first displayed row whose mobile number matches, ignoring case, and refreshes
	 * only when a row was found. The master list keeps the user, so an empty search query brings
	 * the row back.
	 */
	void removeUserFromInviteList(User user){
		int index = -1;
		int len = _listStore.size();
		for(int i=0; i<len; i++){
			User tempUser = _listStore.get(i);
			if(user.getMobileNumber().equalsIgnoreCase(tempUser.getMobileNumber())){
				index = i;
				break;
			}
		}
		if(index >= 0){
			_listStore.remove(index);
			_mAdapter.notifyDataSetChanged();
		}
	}
	
	private void uploadContactAction(){
		try{
			final ProgressDialog pDiog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);			
			pDiog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDiog.setMessage("Please wait...");		
			// Cancelling hides the spinner only; the request keeps running in the background.
			pDiog.setCancelable(true);
			pDiog.setOnCancelListener(new DialogInterface.OnCancelListener() {			
				@Override
				public void onCancel(DialogInterface arg0) {
				}
			});
			pDiog.show();
			sendRequestToUploadContacts(pDiog);
		}catch(Exception ee){
			System.out.println("Exception: " + ee + " ::SignUpScreen::uploadContactAction");
		}
	}
	
	private void sendRequestToUploadContacts(final ProgressDialog pDiog){
		HTTPThread thread = new HTTPThread(){
			@Override 
			public void run(){
				try{
					// Runs on the HTTP thread: the contacts are read and posted as the form fields
					// user_id and contactlist.
					String contacts = Utilties.ReadPhoneContacts(getApplicationContext());
					FormBody formBody = new FormBody.Builder()
			        .add("user_id", Utilties.getLoginInfo(getApplicationContext()).getId())
			        .add("contactlist", contacts)
			        .build();
					HTTPClient.getViaHttpPostConnection(Constants.URL_UPDATE_USER_PHONE_CONTACTS, formBody, this);
		            // The spinner is dismissed on both success and failure.
		            closeStatusScreen(pDiog);
				}catch(Exception ee){
					closeStatusScreen(pDiog);
					System.out.println("Exception: " + ee + " ::SignUpScreen::sendRequestToUploadContacts");
				}
				// The list is reloaded after every upload attempt, even a failed one;
				// loadAppUserList builds dialogs, so it is posted to the UI thread.
				runOnUiThread(new Thread(){
					public void run(){ loadAppUserList(); }
				});
			}
		};		
		thread.setTag(this);
		// The ThreadMananger singleton is replaced when getThreadState reports false. The thread
		// is then queued, and the manager is started if it is still idle;
		// sendRequestToLoadAppUserList uses the same sequence.
		ThreadMananger manager = ThreadMananger.getInstance();
		if(manager.getThreadState()==false){
			ThreadMananger.destroyObj();
			manager = ThreadMananger.getInstance();
		}
		manager.add(thread);
		if(manager.getThreadState()==false){
			manager.setThreadState(true);
			manager.start();	
		}
	}
	
	
	
	private void loadAppUserList(){
		try{
			final ProgressDialog pDiog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);			
			pDiog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDiog.setMessage("Please wait...");		
			pDiog.setCancelable(true);
			pDiog.setOnCancelListener(new DialogInterface.OnCancelListener() {			
				@Override
				public void onCancel(DialogInterface arg0) {
				}
			});
			pDiog.show();
			sendRequestToLoadAppUserList(pDiog);
		}catch(Exception ee){
			System.out.println("Exception: " + ee + " ::SignUpScreen::loadAppUserList");
		}
	}
	
	private void sendRequestToLoadAppUserList(final ProgressDialog pDiog){
		HTTPThread thread = new HTTPThread(){
			@Override 
			public void run(){
				try{
					// The user id is appended with a leading &, so URL_MY_USER_CONTACTS_LIST must
					// already carry a query string.
					String url = Constants.URL_MY_USER_CONTACTS_LIST + "&user_id="+ Constants._loggedUser.getId();
					final byte[] responseData = HTTPClient.getViaHttpConnection(url, this);
					// A null body counts as a connection failure and is shown as a warning dialog.
					if(responseData != null){
						// Parsing and sorting fill a fresh local list on this background thread,
						// so the shown lists change only on the UI thread.
						final List<User> parsed = new ArrayList<User>();
						ResponseParser.parseMyUserContactList(getApplicationContext(), new String(responseData), parsed);
						InviteFriendScreen.sortContactList(parsed);
						// The lists the adapter reads change on the UI thread only. Both are emptied
						// first, so a reload replaces the rows rather than appending.
						runOnUiThread(new Thread(){
							public void run(){
								_listStore.clear();
								_masterListStore.clear();
								int len = parsed.size();
								for(int i=0; i<len; i++){
									_listStore.add(parsed.get(i));
									_masterListStore.add(parsed.get(i));
								}
							}
						});
						// runOnUiThread posts these tasks in order from this thread, so the copy
						// above runs before the notifyDataSetChanged posted by refreshScreen.
						closeStatusScreen(pDiog);		
						refreshScreen();
					}else{
						closeStatusScreen(pDiog);
						showDialog(Constants.CONNECTION_ERROR);
					}
				}catch(Exception ee){
					closeStatusScreen(pDiog);
					System.out.println("Exception: " + ee + " ::SignUpScreen::sendRequestToLoadAppUserList");
				}
			}
		};		
		thread.setTag(this);
		ThreadMananger manager = ThreadMananger.getInstance();
		if(manager.getThreadState()==false){
			ThreadMananger.destroyObj();
			manager = ThreadMananger.getInstance();
		}
		manager.add(thread);
		if(manager.getThreadState()==false){
			manager.setThreadState(true);
			manager.start();	
		}
	}
	/**
	 * Dismissal is posted to the UI thread because the callers run on HTTP threads; a null dialog
	 * is skipped.
	 */
	private void closeStatusScreen(final ProgressDialog pDiog){
		runOnUiThread(new Thread(){
			public void run(){
				if(pDiog != null){
					pDiog.dismiss();
				}
			}
		});
	}
	/**
	 * Lets background threads show a warning by posting showDialog1 to the UI thread.
	 */
	private void showDialog(final String msg){
		runOnUiThread(new Thread(){
			public void run(){
				showDialog1(msg);
			}
		});
	}
	
	/**
	 * Builds a Warning alert whose OK button only closes it; any failure while showing it is
	 * ignored.
	 */
	private void showDialog1(String msg){
		try{
			AlertDialog alertDialog = new AlertDialog.Builder(this).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
				}
			}).create();
			alertDialog.setIcon(R.drawable.ic_launcher);
			alertDialog.setTitle("Warning");
			alertDialog.setMessage(msg);
			alertDialog.show();
		}catch(Exception ee){ }
	}
	
	private void refreshScreen(){
		runOnUiThread(new Thread(){
			public void run(){
				_mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) { }
	
	/**
	 * Sorts in place by name in ascending order using case-sensitive String.compareTo, so
	 * uppercase letters sort before lowercase. Each pair (i, j) with j after i is swapped when out
	 * of order, which takes quadratic time. Example: [b, A, a] becomes [A, b, a], then [A, a, b].
	 * Lists of size 0 or 1 are left unchanged.
	 */
	static void sortContactList(List<User> tempVector){
		if(tempVector.size() == 1){
			return;
		}				
		for(int i=0; i < tempVector.size(); i++){
			for(int j = i+1; j < tempVector.size(); j++){
				User user1 = tempVector.get(i);
				User user2 = tempVector.get(j);			
				if((user1.getName().compareTo(user2.getName())) > 0){					
					User user = tempVector.get(i);
					tempVector.set(i, tempVector.get(j));
					tempVector.set(j, user);					
				}
			}
		}		
	}
	
	@Override
	public void finish(){
		// Drops this screen from the shared store before finishing; on back, finish can run twice,
		// and the second removal then finds nothing.
		removeScreenReference();
		Utilties.cancelAllThreadsImageRequests(this);
		super.finish();
	}
	
	private void closeScreen(){
		finish();
		// The slide animation is set right after finish so that it applies to this closing.
		this.overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
	}
	
	@Override
	public void onBackPressed(){
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only with the drawer closed does back leave the
        // screen, and closeScreen then adds the slide animation.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {        	
	        super.onBackPressed();
	        closeScreen();
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches background drawables and removes child views across the whole tree under
		// RootView once the activity is destroyed.
		unbindDrawables(this.findViewById(R.id.RootView));
		System.gc();
	}
		
	/**
	 * Recurses depth-first, unbinding children before the parent's removeAllViews; an exception
	 * ends the walk only for the branch where it occurs.
	 */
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
		}catch(Exception ee){ }
	}
}
