/*
 * Row view that shows a member's round picture, name and simran count. init inflates member_view
 * into itself and caches the child views and a 45 dp image size. setInfo then fills them for one
 * user through Picasso, loading the profile picture or the bundled avatar.
 */
package com.valdano.source;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class MemberView extends RelativeLayout implements View.OnClickListener
{
    private User _user;
    private CircleImageView _memberImage;
    private TextView _nameLabel;
    private TextView _simranCountLabel;
    private int imgDim;

    public MemberView(Context context)
    {
        super(context);
        init();
    }

    public MemberView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public MemberView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        try
        {
            inflate(getContext(), R.layout.member_view, this);
            // Converts 45 dp to pixels for the current screen; at density 3.0 this gives 135, and
            // the cast truncates any fraction.
            imgDim = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics()));
            _nameLabel = (TextView)findViewById(R.id.nameLabel);
            _simranCountLabel = (TextView)findViewById(R.id.simranCountLabel);
            _memberImage = (CircleImageView)findViewById(R.id.memberImage);
        }
        catch(Exception e)
        {
            System.out.println("Exception: "+e+" ::MemberView::init");
        }
    }

    @Override
    public void onClick(View view)
    {

    }

    void setInfo(User user)
    {
        try
        {
            _user = user;
            _nameLabel.setText(_user.getName());
            _simranCountLabel.setText("Total simran: "+_user.getSimranCount());
            String url = _user.getUserProfilePic();

            // An empty URL loads the avatar resource directly; for a real URL the avatar is shown
            // only while the remote picture loads.
            if(url.length() > 0)
            {
                Picasso.with(getContext()).load(url).placeholder(R.drawable.avatar).resize(imgDim, imgDim).centerInside().tag(getContext()).noFade().into(_memberImage);
            }
            else
            {
                Picasso.with(getContext()).load(R.drawable.avatar).resize(imgDim, imgDim).tag(getContext()).centerInside().noFade().into(_memberImage);
            }
        }
        catch(Exception e){}
    }
}
