/*
 * Loads the radio catalogue from the database.json asset into Category objects with Gson, and
 * flattens it into one list of radios with no repeated names. openDatabase reads the asset through
 * convertStreamToString, and getAllRadios calls openDatabase and merges every category's radios.
 */
package net.dalteto.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solrotro.am.model.Category;
import com.solrotro.am.model.Radio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseUtil {

	private static final String TAG  = "DatabaseUtil";

    /**
     * Appends lines with no separator, so line breaks are dropped; JSON still parses as long as no
     * string literal spans lines.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
          sb.append(line);
        }
        is.close();
        return sb.toString();	
    }
	
	
	public static List<Category> openDatabase(Context act) {
		AssetManager assetManager = act.getResources().getAssets();
		InputStream datafile = null;
		try {
		  datafile = assetManager.open("database.json");
		  if (datafile != null) {
			  Log.d(TAG, "It worked!");
		  }
		} catch(IOException e) {
			e.printStackTrace();
		}

		// Stays null if reading or parsing throws, so the caller gets null in that case. A missing
		// asset or a JSON null yields an empty list instead.
		List<Category> categories = null;

		if (datafile==null) {
			categories = new ArrayList<Category>();
		} else {
			try {
				String theString = convertStreamToString(datafile);
				Gson gsonTmp = new GsonBuilder().serializeNulls().create();
				Category[] categoryTmp = gsonTmp.fromJson(theString, Category[].class);
				if (categoryTmp == null) {
					categories = new ArrayList<Category>();
				} else {
					// Arrays.asList gives a fixed-size list backed by the array, so callers cannot
					// add or remove categories.
					categories = Arrays.asList(categoryTmp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return categories;
	}
	
	
	public static List<Radio> getAllRadios (Context ctx) {
		
		List<Radio> allRadios = new ArrayList<Radio>();
		List<Radio> allRadiosTmp = new ArrayList<Radio>();
		List<Category> categories = openDatabase(ctx);
		for (Category category : categories) {
			allRadiosTmp.addAll(category.radios);
		}
		// keep only the first radio of each name
		for (Radio radio :  allRadiosTmp) {
			boolean isExists = false;
			// Scans the kept list once for each radio. For example, the names A, B, A yield A, B,
			// and the first A is kept.
			for (int i = 0;i<allRadios.size();i++) {
				if (allRadios.get(i).getName().equals(radio.getName())) {
					isExists = true;
				}
			}
			if (!isExists) {
				allRadios.add(radio);
			}
		}
		return allRadios;
		
	}
	
}
