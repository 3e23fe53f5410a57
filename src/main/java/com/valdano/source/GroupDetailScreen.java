/*
 * Shows one group's details and member list, and lets the user join, exit, delete or edit the
 * group or move on through the navigation drawer. The group comes from the static
 * Constants._group, or only its id comes from the intent. Each onStart queues a background HTTP
 * request on the ThreadMananger singleton. The worker parses the group fields into _group and the
 * members into a new vector, then posts a copy into _listStore and a refresh to the UI thread.
 * Join, exit and delete follow the same path: a spinner, a queued HTTPThread, a check of the
 * response for "success", and a UI-thread update. Screens share state through static Constants
 * fields such as _activityStore, _webMenuStore, _loggedUser and _editGroup.
 */
package com.valdano.source;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class GroupDetailScreen extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
	/**
	 * The same list instance is given to MemberListAdapter, so it is cleared and refilled in place
	 * instead of being replaced, and it changes only inside runnables posted to the UI thread.
	 */
	private List<User> _listStore = new ArrayList<User>();
	private RecyclerView _list;
	private MemberListAdapter _mAdapter;
	private ImageView _groupImage;
	private TextView _groupName;
	private TextView _groupDescription;
	private TextView _createdByLabel;
	private TextView _groupSimranCount;
	private TextView _groupMemberCount;
	private Button _joinButton;
	private Button _exitGroup;
	private ImageView _editButton;
	/**
	 * Set once in onCreate, then filled in by ResponseParser.parseGroupDetail after each load; the
	 * request URLs and setGroupInfo read it.
	 */
	private Group _group;

	/**
	 * Drawer header views, found by child position in initializeComp rather than by id.
	 */
	private CircleImageView _profileImage;
	private TextView _profileNameLabel;
	private TextView _simranCountLabel;
	private Button _deleteGroup;
	private LinearLayout _createGroupButton;
	private Button _valdaNoButton;

	/**
	 * Receives the group name as its title in setGroupInfo.
	 */
	private CollapsingToolbarLayout collapsingToolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_detail_screen);
		overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
		// Exceptions here are swallowed, so a missing toolbar leaves collapsingToolbar null.
		try {
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			collapsingToolbar = (CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar);
		} catch (Exception e) {}
		// The handed-over group is taken and the static field cleared at once, so a later opening
		// of this screen can't pick up the same object.
		_group = Constants._group;
		Constants._group = null;
		// Without a handed-over group only the id is known; the name, flags and counts stay unset
		// until parseGroupDetail fills them during the load.
		if (_group == null) {
			try {
				_group = new Group();
				_group.setId(getIntent().getStringExtra(Constants.KEY_GROUP_ID));
			} catch (Exception e) {}
		}
		try {
			// Screen-view hit for analytics; any failure is ignored and does not block the screen.
			ValdaNoApp application = (ValdaNoApp) getApplication();
			Tracker t = application.getTracker(ValdaNoApp.TrackerName.APP_TRACKER);
			t.enableAdvertisingIdCollection(true);
			t.setScreenName("GroupDetailScreen");
			t.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {}
		// Views and the adapter are built here, before onStart, so they exist when the first load
		// completes.
		initializeComp();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Utilties.checkForUpgrade(this);
		// The list and group info reload every time the screen becomes visible, including on
		// return from the edit or profile screens.
		loadGroupMemberList();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		try {
			// Fills the drawer header; if _loggedUser is null the exception is swallowed and the
			// header stays as laid out.
			Utilties.loadUserDetail(getApplicationContext(), Constants._loggedUser.getId());
			setProfileInfo();
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	/**
	 * Keeps at most one GroupDetailScreen entry in the shared _activityStore: the first one found
	 * is overwritten with this instance, otherwise this is appended. It is called after another
	 * screen is launched from the menu or the drawer.
	 */
	private void isAlreadyAddedInStore() {
		int pos = -1;
		for (int i=0; i<Constants._activityStore.size(); i++) {
			Object obj = Constants._activityStore.elementAt(i);
			if (obj instanceof GroupDetailScreen) {
				pos = i;
				break;
			}
		}
		if (pos < 0) {
			Constants._activityStore.addElement(this);
		} else {
			Constants._activityStore.setElementAt(this, pos);
		}
	}
	
	/**
	 * Removes the first GroupDetailScreen entry found, matched by type and not by identity, so it
	 * need not be this instance.
	 */
	private void removeScreenReference() {
		int pos = -1;
		for (int i=0; i<Constants._activityStore.size(); i++) {
			Object obj = Constants._activityStore.elementAt(i);
			if (obj instanceof GroupDetailScreen) {
				pos = i;
				break;
			}
		}
		if (pos >= 0) {
			Constants._activityStore.removeElementAt(pos);
		}
	}
	
	void setProfileInfo() {
		Utilties.setProfileInfo(this, _profileImage, _profileNameLabel, _simranCountLabel);
    }

	/**
	 * Trims the trailing drawer items that have no WebMenu entry: with 0 entries three items go,
	 * with 1 two, with 2 one, and nothing goes once the store holds MAX_WEB_MENUS or more. Each
	 * removal re-reads the current last item, so repeated removals peel from the end, which works
	 * only while the web-link items are last in the menu.
	 */
	private void removeWebMenus(Menu menuMain) {
    	try {
    		int size = Constants._webMenuStore.size();
    		if (size < Constants.MAX_WEB_MENUS) {
    			if (size == 1) {
    				//Remove two last menu items
    				menuMain.removeItem(menuMain.getItem(menuMain.size() - 1).getItemId());
    				menuMain.removeItem(menuMain.getItem(menuMain.size() - 1).getItemId());
    			} else if (size == 2) {
    				//Remove last menu item
    				menuMain.removeItem(menuMain.getItem(menuMain.size() - 1).getItemId());
    			} else if (size == 0) {
    				//Remove three last menu items
    				menuMain.removeItem(menuMain.getItem(menuMain.size() - 1).getItemId());
    				menuMain.removeItem(menuMain.getItem(menuMain.size() - 1).getItemId());
    				menuMain.removeItem(menuMain.getItem(menuMain.size() - 1).getItemId());
    			}
    		}
    	} catch (Exception e) {
    	}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The right-side options menu; its items are handled in onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.right_side_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        case R.id.action_settings:
	        	Utilties.showSettingsScreen(this);
	    		// The settings screen is launched first, then this screen registers itself in the
	    		// activity store.
	    		isAlreadyAddedInStore();
	        	return true;
	            
	        case R.id.action_logout:
	        	Utilties.logoutAction(this);
	            return true;

	        case R.id.action_feedback:
	        	Utilties.showFeedbackScreen(this);
	        	return true;
	        	
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	/**
	 * Every launching branch registers this screen except home, which closes it, and the web
	 * links, which leave the store unchanged.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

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
		} else if (id == R.id.nav_invite_friends) {
			Utilties.showInviteFriendsScreen(this);
			isAlreadyAddedInStore();
		} else if (id == R.id.nav_home) {
			Utilties.showHomeScreen(this);
			closeScreen();
		}  else if (id == R.id.nav_web_link) {
			// Items for indexes 0 to 2 exist only when _webMenuStore has that many entries,
			// because removeWebMenus dropped the others, so elementAt stays in range for any item
			// the user can tap.
			WebMenu webMenu = Constants._webMenuStore.elementAt(0);
			Utilties.showWebLinkScreen(this, webMenu.get_link(), webMenu.get_id());
		} else if (id == R.id.nav_web_link2) {
			WebMenu webMenu = Constants._webMenuStore.elementAt(1);
			Utilties.showWebLinkScreen(this, webMenu.get_link(), webMenu.get_id());
		} else if (id == R.id.nav_web_link3) {
			WebMenu webMenu = Constants._webMenuStore.elementAt(2);
			Utilties.showWebLinkScreen(this, webMenu.get_link(), webMenu.get_id());
		}

		// The drawer is closed for every id, including unmatched ones; returning true marks the
		// item as handled.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	/**
	 * Opened by a tap on the drawer header; the drawer is closed behind the new screen.
	 */
	private void showProfileScreen() {
		Utilties.showProfileScreen(this);
		DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
	}

	private void initializeComp() {
		try {
			Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);

			DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
			ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
					this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
			drawer.setDrawerListener(toggle);
			// syncState makes the toolbar's drawer icon match the drawer's current open or closed
			// state.
			toggle.syncState();

			NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
			navigationView.setNavigationItemSelectedListener(this);
			Menu navMenu = navigationView.getMenu();

			// Web link menu items start at index 6 of the drawer menu
			for (int i=0; i<Constants._webMenuStore.size(); i++) {
				MenuItem item = navMenu.getItem(Constants.WEB_LINK_MENU_ITEM_INDEX + i);
				WebMenu webMenu = Constants._webMenuStore.elementAt(i);
				item.setTitle(webMenu.get_title());
			}
			removeWebMenus(navMenu);
			// The casts depend on the header layout: a LinearLayout holding a RelativeLayout whose
			// first child has the image and the name, and whose second child has the count at
			// position 1. A change there throws into the catch below and leaves every later view
			// unset.
			LinearLayout header = (LinearLayout)navigationView.getHeaderView(0);
			RelativeLayout headerContainer = (RelativeLayout)header.getChildAt(0);
			header.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showProfileScreen();
				}
			});

			LinearLayout profileContainer = (LinearLayout)headerContainer.getChildAt(0);
			LinearLayout valdanoContainer = (LinearLayout)headerContainer.getChildAt(1);
			_profileImage = (CircleImageView)profileContainer.getChildAt(0);
			_profileNameLabel = (TextView)profileContainer.getChildAt(1);
			_simranCountLabel = (TextView)valdanoContainer.getChildAt(1);

			_editButton = (ImageView)findViewById(R.id.editButton);
			_editButton.setOnClickListener(this);
			_exitGroup = (Button) findViewById(R.id.exitGroup);
			_exitGroup.setOnClickListener(this);
			_deleteGroup = (Button) findViewById(R.id.deleteGroup);
			_deleteGroup.setOnClickListener(this);

			_groupImage = (ImageView)findViewById(R.id.groupImage);
			_groupImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing "thumb/" turns a thumbnail URL into the full image URL, for example
					// ".../thumb/a.jpg" becomes ".../a.jpg".
					String imageUrl = _group.getImageUrl();
					imageUrl = ResponseParser.replaceStr(imageUrl, "thumb/", "");
					Utilties.openImageViewer(getApplicationContext(), imageUrl);
				}
			});
			_groupName = (TextView)findViewById(R.id.groupName);

			_groupDescription = (TextView)findViewById(R.id.groupDescription);
			_createdByLabel = (TextView)findViewById(R.id.createdByLabel);
			_groupSimranCount = (TextView)findViewById(R.id.groupSimranCount);
			_groupMemberCount = (TextView)findViewById(R.id.groupMemberCount);

			_valdaNoButton = (Button)findViewById(R.id.valdaNoButton);
			_valdaNoButton.setOnClickListener(this);
			_joinButton = (Button)findViewById(R.id.joinButton);
			_joinButton.setOnClickListener(this);

			_list = (RecyclerView)findViewById(R.id.list);
			// The adapter reads _listStore directly, so notifyDataSetChanged alone shows a refill.
			_mAdapter = new MemberListAdapter(_listStore);
			RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
			_list.setLayoutManager(mLayoutManager);
			_list.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
			_list.setItemAnimator(new DefaultItemAnimator());
			// With nested scrolling off, the list does not pass its scrolls on to a scrolling
			// parent.
			_list.setNestedScrollingEnabled(false);
			// A tap opens the member's profile; long presses do nothing.
			_list.addOnItemTouchListener(new RecyclerItemClickListener(this, _list, new RecyclerItemClickListener.OnItemClickListener() {
				public void onItemClick(View view, int position) {
					selectAction(position);
				}

				@Override public void onItemLongClick(View view, int position) {
				}
			}));
			_list.setAdapter(_mAdapter);

			setLayout();
		} catch (Exception e) {
			System.out.println("Exception: "+e+" ::GroupDetailScreen::initializeComp");
		}
	}

	/**
	 * The bounds check drops taps whose position no longer exists, for example during a refill.
	 * The profile screen is started without extras, so the user reaches it only through
	 * saveUserInfo.
	 */
	private void selectAction(int position) {
		try {
			if (position >= 0 && position < _listStore.size()) {
				User user = _listStore.get(position);
				Utilties.saveUserInfo(getApplicationContext(), user);
				startActivity(new Intent(this, ProfileScreen.class));
			}
		} catch (Exception e) {
			System.out.println("Exception: "+e+" ::GroupDetailScreen::selectAction");
		}
	}

	private void setLayout() {
		try {
			Utilties.setScreenDim(this);
		} catch (Exception e) {
			System.out.println("Exception: "+e+" ::GroupDetailScreen::setLayout");
		}
	}

	/**
	 * The flags are strings compared with "1". Example: a non-admin whose isJoined is "1" and
	 * whose id is in the loaded list sees the valda-no and exit buttons, and the join and delete
	 * buttons are hidden. When not joined, the join button is shown only for group type "1";
	 * otherwise it keeps its current visibility.
	 */
	private void setGroupInfo() {
		try {
			collapsingToolbar.setTitle(_group.getName());
			_groupName.setText(_group.getName());
			_groupDescription.setText(_group.getDescription());
			_createdByLabel.setText("Created by: "+_group.getCreateBy());
			_groupMemberCount.setText(_group.getMemberCount());
			_groupSimranCount.setText(_group.getSimranCount());
			if (_group.isAdmin().equalsIgnoreCase("1")) {
				_editButton.setVisibility(View.VISIBLE);
			} else {
				_editButton.setVisibility(View.INVISIBLE);
			}
			if (_group.isJoined().equalsIgnoreCase("1")) {
				_valdaNoButton.setVisibility(View.VISIBLE);
				_joinButton.setVisibility(View.GONE);
			} else {
				_valdaNoButton.setVisibility(View.GONE);
				if (_group.getGroupType().equalsIgnoreCase("1")) {
					_joinButton.setVisibility(View.VISIBLE);
				}
			}
			// The admin test compares ids case-insensitively. An exception here or earlier, such
			// as a null flag, skips the remaining steps, including the image load.
			if (Constants._loggedUser.getId().equalsIgnoreCase(_group.getAdminId())) {
				_deleteGroup.setVisibility(View.VISIBLE);
				_exitGroup.setVisibility(View.GONE);
			} else {
				_deleteGroup.setVisibility(View.GONE);
				// The member check needs _listStore already refilled, which holds because the copy
				// runnable is posted before refreshScreen's.
				if (isMemberOfGroup(Constants._loggedUser.getId())) {
					_exitGroup.setVisibility(View.VISIBLE);
				} else {
					_exitGroup.setVisibility(View.GONE);
				}
			}

			String imageUrl = _group.getImageUrl();
			// An empty URL skips loading, so the image view keeps what the layout gave it.
			if (imageUrl.length() > 0) {
				imageUrl = ResponseParser.replaceStr(imageUrl, "thumb/", "");
				// Tagging the request with this activity lets onPause and onResume pause and
				// resume it.
				Picasso.with(this).load(imageUrl).placeholder(R.drawable.group_default).tag(this).noFade().into(_groupImage);
			}
		} catch (Exception e) {
			System.out.println("Exception: "+e+" ::MyGroupScreen::setGroupInfo");
		}
	}

	/**
	 * A linear scan with a case-insensitive id match; an empty list gives false.
	 */
	private boolean isMemberOfGroup(String userId) {
		int size = _listStore.size();
		boolean isMember = false;
		for (int i=0; i<size; i++) {
			User user = _listStore.get(i);
			if (user.getId().equalsIgnoreCase(userId)) {
				isMember = true;
				break;
			}
		}
		return(isMember);
	}

	/**
	 * The spinner can be cancelled, which only dismisses it. The request keeps running, and its
	 * later dismiss call targets a dialog that is already gone.
	 */
	private void loadGroupMemberList() {
		try {
			ProgressDialog pDiog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
			pDiog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDiog.setMessage("Please wait...");
			pDiog.setCancelable(true);
			pDiog.setOnCancelListener(new ProgressDialog.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {}
			});
			pDiog.show();
			sendRequestToLoadGroupMemberList(pDiog);
		} catch (Exception e) {
			System.out.println("Exception: "+e+" ::SignUpScreen::loadGroupMemberList");
		}
	}
	
	private void sendRequestToLoadGroupMemberList(final ProgressDialog pDiog) {
		 HTTPThread thread = new HTTPThread() {
			public void run() {
				try {
					// The parameters are appended with "&", so URL_GET_GROUP_MEMBER_LIST must
					// already carry a query string for them to count as parameters; the ids are
					// not URL-encoded.
					String url = Constants.URL_GET_GROUP_MEMBER_LIST+"&group_id="+_group.getId()+"&user_id="+Constants._loggedUser.getId();
					byte[] data = HTTPClient.getViaHttpConnection(url, this);
					if (data != null) {
						// The same body is parsed twice. The group fields are written into _group
						// on this worker thread, and the members go into a new vector.
						ResponseParser.parseGroupDetail(new String(data), _group);
						final Vector<User> store = ResponseParser.parseGroupMemberList(new String(data));
						// The copy runs on the UI thread so the adapter's list changes only there.
						// When this code runs off the UI thread it is posted before
						// refreshScreen's runnable, so the adapter is notified after the list is
						// full.
						runOnUiThread(new Thread() {
							public void run() {
								_listStore.clear();
								int size = store.size();
								for (int i=0; i<size; i++) {
									User user = store.elementAt(i);
									_listStore.add(user);
								}
							}
						});
						closeStatusScreen(pDiog);
						refreshScreen();
					} else {
						closeStatusScreen(pDiog);
						// A null body counts as a connection failure; the list keeps its previous
						// contents.
						showDialog(Constants.CONNECTION_ERROR);
					}
				} catch (Exception e) {
					closeStatusScreen(pDiog);
					showDialog("Something went wrong. Please try again.");
					System.out.println("Exception: "+e+" ::SignUpScreen::sendRequestToLoadJoinedGroupList");
				}
			}
		 };
		// The tag is this activity, the same object that finish passes to
		// cancelAllThreadsImageRequests.
		thread.setTag(this);
		// If the manager is not running, the singleton is discarded and a fresh one is taken. The
		// thread is queued, and the manager is started only if it is still not running, with its
		// state set to true first.
		ThreadMananger tMgr = ThreadMananger.getInstance();
		boolean state = tMgr.getThreadState();
		if (!state) {
			ThreadMananger.destroyObj();
			tMgr = ThreadMananger.getInstance();
		}
		tMgr.add(thread);
		state = tMgr.getThreadState();
		if (!state) {
			tMgr.setThreadState(true);
			tMgr.start();
		}
	}
	
	/**
	 * Notifies the adapter, then redraws the group fields and buttons from the newly parsed
	 * _group, all on the UI thread.
	 */
	private void refreshScreen() {
		runOnUiThread(new Runnable() {
			public void run() {
				_mAdapter.notifyDataSetChanged();
				setGroupInfo();
			}
		});
	}

	/**
	 * Used only after a join. Unlike setGroupInfo it shows the exit button without checking
	 * _listStore, which is not reloaded after joining.
	 */
	private void refreshJoinInfo() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (_group.isJoined().equalsIgnoreCase("1")) {
					_valdaNoButton.setVisibility(View.VISIBLE);
					_exitGroup.setVisibility(View.VISIBLE);
					_joinButton.setVisibility(View.GONE);
				} else {
					_valdaNoButton.setVisibility(View.GONE);
					_exitGroup.setVisibility(View.GONE);
					_joinButton.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void joinGroupAction() {
		try {
			ProgressDialog pDiog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
			pDiog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDiog.setMessage("Please wait...");
			pDiog.setCancelable(true);
			pDiog.setOnCancelListener(new ProgressDialog.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			pDiog.show();
			// The spinner is shown before queuing, so it stays up until the worker dismisses it.
			sendRequestToJoinGroup(pDiog);
		} catch (Exception e) {
			System.out.println("Exception: " + e + " ::SignUpScreen::v");
		}
	}

	private void sendRequestToJoinGroup(final ProgressDialog pDiog) {
		HTTPThread thread = new HTTPThread() {
			public void run() {
				try {
					String url = Constants.URL_JOIN_GROUP+"&user_id="+Constants._loggedUser.getId()+"&group_id="+_group.getId();
					byte[] data = HTTPClient.getViaHttpConnection(url, this);
					if (data != null) {
						String resp = new String(data);
						// Success is any case-insensitive occurrence of "success" in the body; for
						// example, a body containing "Success" passes.
						int pos = resp.toLowerCase().indexOf("success");
						if (pos >= 0) {
							// The flag is set on the worker thread; refreshJoinInfo then updates
							// the buttons on the UI thread.
							_group.setJoined("1");
							closeStatusScreen(pDiog);
							refreshJoinInfo();
						} else {
							closeStatusScreen(pDiog);
							showDialog("Something went wrong. Please try again.");
						}
					} else {
						closeStatusScreen(pDiog);
						showDialog(Constants.CONNECTION_ERROR);
					}
				} catch (Exception e) {
					closeStatusScreen(pDiog);
					System.out.println("Exception: " + e + " ::SignUpScreen::sendRequestToJoinGroup");
				}
			}
		};
		thread.setTag(this);
		ThreadMananger tMgr = ThreadMananger.getInstance();
		boolean state = tMgr.getThreadState();
		if (!state) {
			ThreadMananger.destroyObj();
			tMgr = ThreadMananger.getInstance();
		}
		tMgr.add(thread);
		state = tMgr.getThreadState();
		if (!state) {
			tMgr.setThreadState(true);
			tMgr.start();
		}
	}

	/**
	 * A confirmation step; only "Yes" sends the exit request.
	 */
	private void askForExit() {
		DialogInterface.OnClickListener oclBtnOk = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				exitDeleteGroupAction(true, false);
			}
		};

		DialogInterface.OnClickListener oclBtncancel = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};

		AlertDialog helpDialog = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
				.setPositiveButton("Yes", oclBtnOk)
				.setNegativeButton("No", oclBtncancel)
				.create();
		helpDialog.setIcon(R.drawable.ic_launcher);
		helpDialog.setTitle("Warning");
		helpDialog.setMessage("You will lose all the simran counts that you did in this group. Are you sure you want to exit from the group?");
		helpDialog.show();
	}

	/**
	 * Callers pass exactly one true flag; if both were true, exit would win, because the request
	 * picks the exit URL first.
	 */
	private void exitDeleteGroupAction(boolean isExitGroup, boolean isDeleteGroup) {
		try {
			ProgressDialog pDiog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
			pDiog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDiog.setMessage("Please wait...");
			pDiog.setCancelable(true);
			pDiog.setOnCancelListener(new ProgressDialog.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			pDiog.show();
			sendRequestToExitGroupAction(pDiog, isExitGroup, isDeleteGroup);
		} catch (Exception e) {
			System.out.println("Exception: " + e + " ::MyGroupScreen::exitGroupAction");
		}
	}

	private void sendRequestToExitGroupAction(final ProgressDialog pDiog, final boolean isExitGroup, final boolean isDeleteGroup) {
		HTTPThread thread = new HTTPThread() {
			public void run() {
				try {
					String str = "";
					// The URL is chosen by the flags with exit first; the user and group ids are
					// appended the same way for both requests.
					if (isExitGroup) {
						str = Constants.URL_EXIT_FROM_GROUP;
					} else if (isDeleteGroup) {
						str = Constants.URL_DELETE_GROUP;
					}
					String url = str+"&user_id="+Constants._loggedUser.getId()+"&group_id="+_group.getId();
					byte[] data = HTTPClient.getViaHttpConnection(url, this);
					if (data != null) {
						String resp = new String(data);
						int pos = resp.toLowerCase().indexOf("success");
						if (pos >= 0) {
							closeStatusScreen(pDiog);
							// Only on success does the screen close, along with the group's simran
							// screen if one is open.
							closeFromExitGroupAction();
						} else {
							closeStatusScreen(pDiog);
							showDialog("Something went wrong. Please try again!");
						}
					} else {
						closeStatusScreen(pDiog);
						showDialog(Constants.CONNECTION_ERROR);
					}
				} catch (Exception e) {
					closeStatusScreen(pDiog);
					System.out.println("Exception: " + e + " ::SignUpScreen::sendRequestToLoadGroupList");
				}
			}
		};
		thread.setTag(this);
		ThreadMananger tMgr = ThreadMananger.getInstance();
		boolean state = tMgr.getThreadState();
		if (!state) {
			ThreadMananger.destroyObj();
			tMgr = ThreadMananger.getInstance();
		}
		tMgr.add(thread);
		state = tMgr.getThreadState();
		if (!state) {
			tMgr.setThreadState(true);
			tMgr.start();
		}
	}

	/**
	 * Null-safe and posted to the UI thread, so worker threads can call it directly.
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
	 * Lets worker threads raise a dialog by posting showDialog1 to the UI thread.
	 */
	private void showDialog(final String msg) {
		runOnUiThread(new Thread() {
			public void run() {
				showDialog1(msg);
			}
		});
	}

	/**
	 * Exceptions are swallowed, so a dialog that can't be shown, for example while the activity is
	 * finishing, fails silently.
	 */
	private void showDialog1(String msg) {
		try {
			AlertDialog helpDialog = new AlertDialog.Builder(this)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.create();
			helpDialog.setIcon(R.drawable.ic_launcher);
			helpDialog.setTitle("Warning");
			helpDialog.setMessage(msg);
			helpDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Finishes the group's simran screen held in Constants._simranInGroupScreen, when set, and
	 * then this screen, both on the UI thread.
	 */
	private void closeFromExitGroupAction() {
		runOnUiThread(new Thread() {
			public void run() {
				if (Constants._simranInGroupScreen != null) {
					Constants._simranInGroupScreen.finish();
				}
				closeScreen();
			}
		});
	}

	/**
	 * A confirmation step; only "Yes" sends the delete request.
	 */
	private void askForDeleteGroupAction() {
		DialogInterface.OnClickListener oclBtnOk = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				exitDeleteGroupAction(false, true);
			}
		};

		DialogInterface.OnClickListener oclBtncancel = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};

		AlertDialog helpDialog = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
				.setPositiveButton("Yes", oclBtnOk)
				.setNegativeButton("No", oclBtncancel)
				.create();
		helpDialog.setIcon(R.drawable.ic_launcher);
		helpDialog.setTitle("Warning");
		helpDialog.setMessage("Are you sure you want to delete this group?");
		helpDialog.show();
	}

	/**
	 * The edit screen receives the same Group object through the static _editGroup, not a copy;
	 * onStart reloads the group when this screen comes back.
	 */
	private void editAction() {
		try {
			Constants._editGroup = _group;
			startActivity(new Intent(this, NewEditGroupScreen.class));
		} catch (Exception e) {
			System.out.println("Exception: " + e + " ::MyGroupScreen::editAction");
		}
	}

	/**
	 * Dispatches by view identity; the valda-no button just closes this screen.
	 */
	@Override
	public void onClick(View v) {
		try {
			if (v == _editButton) {
				editAction();
			} else if (v == _exitGroup) {
				askForExit();
			} else if (v == _deleteGroup) {
				askForDeleteGroupAction();
			} else if (v == _createGroupButton) {
				startActivity(new Intent(this, NewEditGroupScreen.class));
			} else if (v == _joinButton) {
				joinGroupAction();
			} else if (v == _valdaNoButton) {
				closeScreen();
			}
		} catch (Exception e) {
			System.out.println("Exception: "+e+" ::GroupDetailScreen::onClick");
		}
	}

	/**
	 * Every closing path runs through here. The store entry is removed and this activity's tagged
	 * threads and image requests are cancelled before the activity finishes.
	 */
	@Override
	public void finish() {
		removeScreenReference();
		Utilties.cancelAllThreadsImageRequests(this);
		super.finish();
	}
	
	/**
	 * The slide-out transition is set after finish so it applies to this screen's exit.
	 */
	private void closeScreen() {
		finish();
		overridePendingTransition(R.anim.activity_slide_in_left,R.anim.activity_slide_out_right);
	}
	
	@Override
	public void onBackPressed() {
		// An open drawer takes the back press first; otherwise the default back handling runs,
		// then closeScreen sets the slide animation.
		DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
			closeScreen();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			// Resumes image requests tagged with this activity in setGroupInfo.
			Picasso.with(this).resumeTag(this);
		} catch (Exception e) {}
	}

	@Override
	public void onPause() {
		try {
			// Pauses tagged image requests while the screen is in the background.
			Picasso.with(this).pauseTag(this);
		} catch (Exception e) {}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/**
	 * Recursively detaches background drawable callbacks, then removes each ViewGroup's children
	 * after visiting them, so the whole subtree is released from the views.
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
}
