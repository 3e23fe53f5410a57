/*
 * A list row that shows a group the user belongs to: its name, its simran count, its total member
 * count and a round image. setInfo stores the group and fills every label. It loads the image URL
 * through Picasso at 45dp, with the default group icon as the placeholder or as the whole image
 * when no URL is set.
 */
package com.valdano.source;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class JoinGroupView extends RelativeLayout implements View.OnClickListener{
	private TextView _nameLabel, _countLabel, _memberCountLabel;

	private CircleImageView _memberImage;
	/**
	 * Pixel size of 45dp from init, used for both image loads in setInfo.
	 */
	private int imgDim;
	
	private Group _group;
    
    public JoinGroupView(Context context){
    	super (context);
    	init();
    }
    
    public JoinGroupView(Context context, AttributeSet attrs){
    	super(context, attrs);
    	init();
    }
    
    public JoinGroupView(Context context, AttributeSet attrs, int defStyle){
    	super(context, attrs, defStyle);
    	init();
    }
    
    /**
     * The layout is inflated into this view, and the views are looked up. Errors are only logged,
     * so later calls may find null fields.
     */
    private void init(){
    	try{
    		inflate(getContext(), R.layout.joined_group_view, this);
    		    		
    		imgDim = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics()); 
    		
    		
    		_nameLabel = (TextView)findViewById(R.id.nameLabel);
    		_countLabel = (TextView)findViewById(R.id.countLabel);
    		_memberCountLabel = (TextView)findViewById(R.id.memberCountLabel);
       		_memberImage = (CircleImageView)findViewById(R.id.memberImage);
    	}
    	catch(Exception ex){
    		System.out.println("Exception: "+ ex+" ::JoinGroupView::init");
    	}
    }
    
    /**
     * For example, a group with 5 simrans and 3 members shows "Group Simran: 5" and "Total Member:
     * 3".
     */
    void setInfo(Group group){
    	try{
    		_group = group;
    		
    		_nameLabel.setText(_group.getName());
    		_countLabel.setText("Group Simran: "+ _group.getSimranCount());
    		_memberCountLabel.setText("Total Member: "+ _group.getMemberCount());
    		
    		String url = _group.getImageUrl();
    		
    		// An empty URL shows the bundled default icon. A null URL throws and is ignored
    		// silently, after the labels are already set.
    		if(url.length() > 0){
    			Picasso.with(getContext())
    			.load(url)
    			.placeholder(R.drawable.default_group_icon)
    			.resize(imgDim, imgDim)
    			.centerInside()
    			.tag(getContext())
    			.noFade()
    			.into(_memberImage);
    		}
    		else{
    			Picasso.with(getContext())
    			.load(R.drawable.default_group_icon)
    			.resize(imgDim, imgDim)
    			.tag(getContext())
    			.centerInside()
    			.noFade()
    			.into(_memberImage);
    		}
    	}
    	catch(Exception ex){}
    	
    }
    
	@Override
	public void onClick(View v) {
		
	}

}
