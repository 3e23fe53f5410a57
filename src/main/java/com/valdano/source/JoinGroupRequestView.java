/*
 * A list row for one pending join request to a group, with accept and reject buttons. setInfo
 * stores the request and fills the name, the "Since" date and a 45dp image, and it must run before
 * a click, because the request id goes into the URL. A click shows a spinner, builds the accept or
 * reject URL and queues an HTTPThread on the shared ThreadMananger instance. Each result is posted
 * to the activity's UI thread: the spinner is dismissed, then a warning alert is shown or the row
 * is removed from the JoinGroupRequestScreen. The context must be an Activity.
 */
package com.valdano.source;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class JoinGroupRequestView extends RelativeLayout implements View.OnClickListener{
	private TextView _nameLabel, _createAtLabel;
	private CircleImageView _memberImage;
	private ImageView _acceptButton, _rejectButton;
	/**
	 * Pixel size of 45dp, computed once in init and used to resize each image in setInfo.
	 */
	private int imgDim;
	
	/**
	 * These codes pick which server URL the background thread builds, and they are compared only
	 * inside this class.
	 */
	private int ACCEPT_REQUEST = 101;
	private int REJECT_REQUEST = 102;
	
	/**
	 * Stays null until setInfo runs, and is read later from the worker thread and from
	 * refreshScreen.
	 */
	private GroupRequest _groupRequest;
    
    public JoinGroupRequestView(Context context){
    	super (context);
    	init();
    }
    
    public JoinGroupRequestView(Context context, AttributeSet attrs){
    	super(context, attrs);
    	init();
    }
    
    public JoinGroupRequestView(Context context, AttributeSet attrs, int defStyle){
    	super(context, attrs, defStyle);
    	init();
    }
    
    /**
     * All three constructors share this setup, and a failure is only logged, which leaves later
     * lookups null.
     */
    private void init(){
    	try{
    		inflate(getContext(), R.layout.join_group_request_view, this);
    		    		
    		// For example, at display density 2.0 the 45dp size becomes 90 pixels.
    		imgDim = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics()); 
    		
    		_acceptButton = (ImageView)findViewById(R.id.acceptButton);
    		_acceptButton.setOnClickListener(this);
    		
    		_rejectButton = (ImageView)findViewById(R.id.rejectButton);
    		_rejectButton.setOnClickListener(this);
    		
    		_nameLabel = (TextView)findViewById(R.id.nameLabel);
    		_createAtLabel = (TextView)findViewById(R.id.createAtLabel);
       		_memberImage = (CircleImageView)findViewById(R.id.memberImage);
    	}
    	catch(Exception ex){
    		System.out.println("Exception: "+ ex+" ::JoinGroupRequestView::init");
    	}
    }
    
    void setInfo(GroupRequest request){
    	try{
    		_groupRequest = request;
    		
    		_nameLabel.setText(_groupRequest.getName());
    		_createAtLabel.setText("Since: "+ _groupRequest.getCreateDate());
    		
    		String url = _groupRequest.getImageUrl();
    		// An empty URL loads the bundled default icon instead. A null URL throws and is
    		// ignored by the empty catch, so the labels set above stay.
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
		// Views are matched by identity, so clicks on any other view do nothing.
		if(v == _acceptButton){
			acceptRejectAction(ACCEPT_REQUEST);
		}
		else if(v == _rejectButton){
			acceptRejectAction(REJECT_REQUEST);
		}
		
	}
	
	/**
	 * The spinner is shown before the request is queued. Cancelling it only hides it, because the
	 * cancel listener is empty and the request still runs.
	 */
	private void acceptRejectAction(int requestType){
		try{
			ProgressDialog pDiog = new ProgressDialog(getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			pDiog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDiog.setMessage("Please wait...");
			pDiog.setCancelable(true);
			
			pDiog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			    @Override
			    public void onCancel(DialogInterface arg0) {
			    }
			});
			
			pDiog.show();
			sendRequestToAcceptRejectAction(pDiog, requestType); 
		}
		catch(Exception ex){
			System.out.println("Exception: "+ ex+" ::SignUpScreen::loadGroupList");
		}
	}
	
	private void sendRequestToAcceptRejectAction(final ProgressDialog pDiog, final int requestType){
		HTTPThread thread = new HTTPThread(){
			@Override
			public void run(){
				try{
					// The URL stays empty unless one of the two codes is given, and onClick passes
					// only those two.
					String url = "";

					if(requestType == ACCEPT_REQUEST){
						// For example, with user id 7 and group id 12, the URL is the base URL
						// followed by "&user_id=7&group_id=12".
						url = Constants.URL_ACCEPT_GROUP_JOIN_REQUEST+"&user_id="+ Constants._loggedUser.getId()+"&group_id="+_groupRequest.getId();	
					}
					else if(requestType == REJECT_REQUEST){
						url = Constants.URL_REJECT_GROUP_JOIN_REQUEST+"&user_id="+ Constants._loggedUser.getId()+"&group_id="+_groupRequest.getId();
					}
					
					// The thread passes itself to the client. A null result is treated as a
					// connection failure.
					byte byteData[] = HTTPClient.getViaHttpConnection(url, this);
					
					if(byteData != null){
						String response = new String(byteData);
						// the server reports failures with the word "error" in its reply
						int index = response.toLowerCase().indexOf("error");
						
						// The check ignores case, so a reply containing "Error" also shows the
						// warning.
						if(index >= 0){
							closeStatusScreen(pDiog);
							showDialog("Something went wrong. Please try again!");
						}
						else{
							// On success the spinner closes first, and then the row is removed.
							closeStatusScreen(pDiog);
							refreshScreen();
						}
					}
					else{
						closeStatusScreen(pDiog);
						showDialog(Constants.CONNECTION_ERROR);
					}
	    		}
	    		catch(Exception ex){
	    			closeStatusScreen(pDiog);
	    			showDialog("Something went wrong. Please try again!");
	    			System.out.println("Exception: "+ ex+" ::SignUpScreen::sendRequestToLoadGroupList");
	    		}
			}
  		  };
   		  thread.setTag(getContext());
   		  ThreadMananger threadMgr = ThreadMananger.getInstance();
   		 
		  // A manager that is not running is discarded and replaced with a fresh instance before
		  // the thread is added.
		  if(!threadMgr.getThreadState()){
			  ThreadMananger.destroyObj();
			  threadMgr = ThreadMananger.getInstance();
		  }
			  
		  threadMgr.add(thread);
		  // A manager that is already running just takes the queued thread. Only a stopped one is
		  // marked running and started.
		  if(!threadMgr.getThreadState()){
			  threadMgr.setThreadState(true);
			  threadMgr.start();
		  }
	}
	
	/**
	 * This is called from the worker thread, so the dismiss is posted to the UI thread. The Thread
	 * object is used only as a Runnable and is never started.
	 */
	private void closeStatusScreen(final ProgressDialog pDiog){
	    Thread uiThread = new Thread(){
		    public void run(){
		    	if(pDiog != null){pDiog.dismiss();}
		    }
	    };
	    
	    ((Activity)getContext()).runOnUiThread(uiThread);
	}
	
	/**
	 * Alerts must be built on the UI thread, so the work is posted there through the same Runnable
	 * pattern.
	 */
	private void showDialog(final String msg){
	    Thread uiThread = new Thread(){
		    public void run(){
		    	showDialog1(msg);
		    }
	    };
	    
	    ((Activity)getContext()).runOnUiThread(uiThread);
	}
	
	/**
	 * The OK button does nothing beyond closing the alert, and any failure to show it is ignored.
	 */
	private void showDialog1(String msg){
		try{
			AlertDialog alert = new AlertDialog.Builder(getContext())
		    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) { 
		        }
		    }).create();
			
			alert.setIcon(R.drawable.ic_launcher);
			alert.setTitle("Warning");
			alert.setMessage(msg);
			alert.show();
		}
		catch(Exception ex){}
	}
	
	/**
	 * The context is cast to JoinGroupRequestScreen to remove the row by request id. A failed cast
	 * or a null request is ignored.
	 */
	private void refreshScreen(){    
		 Thread uiThread = new Thread(){
		 	public void run(){
	 			try{
	 				((JoinGroupRequestScreen)getContext()).removeItem(_groupRequest.getId());
	 			}
	 			catch(Exception ex){}
		 	}
		  };
		  
		  ((Activity)getContext()).runOnUiThread(uiThread);
	  }

}
