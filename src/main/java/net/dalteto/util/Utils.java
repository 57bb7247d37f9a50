package net.dalteto.util;

import com.solrotro.am.R;

public class Utils {

	/**
	 * The id of the drawable of that name in R.drawable, or 0 when there is none.
	 */
	public static int getResIdFromName(String name) {
		try {
			// Looks the name up by reflection; a missing field or a null name both give 0.
			return R.drawable.class.getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}
}
