package com.meldavio.infokrl.view.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldavio.infokrl.R;
import com.meldavio.infokrl.view.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.chat.ui.SearchResultFragment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What a user does on the route screens, for the tests of route search, schedule, favourites and
 * departure search: start the app, pick a drawer item, answer the station and time pickers.
 */
public final class RouteScreens {
    private RouteScreens() {
    }

    /** Starts the app as its launcher does. */
    public static MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the drawer, taps an item and lets the drawer close; returns the screen it opens. */
    public static Fragment choose(MainActivity activity, int item) {
        DrawerLayout drawer = activity.findViewById(R.id.activity_drawer);
        drawer.openDrawer(GravityCompat.START, false);
        settle();
        activity.findViewById(item).performClick();
        // The drawer slides shut frame by frame; each drawn frame moves it on.
        for (int frame = 0; frame < 200 && drawer.isDrawerVisible(GravityCompat.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        settle();
        return screen(activity);
    }

    public static Fragment screen(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps a text that opens the station picker, searches for the title and taps the one result. */
    public static void pickStation(View opener, FragmentManager manager, String title) {
        opener.performClick();
        settle();
        Fragment picker = manager.findFragmentByTag("station_picker_dialog");
        assertNotNull("station picker shown", picker);
        View view = picker.getView();
        ((EditText) view.findViewById(R.id.station_picker_search)).setText(title);
        RecyclerView list = view.findViewById(R.id.station_picker_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1600);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertNotNull("station " + title + " listed", row);
        row.itemView.performClick();
        settle();
    }

    /** Answers the time picker the last tap opened. */
    public static void pickTime(int hour, int minute) {
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertNotNull("time picker shown", dialog);
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Taps a toolbar menu item. */
    public static void tapMenu(Toolbar toolbar, int item) {
        toolbar.getMenu().performIdentifierAction(item, 0);
        settle();
    }

    /** Searches from one station to another at a time and waits for the journeys found. */
    public static SearchResultFragment searchRoute(SearchRouteFragment search, String from, String to,
                                                   int hour, int minute) {
        searched(search);
        pickStation(search.fromText, search.getFragmentManager(), from);
        searched(search);
        pickStation(search.toText, search.getFragmentManager(), to);
        searched(search);
        tapMenu(search.toolbar, R.id.menu_search);
        pickTime(hour, minute);
        SearchResultFragment results = results(search);
        waitFor(from + " to " + to, () -> results.resultsAdapter.getCount() > 0
                && from.equals(results.resultsAdapter.getItem(0).fromStation.title)
                && to.equals(results.resultsAdapter.getItem(0).toStation.title));
        return results;
    }

    /**
     * Waits until the search a pick started has delivered. Each pick starts a search, and a search
     * still running when the next one starts shares its ScheduleDatabase, whose findTrainRoutes
     * closes the handle under the other.
     */
    public static void searched(SearchRouteFragment search) {
        SearchResultFragment results = results(search);
        waitFor("search delivered", () -> results.progressBar.getVisibility() == View.GONE);
    }

    /** The result list below the search form. */
    public static SearchResultFragment results(SearchRouteFragment search) {
        settle();
        return (SearchResultFragment) search.getChildFragmentManager().findFragmentById(R.id.fragment_search_result);
    }

    /** The row the result list shows for a journey. */
    public static View row(SearchResultFragment results, int position) {
        ListView list = results.getView().findViewById(R.id.list);
        return results.resultsAdapter.getView(position, null, list);
    }

    /** Lets the main thread run until the condition holds; loaders work on their own threads. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        fail("timed out waiting for " + what);
    }

    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
