/*
 * A bottom-anchored, untitled dialog offers three choices: take a photo, pick from the gallery, or
 * cancel. Its constructor builds the window and wires all three buttons to one click handler. The
 * first two choices call Utilties.openCammera or Utilties.openGallery with the stored context,
 * then close the dialog.
 */
package com.valdano.source;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

public class ImageSelectionScreen extends Dialog implements View.OnClickListener {
	private Context _mContext;
	
	private RelativeLayout _takePhotoButton, _galleryButton, _cancelButton;
	
	public ImageSelectionScreen(Context context) {
		super(context);
		// Android requires window features to be requested before setContentView adds content,
		// otherwise it throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.image_selection_screen);
		_mContext = context;
		getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		getWindow().setBackgroundDrawableResource(R.drawable.round_rect_shape1);
		initializeComp();
	}

	private void initializeComp() {
		try
		{
		// If a lookup or cast fails here, the exception is printed and any later buttons get no
		// listener.
		_takePhotoButton = (RelativeLayout) findViewById(R.id.takePhotoButton);
		_takePhotoButton.setOnClickListener(this);
		
		_galleryButton = (RelativeLayout) findViewById(R.id.galleryButton);
		_galleryButton.setOnClickListener(this);
		
		_cancelButton = (RelativeLayout) findViewById(R.id.cancelButton);
		_cancelButton.setOnClickListener(this);
		}
		catch(Exception ex) { System.out.println("Exception: " + ex + " ::ImageSelectionScreen::initializeComp"); }
	}

	@Override
	public void onClick(View v) {
		try
		{
	    // Buttons are matched by identity. Because exceptions are swallowed, dismiss runs only if
	    // the helper call returns normally.
	    if(v == _takePhotoButton) { Utilties.openCammera(_mContext); dismiss(); }
		 else if(v == _galleryButton) { Utilties.openGallery(_mContext); dismiss(); }
		 else if(v == _cancelButton) { dismiss(); }
		}
		catch(Exception ex) { }
	}

}
