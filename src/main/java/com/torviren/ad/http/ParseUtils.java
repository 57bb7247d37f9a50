/*
 * Turns an ad server's JSON reply into a BFIOInterstitalAd. parseJSON reads the Result, Duration
 * and CloseDelay fields through lenient getters that fall back to defaults. For an OK reply with a
 * positive duration it then reads nine media and tracking string arrays, and adds interactive
 * elements and backgrounds by changing the built ad. A missing array throws out of parseJSON,
 * while failures in the interactive part are swallowed.
 */
package com.torviren.ad.http;

import com.torviren.ad.model.BFIOInterstitalAd;
import com.torviren.ad.model.Background;
import com.torviren.ad.model.InteractiveElement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseUtils {
	
	public static BFIOInterstitalAd parseJSON(String response, int density) throws JSONException {
		BFIOInterstitalAd adResponse;
		JSONObject rec = new JSONObject(response);
		BFIOInterstitalAd.ResultType resultType = getResultType(rec);
		int duration = getDuration(rec);
		int delay = getClose(rec);
		
		// Both conditions are needed for the full form; for example, Result "OK" with Duration 0
		// takes the short form, which keeps result OK but leaves every list empty.
		if(resultType == BFIOInterstitalAd.ResultType.OK && duration > 0) {
			// getJSONArray throws JSONException if any of these nine keys is absent, and that
			// exception escapes parseJSON.
			adResponse = new BFIOInterstitalAd(
					resultType, 
					duration,
					delay,
					parseStringArray(rec.getJSONArray("MediaFiles")), 
					parseStringArray(rec.getJSONArray("Impression")),
					parseStringArray(rec.getJSONArray("ClickThrough")), 
					parseStringArray(rec.getJSONArray("ClickTracking")), 
					parseStringArray(rec.getJSONArray("Start")), 
					parseStringArray(rec.getJSONArray("FirstQuartile")), 
					parseStringArray(rec.getJSONArray("MidPoint")), 
					parseStringArray(rec.getJSONArray("ThirdQuartile")), 
					parseStringArray(rec.getJSONArray("Complete")));
			buildInteractiveData(adResponse, rec, density);
		} else {
			adResponse = new BFIOInterstitalAd(
					resultType, 
					duration,
					delay);
		}
		return adResponse;
	}

	/**
	 * Any exception here is swallowed, and setInteractive(true) runs before the elements and
	 * background are read, so a failure part way leaves the ad marked interactive with only the
	 * elements added so far and possibly no background.
	 */
	private static void buildInteractiveData(BFIOInterstitalAd adResponse, JSONObject rec, int density) {
		try {
			int isInteractive = rec.getInt("IsInteractive");
			if(isInteractive == 1) {
				adResponse.setInteractive(true);
				buildInteractiveElements(adResponse, rec.getJSONArray("InteractiveElements"));
				// "Background" holds a string that is itself JSON, and buildBackground parses it
				// again.
				buildBackground(adResponse, rec.getString("Background"), density);
			}
		} catch (Exception e) {
			//Do Nothing.
		}
	}

	private static void buildBackground(BFIOInterstitalAd adResponse, String string, int density) throws JSONException {
		JSONObject rec = new JSONObject(string);
		JSONObject subRec;
		// 120 and 160 dpi map to the low images; 240, 320 and any other density, such as 213 or
		// 480, to the high ones.
		switch(density) {
		case 120:
		case 160:
			subRec = rec.getJSONObject("android_low_portrait");
			adResponse.setBackgroundPortrait(new Background(
					subRec.getInt("w"),
					subRec.getInt("h"),
					subRec.getString("src")));
			
			subRec = rec.getJSONObject("android_low_landscape");
			adResponse.setBackgroundLandscape(new Background(
					subRec.getInt("w"),
					subRec.getInt("h"),
					subRec.getString("src")));
			break;
		case 240:
		case 320:
		default:
			subRec = rec.getJSONObject("android_high_portrait");
			adResponse.setBackgroundPortrait(new Background(
					subRec.getInt("w"),
					subRec.getInt("h"),
					subRec.getString("src")));
			
			subRec = rec.getJSONObject("android_high_landscape");
			adResponse.setBackgroundLandscape(new Background(
					subRec.getInt("w"),
					subRec.getInt("h"),
					subRec.getString("src")));
			break;
		}
	}

	private static void buildInteractiveElements(BFIOInterstitalAd adResponse,
			JSONArray array) throws JSONException {
		for(int i=0; i<array.length(); i++) {
			JSONObject rec = array.getJSONObject(i);
			InteractiveElement interactiveElement = new InteractiveElement();
			interactiveElement.setType(rec.getString("Type"));
			interactiveElement.setText(rec.getString("Text"));
			interactiveElement.setActionUrl(rec.getString("ActionUrl"));
			interactiveElement.setIconUrl(rec.getString("IconUrl"));
			interactiveElement.setTracking(parseStringArray(rec.getJSONArray("Tracking")));
			// Elements are appended to the ad's own list, so they show up through
			// getInteractiveElements without any setter.
			adResponse.getInteractiveElements().add(interactiveElement);
		}
	}

	public static List<String> parseStringArray(JSONArray array) throws JSONException {
		List<String> result = new ArrayList<>();
		
		// The catch sits outside the loop, so an element that can't be read ends the loop and the
		// strings read before it are still returned.
		try {
			for(int i=0; i<array.length(); i++) {
				String rec = array.getString(i);
				result.add(rec);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	public static int getDuration(JSONObject rec) throws JSONException {
		int duration = 0;
		try {
		 duration = rec.getInt("Duration");
		} catch (Exception e) {
			//missing or non-integer value keeps the default
		}
		return duration;
	}
	
	public static BFIOInterstitalAd.ResultType getResultType(JSONObject rec) throws JSONException {
		BFIOInterstitalAd.ResultType resultType = BFIOInterstitalAd.ResultType.FAIL;
		try {
			// valueOf matches the enum name exactly, so "ok" or "SUCCESS" stays FAIL.
			resultType = BFIOInterstitalAd.ResultType.valueOf(rec.getString("Result"));
		} catch (Exception e) {
			//missing or unknown value keeps FAIL
		}
		return resultType;
	}

	public static int getClose(JSONObject rec) throws JSONException {
		// Without a readable CloseDelay the delay is 5.
		int duration = 5;
		try {
		 duration = rec.getInt("CloseDelay");
		} catch (Exception e) {
			//missing or non-integer value keeps the default
		}
		return duration;
	}
}
