/*
 * Shows the station browser. onCreate posts the layout setup back to the main thread, and loadList
 * then reads the categories and every radio from DatabaseUtil on a worker thread. When that
 * finishes, the data is bound through the handler to two lists: lvRadios shows the first
 * category's radios and is filtered by the search box, while lvSearchingRadio holds all radios and
 * starts hidden. A tap on either list finds the station's index in allRadios by name, stores the
 * choice in MainActivity's static fields and starts MainActivity.
 */
package com.solrotro.am;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrotro.am.model.Category;
import com.solrotro.am.model.Radio;
import com.solrotro.am.model.RadioAdapter;

import java.util.ArrayList;
import java.util.List;

import net.dalteto.util.DatabaseUtil;

public class StationList extends BaseActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/**
	 * Filled by DatabaseUtil.openDatabase; only the radios of the first entry are ever shown.
	 */
	private List<Category> categories;

	/**
	 * Every station from the database; it backs adapterSearching and is the list searched by name
	 * to get MainActivity.stationID.
	 */
	private List<Radio> allRadios;
	/**
	 * List containing Radio objects displayed
	 */
	private List<Radio> radios;

	/**
	 * List view object
	 */
	private ListView lvRadios;
	/**
	 * Bound to allRadios but hidden when loading finishes and on each search keystroke.
	 */
	private ListView lvSearchingRadio;
	/**
	 * Custom Adapter
	 */
	private RadioAdapter mAdapter;
	private RadioAdapter adapterSearching;
	private CategoryAdapter adapterCategories;

	/**
	 * Progress bar shown while the list is loading
	 */
	private ProgressBar progressBar;
	/**
	 * TextView display in case of no Data was generated
	 */
	private TextView empty;
	/**
	 * Main frame layout, hidden while the list is loading
	 */
	private FrameLayout layout;
	/**
	 * Created in onCreate on the main thread, so runnables posted to it from worker threads may
	 * touch views.
	 */
	private Handler handler;
	private boolean isViewCategory;

	/**
	 * Set to true by SplashActivity just before it starts this activity.
	 */
	public static boolean canShowAds = false;
	private Button btnNowPlaying;
	private EditText tfSearch;

	private Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		isViewCategory = true;
		// The thread only posts back, so setContentView and loadList run on the main thread after
		// onCreate returns; any exception there finishes the activity.
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							setContentView(R.layout.activity_station_list);
							loadList();
						} catch (Exception e) {
							finish();
							e.printStackTrace();
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void loadList() {
		lvRadios = (ListView) findViewById(R.id.list);
		lvSearchingRadio = (ListView) findViewById(R.id.searhchingRadio);

		lvRadios.setOnScrollListener(this);
		lvSearchingRadio.setOnScrollListener(this);

		btnNowPlaying = (Button) findViewById(R.id.btnNowPlaying);
		// Shown only once MainActivity has a current radio; onResume shows it again later if one
		// appears.
		if (MainActivity.currentRadio != null) {
			btnNowPlaying.setVisibility(View.VISIBLE);
		} else {
			btnNowPlaying.setVisibility(View.GONE);
		}
		btnNowPlaying.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(StationList.this, MainActivity.class);
				// Brings an existing MainActivity in the task to the front instead of stacking a
				// new one.
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(i);
			}
		});

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		btnBack.setText("Station");

		progressBar = (ProgressBar) findViewById(R.id.load);
		empty = (TextView) findViewById(R.id.empty);
		layout = (FrameLayout) findViewById(R.id.list_show);
		tfSearch = (EditText) findViewById(R.id.tfSearch);
		lvRadios.setOnItemClickListener(this);
		// The list area stays hidden behind the spinner until the worker's posted runnable has
		// bound the data.
		progressBar.setVisibility(View.VISIBLE);
		layout.setVisibility(View.GONE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The database reads and adapter construction happen off the main thread; the new
				// ArrayList for categories is replaced at once by the database result.
				radios = new ArrayList<Radio>();
				allRadios = new ArrayList<Radio>();
				categories = new ArrayList<Category>();
				categories = DatabaseUtil.openDatabase(StationList.this);
				allRadios = DatabaseUtil.getAllRadios(StationList.this);
				adapterSearching = new RadioAdapter(StationList.this, R.layout.stations_list_item, allRadios);
				adapterCategories = new CategoryAdapter(StationList.this, R.layout.row_category, categories);

				// The lists are views, so they get their adapters on the main thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						lvSearchingRadio.setAdapter(adapterSearching);
						lvSearchingRadio.setOnItemClickListener(StationList.this);
						lvSearchingRadio.setVisibility(View.GONE);

						// Only the first category's radios are shown; with no category the empty list
						// still gives the search box an adapter to filter.
						generateDataForRadio(adapterCategories.getCount() > 0 ? adapterCategories.getItem(0).radios : radios);
						lvRadios.setVisibility(View.VISIBLE);

						// Registered after generateDataForRadio has set mAdapter, so the filter
						// never runs on a null adapter; typing only narrows lvRadios.
						tfSearch.addTextChangedListener(new TextWatcher() {

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								Log.d("StationList", "Searching radio list : " + s);
								mAdapter.getFilter().filter(s);
								lvRadios.setVisibility(View.VISIBLE);
								lvSearchingRadio.setVisibility(View.GONE);
							}

							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							}

							@Override
							public void afterTextChanged(Editable s) {
							}
						});

						progressBar.setVisibility(View.GONE);

						layout.setVisibility(View.VISIBLE);

						// To check whether data is available to display or
						// not
						if (adapterCategories.getCount() == 0) {
							// With no categories both lists are hidden and the empty message
							// shown, even when the search adapter has radios.
							lvSearchingRadio.setVisibility(View.GONE);
							lvRadios.setVisibility(View.GONE);
							empty.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}).start();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
		// Comparing the parent picks which adapter owns the tapped position.
		if (parent == lvRadios) {
			// The first radio whose name matches wins. With names [A, B, C], tapping C gives
			// stationID 2, and a name not found gives 0 on the last pass. An empty allRadios
			// leaves stationID unchanged.
			for (int i = 0; i < allRadios.size(); i++) {
				if (allRadios.get(i).getName().equals(mAdapter.getItem(position).getName())) {
					MainActivity.stationID = i;
					break;
				} else if (i == allRadios.size() - 1) {
					MainActivity.stationID = 0;
					break;
				}
			}
			// The chosen radio and flags reach MainActivity only through its static fields, so
			// they must be set before the activity starts.
			MainActivity.currentRadio = mAdapter.getItem(position);
			Log.d("PLAY RADIO", MainActivity.currentRadio.getName());
			MainActivity.fromFavorite = false;
			MainActivity.showVideoAds = true;
			MainActivity.isStationChanged = true;
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			return;
		} else if (parent == lvSearchingRadio) {
			// Same name lookup as above, but the tapped radio comes from the all-radios search
			// adapter.
			for (int i = 0; i < allRadios.size(); i++) {
				if (allRadios.get(i).getName().equals(adapterSearching.getItem(position).getName())) {
					MainActivity.stationID = i;
					break;
				} else if (i == allRadios.size() - 1) {
					MainActivity.stationID = 0;
					break;
				}
			}
			MainActivity.currentRadio = adapterSearching.getItem(position);
			Log.d("PLAY RADIO", MainActivity.currentRadio.getName());
			MainActivity.fromFavorite = false;
			MainActivity.showVideoAds = true;
			MainActivity.isStationChanged = true;
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			return;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// btnNowPlaying can still be null here, because onResume may run before the posted
		// loadList has found it.
		if (MainActivity.currentRadio != null && btnNowPlaying != null)
			btnNowPlaying.setVisibility(View.VISIBLE);
	}

	/**
	 * Method to generate list objects and pass them to adapter
	 */
	public void generateDataForRadio(List<Radio> radios) {
		// The loop sets images on the copied list, while the adapter gets the passed list. Both
		// hold the same Radio objects, so the images still show.
		this.radios = new ArrayList<Radio>();
		this.radios.addAll(radios);
		Resources rs = getApplicationContext().getResources();
		for (Radio radio : this.radios) {
			// getIdentifier returns 0 when no drawable has the logo's name. For example, a logo
			// naming a missing drawable falls back to station_default.
			int resID = rs.getIdentifier(radio.getLogo(), "drawable", getApplicationContext().getPackageName());
			if (resID == 0) {
				resID = rs.getIdentifier("station_default", "drawable", getApplicationContext().getPackageName());
			}
			radio.setImage(resID);
		}
		mAdapter = new RadioAdapter(getApplicationContext(), R.layout.stations_list_item, radios);
		lvRadios.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		// An empty category hides both lists and shows the empty message; an empty search result
		// does not, since it only filters.
		if (mAdapter.getCount() == 0) {
			lvRadios.setVisibility(View.GONE);
			lvSearchingRadio.setVisibility(View.GONE);

			empty.setVisibility(View.VISIBLE);
		}
	}

	public void onClickOfFavourites(View view) {
		Intent i = new Intent(this, FavoritesActivity.class);
		startActivity(i);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Runtime.getRuntime().gc();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scroll-state change on either list hides the keyboard opened for the search field.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(tfSearch.getWindowToken(), 0);
	}
}
