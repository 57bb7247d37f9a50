/*
 * Shows the liked stations in index order and hands a picked one to the player screen through
 * MainActivity's static fields before starting it.
 */
package com.solrotro.am;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solrotro.am.model.LikedRadio;
import com.solrotro.am.model.Radio;
import com.solrotro.am.model.RadioAdapter;

import java.util.ArrayList;
import java.util.List;

import net.dalteto.util.DatabaseUtil;

/**
 * Lists the liked radios; picking one plays it as the station list does.
 */
public class FavoritesActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView list;
	private List<LikedRadio> likedRadios;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorites);
		list = (ListView) findViewById(R.id.list);
		// With no liked radio the adapter is empty, and the empty view shows in place of the list.
		list.setEmptyView(findViewById(R.id.empty));
		list.setOnItemClickListener(this);
	}

	/**
	 * Reloaded each time the screen comes to the front, so a mark changed in the player shows.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Kept in a field because the rows line up with it: each liked index p becomes row
		// allRadios.get(p), in the same order, so onItemClick can map a row position back to its
		// index.
		likedRadios = getLikedRadios();
		List<Radio> allRadios = DatabaseUtil.getAllRadios(this);
		List<Radio> radios = new ArrayList<Radio>();
		for (LikedRadio liked : likedRadios)
			radios.add(allRadios.get(liked.pos));
		list.setAdapter(new RadioAdapter(this, R.layout.stations_list_item, radios));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		MainActivity.currentRadio = (Radio) parent.getItemAtPosition(position);
		MainActivity.stationID = likedRadios.get(position).pos;
		MainActivity.fromFavorite = true;
		MainActivity.showVideoAds = true;
		// Tells the player to prepare this station's stream rather than reattach to whatever is
		// already playing.
		MainActivity.isStationChanged = true;
		startActivity(new Intent(this, MainActivity.class));
	}
}
