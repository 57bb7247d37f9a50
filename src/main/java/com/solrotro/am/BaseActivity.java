package com.solrotro.am;

import android.app.Activity;
import android.content.SharedPreferences;

import com.solrotro.am.model.LikedRadio;

import java.util.ArrayList;
import java.util.List;

import net.dalteto.util.RadioUtil;

/**
 * Base of the app's screens; it keeps the liked radios, one JSON entry each in the app's
 * preferences, keyed by the radio's index.
 */
public class BaseActivity extends Activity {

	private SharedPreferences favorites() {
		return getSharedPreferences("favorites", MODE_PRIVATE);
	}

	/**
	 * Every stored entry is read back and sorted by station index, because the preferences map has
	 * no order. A list of marks made in any order still follows the station order.
	 */
	protected List<LikedRadio> getLikedRadios() {
		List<LikedRadio> liked = new ArrayList<LikedRadio>();
		for (Object json : favorites().getAll().values())
			liked.add(RadioUtil.jsonToradio(this, (String) json));
		liked.sort((a, b) -> a.pos - b.pos);
		return liked;
	}

	protected boolean isLiked(int pos) {
		return favorites().contains(String.valueOf(pos));
	}

	/**
	 * commit writes before it returns, so a screen resumed right after sees the change. Marking a
	 * station twice only overwrites its key.
	 */
	protected void setLiked(int pos, boolean liked) {
		if (liked)
			favorites().edit().putString(String.valueOf(pos), RadioUtil.radioToJSON(this, new LikedRadio(pos))).commit();
		else
			favorites().edit().remove(String.valueOf(pos)).commit();
	}
}
