/*
 * Converts liked-radio positions to and from JSON with Gson, writing null fields too. None of the
 * methods use their Context parameter.
 */
package net.dalteto.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solrotro.am.model.LikedRadio;

import java.util.List;

public class RadioUtil {

	public static String radioToJSON(Context ctx,LikedRadio radio) {
	
	String strJson = "";

	// A null radio yields an empty string rather than Gson's "null" text.
	if (radio == null)
		return strJson;

	Gson gsonTmp = new GsonBuilder().serializeNulls().create();
	strJson = gsonTmp.toJson(radio);

	return strJson;
}

public static LikedRadio jsonToradio(Context ctx,String jsonradio) {
	LikedRadio radio = null;
	
	Gson gsonTmp = new GsonBuilder().serializeNulls().create();
	// Gson returns null for null or empty input, so an empty string gives a null LikedRadio.
	radio = gsonTmp.fromJson(jsonradio, LikedRadio.class);

	return radio;
}

public static String radiosToJSONArray(Context ctx,List<LikedRadio> radios ) {
	String strJson = "";

	if (radios == null)
		return strJson;

	Gson gsonTmp = new GsonBuilder().serializeNulls().create();
	strJson = gsonTmp.toJson(radios);

	return strJson;
}


}
