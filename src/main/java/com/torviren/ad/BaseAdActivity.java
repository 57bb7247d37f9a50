/*
 * Base for full-screen ad activities. onCreate reads the ad from the launching Intent and checks
 * it. If the ad passes, onCreate builds a plain or an interactive layout through abstract hooks
 * that subclasses supply; otherwise it calls dismiss. Subclasses share the density scale, the
 * display size, the root mLayout, the close button and the quartile fields. The close button is
 * added hidden, and the showClose Runnable makes it visible. Images are loaded from app assets
 * first and from the class path second.
 */
package com.torviren.ad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import com.torviren.ad.model.BFIOInterstitalAd;
import com.torviren.ad.model.BFIOInterstitalAd.ResultType;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseAdActivity extends Activity {

	/**
	 * Sizes are in dp and are turned into pixels by multiplying by scale, so 30 at density 2.0
	 * gives a 60 px button.
	 */
	protected static final float CLOSE_BUTTON_SIZE_HEIGHT_WIDTH = 30.0f;
	protected static final float CLOSE_BUTTON_MARGIN = 10.0f;
	protected static float ACTION_HEIGHT_SIZE_DP = 40.0f;
	protected static float ACTION_WIDTH_SIZE_DP = 40.0f;
	protected static float ICON_HEIGHT_SIZE_DP = 20.0f;
	protected static float ICON_WIDTH_SIZE_DP = 126.0f;
	protected static float ICON_MARGIN = 5.0f;
	protected static float ACTION_MARGIN = 8.0f;
	protected static float BOTTOM_CONTAINER_PADDING = 2.0f;

	/**
	 * Shared by all instances so ids from generateViewId differ across activities; it starts at 1.
	 */
	protected static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
	protected int displayWidth = 0;
	public int displayHeight = 0;
	protected float scale;
	protected int displayOrientation = 0;

	
	protected FrameLayout mLayout;
	protected BFIOInterstitalAd ad;
	protected ImageView closeButton;

	protected Handler handler = new Handler();
	protected int firstQuartile;
	protected int secondQuartile;
	protected int videoDuration;
	protected int thirdQuartile;
	protected FrameLayout secondLayout;

	protected void loadDisplay() {
		Display display = getWindowManager().getDefaultDisplay();
		displayWidth = display.getWidth();
		displayHeight = display.getHeight();
		displayOrientation = display.getOrientation();
	}

	/**
	 * The empty body ignores Back, so the ad can only be left through the subclass's close
	 * handling.
	 */
	@Override
	public void onBackPressed() {
	};

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadDisplay();
		scale = getResources().getDisplayMetrics().density;
		// requesting to turn the title OFF
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// making it full screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		try {
			ad = (BFIOInterstitalAd) getIntent().getSerializableExtra(
					BFIOInterstitial.AD_INTENT);
			// The null checks come first so getResult is never called on a null ad; a null media
			// list would throw and end in the catch below.
			if (ad == null || ad.getResult() == null
					|| ad.getResult() != ResultType.OK
					|| ad.getMediaFiles().isEmpty())
				dismiss();
			else {
				if (!ad.isInteractive())
					setupViews();
				else
					setupViewsInteractive();
			}
		} catch (Exception e) {
			// Any failure during setup, including a wrong type for the extra, also ends in
			// dismiss.
			dismiss();
		}
	}

	private void setupViews() {
		mLayout = new FrameLayout(this);

		// The subclass builds its views first, so the close button and icon added after them draw
		// on top in the FrameLayout.
		setUpView(mLayout);

		showInterstitialCloseButton();
		showICON();
		addCloseListener();
		setContentView(mLayout);

	}

	private void setupViewsInteractive() {
		mLayout = new FrameLayout(this);
		secondLayout = new FrameLayout(this);

		setUpViewInteractive(mLayout);

		showInterstitialCloseButton();
		buildBottomLayout();
		addCloseListener();
		setContentView(mLayout);
	}

	protected void showInterstitialCloseButton() {
		// The drawable and view are built once per activity; later calls only redo the layout
		// parameters.
		if (closeButton == null) {
			StateListDrawable states = new StateListDrawable();
			// A negative attribute matches the not-pressed state, so the two entries cover
			// released and pressed.
			states.addState(
					new int[] { -android.R.attr.state_pressed },
					getDrawableFromClassPath("closeButton.png"));
			states.addState(
					new int[] { android.R.attr.state_pressed },
					getDrawableFromClassPath("closeButtonPressed.png"));
			closeButton = new ImageView(this);

			closeButton.setBackgroundDrawable(states);
		}
		int buttonSize = (int) (CLOSE_BUTTON_SIZE_HEIGHT_WIDTH * scale);
		int margin = (int) (CLOSE_BUTTON_MARGIN * scale);
		LayoutParams buttonLayout = new LayoutParams(buttonSize, buttonSize);
		buttonLayout.gravity = Gravity.RIGHT | Gravity.TOP;

		buttonLayout.setMargins(margin, margin, margin, margin);
		// The button starts hidden until showClose runs.
		closeButton.setVisibility(View.GONE);
		// Removing first means a repeat call does not add a view that already has a parent, which
		// would throw IllegalStateException.
		mLayout.removeView(closeButton);
		mLayout.addView(closeButton, buttonLayout);
	}


	protected void showICON() {
		
		ImageView icon = new ImageView(this);
		icon.setImageBitmap(getBitmapFromClassPath("icon.png"));
		int height = (int) (ICON_HEIGHT_SIZE_DP * scale);
		int width = (int) (ICON_WIDTH_SIZE_DP * scale);
		int margin = (int) (ICON_MARGIN * scale);
		LayoutParams buttonLayout = new LayoutParams(width, height);
		buttonLayout.gravity = Gravity.RIGHT | Gravity.BOTTOM;

		buttonLayout.setMargins(margin, margin, margin, margin);
		mLayout.removeView(icon);
		mLayout.addView(icon, buttonLayout);
	}
	/**
	 * Returns null when the name is found in neither assets nor the class path.
	 */
	protected Drawable getDrawableFromClassPath(String name) {
		Drawable d = null;
		InputStream is = loadFromAssets(name);
		if (is == null) {
			is = BaseAdActivity.class.getClassLoader()
					.getResourceAsStream(name);
			if (is != null) {
				Bitmap bmp = BitmapFactory.decodeStream(is);
				d = new BitmapDrawable(bmp);
			}
		} else {
			Bitmap bmp = BitmapFactory.decodeStream(is);
			d = new BitmapDrawable(bmp);
		}
		// The stream is closed on both paths, and any close error is ignored.
		try {
			if (is != null)
				is.close();
		} catch (Exception e) {

		}
		return d;
	}

	/**
	 * Turns a missing asset into null so callers fall back to the class loader.
	 */
	private InputStream loadFromAssets(String name) {
		InputStream ims = null;
		try {
			ims = getAssets().open(name);
		} catch (Exception e) {

		}
		return ims;
	}


	protected Bitmap getBitmapFromClassPath(String name) {
		Bitmap bmp = null;
		InputStream is = loadFromAssets(name);
		if (is == null) {
			is = BaseAdActivity.class.getClassLoader().getResourceAsStream(
					name);
			if (is != null) {
				bmp = BitmapFactory.decodeStream(is);
			}
		} else {
			bmp = BitmapFactory.decodeStream(is);
		}
		try {
			if (is != null)
				is.close();
		} catch (Exception e) {

		}
		return bmp;
	}


	@Override
	protected void onDestroy() {
		if (mLayout != null) {
			mLayout.removeAllViews();
		}
		super.onDestroy();
	}
	/**
	 * A compare-and-set loop that returns the current counter and advances it, retrying if another
	 * thread changed it in between. Ids stay within 1 to 0x00FFFFFF: at 0x00FFFFFF the call
	 * returns that value and resets the counter to 1.
	 */
	protected int generateViewId() {
	    for (;;) {
	        final int result = sNextGeneratedId.get();
	        int newValue = result + 1;
	        if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
	        if (sNextGeneratedId.compareAndSet(result, newValue)) {
	            return result;
	        }
	    }
	}

	/**
	 * closeButton must already exist, as created by showInterstitialCloseButton, before this runs.
	 */
	protected Runnable showClose = new Runnable() {
		@Override
		public void run() {
			closeButton.setVisibility(View.VISIBLE);
		}
	};

	public abstract void setUpViewInteractive(FrameLayout layout);

	/**
	 * Called from setupViews before the close button and icon are added.
	 */
	public abstract void setUpView(FrameLayout view);

	/**
	 * Runs after the close button is placed, so implementations can attach a click handler to it.
	 */
	public abstract void addCloseListener();

	public abstract void buildBottomLayout();

	public abstract void dismiss();
}
