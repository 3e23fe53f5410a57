package com.valdano.source;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class OpenGroupView extends RelativeLayout implements  View.OnClickListener {

    private Group _group;
    private TextView _nameLabel;
    private TextView _memberCountLabel;
    private TextView _simranCountLabel;
    private TextView _createdByLabel;
    private CircleImageView _memberImage;

    private int imgDim = 45;

    public OpenGroupView(Context context) {
        super(context);
        init();
    }

    public OpenGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OpenGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        try {

            inflate(getContext(), R.layout.open_group_view, this);
            imgDim = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imgDim, getResources().getDisplayMetrics());

            _nameLabel = (TextView)findViewById(R.id.nameLabel);
            _createdByLabel = (TextView)findViewById(R.id.createdByLabel);
            _simranCountLabel = (TextView)findViewById(R.id.simranCountLabel);
            _memberCountLabel =  (TextView)findViewById(R.id.memberCountLabel);
            _memberImage =  (CircleImageView) findViewById(R.id.memberImage);

        } catch (Exception e) {
            System.out.println("Exception: " + e + " ::OpenGroupView::init");
        }

    }

    void setInfo(Group _obj) {
        try {

            _group = _obj;
            _nameLabel.setText(_group.getName());
            _memberCountLabel.setText("Members: " + _group.getMemberCount());
            _simranCountLabel.setText("Simran: " + _group.getSimranCount());
            _createdByLabel.setText("Created at: " + _group.getCreateDate());

            String imageUrl = _group.getImageUrl();

            if (imageUrl.length()  > 0) {

                Picasso.with(getContext())
                        .load(imageUrl)
                        .placeholder(R.drawable.default_group_icon)
                        .resize(imgDim, imgDim)
                        .centerInside()
                        .tag(getContext())
                        .noFade()
                        .into(_memberImage);
            } else {

                Picasso.with(getContext())
                        .load(R.drawable.default_group_icon)
                        .resize(imgDim, imgDim)
                        .tag(getContext())
                        .centerInside()
                        .noFade()
                        .into(_memberImage);
            }


        } catch (Exception e) { }

    }

    @Override
    public void onClick(View v) {

    }
}
