/*
 * Hosts a search panel and a result list as two child fragments inside one screen. When the view
 * is created, both children are built fresh and each gets its own copy of the caller's arguments;
 * the list copy also carries display flags. A single child transaction then clears the general
 * content frame and adds each child only where its container is still empty.
 */
package app.chat.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.meldavio.infokrl.R;

public class MonitorFragment extends Fragment {
    /**
     * Both fields are reassigned on every view creation, so they refer to the newest instances
     * even when those were not added to the child manager.
     */
    public Fragment searchMonitorFragment, monitorListFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the activity_main layout, which must contain the content_frame,
        // fragment_monitor_search and fragment_monitor_list containers looked up below.
        return inflater.inflate(R.layout.activity_main, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        searchMonitorFragment = new SearchMonitorFragment();
        monitorListFragment = new MonitorListFragment();

        Bundle args = getArguments();
        if (args != null) {
            Bundle bundleForSearch = new Bundle();
            // A missing action_flag becomes 1; missing strings or lists are copied across as null.
            bundleForSearch.putInt("action_flag", args.getInt("action_flag", 1));
            bundleForSearch.putString("from_station", args.getString("from_station"));
            bundleForSearch.putStringArrayList("route_codes", args.getStringArrayList("route_codes"));
            bundleForSearch.putStringArrayList("to_station", args.getStringArrayList("to_station"));
            searchMonitorFragment.setArguments(bundleForSearch);

            Bundle bundleForList = new Bundle();
            bundleForList.putInt("action_flag", args.getInt("action_flag", 1));
            bundleForList.putString("from_station", args.getString("from_station"));
            bundleForList.putStringArrayList("route_codes", args.getStringArrayList("route_codes"));
            bundleForList.putStringArrayList("to_station", args.getStringArrayList("to_station"));
            // Only the list receives these flags: no title, ads shown.
            bundleForList.putBoolean("is_display_title", false);
            bundleForList.putBoolean("is_display_ads", true);
            monitorListFragment.setArguments(bundleForList);
        }

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // Whatever fragment sits in content_frame is removed in the same transaction that adds the
        // two children.
        if(fm.findFragmentById(R.id.content_frame) != null){
            transaction.remove(fm.findFragmentById(R.id.content_frame));
        }

        // A non-empty container, as after the child manager restores its fragments, keeps its
        // existing fragment and the new instance is dropped.
        if (fm.findFragmentById(R.id.fragment_monitor_search) == null) {
            transaction.add(R.id.fragment_monitor_search, searchMonitorFragment);
        }
        if (fm.findFragmentById(R.id.fragment_monitor_list) == null) {
            transaction.add(R.id.fragment_monitor_list, monitorListFragment);
        }

        // Commits asynchronously, so the children are not attached yet when this method returns.
        transaction.commit();

    }
}
