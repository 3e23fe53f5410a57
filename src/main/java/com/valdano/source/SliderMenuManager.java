/*
 * Builds a side-menu panel from an inflated layout, routes every entry to this view's one click
 * handler, and opens the matching screen through an explicit Intent on the hosting context.
 * Construction runs init. init inflates the layout, caches the child views, sizes the panel to 70%
 * of Constants._screenWidth and hides the entry for the screen the menu sits on. setInfo must be
 * called after construction, once Constants._loggedUser is set, to fill the name and picture.
 * Logout clears stored login data, opens the login screen and finishes the activities held in
 * Constants._activityStore.
 */
package com.valdano.source;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Acts as its own OnClickListener, so every wired entry reaches onClick, which tells entries apart
 * by view identity.
 */
public class SliderMenuManager extends RelativeLayout implements
		View.OnClickListener {

	public SliderMenuManager(Context context) {
		super(context);
		// A view built from code has no XML layout attributes, so its width fills the parent and
		// its height wraps the inflated content.
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		init();
	}

	public SliderMenuManager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SliderMenuManager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private CircleImageView _memberImage;
	private TextView _nameLabel;

	/**
	 * Cached once in init after inflation and compared by reference in onClick.
	 */
	private RelativeLayout _profileManager;
	private RelativeLayout _homeButton;
	private RelativeLayout _inviteFriendsButton;
	private RelativeLayout _slideManinManager;
	private RelativeLayout _myGroupsButton;
	private RelativeLayout _settingsButton;
	private RelativeLayout _logoutButton;
	private RelativeLayout _joinGroupRequestButton;
	private RelativeLayout _openGroupsButton;
	private RelativeLayout _newGroupButton;

	/**
	 * Profile image edge in pixels: 100 dp converted with the display density, e.g. 200 px at
	 * density 2.0.
	 */
	private int imgDim;

	private void init() {
		// Inflation must come first, because every findViewById below searches the children it
		// attaches to this view.
		inflate(getContext(), R.layout.slidermenmanagerlayout, this);
		imgDim = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				100, getContext().getResources().getDisplayMetrics());
		_memberImage = (CircleImageView) findViewById(R.id.memberImage);
		_nameLabel = (TextView) findViewById(R.id.nameLabel);
		_profileManager = (RelativeLayout) findViewById(R.id.profileManager);
		_profileManager.setOnClickListener(this);
		_homeButton = (RelativeLayout) findViewById(R.id.homeButton);
		_homeButton.setOnClickListener(this);
		_inviteFriendsButton = (RelativeLayout) findViewById(R.id.inviteFriendsButton);
		_inviteFriendsButton.setOnClickListener(this);
		_settingsButton = (RelativeLayout) findViewById(R.id.settingsButton);
		_settingsButton.setOnClickListener(this);
		_openGroupsButton = (RelativeLayout) findViewById(R.id.openGroupsButton);
		_openGroupsButton.setOnClickListener(this);
		_slideManinManager = (RelativeLayout) findViewById(R.id.slideManinManager);
		LayoutParams relParam = (LayoutParams) _slideManinManager
				.getLayoutParams();
		// Integer percentage of the screen width, e.g. 1080 px gives 1080*70/100 = 756 px;
		// multiplying before dividing keeps the fraction from truncating to zero.
		relParam.width = (Constants._screenWidth * 70) / 100;
		_slideManinManager.setLayoutParams(relParam);
		_logoutButton = (RelativeLayout) findViewById(R.id.logoutButton);
		_logoutButton.setOnClickListener(this);
		_joinGroupRequestButton = (RelativeLayout) findViewById(R.id.joinGroupRequestButton);
		_joinGroupRequestButton.setOnClickListener(this);
		_myGroupsButton = (RelativeLayout) findViewById(R.id.myGroupsButton);
		_myGroupsButton.setOnClickListener(this);
		_newGroupButton = (RelativeLayout) findViewById(R.id.newGroupButton);
		_newGroupButton.setOnClickListener(this);
		// Runs after all lookups, because it hides entries through these fields.
		hideMenuOptions();
		setLayout();
	}

	private void setFocusListner(final ImageView _fieldIcon, View view,
			final int iconID, final int newIconId) {
		try {
			view.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						_fieldIcon.setImageResource(iconID);
						view.performClick();
					} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
						_fieldIcon.setImageResource(newIconId);
					}
					return true;
				}
			});
		} catch (Exception e) {
			System.out.println("Exception: " + e
					+ " ::CheckCustomerDetailScreen::setFocusListner");
		}

	}

	/**
	 * Hides the entry that would reopen the current screen, chosen by the class of the hosting
	 * context. Only the first matching instanceof branch applies. No entry is hidden when the
	 * context is another activity or a wrapper rather than the activity itself.
	 */
	private void hideMenuOptions() {
		try {
			Context context = getContext();
			if (context instanceof HomeScreen) {
				_homeButton.setVisibility(RelativeLayout.GONE);
			} else if (context instanceof SettingScreen) {
				_settingsButton.setVisibility(RelativeLayout.GONE);
			} else if (context instanceof NewEditGroupScreen) {
				_newGroupButton.setVisibility(RelativeLayout.GONE);
			} else if (context instanceof MyGroupScreen) {
				_myGroupsButton.setVisibility(RelativeLayout.GONE);
			} else if (context instanceof JoinGroupRequestScreen) {
				_joinGroupRequestButton.setVisibility(RelativeLayout.GONE);
			} else if (context instanceof InviteFriendScreen) {
				_inviteFriendsButton.setVisibility(RelativeLayout.GONE);
			} else if (context instanceof JoinOpenGroupScreen) {
				_openGroupsButton.setVisibility(RelativeLayout.GONE);
			}
		} catch (Exception e) {
			System.out.println("Exception: " + e
					+ " ::CheckCustomerDetailScreen::setFocusListner");
		}
	}

	private void setLayout() {
	}

	/**
	 * Order matters: stored login data is cleared, then the login screen is started before the old
	 * activities finish, so a new screen is queued while the stack is torn down. An exception
	 * prints and skips the remaining steps.
	 */
	private void logoutAction() {
		try {
			Utilties.clearLoginInfo(getContext());
			Intent targetIntent = new Intent(getContext(), LoginScreen.class);
			getContext().startActivity(targetIntent);
			// The home screen is held outside the activity store and is finished only when a
			// reference is set.
			if (Constants._homeScreen != null)
				Constants._homeScreen.finish();
			closeAllActivities();
		} catch (Exception e) {
			System.out.println("Exception: " + e
					+ " ::SliderMenuManager::logoutAction");
		}
	}

	/**
	 * Each finish has its own try, so one failing activity does not stop the rest. The store is
	 * emptied afterwards, so a second call finds size 0 and does nothing.
	 */
	private void closeAllActivities() {
		try {
			int size = Constants._activityStore.size();
			for (int k = 0; k < size; k++) {
				try {
					Constants._activityStore.elementAt(k).finish();
				} catch (Exception e1) {
					System.out.println("Exception: " + e1
							+ " ::SliderMenuManager::closeAllActivities_1");
				}
			}
			Constants._activityStore.removeAllElements();
		} catch (Exception e) {
			System.out.println("Exception: " + e
					+ " ::SliderMenuManager::showFindFriendScreen");
		}
	}

	/**
	 * Fills the header from Constants._loggedUser. getUserProfilePic returns an empty string
	 * instead of null, so the length check picks the branch: a URL loads the remote picture with
	 * the avatar as placeholder, and an empty value loads the avatar drawable itself.
	 */
	void setInfo() {
		_nameLabel.setText(Constants._loggedUser.getName());
		String profileImgUrl = Constants._loggedUser.getUserProfilePic();
		
		if (profileImgUrl.length() > 0) {
			RequestCreator pi = Picasso
					.with(getContext())
					.load(profileImgUrl)
					.placeholder(R.drawable.avatar);
			// Both branches scale into an imgDim square inside the circle view. They tag the
			// request with the context so Picasso can pause or cancel requests by that tag.
			pi.resize(imgDim, imgDim).centerInside().tag(getContext())
					.noFade().into(_memberImage);
		} else {
			RequestCreator pi = Picasso.with(getContext())
					.load(R.drawable.avatar);
			pi.resize(imgDim, imgDim).tag(getContext()).centerInside()
					.noFade().into(_memberImage);
		}

	}
	
	private void showOpenGroupScreen()
	{
		// Each show method follows the same steps: build an explicit Intent for its screen on the
		// hosting context, call closeMenu, then start the activity.
		Intent targetScreenIntent = new Intent(getContext(),
				JoinOpenGroupScreen.class);
		closeMenu();
		getContext().startActivity(targetScreenIntent);
	}

	private void showJoinGroupRequestScreen()
	{
		Intent targetScreenIntent = new Intent(getContext(),
				JoinGroupRequestScreen.class);
		closeMenu();
		getContext().startActivity(targetScreenIntent);
	}
	
	private void showSettingsScreen()
	{
		Intent targetScreenIntent = new Intent(getContext(),
				SettingScreen.class);
		closeMenu();
		getContext().startActivity(targetScreenIntent);
	}
	
	private void showMyGroupScreen()
	{
		Intent targetScreenIntent = new Intent(getContext(),
				MyGroupScreen.class);
		closeMenu();
		getContext().startActivity(targetScreenIntent);
	}
	
	private void showCreateGroupScreen()
	{
		Intent targetScreenIntent = new Intent(getContext(),
				NewEditGroupScreen.class);
		closeMenu();
		getContext().startActivity(targetScreenIntent);
	}
	
	private void showInviteFriendsScreen()
	{
		Intent targetScreenIntent = new Intent(getContext(),
				InviteFriendScreen.class);
		closeMenu();
		getContext().startActivity(targetScreenIntent);
	}
	
	private void showProfileScreen()
	{
		// Unlike the other entries, the profile entry saves the logged-in user through Utilties
		// before navigating.
		Utilties.saveUserInfo(getContext(), Constants._loggedUser);
		Intent targetScreenIntent = new Intent(getContext(),
				ProfileScreen.class);
		closeMenu();
		getContext().startActivity(targetScreenIntent);
	}
	
	private void showHomeScreen()
	{
		// The home entry starts no activity; it only calls closeMenu.
		closeMenu();
	}
	
	private void closeMenu() {
	}
	
	@Override
	public void onClick(View v) {
		// Views are matched by reference against the cached fields. An unmatched view falls
		// through with no action, and any exception from navigation is printed rather than thrown
		// on.
		try {
			if (v == _joinGroupRequestButton) {
				showJoinGroupRequestScreen();
			} else if (v == _homeButton) {
				showHomeScreen();
			} else if (v == _settingsButton) {
				showSettingsScreen();
			} else if (v == _logoutButton) {
				logoutAction();
			} else if (v == _myGroupsButton) {
				showMyGroupScreen();
			} else if (v == _newGroupButton) {
				showCreateGroupScreen();
			} else if (v == _inviteFriendsButton) {
				showInviteFriendsScreen();
			} else if (v == _openGroupsButton) {
				showOpenGroupScreen();
			} else if (v == _profileManager) {
				showProfileScreen();
			}
		} catch (Exception e) {
			System.out.println("Exception: " + e + " ::SliderMenuManager::onClick");
		}

	}


}
