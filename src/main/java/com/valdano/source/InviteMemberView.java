/*
 * Row view for one User in an invite list: it shows the name, the simran count and a 45 dp profile
 * picture. Its checkbox writes its state back to the bound User's selected flag. setInfo rebinds
 * the view, which lets adapters recycle it.
 */
package com.valdano.source;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class InviteMemberView extends RelativeLayout{

	private int imgDim;
	private TextView _nameLabel, _simranCountLabel;
	private CircleImageView _memberImage;
	private User _user;
	private CheckBox checkImage;
	
	public InviteMemberView(Context context) {
		super(context);
        init();
	}
	public InviteMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InviteMemberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    	try{
	        inflate(getContext(), R.layout.invite_member_view,this);
	        // 45 dp converted to pixels; at density 2.0 this is 90 px, used as the Picasso resize
	        // target.
	        imgDim = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
	        _nameLabel = (TextView) findViewById(R.id.nameLabel);
	        _simranCountLabel = (TextView) findViewById(R.id.simranCountLabel);
	        _memberImage = (CircleImageView) findViewById(R.id.memberImage);
			checkImage = (CheckBox) findViewById(R.id.checkImage);
			checkImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The checkbox writes straight into the User, so the selection lives in the
					// model and is restored by setInfo after recycling.
					_user.setSelected(isChecked);
				}
			});
			
    	}catch(Exception ee){
    		System.out.println("Exception: " + ee + " ::InviteMemberView::init");
    	}
	}
	
	void setInfo(User user){
		try{
			_user = user;
			// _user is assigned before setChecked because setChecked fires the listener above;
			// this way the new user receives its own value, rather than the previous user
			// receiving the new one.
			checkImage.setChecked(_user.isSelected());
			
			_nameLabel.setText(_user.getName());
	        _simranCountLabel.setText("Total simran: " + _user.getSimranCount());
	        String profileImageUrl = _user.getUserProfilePic();
	        // The URL is loaded only when it is non-empty and the user's show flag is "1";
	        // otherwise the default avatar is drawn. Requests are tagged with the context so they
	        // can be cancelled by tag.
	        if(profileImageUrl.length() > 0 && _user.getShowProfilePic().equalsIgnoreCase("1")){	        	
	        	Picasso.with(getContext()).load(profileImageUrl).placeholder(R.drawable.avatar)
	        	.resize(imgDim, imgDim).centerInside().tag(getContext()).noFade().into(_memberImage);	        			        	
	        }else{
	        	Picasso.with(getContext()).load(R.drawable.avatar).resize(imgDim, imgDim).tag(getContext()).centerInside().noFade().into(_memberImage);
	        }
		}catch(Exception ee){ }
	}
}
