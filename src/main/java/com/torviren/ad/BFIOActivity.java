/*
 * Plays a full-screen video ad, reports its progress, and optionally shows a screen of action
 * buttons when the video ends. setUpView or setUpViewInteractive builds the video view, spinner
 * and countdown text. onStart then starts playback and derives the quartile seconds. onPrepared
 * starts a background VideoProgressTracker that polls the position once a second, fires quartile
 * tracking and posts countdown updates to the UI handler. onCompletion either closes the ad or
 * swaps in secondLayout, which holds the exit screen rebuilt for each orientation. Show, click,
 * dismiss and completion are announced to in-process receivers as local broadcasts matching
 * INTERSTITIAL_INTENT_FILTER.
 */
package com.torviren.ad;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.torviren.ad.model.InteractiveElement;
import com.torviren.ad.task.TrackingTask;
import com.torviren.ad.task.TrackingTask.TrackingType;
import com.torviren.ad.utils.Utils;
import com.torviren.android.LocalBroadcastManager;
import com.squareup.picasso.Picasso;

public class BFIOActivity extends BaseAdActivity implements OnPreparedListener, OnCompletionListener, OnErrorListener {

	public static final String ACTION_INTERSTITIAL_SHOW = "com.torviren.action.interstitial.show";
	public static final String ACTION_INTERSTITIAL_DISMISS = "com.torviren.action.interstitial.dismiss";
	public static final String ACTION_INTERSTITIAL_COMPLETED = "com.torviren.action.interstitial.completed";
	public static final String ACTION_INTERSTITIAL_CLICKED = "com.torviren.action.interstitial.clicked";
	/**
	 * Matches all four interstitial actions, so one receiver registered with this filter hears
	 * every event broadcastInterstitialAction sends.
	 */
	public static final IntentFilter INTERSTITIAL_INTENT_FILTER; 

	static{
		INTERSTITIAL_INTENT_FILTER = new IntentFilter();
		INTERSTITIAL_INTENT_FILTER.addAction(ACTION_INTERSTITIAL_SHOW);
		INTERSTITIAL_INTENT_FILTER.addAction(ACTION_INTERSTITIAL_DISMISS);
		INTERSTITIAL_INTENT_FILTER.addAction(ACTION_INTERSTITIAL_COMPLETED);
		INTERSTITIAL_INTENT_FILTER.addAction(ACTION_INTERSTITIAL_CLICKED);
	}

	/**
	 * Spinner centred over the video; hidden in onPrepared once playback can begin.
	 */
	private ProgressBar progressBar;
	/**
	 * Row of action icons built by buildBottomLayout; stays null if that method never runs, which
	 * is why onPrepared checks it before showing it.
	 */
	private LinearLayout linearLayout;
	private TextView progressTextView;	
	/**
	 * Created in setUpView or setUpViewInteractive; onStart and onDestroy dereference it, so one
	 * of those must run first.
	 */
	VideoView videoView = null; 
	/**
	 * Written by the tracker thread and read on the UI thread by updateTextView.
	 */
	int secondsLeft;
	private VideoProgressTracker videoProgressTracker;
	/**
	 * Created once on first use and reused each time the exit screen is rebuilt.
	 */
	protected ImageView closeButtonSecond;

	@Override
	protected void onPause() {
		// Any pause finishes the ad, including when a dial or browser activity started from a
		// click takes the foreground.
		this.finish();
		super.onPause();
	}

	@Override
	public void setUpView(FrameLayout mLayout) {
		mLayout.setBackgroundColor(Color.BLACK);
		videoView = new VideoView(this);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);	

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		lp.gravity = Gravity.CENTER;
		mLayout.addView(videoView, lp);

		progressBar = new ProgressBar(this);
		FrameLayout.LayoutParams proLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		proLayoutParams.gravity = Gravity.CENTER;
		progressBar.setLayoutParams(proLayoutParams);
		mLayout.addView(progressBar);			

		progressTextView = new TextView(this);
		progressTextView.setTextColor(Color.WHITE);
		progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		// Ten density-independent units in pixels, using the inherited scale; with scale 2 the
		// countdown text sits 20 px from the top-left corner.
		int margin =  (int) (10 * scale);
		FrameLayout.LayoutParams texLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		texLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		texLayoutParams.setMargins(margin, margin, margin, margin);

		progressTextView.setLayoutParams(texLayoutParams);	
		mLayout.addView(progressTextView);			
	}

	@Override
	public void setUpViewInteractive(FrameLayout mLayout) {
		mLayout.setBackgroundColor(Color.BLACK);
		// secondLayout is not shown yet; onCompletion makes it the content view when the video
		// ends.
		secondLayout.setBackgroundColor(Color.BLACK);		
		videoView = new VideoView(this);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);	

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		lp.gravity = Gravity.CENTER;
		mLayout.addView(videoView, lp);

		progressBar= new ProgressBar(this);
		FrameLayout.LayoutParams proLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		proLayoutParams.gravity = Gravity.CENTER;
		progressBar.setLayoutParams(proLayoutParams);
		mLayout.addView(progressBar);			

		progressTextView = new TextView(this);
		progressTextView.setTextColor(Color.WHITE);
		progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		int margin =  (int) (10 * scale);
		FrameLayout.LayoutParams texLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		texLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		texLayoutParams.setMargins(margin, margin, margin, margin);

		progressTextView.setLayoutParams(texLayoutParams);	
		mLayout.addView(progressTextView);	

		// Builds the exit screen for the current orientation and prefetches the other
		// orientation's background into Picasso's cache. That way a later rotation, which rebuilds
		// the screen in onConfigurationChanged, can show it without waiting on the network.
		if(Utils.isLandScape(this)){
			buildExitScreenLandscape();
			if(ad.getBackgroundPortrait()!=null && ad.getBackgroundPortrait().getSrc()!=null && !ad.getBackgroundPortrait().getSrc().equalsIgnoreCase("")){
				Picasso.with(this).load(ad.getBackgroundPortrait().getSrc()).fetch();
			}
		}else{
			buildExitScreenPortrait();
			if(ad.getBackgroundLandscape()!=null && ad.getBackgroundLandscape().getSrc()!=null && !ad.getBackgroundLandscape().getSrc().equalsIgnoreCase("")){
				Picasso.with(this).load(ad.getBackgroundLandscape().getSrc()).fetch();
			}
		}
	}

	/**
	 * Places the icon.png bitmap in the bottom-left corner of the exit screen, sized by the
	 * inherited ICON_* values times scale.
	 */
	private void showICONSecondScreen() {

		ImageView icon = new ImageView(this);	
		icon.setImageBitmap(getBitmapFromClassPath("icon.png"));

		int height =  (int) (ICON_HEIGHT_SIZE_DP * scale);
		int width = (int) (ICON_WIDTH_SIZE_DP * scale);
		int margin = (int) (ICON_MARGIN * scale);

		FrameLayout.LayoutParams buttonLayout = new FrameLayout.LayoutParams(width, height);
		buttonLayout.gravity = Gravity.BOTTOM | Gravity.LEFT;
		buttonLayout.setMargins(margin, margin, margin, margin);

		secondLayout.removeView(icon);

		secondLayout.addView(icon,buttonLayout);		
	}

	/**
	 * Pins the close button to the top-right of the exit screen. Its state list shows
	 * closeButtonPressed.png while pressed and closeButton.png otherwise. Clicking it finishes the
	 * activity and broadcasts a dismiss.
	 */
	private void showCloseButtonSecondScreen() {
		if (closeButtonSecond == null){
			StateListDrawable states = new StateListDrawable();        
			states.addState(new int[] {-android.R.attr.state_pressed}, getDrawableFromClassPath("closeButton.png"));
			states.addState(new int[] {android.R.attr.state_pressed}, getDrawableFromClassPath("closeButtonPressed.png"));
			closeButtonSecond = new ImageView(this);
			closeButtonSecond.setBackgroundDrawable(states);
		}		

		int buttonSize = (int) (30 * scale);
		int margin = (int) (10 * scale);

		FrameLayout.LayoutParams buttonLayout = new FrameLayout.LayoutParams(buttonSize, buttonSize);
		buttonLayout.gravity = Gravity.TOP | Gravity.RIGHT;
		buttonLayout.setMargins(margin, margin, margin, margin);

		// A view that still has a parent cannot be added again, so the reused button is detached
		// first.
		secondLayout.removeView(closeButtonSecond);
		secondLayout.addView(closeButtonSecond,buttonLayout);

		closeButtonSecond.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
				broadcastInterstitialAction(BFIOActivity.ACTION_INTERSTITIAL_DISMISS);
			}
		});
	}

	/**
	 * Builds the exit screen as one full-width column of action rows over the portrait background.
	 * Rows are chained with BELOW rules, each anchored to the previous row's id. The height leaves
	 * room for four rows: with displayHeight 1280 and scale 2, margins are 20 and 60, so (1280 -
	 * 160 - 120) / 4 = 250 px per row and 200 px icons.
	 */
	private void buildExitScreenPortrait() {

		int layoutmarginTop = (int) (30 * scale);
		int layoutmargin = (int) (10 * scale);

		int layoutHeight = (this.displayHeight - layoutmargin*8 -layoutmarginTop*2)/4;
		int imageSize = (int) (layoutHeight*0.8);

		// Clears whatever an earlier build or rotation left, so the rebuild starts from an empty
		// layout.
		secondLayout.removeAllViews();

		ImageView imageView = new ImageView(this); 
		imageView.setId(generateViewId());
		if(ad.getBackgroundPortrait()!=null && ad.getBackgroundPortrait().getSrc()!=null && !ad.getBackgroundPortrait().getSrc().equalsIgnoreCase("")){
			Picasso.with(this).load(ad.getBackgroundPortrait().getSrc()).into(imageView);
		}
		imageView.setScaleType(ScaleType.CENTER_CROP);

		FrameLayout.LayoutParams imageLayout = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		secondLayout.addView(imageView, imageLayout);

		LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);		
		lp.gravity = Gravity.TOP;
		lp.setMargins((int) (40 * scale), layoutmarginTop, (int) (40 * scale),layoutmarginTop);

		RelativeLayout secondLayout_container = new RelativeLayout(this);
		secondLayout.addView(secondLayout_container, lp);

		// Holds the id of the last added row so the next row can be placed below it; the first row
		// gets no BELOW rule and sits at the top.
		int lastLayoutId = 0;
		boolean firstItem = true;

		TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE); 

		for (final InteractiveElement element : ad.getInteractiveElements()) {
			// call actions are skipped on devices without telephony
			if(!element.getType().equalsIgnoreCase("CA") || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE){

				RelativeLayout secondLayout_item = new RelativeLayout(this);

				// Rows need real ids because RelativeLayout positions later rows by referring to
				// them.
				int id = generateViewId();

				secondLayout_item.setId(id);
				secondLayout_item.setBackgroundColor(Color.parseColor("#464646"));

				RelativeLayout.LayoutParams action_container_layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, layoutHeight);
				action_container_layout.setMargins(0, layoutmargin, 0, layoutmargin);
				if(!firstItem)
					action_container_layout.addRule(RelativeLayout.BELOW, lastLayoutId);

				secondLayout_container.addView(secondLayout_item, action_container_layout);

				ImageView actionIcon = new ImageView(this);
				actionIcon.setId(generateViewId());
				int margin = (int) (ACTION_MARGIN * scale);
				
				Picasso.with(this).load(element.getIconUrl()).into(actionIcon);

				RelativeLayout.LayoutParams buttonLayout = new RelativeLayout.LayoutParams(imageSize, imageSize);
				buttonLayout.setMargins(margin,0,margin,0);
				buttonLayout.addRule(RelativeLayout.CENTER_VERTICAL);

				secondLayout_item.addView(actionIcon,buttonLayout);

				TextView textView = new TextView(this);

				RelativeLayout.LayoutParams text_view_layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				text_view_layout.setMargins(layoutmargin,layoutmargin,layoutmargin,layoutmargin);
				// Keeps the single-line label to the right of the icon inside the same row.
				text_view_layout.addRule(RelativeLayout.RIGHT_OF, actionIcon.getId());
				text_view_layout.addRule(RelativeLayout.CENTER_VERTICAL);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				textView.setMaxLines(1);
				textView.setTextColor(Color.WHITE);
				textView.setText(element.getText());
				secondLayout_item.addView(textView, text_view_layout);

				// Only the icon is clickable, not the whole row.
				actionIcon.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {
						// A call action opens the dialer with the element's action URL as data.
						// Any other type opens the URL with ACTION_VIEW. Both paths broadcast a
						// click and run actionClick tracking for this element.
						if(element.getType().equalsIgnoreCase("ca")){
							Intent dial = new Intent();
							dial.setAction(Intent.ACTION_DIAL);
							dial.setData(Uri.parse(element.getActionUrl()));

							// The call path finishes before starting the dialer; the view path
							// starts the viewer first and finishes last.
							finish();

							startActivity(dial);
							broadcastInterstitialAction(BFIOActivity.ACTION_INTERSTITIAL_CLICKED);

							Utils.execute(new TrackingTask(ad, TrackingType.actionClick, element), new String[]{});
						}else{
							Uri uri = Uri.parse(element.getActionUrl());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
							broadcastInterstitialAction(BFIOActivity.ACTION_INTERSTITIAL_CLICKED);

							Utils.execute(new TrackingTask(ad, TrackingType.actionClick, element), new String[]{});
							finish();
						}
					}
				});

				// Skipped elements leave both values unchanged, so the next shown row still
				// attaches below the last row actually added.
				firstItem = false;
				lastLayoutId = id;

			}

		}

		showICONSecondScreen();

		showCloseButtonSecondScreen();

	}
	
	/**
	 * Builds the exit screen as a two-column grid of action tiles over the landscape background.
	 * Each tile is half the usable width, and two rows fit the height. With displayHeight 720,
	 * displayWidth 1280 and scale 2: height (720 - 80 - 120) / 2 = 260, width (1280 - 80) / 2 =
	 * 600, and icons 208 px.
	 */
	private void buildExitScreenLandscape() {

		int layoutmarginTop = (int) (30 * scale);
		int layoutmargin = (int) (10 * scale);

		int layoutHeight = (this.displayHeight - layoutmargin*4 -layoutmarginTop*2)/2;
		int layoutWidth = (this.displayWidth - layoutmargin*4)/2;
		int imageSize = (int) (layoutHeight*0.8);

		secondLayout.removeAllViews();

		ImageView imageView = new ImageView(this); 
		imageView.setId(generateViewId());

		if(ad.getBackgroundLandscape()!=null && ad.getBackgroundLandscape().getSrc()!=null && !ad.getBackgroundLandscape().getSrc().equalsIgnoreCase("")){
			Picasso.with(this).load(ad.getBackgroundLandscape().getSrc()).into(imageView);
		}
		imageView.setScaleType(ScaleType.CENTER_CROP);

		FrameLayout.LayoutParams imageLayout = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		secondLayout.addView(imageView, imageLayout);

		LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);		
		lp.gravity = Gravity.TOP;
		lp.setMargins((int) (10 * scale), layoutmarginTop, (int) (10 * scale),layoutmarginTop);

		RelativeLayout secondLayout_container = new RelativeLayout(this);
		secondLayout.addView(secondLayout_container, lp);

		// Per-column anchors: each column stacks its tiles below the last tile placed in that same
		// column.
		int lastLayoutIdOdd = 0;
		int lastLayoutIdEven = 0;
		boolean firstItem = true;
		// Counts only shown elements, starting at 2 so the first tile is even (left) and the
		// second, i == 3, is the top of the right column.
		int i=2;
		TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE); 

		for (final InteractiveElement element : ad.getInteractiveElements()) {
			// call actions are skipped on devices without telephony
			if(!element.getType().equalsIgnoreCase("CA") || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE){

				RelativeLayout secondLayout_item = new RelativeLayout(this);

				int id = generateViewId();

				secondLayout_item.setId(id);
				secondLayout_item.setBackgroundColor(Color.parseColor("#464646"));

				RelativeLayout.LayoutParams action_container_layout = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
				
				action_container_layout.setMargins(0, layoutmargin, 0, layoutmargin);
				// two-column grid: even indexes on the left, odd on the right
				if(i%2==0) {
					action_container_layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);	
					if(!firstItem)
						action_container_layout.addRule(RelativeLayout.BELOW, lastLayoutIdEven);
					
					lastLayoutIdEven = id;
				}else {
					action_container_layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					if(i!=3)
						action_container_layout.addRule(RelativeLayout.BELOW, lastLayoutIdOdd);
					
					lastLayoutIdOdd = id;
				}					
				
				secondLayout_container.addView(secondLayout_item, action_container_layout);

				ImageView actionIcon = new ImageView(this);
				actionIcon.setId(generateViewId());
				int margin = (int) (ACTION_MARGIN * scale);
				
				Picasso.with(this).load(element.getIconUrl()).into(actionIcon);

				RelativeLayout.LayoutParams buttonLayout = new RelativeLayout.LayoutParams(imageSize, imageSize);
				buttonLayout.setMargins(margin,0,margin,0);
				buttonLayout.addRule(RelativeLayout.CENTER_VERTICAL);

				secondLayout_item.addView(actionIcon,buttonLayout);

				TextView textView = new TextView(this);

				RelativeLayout.LayoutParams text_view_layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				text_view_layout.setMargins(layoutmargin,layoutmargin,layoutmargin,layoutmargin);
				text_view_layout.addRule(RelativeLayout.RIGHT_OF, actionIcon.getId());
				text_view_layout.addRule(RelativeLayout.CENTER_VERTICAL);
				// Labels are larger here than the 18 sp used in portrait.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				textView.setMaxLines(1);
				textView.setTextColor(Color.WHITE);
				textView.setText(element.getText());
				secondLayout_item.addView(textView, text_view_layout);

				actionIcon.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {
						if(element.getType().equalsIgnoreCase("ca")){
							Intent dial = new Intent();
							dial.setAction(Intent.ACTION_DIAL);
							dial.setData(Uri.parse(element.getActionUrl()));

							finish();

							startActivity(dial);
							broadcastInterstitialAction(BFIOActivity.ACTION_INTERSTITIAL_CLICKED);

							Utils.execute(new TrackingTask(ad, TrackingType.actionClick, element), new String[]{});
						}else{
							Uri uri = Uri.parse(element.getActionUrl());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
							broadcastInterstitialAction(BFIOActivity.ACTION_INTERSTITIAL_CLICKED);

							Utils.execute(new TrackingTask(ad, TrackingType.actionClick, element), new String[]{});
							finish();
						}
					}
				});

				firstItem = false;
				
				// Incremented only for shown elements, so skipped call actions leave no gap in the
				// grid.
				i++;
			}

		}

		showICONSecondScreen();

		showCloseButtonSecondScreen();

	}

	/**
	 * Plays the first media file, so getMediaFiles must not be empty. Quartiles use integer
	 * division of the ad's duration in seconds: a 30 second ad gives 7, 15 and 22. The tracker
	 * compares these with whole-second positions.
	 */
	@Override
	protected void onStart() {
		videoView.setVideoURI(Uri.parse(ad.getMediaFiles().get(0)));
		videoView.requestFocus();	
		videoView.start();

		videoDuration = ad.getDuration(); 
		firstQuartile = videoDuration/4;
		secondQuartile = videoDuration/2;
		thirdQuartile = videoDuration*3/4;

		Log.d("BFIO", videoDuration+" "+firstQuartile+" "+secondQuartile+" "+thirdQuartile);

		super.onStart();
	}

	/**
	 * Any playback error ends the ad as a dismiss rather than a completion, so no complete
	 * tracking is sent.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		this.finish();
		broadcastInterstitialAction(BFIOActivity.ACTION_INTERSTITIAL_DISMISS);
		// Returning true marks the error as handled, so the VideoView does not go on to its own
		// error dialog and a completion after the dismiss broadcast.
		return true;
	}

	/**
	 * Stops the polling thread before completion tracking. An interactive ad then replaces the
	 * video with the exit screen and keeps the activity open. Otherwise the activity finishes and
	 * broadcasts completion, not dismiss.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// The tracker is created in onPrepared, so this relies on preparation having happened
		// before completion.
		videoProgressTracker.stopThread();
		Utils.execute(new TrackingTask(this.ad,TrackingType.complete),new String[]{});

		if(ad.isInteractive()){
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);	
			this.setContentView(secondLayout, lp);
		}else{
			this.finish();
			broadcastInterstitialAction(BFIOActivity.ACTION_INTERSTITIAL_COMPLETED);
		}		
	}

	/**
	 * Runs when the video can play; this is where the ad counts as shown. It hides the spinner,
	 * reveals the action row and schedules the inherited showClose runnable. It restarts progress
	 * polling, broadcasts show, sends impression and start tracking, and makes a tap on the video
	 * open the first click-through URL.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		progressBar.setVisibility(View.GONE);
		if(linearLayout!=null)
			linearLayout.setVisibility(View.VISIBLE);

		// The close button appears one second after the ad's delay: a delay of 5 gives 6000 ms.
		handler.postDelayed(showClose, (ad.getDelay()*1000)+1000);

		// A second prepare would otherwise leave an old polling thread running beside the new one;
		// stopping it lets its loop end after its current sleep.
		if(videoProgressTracker!=null){
			videoProgressTracker.stopThread();
			videoProgressTracker = null;
		}

		videoProgressTracker = new VideoProgressTracker();

		new Thread(videoProgressTracker).start();

		broadcastInterstitialAction(BFIOActivity.ACTION_INTERSTITIAL_SHOW);
		Utils.execute(new TrackingTask(this.ad,TrackingType.impression),new String[]{});
		Utils.execute(new TrackingTask(this.ad,TrackingType.start),new String[]{});

		videoView.setOnTouchListener(new OnTouchListener() {  
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// With no click-through URLs the tap does nothing. Returning false in both cases
				// leaves the event unconsumed by this listener.
				if(!ad.getClickThrough().isEmpty()){
					Uri uri = Uri.parse(ad.getClickThrough().get(0));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					broadcastInterstitialAction(BFIOActivity.ACTION_INTERSTITIAL_CLICKED);
					Utils.execute(new TrackingTask(ad, TrackingType.clickTracking), new String[]{});
					finish();
				}
				return false;  
			}  
		});
	}

	/**
	 * Sends through the local broadcast manager, so only receivers in this app process see the
	 * action.
	 */
	private void broadcastInterstitialAction(String action){
		Intent intent = new Intent(action);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void addCloseListener() {
		closeButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				finish();
				broadcastInterstitialAction(BFIOActivity.ACTION_INTERSTITIAL_DISMISS);
			}
		});
	}

	/**
	 * Polls the playback position once a second off the UI thread. It fires quartile tracking when
	 * the whole-second position equals a quartile and posts the countdown text to the UI handler.
	 * It stops when stopThread clears toRun, when videoView becomes null, or when playback stalls.
	 */
	class VideoProgressTracker implements Runnable{
		/**
		 * Starts at -1 so the first reading, even 0, never counts as a repeat.
		 */
		Integer position = -1;
		int count = 0;
		/**
		 * Volatile so a stopThread call from the UI thread is seen by the polling loop.
		 */
		volatile boolean toRun = true;		

		public void run() {			
			while(videoView!=null && toRun){
				try {
					// Whole seconds: a position of 7900 ms reads as 7.
					Integer cp = videoView.getCurrentPosition()/1000;

					Log.d("BFIO", cp.toString());

					// stop polling once playback appears stalled
					if(cp.equals(position)){
						count++;
						// More than five readings in a row equal to the previous one, about six
						// seconds without progress, end the loop.
						if(count>5)
							toRun = false;
					} else {
						count = 0;
					}

					position = cp;

					// Each reading triggers at most one of the three events; matching is by exact
					// second.
					if(cp==firstQuartile){
						Utils.execute(new TrackingTask(ad,TrackingType.firstQuartile),new String[]{});
					}
					else if(cp==secondQuartile){
						Utils.execute(new TrackingTask(ad,TrackingType.midPoint),new String[]{});
					}
					else if(cp==thirdQuartile){
						Utils.execute(new TrackingTask(ad,TrackingType.thirdQuartile),new String[]{});
					}
					// A 30 second ad at second 12 gives 18, shown as "Closing in 18 seconds".
					secondsLeft = videoDuration-cp;
					handler.post(updateTextView);			     

					// Any exception during a pass is swallowed and the loop keeps going while
					// toRun is true.
					Thread.sleep(1000);
				}
				catch (InterruptedException t) {

				}
				catch (Exception e){

				}				

			}
		}

		/**
		 * Only clears the flag; the thread ends after finishing its current pass and sleep.
		 */
		public void stopThread(){
			toRun = false;
		}
	}

	/**
	 * Posted through the handler so the TextView is touched only on the UI thread.
	 */
	protected Runnable updateTextView = new Runnable(){
		public void run(){
			progressTextView.setText("Closing in "+secondsLeft+" seconds");
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// loadDisplay runs first, so whatever display values it refreshes are in place before the
		// exit screen sizes are computed.
		loadDisplay();

		// Only interactive ads have an exit screen to rebuild for the new orientation.
		if(ad.isInteractive()){
			if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
				buildExitScreenLandscape();
			}else{
				buildExitScreenPortrait();
			}
		}

	}

	/**
	 * Adds a translucent bar along the bottom of the video holding icon.png on the left and a row
	 * of action icons on the right. The actions behave like the exit screen's. The row starts
	 * hidden and onPrepared makes it visible.
	 */
	@Override
	public void buildBottomLayout() {

		// Left at 1, so it never changes the icon sizes below.
		float densityScale = 1;

		// Screens at most 480 px wide get smaller sizes. These assignments change the inherited
		// values, so the exit screen, built later, also uses them.
		if(getResources().getDisplayMetrics().widthPixels<=480){

			ACTION_HEIGHT_SIZE_DP = 30;
			ACTION_WIDTH_SIZE_DP = 30;

			ICON_HEIGHT_SIZE_DP = 20;
			ICON_WIDTH_SIZE_DP = 126;
			ICON_MARGIN = 5;

			ACTION_MARGIN = 6;

			BOTTOM_CONTAINER_PADDING = 4;			
		}

		RelativeLayout top_container = new RelativeLayout(this);

		FrameLayout.LayoutParams top_containerLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		top_containerLayout.gravity = Gravity.BOTTOM;	

		int bottom_container_padding = (int) (BOTTOM_CONTAINER_PADDING * scale);

		top_container.setPadding(bottom_container_padding, bottom_container_padding, bottom_container_padding, bottom_container_padding);
		// Half-transparent black: the alpha byte 0x80 is 128 of 255.
		top_container.setBackgroundColor(0x80000000);

		ImageView bfioIcon = new ImageView(this);
		bfioIcon.setId(generateViewId());

		bfioIcon.setImageBitmap(getBitmapFromClassPath("icon.png"));

		int height =  (int) (ICON_HEIGHT_SIZE_DP * scale * densityScale);
		int width = (int) (ICON_WIDTH_SIZE_DP * scale * densityScale);
		int margin = (int) (ICON_MARGIN * scale);

		RelativeLayout.LayoutParams iconLayout = new RelativeLayout.LayoutParams(width, height);
		iconLayout.setMargins(margin, margin, margin, margin);
		iconLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		iconLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);		
		top_container.addView(bfioIcon,iconLayout);

		linearLayout = new LinearLayout(BFIOActivity.this);
		linearLayout.setId(generateViewId());

		RelativeLayout.LayoutParams action_container_layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		action_container_layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		action_container_layout.setMargins(0, 0, (int) (5 * scale), 0);

		top_container.addView(linearLayout, action_container_layout);


		TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE); 

		for (final InteractiveElement element : ad.getInteractiveElements()) {
			// call actions are skipped on devices without telephony
			if(!element.getType().equalsIgnoreCase("CA") || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE){
				ImageView actionIcon = new ImageView(this);
				actionIcon.setId(generateViewId());

				// All action icons share one size and horizontal margin, from the ACTION_* values
				// times scale.
				height =  (int) (ACTION_HEIGHT_SIZE_DP * scale * densityScale);
				width = (int) (ACTION_WIDTH_SIZE_DP * scale * densityScale);
				margin = (int) (ACTION_MARGIN * scale);
				
				Picasso.with(this).load(element.getIconUrl()).into(actionIcon);

				LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(width, height);
				buttonLayout.setMargins(margin,0,margin,0);
				actionIcon.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {
						if(element.getType().equalsIgnoreCase("ca")){
							Intent dial = new Intent();
							dial.setAction(Intent.ACTION_DIAL);
							dial.setData(Uri.parse(element.getActionUrl()));

							finish();

							startActivity(dial);
							broadcastInterstitialAction(BFIOActivity.ACTION_INTERSTITIAL_CLICKED);

							Utils.execute(new TrackingTask(ad, TrackingType.actionClick, element), new String[]{});
						}else{
							Uri uri = Uri.parse(element.getActionUrl());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
							broadcastInterstitialAction(BFIOActivity.ACTION_INTERSTITIAL_CLICKED);

							Utils.execute(new TrackingTask(ad, TrackingType.actionClick, element), new String[]{});
							finish();
						}
					}
				});

				linearLayout.addView(actionIcon,buttonLayout);
				// Hidden only when at least one element is shown; with none, the empty row keeps
				// its default visibility.
				linearLayout.setVisibility(View.GONE);
			}
		}

		// Detaches the bar first so addView does not throw on a view that already has a parent.
		mLayout.removeView(top_container);
		mLayout.addView(top_container, top_containerLayout);		
	}

	@Override
	protected void onDestroy() {
		// Stops polling and playback; any exception is logged so super.onDestroy still runs.
		try{
			if(videoProgressTracker!=null)
				videoProgressTracker.stopThread();
			videoView.stopPlayback();
		}catch(Exception ex){
			Log.e("BFIO", "Failed in dismiss");
		}

		super.onDestroy();
	}

	@Override
	public void dismiss() {
		finish();
		broadcastInterstitialAction(BFIOActivity.ACTION_INTERSTITIAL_DISMISS);
	}
}
