/*
 * Shows a user's profile (name, simran count, photo and the groups they joined) in a
 * navigation-drawer screen, and lets the logged-in user edit their name and email or replace their
 * photo. Profile fields come from the stored user-info JSON in onCreate. Each onStart reloads the
 * joined-group list on a background task run by ThreadMananger, then posts the list swap and
 * adapter refresh to the UI thread. A photo change runs from ImagePicker to the crop activity to a
 * MediaStore insert, then to a file path held in _imagePath, which setImage displays and
 * uploadProfilePic sends in Base64 chunks before refetching the user detail. Shared state lives in
 * Constants: the logged user, the web-menu store and the activity store this screen joins when it
 * opens other screens and leaves in finish.
 */
package com.valdano.source;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * Implements both listener interfaces itself, so onClick dispatches on which of the three
 * registered views was tapped, and onNavigationItemSelected handles every drawer entry.
 */
public class ProfileScreen extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
   private User _user;
   /**
    * The adapter is built on this same list instance, so it is never reassigned; its contents are
    * replaced in place and then the adapter is notified.
    */
   private List<Group> _listStore = new ArrayList<Group>();
   private RecyclerView _list;
   private JoinedGroupListAdapter _mAdapter;
   /**
    * Pixel size Picasso resizes the member photo to; it is first set to 100dp and later
    * overwritten with 50dp in setLayout.
    */
   private int imgDim;
   private TextView _nameLabel;
   private TextView _countLabel;
   private TextView _titleLabel;
   private CircleImageView _memberImage;
   private ImageView _editImage;
   /**
    * Local file path of a cropped photo waiting to be uploaded; it is filled only in
    * onActivityResult and reset to an empty string after a successful upload.
    */
   private String _imagePath;
   private FloatingActionButton _editProfileInfo;

   private CircleImageView _profileImage;
   private TextView _profileNameLabel;
   private TextView _simranCountLabel;

   /**
    * File URI a camera capture started from pickAImage writes to.
    */
   private Uri mCapturedImageURI;
   private final int FILECHOOSER_RESULTCODE = 99;
   /**
    * Request code that separates crop results from every other result in onActivityResult.
    */
   private final int CROP_PIC_REQUEST_CODE = 215;
   
   
   /** Called when the activity is first created. */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.profile_screen);

       overridePendingTransition(R.anim.anim_in,R.anim.anim_out);

       // Analytics setup is wrapped so a missing or failing tracker cannot stop the screen from
       // opening.
       try{
         ValdaNoApp app = (ValdaNoApp)getApplication();
         Tracker tracker = app.getTracker(ValdaNoApp.TrackerName.APP_TRACKER);
         tracker.enableAdvertisingIdCollection(true);
         tracker.setScreenName("ProfileScreen");
         tracker.send(new HitBuilders.AppViewBuilder().build());
       }
       catch(Exception e){
       }

       // Must run after setContentView, because every view it looks up comes from that layout.
       initializeComp();
   }

   /**
    * Replaces the first ProfileScreen entry in the shared activity store with this instance, or
    * appends this one if there is none, so this method never adds a second entry.
    */
   private void isAlreadyAddedInStore(){
     boolean isExist = false;
     int index = -1;
     for(int i=0;i<Constants._activityStore.size();i++){
       Object obj = Constants._activityStore.elementAt(i);
       if(obj instanceof ProfileScreen){
         isExist = true;
         index = i;
         break;
       }
     }

     if(isExist == false){
       Constants._activityStore.addElement(this);
     }
     else{
       Constants._activityStore.setElementAt(this,index);
     }
   }

   /**
    * Removes only the first ProfileScreen entry found; when there is none the store is left
    * unchanged.
    */
   private void removeScreenReference(){
     int index = -1;
     for(int i=0;i<Constants._activityStore.size();i++){
       Object obj = Constants._activityStore.elementAt(i);
       if(obj instanceof ProfileScreen){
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
   public void onStart() {
      super.onStart();
      
      Utilties.checkForUpgrade(this);
      // Paired with reportActivityStop in onStop so analytics sees each visible period of the
      // screen.
      GoogleAnalytics.getInstance(this).reportActivityStart(this);
      
      try{
        // Runs on every start, not only the first, so the group list and header reflect changes
        // made on other screens; it relies on _user having been set in onCreate.
        loadJoinedGroupList();
        Utilties.loadUserDetail(getApplicationContext(),Constants._loggedUser.getId());
        setProfileInfo1();
      }catch(Exception e){
      }
   }
   
   void setProfileInfo1(){
     Utilties.setProfileInfo(this,_profileImage,_profileNameLabel,_simranCountLabel);
   }

   /**
    * Trims unused web-link slots from the end of the drawer menu, so it assumes those slots are
    * the last items. With 0 stored links it removes 3 items, with 1 it removes 2, with 2 it
    * removes 1. It does nothing when the count reaches MAX_WEB_MENUS or is 3 or more.
    */
   private void removeWebMenus(Menu menu){
     try{
       int totalWebMenu = Constants._webMenuStore.size();
       // The catch swallows an out-of-range getItem when the menu has fewer items than expected.
       if(totalWebMenu < Constants.MAX_WEB_MENUS){
         if(totalWebMenu == 1){
           menu.removeItem(menu.getItem(menu.size() - 1).getItemId());
           menu.removeItem(menu.getItem(menu.size() - 1).getItemId());
         }
         else if(totalWebMenu == 2){
           menu.removeItem(menu.getItem(menu.size() - 1).getItemId());
         }
         else if(totalWebMenu == 0){
           menu.removeItem(menu.getItem(menu.size() - 1).getItemId());
           menu.removeItem(menu.getItem(menu.size() - 1).getItemId());
           menu.removeItem(menu.getItem(menu.size() - 1).getItemId());
         }
       }
     }catch(Exception e){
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
      // Handle item selection
      int id = item.getItemId();

      // Only these three ids are handled here; any other item falls through to the superclass.
      if (id == R.id.action_settings) {
         Utilties.showSettingsScreen(this);
         return true;
      }
      if (id == R.id.action_feedback) {
         Utilties.showFeedbackScreen(this);
         return true;
      }
      if (id == R.id.action_logout) {
         Utilties.logoutAction(this);
         return true;
      }

      return super.onOptionsItemSelected(item);
   }

   @Override
   public boolean onNavigationItemSelected(MenuItem item) {
      // Handle navigation view item clicks here.
      int id = item.getItemId();

      // Screens opened from here register this activity in the store but keep it running, so the
      // user can come back to it.
      if (id == R.id.nav_new_group) {
        Utilties.showCreateGroupScreen(this);

        isAlreadyAddedInStore();
      } else if (id == R.id.nav_my_groups) {
        Utilties.showMyGroupScreen(this);

        isAlreadyAddedInStore();
      } else if (id == R.id.nav_open_groups) {
        Utilties.showOpenGroupScreen(this);

        isAlreadyAddedInStore();
      }
      else if (id == R.id.nav_group_requests) {
        Utilties.showJoinGroupRequestScreen(this);

        isAlreadyAddedInStore();
      } else if (id == R.id.nav_invite_friends) {
        Utilties.showInviteFriendsScreen(this);

        isAlreadyAddedInStore();
      } else if (id == R.id.nav_home) {
        // Home is the one entry that also closes this screen, and it skips the store registration.
        Utilties.showHomeScreen(this);

        closeScreen();
      } 
      else if (id == R.id.nav_web_link) {
        // Each web-link entry reads a fixed index of _webMenuStore, matching the titles set in
        // initializeComp; removeWebMenus drops entries whose index has no stored link.
        WebMenu wMenu = Constants._webMenuStore.elementAt(0);
        Utilties.showWebLinkScreen(this,wMenu.get_link(),wMenu.get_id());
      } 
      else if (id == R.id.nav_web_link2) {
        WebMenu wMenu = Constants._webMenuStore.elementAt(1);
        Utilties.showWebLinkScreen(this,wMenu.get_link(),wMenu.get_id());
      } 
      else if (id == R.id.nav_web_link3) {
        WebMenu wMenu = Constants._webMenuStore.elementAt(2);
        Utilties.showWebLinkScreen(this,wMenu.get_link(),wMenu.get_id());
      } 

      // Every selection ends by closing the drawer, whichever branch ran.
      DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
      drawer.closeDrawer(GravityCompat.START);
      return true;
   }

   /**
    * Opens the profile screen for the header tap and closes the drawer, in the same way as a menu
    * selection.
    */
   private void showProfileScreen(){
     Utilties.showProfileScreen(this);
     
     DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
     drawer.closeDrawer(GravityCompat.START);
   }

   private void initializeComp() {
     try {
       Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
       setSupportActionBar(toolbar);

       DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

       // Links the toolbar's hamburger button to the drawer; syncState sets the icon to the
       // drawer's current open or closed state.
       ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
       drawer.setDrawerListener(toggle);
       toggle.syncState();

       
       _editProfileInfo = (FloatingActionButton) findViewById(R.id.editProfileInfo);
       _editProfileInfo.setOnClickListener(this);
       
       _titleLabel = (TextView)findViewById(R.id.titleLabel);
       
       _list = (RecyclerView) findViewById(R.id.list);
       // The adapter reads _listStore directly, so later changes to that list show up once
       // notifyDataSetChanged runs.
       _mAdapter = new JoinedGroupListAdapter(_listStore);
       LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
       _list.setLayoutManager(mLayoutManager);
       _list.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
       _list.setItemAnimator(new DefaultItemAnimator());

       // A tap passes the adapter position on to selectAction, and long presses are ignored.
       _list.addOnItemTouchListener(new RecyclerItemClickListener(this, _list, new RecyclerItemClickListener.OnItemClickListener() {
             @Override
             public void onItemClick(View view, int position) {
               selectAction(position);
             }

             @Override
             public void onItemLongClick(View view, int position) {

             }
           }));

         _list.setAdapter(_mAdapter);
         
        // Initial 100dp photo size, used by the setImage call inside setProfileInfo below, before
        // setLayout changes it.
        imgDim = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,100f, getResources().getDisplayMetrics());
        _nameLabel = (TextView)findViewById(R.id.nameLabel);
        _countLabel = (TextView)findViewById(R.id.countLabel);
        _memberImage = (CircleImageView)findViewById(R.id.memberImage);
        _memberImage.setOnClickListener(this);
        _editImage = (ImageView)findViewById(R.id.editImage);
        _editImage.setOnClickListener(this);
        
        // setProfileInfo runs before setLayout, so the first photo load uses 100dp and any later
        // setImage call uses 50dp.
        setProfileInfo();
        setLayout();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        try {
          navigationView.setNavigationItemSelectedListener(this);
          
          
          // The web-link items start at WEB_LINK_MENU_ITEM_INDEX in the drawer menu, and item i
          // takes the title of the i-th stored web menu.
          Menu menu = navigationView.getMenu();
          for(int i=0;i<Constants._webMenuStore.size();i++){
             MenuItem mItem = menu.getItem(i + Constants.WEB_LINK_MENU_ITEM_INDEX);
             mItem.setTitle(Constants._webMenuStore.elementAt(i).get_title());
          }
          
          // Titles are set before trimming, so the indexes still match while the unused trailing
          // slots are present.
          removeWebMenus(menu);
        }
         catch (Exception e) {
          System.out.println("Exception: " + e + " ::MyGroupScreen::initializeComp_1");
        }

        // The header views are reached by child position, not by id: header child 0 is a
        // RelativeLayout holding two LinearLayouts. Reordering the header layout breaks these
        // casts, and the outer catch then leaves the three header fields null.
        LinearLayout mView = (LinearLayout)navigationView.getHeaderView(0);
        RelativeLayout subView = (RelativeLayout)mView.getChildAt(0);
        mView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showProfileScreen();
          }
        });
        
        // The photo and name sit at positions 0 and 1 of the first row, and the count label sits
        // at position 1 of the second row.
        LinearLayout info1Layout = (LinearLayout)subView.getChildAt(0);
        LinearLayout info2Layout = (LinearLayout)subView.getChildAt(1);
        _profileImage = (CircleImageView)info1Layout.getChildAt(0);
        _profileNameLabel = (TextView)info1Layout.getChildAt(1);
        _simranCountLabel = (TextView)info2Layout.getChildAt(1);
       }
      catch(Exception e){
        System.out.println("Exception: " + e + " ::ProfileScreen::initializeComp");
      }
   }
   
   private void setProfileInfo() {
     try{
       // Builds _user from the stored user-info JSON. getString throws on any missing key, and the
       // catch then skips every later step, including the photo load.
       JSONObject jObject = new JSONObject(Utilties.getUserInfo(getApplicationContext()));
       
       _user = new User();
       _user.setId(jObject.getString("user_id"));
       _user.setFirstName(jObject.getString("first_name"));
       _user.setLastName(jObject.getString("last_name"));
       _user.setEmail(jObject.getString("email"));
       _user.setMobileNumber(jObject.getString("mobile"));
       _user.setSimranCount(jObject.getString("simran_count"));
       _user.setUserProfilePic(jObject.getString("image"));
       
       // The edit controls appear only when the stored user is the logged-in user, matched by id
       // with case ignored.
       if(_user.getId().equalsIgnoreCase(Constants._loggedUser.getId())){
         _editImage.setVisibility(View.VISIBLE);
         _titleLabel.setText(R.string.profile_title);
         _editProfileInfo.setVisibility(View.VISIBLE);
       }
       else{
         // For another user only the edit button is hidden; _editImage keeps its visibility from
         // the layout.
         _editProfileInfo.setVisibility(View.INVISIBLE);
         _titleLabel.setText("Profile");
       }
       
       _nameLabel.setText(_user.getName());
       _countLabel.setText("Total Simran: "+_user.getSimranCount());
       
       setImage(_user.getUserProfilePic());
     }
      catch(Exception e){
        System.out.println("Exception: " + e + " ::ProfileScreen::initializeComp");
      }
   }
   
   /**
    * A string containing "http" anywhere is loaded as a remote URL; anything else is treated as a
    * local file path, and an empty string shows the bundled avatar.
    */
   private void setImage(String url){
      if(url.indexOf("http") >= 0)
      {
        if(url.length() > 0){
           Picasso.with(this).load(url).placeholder(R.drawable.avatar).resize(imgDim, imgDim).centerInside().tag(this).noFade().into(_memberImage);
        }
      }
      else
      {
        if(url.length() > 0){
           Picasso.with(this).load(new File(url)).placeholder(R.drawable.avatar).resize(imgDim, imgDim).centerInside().tag(this).noFade().into(_memberImage);
        }
        else{
           Picasso.with(this).load(R.drawable.avatar).resize(imgDim, imgDim).tag(this).centerInside().noFade().into(_memberImage);
        }
      }
      // Called after every image set, so a pending _imagePath is uploaded right after it is shown;
      // uploadProfilePic returns at once when there is nothing pending.
      uploadProfilePic();
    }
    
   /**
    * Stores the tapped group in Constants._group for GroupDetailScreen to read, and ignores
    * positions outside the current list.
    */
   private void selectAction(int position) {
      try
      {
        if(position >= 0 && position < _listStore.size()){
          Constants._group = _listStore.get(position);
          
          Intent gotoNext = new Intent(this, GroupDetailScreen.class);
          startActivity(gotoNext);
        }
      }     
      catch(Exception e)
      {
      }
   }

   /**
    * Sizes the main area to fill what the title, linker and bottom bars leave of the screen height
    * stored by Utilties.setScreenDim. It also lowers imgDim to 50dp for later photo loads.
    */
   private void setLayout() {
     try{
       imgDim = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,50f, getResources().getDisplayMetrics());
       Utilties.setScreenDim(this);
       int screenHeight = Constants._screenHeight;

       RelativeLayout viewManager = (RelativeLayout)findViewById(R.id.titleManager);
       RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)viewManager.getLayoutParams();
       int titleHeight = params1.height;

       viewManager = (RelativeLayout)findViewById(R.id.linkerManager);
       params1 = (RelativeLayout.LayoutParams)viewManager.getLayoutParams();
       int linkerHeight = params1.height;

       viewManager = (RelativeLayout)findViewById(R.id.bottomManager);
       params1 = (RelativeLayout.LayoutParams)viewManager.getLayoutParams();
       int bottomHeight = params1.height;
       
       viewManager = (RelativeLayout)findViewById(R.id.mainManager);
       RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)viewManager.getLayoutParams();
       // The three heights are read straight from the layout params, so they must be fixed pixel
       // sizes, not MATCH_PARENT or WRAP_CONTENT. For example, a 1920px screen with bars of 168,
       // 150 and 120px leaves 1920 - 168 - 150 - 120 = 1482px.
       params.height = screenHeight - titleHeight - bottomHeight - linkerHeight;

       viewManager.setLayoutParams(params);
     }catch(Exception e){
       System.out.println("Exception: " + e + " ::ProfileScreen::setLayout");
     }
   }
   
   /**
    * Shows a spinner and starts the update request; the dialog can be cancelled, but cancelling
    * does not stop the request.
    */
   void updateInfo(String userName,String emailId){
     try{
       ProgressDialog pDiog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
       pDiog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
       pDiog.setMessage("Please wait while updating profile info...");
       pDiog.setCancelable(true);

       pDiog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
          }
       });

       pDiog.show();
       
       // The spinner is handed to the worker, which dismisses it on every outcome.
       sendRequestToUpdateInfo(pDiog,userName,emailId);
     }catch(Exception e){
       System.out.println("Exception: " + e + " ::SignUpScreen::updateInfo");
     }
   }

   /**
    * Posts the new first name and email for the logged user. last_name is always sent empty, so
    * the whole name entered is stored as the first name.
    */
   private void sendRequestToUpdateInfo(final ProgressDialog pDiog,final String userName,final String emailId) {
      HTTPThread cThread = new HTTPThread() {
         public void run() {
            try
            {
               String POST_URL = Constants.URL_UPDATE_PROFILE_INFO;

               FormBody.Builder params = new FormBody.Builder();

               params.add("user_id", Constants._loggedUser.getId());
               params.add("email", emailId);
               params.add("first_name", userName);
               params.add("last_name", "");

               byte[] response = HTTPClient.getViaHttpPostConnection(POST_URL,params.build(),this);
               if(response != null){
                  String respStr = new String(response);
                  // Success is detected by a case-insensitive "success" anywhere in the response
                  // body.
                  if(respStr.toLowerCase().indexOf("success") >= 0){
                     Constants._loggedUser.setFirstName(userName);
                     Constants._loggedUser.setLastName("");
                     Constants._loggedUser.setEmail(emailId);
                     
                     // The global logged user and this screen's _user are both updated, so the
                     // header and the name label agree before refreshInfo redraws them.
                     _user.setFirstName(userName);
                     _user.setLastName("");
                     _user.setEmail(emailId);
                     
                     Utilties.saveLoginInfo(getApplicationContext(),Constants._loggedUser);
                     
                     closeStatusScreen(pDiog);
                     
                     refreshInfo();
                  }
                  else {
                     closeStatusScreen(pDiog);
                     showDialog("Something went wrong while updating info");
                  }
               }
               else {
                  closeStatusScreen(pDiog);
                  showDialog(Constants.CONNECTION_ERROR);
               }
            }
            catch (Exception e)
            {
               closeStatusScreen(pDiog);
               System.out.println("Exception: " + e + " ::SignUpScreen::sendRequestToUpdateInfo");
            }
         }
      };

      // If the shared ThreadMananger's thread state is false, the singleton is discarded and
      // re-created before the task is added, and it is started only when it is not already
      // running.
      cThread.setTag(this);
      ThreadMananger tManager = ThreadMananger.getInstance();
      if (!tManager.getThreadState()) {
         ThreadMananger.destroyObj();
         tManager = ThreadMananger.getInstance();
      }
      tManager.add(cThread);
      if (!tManager.getThreadState()) {
         tManager.setThreadState(true);
         tManager.start();
      }
   }
   
   /**
    * Called from worker threads, so the label update and header refresh are posted to the UI
    * thread; the Thread object is used only as a Runnable and is never started.
    */
   private void refreshInfo() {
      Thread cThread = new Thread() {
         public void run()
         {
          _nameLabel.setText(_user.getName());
          setProfileInfo1();
         }
      };
      
      runOnUiThread(cThread);
   }
   
   /**
    * The spinner is shown here on the UI thread, before the request moves to the worker.
    */
   private void loadJoinedGroupList(){
     try{
       ProgressDialog pDiog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
       pDiog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
       pDiog.setMessage("Please wait...");
       pDiog.setCancelable(true);

       pDiog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
          }
       });

       pDiog.show();
       
       sendRequestToLoadJoinedGroupList(pDiog);
     }catch(Exception e){
       System.out.println("Exception: " + e + " ::SignUpScreen::loadJoinedGroupList");
     }
   }
   
   private void sendRequestToLoadJoinedGroupList(final ProgressDialog pDiog) {
      HTTPThread cThread = new HTTPThread() {
         public void run() {
            try
            {
               // Needs _user, so it cannot run before setProfileInfo has succeeded.
               String url = Constants.URL_GET_USER_JOINED_GROUP_LIST+"&user_id="+_user.getId();
               byte[] response = HTTPClient.getViaHttpConnection(url,this);
               if(response != null){
                  String respStr = new String(response);
                  // Parsing runs on the worker, and only the finished vector is handed to the UI
                  // thread.
                  final Vector<Group> groups = ResponseParser.parseMyJoinedGroupList(respStr);
                  
                  // The list the adapter reads changes on the UI thread only.
                  runOnUiThread(new Thread() {
                     public void run() {
                        _listStore.clear();
                        for(int i=0;i<groups.size();i++){
                           _listStore.add(groups.elementAt(i));
                        }
                     }
                  });
                  
                  closeStatusScreen(pDiog);
                  
                  // Both this refresh and the list swap above are posted from the same worker
                  // thread, so the UI thread runs them in order and the adapter is notified after
                  // the new contents are in place.
                  refreshScreen();
               }
               else {
                  closeStatusScreen(pDiog);
                  showDialog(Constants.CONNECTION_ERROR);
               }
            }
            catch (Exception e)
            {
               closeStatusScreen(pDiog);
               System.out.println("Exception: " + e + " ::SignUpScreen::sendRequestToLoadJoinedGroupList");
            }
         }
      };

      cThread.setTag(this);
      ThreadMananger tManager = ThreadMananger.getInstance();
      if (!tManager.getThreadState()) {
         ThreadMananger.destroyObj();
         tManager = ThreadMananger.getInstance();
      }
      tManager.add(cThread);
      if (!tManager.getThreadState()) {
         tManager.setThreadState(true);
         tManager.start();
      }
   }
   
   /**
    * Dismisses on the UI thread so worker code can call it; a null dialog is ignored.
    */
   private void closeStatusScreen(final ProgressDialog pDiog) {
      Thread cThread = new Thread() {
         public void run()
         {
            if (pDiog != null)
               pDiog.dismiss();
         }
      };
      
      runOnUiThread(cThread);
   }

   /**
    * Lets worker threads show the warning dialog by posting showDialog1 to the UI thread.
    */
   private void showDialog(final String msg) {
      Thread cThread = new Thread() {
         public void run()
         {
            showDialog1(msg);
         }
      };
      
      runOnUiThread(cThread);
   }

   /**
    * A one-button warning dialog whose OK only closes it; any failure to build or show it is
    * ignored.
    */
   private void showDialog1(String message) {
      try
      {
         DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
         };

         AlertDialog alertDialog = new AlertDialog.Builder(this).setPositiveButton("OK", listener).create();

         alertDialog.setIcon(R.drawable.ic_launcher);
         alertDialog.setTitle("Warning");
         alertDialog.setMessage(message);
         alertDialog.show();
      }
      catch (Exception e)
      {
      }
   }
   
   /**
    * Starts an upload only when a cropped photo path is pending.
    */
   private void uploadProfilePic(){
     try{
       // An empty path means nothing is waiting, for example after a successful upload has cleared
       // it.
       if(_imagePath.length() == 0){
         return;
       }
       
       ProgressDialog pDiog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
       pDiog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
       pDiog.setMessage("Please wait while photo is uploaded...");
       pDiog.setCancelable(true);

       pDiog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
          }
       });

       pDiog.show();
       
       sendRequestToUploadProfilePic(pDiog);
     }catch(Exception e){
       System.out.println("Exception: " + e + " ::NewEditGroupScreen::submitAction");
     }
   }
   
   /**
    * Hands the pending path to imageSaving on a ThreadMananger worker, added and started in the
    * same way as the other requests.
    */
   private void sendRequestToUploadProfilePic(final ProgressDialog pDiog) {
      HTTPThread cThread = new HTTPThread() {
         public void run() {
            try
            {
              imageSaving(pDiog,_imagePath); 
            }
            catch (Exception e)
            {
               System.out.println("Exception: " + e + " ::SignUpScreen::sendRequestToCreateGroup");
            }
         }
      };

      cThread.setTag(this);
      ThreadMananger tManager = ThreadMananger.getInstance();
      if (!tManager.getThreadState()) {
         ThreadMananger.destroyObj();
         tManager = ThreadMananger.getInstance();
      }
      tManager.add(cThread);
      if (!tManager.getThreadState()) {
         tManager.setThreadState(true);
         tManager.start();
      }
   }
   
   private void imageSaving(final ProgressDialog pDiog,final String imgPath){
    try{
      System.out.println("imagePath = "+imgPath);

      ImageLoader imgLoader = ImageLoader.getInstance();
      DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true).build();

      imgLoader.loadImage("file://" + imgPath, options, new SimpleImageLoadingListener(){
            @Override 
            public void onLoadingComplete(String imageUri, View view, Bitmap image){
              try{
                    sendRequestToPostPhoto(pDiog,imgPath,image,"");
              }catch(Exception e){}
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
            {
               closeStatusScreen(pDiog);
               showDialog("Unable to read image. Please try again.");
            }
         }); 

    }catch(Exception e){}
   }
   
  /**
   * Re-encodes the bitmap and uploads it in Base64 chunks of at most 1 MiB of raw bytes. On
   * success it refetches the user detail so the stored login and both screens show the new photo.
   */
  private void sendRequestToPostPhoto(final ProgressDialog pDiog,String imagePath,Bitmap b,String comment){
     if(b == null){
       return;
     }
     
     try{
       String userId = Utilties.getLoginInfo(getApplicationContext()).getId();
       
       // 1 MiB, used both as the read buffer size and as the threshold for lowering quality.
       final int MaxBufferSize = 1024 * 1024;

       byte[] buffer = new byte[MaxBufferSize];
       
       File selectedFile = new File(imagePath);
       long fileSize = selectedFile.length();
       int imageQuality = 100;
       
       // The original file's size decides the quality: above 1 MiB the bitmap is re-encoded at 75
       // instead of 100.
       if(fileSize > MaxBufferSize){
         imageQuality = 75;
       }
       
       ByteArrayOutputStream baos = new ByteArrayOutputStream();
       // PNG files stay PNG, whose compression ignores the quality value, and every other
       // extension is encoded as JPEG.
       if(selectedFile.getName().toLowerCase().endsWith(".png")){
          b.compress(Bitmap.CompressFormat.PNG, imageQuality, baos);
       }
       else{
          b.compress(Bitmap.CompressFormat.JPEG, imageQuality, baos);
       }
       
       byte[] b1 = baos.toByteArray();

       InputStream imageStream = new ByteArrayInputStream(b1);

       // The chunk count uses the re-encoded size, not the original file size.
       fileSize = b1.length;
       
       // Ceiling division: 2,621,440 bytes gives 2 full chunks plus a remainder of 524,288, so 3
       // chunks; exactly 1,048,576 bytes gives 1 chunk.
       int totalChunk = 0;
       if(fileSize < MaxBufferSize){
         totalChunk = 1;
       }
       else{
         totalChunk = (int)fileSize/MaxBufferSize;
         if((int)fileSize % MaxBufferSize >0){
           totalChunk = totalChunk + 1;
         }
       }
       
       int currentChunk = 0;
       
       // One name for every chunk, so the server can join the chunks into one file.
       String imageName = System.currentTimeMillis()+".jpg";
       
       // Upload the image in Base64 encoded chunks of at most MaxBufferSize bytes
       boolean isCompleted = false;
       int bytesRead = 0;
       // Ends when read returns -1 at the end of the stream; an early break leaves the loop on the
       // first response containing "error".
       while ( bytesRead >= 0) {
          currentChunk ++;
          ByteArrayOutputStream os = new ByteArrayOutputStream();
          bytesRead = imageStream.read(buffer);
          System.out.println("length = " + bytesRead);
          if (bytesRead > 0) {
            os.write(buffer, 0, bytesRead);
            String encodedString = Base64.encodeToString(os.toByteArray(), Base64.DEFAULT);
              
            String url = Constants.URL_ADD_PROFILE_IMAGE;

            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("group_id", "0");
            formBody.add("user_id", userId);
            formBody.add("mode", comment);
            formBody.add("total_chunk", (totalChunk+""));
            // Chunks are numbered from 1, so the last one sent carries current_chunk equal to
            // total_chunk.
            formBody.add("current_chunk", (currentChunk+""));
            formBody.add("decode", "1");
            formBody.add("image_name", imageName);
            formBody.add("chunk_data", encodedString);
              
            byte[] response = HTTPClient.uploadImageViaHttpPostConnection(url,formBody.build());
            if(response != null){
              String resp = new String(response);
              // A null response neither breaks the loop nor changes isCompleted, so the result
              // depends on the last non-null response.
              if(resp.indexOf("error") >= 0){
                 isCompleted = false;
                 break;
              }
              else{
                 isCompleted = true;
              }
            }
              
            try{
              Thread.sleep(10);
            }catch(Exception e){}
          }
       }
       
       String msg = "";
       if(isCompleted == true){
         // Clearing the path stops the next setImage or photo tap from uploading the same image
         // again.
         _imagePath = "";
         msg = "Photo has been uploaded successfully.";
         
         String urlStr = Constants.URL_GET_USER_DETAIL;
         // The user id is URL-encoded because it is put straight into the query string.
         urlStr += "&user_id="+URLEncoder.encode(userId, "UTF-8");
 
         byte[] response = HTTPClient.getViaHttpConnection(urlStr,null);
         if(response != null){
            String respStr = new String(response);
            Vector<User> users = ResponseParser.parseUserDetailData(respStr);
            if(users.isEmpty()){
               // Some error has occured.
               System.out.println("Login unsuccessful");
            }
            else {
               // The parsed user replaces the global one, and the id is set again from the login
               // info.
               Constants._loggedUser = users.elementAt(0);
               Constants._loggedUser.setId(userId);

                Utilties.saveLoginInfo(getApplicationContext(),Constants._loggedUser);
                // The home screen is refreshed only when a reference to it is held in Constants.
                if(Constants._homeScreen != null){
                  Constants._homeScreen.refreshSimranInfo();
                }
                
                refreshInfo();
            }
         }

         // The spinner closes whether or not the detail refetch worked, as long as the upload
         // itself succeeded.
         closeStatusScreen(pDiog);
       }
       else{
         closeStatusScreen(pDiog);
         msg = "Something wrong please try again.";
       }


       // The toast is posted to the UI thread by showStatusMessage, so it is reached from this
       // thread too.
       showStatusMessage(msg);
     }catch(Exception e){
       closeStatusScreen(pDiog);
       System.out.println("Exception: " + e + " ::NewsFeedScreen::sendRequestToLoadNewsFeedList");
     }
  }
  
  /**
   * Uses the application context, so the toast does not depend on this activity still being shown.
   */
  private void showStatusMessage(final String msg) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_LONG).show();
      }
    });
  }
   
   /**
    * Opens the ImageSelectionScreen dialog and logs any failure to create it.
    */
   private void profileImageAction(){
     try{
       new ImageSelectionScreen(this).show();
     }catch(Exception e){
       System.out.println("Exception: " + e + " ::NewEditGroupScreen::profileImageAction");
     }
   }
   
   /**
    * Posted to the UI thread because RecyclerView adapters must be notified on the thread that
    * owns the view.
    */
   private void refreshScreen() {
      Thread cThread = new Thread() {
         public void run()
         {
          _mAdapter.notifyDataSetChanged();
         }
      };
      
      runOnUiThread(cThread);
   }
   
   /**
    * Saves the bitmap into the device's MediaStore image collection and returns its content URI,
    * or null when the insert returns no path.
    */
   public Uri getImageUri(Context inContext, Bitmap inImage) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
      
      String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
      return path == null ? null : Uri.parse(path);
   }
   
   /**
    * Resolves a content URI to the file path in its DATA column by reading the first row; the
    * cursor is managed by the activity.
    */
   private static String getRealPathFromURI(Activity context, Uri contentUri) {
      String[] proj = { MediaStore.Images.Media.DATA };

      Cursor cursor = context.managedQuery(contentUri, proj, null, null, null);
      int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
      cursor.moveToFirst();

      return cursor.getString(column_index);
   }
   
   /**
    * Asks any installed app that handles the crop action for a square crop scaled to 700x700,
    * returned as a bitmap in the "data" extra of the result.
    */
   private void doCrop(Uri picUri) {
      try
      {
         Intent cropIntent = new Intent("com.android.camera.action.CROP");
         cropIntent.setDataAndType(picUri, "image/*");
         cropIntent.putExtra("crop", "true");
         cropIntent.putExtra("aspectX", 1);
         cropIntent.putExtra("aspectY", 1);
         cropIntent.putExtra("outputX", 700);
         cropIntent.putExtra("outputY", 700);

         cropIntent.putExtra("return-data", true);
         startActivityForResult(cropIntent, CROP_PIC_REQUEST_CODE);
      }
      catch (ActivityNotFoundException anfe)
      {
         String errorMessage = "Whoops - your device doesn't support the crop action!";
         Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
         toast.show();
      }
   }
   
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent intent) {
      // A crop result is saved to MediaStore, resolved to a file path, then shown and uploaded;
      // every other request code is handed to ImagePicker.
      if (requestCode == CROP_PIC_REQUEST_CODE) { // handle result of the crop action
         if (resultCode == RESULT_OK && intent != null && intent.hasExtra("data")) {
            Bitmap photo = intent.getExtras().getParcelable("data");
            // The cropped bitmap arrives only in memory, so it is written to MediaStore to get a
            // URI and then a real file the upload can read.
            Uri uri = getImageUri(this, photo);
            if (uri == null) {
               showDialog("Unable to read image. Please try again.");
               return;
            }
            _imagePath = uri.toString();

            // A content URI is turned into a filesystem path, because imageSaving and
            // sendRequestToPostPhoto read the image as a plain file.
            if(_imagePath.indexOf("content://") >= 0){
               _imagePath = getRealPathFromURI(this, uri);
            }

            // Setting _imagePath before this call is what makes setImage start the upload.
            setImage(_imagePath);
         }
      }
      else{
         // ImagePicker turns a pick result into a URI; a null result, such as a cancelled pick,
         // starts no crop.
         Uri uri = ImagePicker.getImagePath(this, requestCode, resultCode, intent);
         if(uri != null) {
            doCrop(uri);
         }
      }
   }
   
   /**
    * Offers a gallery picker with a camera capture option. A capture is written under
    * Pictures/SampleApp, and the result arrives with FILECHOOSER_RESULTCODE, which
    * onActivityResult hands to ImagePicker.
    */
   public void pickAImage(){
      File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            "SampleApp");
      // Create storage directory if it does not exist
      if (!imageStorageDir.exists()) {
         imageStorageDir.mkdirs();
      }

      // The millisecond timestamp gives each capture its own file name.
      mCapturedImageURI = Uri.fromFile(new File(imageStorageDir + File.separator
            + "IMG_" + String.valueOf(System.currentTimeMillis())
            + ".jpg"));

      Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
      // Camera.

      final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
      galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
      galleryIntent.setType("image/*");

      // Chooser of filesystem options.
      final Intent chooserIntent = Intent.createChooser(
            galleryIntent, "Image Chooser");

      // Add the camera options.
      chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
            new Parcelable[] { captureIntent });

      startActivityForResult(chooserIntent,FILECHOOSER_RESULTCODE);
   }

   /**
    * Builds a Pictures/IMAGE_DIRECTORY_NAME/IMG_<id>.jpg URI and returns null when the directory
    * cannot be created.
    */
   private Uri getOutputMediaFileUri(String id) {
       File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
               Environment.DIRECTORY_PICTURES), "IMAGE_DIRECTORY_NAME");

       // Create the storage directory if it does not exist
       if (! mediaStorageDir.exists()){
           if (! mediaStorageDir.mkdirs()){
               return null;
           }
       }

       // Create a media file name
       File mediaFile = new File(mediaStorageDir.getPath() + File.separator +
               "IMG_"+ id + ".jpg");

       return Uri.fromFile(mediaFile);
   }
   
   @Override
   public void onClick(View v) {
      try{
        // The edit icon starts the pick, crop and upload flow through ImagePicker.
        if(v == _editImage){
          ImagePicker.pickImage(this);
        }
        else if(v == _memberImage){
          // Tapping the photo retries the upload of a pending path; when nothing is pending it
          // does nothing.
          uploadProfilePic();
        }
        else if(v == _editProfileInfo){
           // The dialog gets this screen's _user, whose fields sendRequestToUpdateInfo updates
           // after a successful save.
           ProfileEditDialogbox pDiolog = new ProfileEditDialogbox(this,_user);
           pDiolog.show();
        }
      }catch(Exception e){
        System.out.println("Exception: " + e + " ::ProfileScreen::onClick");
      }
   }
   
   /**
    * Leaves the activity store and cancels the threads and image requests tagged with this screen
    * before finishing, so no tagged worker is left running for it afterwards.
    */
   @Override
   public void finish() {
     removeScreenReference();
     Utilties.cancelAllThreadsImageRequests(this);
     super.finish();
   }
   
   /**
    * finish runs the cleanup above, then the slide-out transition is applied.
    */
   private void closeScreen(){
     finish();
     overridePendingTransition(R.anim.activity_slide_in_left,R.anim.activity_slide_out_right);
   }
   
   /**
    * Back closes an open drawer first, and only a second back leaves the screen.
    */
   @Override
   public void onBackPressed() {
      
      DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
      if (drawer.isDrawerOpen(GravityCompat.START)) {
        drawer.closeDrawer(GravityCompat.START);
      } else {
        super.onBackPressed();
        // closeScreen adds the slide-out transition and the store cleanup in finish to the default
        // back action.
        closeScreen();
      }
   }
   
   @Override
   public void onResume() {
      super.onResume();
      
      try{
        // Picasso requests tagged with this activity are resumed here and paused in onPause, so no
        // tagged loads run while the screen is hidden.
        Picasso.with(this).resumeTag(this);
      }catch(Exception e){
      }
   }

   @Override
   public void onPause() {
      try{
        Picasso.with(this).pauseTag(this);
      }catch(Exception e){
      }
      
      super.onPause();
   }

   @Override
   protected void onDestroy()
   {
      super.onDestroy();
      // Detaches drawables from the view tree after destruction so they keep no references to the
      // views.
      unbindDrawables(findViewById(R.id.RootView));
      System.gc();
   }

   /**
    * Walks the tree depth first: it clears each background's callback and empties each ViewGroup
    * after visiting its children, and ignores any failure.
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
      catch (Exception e)
      {
      }
   }
}
