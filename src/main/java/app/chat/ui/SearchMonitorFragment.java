/*
 * Fragment for a departure monitor screen: the user picks an origin station and, optionally, a set
 * of destination filters, and the selection is shown in a list fragment placed through the parent
 * fragment's child fragment manager. State reaches fromStation, toStations and routeCodes from
 * saved state or fragment arguments in onViewCreated, and from preferences in onResume.
 * saveMonitorState writes the origin and the filter indexes back to preferences. The action flag
 * picks the form mode: 1 collapses the search form with an animation and 3 expands it. onCreate
 * depends on the station directory that onAttach assigns, and the filter flag arrays share their
 * indexes with the insertion order of stationNames.
 */
package app.chat.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.google.android.material.appbar.AppBarLayout;
import com.meldavio.infokrl.App;
import com.meldavio.infokrl.R;
import com.meldavio.infokrl.service.StatusService;

import app.route.Station;
import app.route.StationDirectory;
import app.billing.PreferenceHelper;
import app.drawer.DrawerActivity;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * Acts as its own listener for toolbar menu clicks, clicks on the departure text and touches on
 * the search form.
 */
public class SearchMonitorFragment extends Fragment implements Toolbar.OnMenuItemClickListener, View.OnClickListener, View.OnTouchListener {

    // current set of stations that have been checked in the destination selector
    public boolean[] checkedFilters;
    // current set of stations that have been selected in the destination selector
    public boolean[] selectedFilters;
    // default action
    public static final int ACTION_NONE = 0x00000000;

    public AppBarLayout appBar;
    /**
     * Form mode: 1 collapsed, 3 expanded. It is read from state with a default of 5, which neither
     * onViewCreated nor onResume acts on, so the form stays as laid out.
     */
    public int actionFlag;
    // text view for station picker
    public TextView departureView;
    // current form height in pixels
    public int formHeight = 0;

    // code of the monitoring origin station
    public String fromStation;
    // selected route codes
    public ArrayList<String> routeCodes;
    /**
     * Assigned from the application in onAttach, which runs before onCreate reads its main
     * stations.
     */
    public StationDirectory stationRepository;
    public ViewGroup searchForm;
    // titles of the main stations by station code
    public LinkedHashMap<String, String> stationNames;
    /**
     * Default shared preferences; they hold "MONITORING_FILTERS", a pipe-separated list of
     * positions in stationNames such as "0|2|5", or an empty string.
     */
    public SharedPreferences prefs;
    /**
     * Separate preference store that keeps the origin as an index into its stationCodes list and
     * the "IS_PREMIUM" flag. It is rebuilt in onAttach and set to null in onDestroyView.
     */
    public PreferenceHelper monitorStore;
    public Toolbar toolbar;
    // list of stations to display departures for
    public ArrayList<String> toStations;
    /**
     * formCollapsed follows the last collapseForm or expandForm call; premium is refreshed on
     * every onResume.
     */
    public boolean formCollapsed = false, premium = false;


    /**
     * Writes the four monitor values under the same keys onViewCreated reads back. The activity's
     * launch intent is updated only when it already carries "from_station", so its extras then
     * match the current selection.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        state.putString("from_station", fromStation);
        state.putStringArrayList("route_codes", routeCodes);
        state.putStringArrayList("to_station", toStations);
        state.putInt("action_flag", actionFlag);

        // save state in activity intent
        Intent intent = requireActivity().getIntent();
        if (intent.hasExtra("from_station")) {
            intent.putExtra("from_station", fromStation);
            intent.putExtra("route_codes", routeCodes);
            intent.putExtra("to_station", toStations);
            intent.putExtra("action_flag", actionFlag);
            requireActivity().setIntent(intent);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        // intercept touch events to disable clicks on the search form when collapsed
        searchForm = view.findViewById(R.id.form_search_monitor);
        searchForm.setOnTouchListener(this);

        departureView = view.findViewById(R.id.text_departure);
        departureView.setOnClickListener(this);

        // store layout variables for easier access
        appBar = view.findViewById(R.id.app_bar_monitor);
        toolbar = view.findViewById(R.id.toolbar_monitor);

        // apply a menu on the toolbar; click handled by onMenuItemClick()
        toolbar.inflateMenu(R.menu.activity_main);
        toolbar.setOnMenuItemClickListener(this);

        // let the drawer activity set up the toolbar
        FragmentActivity activity = getActivity();
        if (activity instanceof DrawerActivity) {
            ((DrawerActivity) activity).setupToolbar(toolbar, getString(R.string.title_activity_main));
        }

        // display contextual tips
        if (isAdded() && getView() != null) {
            // The tip is shown only while the fragment is added and has a view; it is anchored to
            // the title view.
            AppUtils.showTutorial(getActivity(), getView().findViewById(R.id.text_view_title),
                    getResources().getString(R.string.help_monitor_choose_station_title),
                    getResources().getString(R.string.help_monitor_choose_station_content),
                    R.id.text_view_title, null, new SearchHelpTip(this));
        }

        // fall back to the fragment arguments
        if (state == null && getArguments() != null) {
            // Saved state takes priority, and the arguments are used only when there is none.
            state = getArguments();
        }

        // initialize with parameters
        if (state != null) {
            // A missing key gives null here, but onResume replaces fromStation with the value from
            // the preference helper in any case.
            fromStation = state.getString("from_station");
            // Absent keys leave the empty lists created in onCreate in place.
            if (state.containsKey("route_codes")) {
                // selected line names
                routeCodes = state.getStringArrayList("route_codes");
            }

            if (state.containsKey("to_station")) {
                // selected destinations
                toStations = state.getStringArrayList("to_station");
            }

            // current component state
            actionFlag = state.getInt("action_flag", 5);
            // Collapsed mode is applied here without animation: the form is hidden and its height
            // is kept for a later expand.
            if (actionFlag == 1) {
                // calculate form height for transitions
                int appBarHeight = appBar.getMeasuredHeight();
                int toolbarHeight = toolbar.getMeasuredHeight();
                // The form height is whatever the app bar adds beyond the toolbar. For example, a
                // 300 px app bar with a 56 px toolbar gives 244 px, which expandForm later
                // animates back to.
                formHeight = appBarHeight - toolbarHeight;

                // hide the search form
                searchForm.setVisibility(View.GONE);

                // re-layout the app bar
                appBar.requestLayout();

                // show the station name as title
                Station station = stationRepository.findStation(fromStation);
                // For an unknown origin code the toolbar keeps its current title.
                if (station != null) {
                    setToolbarTitle(station.title);
                }
            }

            // save state in shared preferences
            saveMonitorState();
        }
    }

    /**
     * Rebuilds the filter string from toStations and persists it together with the origin. Each
     * main station whose code appears in toStations, at position i in stationNames, is marked in
     * both flag arrays and adds i to the string. For example, matches at positions 0, 2 and 5 give
     * "0|2|5". Flags are only set here, never cleared. With no destinations the string is empty
     * and routeCodes is replaced by an empty list. This needs the collections that onCreate
     * builds.
     */
    @SuppressWarnings("ConstantConditions")
    public final void saveMonitorState() {
        // build monitoring filters string
        StringBuilder result = new StringBuilder("");
        if (toStations.size() > 0) {
            int len = stationNames.size();
            String[] keys = stationNames.keySet().toArray(new String[0]);

            for (int i = 0; i < len; i++) {
                if (toStations.contains(keys[i])) {
                    selectedFilters[i] = true;
                    checkedFilters[i] = true;

                    // The first index is written without a separator, and each later one is
                    // preceded by "|".
                    if (result.toString().equals("")) {
                        result.append(i);
                    } else {
                        result.append("|");
                        result.append(i);
                    }
                }
            }
        } else {
            routeCodes = new ArrayList<>();
        }

        // save station state
        int stationIndex = monitorStore.stationCodes.indexOf(fromStation);
        // The origin and the filters go to two different preference stores. apply() updates memory
        // at once and writes to disk asynchronously.
        SharedPreferences.Editor monitorEditor = monitorStore.preferences.edit();
        monitorEditor.putInt("MONITORING_FROM", stationIndex);
        monitorEditor.apply();

        // save filter state
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("MONITORING_FILTERS", result.toString());
        editor.apply();
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        setHasOptionsMenu(true);
    }

    /**
     * Does nothing until onViewCreated has found the toolbar.
     */
    public final void setToolbarTitle(String title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    /**
     * Handles only request code 9003, the one onClick passes to the station picker, and ignores
     * any other code. It expects data to be non-null and to carry a "station_code" extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 9003: {
                // change the departure station to the picked one
                String stationCode = data.getStringExtra("station_code");
                Station station = stationRepository.findStation(stationCode);
                if (station != null) {
                    // A new origin clears the route codes, saves the state and shows the list
                    // again in the current mode: 1 when collapsed, 5 otherwise, which leaves the
                    // form untouched.
                    fromStation = station.code;
                    departureView.setText(station.title);
                    // reset filter list
                    routeCodes = new ArrayList<>();
                    saveMonitorState();

                    if (formCollapsed) {
                        showListFragment(1);
                    } else {
                        showListFragment(5);
                    }
                } else {
                    // An unknown code is not ignored; it throws.
                    throw new IllegalArgumentException(String.format("station code %s does not exists", stationCode));
                }
                break;
            }
        }
    }

    /**
     * Animates the search form from its measured height down to 0 over 300 ms and keeps the
     * starting height in formHeight for expandForm. When the form is not VISIBLE (for example GONE
     * after a restore in onViewCreated), no animation runs and formHeight keeps its earlier value.
     * The options menu is invalidated in both cases so that the activity rebuilds its items.
     */
    public final void collapseForm() {
        formCollapsed = true;

        if (searchForm.getVisibility() == View.VISIBLE) {
            // get the exact value of the collapsing state
            formHeight = searchForm.getMeasuredHeight();

            // set height values and animate the transition
            ValueAnimator animator = ValueAnimator.ofInt(formHeight, 0);
            animator.addListener(new TitleRevealListener(this));
            animator.addUpdateListener(new FormHeightListener(this));
            animator.setDuration(300);
            animator.start();
        }

        // force activity to hide the menu items
        requireActivity().invalidateOptionsMenu();
    }

    /**
     * Animates from 0 back to formHeight over 300 ms. If neither collapseForm nor onViewCreated
     * has set formHeight, it is still 0 and the animated values stay at 0. The title is reset at
     * once, before the animation runs.
     */
    public final void expandForm() {
        formCollapsed = false;

        // set toolbar title
        setToolbarTitle(getString(R.string.title_activity_main));

        // set height values and animate the transition
        ValueAnimator animator = ValueAnimator.ofInt(0, formHeight);
        animator.addListener(new ExpandAnimationListener(this));
        animator.addUpdateListener(new HeightUpdateListener(this));
        animator.setDuration(300);
        animator.start();

        // force activity to update the existing menu items
        requireActivity().invalidateOptionsMenu();
    }

    /**
     * The preference helper is created on every attach from the shared station directory. It must
     * exist before onResume reads from it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // initialize database
        stationRepository = ((App) requireActivity().getApplication()).stationDirectory;
        monitorStore = new PreferenceHelper(context, stationRepository);
    }

    /**
     * Bundles the current selection for the list. For action 1 or 3 it first records the action
     * and collapses or expands the form; any other action, such as 5, leaves actionFlag and the
     * form as they are. An existing MonitorListFragment is updated in place through restoreState;
     * otherwise a new one gets the bundle as its arguments. A parent fragment is required.
     */
    public final void showListFragment(int action) {
        Bundle state = new Bundle();
        state.putString("from_station", fromStation);
        state.putBoolean("is_display_title", false);
        state.putBoolean("is_display_ads", true);
        state.putInt("action_flag", action);
        state.putStringArrayList("route_codes", routeCodes);
        state.putStringArrayList("to_station", toStations);

        // slide the form off-screen while showing the list fragment
        if (action == 1) {
            // update state
            actionFlag = action;

            collapseForm();
        } else if (action == 3) {
            // update state
            actionFlag = action;

            expandForm();
        }

        // restore the existing or create a new fragment
        FragmentManager fragmentManager = getParentFragment().getChildFragmentManager();
        // Only a fragment of type MonitorListFragment in the list container is reused; anything
        // else there is replaced.
        Fragment existing = fragmentManager.findFragmentById(R.id.fragment_monitor_list);
        if (existing instanceof MonitorListFragment) {
            ((MonitorListFragment) existing).restoreState(state);
        } else {
            MonitorListFragment listFragment = new MonitorListFragment();
            listFragment.setArguments(state);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_monitor_list, listFragment, "list");
            // commit() is asynchronous, so the new list fragment appears once the manager runs its
            // pending transactions.
            transaction.commit();
        }

        // re-draw the action bar menu items
        requireActivity().invalidateOptionsMenu();
    }

    /**
     * Builds the per-station tables from the directory's main stations. stationNames keeps their
     * iteration order, and each flag array has one slot per station, so index i in a filter
     * string, in stationNames and in both arrays refers to the same station. This work runs before
     * super.onCreate and relies on stationRepository from onAttach.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        LinkedList<Station> mainStations = new LinkedList<>(stationRepository.mainStations.values());
        int stationCount = mainStations.size();
        // initialize station controls
        stationNames = new LinkedHashMap<>();
        checkedFilters = new boolean[stationCount];
        selectedFilters = new boolean[stationCount];

        // initialize filters
        routeCodes = new ArrayList<>();
        toStations = new ArrayList<>();

        // compile details
        for (int i = 0; i < stationCount; i++) {
            stationNames.put(mainStations.get(i).code, mainStations.get(i).title);
        }

        // load preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return inflater.inflate(R.layout.fragment_search_monitor, container, false);
    }

    /**
     * Detaches the view listeners and drops the preference helper, which only onAttach creates
     * again.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // release the listeners and the preference helper
        toolbar.setOnMenuItemClickListener(null);
        departureView.setOnClickListener(null);
        searchForm.setOnTouchListener(null);
        monitorStore = null;
    }

    @Override
    public void onClick(View view) {
        // Only the departure text reacts. The picker gets this fragment and 9003, the request code
        // that onActivityResult matches when the result comes back.
        if (view.getId() == departureView.getId()) {
            FragmentManager fm = requireFragmentManager();
            String dialogTitle = getResources().getString(R.string.station_picker_title_default);
            DialogFragment stationPicker = StationPickerDialog.newInstance(dialogTitle, this, fromStation, 9003);

            // show() throws IllegalStateException when called after the state has been saved. That
            // case is reported to Crashlytics instead of crashing the app.
            try {
                stationPicker.show(fm, "station_picker_dialog");
            } catch (IllegalStateException ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    }

    /**
     * The filter item opens a multi-choice dialog over the station titles, whose buttons receive
     * this fragment. The alarm item either offers the settings screen, when background work is
     * restricted and the user is not premium, or starts StatusService and moves to the home
     * screen. Both paths return false.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_filter) {
                // build multi-choice dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                String title = getResources().getString(R.string.main_filters_dialog_title);

                // set title
                builder.setTitle(title);

                // set the station items as a multi-choice list
                CharSequence[] items = stationNames.values().toArray(new String[0]);
                // The array is passed by reference, so the dialog writes each check or uncheck
                // straight into selectedFilters.
                boolean[] selected = selectedFilters;
                NoOpChoiceListener choiceListener = NoOpChoiceListener.instance;
                builder.setMultiChoiceItems(items, selected, choiceListener);

                builder.setPositiveButton(android.R.string.ok, new MultiChoiceConfirmListener(this));

                // neutral button clears the selection
                ResetSelectionListener resetListener = new ResetSelectionListener(this);
                builder.setNeutralButton(R.string.main_filters_dialog_button_clear, resetListener);

                builder.setNegativeButton(android.R.string.cancel, new ChoiceCopyListener(this));
                builder.show();
                return false;

        } else if (itemId == R.id.menu_alarm) {
                // premium is reloaded in onResume, so this reflects the value at the last resume.
                if (App.restrictBackground && !premium) {
                    // offer the premium settings
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

                    // set title
                    builder.setTitle(R.string.menu_main_alarm);
                    builder.setMessage(R.string.iap_dialog_message_premium);
                    builder.setPositiveButton(R.string.title_activity_settings, new PreferencesClickListener(this));
                    builder.setNegativeButton(R.string.iap_dialog_button_cancel, null);
                    builder.show();
                } else {
                    // start the monitor service with the current station filters
                    Intent monitorIntent = new Intent(getActivity(), StatusService.class);
                    // All four station extras carry the origin code, and the destinations travel
                    // as a list of station codes.
                    monitorIntent.putExtra("departure", fromStation);
                    monitorIntent.putExtra("arrival", fromStation);
                    monitorIntent.putExtra("current", fromStation);
                    monitorIntent.putExtra("marked", fromStation);
                    monitorIntent.putExtra("destination_filter", toStations);
                    requireActivity().startService(monitorIntent);

                    // go to the home screen
                    final Intent home = new Intent(Intent.ACTION_MAIN);
                    home.addCategory(Intent.CATEGORY_HOME);
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // verify an activity exists to handle the intent
                    final Activity activity = getActivity();
                    // resolveActivity guards against ActivityNotFoundException when no launcher
                    // can handle the intent.
                    if (activity != null && isAdded()
                            && home.resolveActivity(activity.getPackageManager()) != null) {
                        startActivity(home);
                    }
                }
        }
        return false;
    }

    /**
     * For touches on the search form, it calls performClick and returns true only when the form is
     * VISIBLE and its height is still WRAP_CONTENT. Once an animator has written a pixel height
     * (for example 0 after collapsing), or when the form is INVISIBLE or GONE, it returns false.
     * performClick runs for each touch event that passes, such as both down and up.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // only consume the touch when the form is fully shown
        if (view.getId() == searchForm.getId()) {
            int formVisibility = searchForm.getVisibility();

            // initialization check
            if (formVisibility == View.GONE) {
                return false;
            }

            // check animation state
            boolean isVisible = (formVisibility == View.VISIBLE);
            ViewGroup.LayoutParams params = searchForm.getLayoutParams();
            boolean isExpanded = (params.height == ViewGroup.LayoutParams.WRAP_CONTENT);

            boolean isHandled = (isVisible && isExpanded);

            // check form state before launching the "onClick" handler
            if (isHandled) {
                view.performClick();
            }
            return isHandled;
        }
        return false;
    }


    /**
     * Reloads premium, the origin and the saved filters from preferences, then applies the form
     * mode again, restarting its animation on every resume. The origin always comes from the
     * preference helper and overrides any restored value. That station must exist, because its
     * title is read without a null check.
     */
    @Override
    public void onResume() {
        premium = monitorStore.preferences.getBoolean("IS_PREMIUM", false);
        String filters = prefs.getString("MONITORING_FILTERS", "");

        fromStation = monitorStore.getMonitoringStation();

        Station station = stationRepository.findStation(fromStation);
        departureView.setText(station.title);

        // Saved filters are parsed only while toStations is still empty, so a selection restored
        // in onViewCreated takes priority.
        if (toStations.size() == 0 && !"".equals(filters)) {
            String[] indexes;
            // split() takes a regular expression, so the pipe is escaped. "0|2|5" becomes three
            // entries, and a single index such as "3" is wrapped as one entry.
            if (filters.contains("|")) {
                indexes = filters.split("\\|");
            } else {
                indexes = new String[] { filters };
            }

            // restore the saved filters
            toStations.clear();
            for (String index : indexes) {
                // A non-numeric entry or an index beyond the arrays throws and is skipped. For
                // example, "9" with 8 main stations adds nothing.
                try {
                    int i = Integer.parseInt(index);
                    checkedFilters[i] = true;
                    selectedFilters[i] = true;
                    // Index i maps to the i-th key of stationNames, the same order that
                    // saveMonitorState used to write it.
                    toStations.add(stationNames.keySet().toArray(new String[0])[i]);
                } catch (Exception e) { }
            }
        }

        if (actionFlag == 1) {
            collapseForm();
        } else if (actionFlag == 3) {
            expandForm();
        }
        super.onResume();
    }
}
