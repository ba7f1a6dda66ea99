/*
 * Chooses which drawer screen to show from the launching or newly delivered intent, and tracks
 * premium status. When TrackerActivity.TrackerBuilder parses a route from the intent, a
 * MonitorFragment opens for its first station; otherwise showRequestedScreen looks for a menu
 * target. On the billing side, onCreate connects, onSetupFinished queries purchases,
 * onPurchasesResult passes the outcome to savePurchaseState, which writes default
 * SharedPreferences, and onDestroy disconnects.
 */
package com.meldavio.infokrl.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.meldavio.infokrl.R;
import com.meldavio.infokrl.service.StatusService;

import app.billing.BillingManager;
import app.drawer.DrawerActivity;
import app.chat.ui.ChatConversationFragment;
import app.chat.ui.DepartureSearchFragment;
import app.chat.ui.MonitorFragment;

/**
 * A {@link DrawerActivity} class that mainly handle fragment navigation.
 */
public class MainActivity extends DrawerActivity implements BillingManager.SetupListener, BillingManager.PurchaseListener {

    public BillingManager billingHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        billingHelper = new BillingManager(this);
        billingHelper.connect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        billingHelper.disconnect();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // onNewIntent does not call setIntent, so getIntent(), read by showDefaultScreen, still
        // returns the launching intent rather than this one.
        TrackerActivity.TrackerBuilder builder = new TrackerActivity.TrackerBuilder();
        builder.parseIntent(intent);

        if (builder.hasRoute) {
            // The first parsed station is the origin; route codes and destinations are those the
            // builder holds for it.
            String station = builder.stations.get(0);
            Bundle arguments = new Bundle();
            arguments.putString("from_station", station);
            arguments.putStringArrayList("route_codes", builder.routeCodesFor(station));
            arguments.putStringArrayList("to_station", builder.toStationsFor(station));
            arguments.putBoolean("is_display_title", false);
            arguments.putBoolean("is_display_ads", true);
            // Unlike showDefaultScreen, the action flag here is the new intent's own action_flag
            // extra, defaulting to 1 when absent.
            arguments.putInt("action_flag", intent.getIntExtra("action_flag", 1));
            // A true service extra stops StatusService before the monitor opens.
            if (intent.getBooleanExtra("service", false)) {
                Intent stopService = new Intent(this, StatusService.class);
                stopService(stopService);
            }

            Fragment fragment = new MonitorFragment();
            fragment.setArguments(arguments);
            switchFragment(fragment, false);

        } else {
            showRequestedScreen(intent);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false while drawerOpened is set keeps the options menu from being shown over
        // the open drawer.
        return !drawerOpened;
    }

    @Override
    public void showDefaultScreen() {
        Intent intent = getIntent();

        // A MonitorFragment is always the base screen; it only receives arguments when the intent
        // parses to a route with at least one station.
        Fragment defaultFragment = new MonitorFragment();

        TrackerActivity.TrackerBuilder builder = new TrackerActivity.TrackerBuilder();
        builder.parseIntent(intent);
        if (builder.hasRoute && builder.stations.size() > 0) {
            String station = builder.stations.get(0);
            Bundle arguments = new Bundle();
            arguments.putString("from_station", station);
            arguments.putStringArrayList("route_codes", builder.routeCodesFor(station));
            arguments.putStringArrayList("to_station", builder.toStationsFor(station));
            arguments.putBoolean("is_display_title", false);
            arguments.putBoolean("is_display_ads", true);
            arguments.putInt("action_flag", builder.actionFlag);
            defaultFragment.setArguments(arguments);
        }

        // The monitor is switched in first, and a requested menu screen, if the intent names one,
        // replaces it right after.
        switchFragment(defaultFragment, false);
        showRequestedScreen(intent);
    }

    @Override
    public void onSetupFinished() {
        billingHelper.queryPurchases();
    }

    @Override
    public void onPurchasesResult(boolean isSubscribed, String purchaseToken) {
        // Premium is decided solely by whether a non-empty token came back: "abc" saves premium
        // with that token, while null or "" saves non-premium and clears the token.
        if (purchaseToken != null && !purchaseToken.isEmpty()) {
            savePurchaseState(true, purchaseToken);
        } else {
            savePurchaseState(false, null);
        }
    }

    public final void savePurchaseState(boolean isPremium, String purchaseToken) {
        Context context = this;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Ads are turned off, and banners removed, only the first time premium is seen, while
        // DISPLAY_ADS is still unset. A user who later turns ads back on keeps that choice. Losing
        // premium always turns ads back on.
        if (isPremium && (!preferences.contains("DISPLAY_ADS"))) {
            // show/hide ads at first time subscription go premium
            editor.putBoolean("DISPLAY_ADS", false);

            removeBanner();
        } else if (!isPremium) {
            editor.putBoolean("DISPLAY_ADS", true);
        }
        editor.putBoolean("IS_PREMIUM", isPremium);
        // Putting a null token removes PURCHASE_TOKEN from the preferences; apply writes
        // asynchronously.
        editor.putString("PURCHASE_TOKEN", purchaseToken);
        editor.apply();
    }

    public final void showRequestedScreen(Intent intent) {
        if (!intent.hasExtra("current_menu_id")) {
            return ;
        }
        // current_menu_id may be an int resource id or a string entry name; reading it with the
        // wrong type yields the default, so one of these two reads stays empty. For example, the
        // string "drawer_menu_chat" gives id 0 and that name.
        int currentMenuId = intent.getIntExtra("current_menu_id",0);
        String currentMenuName = intent.getStringExtra("current_menu_id");
        currentMenuName = currentMenuName == null ? "" : currentMenuName;
        // An extra holding 0 or an empty string, or a type neither read accepts, selects nothing.
        if (currentMenuId == 0 && currentMenuName.equals("")) {
            return ;
        }

        Fragment fragment;
        Bundle arguments;
        String menuChat = getResources().getResourceEntryName(R.id.drawer_menu_chat);
        String menuDepartureSearch = getResources().getResourceEntryName(R.id.drawer_menu_search_departure);

        // Only chat and departure search are handled; any other id or name leaves the screen
        // unchanged.
        if (currentMenuId == R.id.drawer_menu_chat || currentMenuName.equals(menuChat)) {
            String channelId = intent.getStringExtra("ChatConversationFragment.Channel");
            String channelName = intent.getStringExtra("ChatConversationFragment.ChannelTitle");

            setCurrentMenu(R.id.drawer_menu_chat);

            fragment = new ChatConversationFragment();
            arguments = new Bundle();
            // The channel extras are passed through unchanged and are null when the intent lacks
            // them.
            arguments.putString("ChatConversationFragment.Channel", channelId);
            arguments.putString("ChatConversationFragment.ChannelTitle", channelName);
            fragment.setArguments(arguments);

            switchFragment(fragment, true);
        } else if (currentMenuId == R.id.drawer_menu_search_departure || currentMenuName.equals(menuDepartureSearch)) {
            setCurrentMenu(R.id.drawer_menu_search_departure);

            fragment = new DepartureSearchFragment();
            arguments = new Bundle();
            fragment.setArguments(arguments);

            switchFragment(fragment, true);
        }
    }

    @Override
    public void onDeviceSetupError(String result) {

    }

    @Override
    public void onSkuQueryStarted() {

    }

    @Override
    public void onBillingConnected() {

    }

    @Override
    public void onPurchaseError(String result) {

    }
    @Override
    public void onBillingDisconnected() {
    }

    @Override
    public void onServiceDisconnected() {

    }

}
