/*
 * Shows a route's timetable as 24 swipeable hourly pages beneath a map of the stations it passes.
 * onCreate reads the route from the launching intent, logs it to Firebase Analytics and
 * Crashlytics, and resolves each leg through a ScheduleDatabase-backed RouteFinder to collect the
 * stations handed to a RouteMapFragment. Each pager page is a RouteScheduleFragment built from a
 * copy of the intent's extras plus its hour. Tapping the map wrapper slides the pager out and
 * hides both views; the next back press slides them in again instead of leaving.
 */
package com.meldavio.infokrl.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.meldavio.infokrl.R;

import app.route.Itinerary;
import app.route.RouteFinder;
import app.route.Station;
import app.route.StationDirectory;
import app.callbacks.PagingCallback;
import app.chat.ui.RouteMapFragment;
import app.chat.ui.RouteScheduleFragment;
import app.transit.db.ScheduleDatabase;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A {@link Activity} class that displays {@link ViewPager} pages for the route
 * indicated by {@link Intent} parameter.
 */
public class ScheduleActivity extends AppCompatActivity implements
		PagingCallback, ViewPager.OnPageChangeListener, View.OnClickListener,
		Animation.AnimationListener {

	/**
	 * Kept because RoutePagerAdapter.getItem copies its extras for every page it builds.
	 */
	public Intent intent;
	public ArrayList<String> transitions;
	public ViewPager pager;
	public View mapWrapper;
	public String fromStation;
	public String toStation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route);

		intent = getIntent();

		// "transitions" lists one key per leg. Each key is itself an extra holding that leg's
		// [fromCode, toCode, ...].
		fromStation = intent.getStringExtra("from_station");
		toStation = intent.getStringExtra("to_station");
		transitions = intent.getStringArrayListExtra("transitions");

		String title = "";
		// When getSupportActionBar() is non-null, the logged title comes from it, falling back to
		// title_activity_schedule. Otherwise the title stays empty.
		if (getSupportActionBar() != null) {
			// The subtitle fills route_search_description with the transition_stations and
			// transition_price extras.
			getSupportActionBar().setSubtitle(String.format(getString(R.string.route_search_description),
					intent.getStringExtra("transition_stations"), intent
							.getStringExtra("transition_price")));
			title = getSupportActionBar().getTitle() == null ? getString(R.string.title_activity_schedule)
					: getSupportActionBar().getTitle().toString();
		}

		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics
				.getInstance(this);
		Bundle eventBundle = new Bundle();
		eventBundle.putString("screen_name", title);
		eventBundle.putString("from_station", fromStation);
		eventBundle.putString("to_station", toStation);
		firebaseAnalytics.logEvent("screen_view", eventBundle);

		// These keys attach departure and arrival to later crash reports.
		FirebaseCrashlytics.getInstance().setCustomKey("schedule_activity_departure", fromStation);
		FirebaseCrashlytics.getInstance().setCustomKey("schedule_activity_arrival", toStation);
		// A null transitions list is logged and then read as an empty one; an empty one leaves
		// routeStations empty, so the map gets no current station and no stations.
		if (transitions == null) {
			FirebaseCrashlytics.getInstance().log("transitions data is null");
			transitions = new ArrayList<String>();
		} else if (transitions.size() == 0) {
			FirebaseCrashlytics.getInstance().log("transitions data length is 0");
		}

		// find out transit station list that will be displayed in map
		ScheduleDatabase db = new ScheduleDatabase(this);
		StationDirectory stationDirectory = new StationDirectory(db);
		RouteFinder routeFinder = new RouteFinder(db, stationDirectory);
		LinkedList<Station> routeStations = new LinkedList<Station>();
		for (String legKey : transitions) {
			// Only the first two codes of each leg are used, as origin and destination.
			List<String> stationCodes = intent.getStringArrayListExtra(legKey);
			Station from = stationDirectory.findStation(stationCodes.get(0));
			Station to = stationDirectory.findStation(stationCodes.get(1));
			LinkedList<Itinerary> itineraries = routeFinder.findItineraries(from.code,
					to.code);
			// Only the first itinerary found for a leg contributes stations.
			List<Station> stationList = itineraries.getFirst().allStations();
			for (Station station : stationList) {
				// The contains check keeps first-seen order and drops repeats, so a shared
				// transfer station appears once: legs giving [A, B, C] and [C, D] combine to [A,
				// B, C, D].
				if (!routeStations.contains(station)) {
					routeStations.add(station);
				}
			}
		}
		// Closed once every leg is resolved; stationDirectory and routeFinder share this database
		// and are not used after this.
		db.close();

		// configure map
		Bundle arguments = new Bundle();
		// The map's current station is the first station of the combined route, if it has one.
		if (routeStations.size() > 0) {
			arguments.putString("current", routeStations.getFirst().code);
		}
		arguments.putBoolean("has_depart", false);
		RouteMapFragment fragment = new RouteMapFragment();
		fragment.setArguments(arguments);
		// The station list is set on the fragment field directly rather than through arguments,
		// before the transaction is committed.
		fragment.stations = new LinkedList<Station>();
		if (routeStations.size() > 0) {
			fragment.stations.addAll(routeStations);
		}
		fragment.setHasOptionsMenu(false);

		getSupportFragmentManager().beginTransaction().add(R.id.fragment_map, fragment).commit();

		// configure view pager
		RoutePagerAdapter adapter = new RoutePagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);
		// Keeps one neighbouring hour page alive on each side; FragmentStatePagerAdapter saves the
		// state of pages further away and destroys their fragments.
		pager.setOffscreenPageLimit(1);
		pager.addOnPageChangeListener(this);
		pager.setAdapter(adapter);
		int fromTimeHour = intent.getIntExtra("from_time_hour", 0);
		// The page index is the hour, so from_time_hour 14 opens the fifteenth page and a missing
		// extra opens hour 0.
		pager.setCurrentItem(fromTimeHour);

		mapWrapper = findViewById(R.id.fragment_map_wrapper);
		mapWrapper.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_route, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the listeners registered in onCreate so the pager and wrapper drop their
		// references to this activity.
		pager.removeOnPageChangeListener(this);
		mapWrapper.setOnClickListener(null);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Asks for the options menu to be refreshed each time the hour page changes.
		invalidateOptionsMenu();
	}

	@Override
	public void onPreviousPage() {
		int currentItem = pager.getCurrentItem();
		currentItem--;
		// Stops at hour 0: from page 0 the index becomes -1 and nothing happens.
		if (currentItem >= 0) {
			pager.setCurrentItem(currentItem, true);
		}
	}

	@Override
	public void onNextPage() {
		int currentItem = pager.getCurrentItem();
		currentItem++;
		// 24 - 1 is the last page index, matching getCount; from page 23 the index becomes 24 and
		// the pager stays.
		if (currentItem <= 24 - 1) {
			pager.setCurrentItem(currentItem, true);
		}
	}

	public class RoutePagerAdapter extends FragmentStatePagerAdapter {

		public RoutePagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return 24;
		}

		/**
		 * Each page is the route's schedule for one hour: the intent's extras with that hour.
		 */
		@Override
		public Fragment getItem(int position) {
			// Copying the extras keeps the intent's own bundle unchanged while each page gets its
			// own from_time_hour.
			Bundle arguments = new Bundle(intent.getExtras());
			arguments.putInt("from_time_hour", position);
			RouteScheduleFragment fragment = new RouteScheduleFragment();
			fragment.setArguments(arguments);
			return fragment;
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}

	}

	@Override
	public void onClick(View v) {
		Animation animation = AnimationUtils.loadAnimation(v.getContext(),
				R.anim.slide_out_to_bottom);
		// Without an animation the views are hidden at once; otherwise onAnimationEnd hides them
		// when the slide finishes.
		if (animation == null) {
			mapWrapper.setVisibility(View.GONE);
			pager.setVisibility(View.GONE);
		} else {
			animation.setAnimationListener(this);
			pager.startAnimation(animation);
		}
	}

	@Override
	public void onBackPressed() {
		// A hidden map makes back restore the views instead of leaving the screen.
		if (mapWrapper.getVisibility() == View.GONE) {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.slide_in_from_bottom);
			if (animation == null) {
				mapWrapper.setVisibility(View.VISIBLE);
				pager.setVisibility(View.VISIBLE);
			} else {
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						// Views become visible when the slide starts, so the pager is seen as it
						// moves in.
						mapWrapper.setVisibility(View.VISIBLE);
						pager.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
				pager.startAnimation(animation);
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the slide-out from onClick uses this activity as its listener, so ending always
		// means hiding; the listener is then cleared from the animation.
		mapWrapper.setVisibility(View.GONE);
		pager.setVisibility(View.GONE);
		animation.setAnimationListener(null);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

}
