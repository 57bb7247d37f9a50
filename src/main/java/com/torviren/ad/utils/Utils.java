package com.torviren.ad.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is utility class to do generic functionalities. The flag constants mirror those of java.util.regex.Pattern.
 * 
 *
 */
public class Utils {

	/**
	 * Pattern's own DOTALL and CASE_INSENSITIVE flags, so they can be passed to Pattern.compile as
	 * they stand.
	 */
	public final static int DOTALL = Pattern.DOTALL;
	public final static int CASE_INSENSITIVE = Pattern.CASE_INSENSITIVE;

	/**
	 * This function is to find the orientation of the device whether it is landscape or portrait.
	 * @param activity
	 * @return boolean true means landscape (or undefined orientation) and false means portrait.
	 */
	public static boolean isLandScape(Activity activity) {
		boolean landscape = false ;
		int orientation = activity.getResources().getConfiguration().orientation;
		// An undefined orientation is counted as landscape, so only an explicit portrait returns
		// false.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_UNDEFINED) {
			landscape = true;
		}
		return landscape;
	}
	
	
	/**
	 * This function is to find and pick a single match of pattern.
	 * Depending upon the regular expression the value gets selected.
	 * @param content this the data in string from which the value needs to be retrieved. 
	 * @param regex this pattern for a match which needs to be retrieved.
	 * @return this returns the matching string
	 */
	public static String scrapSingle(String content, String regex) {
		String result = null;
		
		// With DOTALL a dot also matches line breaks, so a group can cover several lines of the
		// content.
		Pattern pattern = Pattern.compile(regex, Utils.DOTALL | Utils.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(content); 
		
		// Every match is visited and each group overwrites the result, so the last group of the
		// last match wins; with no match the result is null.
		while(matcher.find()) {
			int groupCount = matcher.groupCount();
			for(int i = 1; i <= groupCount; i++) 
				result = matcher.group(i);
		}
		
		return result;
	}
	
	/**
	 * Runs the task on the thread pool executor from API 11 onwards, and with the plain execute below that.
	 * @param task this is the BFTask or any AsyncTask type
	 * @param params this is the param for the task.
	 */
	@SuppressLint("NewApi")
	public static <P, T extends AsyncTask<P, ?, ?>> void execute(T task, P... params)
	{
	    // executeOnExecutor exists only from API 11; below that, execute is the only option.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) // API 11
	    {
	        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	    }
	    else
	    {
	        task.execute(params);
	    }
	}
	
	public static boolean isOnline(Context applicationContext) {
		  ConnectivityManager cm =
		      (ConnectivityManager)applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		  // The active network is null when nothing is connected, so that case reports offline.
		  NetworkInfo netInfo = cm.getActiveNetworkInfo();
		  return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	
	/**
	 * This is to find date difference.
	 * @param startDate - this is the start date.
	 * @param endDate - this is curretn date.
	 * @return retruns the difference in string form.
	 */
	public static String getDatedifference(Date startDate, Date endDate) {

		String difference = null;
		// Whole minutes are truncated, so 119 seconds gives 1 minute.
		long diffInMinutes = (endDate.getTime() - startDate.getTime()) / 1000 / 60;
		long temp = 0;

		// A month is taken as a fixed 30 days (43200 minutes), so 45 days gives "1 Month ago".
		if ((diffInMinutes / (30 * 24 * 60)) > 0) {
			temp = diffInMinutes / (30 * 24 * 60);
			if (temp < 2)
				difference = temp + " Month ago";
			else
				difference = temp + " Months ago";
		} else if ((temp = diffInMinutes / (24 * 60)) > 0) {
			temp = diffInMinutes / (24 * 60);
			if (temp < 2)
				difference = temp + " Day ago";
			else
				difference = temp + " Days ago";
		} else if ((temp = diffInMinutes / 60) > 0) {
			temp = diffInMinutes / 60;
			if (temp < 2)
				difference = temp + " Hour ago";
			else
				difference = temp + " Hours ago";
		} else if (diffInMinutes > 0) {
			temp = diffInMinutes;
			if (temp < 2)
				difference = temp + " Minute ago";
			else
				difference = temp + " Minutes ago";
		} else {
			// Reached when under one minute or when the end is before the start, which gives a
			// negative count of seconds.
			temp = (endDate.getTime() - startDate.getTime()) / 1000;
			difference = temp + " Seconds ago";
		}

		return difference;

	}
	
	/**
	 * This will form a string of [d ][HH:]mm:ss format based on seconds.
	 * @param secs this is the time in seconds.
	 * @return this will output time string in [d ][HH:]mm:ss format
	 */
	public static String formatTime(long secs) {
		String ret = "";
		long s = secs, m = 0, h = 0, d = 0;
		
		// For example 90061 seconds gives 1501 minutes, 25 hours and 1 day, and after the
		// remainders "1d 01:01:01".
		m = s / 60;
		h = m / 60;
		d = h / 24;

		s = s % 60;
		m = m % 60;
		h = h % 24;

		String secsD = String.valueOf(s), minsD = String.valueOf(m), hoursD = String.valueOf(h);

		if (s < 10)
			secsD = "0" + s;
		if (m < 10)
			minsD = "0" + m;
		if (h < 10)
			hoursD = "0" + h;
		
		if (d > 0) 
			ret = d + "d ";
		// The hour field appears only when the hour part is nonzero, so 86405 seconds gives "1d
		// 00:05", with no hours shown.
		if (h > 0)
			ret += hoursD + ":";
		ret += minsD + ":" + secsD;
		
		return ret;
	}
	
	/** This is to return the length of the video string.
	 * 
	 * @param length this is taken in int seconds
	 * @return this returns string in minutes format.
	 */
	public static String buildString(int length) {
		String lengthonImage = null;
		// Zero returns null rather than a string.
		if (length == 0) {

		} else {
			int hours = 0;
			hours = length / (60 * 60);
			int minutes = 0;
			minutes = length / 60;
			int secs = 0;
			secs = length % 60;
			if (hours != 0) {
				lengthonImage = hours + "";
				// Minutes are recomputed within the hour, since the first value counted all of
				// them; 3725 gives "1:02:05".
				minutes = (length % 3600) / 60;
				secs = length % 60;
				if (minutes != 0) {
					if(minutes<10) {
						lengthonImage += ":"+"0"+minutes;
					} else {
						lengthonImage += ":" + minutes;
					}
				} else {
					lengthonImage += ":00";
				}

				if (secs != 0) {
					if(secs<10) {
						lengthonImage += ":"+"0"+secs;
					} else {
						lengthonImage += ":"+secs;
					}
				}
				else {
					lengthonImage += ":00";
				}
			} else {
				if (minutes != 0) {
					lengthonImage = minutes + "";
					if (secs != 0) {
						if(secs<10) {
							lengthonImage += ":"+"0"+secs;
						} else {
							lengthonImage += ":"+secs;
						}
					}
					else {
						lengthonImage += ":00";
					}
				} else {
					if(length<10) {
						
						// Under a minute, seconds are shown after "0:", padded below 10; 7 gives
						// "0:07" and 42 gives "0:42".
						lengthonImage = "0:0" + length ;
					} else {
					
						lengthonImage = "0:" + length ;
					}
				}
			}
		}
		return lengthonImage;
	}

}
