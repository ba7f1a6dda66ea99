package app.drawer;

import android.Manifest;
import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.meldavio.infokrl.App;
import com.meldavio.infokrl.R;
import com.meldavio.infokrl.service.RouteChatService;
import com.meldavio.infokrl.view.activity.PreferencesActivity;
import com.meldavio.infokrl.view.fragment.FavoriteFragment;
import com.meldavio.infokrl.view.fragment.SearchRouteFragment;

import app.billing.AdManager;
import app.billing.LocationProvider;
import app.billing.PreferenceHelper;
import app.chat.profile.ChatUserPrefs;
import app.chat.profile.ProfilePreferences;
import app.chat.ui.ChatConversationFragment;
import app.chat.ui.DepartureSearchFragment;
import app.chat.ui.MonitorFragment;
import app.route.Station;
import app.route.StationDirectory;
import app.route.timetable.MonitorListLoader;
import app.trains.StationRouteKey;

import de.timroes.android.listview.EnhancedListView;

import e.c.b.b.h.k.i0;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public abstract class DrawerActivity extends d.b.c.l_2 implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LoaderManager.LoaderCallbacks<ChatUserPrefs>, AdManager.AdCallback, d.h.b.a.b {

    public d.b.c.c_2
            drawerToggle;
    public DrawerLayout drawerLayout;
    public TextView pinView;
    public boolean drawerOpened = false;
    public boolean pendingNavigation = false;
    public int onStatusChanged = R.id.drawer_menu_main;
    public int currentMenuId = R.id.drawer_menu_main;
    public Handler handler;
    public Runnable onResultsAvailable;
    public boolean firstCheck = true;
    public GoogleApiClient apiClient;
    public PreferenceHelper
            latestAdapter;
    public StationDirectory
            stationDirectory;
    public ImageView profileImage;
    public ImageView profilePicture;
    public TextView fullNameView;
    public TextView emailView;
    public FirebaseAnalytics
            analytics;
    public MonitorAdapter
            latestAdapter2;
    public AdManager
            startLocationMonitoring;
    public LocationProvider
            locationTracker;

    @Override
    public void onCreate(
            Bundle
                        icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.activity_drawer);
        // Set before setupDrawerToggle runs, since the toggle is built with
        // getCurrentTitleResId(). On this first call onStatusChanged also ends up as the main
        // menu.
        setCurrentMenu(R.id.drawer_menu_main);

        stationDirectory = ((App) getApplication()).monitor;
        latestAdapter = new PreferenceHelper(this, stationDirectory);
        analytics = FirebaseAnalytics.getInstance(this);

        GoogleSignInOptions.a signInBuilder = new GoogleSignInOptions.a(GoogleSignInOptions.r);
        signInBuilder.a.add(GoogleSignInOptions.n);
        signInBuilder.a.add(GoogleSignInOptions.m);
        signInBuilder.b();
        GoogleSignInOptions signInOptions = signInBuilder.a();

        // Auto-managed API client carrying the Google sign-in API
        GoogleApiClient.Builder clientBuilder = new GoogleApiClient.Builder(this);
        e.c.b.b.e.l.n.h_2 lifecycleActivity = new e.c.b.b.e.l.n.h_2(this);
        e.c.b.b.c.a.f(true, "clientId must be non-negative");
        clientBuilder.i = 0;
        clientBuilder.j = this;
        clientBuilder.h = lifecycleActivity;
        e.c.b.b.e.l.a authApi = e.c.b.b.b.a.a.e_4;
        e.c.b.b.c.a.r(authApi, "Api must not be null");
        e.c.b.b.c.a.r(signInOptions, "Null options are not permitted for this Api");
        clientBuilder.g.put(authApi, signInOptions);
        e.c.b.b.e.l.a.e_2 baseClientBuilder = authApi.a_4;
        e.c.b.b.c.a.r(baseClientBuilder, "Base client builder must not be null");
        List scopes = baseClientBuilder.a(signInOptions);
        clientBuilder.b.addAll(scopes);
        clientBuilder.a_4.addAll(scopes);
        apiClient = clientBuilder.a();
        setupDrawerToggle();

        pinView = (TextView) findViewById(R.id.drawer_menu_pin);
        pinView.setOnClickListener(new AddMonitoringFilterListener(this));

        View menuHeader = this.getLayoutInflater().inflate(R.layout.partial_drawer_menu_items, null);
        profileImage = (ImageView) menuHeader.findViewById(R.id.user_profile);
        profilePicture = (ImageView) menuHeader.findViewById(R.id.user_profile_picture);
        profilePicture.setOnClickListener(new GoogleDisconnectListener(this));
        fullNameView = (TextView) menuHeader.findViewById(R.id.user_profile_fullname);
        emailView = (TextView) menuHeader.findViewById(R.id.user_profile_email);

        ((TextView) menuHeader.findViewById(R.id.drawer_menu_main)).setOnClickListener(new DrawerMainListener(this));
        ((TextView) menuHeader.findViewById(R.id.drawer_menu_chat)).setOnClickListener(new DrawerChatListener(this));
        ((TextView) menuHeader.findViewById(R.id.drawer_menu_search)).setOnClickListener(new DrawerSearchListener(this));
        ((TextView) menuHeader.findViewById(R.id.drawer_menu_search_departure)).setOnClickListener(new DrawerSearchDepartureListener(this));
        ((TextView) menuHeader.findViewById(R.id.drawer_menu_favorite)).setOnClickListener(new DrawerFavoriteListener(this));
        ((TextView) menuHeader.findViewById(R.id.drawer_menu_settings)).setOnClickListener(new DrawerSettingsListener(this));

        latestAdapter2 = new MonitorAdapter(this);
        // Quick monitors are stored as "order-station-route" entries
        LinkedList<StationRouteKey> quickMonitors = new LinkedList<>();
        // StringSet iteration order is unspecified, which is why the keys are sorted below. An
        // entry is kept only when it splits into exactly three parts. For example, "2-ABC-15"
        // gives order 2, station "ABC" and route "15", while a station or route containing "-"
        // yields more parts and the entry is dropped. The first part must parse as an int.
        for (String entry : latestAdapter.preferences.getStringSet("MONITORING_QUICK_MONITORS", new HashSet<>())) {
            String[] parts = TextUtils.split(entry, "-");
            StationRouteKey key;
            if (parts.length == 3) {
                key = new StationRouteKey();
                key.order = Integer.parseInt(parts[0]);
                key.station = parts[1];
                key.route = parts[2];
            } else {
                key = null;
            }
            if (key != null) {
                quickMonitors.add(key);
            }
        }
        // Sorting uses StationRouteKey's natural ordering, so the drawer list does not depend on
        // set order.
        Collections.sort(quickMonitors);
        latestAdapter2.monitors = quickMonitors;

        EnhancedListView menuList = (EnhancedListView) findViewById(R.id.drawer_menu_latest_monitor);
        // The header is added before setAdapter, which older ListView versions require.
        menuList.addHeaderView(menuHeader);
        menuList.setAdapter(latestAdapter2);
        menuList.i = new SwipeDismissCallback(this);
        menuList.h = true;
        menuList.l = EnhancedListView.d_2.END;
        menuList.setOnItemClickListener(new RouteItemClickListener(this));

        locationTracker = new LocationProvider(this, false, latestAdapter);
        locationTracker.connect();

        startLocationMonitoring = new AdManager(this, latestAdapter);
        handler = new Handler();
        onResultsAvailable = this::onLocationTick;

        // On restore, only the menu id and title come back; the fragment itself is restored by the
        // framework. The default screen is not built and no screen_view is logged, so a rotation
        // does not count as a new view.
        if (icicle != null && icicle.containsKey("current_menu_id")) {
            setCurrentMenu(icicle.getInt("current_menu_id"));
            setToolbarTitle(getString(getCurrentTitleResId()));
        } else {
            showDefaultScreen();

            Bundle params = new Bundle();
            params.putString("screen_name", getString(getCurrentTitleResId()));
            if (analytics != null) {
                analytics.a("screen_view", params);
            }
        }

        e.c.b.b.b.a.d.a signInApi =
                e.c.b.b.b.a.a.f;
        e.c.b.b.e.l.e_2<e.c.b.b.b.a.d.c_2> opt =
                ((e.c.b.b.b.a.d.d.h_2) signInApi).a(apiClient);
        if (opt.e()) {
            e.c.b.b.b.a.d.c_2 result = opt.d();
            if (result.a()) {
                GoogleSignInAccount signInAccount = result.d;
                updateProfileUi(signInAccount);
                storeSignedInAccount(signInAccount);
            }
        } else {
            ((e.c.b.b.e.l.n.n) opt).a.j(new GoogleSignInCallback(this));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        drawerLayout.t(drawerToggle);
        if (locationTracker != null) {
            // The listener is dropped before stopping, so nothing delivered while stopping reaches
            // this destroyed activity.
            locationTracker.listener = null;
            locationTracker.stopUpdates();
            locationTracker.disconnect();
        }
        if (startLocationMonitoring != null) {
            startLocationMonitoring.stop();
            // Both weak references are cleared so AdManager holds neither this activity nor its
            // callback after destroy.
            WeakReference<Activity> activityRef = startLocationMonitoring.activityRef;
            if (activityRef != null) {
                activityRef.clear();
            }
            WeakReference<AdManager.AdCallback> callbackRef = startLocationMonitoring.callbackRef;
            if (callbackRef != null) {
                callbackRef.clear();
            }
        }
    }

    @Override
    public void onPostCreate(
            Bundle
                        icicle) {
        super.onPostCreate(icicle);

        drawerToggle.f();
    }

    @Override
    public void onConfigurationChanged(Configuration
                                               newConfig) {
        super.onConfigurationChanged(newConfig);

        drawerToggle.a_4.c();
        drawerToggle.f();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu
                                             menu) {
        // Returning false hides the options menu while the drawer is open. The open and close
        // handlers call invalidateOptionsMenu so this is re-evaluated.
        return !drawerOpened;
    }

    @Override
    public void onSaveInstanceState(Bundle
                                            outState) {
        // The same literal is used as the fragment tag and the back stack name in switchFragment.
        // Those uses are independent of this bundle key.
        outState.putInt("current_menu_id", currentMenuId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Nested child back stacks get the first chance to handle back. g.a() runs only when no
        // level had an entry to pop.
        if (popBackStackRecursively(S())) {
            return;
        }

        g.a();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pending ticks are cancelled so none run while paused. onResume does not repost them
        // itself.
        handler.removeCallbacks(onResultsAvailable);
        locationTracker.pause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The pin is shown only on the main screen and hidden on every other one.
        pinView.setVisibility(View.INVISIBLE);
        if (currentMenuId == R.id.drawer_menu_main) {
            pinView.setVisibility(View.VISIBLE);
        }
        locationTracker.resume();
        startLocationMonitoring.start(this, locationTracker.getLastLocation());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem
                                                 item) {
        // Home button toggles the drawer while the indicator is enabled
        if (item != null && item.getItemId() == android.R.id.home && drawerToggle.e_4) {
            drawerToggle.g();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<ChatUserPrefs> onCreateLoader(int id, Bundle args) {
        return new MonitorListLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<ChatUserPrefs> loader, ChatUserPrefs data) {
        onMonitorDataLoaded();
    }

    @Override
    public void onLoaderReset(Loader<ChatUserPrefs> loader) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent
                                         data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9001 matches the request code used in startGoogleSignIn.
        if (requestCode == 9001) {
            Status fallbackStatus = Status.j;
            e.c.b.b.b.a.d.c_2
                    result;
            // A null Intent is treated as a failure with Status.j. If the Intent has no account,
            // its own status is used when present, otherwise the same fallback.
            if (data == null) {
                result = new e.c.b.b.b.a.d.c_2(null, fallbackStatus);
            } else {
                Status status = (Status) data.getParcelableExtra("googleSignInStatus");
                GoogleSignInAccount account = (GoogleSignInAccount) data.getParcelableExtra("googleSignInAccount");
                if (account == null) {
                    result = new e.c.b.b.b.a.d.c_2(null, status != null ? status : fallbackStatus);
                } else {
                    result = new e.c.b.b.b.a.d.c_2(account, Status.h);
                }
            }
            if (result.a()) {
                GoogleSignInAccount signInAccount = result.d;
                updateProfileUi(signInAccount);
                storeSignedInAccount(signInAccount);
            } else {
                // Any unsuccessful result wipes the stored profile and tells RouteChatService, not
                // just the UI.
                Log.e(DrawerActivity.class.getName(), String.format("Sign in unsuccessful: %s", Integer.valueOf(result.c.d)));
                showSignedOutState();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] results) {
        // indexOf guards against a permission absent from the array. A cancelled request with
        // empty arrays therefore does nothing. For code 100, either coarse or fine location is
        // enough to start updates.
        List<String> permissionList = Arrays.asList(permissions);
        if (requestCode == 100) {
            int coarsePermission = permissionList.indexOf(Manifest.permission.ACCESS_COARSE_LOCATION);
            int finePermission = permissionList.indexOf(Manifest.permission.ACCESS_FINE_LOCATION);

            if ((coarsePermission >= 0 && results[coarsePermission] == PackageManager.PERMISSION_GRANTED)
                    || (finePermission >= 0 && results[finePermission] == PackageManager.PERMISSION_GRANTED)) {
                locationTracker.startUpdates();
            }
        } else if (requestCode == 101) {
            int accountsPermission = permissionList.indexOf(Manifest.permission.GET_ACCOUNTS);

            // 101 is the code under which GET_ACCOUNTS is requested; sign-in starts only once it
            // is granted.
            if (accountsPermission >= 0 && results[accountsPermission] == PackageManager.PERMISSION_GRANTED) {
                startGoogleSignIn();
            }
        } else if (requestCode == 102) {
            // consumed without further action
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, results);
        }
    }

    @Override
    public final void onConnectionReady() {

    }

    @Override
    public final void onLocationServicesReady() {
        startLocationMonitoring.update(this, locationTracker.getLastLocation());
    }

    @Override
    public final void onMonitorsChanged() {
        refreshMonitorList();
    }

    @Override
    public final void onRefreshRequested() {
        refreshMonitors();
    }

    @Override
    public final void onLocationTick() {
        if (startLocationMonitoring.isActive(this)) {
            if (firstCheck) {
                firstCheck = false;
                // Removing before posting keeps at most one pending tick. firstCheck is set false
                // here and is never set back to true in this class, so this branch runs once per
                // activity instance.
                handler.removeCallbacks(onResultsAvailable);
                handler.postDelayed(onResultsAvailable, PreferenceHelper.getUpdateIntervalMillis());
            } else {
                if (startLocationMonitoring.isActive(this)) {
                    startLocationMonitoring.session.refresh();
                }
            }
        } else {
            // While monitoring is inactive, the tick reschedules itself every update interval
            // until it becomes active.
            handler.removeCallbacks(onResultsAvailable);
            handler.postDelayed(onResultsAvailable, PreferenceHelper.getUpdateIntervalMillis());
        }
    }

    @Override
    public final void onStartup() {

    }

    @Override
    public final void onConnected(
            Bundle
                        connectionHint) {
        Log.d(DrawerActivity.class.getName(), "Connected");
    }

    @Override
    public final void onConnectionSuspended(int i) {
        Log.e(DrawerActivity.class.getName(), String.format("Connection suspended: %s", i));
    }

    @Override
    public final void onConnectionFailed(e.c.b.b.e.b
                                           connectionResult) {
        Log.e(DrawerActivity.class.getName(), String.format("Connection failed: %s", connectionResult.f));
    }

    public final void setToolbarTitle(String text) {
        if (X() != null) {
            X().r(text);
            X().q("");
        }
    }

    public abstract void showDefaultScreen();

    public final void closeDrawer() {
        drawerLayout.b(8388611);
    }

    /**
     * With pushIntoStack false, the screen replaces whatever was shown and the back stack is
     * emptied first, so back cannot return to the previous drawer screen. With true, back returns
     * to the replaced fragment.
     */
    public final void switchFragment(Fragment target, boolean pushIntoStack) {
        d.m.a.j_2 backStack = S();
        int backStackCount = backStack.c();
        if (!pushIntoStack) {
            if (backStackCount > 0) {
                // Pops everything up to and including the menu entry right away
                d.m.a.k_2 manager = (d.m.a.k_2) backStack;
                manager.m();
                manager.m0("current_menu_id", -1, 1);
                manager.V();
                manager.Z();
            }
        }

        d.m.a.a tran = new d.m.a.a((d.m.a.k_2) backStack);
        tran.b_3 = R.anim.grow_fade_in_from_bottom;
        tran.c = R.anim.shrink_fade_out_from_bottom;
        tran.d_5 = R.anim.grow_fade_in_from_bottom;
        tran.e_4 = R.anim.shrink_fade_out_from_bottom;
        tran.g(R.id.content_frame, target, "current_menu_id");
        if (pushIntoStack) {
            // Throws when this transaction may not join the back stack. Callers passing true must
            // expect that.
            if (!tran.i) {
                throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
            }
            tran.h = true;
            tran.j = "current_menu_id";
        }

        tran.j();
    }

    public final void setCurrentMenu(int menuId) {
        // The previous id is kept in onStatusChanged only so the settings branch of the
        // drawer-closed handler can return to it. Calling this twice in a row loses the older id.
        onStatusChanged = currentMenuId;
        currentMenuId = menuId;
    }

    public final void setupToolbar(Toolbar toolbar, String title) {
        d.b.e.a.d_2 drawerArrow = new d.b.e.a.d_2(getApplicationContext());
        // The arrow drawable is invalidated only when a value actually changes.
        if (drawerArrow.j != 0f) {
            drawerArrow.j = 0f;
            drawerArrow.invalidateSelf();
        }
        int tinted = d.h.c.a.b(this, R.color.theme_material_primary_title);
        if (tinted != drawerArrow.a_4.getColor()) {
            drawerArrow.a_4.setColor(tinted);
            drawerArrow.invalidateSelf();
        }
        toolbar.setNavigationIcon(drawerArrow);
        toolbar.setNavigationOnClickListener(new CloseDrawerListener(this));

        // Only a null title is derived from the current menu. For settings or any other id it
        // stays null.
        if (title == null) {
            if (currentMenuId == R.id.drawer_menu_main) {
                title = getString(getCurrentTitleResId());
            } else if (currentMenuId == R.id.drawer_menu_search) {
                title = getString(getCurrentTitleResId());
            } else if (currentMenuId == R.id.drawer_menu_search_departure) {
                title = getString(getCurrentTitleResId());
            } else if (currentMenuId == R.id.drawer_menu_favorite) {
                title = getString(getCurrentTitleResId());
            } else if (currentMenuId == R.id.drawer_menu_chat) {
                title = getString(getCurrentTitleResId());
            }
        }

        toolbar.setTitle(title);
        setupDrawerToggle();
    }

    public final void setupDrawerToggle() {
        drawerLayout = (DrawerLayout) findViewById(R.id.activity_drawer);
        // setupToolbar calls this again for each toolbar. The old toggle is detached first so the
        // drawer never holds two toggles reacting to the same events.
        if (drawerToggle != null) {
            drawerLayout.t(drawerToggle);
        }

        drawerToggle =
                new d.b.c.c_2(
                        this,
                        drawerLayout,
                        null,
                        getCurrentTitleResId(),
                        getCurrentTitleResId()) {

                    @Override
                    public void b(View drawerView, float slideOffset) {
                        if (d) {
                            float glyphOffset = 0f;
                            e(Math.min(1f, Math.max(0f, glyphOffset)));
                        } else {
                            e(0f);
                        }

                    }

                    @Override
                    public void c(View drawerView) {
                        drawerOpened = true;
                        invalidateOptionsMenu();
                    }

                    @Override
                    public void d(View drawerView) {
                        drawerOpened = false;
                        invalidateOptionsMenu();
                        // Navigation chosen in the drawer is deferred until the drawer has fully
                        // closed, so the fragment swap does not run during the close animation.
                        // pendingNavigation is cleared first so one close runs it once.
                        if (pendingNavigation) {
                            pendingNavigation = false;

                            pinView.setVisibility(View.GONE);

                            String currentTitle = getString(getCurrentTitleResId());
                            Bundle params = new Bundle();
                            params.putString("screen_name", currentTitle);
                            if (analytics != null) {
                                analytics.a("screen_view", params);
                            }

                            if (currentMenuId == R.id.drawer_menu_main) {
                                switchFragment(createFragmentForMenu(), false);
                                setToolbarTitle(currentTitle);
                                refreshMonitorList();
                                pinView.setVisibility(View.VISIBLE);
                            } else if (currentMenuId == R.id.drawer_menu_search
                                    || currentMenuId == R.id.drawer_menu_search_departure
                                    || currentMenuId == R.id.drawer_menu_favorite) {
                                switchFragment(createFragmentForMenu(), false);
                                setToolbarTitle(currentTitle);
                                refreshMonitorList();
                            } else if (currentMenuId == R.id.drawer_menu_chat) {
                                switchFragment(createFragmentForMenu(), false);
                                setToolbarTitle(currentTitle);
                                refreshMonitors();
                            } else if (currentMenuId == R.id.drawer_menu_settings) {
                                // Settings opens a separate activity rather than a fragment, so
                                // the menu id is rolled back to the one saved by setCurrentMenu.
                                // The drawer then keeps marking the screen still shown underneath,
                                // and a restore after rotation does not land on settings.
                                currentMenuId = onStatusChanged;

                                Intent intent = new Intent(getApplicationContext(), PreferencesActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                };
        // The listener list is created lazily, so it may still be null on the first call.
        if (drawerLayout.v == null) {
            drawerLayout.v = new ArrayList<>();
        }
        drawerLayout.v.add(drawerToggle);
    }

    public void onMonitorDataLoaded() {

    }

    public void refreshMonitors() {
        if (!startLocationMonitoring.isReady()) {
            return;
        }

        runOnUiThread(new ChatRefreshRunnable(this));
    }

    public void refreshMonitorList() {
        if (!startLocationMonitoring.isReady()) {
            return;
        }

        // The chat screen is refreshed through refreshMonitors instead, so this skips it.
        if (currentMenuId == R.id.drawer_menu_chat) {
            return;
        }

        runOnUiThread(new MonitorPlaceRunnable(this));
    }

    public final int getCurrentTitleResId() {
        if (currentMenuId == R.id.drawer_menu_main) {
            return R.string.title_activity_main;
        } else if (currentMenuId == R.id.drawer_menu_search) {
            return R.string.title_activity_search;
        } else if (currentMenuId == R.id.drawer_menu_search_departure) {
            return R.string.title_activity_search_departure;
        } else if (currentMenuId == R.id.drawer_menu_favorite) {
            return R.string.title_activity_favorites;
        } else if (currentMenuId == R.id.drawer_menu_chat) {
            return R.string.chat_activity_title;
        } else {
            return R.id.drawer_menu_main;
        }
    }

    /**
     * Settings and any unknown id fall back to MonitorFragment.
     */
    public final Fragment createFragmentForMenu() {
        if (currentMenuId == R.id.drawer_menu_main) {
            return new MonitorFragment();
        } else if (currentMenuId == R.id.drawer_menu_search) {
            return new SearchRouteFragment();
        } else if (currentMenuId == R.id.drawer_menu_search_departure) {
            Fragment fragment = new DepartureSearchFragment();
            Bundle arguments = new Bundle();
            fragment.P0(arguments);

            return fragment;
        } else if (currentMenuId == R.id.drawer_menu_favorite) {
            return new FavoriteFragment();
        } else if (currentMenuId == R.id.drawer_menu_chat) {
            String channelCode = getString(R.string.chat_channel_code);
            String channelName = getString(R.string.chat_activity_title);

            Fragment fragment = new ChatConversationFragment();
            Bundle arguments = new Bundle();
            // The chat fragment gets its channel code and title through these argument keys.
            arguments.putString("ChatConversationFragment.Channel", channelCode);
            arguments.putString("ChatConversationFragment.ChannelTitle", channelName);
            fragment.P0(arguments);

            return fragment;
        }

        return new MonitorFragment();
    }

    public void startGoogleSignIn() {
        startActivityForResult(
                e.c.b.b.b.a.d.d.j_2.a(apiClient.j(), apiClient.i(e.c.b.b.b.a.a.b_3).I),
                9001);
    }

    public final void updateProfileUi(GoogleSignInAccount account) {
        // A null account leaves the header as it was. Without a photo URL the current picture
        // stays.
        if (account == null) {
            return;
        }

        Uri photoUri = account.h;
        String photoUrl = photoUri != null ? photoUri.toString() : null;

        // Tags the analytics session with the account id
        i0 measurement = analytics.a_4;
        measurement.c.execute(new e.c.b.b.h.k.e_2(measurement, account.d));
        fullNameView.setText(account.g);
        emailView.setText(account.f);
        if (photoUrl != null) {
            e.g.a.t.d().e(photoUrl)
                    .a(profilePicture, null);
        }
    }

    @SuppressLint("SetTextI18n")
    public final void showSignedOutState() {
        profilePicture.setImageDrawable(getResources().getDrawable(R.drawable.ic_list_status_arrive, null));
        fullNameView.setText(getResources().getText(R.string.common_signin_button_text_long));
        emailView.setText("google.account@mail.example");
        profileImage.setImageBitmap(null);

        {
            // Every profile field is cleared and saved before the chat service is notified with
            // command flag 2.
            ProfilePreferences preferences = new ProfilePreferences();
            ChatUserPrefs userPrefs = preferences.load(this);
            userPrefs.userId = null;
            userPrefs.accountName = null;
            userPrefs.displayName = null;
            userPrefs.email = null;
            userPrefs.photoUrl = null;
            preferences.save(this, userPrefs);
        }

        Intent intent = new Intent(this, RouteChatService.class);
        intent.putExtra("RouteChatService.CommandFlag", 2);
        startService(intent);
    }

    public final void storeSignedInAccount(GoogleSignInAccount account) {
        if (account == null) {
            return;
        }

        ProfilePreferences preferences = new ProfilePreferences();
        ChatUserPrefs userPrefs = preferences.load(this);
        userPrefs.userId = account.d;
        Account account2;
        if (account.f == null) {
            account2 = null;
        } else {
            account2 = new Account(account.f, "com.google");
        }
        if (account2 != null) {
            userPrefs.accountName = account2.name;
        }
        userPrefs.displayName = account.g;
        userPrefs.email = account.f;
        Uri photoUri = account.h;
        // A missing photo is stored as "", while showSignedOutState stores null. accountName is
        // left unchanged when the account has no email.
        userPrefs.photoUrl = photoUri != null ? photoUri.toString() : "";
        preferences.save(this, userPrefs);
        // Loader id 0; onCreateLoader ignores the id and always builds a MonitorListLoader, whose
        // result reaches onMonitorDataLoaded.
        LoaderManager.getInstance(this).e(0, new Bundle(), this).i();
    }

    /**
     * Depth first: the children of each fragment passing X() are tried before this manager's own
     * stack. Returns true as soon as any level below or here had entries.
     */
    public final boolean popBackStackRecursively(d.m.a.j_2 backStack) {
        if (backStack == null) {
            return false;
        }

        List<Fragment> fragments = backStack.e();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.X()) {
                if (popBackStackRecursively(fragment.s())) {
                    return true;
                }
            }
        }

        if (backStack.c() > 0) {
            d.m.a.k_2 manager = (d.m.a.k_2) backStack;
            manager.T(manager.new i_2(null, -1, 0), false);
            return true;
        }

        return false;
    }

    public class MonitorAdapter extends BaseAdapter {
        public final Context context;
        public LinkedList<StationRouteKey> monitors;

        public MonitorAdapter(Context context) {
            this.context = context;
            this.monitors = new LinkedList<>();
        }

        @Override
        public int getCount() {
            return monitors.size();
        }

        @Override
        public Object getItem(int index) {
            return monitors.get(index);
        }

        @Override
        public long getItemId(int index) {
            // Ids are positions, so they change when an entry above is removed.
            return index;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // When a view is recycled, this fresh holder is replaced by the one stored in the tag.
            MonitorAdapter.ViewHolder holder = new MonitorAdapter.ViewHolder();
            if (view == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                view = inflater.inflate(R.layout.list_item_latest_monitor, parent, false);
                holder.titleView = (TextView) view.findViewById(R.id.text_view_title);
                holder.descriptionView = (TextView) view.findViewById(R.id.text_view_description);
                view.setTag(holder);
            } else {
                holder = (MonitorAdapter.ViewHolder) view.getTag();
            }

            StationRouteKey item = monitors.get(position);
            Station
                    endStation =
                    stationDirectory.findStation(item.station);
            if (endStation != null) {
                holder.titleView.setText(endStation.title);
            }
            // A null or empty route shows the "no filters" text instead of a destination.
            if (item.route == null || item.route.isEmpty()) {
                holder.descriptionView.setText(context.getString(R.string.tracker_filters_empty));
            } else {
                holder.descriptionView.setText(String.format(context.getString(R.string.tracker_filters_to), item.route));
            }

            return view;
        }

        public class ViewHolder {
            public TextView titleView;
            public TextView descriptionView;
        }
    }
}
