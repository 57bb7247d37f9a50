/*
 * A FrameLayout that stacks a VideoView, a centred spinner and a top-left countdown label, and can
 * play an ad video before the host's own video. startPreRoll sets pre-roll mode, loads the ad's
 * first media file and installs the wrapper prepared, completion and error listeners; while the
 * flag is set, start, pause, seek and stop do nothing and position and duration read 0. Once the
 * ad is prepared, a background VideoProgressTracker polls the position each second, fires quartile
 * tracking and posts countdown text through the handler. Completion, an error or a click-through
 * clears the flag and switches the VideoView back to the host's URI and controller; host listeners
 * only receive callbacks outside pre-roll mode.
 */
package com.torviren.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.torviren.ad.model.BFIOInterstitalAd;
import com.torviren.ad.task.TrackingTask;
import com.torviren.ad.task.TrackingTask.TrackingType;
import com.torviren.ad.utils.Utils;

public class VideoViewIO extends FrameLayout {

	private VideoView videoView;
	private ProgressBar progressBar;
	private TextView progressTextView;
	private MediaController controller;
	private Uri uri;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private MediaPlayer.OnErrorListener onErrorListener;
	private MediaPlayer.OnPreparedListener onPreparedListener;
	private View.OnTouchListener onTouchListener;

	/**
	 * True from startPreRoll until the ad completes, errors or is clicked, or failed() is called;
	 * every public playback control checks it first.
	 */
	private boolean isPreRoll;
	BFIOInterstitalAd ad;
	BFIOPreRoll.PreRollAdListener listener;
	/**
	 * Bound to the thread that constructed the view; tracker updates and listener callbacks are
	 * posted here so they run on that thread rather than the tracker thread.
	 */
	protected Handler handler = new Handler();
	private VideoProgressTracker videoProgressTracker;
	/**
	 * Quartiles are in whole seconds because the tracker compares them with position divided by
	 * 1000; e.g. a 30 second ad gives 7, 15 and 22 through integer division.
	 */
	protected int firstQuartile;
	protected int secondQuartile;
	protected int thirdQuartile;
	protected int videoDuration;
	/**
	 * Written by the tracker thread and read by updateTextView on the handler thread.
	 */
	int secondsLeft;
	/**
	 * Lets start() resume after pause() without reloading the host URI.
	 */
	private boolean wasPaused;

	public VideoViewIO(Context context) {
		super(context);
		init(context);
	}

	public VideoViewIO(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	@SuppressWarnings("deprecation")
	private void init(Context context) {
		// The VideoView is added first so the spinner and label are drawn on top of it.
		this.removeAllViews();
		videoView = new VideoView(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

		this.addView(videoView, lp);

		progressBar = new ProgressBar(context);
		LayoutParams proLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		proLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		progressBar.setLayoutParams(proLayoutParams);
		progressBar.setVisibility(View.GONE);
		this.addView(progressBar);

		progressTextView = new TextView(context);
		progressTextView.setTextColor(Color.WHITE);
		progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// Converts 10dp to pixels for the label's margins; at density 2.0 this gives 20px on each
		// side.
		int left = (int) (10 * getResources().getDisplayMetrics().density);
		LayoutParams texLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		texLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		texLayoutParams.setMargins(left, left, left, left);
		progressTextView.setLayoutParams(texLayoutParams);
		progressTextView.setVisibility(View.GONE);
		this.addView(progressTextView);

	}

	public void setMediaController(MediaController controller) {
		this.controller = controller;
	}

	/**
	 * Needs an ad with at least one media file, since only the first entry is played; the spinner
	 * stays visible until onPrepared hides it.
	 */
	void startPreRoll(BFIOInterstitalAd ad, BFIOPreRoll.PreRollAdListener listener) {
		isPreRoll = true;
		this.listener = listener;
		this.ad = ad;

		progressTextView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		videoView.setVideoURI(Uri.parse(ad.getMediaFiles().get(0)));
		// No media controller is attached during the ad; setURIToOriginal reattaches the host's
		// one.
		videoView.setMediaController(null);

		videoDuration = ad.getDuration();
		firstQuartile = videoDuration / 4;
		secondQuartile = videoDuration / 2;
		thirdQuartile = videoDuration * 3 / 4;
		Log.d("BFIO", videoDuration + " " + firstQuartile + " " + secondQuartile + " " + thirdQuartile);

		// The wrappers are reinstalled here because they route each callback on isPreRoll.
		videoView.setOnPreparedListener(onPreparedListenerCustom);
		videoView.setOnCompletionListener(onCompletionListenerCustom);
		videoView.setOnErrorListener(onErrorListenerCustom);
		videoView.start();
	}

	/**
	 * The posted callback reports NO_FILL whatever errorCode is passed, then the host video starts
	 * at once because the flag is cleared first.
	 */
	void failed(BFIOErrorCode errorCode, BFIOPreRoll.PreRollAdListener listener) {
		this.listener = listener;
		handler.post(preRollFailed);
		isPreRoll = false;
		start();
	}

	/**
	 * Without a prior pause this reloads the host URI and controller, so playback begins from the
	 * start of the host video.
	 */
	public void start() {
		if (isPreRoll)
			return;
		if (!wasPaused)
			setURIToOriginal();
		videoView.start();
		wasPaused = false;
	}

	public void pause() {
		if (isPreRoll)
			return;
		videoView.pause();
		wasPaused = true;
	}

	public boolean isPlaying() {
		return videoView.isPlaying();
	}

	public void stopPlayback() {
		if (isPreRoll)
			return;
		videoView.stopPlayback();
	}

	public void seekTo(int msec) {
		if (isPreRoll)
			return;
		videoView.seekTo(msec);
	}

	public void setVideoURI(Uri uri) {
		this.uri = uri;
	}

	void setURIToOriginal() {
		videoView.setVideoURI(uri);
		videoView.setMediaController(controller);
	}

	/**
	 * Only the host listener is stored; the VideoView always keeps the wrapper, which forwards
	 * outside pre-roll mode.
	 */
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPreparedListener = l;
		videoView.setOnPreparedListener(onPreparedListenerCustom);
	}

	public void setOnTouchListener(View.OnTouchListener l) {
		onTouchListener = l;
		videoView.setOnTouchListener(onTouchListenerCustom);
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		onCompletionListener = l;
		videoView.setOnCompletionListener(onCompletionListenerCustom);
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		onErrorListener = l;
		videoView.setOnErrorListener(onErrorListenerCustom);
	}

	public Uri getURI() {
		return uri;
	}

	/**
	 * Reads 0 during the ad so host progress UI never sees the ad's position.
	 */
	public int getCurrentPosition() {
		if (isPreRoll)
			return 0;
		return videoView.getCurrentPosition();
	}

	public int getDuration() {
		if (isPreRoll)
			return 0;
		return videoView.getDuration();
	}

	private MediaPlayer.OnPreparedListener onPreparedListenerCustom = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			progressBar.setVisibility(View.GONE);
			if (isPreRoll) {
				handler.post(preRollStarted);
				progressTextView.setVisibility(View.VISIBLE);
				
				// Any earlier tracker is stopped before a new one starts, so only one thread posts
				// countdown text and quartile tracking.
				if (videoProgressTracker != null) {
					videoProgressTracker.stopThread();
					videoProgressTracker = null;
				}

				videoProgressTracker = new VideoProgressTracker();

				videoView.setOnTouchListener(onTouchListenerCustom);

				new Thread(videoProgressTracker).start();
				// Impression and start tracking are sent on each prepare while in pre-roll mode.
				Utils.execute(new TrackingTask(ad, TrackingType.impression));
				Utils.execute(new TrackingTask(ad, TrackingType.start));

			} else {
				if (onPreparedListener != null)
					onPreparedListener.onPrepared(mp);
			}

		}
	};

	/**
	 * In pre-roll mode an error falls back to the host video; returning true marks the error
	 * handled, so MediaPlayer does not go on to call the completion listener.
	 */
	private MediaPlayer.OnErrorListener onErrorListenerCustom = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			if (isPreRoll) {
				if (videoProgressTracker != null) {
					videoProgressTracker.stopThread();
					videoProgressTracker = null;
				}
				progressTextView.setVisibility(View.GONE);
				handler.post(preRollFailed);

				isPreRoll = false;
				setURIToOriginal();
				videoView.start();

			} else {

				if (onErrorListener != null)
					onErrorListener.onError(mp, what, extra);
			}
			return true;
		}
	};

	/**
	 * A touch during the ad opens the first click-through URL with ACTION_VIEW, but only when that
	 * list is not empty; returning false leaves the event unconsumed.
	 */
	private View.OnTouchListener onTouchListenerCustom = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (isPreRoll) {
				if (!ad.getClickThrough().isEmpty()) {
					Uri uri = Uri.parse(ad.getClickThrough().get(0));
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					getContext().startActivity(i);
					handler.post(preRollClicked);
					Utils.execute(new TrackingTask(ad, TrackingType.clickTracking));
					isPreRoll = false;
					if (videoProgressTracker != null) {
						videoProgressTracker.stopThread();
						videoProgressTracker = null;
					}
					// The host URI is reloaded but not started here, so playback waits for a later
					// start() call.
					videoView.stopPlayback();
					setURIToOriginal();
				}
			} else {
				if (onTouchListener != null)
					onTouchListener.onTouch(v, event);
			}
			return false;
		}
	};

	/**
	 * The spinner shown after the ad stays until the host video's onPrepared hides it, since that
	 * method hides it in both modes.
	 */
	private MediaPlayer.OnCompletionListener onCompletionListenerCustom = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			progressTextView.setVisibility(View.GONE);
			if (isPreRoll) {
				isPreRoll = false;
				if (videoProgressTracker != null) {
					videoProgressTracker.stopThread();
					videoProgressTracker = null;
				}
				Utils.execute(new TrackingTask(ad, TrackingType.complete));
				handler.post(preRollCompleted);
				progressBar.setVisibility(View.VISIBLE);

				setURIToOriginal();
				videoView.start();
				// Cleared only after the complete tracking task is created, which already holds
				// the ad reference.
				ad = null;
			} else {
				if (onCompletionListener != null)
					onCompletionListener.onCompletion(mp);
			}
		}
	};

	/**
	 * Polls once a second until stopped; if the whole-second position is unchanged for more than
	 * 25 polls in a row, it stops itself.
	 */
	class VideoProgressTracker implements Runnable {

		Integer position = -1;
		int count = 0;
		volatile boolean toRun = true;

		public void run() {
			while (videoView != null && toRun) {
				try {

					Integer cp = videoView.getCurrentPosition() / 1000;
					if (cp.equals(position)) {
						count++;
						if (count > 25) {
							toRun = false;
						}
					} else {
						count = 0;
					}
					position = cp;

					// A quartile fires on the poll whose whole-second position equals it; with a 3
					// second ad the first quartile is 0 and fires on the very first poll.
					if (cp == firstQuartile)
						Utils.execute(new TrackingTask(ad, TrackingType.firstQuartile));
					else if (cp == secondQuartile)
						Utils.execute(new TrackingTask(ad, TrackingType.midPoint));
					else if (cp == thirdQuartile)
						Utils.execute(new TrackingTask(ad, TrackingType.thirdQuartile));

					// E.g. duration 30 and position 12 give 18, shown as "Closing in 17 seconds".
					secondsLeft = videoDuration - cp;
					handler.post(updateTextView);

					// Exceptions, including an interrupt during this sleep, are caught so the loop
					// keeps polling until toRun is false.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}

				catch (Exception e) {
				}
			}
		}

		/**
		 * Only lowers the volatile flag; the thread exits after its current sleep.
		 */
		public void stopThread() {
			toRun = false;
		}

	}

	/**
	 * Runs on the handler thread because it touches the label.
	 */
	protected Runnable updateTextView = new Runnable() {

		@Override
		public void run() {

			progressTextView.setText("Closing in " + (secondsLeft - 1) + " seconds");
		}
	};

	protected Runnable preRollStarted = new Runnable() {

		@Override
		public void run() {
			if (listener != null)
				listener.onPreRollStarted();
		}
	};

	protected Runnable preRollFailed = new Runnable() {

		@Override
		public void run() {
			if (listener != null)
				listener.onFailed(BFIOErrorCode.NO_FILL);
		}
	};

	protected Runnable preRollCompleted = new Runnable() {

		@Override
		public void run() {
			if (listener != null)
				listener.onPreRollCompleted();
		}
	};

	/**
	 * Hides the countdown before notifying, since the click path stops the tracker but does not
	 * hide the label itself.
	 */
	protected Runnable preRollClicked = new Runnable() {

		@Override
		public void run() {
			progressTextView.setVisibility(View.GONE);
			if (listener != null)
				listener.onPreRollClicked();
		}
	};
}
