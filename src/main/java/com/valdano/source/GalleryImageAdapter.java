/*
 * Supplies an AdapterView with gallery thumbnails: each position shows one GalleryImage from a
 * caller-owned Vector, loaded by Picasso from a local file path and sized to the dimensions from
 * setImageDim. A ViewHolder kept in each view's tag lets recycled views skip inflation and lookup,
 * so setImageDim must be called before the first getView.
 */
package com.valdano.source;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Vector;

final class GalleryImageAdapter extends BaseAdapter {
    private Context _mContext;
    /**
     * Held by reference, so later changes the caller makes to the Vector are seen by the next
     * getCount and getView.
     */
    private Vector<GalleryImage> _elements;


    private LayoutInflater mInflater;

    private int imageWidth;
    private int imageHeight;

    GalleryImageAdapter(Context c,Vector<GalleryImage> arrList)
    {
        _mContext = c;
        _elements = arrList;
        mInflater = LayoutInflater.from(c);

    }
    void setImageDim(int width,int height)
    {
        imageWidth = width;
        imageHeight = height;
    }

    public int getCount() {
        return _elements.size();
    }
    /**
     * Returns the position itself, boxed as an Integer, not the GalleryImage.
     */
    public Object getItem(int position) {
        return position;
    }
    public long getItemId(int position)
    {
        return position;
    }
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A position at or past the current size returns convertView unchanged, which may be null.
        if(position < getCount()) {
            GalleryImage galleryImage = _elements.elementAt(position);

            if (convertView == null) {
                try {
                    convertView = mInflater.inflate(R.layout.galleryimagelistlayout, null);

                } catch (Exception w) {
                }

                holder = new ViewHolder();

                holder.userImage = (ImageView) convertView.findViewById(R.id.userImage);
                // The size is applied only when a view is first inflated, so a recycled view keeps
                // its earlier size.
                RelativeLayout.LayoutParams rl= (RelativeLayout.LayoutParams) holder.userImage.getLayoutParams();
                rl.width = imageWidth;
                rl.height = imageHeight;

                holder.userImage.setLayoutParams(rl);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                // Clearing first stops a recycled view from showing the previous item's picture
                // while the new one loads.
                holder.userImage.setImageBitmap(null);
                // A load still pending for the item this view showed before is cancelled too.
                Picasso.with(_mContext).cancelRequest(holder.userImage);

                String thumbPath = galleryImage.getThumbURL();
                if(thumbPath.length() > 0){
                    // An empty path skips loading and leaves the view blank. Otherwise centerCrop
                    // fills the whole box, and the context tag groups these loads so they can be
                    // paused or cancelled together.
                    Picasso.with(_mContext)
                            .load(new File(thumbPath))
                            .placeholder(R.drawable.image_default)
                            .resize(imageWidth, imageHeight)
                            .tag(_mContext)
                            .centerCrop()
                            .into(holder.userImage);
                }
            }catch (Exception e){}
        }
        return convertView;
    }

    class ViewHolder {
        ImageView userImage;
    }
}
