/*
 * Shows the device's images in a grid and returns the tapped image's file path to the calling
 * activity. onCreate sizes the grid in setLayout, then loadImages shows a spinner and queues a
 * tagged HTTPThread on the ThreadMananger singleton. That thread queries MediaStore off the UI
 * thread and posts both the adapter setup and the dialog dismissal back with runOnUiThread. finish
 * cancels the Picasso requests and queued threads tagged with this activity, stopping pending work
 * when the screen is left.
 */
package com.valdano.source;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import java.util.Vector;

public class SelectImageScreen extends AppCompatActivity implements View.OnClickListener {
	private RelativeLayout titleManager = null;
	private Vector<GalleryImage> listStore = new Vector<GalleryImage>();
	/**
	 * Cell size in pixels passed to the adapter. 60 is used only if setLayout fails; otherwise it
	 * is replaced by the computed column width.
	 */
	private int imageW = 60, imageh = 60;
	private ImageView _backButton;
	private GridView _galleryView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selectimagescreen);
		overridePendingTransition(0, 0);
		// setLayout runs inside initializeComp before loadImages, so the cell size is final by the
		// time the adapter is built.
		initializeComp();
		loadImages();
	}

	private void initializeComp() {
		try {
			_backButton = (ImageView) findViewById(R.id.backButton);
			_backButton.setOnClickListener(this);
			_galleryView = (GridView) findViewById(R.id.galleryView);
			setLayout();
		}
		catch(Exception ex) {
			System.out.println("Exception: " + ex + " ::SelectImageScreen::initializeComp");
		}
	}
	
	/**
	 * Builds the adapter from the current listStore, so it must run after the background load has
	 * replaced that vector.
	 */
	private void showGallerView() {
		GalleryImageAdapter galleryImageAdapter = new GalleryImageAdapter(this, listStore);
        galleryImageAdapter.setImageDim(imageW, imageh);
        _galleryView.setAdapter(galleryImageAdapter);

        //Set click listener on gallery grid view
        _galleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {		
    			try {
    				if(position >= 0 && position < listStore.size()) {
	    				Bundle bundle = new Bundle();
	    	        	// The chosen path is sent as the result intent's action string, with an
	    	        	// empty extras bundle, and the screen then closes.
	    	        	Intent mIntent = new Intent(listStore.elementAt(position).getThumbURL());
	    	        	mIntent.putExtras(bundle);
	    	        	setResult(RESULT_OK, mIntent);
	    	            closeScreen();
    				}
    			}
    			catch(Exception ex) {
    				System.out.println("Exception: " + ex + " ::setGallery::click");
    			}
    		}
    	});
	}
	
	/**
	 * Gives the content area the screen height minus the header and footer heights. It then splits
	 * the width, less 10 px padding on each side, into square cells. At 720 px wide that is 700 px
	 * over 5 columns, 140 px each; at 480 px it is 460 px over 4 columns, 115 px each.
	 */
	private void setLayout() {
		try {
			Display display = getWindowManager().getDefaultDisplay(); 
			int screenHeight = display.getHeight();
			int screenWidth = display.getWidth();
			titleManager = (RelativeLayout) findViewById(R.id.titleManager);
			int headerHeight = ((RelativeLayout.LayoutParams)titleManager.getLayoutParams()).height;
			RelativeLayout bottomManager = (RelativeLayout) findViewById(R.id.bottomManager);
			int bottomHeight = ((RelativeLayout.LayoutParams)bottomManager.getLayoutParams()).height;
			RelativeLayout mainManager = (RelativeLayout) findViewById(R.id.mainManager);
			RelativeLayout.LayoutParams lParam = (RelativeLayout.LayoutParams)mainManager.getLayoutParams();
			lParam.height = screenHeight - headerHeight -  bottomHeight;
			mainManager.setLayoutParams(lParam);
			int padding = 10;
			int columnW = screenWidth - (2 * padding);
			int numColumns = 4;
			if(screenWidth > 640) {
				numColumns = 5;
			}
			imageW = columnW / numColumns;
			imageh = imageW;
			_galleryView.setNumColumns(numColumns);
		 	
		}
		catch(Exception ex) {
			System.out.println("Exception: " + ex + " ::SelectImageScreen::setLayout");
		}
	}
	
	private void loadImages() {
		try {
			final ProgressDialog dialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("Please wait...");
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialogInterface) {
				}
			});
			dialog.show();
			sendRequestToLoadImages(dialog);
		}
		catch(Exception e) {
			System.out.println("Exception: " + e + " ::SearchResultScreen::loadPrmotionDetail");
		}
	}
	
	/**
	 * If the manager reports it is not running, the singleton is destroyed and recreated before
	 * the thread is added, then started if still idle. Tagging the thread with this activity lets
	 * finish cancel it.
	 */
	private void sendRequestToLoadImages(final ProgressDialog dialog) {
		HTTPThread  http = new HTTPThread() {
			public void run() {
				try {
					// The vector is replaced on the worker thread; the grid is only rebuilt
					// afterwards, on the UI thread.
					listStore = getGalleryImages(getApplicationContext());
					refreshImages();
					closeStatusScreen(dialog);
				}
				catch(Exception ex) {
					closeStatusScreen(dialog);
					System.out.println("Exception: " + ex + " ::SearchResultScreen::sendRequestToLoadImages");
				}
			}
		};
		http.setTag(this);
		ThreadMananger mLoader = ThreadMananger.getInstance();
		boolean status = mLoader.getThreadState();
		if (status == false) {
			ThreadMananger.destroyObj();
			mLoader = ThreadMananger.getInstance();
		}
		mLoader.add(http);
		status = mLoader.getThreadState();
		if (status == false) {
			mLoader.setThreadState(true);
			mLoader.start();
		}
	}
	
	private void refreshImages() {
		runOnUiThread(new Thread(){
			public void run() {
				showGallerView();
			}
		});
	}
	
	private void closeStatusScreen(final ProgressDialog dialog) {
		runOnUiThread(new Thread() {
			public void run() {
				if(dialog!= null)
					dialog.dismiss();
			}
		});
	}

	/**
	 * Lists the file paths of external images, newest first by date added. Any failure, including
	 * a null cursor, is swallowed and yields the images read so far, possibly none. The cursor is
	 * closed in all cases.
	 */
	private Vector<GalleryImage> getGalleryImages(Context context) {
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = {MediaStore.Images.Media.DATA};
		Vector<GalleryImage> localStore = new Vector<GalleryImage>();
		Cursor cursor = null;
     	try {
     		cursor = context.getContentResolver().query(uri, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
	        if (cursor.getCount() > 0 && cursor.moveToFirst())  {
	        	do {
			        int columnIndex = cursor.getColumnIndex(projection[0]); 
			        GalleryImage obj = new GalleryImage();
			        obj.setThumbURL(cursor.getString(columnIndex));
			        localStore.addElement(obj);
	        	} while (cursor.moveToNext());
	        }
	    }
     	catch(Exception ex) {
     	}
     	finally {
     		try {
	            if (cursor != null && !cursor.isClosed()) {
	                cursor.close();
	            }
     		}
     		catch(Exception ex) {
     		}
	    }
	    return localStore;	
	}
	
	public void onBackPressed() {
		super.onBackPressed();
		closeScreen();
	}
	
	public void onClick(View v) {
		try {
			if(v == _backButton) {
				closeScreen();
	  		}
		}
		catch(Exception ex) {
			System.out.println("Exception: " + ex + " ::SelectImageScreen::onClick");
		}
	}
	
	private void closeScreen() {
		finish();
		overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
	}
	
	/**
	 * Resumes the Picasso requests tagged with this activity, which onPause paused.
	 */
	public void onResume() {
		super.onResume();
		try {
			Picasso.with(this).resumeTag(this);
		}
		catch(Exception e) {
			
		}
	}

	public void onPause() {
		try {
			Picasso.with(this).pauseTag(this);
		}
		catch(Exception e) {
			
		}
		super.onPause();
	}
	
	/**
	 * Cancels this activity's tagged image loads and worker threads before finishing. Errors are
	 * ignored, so super.finish still runs.
	 */
	public void finish() {
		try {
			Picasso.with(this).cancelTag(this);
			ThreadMananger.getInstance().cancelThreads(this);
		}
		catch(Exception e) {
			
		}
		super.finish();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
	/**
	 * Walks the view tree depth-first, detaching each background drawable's callback and removing
	 * a group's children after they have been processed.
	 */
	private void unbindDrawables(View view) {
	    if (view.getBackground() != null) {
	    	view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	   }
	}
}
