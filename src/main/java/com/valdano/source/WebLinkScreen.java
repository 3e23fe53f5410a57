/*
 * Shows a web page named by intent extras inside a WebView, framed by a toolbar, a navigation
 * drawer with a profile header and up to three web-link entries, and a right-side options menu.
 * onCreate reads the URL and menu id, shows a spinner, then initializeComp wires the drawer, sizes
 * the content area, fills drawer titles from the shared web-menu store and loads the page only if
 * a network is connected. The inner WebViewClient keeps navigation inside the view, shows the
 * spinner for each page and hides the content container after a load error. Opening another screen
 * from the drawer records this screen in the shared activity store, and finish removes that entry.
 */
package com.valdano.source;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class WebLinkScreen extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Id of the web menu this screen shows; the drawer compares it case-insensitively so that
     * picking the entry already shown does not open a second copy.
     */
    private String _menuId = "";

    /**
     * Loading spinner, shown in onCreate and again at each page start, and dismissed when a page
     * finishes and in onDestroy.
     */
    private ProgressDialog mSpinner;
    /**
     * Container whose visibility follows load results: it is hidden after an error and shown again
     * after the next clean load.
     */
    private RelativeLayout mContent;
    private WebView mWebView;
    private String mUrl = "";
    /**
     * Set by onReceivedError so that the next onPageFinished leaves the container hidden instead
     * of showing the failed page; onPageFinished clears it again.
     */
    private boolean isFromErrorOnPage;

    /**
     * Profile header views, found by child position in initializeComp and filled by setProfileInfo
     * on every onStart.
     */
    private CircleImageView _profileImage = null;
    private TextView _profileNameLabel = null;
    private TextView _simranCountLabel = null;

    static final FrameLayout.LayoutParams FILL =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_link_screen);
        overridePendingTransition(R.anim.anim_in, R.anim.anim_out);

        // Analytics
        try {
            // The application object must be ValdaNoApp; any failure here, including a failed
            // cast, is swallowed so that a tracking error does not stop onCreate.
            ValdaNoApp globalVariable = (ValdaNoApp) getApplication();
            Tracker mTracker = globalVariable.getTracker(ValdaNoApp.TrackerName.APP_TRACKER);
            mTracker.enableAdvertisingIdCollection(true);
            mTracker.setScreenName("WebLinkScreen");
            mTracker.send(new HitBuilders.AppViewBuilder().build());
        } catch (Exception e) {
        }

        // The spinner can be cancelled by the user, but the listener does nothing, so cancelling
        // only closes the dialog and the page keeps loading.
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
        // Both extras are read before initializeComp, which loads mUrl and relies on _menuId for
        // the drawer comparisons.
        mUrl = this.getIntent().getStringExtra(Constants.KEY_WEB_MENU_LINK);
        _menuId = this.getIntent().getStringExtra(Constants.KEY_WEB_MENU_ID);

        initializeComp();
    }

    /**
     * Replaces only the first WebLinkScreen entry in the shared store with this instance, or
     * appends this instance if there is none. Example: [Home, older WebLinkScreen] becomes [Home,
     * this], and [Home] becomes [Home, this].
     */
    private void isAlreadyAddedInStore() {
        int index = -1;
        for (int i = 0; i < Constants._activityStore.size(); i++) {
            Object obj = Constants._activityStore.elementAt(i);
            if (obj instanceof WebLinkScreen) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            Constants._activityStore.addElement(this);
        } else {
            Constants._activityStore.setElementAt(this, index);
        }
    }

    /**
     * Removes only the first WebLinkScreen entry found, whichever instance it is, and does nothing
     * if the store holds none.
     */
    private void removeScreenReference() {
        int index = -1;
        for (int i = 0; i < Constants._activityStore.size(); i++) {
            Object obj = Constants._activityStore.elementAt(i);
            if (obj instanceof WebLinkScreen) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            Constants._activityStore.removeElementAt(index);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // On every start this checks for an upgrade, reports to analytics, then reloads the logged
        // user's details and refreshes the drawer header; a missing user or any other exception is
        // ignored.
        Utilties.checkForUpgrade(this);
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

        try {
            Utilties.loadUserDetail(getApplicationContext(), Constants._loggedUser.getId());
            setProfileInfo();
        } catch (Exception e) {
        }
    }

    void setProfileInfo() {
        Utilties.setProfileInfo(this, _profileImage, _profileNameLabel, _simranCountLabel);
    }

    /**
     * Trims unused web-link items off the end of the drawer menu so the count matches the store,
     * treating the last items as the web-link slots. Example: one stored menu removes two items,
     * two removes one, zero removes three; at MAX_WEB_MENUS or more nothing is removed. Exceptions
     * are swallowed.
     */
    private void removeWebMenus(Menu menu) {
        try {
            int webMenuCount = Constants._webMenuStore.size();
            if (webMenuCount < Constants.MAX_WEB_MENUS) {
                if (webMenuCount == 1) {
                    menu.removeItem(menu.getItem(menu.size() - 1).getItemId());
                    menu.removeItem(menu.getItem(menu.size() - 1).getItemId());
                } else if (webMenuCount == 2) {
                    menu.removeItem(menu.getItem(menu.size() - 1).getItemId());
                } else if (webMenuCount == 0) {
                    menu.removeItem(menu.getItem(menu.size() - 1).getItemId());
                    menu.removeItem(menu.getItem(menu.size() - 1).getItemId());
                    menu.removeItem(menu.getItem(menu.size() - 1).getItemId());
                }
            }
        } catch (Exception ex) {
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
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Utilties.showSettingsScreen(this);
            return true;
        } else if (id == R.id.action_feedback) {
            Utilties.showFeedbackScreen(this);
            return true;
        } else if (id == R.id.action_logout) {
            Utilties.logoutAction(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Entries that open another screen first record this screen in the activity store. Home
        // closes this screen instead. Web-link entries open a new screen only when the chosen id
        // differs from this screen's id.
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
        } else if (id == R.id.nav_web_link) {
            // Each web-link item maps to a fixed store index (0, 1 or 2). removeWebMenus drops
            // items beyond the store size, so only the items that remain reach elementAt.
            WebMenu menu = Constants._webMenuStore.elementAt(0);
            if (!_menuId.equalsIgnoreCase(menu.get_id())) {
                Utilties.showWebLinkScreen(this, menu.get_link(), menu.get_id());
            }
        } else if (id == R.id.nav_web_link2) {
            WebMenu menu = Constants._webMenuStore.elementAt(1);
            if (!_menuId.equalsIgnoreCase(menu.get_id())) {
                Utilties.showWebLinkScreen(this, menu.get_link(), menu.get_id());
            }
        } else if (id == R.id.nav_web_link3) {
            WebMenu menu = Constants._webMenuStore.elementAt(2);
            if (!_menuId.equalsIgnoreCase(menu.get_id())) {
                Utilties.showWebLinkScreen(this, menu.get_link(), menu.get_id());
            }
        }

        // The drawer closes for every item, including ids not matched above, and the selection is
        // always reported as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void showProfileScreen() {
        Utilties.showProfileScreen(this);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Builds the screen in order: toolbar and drawer toggle, content sizing, drawer titles,
     * profile header views, then the first page load. An exception stops all later steps and is
     * only printed.
     */
    private void initializeComp() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            mContent = (RelativeLayout) findViewById(R.id.webViewContainer);
            mWebView = (WebView) findViewById(R.id.webView);
            setLayout();

            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            try {
                navigationView.setNavigationItemSelectedListener(this);

                // Web menu entries start at item index 6
                Menu nav_Menu = navigationView.getMenu();
                // Web menu titles fill nav items 6, 7, 8 in store obj. If the store holds more
                // entries than there are items, getItem throws. The catch below then also skips
                // removeWebMenus.
                for (int i = 0; i < Constants._webMenuStore.size(); i++) {
                    nav_Menu.getItem(Constants.WEB_LINK_MENU_ITEM_INDEX + i).setTitle(Constants._webMenuStore.elementAt(i).get_title());
                }
                removeWebMenus(nav_Menu);
            } catch (Exception ex) {
                System.out.println("Exception: " + ex + " ::" + "MyGroupScreen" + "::" + "initializeComp_1");
            }

            // The header is read by position: a LinearLayout holding a RelativeLayout detail
            // block, whose first child is the name row (image, name) and whose second child is a
            // row with the count label at index 1. Changing that layout breaks these casts and
            // aborts the rest of initializeComp.
            LinearLayout profileBlock = (LinearLayout) navigationView.getHeaderView(0);

            RelativeLayout profileDetailBlock = (RelativeLayout) profileBlock.getChildAt(0);
            profileBlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showProfileScreen();
                }
            });

            LinearLayout nameBlock = (LinearLayout) profileDetailBlock.getChildAt(0);
            LinearLayout resultBlock = (LinearLayout) profileDetailBlock.getChildAt(1);

            _profileImage = (CircleImageView) nameBlock.getChildAt(0);
            _profileNameLabel = (TextView) nameBlock.getChildAt(1);
            _simranCountLabel = (TextView) resultBlock.getChildAt(1);

            // Without a connection only a toast appears: the page is never loaded, and the spinner
            // from onCreate stays until it is cancelled or the activity is destroyed.
            if (haveNetworkConnection()) {
                setUpWebView(0);
            } else {
                Toast.makeText(this.getApplicationContext(), "There is no working internet connection. Please check the internet connectivity.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            System.out.println("Exception: " + ex + " ::" + "WebLinkScreen" + "::" + "initializeComp");
        }
    }

    /**
     * Gives the main holder the height left after the title, link and bottom bars. Example: a
     * screen height of 1920 with bar heights of 150, 120 and 100 gives 1920 - 150 - 100 - 120 =
     * 1550.
     */
    private void setLayout() {
        try {
            // Called before Constants._screenHeight is read below.
            Utilties.setScreenDim(this);

            int currentScreenHeight = Constants._screenHeight;

            RelativeLayout titleBlock = (RelativeLayout) findViewById(R.id.titleManager);
            RelativeLayout.LayoutParams tLayoutParams = (RelativeLayout.LayoutParams) titleBlock.getLayoutParams();
            int tHeight = tLayoutParams.height;

            RelativeLayout linkBlock = (RelativeLayout) findViewById(R.id.linkerManager);
            RelativeLayout.LayoutParams lLayoutParams = (RelativeLayout.LayoutParams) linkBlock.getLayoutParams();
            int lHeight = lLayoutParams.height;

            RelativeLayout bannerBlock = (RelativeLayout) findViewById(R.id.bottomManager);
            RelativeLayout.LayoutParams bLayoutParams = (RelativeLayout.LayoutParams) bannerBlock.getLayoutParams();
            int bHeight = bLayoutParams.height;

            RelativeLayout holderBlock = (RelativeLayout) findViewById(R.id.mainManager);
            RelativeLayout.LayoutParams hLayoutParams = (RelativeLayout.LayoutParams) holderBlock.getLayoutParams();
            hLayoutParams.height = (currentScreenHeight - tHeight - bHeight - lHeight);
            holderBlock.setLayoutParams(hLayoutParams);
        } catch (Exception ex) {
            System.out.println("Exception: " + ex + " ::" + "WebLinkScreen" + "::" + "setLayout");
        }
    }

    /**
     * Returns true as soon as any network reported by the system is CONNECTED. It returns false if
     * none is, if the manager or the list is null, or on any exception.
     */
    private boolean haveNetworkConnection() {
        boolean haveConnected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
                if (netInfo != null) {
                    for (int i = 0; i < netInfo.length; i++) {
                        if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            haveConnected = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("Exception: " + ex + " ::HTTPClient::haveNetworkConnection");
        }

        return haveConnected;
    }

    /**
     * Every finish path, including closeScreen, removes the store entry before the base finish
     * runs.
     */
    @Override
    public void finish() {
        removeScreenReference();
        super.finish();
    }

    /**
     * The slide animation is set right after finish so that it applies to this exit.
     */
    private void closeScreen() {
        finish();
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }

    /**
     * Back first closes an open drawer, then steps back through the web history, and closes the
     * screen only when no history is left.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (this.mWebView.canGoBack()) {
                this.mWebView.goBack();
            } else {
                closeScreen();
            }
        }
    }

    /**
     * JavaScript and DOM storage are turned on. The cache is bypassed so each load goes to the
     * network. Popups, multiple windows, zoom and saved passwords are turned off. A hardware layer
     * is used on KitKat and later, a software layer below it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView(int orientation) {
        try {
            mWebView.setVerticalScrollBarEnabled(false);
            mWebView.setHorizontalScrollBarEnabled(false);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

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

            mWebView.loadUrl(mUrl);
            mWebView.setWebViewClient(new FbWebViewClient());
        } catch (Exception ex) {
            System.out.println("Exception: " + ex + " ::FbDialog::" + "setUpWebView");
        }
    }

    /**
     * After the base teardown, this dismisses the spinner and destroys the WebView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSpinner.dismiss();
        mWebView.destroy();
        System.gc();
    }

    /**
     * Works depth first: it detaches the callback of each background drawable, recurses into the
     * children, then empties every ViewGroup. Failures are ignored.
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
        } catch (Exception e) {
        }
    }

    public void onClick(View v) {
    }

    /**
     * Keeps every link inside this WebView and ties the spinner and container visibility to page
     * load events.
     */
    private class FbWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("WebView", "Redirect URL: " + url);
            mWebView.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            isFromErrorOnPage = true;
            if (mContent.getVisibility() == View.VISIBLE) {
                mContent.setVisibility(View.GONE);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
            Toast.makeText(getApplicationContext(), "Something went wrong. Please try again!", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("WebView", "Webview loading URL: " + url);
            super.onPageStarted(view, url, favicon);
            mSpinner.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mSpinner.dismiss();
            System.out.println("onPageFinished::url = " + url);
            if (isFromErrorOnPage) {
                isFromErrorOnPage = false;
            } else {
                if (mContent.getVisibility() != View.VISIBLE) {
                    mContent.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
