package com.torviren.ad.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.torviren.ad.BFIOInterstitial;
import com.torviren.ad.model.BFIOInterstitalAd;
import com.torviren.ad.task.TrackingTask;
import com.torviren.ad.task.TrackingTask.TrackingType;
import com.torviren.ad.utils.Utils;

/** The class which show cases the interstitial creative.
 * 
 *
 */

final public class InterestitalViewDialog extends Dialog implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, OnClickListener{

	private String url;

	private VideoView videoView;
	private ProgressBar progressBar ;
	/**
	 * Created on the thread that builds the dialog, so showClose runs there and may touch the
	 * button.
	 */
	private Handler handler = new Handler ();
	private Button closeButton = null;
	private BFIOInterstitial.InterstitialListener listener ;
	private InterestitalViewDialog instance ;
	private BFIOInterstitalAd ad ;
	private VideoProgressTracker videoProgressTracker;
	private int videoDuration, firstQuartile,secondQuartile,thirdQuartile ;
	
	/**
	 * Posted from onPrepared so the Continue button appears five seconds after the video is ready.
	 */
	private Runnable showClose = new Runnable(){
		@Override
		public void run() {
			closeButton.setVisibility(Button.VISIBLE);
		}
	};
	
	/** Constructor to initialize instance members.
	 * 
	 * @param context this is the context.
	 * @param url this is the videos source url.
	 * @param listener this is the interstitial listener.
	 * @param ad this is the ad object.
	 */
	public InterestitalViewDialog(Context context, String url, BFIOInterstitial.InterstitialListener listener, BFIOInterstitalAd ad) {
		// A full-screen black theme with no title bar.
		super(context,android.R.style.Theme_Black_NoTitleBar);
		this.url = url;
		this.listener = listener ;
		this.ad = ad ;
	}
	
	@Override
	public void onBackPressed() {
		// do nothing to disable back button.
	}

	
	//creating the UI. also the close button will be shown here with some delay.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		instance = this ;
		
		RelativeLayout relativeLayout = new RelativeLayout(getContext());
		relativeLayout.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		
		
		videoView = new VideoView(getContext());
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// A touch opens the first click-through URL, reports the click, sends click
				// tracking and closes; with no URL it does nothing. Returning false leaves the
				// touch to the VideoView.
				if(!ad.getClickThrough().isEmpty()) {
					Uri uri = Uri.parse(ad.getClickThrough().get(0));
					Intent i = new Intent(Intent.ACTION_VIEW,uri);
					
					getContext().startActivity(i);
					listener.onInterstitialClicked();
					Utils.execute(new TrackingTask(ad, TrackingType.clickTracking));
					dismiss();
				}

				return false;
			}
		});
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		 videoView.setLayoutParams(lp);
		 videoView.setBackgroundColor(Color.TRANSPARENT);
		 relativeLayout.addView(videoView);
		 
		 progressBar = new ProgressBar(getContext());
		 RelativeLayout.LayoutParams proLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 proLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		 RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 buttonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		 buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		 progressBar.setLayoutParams(proLayoutParams);
		 relativeLayout.addView(progressBar);
		 
		 closeButton = new Button(getContext());
		 closeButton.setText("Continue");
		 closeButton.setLayoutParams(buttonLayoutParams);
		 relativeLayout.addView(closeButton);
		 closeButton.setOnClickListener(instance);
		 // Hidden until showClose runs.
		 closeButton.setVisibility(Button.GONE);
		
		setContentView(relativeLayout,rlp);
	}
	
	
	@Override
	protected void onStart() {
		videoView.setVideoURI(Uri.parse(url));
		videoView.requestFocus();
		videoView.start();
		
		// Quartiles are in whole seconds from the ad's duration, compared with the tracker's
		// seconds. A duration of 30 gives 7, 15 and 22.
		videoDuration = ad.getDuration();
		firstQuartile = videoDuration/4;
		secondQuartile = videoDuration/2;
		thirdQuartile = 3*videoDuration/4;
		Log.i("BFIO", videoDuration + " "+firstQuartile+" "+secondQuartile+" "+thirdQuartile);
		
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int arg1,  // some problem in the video play or in playing. call error listener.
			int arg2) {
		dismiss();
		listener.onInterstitialDismissed();
		// Handled here, so the VideoView does not go on to report a completion.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) { //on complete
		// Runs only after onPrepared has created the tracker; an earlier completion would find it
		// null.
		videoProgressTracker.stopThread();
		Utils.execute(new TrackingTask(ad, TrackingType.complete));
		dismiss();
		listener.onInterstitialCompleted();
	}

	@Override
	public void onPrepared(MediaPlayer mp) { //on ready to start.
		
		progressBar.setVisibility(ProgressBar.GONE);
		handler.postDelayed(showClose, 5000);
		
		// onPrepared can run more than once, so any earlier tracker is stopped first to keep only
		// one polling thread.
		if(videoProgressTracker != null) { 
			videoProgressTracker.stopThread();
			videoProgressTracker = null;
		}
		
		videoProgressTracker = new VideoProgressTracker();
		new Thread(videoProgressTracker).start(); //have a tracker to track the video progress, this will run separate thread.
		
		Utils.execute(new TrackingTask(ad, TrackingType.impression));
		Utils.execute(new TrackingTask(ad, TrackingType.start));
	}

	@Override
	public void onClick(View v) { //listen for click and if it is close button then close everything.
		if(v.getId() == closeButton.getId()) {
			dismiss();
			listener.onInterstitialDismissed();
		}
	}
	
	@Override
	public void dismiss() {
		// Stopping playback can throw; the error is logged so that the dialog is still dismissed.
		try {
			if(videoProgressTracker != null)
				videoProgressTracker.stopThread();
			videoView.stopPlayback();
		} catch(Exception e) {
			Log.e("BFIO", "Failed in dismiss");
		}
		super.dismiss();
	}
	
	 /**
     * This class tracks the progress of the video and fires the quartile tracking events.
     * <p></p>
     * It stops once the position has repeated more than five times in a row.
     */
    class VideoProgressTracker implements Runnable {
    	Integer position = -1;
    	int count = 0;
    	volatile boolean toRun = true; 
    	public void run() {
    		// The loop stops after stopThread, or once the position has stayed the same more than
    		// five times in a row, which ends polling of a stalled or finished video.
    		while(videoView != null && toRun) {
    			try 
    			{
    				Thread.sleep(1000);
    				Integer cp = videoView.getCurrentPosition()/1000; 
    				Log.i("BFIO",cp.toString());
    				if(cp.equals(position)) {
    					count++;
    					if(count > 5)
    						toRun = false;
    				} else {
    					count = 0;
    				}
    				position = cp;
    				
    				// Checked every second, so an event can fire more than once if the position
    				// stays on a quartile across polls, or be skipped if that second is passed
    				// between polls.
    				if(cp== firstQuartile) {
    					Utils.execute(new TrackingTask(ad, TrackingType.firstQuartile));
    				} else if( cp == secondQuartile) {
    					Utils.execute(new TrackingTask(ad, TrackingType.midPoint));
    				} else if(cp == thirdQuartile) {
    					Utils.execute(new TrackingTask(ad, TrackingType.thirdQuartile));
    				}
    				
    			} catch (InterruptedException ie) {
                } catch (Exception e) {
                }
    		}
    	}
    	
    	public void stopThread() {
    		// The loop checks this flag after its current sleep, so the thread can stay alive up
    		// to a second longer.
    		toRun = false;
    	}
    }

	
}
