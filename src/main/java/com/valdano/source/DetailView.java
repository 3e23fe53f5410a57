/*
 * Compound view that inflates a title-and-subtitle layout into itself when built and lets callers
 * set both labels through setInfo.
 */
package com.valdano.source;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DetailView extends RelativeLayout
{
	private TextView _titleLabel;
	private TextView _subTitleLabel;
	
	public DetailView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
		init();
	}
	
	public DetailView(Context context) {
		
		super(context);
		
		init();
	}

	/**
	 * Each constructor calls this, so the labels are looked up once after inflation; any failure
	 * is only printed, leaving them null.
	 */
	private void init()
	{
		try
		{
			inflate(getContext(), R.layout.detail_title_view, this);
			
			_titleLabel = (TextView)findViewById(R.id.titleLabel);
			_subTitleLabel = (TextView)findViewById(R.id.subTitleLabel);
		}
		catch(Exception ex)
		{
			System.out.println("Exception: " + ex + " ::DetailView::init");
		}
		
	}
	
	public DetailView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		init();
	}
	
	/**
	 * If init failed, the null labels throw inside the try and the call silently does nothing.
	 */
	void setInfo(String title, String subTitle)
	{
		try
		{
			_titleLabel.setText(title);
			_subTitleLabel.setText(subTitle);
		}
		catch(Exception ex){}
	}

}
