package com.valdano.source;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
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

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputEditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONObject;

public class HomeScreen extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{
	private TextView _mySimranCount;
	private TextView _todaySimranOcunt;
	private TextView _waheGuruLabel;
	private TextInputEditText _simranField;
	private TextWatcher _textWatcher;
	private int highlightColor = Color.rgb(59,89,153);
	private String waheguruStr="WAHEGURU";
	private String waheguruConditionCheckStr="waheguru";
	private int _mySimranCountInt;
	private int _todayCount;
	private int _currentSimranCount;
	private CircleImageView _profileImage;
	private TextView _profileNameLabel;
	private TextView _simranCountLabel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_screen);
		overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
		Constants._homeScreen=this;
		_todayCount=Utilties.getTodaySimran(this);
		try{
			Tracker t = ((ValdaNoApp) getApplication()).getTracker(ValdaNoApp.TrackerName.APP_TRACKER);
			t.enableAdvertisingIdCollection(true);
			t.setScreenName("HomeScreen");
			t.send(new HitBuilders.AppViewBuilder().build());
		}catch(Exception e){}
		initializeComp();
		refreshSimranInfo();
	}
	private void isAlreadyAddedInStore(){
		int size=Constants._activityStore.size();
		int index=-1;
		for(int i=0;i<size;i++){
			if(Constants._activityStore.elementAt(i) instanceof HomeScreen){
				index=i;
				break;
			}
		}
		if(index < 0){
			Constants._activityStore.addElement(this);
		}else{
			Constants._activityStore.setElementAt(this,index);
		}
	}
	private void removeScreenReference(){
		int size=Constants._activityStore.size();
		int index=-1;
		for(int i=0;i<size;i++){
			if(Constants._activityStore.elementAt(i) instanceof HomeScreen){
				index=i;
				break;
			}
		}
		if(index >= 0){
			Constants._activityStore.removeElementAt(index);
		}
	}
	@Override
	public void onNewIntent(final Intent intent){
		try{
			loadScreenInfo();
		}catch(Exception e){}
	}
	@Override
	public void onStop(){
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		Utilties.hideKeyboard(this,_simranField);
	}
	@Override
	public void onStart(){
		super.onStart();
		Utilties.checkForUpgrade(this);
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		loadScreenInfo();
		_simranField.performClick();
	}
	private void loadScreenInfo(){
		try{
			setTodaySimran();
		}catch(Exception e){}
		try{
			Utilties.loadUserDetail(getApplicationContext(),Constants._loggedUser.getId());
			setProfileInfo();
		}catch(Exception e){}
	}
	void setProfileInfo(){
		Utilties.setProfileInfo(this, _profileImage, _profileNameLabel, _simranCountLabel);
	}
	// shows the logged user's totals; may be called from a background thread
	void refreshSimranInfo(){
		runOnUiThread(
			new Runnable(){
				public void run(){
					try{
						_mySimranCountInt=Integer.parseInt(Constants._loggedUser.getSimranCount())+_currentSimranCount;
						setInfo(""+_mySimranCountInt);
						setProfileInfo();
					}catch(Exception e){
						System.out.println("Exception: "+e+" ::HomeScreen::refreshSimranInfo");
					}
				}
			});
	}
	private void removeWebMenus(Menu menu){
		try{
			int webSize=Constants._webMenuStore.size();
			if(webSize< Constants.MAX_WEB_MENUS){ 
				if(webSize== 1){
					menu.removeItem(menu.getItem(menu.size()-1).getItemId());
					menu.removeItem(menu.getItem(menu.size()-1).getItemId());
				}else if(webSize== 2){
					menu.removeItem(menu.getItem(menu.size()-1).getItemId());
				}else if(webSize== 0){
					menu.removeItem(menu.getItem(menu.size()-1).getItemId());
					menu.removeItem(menu.getItem(menu.size()-1).getItemId());
					menu.removeItem(menu.getItem(menu.size()-1).getItemId());
				}
			}
		}catch(Exception e){}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.right_side_menu, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id == R.id.action_settings){
			Utilties.showSettingsScreen(this);
			return true;
		}else if(id == R.id.action_feedback){
			Utilties.showFeedbackScreen(this);
			return true;
		}else if(id == R.id.action_logout){
			Utilties.logoutAction(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public boolean onNavigationItemSelected(MenuItem item){
		// Handle navigation view item clicks here.
		int id = item.getItemId();
		if(id == R.id.nav_new_group){
			Utilties.showCreateGroupScreen(this);
			isAlreadyAddedInStore();
		}else if(id == R.id.nav_my_groups){
			Utilties.showMyGroupScreen(this);
			isAlreadyAddedInStore();
		}else if(id == R.id.nav_open_groups){
			Utilties.showOpenGroupScreen(this);
			isAlreadyAddedInStore();
		}else if(id == R.id.nav_group_requests){
			Utilties.showJoinGroupRequestScreen(this);
			isAlreadyAddedInStore();
		}else if(id == R.id.nav_invite_friends){
			Utilties.showInviteFriendsScreen(this);
		}else if(id == R.id.nav_web_link){
			WebMenu wm=Constants._webMenuStore.elementAt(0);
			Utilties.showWebLinkScreen(this,wm.get_link(),wm.get_id());
		}else if(id == R.id.nav_web_link2){
			WebMenu wm=Constants._webMenuStore.elementAt(1);
			Utilties.showWebLinkScreen(this,wm.get_link(),wm.get_id());
		}else if(id ==R.id.nav_web_link3 ){
			WebMenu wm=Constants._webMenuStore.elementAt(2);
			Utilties.showWebLinkScreen(this,wm.get_link(),wm.get_id());
		}
		DrawerLayout drawer=(DrawerLayout)findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}
	private void showProfileScreen(){
		Utilties.showProfileScreen(this);
		DrawerLayout drawer=(DrawerLayout)findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
	}
	private void initializeComp(){
		try{
			_mySimranCount=(TextView)findViewById(R.id.mySimranCount);
			_todaySimranOcunt=(TextView)findViewById(R.id.todaySimranOcunt);
			_waheGuruLabel=(TextView)findViewById(R.id.waheGuruLabel);
			_simranField=(TextInputEditText)findViewById(R.id.simranField);
			_simranField.setCustomSelectionActionModeCallback(new ActionMode.Callback(){
					@Override
					public boolean onActionItemClicked(ActionMode mode,MenuItem menuItem){
						return false;
					}
					@Override
					public boolean onCreateActionMode(ActionMode mode,Menu menu){
						return false;
					}
					@Override
					public void onDestroyActionMode(ActionMode mode){}
					@Override
					public boolean onPrepareActionMode(ActionMode mode,Menu menu){
						return false;
					}
				});
			setTextChangeListner();
			InputFilter[] filterArray = new InputFilter[1];
			filterArray[0] = new InputFilter.AllCaps();
			_simranField.setFilters(filterArray);
			Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			DrawerLayout drawer=(DrawerLayout)findViewById(R.id.drawer_layout);
			ActionBarDrawerToggle toggle=new ActionBarDrawerToggle(
				this,drawer,toolbar,R.string.navigation_drawer_open,R.string.navigation_drawer_close);
			drawer.setDrawerListener(toggle);
			toggle.syncState();
			//marque
			TextView tv=(TextView)findViewById(R.id.marqueText);
			tv.setText(Utilties.getMarqueeText(getApplicationContext()));
			MarqueeLayout ml=(MarqueeLayout)findViewById(R.id.marque_scrolling_text);
			ml.setDuration(10000);
			ml.startAnimation();
			setLayout();
			//navigation menu
			NavigationView navigationView=(NavigationView)findViewById(R.id.nav_view);
			try{
				navigationView.setNavigationItemSelectedListener(this);
				Menu menu=navigationView.getMenu(); 
				for(int i=0;i<Constants._webMenuStore.size() && i<Constants.MAX_WEB_MENUS;i++){
					menu.getItem(i+Constants.WEB_LINK_MENU_ITEM_INDEX).setTitle(Constants._webMenuStore.elementAt(i).get_title());
				}
				removeWebMenus(menu); 
			}catch(Exception e){
				System.out.println("Exception: "+e+" ::HomeScreen::initializeComp_1");
			}
			LinearLayout ln=(LinearLayout)navigationView.getHeaderView(0);
			RelativeLayout rl=(RelativeLayout)ln.getChildAt(0);
			ln.setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View view){
						showProfileScreen();
					}
				});
			LinearLayout nameAndPic=(LinearLayout)rl.getChildAt(0);
			LinearLayout countLayout=(LinearLayout)rl.getChildAt(1);
			_profileImage=(CircleImageView)nameAndPic.getChildAt(0);
			_profileNameLabel=(TextView)nameAndPic.getChildAt(1);
			_simranCountLabel=(TextView)countLayout.getChildAt(1);
		}catch(Exception e){
			System.out.println("Exception: "+e+" ::HomeScreen::initializeComp");
		}
	}
	private void setLayout(){
		try{
			Utilties.setScreenDim(this);
			int reqHeight=Constants._screenHeight;
			int titleHeight=((RelativeLayout.LayoutParams)((RelativeLayout)findViewById(R.id.titleManager)).getLayoutParams()).height;
			int linkerHeight=((RelativeLayout.LayoutParams)((RelativeLayout)findViewById(R.id.linkerManager)).getLayoutParams()).height;
			int bottomHeight=((RelativeLayout.LayoutParams)((RelativeLayout)findViewById(R.id.bottomManager)).getLayoutParams()).height;
			//set layout size
			RelativeLayout rl=(RelativeLayout)findViewById(R.id.mainManager);
			RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)rl.getLayoutParams();
			lp.height=reqHeight-titleHeight-bottomHeight-linkerHeight;
			rl.setLayoutParams(lp);
		}catch(Exception e){
			System.out.println("Exception: "+e+" ::HomeScreen::setLayout");
		}
	}
	private void setInfo(String yourSimran){
		try{
			_mySimranCount.setText("Your Simran: "+yourSimran);
		}catch(Exception e){
			System.out.println("Exception: "+e+" ::HomeScreen::setInfo");
		}
	}
	private void setTodaySimran(){
		try{
			_todaySimranOcunt.setText("Today's Simran: "+_todayCount);
		}catch(Exception e){
			System.out.println("Exception: "+e+" ::HomeScreen::setTodaySimran");
		}
	}
	private void checkCharcters(String str){
		boolean charOk=false;
		if(waheguruConditionCheckStr.indexOf(str.toLowerCase())== 0){
			charOk=true;
		}
		if(charOk){
			_waheGuruLabel.setText(getFormatedText(waheguruStr,str));
			if(waheguruStr.equalsIgnoreCase(str)){
				_todayCount++;
				_currentSimranCount++;
				_mySimranCountInt++;
				//wait and then update
				Handler handler=new Handler();
				handler.postDelayed(
					new Runnable(){
						public void run(){
							_simranField.setText("");
							_waheGuruLabel.setText(getFormatedText(waheguruStr,""));
							setInfo(""+_mySimranCountInt);
							setTodaySimran();
						}
					},500);
			}else{
				_waheGuruLabel.setText(getFormatedText(waheguruStr,str),TextView.BufferType.SPANNABLE);
			}
		}else{
			// drop the last typed character, which does not continue the word
			clearTextChangeListner();
			str=str.substring(0,str.length()-1);
			_simranField.setText(str);
			_simranField.setSelection(str.length());
			setTextChangeListner();
		}
	}
	private void setTextChangeListner(){
		_textWatcher=new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s,int start,int before,int count){
				checkCharcters(s.toString());
			}
			@Override
			public void afterTextChanged(Editable editable){}
			@Override
			public void beforeTextChanged(CharSequence s,int start,int count,int after){}
		};
		_simranField.addTextChangedListener(_textWatcher);
	}
	private void clearTextChangeListner(){
		_simranField.removeTextChangedListener(_textWatcher);
	}
	private SpannableString getFormatedText(String str,String charMatched){
		SpannableString mSpan = new SpannableString(str);
		int index=str.indexOf(charMatched);
		if(index>=0)
			mSpan.setSpan(new ForegroundColorSpan(highlightColor), index, index+charMatched.length(), 0);
		return mSpan;
	}
	private void updateSimranCount(final Context c,final int count){
		HTTPThread ht=new HTTPThread(){
			public void run(){
				User user=Utilties.getLoginInfo(getApplicationContext());
				SimpleDateFormat df = new SimpleDateFormat("ddHHmmss",Locale.US);
				Date date = new Date();
				int timeStamp=Integer.parseInt(df.format(date));
				int sendResponseToServerFalg=1;
				try{
					byte[] data=null;
					if(user!=null){
						data=HTTPClient.getViaHttpConnection(Constants.URL_UPDATE_SIMRAN_COUNT+
						"&user_id="+user.getId()+
						"&counts="+count+
						"&time_code="+timeStamp,null);
						if(data!=null){
							String response=new String(data);
							int ind=response.toLowerCase().indexOf("error");
							if(ind>=0)
								sendResponseToServerFalg=1;
							else{
								sendResponseToServerFalg=0;
								Utilties.saveTodaySimran(c,count);
							}
						}
					}else
						sendResponseToServerFalg=1;
				}catch(Exception e){
					System.out.println("Exception: "+e+" ::HomeScreen::updateSimranCount");
				}
				if(sendResponseToServerFalg==1){
					//need to store data in file, RealtimeClockListener sends it later
					try{
						JSONObject jsonObj=new JSONObject();
						jsonObj.put("request_id",""+System.currentTimeMillis());
						jsonObj.put("user_id",user.getId());
						jsonObj.put("counts",count);
						jsonObj.put("time_code",timeStamp);
						Utilties.createDirInternalMemory(c);
						String fileName=Constants.APP_INTERNAL_FOLDER+Constants.ADD_INDIVDUAL_SIMARN_COUNTS;
						Vector<String> fileData=Utilties.getOffLineFileResponse(fileName);
						fileData.addElement(jsonObj.toString());
						Utilties.saveContents(fileName,fileData);
					}catch(Exception e1){}
				}
			}
		};
		Utilties.queueThread(ht);
	}
	@Override
	public void onPause(){
		super.onPause();
		if(_currentSimranCount>0){
			updateSimranCount(getApplicationContext(),_currentSimranCount);
			_currentSimranCount=0;
		}
	}
	private void closeScreen(){
		finish();
		overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
	}
	@Override
	public void finish(){
		Constants._homeScreen=null;
		removeScreenReference();
		Utilties.hideKeyboard(this,_simranField);
		Utilties.cancelAllThreadsImageRequests(this);
		super.finish();
		overridePendingTransition(R.anim.activity_slide_in_left,R.anim.activity_slide_out_right);
	}
	@Override
	public void onBackPressed(){
		DrawerLayout drawer=(DrawerLayout)findViewById(R.id.drawer_layout);
		if(drawer.isDrawerOpen(GravityCompat.START)){
			drawer.closeDrawer(GravityCompat.START);
		}else{
			super.onBackPressed();
			closeScreen();
		}
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		unbindDrawables(findViewById(R.id.RootView));
		System.gc();
	}
	private void unbindDrawables(View view){
		try{
			if(view.getBackground()!=null){
				view.getBackground().setCallback(null);
			}
			if(view instanceof ViewGroup){
				for(int i=0;i<((ViewGroup)view).getChildCount();i++){
					unbindDrawables(((ViewGroup)view).getChildAt(i));
				}
				((ViewGroup)view).removeAllViews();
			}
		}catch(Exception e){}
	}
}
