/*
 * Shows one contact row in an invite list: the contact's name, mobile number and round picture,
 * with a button that sends an SMS invitation. Constructing the view inflates the layout and wires
 * the button, and setInfo must then bind a User before the button is used, because sendInvitation
 * reads that user. A click opens a Yes/No confirmation. Only Yes sends the SMS, and when the host
 * activity is an InviteFriendScreen it also asks that screen to drop this user from its list.
 */
package com.valdano.source;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class InviteUserView extends RelativeLayout  {
		
	private User _user;
	private TextView _nameLabel,_numberLabel;
	private CircleImageView _memberImage;
	private int imgDim;
	private Button inviteButton;
	/**
	 * Starts empty, so the SMS body stays "" rather than null if init fails before the text is
	 * loaded.
	 */
	private String _inviteSmsText = "";
	public InviteUserView(Context context) {
		super(context);
		init();
	}
	
	public InviteUserView(Context c, AttributeSet a){
		super(c,a);
        init();
	}
	
	public InviteUserView(Context c, AttributeSet a, int defStyleAttr){
		super(c,a,defStyleAttr);
        init();
	}
	
	private void init(){
		try{
			inflate(getContext(), R.layout.invite_user_view,this);
			_inviteSmsText = Utilties.getInviteSMSText(getContext().getApplicationContext());
			
        	// Converts 45dp to pixels for the current screen, so a density of 2.0 gives 90px. The
        	// value is used for both sides of the resized picture.
        	imgDim = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());

        	_nameLabel = (TextView)findViewById(R.id.nameLabel);
        	_numberLabel = (TextView)findViewById(R.id.numberLabel);
        	_memberImage = (CircleImageView)findViewById(R.id.memberImage);

        	inviteButton = (Button)findViewById(R.id.inviteButton);
        	inviteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					askForInvitation();
				}
			});
		}catch(Exception e){
			System.out.println("Exception: "+e+" ::InviteUserView::init");
		}
	}
	
	private void askForInvitation(){
    	AlertDialog alert = new AlertDialog.Builder(getContext(),R.style.MyAlertDialogStyle)
    	.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			sendInvitation();
    		}
    	}).setNegativeButton("No",null).create();

    	alert.setIcon(R.drawable.ic_launcher);
    	alert.setTitle("Warning");
    	alert.setMessage("An Additional sms charges will charge you. Would like to continue?");
    	alert.show();
	}
	
	private void sendInvitation(){
		// setInfo must have run first, or _user is null at this point.
		Utilties.sendSMS(getContext(), _user.getMobileNumber(), _inviteSmsText);
		if(getContext() instanceof InviteFriendScreen){
			InviteFriendScreen screen = (InviteFriendScreen)getContext();
			screen.removeUserFromInviteList(_user);
		}
	}
	
	void setInfo(User user){
		try{
			_user = user;
			_nameLabel.setText(_user.getName());
			_numberLabel.setText(_user.getMobileNumber());
			String image = _user.getUserProfilePic();
			// An empty URL falls back to the bundled avatar. A null URL throws here and is
			// swallowed by the catch below, after the labels have already been set.
			if(image.length() > 0){
				Picasso.with(getContext())
				.load(image)
				.placeholder(R.drawable.avatar)
				.resize(imgDim, imgDim)
				.centerInside()
				.tag(getContext())
				.noFade()
				.into(_memberImage);
			}
			else{
				Picasso.with(getContext())
				.load(R.drawable.avatar)
				.resize(imgDim, imgDim)
				.tag(getContext())
				.centerInside()
				.noFade()
				.into(_memberImage);
			}
		}
		catch(Exception e){}
	}
}
