/*
 * Lets the user create a new group, or edit one handed over through the static
 * Constants._editGroup, and invite contacts to it. onCreate builds the form, the navigation drawer
 * and the contact list, then fetches the logged user's contacts on a background HTTPThread queued
 * on the shared ThreadMananger. On submit, a second background thread posts a create or an update
 * form and sends a join invitation listing the selected contacts. If a cropped picture was chosen,
 * it then uploads that picture in base64 chunks before closing the screen. Background threads
 * share _group, _listStore and _imagePath with the UI, and they route every dialog, list swap and
 * view change through runOnUiThread.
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
import android.provider.MediaStore;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import okhttp3.FormBody;

/**
 * Acts as the click listener for its own views and for the drawer, so onClick dispatches on view
 * identity and onNavigationItemSelected dispatches on item id.
 */
public class NewEditGroupScreen extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener { 
    
	/**
	 * Header views of the drawer, found by child position in initializeComp and filled by
	 * setProfileInfo on each onStart.
	 */
	private CircleImageView _profileImage;
	   private TextView _profileNameLabel;
	   private TextView _simranCountLabel;

	//Local variables
	private int imgDim;
	
	//Screen elements
	private RecyclerView _list;
	/**
	 * Wraps the _listStore instance itself, so changes to that list show once the adapter is
	 * notified.
	 */
	private InviteMemberListAdapter _mAdapter;
	private ImageView _submitButton;
	private CircleImageView _editImage;
	/**
	 * Only _radioPublic is read on submit: checked sends group_type 1, and anything else sends 0.
	 */
	private RadioButton _radioPublic,_radioPrivate;
	private TextInputEditText _nameField;
	private TextInputEditText _descriptionField;
	private Button inviteButton;
	private RelativeLayout _nameManager;
	
	
	/**
	 * Group being edited, or null for a new group; after a successful create it is set to the
	 * created group, so a later submit sends an update.
	 */
	private Group _group;
	
	private TextView emptyListLabel;
	

	/**
	 * Contacts shown for invitation; replaced on the UI thread after loading and scanned by the
	 * submit thread for selected entries.
	 */
	private List<User> _listStore = new ArrayList<User>();
	/**
	 * Local file path of the cropped picture; while it is empty, submit skips the upload and
	 * closes at once.
	 */
	private String _imagePath = "";
	/**
	 * Separates crop results from ImagePicker results in onActivityResult, which treats every
	 * other request code as a picker result.
	 */
	private int CROP_PIC_REQUEST_CODE=215;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_edit_group_screen);
		overridePendingTransition(R.anim.anim_in,R.anim.anim_out);
		// The hand-off is read once and cleared, so a screen opened later for a new group does not
		// start with this group.
		_group = Constants._editGroup;
		Constants._editGroup = null;
		// Analytics failures are swallowed so they cannot stop screen setup.
		try{
			Tracker t = ((ValdaNoApp)getApplication()).getTracker(ValdaNoApp.TrackerName.APP_TRACKER); 
			t.enableAdvertisingIdCollection(true); 
			t.setScreenName("NewEditGroupScreen"); 
			t.send(new HitBuilders.AppViewBuilder().build()); 
		}catch(Exception e){}
		// Must run before loadAppUserList, because the load callbacks use _mAdapter,
		// emptyListLabel and inviteButton.
		initializeComp();
      loadAppUserList();
	}
	/**
	 * Keeps this activity in the shared Constants._activityStore. It replaces the first entry of
	 * this class with this instance, or appends this instance when there is none. Drawer actions
	 * that open another screen on top call it.
	 */
	private void isAlreadyAddedInStore(){
      System.out.println("isAlreadyAddedInStore::Constants._activityStore.size() = "+Constants._activityStore.size());
      int pos = -1;
      for(int i=0;i<Constants._activityStore.size();i++){
         if(Constants._activityStore.elementAt(i) instanceof NewEditGroupScreen){
            pos = i;
            break;
         }
      }
      if(pos < 0){
         Constants._activityStore.addElement(NewEditGroupScreen.this);
      }else{
         Constants._activityStore.setElementAt(NewEditGroupScreen.this, pos);
      }
      System.out.println("isAlreadyAddedInStore::Constants._activityStore.size() = "+Constants._activityStore.size());
   }
   /**
    * Drops the first entry of this class from the shared store and does nothing when none is
    * present; called when back closes the screen.
    */
   private void removeScreenReference(){
      int pos = -1;
      for(int i=0;i<Constants._activityStore.size();i++){
         if(Constants._activityStore.elementAt(i) instanceof NewEditGroupScreen){
            pos = i;
            break;
         }
      }
      if(pos >= 0){
         Constants._activityStore.removeElementAt(pos);
      }
   }
	@Override
	public void onStop() {
	    super.onStop();
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	/**
	 * Runs each time the screen becomes visible, reloading the logged user's details and redrawing
	 * the header; failures leave the header as it was.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Utilties.checkForUpgrade(NewEditGroupScreen.this);
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	    try{
	    	Utilties.loadUserDetail(getApplicationContext(),Constants._loggedUser.getId());
	    	setProfileInfo();
	    }catch(Exception e){}
	}
	void setProfileInfo(){
		Utilties.setProfileInfo(NewEditGroupScreen.this, _profileImage, _profileNameLabel, _simranCountLabel);
	}
	/**
	 * Trims unused web-link items from the drawer when fewer than MAX_WEB_MENUS are configured. It
	 * removes three items for 0 stored menus, two for 1 and one for 2. For example, with two
	 * stored menus only the last item goes. Each removal takes the current last item, so the
	 * web-link entries must sit at the end of the menu.
	 */
	private void removeWebMenus(Menu menu){
      try{
         int szie = Constants._webMenuStore.size();
         if(szie < Constants.MAX_WEB_MENUS){
            if(szie == 1){
               menu.removeItem(menu.getItem(menu.size()-1).getItemId());   
               menu.removeItem(menu.getItem(menu.size()-1).getItemId());   
            }else if(szie == 2){
               menu.removeItem(menu.getItem(menu.size()-1).getItemId());            
            }else if(szie == 0){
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
         Utilties.showSettingsScreen(NewEditGroupScreen.this);
         return true;
      } else if (id == R.id.action_feedback) {
         Utilties.showFeedbackScreen(NewEditGroupScreen.this);
         return true;
      }else if (id == R.id.action_logout) {
         Utilties.logoutAction(NewEditGroupScreen.this);
         return true;
      }
      return super.onOptionsItemSelected(item);
   }
   @Override
   public boolean onNavigationItemSelected(MenuItem item) {
      // Handle navigation view item clicks here.
      int id = item.getItemId();
      if (id == R.id.nav_home) {
         Utilties.showHomeScreen(NewEditGroupScreen.this);
         closeScreen();
      } else if (id == R.id.nav_my_groups) {
         Utilties.showMyGroupScreen(NewEditGroupScreen.this);
         isAlreadyAddedInStore();
      } else if (id == R.id.nav_open_groups) {
         Utilties.showOpenGroupScreen(NewEditGroupScreen.this);
         isAlreadyAddedInStore();
      } else if (id == R.id.nav_group_requests) {
         Utilties.showJoinGroupRequestScreen(NewEditGroupScreen.this);
         isAlreadyAddedInStore();
      }else if (id == R.id.nav_invite_friends) {
         Utilties.showInviteFriendsScreen(NewEditGroupScreen.this);
         isAlreadyAddedInStore();
      }else if (id == R.id.nav_web_link) {
         // Position 0 matches the title written into the first web-link item in initializeComp.
         WebMenu menu = Constants._webMenuStore.elementAt(0);
         String link = menu.get_link();
         String menuId = menu.get_id();
         Utilties.showWebLinkScreen(NewEditGroupScreen.this,link,menuId);
         
      }else if (id == R.id.nav_web_link2) {
         WebMenu menu = Constants._webMenuStore.elementAt(1);
         String link = menu.get_link();
         String menuId = menu.get_id();
         Utilties.showWebLinkScreen(NewEditGroupScreen.this,link,menuId);
         
      }else if (id == R.id.nav_web_link3) {
         WebMenu menu = Constants._webMenuStore.elementAt(2);
         String link = menu.get_link();
         String menuId = menu.get_id();
         Utilties.showWebLinkScreen(NewEditGroupScreen.this,link,menuId);
      }
      // Reached for every item, including unknown ids, so the drawer always closes after a
      // selection.
      DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
      drawer.closeDrawer(GravityCompat.START);
      return true;
   }
   private void showProfileScreen(){
      Utilties.showProfileScreen(NewEditGroupScreen.this);
      DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
      drawer.closeDrawer(GravityCompat.START);
   }

	/**
	 * This function initializes the screen components
	 */
	private void initializeComp() {
		// All setup shares one try, so an exception partway leaves the later fields unset, such as
		// the header views.
		try{
         
         Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
         setSupportActionBar(toolbar);
         DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
         ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
         drawer.setDrawerListener(toggle);
         toggle.syncState();
         
         NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
  
			// 50 dp in pixels for this display, used as the square Picasso resize target; at
			// density 2.0 it is 100 px.
			imgDim = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());

			emptyListLabel = (TextView)findViewById(R.id.emptyListLabel);
			inviteButton = (Button)findViewById(R.id.inviteButton);
			inviteButton.setOnClickListener(this);
			_editImage = (CircleImageView)findViewById(R.id.editImage);
			_editImage.setOnClickListener(this);
			
			_submitButton = (ImageView)findViewById(R.id.submitButton);
			_submitButton.setOnClickListener(this);
			
			_nameField = (TextInputEditText)findViewById(R.id.nameField);
			_descriptionField = (TextInputEditText)findViewById(R.id.descriptionField);
			_nameManager = (RelativeLayout)findViewById(R.id.nameManager);
			_nameManager.setOnClickListener(this);
			
			_radioPublic = (RadioButton)findViewById(R.id.radioPublic);
			_radioPrivate = (RadioButton)findViewById(R.id.radioPrivate);

			_list = (RecyclerView)findViewById(R.id.list);
			// create an Object for Adapter
         _mAdapter = new InviteMemberListAdapter(_listStore);  
         final LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
         _list.setLayoutManager(layoutManager);
         
         DividerItemDecoration itemDecor = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
         _list.addItemDecoration(itemDecor);
         _list.setItemAnimator(new DefaultItemAnimator());
         // set the adapter object to the Recyclerview
         _list.setAdapter(_mAdapter); 
			
			// Edit mode fills the form from the group; a group type of "1", compared ignoring
			// case, checks public, and any other value checks private.
			if(_group != null){
				_nameField.setText(_group.getName());
				_descriptionField.setText(_group.getDescription());
				setImage(_group.getImageUrl());
				if(_group.getGroupType().equalsIgnoreCase("1")){
					_radioPublic.setChecked(true);
				}else{
					_radioPrivate.setChecked(true);
				}
			}else{
			   // A new group starts with the pic_edit placeholder.
			   setImage("");
			}
			setLayout();
			
	      //Navigation View
	      try{
	         navigationView.setNavigationItemSelectedListener(this);
	         Menu menu = navigationView.getMenu();
	         // The i-th stored web menu titles drawer item WEB_LINK_MENU_ITEM_INDEX + i, so the
	         // web-link items must be consecutive in the menu.
	         for(int i=0;i<Constants._webMenuStore.size();i++){
	            menu.getItem(i + Constants.WEB_LINK_MENU_ITEM_INDEX).setTitle(Constants._webMenuStore.elementAt(i).get_title());
	         }
	         // Runs after titling, so only the items beyond the stored menus are removed.
	         removeWebMenus(menu);
	      }catch(Exception e){
	         System.out.println("Exception: "+e +" ::MyGroupScreen::initializeComp_1");
	      }
	      // The casts follow the header layout's child order: row 0 holds the profile block
	      // (image, then name) and the count block (label at child 1). Reordering those views
	      // breaks them.
	      LinearLayout headerManager = (LinearLayout)navigationView.getHeaderView(0);
	      RelativeLayout row1 = (RelativeLayout)headerManager.getChildAt(0);
	      headerManager.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
               showProfileScreen();
               
            }
         });
	      LinearLayout profileManager = (LinearLayout)row1.getChildAt(0);
	      LinearLayout simrancountManager = (LinearLayout)row1.getChildAt(1);
	      _profileImage = (CircleImageView)profileManager.getChildAt(0);
	      _profileNameLabel =  (TextView)profileManager.getChildAt(1);
	      _simranCountLabel =  (TextView)simrancountManager.getChildAt(1);
			
		}catch(Exception e){
			System.out.println("Exception: "+e +" ::NewEditGroupScreen::initializeComp");
		}
	}
	/**
	 * Toggles the selected flag of the user at a position and redraws only that row; positions
	 * outside the list are ignored. sendRequestToCreateGroup reads this flag to build the
	 * invitation.
	 */
	private void selectAction(int position){
		if(position >= 0 && position < _listStore.size()){
			User user = _listStore.get(position);
			if(user.isSelected()){
				user.setSelected(false);
			}else{
				user.setSelected(true);
			}
			_listStore.set(position, user);
			_mAdapter.notifyItemChanged(position);
		}
	}
	/**
	 * Sizes mainManager to the screen height minus the title, linker and bottom bars, read from
	 * their layout params. For example, 1920 − (150 + 100 + 170) gives 1500. This relies on those
	 * bars having fixed pixel heights in their params.
	 */
	private void setLayout() {
		try{
			
			// Must run first so that Constants._screenHeight holds the current height.
			Utilties.setScreenDim(NewEditGroupScreen.this);
			
			int screenHeight = Constants._screenHeight;
			
			int titleHeight = ((RelativeLayout.LayoutParams)((RelativeLayout)findViewById(R.id.titleManager)).getLayoutParams()).height;
         int linkerHeight = ((RelativeLayout.LayoutParams)((RelativeLayout)findViewById(R.id.linkerManager)).getLayoutParams()).height;
			int bottomHeight = ((RelativeLayout.LayoutParams)((RelativeLayout)findViewById(R.id.bottomManager)).getLayoutParams()).height;
			
			RelativeLayout mainManager = (RelativeLayout)findViewById(R.id.mainManager);
			RelativeLayout.LayoutParams vp = (RelativeLayout.LayoutParams) mainManager.getLayoutParams();
			vp.height = screenHeight - (titleHeight+bottomHeight+linkerHeight);
			mainManager.setLayoutParams(vp);
			
		}catch(Exception e){
			System.out.println("Exception: "+e +" ::NewEditGroupScreen::setLayout");
		}
	}
	
	/**
	 * Chooses the picture source. A path containing "http" loads as a URL with the avatar
	 * placeholder, any other non-empty path loads as a local file, and an empty path shows the
	 * pic_edit drawable. Every request is an imgDim square, center-cropped and tagged with this
	 * activity for the pause and resume in onPause and onResume.
	 */
	private void setImage(String path){
		if(path.indexOf("http") >= 0){
			if(path.length() > 0){
				RequestCreator item = Picasso.with(this).load(path);
				item.placeholder(R.drawable.avatar)
				.resize(imgDim, imgDim).centerCrop().tag(this).noFade().into(_editImage);
			}
		}else{
			if(path.length() > 0){
				RequestCreator item = Picasso.with(this).load(new File(path));
				item.placeholder(R.drawable.pic_edit)
				.resize(imgDim, imgDim).centerCrop().tag(this).noFade().into(_editImage);
			}else{
				RequestCreator item = Picasso.with(this).load(R.drawable.pic_edit);
				item.resize(imgDim, imgDim).tag(this).centerCrop().noFade().into(_editImage);
			}
		}
	}
	//Local function
	private void loadAppUserList() {
		// Shows a cancelable spinner and then starts the request; the empty cancel listener means
		// cancelling only hides the spinner while the request carries on.
		try{
			ProgressDialog pDiog = new ProgressDialog(NewEditGroupScreen.this, ProgressDialog.THEME_HOLO_LIGHT);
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
		}catch(Exception e){
			System.out.println("Exception: "+e +" ::SignUpScreen::loadAppUserList");
		}
	}
	/**
	 * Fetches the contact list for the logged user. A null response dismisses the spinner and
	 * shows the connection error. Otherwise the list is parsed, swapped in, and the screen
	 * refreshed. An exception shows a generic retry message.
	 */
	private void sendRequestToLoadAppUserList(final ProgressDialog pDiog) {
		HTTPThread aThread = new HTTPThread() {
			public void run() {
				try{
					String url = Constants.URL_GET_USER_CONTACTS_LIST+"&user_id="+Constants._loggedUser.getId();
					byte[] response = HTTPClient.getViaHttpConnection(url, this);
					if(response == null){
						closeStatusScreen(pDiog);
						showDialog(Constants.CONNECTION_ERROR);
					}else{
						// Parsing fills a separate list, so the background thread never writes to
						// the list the adapter is showing.
						final List<User> parsed = new ArrayList<User>();
						ResponseParser.parseAppUserList(new String(response),parsed);
						// The list the adapter reads changes on the UI thread only.
						runOnUiThread(new Thread() {
							public void run() {
								_listStore.clear();
								_listStore.addAll(parsed);
							}
						});
						closeStatusScreen(pDiog);
						// refreshScreen is also posted to the UI thread after the swap, so it runs
						// after it in queue order and notifyDataSetChanged sees the new contents.
						refreshScreen();
					}	
				}catch (Exception e) {
					closeStatusScreen(pDiog);
					showDialog("Something went wrong. Please try again.");
					System.out.println("Exception: "+e +" ::SignUpScreen::sendRequestToLoadAppUserList");
				}
			}
		};
		// Tagged with this activity; finish passes the same activity to
		// Utilties.cancelAllThreadsImageRequests.
		aThread.setTag(this);
		ThreadMananger tmanager = ThreadMananger.getInstance();
		// A manager that reports it is not running is discarded and a fresh instance obtained. The
		// thread is queued, and the manager is started only if it is still not running, so a
		// running manager is never started twice.
		if (tmanager.getThreadState() == false) {
			ThreadMananger.destroyObj();
			tmanager = ThreadMananger.getInstance();
		}
		tmanager.add(aThread);
		if (tmanager.getThreadState() == false) {
			tmanager.setThreadState(true);
			tmanager.start();
		}
	}
	
	//Local function
	private void closeStatusScreen(final ProgressDialog dialog){
		runOnUiThread(new Thread() {
			public void run() {
				if(dialog != null){
					dialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * Background threads use this; code already on the UI thread, such as submitAction, calls
	 * showDialog1 directly.
	 */
	private void showDialog(final String msg){
		runOnUiThread(new Thread() {
			public void run() {
				showDialog1(msg);
			}
		});
	}
	private void showDialog1(String msg){
		// Builds a "Warning" alert whose OK button only closes it; any exception while building or
		// showing it is swallowed, and then no alert appears.
		try{
			DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int whichButton) { 
				} 
			};  
			AlertDialog alrt = new AlertDialog.Builder(NewEditGroupScreen.this).setPositiveButton("OK", okListener) .create(); 
			alrt.setIcon(R.drawable.ic_launcher);
			alrt.setTitle("Warning");
			alrt.setMessage(msg);
			alrt.show();
		} catch(Exception e){}
	}
	
	/**
	 * Posted to the UI thread; the empty-list label and the invite button are shown only when the
	 * list has no entries.
	 */
	private void refreshScreen(){
		runOnUiThread(new Thread() {
			public void run() {
			   _mAdapter.notifyDataSetChanged();
				System.out.println("_listStore.size() = " + _listStore.size());
				if(_listStore.size() == 0){
					emptyListLabel.setVisibility(View.VISIBLE);
					inviteButton.setVisibility(View.VISIBLE);
				}else{
					emptyListLabel.setVisibility(View.GONE);
					inviteButton.setVisibility(View.GONE);
				}
			}
		});
	}
	private void groupImageAction(){
		try{
			// The picker's result comes back through onActivityResult under a request code other
			// than CROP_PIC_REQUEST_CODE, which leads on to cropping.
			ImagePicker.pickImage(NewEditGroupScreen.this);
		}catch(Exception e){
			System.out.println("Exception: "+e +" ::NewEditGroupScreen::groupImageAction");
		}
	}
	/**
	 * A blank or whitespace-only name stops the submit with a warning and focuses the field; the
	 * description may be empty.
	 */
	private void submitAction(){
		try{
			Utilties.hideKeyboard(NewEditGroupScreen.this, _nameField);
			String name = _nameField.getEditableText().toString().trim();
			if(name.length() == 0){
				showDialog1("Please enter name of the group.");
				_nameField.requestFocus();
				return;
			}
			int gropType = 0;
			if(_radioPublic.isChecked()){
				gropType = 1;
			}
			String description = _descriptionField.getEditableText().toString().trim();
			ProgressDialog pDiog = new ProgressDialog(NewEditGroupScreen.this, ProgressDialog.THEME_HOLO_LIGHT);
			pDiog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDiog.setMessage("Please wait...");
			pDiog.setCancelable(true);
			pDiog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
				}
			});
			pDiog.show();
			sendRequestToCreateGroup(pDiog,name,description,gropType);
		}catch(Exception e){
			System.out.println("Exception: "+e +" ::NewEditGroupScreen::submitAction");
		}
	}
	/**
	 * In edit mode it posts group_id to the update URL, otherwise it posts the logged user_id to
	 * the create URL; both send the name, description and type. The first parsed group then
	 * receives the invitation and, if a picture was chosen, the upload.
	 */
	private void sendRequestToCreateGroup(final ProgressDialog pDiog, final String name, final String description, final int groupType) {
		HTTPThread aThread = new HTTPThread() {
			public void run() {
				try{
					byte[] response = null;
					if(_group != null){
					   String strUrl = Constants.URL_UPDATE_GROUP_INFO;
					   FormBody.Builder formb = new FormBody.Builder();
						formb.add("group_id", _group.getId());
						formb.add("group_name", name);
						formb.add("group_description", description);
						formb.add("group_type", ""+groupType);
						response = HTTPClient.getViaHttpPostConnection(strUrl,formb.build(),null);
					}else{
						String strUrl = Constants.URL_CREATE_GROUP;
						FormBody.Builder formb = new FormBody.Builder();
						formb.add("user_id", Constants._loggedUser.getId());
						formb.add("group_name", name);
						formb.add("group_description", description);
						formb.add("group_type", ""+groupType);
						response = HTTPClient.getViaHttpPostConnection(strUrl,formb.build(),null);
					}
					if(response == null){
						closeStatusScreen(pDiog);
						showDialog(Constants.CONNECTION_ERROR);
					}else{
						Vector<Group> createdGroups = ResponseParser.parseCreateGroupData(new String(response));
						// An empty parse result means the server returned no group, so nothing
						// more is sent.
						if(createdGroups.isEmpty() == true){
							closeStatusScreen(pDiog);
							showDialog("Something went wrong. Please try again.");
						}else{
							// Joins the ids of selected users with commas. For example, ids 12 and
							// 40 give "12,40", which URL-encodes to "12%2C40".
							String userIds = "";
							for(int i=0;i<_listStore.size();i++){
								User u = _listStore.get(i);
								if(u.isSelected() == true){
									if(userIds.length() == 0){
										userIds = u.getId();
									}else{
										userIds = userIds+","+u.getId();
									}
								}
							}
							String strUrl = Constants.URL_SEND_GROUP_JOIN_INVITATION+"&user_to_id="+URLEncoder.encode(userIds,"UTF-8")+"&user_from_id="+Constants._loggedUser.getId()+"&group_id="+createdGroups.elementAt(0).getId();
							// The invitation is sent even when no user is selected, and its
							// response is not checked.
							HTTPClient.getViaHttpConnection(strUrl,null);
							// The group exists from here, so a press after a failed picture updates it
							// instead of creating another.
							_group = createdGroups.elementAt(0);
							// On success the upload closes the screen itself; without a picture
							// the screen closes here.
							if(_imagePath.length() > 0){
								imageSaving(pDiog,_imagePath,createdGroups.elementAt(0).getId());
							}else{
								closeStatusScreen(pDiog);
								closeScreen1();
							}
						}	
					}	
				}catch (Exception e) {
					// Exceptions only dismiss the spinner and show no message.
					closeStatusScreen(pDiog);
					System.out.println("Exception: "+e +" ::NewEditGroupScreen::sendRequestToCreateGroup");
				}
			}
		};
		aThread.setTag(this);
		ThreadMananger tmanager = ThreadMananger.getInstance();
		if (tmanager.getThreadState() == false) {
			ThreadMananger.destroyObj();
			tmanager = ThreadMananger.getInstance();
		}
		tmanager.add(aThread);
		if (tmanager.getThreadState() == false) {
			tmanager.setThreadState(true);
			tmanager.start();
		}
	}
	private void imageSaving(final ProgressDialog pDiog,final String imagePath, final String groupId){
		try{
			System.out.println("imagePath = "+imagePath);
			ImageLoader imageLoader = ImageLoader.getInstance();
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.resetViewBeforeLoading(true)
			.build();
			imageLoader.loadImage("file://"+imagePath,options,new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					try{
						sendRequestToPostPhoto(pDiog,imagePath,loadedImage,groupId,"");
					}catch(Exception e){}
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,  FailReason failReason) {
					closeStatusScreen(pDiog);
					showDialog("Unable to read image. Please try again.");
				}
			});
		}catch(Exception e){}
	}
	// Uploads the image in base64 chunks of at most 1 MB each
	private void sendRequestToPostPhoto(final ProgressDialog pDiog, final String path, final Bitmap loadedImage, final String groupId,final String status) {
		if(loadedImage == null){
			return;
		}
		try{
			// Each read fills at most this 1048576-byte buffer, which sets the chunk size.
			byte[] buffer = new byte[1048576];
			File imageFile = new File(path);
			// The original file size only picks the quality: above 1048576 bytes it is 90,
			// otherwise 100.
			long imgSize = imageFile.length();
			int quality=100;
			if(imgSize > 1048576L){
				quality = 90;
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// A .png name keeps PNG, which is lossless, so Android ignores the quality value for
			// it; every other name is re-encoded as JPEG.
			if(imageFile.getName().toLowerCase().endsWith(".png")){
				loadedImage.compress(Bitmap.CompressFormat.PNG, quality , baos );
			}else{
				loadedImage.compress(Bitmap.CompressFormat.JPEG, quality , baos );
			}
			byte[] imageBytes = baos.toByteArray();
			InputStream imageStream = new ByteArrayInputStream(imageBytes);
			// The chunk count is worked out from the re-encoded bytes. 2,500,000 bytes gives 2
			// full chunks plus a remainder of 402,848, so 3. Exactly 1048576 bytes gives 1.
			imgSize = imageBytes.length;
			int totalPacket = 0;
			if(imgSize < 1048576){
				totalPacket = 1;
			}else{
				int size = (int) imgSize;
				int chunks = size/1048576;
				int remainder = size%1048576;
				if(remainder > 0){
					chunks = chunks+1;
				}
				totalPacket = chunks;
			}
			
			// One name built from the current time is sent with every chunk of this upload,
			// whatever the format.
			String imageName = System.currentTimeMillis()+".jpg";
			int chunkNo=0;
			byte chunk_data[];
			
			int length = 0;
			
			// Reading a ByteArrayInputStream fills the whole buffer while bytes remain, so the
			// chunk sizes match totalPacket. The final read returns −1 and is not posted, so the
			// current_chunk values run from 1 to totalPacket.
			while(length >= 0){
				chunkNo++;
				ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
			    length = imageStream.read(buffer); 
			    System.out.println("length = "+length);
			    if(length > 0){
			    	baos1.write(buffer,0,length);
		    		chunk_data	= baos1.toByteArray();
		    		String chunkBase64String = Base64.encodeToString(chunk_data, Base64.DEFAULT);
		    		String strUrl = Constants.URL_ADD_GROUP_IMAGE;
					FormBody.Builder formb = new FormBody.Builder();
					formb.add("group_id",groupId);
					formb.add("user_id", "0");
					formb.add("mode", status);
					formb.add("total_chunk", ""+totalPacket);
					formb.add("current_chunk", ""+chunkNo);
					formb.add("decode", "1");
					formb.add("image_name", imageName);
					formb.add("chunk_data", chunkBase64String);
					byte[] response = HTTPClient.uploadImageViaHttpPostConnection(strUrl,formb.build());
					// A null response, or one containing "error", stops the remaining chunks and
					// leaves the screen open. Because _group is already set, pressing submit again
					// updates the group rather than creating another.
					if(response == null || new String(response).indexOf("error") >= 0){
						closeStatusScreen(pDiog);
						showDialog("Something went wrong. Please try again.");
						return;
					}
					try{
						// Waits 10 ms before the next chunk is posted.
						Thread.sleep(10);
					}catch (Exception ee){}
			    }
			}
			// Reached only after every chunk was accepted.
			closeStatusScreen(pDiog);
			closeScreen1();
		}catch (Exception e) {
			closeStatusScreen(pDiog);
			System.out.println("Exception: "+e +" ::NewsFeedScreen::sendRequestToLoadNewsFeedList");
		}
	}
	private void closeScreen1(){
	   // The toast and the close run on the UI thread; the same text is shown after an update.
	   runOnUiThread(new Runnable() {
	      
	      @Override
	      public void run() {
	         Toast.makeText(getApplicationContext(), "Group has been created", Toast.LENGTH_LONG).show();
	         closeScreen();
	      }
	   });
	}
	/**
	 * Asks the system crop activity for a 1:1 crop scaled to 700×700, returned as a bitmap under
	 * "data" with CROP_PIC_REQUEST_CODE. If no activity handles it, a toast is shown and the
	 * picture is unchanged.
	 */
	private void doCrop(Uri picUri){
		try {
	        Intent cropIntent = new Intent("com.android.camera.action.CROP");
	        cropIntent.setDataAndType(picUri, "image/*");
	        cropIntent.putExtra("crop", "true");
	        cropIntent.putExtra("aspectX", 1);
	        cropIntent.putExtra("aspectY", 1);
	        cropIntent.putExtra("outputX", 700);
	        cropIntent.putExtra("outputY", 700);
	        cropIntent.putExtra("return-data", true);
	        startActivityForResult(cropIntent, CROP_PIC_REQUEST_CODE);
	    }catch(ActivityNotFoundException anfe){
	        String errorMessage = "Whoops - your device doesn't support the crop action!";
	        Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
	        toast.show();
	    }
	}
	/**
	 * Stores the bitmap in the MediaStore image collection with the title "Title" and returns its
	 * content URI, or null when the insert fails.
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
    String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
    return path == null ? null : Uri.parse(path);
	}
	/**
	 * Reads the DATA column of the first row returned for the URI, which holds the file path.
	 */
	private static String getRealPathFromURI(Activity a,Uri contentUri) {
    String[] proj = { MediaStore.Images.Media.DATA };
    Cursor cursor = a.managedQuery(contentUri, proj, null, null, null);
    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    cursor.moveToFirst();
    return cursor.getString(column_index);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A crop result saves the bitmap to MediaStore, resolves it to a file path, stores it in
		// _imagePath and previews it. A cancelled crop, or one without "data", leaves the earlier
		// picture.
		if(requestCode == CROP_PIC_REQUEST_CODE){
	      if (resultCode == RESULT_OK && null != data && data.hasExtra("data")) {
	        Bundle extras = data.getExtras();
	        Bitmap thePic = extras.getParcelable("data");
	        Uri selectedImageUri = getImageUri(NewEditGroupScreen.this, thePic);
	        if(selectedImageUri == null){
	        	showDialog("Unable to read image. Please try again.");
	        	return;
	        }
	        _imagePath = selectedImageUri.toString();
	        // A content URI is turned into a file path, because setImage and imageSaving both load
	        // the picture from a local file.
	        if(_imagePath.indexOf("content://") >= 0){
	        	_imagePath = getRealPathFromURI(NewEditGroupScreen.this,selectedImageUri);
	        }
            setImage(_imagePath);
	      }
		}else{
	      // Any other request code is treated as a picker result; a URI is passed on to cropping,
	      // and null is ignored.
	      Uri selectedImageUri = ImagePicker.getImagePath(this, requestCode, resultCode, data);
	      if(selectedImageUri != null){
	         doCrop(selectedImageUri);
	      }
		}
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on view identity; exceptions from the actions are printed and otherwise
		// ignored.
		try{
			if(v == _editImage){
			   groupImageAction();
			}else if(v == inviteButton){
				Utilties.showInviteFriendsScreen(NewEditGroupScreen.this);
			}else if(v == _submitButton){
				submitAction();
			}else if(v == _nameManager){
				Utilties.showKeyboard(NewEditGroupScreen.this,_nameField);
			}
		}catch(Exception e){
			System.out.println("Exception: "+e +" ::NewEditGroupScreen::onClick");
		}
	}
	@Override
	public void finish() {
		// Every path that closes this screen passes through here, so work tagged with this
		// activity is cancelled first.
		Utilties.cancelAllThreadsImageRequests(this);
		super.finish();
	}
	private void closeScreen() {
		finish();
		// Swaps the default exit animation for a slide, applied right after finish.
		overridePendingTransition(R.anim.activity_slide_in_left,R.anim.activity_slide_out_right);
	}
	@Override
   public void onBackPressed() {
      DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
      // An open drawer takes the back press; otherwise the activity leaves the shared store and
      // closes.
      if (drawer.isDrawerOpen(GravityCompat.START)) {
          drawer.closeDrawer(GravityCompat.START);
      } else {
         super.onBackPressed();
         removeScreenReference();
         closeScreen();
      }
   }
   @Override
	public void onResume() {
		super.onResume();
		try {
			// Resumes the Picasso requests tagged with this activity in setImage.
			Picasso.with(this).resumeTag(this);
		} catch (Exception e) {
		}
	}
	@Override
	public void onPause() {
		try {
			// Pauses this activity's tagged image requests before the base pause runs.
			Picasso.with(this).pauseTag(this);
		} catch (Exception e) {
		}
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// Detaches drawables and empties every view group from RootView down, then asks for
		// garbage collection.
		super.onDestroy();
		View view = (View) findViewById(R.id.RootView);
		unbindDrawables(view);
		System.gc();
	}
	/**
	 * Clears each background's callback so drawables stop referring to their views, visiting the
	 * children before removing them. Exceptions are swallowed, so a failure leaves the rest of
	 * that subtree as it was.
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
}
