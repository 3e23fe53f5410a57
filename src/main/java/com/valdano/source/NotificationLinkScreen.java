/*
 * Shows a web page inside the app, taking the address from the KEY_NOTIFICATION_LINK extra of the
 * launching Intent, on a screen with a navigation drawer, a profile header and an options menu.
 * onCreate builds the views and configures the WebView, onStart loads the link only on the first
 * start, and onNewIntent loads a new link in its place. The WebViewClient shows a spinner while
 * pages load and hides the content after an error. Static state in Constants is shared with other
 * screens: the web menu list sets the drawer's link items, the logged user fills the header, and
 * the activity store holds this instance while it opens other screens, until finish removes it.
 */
package com.valdano.source;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.navigation.NavigationView;

public class NotificationLinkScreen extends AppCompatActivity implements View.OnClickListener,
		NavigationView.OnNavigationItemSelectedListener {

	private WebView mWebView;


	/**
	 * Starts empty, which lets onStart tell a first start, when the link is loaded, from a return
	 * to the screen.
	 */
	private String mUrl = "";
	private RelativeLayout mContent;

	private ProgressDialog mSpinner;
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);

	/**
	 * Set by onReceivedError and cleared by the next onPageFinished, so a failed page does not
	 * make the content visible again.
	 */
	private boolean isFromErrorOnPage;


	/**
	 * The header views are picked by child position in initializeComp and filled in by
	 * setProfileInfo.
	 */
	private CircleImageView _profileImage;

	private TextView _profileNameLabel;

	private TextView _simranCountLabel;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_link_screen);
		overridePendingTransition(R.anim.anim_in, R.anim.anim_out);

		// Analytics failures are swallowed so the screen still opens.
		try {
			//Get tracker.
			Tracker t = ((ValdaNoApp) getApplication()).getTracker(ValdaNoApp.TrackerName.APP_TRACKER);
			//Enable Advertising Features.
			t.enableAdvertisingIdCollection(true);
			//Set screen name.
			t.setScreenName("NotificationLinkScreen");
			//Send a screen view.
			t.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {}

		// Reloaded here because initializeComp reads it to set and trim the drawer's web link
		// items.
		Constants._webMenuStore = Utilties.getWebMenuList(getApplicationContext());

		initializeComp();


		// Shown at once and dismissed only in onPageFinished. Because it is cancelable, back hides
		// it while a page is still loading.
		mSpinner = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		mSpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mSpinner.setMessage("Please wait...");
		mSpinner.setCancelable(true);

		mSpinner.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {


			}
		});
		mSpinner.show();
	}

	@Override
	public void onNewIntent(Intent intent) {
		try {
			// setIntent makes later getIntent calls see the new link, and the new page replaces
			// the current one in the same WebView.
			setIntent(intent);
			mUrl = intent.getStringExtra(Constants.KEY_NOTIFICATION_LINK);
			mWebView.loadUrl(mUrl);
		} catch (Exception e) {

		}

	}

	/**
	 * Registers this screen in the shared store, overwriting the first NotificationLinkScreen
	 * entry if there is one, so repeated calls do not add a second entry of this type.
	 */
	private void isAlreadyAddedInStore() {
		boolean ifFound;
		int index;

		index = -1;
		ifFound = false;
		for (int i = 0; i < Constants._activityStore.size(); i++) {
			if (Constants._activityStore.elementAt(i) instanceof NotificationLinkScreen) {
				index = i;
				ifFound = true;
				break;
			}
		}
		if (!ifFound) {
			Constants._activityStore.addElement(this);
		} else {
			Constants._activityStore.setElementAt(this, index);
		}
	}

	/**
	 * Matches by type, not by identity, and removes only the first matching entry.
	 */
	private void removeScreenReference() {
		boolean ifFound;
		int index;

		index = -1;
		ifFound = false;
		for (int i = 0; i < Constants._activityStore.size(); i++) {
			if (Constants._activityStore.elementAt(i) instanceof NotificationLinkScreen) {
				index = i;
				ifFound = true;
				break;
			}
		}
		if (ifFound) {
			Constants._activityStore.removeElementAt(index);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// Stop the analytics tracking
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// This runs on every start, including a return from another screen, so the upgrade check,
		// login data and profile header are refreshed each time.
		Utilties.checkForUpgrade(NotificationLinkScreen.this);
		// Start the analytics tracking
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

		try {
			// The user is read from storage only when the shared field is empty. Any failure here
			// is ignored and leaves the header as it was.
			if (Constants._loggedUser == null) {
				Constants._loggedUser = Utilties.getLoginInfo(getApplicationContext());
			}
			Utilties.loadUserDetail(getApplicationContext(),
					Constants._loggedUser.getId());
			setProfileInfo();
		} catch (Exception e2) {
		}





		try {
			// The link loads on the first start only, so a return to the screen keeps the page the user is on.
			if (mUrl.length() == 0) {
				mUrl = getIntent().getStringExtra(Constants.KEY_NOTIFICATION_LINK);
				mWebView.loadUrl(mUrl);
			}
		} catch (Exception e) {

		}

		
	}

	void setProfileInfo() {
		Utilties.setProfileInfo(NotificationLinkScreen.this, _profileImage, _profileNameLabel, _simranCountLabel);

	}
	
	


	/**
	 * Removes web link items from the end of the menu to fit the number of stored web menus: 0
	 * stored removes 3 items, 1 removes 2 and 2 removes 1. Counts at or above MAX_WEB_MENUS remove
	 * nothing. If the menu is shorter than this expects, the index error is swallowed.
	 */
	private void removeWebMenus(Menu pMenu) {
		try {
			int count = Constants._webMenuStore.size();
			if (count < Constants.MAX_WEB_MENUS) {
				if (count == 1) {
					pMenu.removeItem(pMenu.getItem(pMenu.size() - 1).getItemId());
					pMenu.removeItem(pMenu.getItem(pMenu.size() - 1).getItemId());
				} else if (count == 2) {
					pMenu.removeItem(pMenu.getItem(pMenu.size() - 1).getItemId());
				} else if (count == 0) {
					pMenu.removeItem(pMenu.getItem(pMenu.size() - 1).getItemId());
					pMenu.removeItem(pMenu.getItem(pMenu.size() - 1).getItemId());
					pMenu.removeItem(pMenu.getItem(pMenu.size() - 1).getItemId());
				}
			}

		} catch (Exception e) {

		}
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
			Utilties.showSettingsScreen(NotificationLinkScreen.this);

			return true;
		}else if(id== R.id.action_feedback){
			Utilties.showFeedbackScreen(NotificationLinkScreen.this);
			return true;
		}else if(id== R.id.action_logout){
			Utilties.logoutAction(NotificationLinkScreen.this);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		// Each of these branches opens another screen and registers this one in the store, leaving
		// it open underneath.
		if (id == R.id.nav_new_group) {
			Utilties.showCreateGroupScreen(NotificationLinkScreen.this);
			isAlreadyAddedInStore();
		} else if (id == R.id.nav_my_groups) {
			Utilties.showMyGroupScreen(NotificationLinkScreen.this);
			isAlreadyAddedInStore();
		} else if (id == R.id.nav_open_groups) {
			Utilties.showOpenGroupScreen(NotificationLinkScreen.this);
			isAlreadyAddedInStore();
		} else if (id == R.id.nav_group_requests) {
			Utilties.showJoinGroupRequestScreen(NotificationLinkScreen.this);
			isAlreadyAddedInStore();
		} else if (id == R.id.nav_invite_friends) {
			Utilties.showInviteFriendsScreen(NotificationLinkScreen.this);
			isAlreadyAddedInStore();
		} else if(id==R.id.nav_home){
			// With no home screen recorded, a new HomeScreen is started; otherwise the existing
			// one is shown. Either way, this screen closes.
			if (Constants._homeScreen == null) {
				Intent intent = new Intent(NotificationLinkScreen.this,
						HomeScreen.class);
				startActivity(intent);
			} else {
				Utilties.showHomeScreen(NotificationLinkScreen.this);
			}
			closeScreen();
		} else if (id == R.id.nav_web_link) {
			// The three link items map to positions 0 to 2 of the web menu list, in the same order
			// in which initializeComp set their titles.
			WebMenu web = Constants._webMenuStore.elementAt(0);
			Utilties.showWebLinkScreen(NotificationLinkScreen.this, web.get_link(), web.get_id());
		} else if (id == R.id.nav_web_link2) {
			WebMenu web = Constants._webMenuStore.elementAt(1);
			Utilties.showWebLinkScreen(NotificationLinkScreen.this, web.get_link(), web.get_id());
		} else if (id == R.id.nav_web_link3) {
			WebMenu web = Constants._webMenuStore.elementAt(2);
			Utilties.showWebLinkScreen(NotificationLinkScreen.this, web.get_link(), web.get_id());
		}

		// The drawer closes for every item, even one that matches no branch.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	private void showProfileScreen() {
		Utilties.showProfileScreen(NotificationLinkScreen.this);
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);

	}



	private void initializeComp() {
		try {
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);

			DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
			ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
					this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
			drawer.setDrawerListener(toggle);
			toggle.syncState();

			mContent = (RelativeLayout) findViewById(R.id.webViewContainer);
			mWebView = (WebView) findViewById(R.id.webView);
			setUpWebView(0);

			setLayout();

			NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
			try {

				navigationView.setNavigationItemSelectedListener(NotificationLinkScreen.this);
				Menu menu = navigationView.getMenu();

				// Items from WEB_LINK_MENU_ITEM_INDEX onward take the stored titles in order;
				// removeWebMenus then drops the trailing slots.
				for (int i = 0; i < Constants._webMenuStore.size(); i++) {
					menu.getItem(i + Constants.WEB_LINK_MENU_ITEM_INDEX).setTitle(Constants._webMenuStore.elementAt(i).get_title());
				}
				removeWebMenus(menu);
			} catch (Exception e1) {
				System.out.println("Exception: "+e1+" ::MyGroupScreen::initializeComp_1");
			}

			// The header is read by position: child 0 is a RelativeLayout holding a left and a
			// right LinearLayout. The left one holds the image at 0 and the name at 1, and the
			// right one holds the count at 1. If the layout changes, these casts fail and the
			// catch below takes over.
			LinearLayout headerLayout = (LinearLayout) navigationView.getHeaderView(0);
			RelativeLayout relativeLayout = (RelativeLayout) headerLayout.getChildAt(0);
			headerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showProfileScreen();
				}
			});

			LinearLayout linearLayoutLeft = (LinearLayout) relativeLayout.getChildAt(0);
			LinearLayout linearLayoutRight = (LinearLayout) relativeLayout.getChildAt(1);

			_profileImage = (CircleImageView) linearLayoutLeft.getChildAt(0);
			_profileNameLabel = (TextView) linearLayoutLeft.getChildAt(1);
			_simranCountLabel = (TextView)linearLayoutRight.getChildAt(1);

			// This only warns; the page is still loaded in onStart.
			if (haveNetworkConnection() == false) {
				Toast.makeText(
						getApplicationContext(),
						"There is no working internet connection. Please check the internet connectivity.",
						Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			System.out.println("Exception: " + e + " ::NotificationLinkScreen::initializeComp");
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Gives the main container the height left after the title, link and bottom containers: a
	 * 1920-pixel screen with heights 150, 100 and 120 leaves 1550. Those heights come from layout
	 * params, so they must be fixed sizes, because MATCH_PARENT and WRAP_CONTENT are negative
	 * constants and would be subtracted as numbers.
	 */
	private void setLayout() {


		int screenHeight, titleHeight, middleHeight, bottomHeight;
		RelativeLayout titleContainer, mainContainer, linkContainer, bottomContainer;
		RelativeLayout.LayoutParams layoutParams;

		try {
			Utilties.setScreenDim(NotificationLinkScreen.this);

			screenHeight = Constants._screenHeight;


			titleContainer = (RelativeLayout) findViewById(R.id.titleManager);
			layoutParams = (RelativeLayout.LayoutParams) titleContainer.getLayoutParams();
			titleHeight = layoutParams.height;


			linkContainer = (RelativeLayout) findViewById(R.id.linkerManager);
			layoutParams = (RelativeLayout.LayoutParams) linkContainer.getLayoutParams();
			middleHeight = layoutParams.height;


			bottomContainer = (RelativeLayout) findViewById(R.id.bottomManager);
			layoutParams =
					(RelativeLayout.LayoutParams) bottomContainer.getLayoutParams();
			bottomHeight = layoutParams.height;

			mainContainer = (RelativeLayout) findViewById(R.id.mainManager);
			layoutParams =
					(RelativeLayout.LayoutParams) mainContainer.getLayoutParams();
			layoutParams.height = screenHeight - titleHeight - bottomHeight - middleHeight;


			mainContainer.setLayoutParams(layoutParams);



		} catch (Exception e) {
			System.out.println("Exception: " + e + " ::NotificationLinkScreen::setLayout");
		}
	}

	/**
	 * True as soon as any network reported by the connectivity service is CONNECTED. A missing
	 * service, no networks or an exception all give false.
	 */
	private boolean haveNetworkConnection() {
		boolean haveConnected = false;

		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo[] netInfo = cm.getAllNetworkInfo();
				if (netInfo != null) {
					for (int i = 0; i < netInfo.length; i++) {
						if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
							haveConnected = true;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			System.out.println("Exception: " + e + " ::HTTPClient::haveNetworkConnection");
		}
		return haveConnected;

	}

	/**
	 * Every finish path, closeScreen included, first drops the store entry.
	 */
	@Override
	public void finish() {
		removeScreenReference();
		super.finish();
	}

	private void closeScreen() {
		finish();
		// Set right after finish so that the slide animation applies to this screen's exit.
		overridePendingTransition(R.anim.activity_slide_in_left,
				R.anim.activity_slide_out_right);
	}

	/**
	 * Back closes an open drawer first, then steps back through the page history, and only then
	 * closes the screen.
	 */
	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout)
				findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		}

		else if (mWebView.canGoBack())
			mWebView.goBack();
		else
			closeScreen();
	}

	private class FbWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("WebView", "Redirect URL: " + url);

			mWebView.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			// The flag makes the matching onPageFinished leave the content hidden.
			isFromErrorOnPage = true;

			if (mContent.getVisibility() == View.VISIBLE)
				mContent.setVisibility(View.GONE);
			super.onReceivedError(view, errorCode, description, failingUrl);
			Toast.makeText(getApplicationContext(),
					"Something went wrong. Please try again!", Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d("WebView", "Webview loading URL: " + url);
			super.onPageStarted(view, url, favicon);
			// Each page start shows the spinner again, and it is paired with the dismiss in
			// onPageFinished.
			mSpinner.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mSpinner.dismiss();
			System.out.println("onPageFinished::url = " + url);
			// After an error the flag is used up and the content stays hidden; the next page that
			// finishes without an error shows it again.
			if (isFromErrorOnPage) {
				isFromErrorOnPage = false;
			} else {
				if (mContent.getVisibility() != View.VISIBLE) {
					mContent.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Turns on JavaScript and DOM storage, turns off caching, extra windows, zoom and saved
	 * passwords, and uses hardware layers from KitKat onward.
	 */
	private void setUpWebView(int pServiceType) {
		try {
			mWebView.setVerticalScrollBarEnabled(false);
			mWebView.setHorizontalScrollBarEnabled(false);

			// Enable java script.
			mWebView.getSettings().setJavaScriptEnabled(true);
			// Enable local storage so that the html page can store database.
			mWebView.getSettings().setDomStorageEnabled(true);
			// Set the render priority to high as we want the page to show up
			// fast.
			mWebView.getSettings().setRenderPriority(
					WebSettings.RenderPriority.HIGH);
			// Remove caching as we want to get the latest layout.
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

			// Don't let pages open other windows.
			mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);


			mWebView.getSettings().setSupportMultipleWindows(false);



			mWebView.getSettings().setSupportZoom(false);
			mWebView.getSettings().setSavePassword(false);
			mWebView.setVerticalScrollBarEnabled(false);
			mWebView.setHorizontalScrollBarEnabled(false);
			mWebView.setWebChromeClient(new WebChromeClient());
			mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			} else {
				mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			// This client connects page events to the spinner, the content visibility and the
			// error toast.
			mWebView.setWebViewClient(new FbWebViewClient());

		} catch (Exception e) {
			System.out.println("Exception: " + e + " ::FbDialog::setUpWebView");
		}
	}

	/**
	 * Closes the spinner window and frees the WebView when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSpinner.dismiss();
		mWebView.destroy();
		System.gc();
	}

	/**
	 * Walks the view tree depth first, detaching each background drawable's callback and then
	 * removing every child of each group; errors are ignored.
	 */
	private void unbindDrawables(View view) {
		try {
			if (view != null) {
				if (view.getBackground() != null) {
					view.getBackground().setCallback(null);
				}
				if (view instanceof ViewGroup) {
					for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
						unbindDrawables(((ViewGroup) view).getChildAt(i));
					}
					((ViewGroup) view).removeAllViews();
				}
			}
		} catch (Exception e) {
		}
	}

}
