/*
 * An abstract activity that hosts a navigation drawer whose header entries choose the screen shown
 * in the content frame, with a swipe-dismissable list of saved quick monitors under that header.
 * The current entry lives in currentMenuId: getCurrentTitleResId and createFragmentForMenu map it
 * to a title and a fragment, and the drawer-closed callback applies that change only when
 * pendingNavigation is set. Google sign-in is tried silently at creation or interactively through
 * request 9001, and a success fills the header and stores the profile in ProfilePreferences before
 * a loader ends in onProfileLoaded. AdManager callbacks place or remove the banner and drive an
 * interstitial poll through handler. Subclasses supply showDefaultScreen for a fresh start.
 */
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

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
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
import app.route.timetable.ProfileRegistrationLoader;
import app.trains.StationRouteKey;

import de.timroes.android.listview.EnhancedListView;

import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Listener classes receive this activity and work through its public fields and final methods, so
 * these fields form the shared state. The activity is also the callback target for the API client,
 * the profile loader, AdManager and permission results.
 */
public abstract class DrawerActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LoaderManager.LoaderCallbacks<ChatUserPrefs>, AdManager.AdCallback, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Rebuilt on every setupDrawerToggle call, which first unregisters the old instance so only
     * one toggle listens to drawerLayout.
     */
    public ActionBarDrawerToggle
            drawerToggle;
    public DrawerLayout drawerLayout;
    public TextView pinView;
    /**
     * Set and cleared by the toggle's open and close callbacks, and read by onPrepareOptionsMenu.
     */
    public boolean drawerOpened = false;
    /**
     * Consumed by onDrawerClosed. Closing the drawer changes screens only while this is true, and
     * it is reset before the switch runs.
     */
    public boolean pendingNavigation = false;
    /**
     * Holds the id that was current before the last setCurrentMenu call. The settings branch
     * restores it.
     */
    public int previousMenuId = R.id.drawer_menu_main;
    /**
     * Written to the saved state under "current_menu_id" and read back in onCreate.
     */
    public int currentMenuId = R.id.drawer_menu_main;
    public Handler handler;
    /**
     * Built once in onCreate so that removeCallbacks and postDelayed always refer to the same
     * Runnable instance. Otherwise a queued tick could not be cancelled.
     */
    public Runnable interstitialPoll;
    /**
     * When true, the first due interstitial is deferred by one update interval rather than shown
     * at once.
     */
    public boolean firstCheck = true;
    public GoogleApiClient apiClient;
    public PreferenceHelper
            preferenceHelper;
    public StationDirectory
            stationDirectory;
    public ImageView profileImage;
    public ImageView profilePicture;
    public TextView fullNameView;
    public TextView emailView;
    public FirebaseAnalytics
            analytics;
    public MonitorAdapter
            monitorAdapter;
    public AdManager
            adManager;
    public LocationProvider
            locationTracker;

    /**
     * Order matters here: the content view must exist before setupDrawerToggle looks up the
     * DrawerLayout, and preferenceHelper must exist before the quick monitors are read from it.
     */
    @Override
    public void onCreate(
            Bundle
                        icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.activity_drawer);
        // Set before setupDrawerToggle runs, since the toggle is built with
        // getCurrentTitleResId(). On this first call previousMenuId also ends up as the main
        // menu.
        setCurrentMenu(R.id.drawer_menu_main);

        // The directory comes from the App instance and is shared with PreferenceHelper and with
        // MonitorAdapter.getView.
        stationDirectory = ((App) getApplication()).stationDirectory;
        preferenceHelper = new PreferenceHelper(this, stationDirectory);
        analytics = FirebaseAnalytics.getInstance(this);

        GoogleSignInOptions.Builder signInBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        signInBuilder.requestEmail();
        signInBuilder.requestProfile();
        signInBuilder.requestId();
        GoogleSignInOptions signInOptions = signInBuilder.build();

        // Auto-managed API client carrying the Google sign-in API
        GoogleApiClient.Builder clientBuilder = new GoogleApiClient.Builder(this);
        // The auto-manage id is 0 and this activity is the failure listener. Auto-management ties
        // the client's connect and disconnect to this activity's lifecycle.
        clientBuilder.enableAutoManage(this, 0, this);
        clientBuilder.addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions);
        apiClient = clientBuilder.build();
        setupDrawerToggle();

        pinView = (TextView) findViewById(R.id.drawer_menu_pin);
        pinView.setOnClickListener(new PinQuickMonitorListener(this));

        // Inflated with no parent because it becomes the header row of the list below rather than
        // a child of a ViewGroup.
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

        monitorAdapter = new MonitorAdapter(this);
        // Quick monitors are stored as "order-station-route" entries
        LinkedList<StationRouteKey> quickMonitors = new LinkedList<>();
        // An entry such as "3-stationA-routeB" splits into three parts and gives sequence 3. An
        // entry whose station or route contains a dash splits into more than three parts and is
        // skipped. A first part that is not an integer makes parseInt throw.
        for (String entry : preferenceHelper.preferences.getStringSet(PreferenceHelper.PK_MONITORING_QUICK_MONITORS, new HashSet<>())) {
            String[] parts = TextUtils.split(entry, "-");
            StationRouteKey key;
            if (parts.length == 3) {
                key = new StationRouteKey();
                key.sequence = Integer.parseInt(parts[0]);
                key.station = parts[1];
                key.route = parts[2];
            } else {
                key = null;
            }
            if (key != null) {
                quickMonitors.add(key);
            }
        }
        // Uses the natural ordering of StationRouteKey, so that type must be Comparable.
        Collections.sort(quickMonitors);
        // Replaces the empty list that the adapter was constructed with.
        monitorAdapter.monitors = quickMonitors;

        EnhancedListView menuList = (EnhancedListView) findViewById(R.id.drawer_menu_latest_monitor);
        // The header row counts as list position 0, so positions passed to item listeners are
        // shifted by one relative to monitors.
        menuList.addHeaderView(menuHeader);
        menuList.setAdapter(monitorAdapter);
        menuList.setDismissCallback(new SwipeDismissCallback(this));
        menuList.enableSwipeToDismiss();
        // Only swipes toward the end edge dismiss a row, and SwipeDismissCallback receives the
        // dismissal.
        menuList.setSwipeDirection(EnhancedListView.SwipeDirection.END);
        menuList.setOnItemClickListener(new QuickMonitorClickListener(this));

        locationTracker = new LocationProvider(this, false, preferenceHelper);
        locationTracker.connect();

        adManager = new AdManager(this, preferenceHelper);
        handler = new Handler();
        interstitialPoll = this::onInterstitialReady;

        // On a restore only the menu id and toolbar title come back, because FragmentManager
        // restores the fragment itself. setCurrentMenu here also sets previousMenuId to the main
        // menu that was set above.
        if (icicle != null && icicle.containsKey("current_menu_id")) {
            setCurrentMenu(icicle.getInt("current_menu_id"));
            setToolbarTitle(getString(getCurrentTitleResId()));
        } else {
            // A fresh start delegates the first screen to the subclass and logs a screen_view. The
            // screen name is the main title because currentMenuId is still the main menu here.
            showDefaultScreen();

            Bundle params = new Bundle();
            params.putString("screen_name", getString(getCurrentTitleResId()));
            if (analytics != null) {
                analytics.logEvent("screen_view", params);
            }
        }

        OptionalPendingResult<GoogleSignInResult> opt =
                Auth.GoogleSignInApi.silentSignIn(apiClient);
        // A cached sign-in result is handled inline. A failed result here leaves the header
        // untouched rather than switching to the signed-out state, unlike request 9001.
        if (opt.isDone()) {
            GoogleSignInResult result = opt.get();
            if (result.isSuccess()) {
                GoogleSignInAccount signInAccount = result.getSignInAccount();
                updateProfileUi(signInAccount);
                storeSignedInAccount(signInAccount);
            }
        } else {
            // When the result is not ready yet, GoogleSignInCallback receives it later.
            opt.setResultCallback(new GoogleSignInCallback(this));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the toggle that the last setupDrawerToggle call added.
        drawerLayout.removeDrawerListener(drawerToggle);
        if (locationTracker != null) {
            // The location listener is dropped before updates are removed and the provider is
            // disconnected.
            locationTracker.locationListener = null;
            locationTracker.removeUpdates();
            locationTracker.disconnect();
        }
        if (adManager != null) {
            adManager.destroyAds();
            // Clearing both weak references means AdManager can no longer reach this activity or
            // its callbacks after destruction.
            WeakReference<Activity> activityRef = adManager.activityRef;
            if (activityRef != null) {
                activityRef.clear();
            }
            WeakReference<AdManager.AdCallback> callbackRef = adManager.callbackRef;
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

        // Runs after the drawer has restored its open or closed state, so the indicator matches
        // it.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration
                                               newConfig) {
        super.onConfigurationChanged(newConfig);

        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu
                                             menu) {
        // Returning false keeps the options menu hidden while the drawer is open. The toggle
        // callbacks invalidate the menu so this is asked again.
        return !drawerOpened;
    }

    @Override
    public void onSaveInstanceState(Bundle
                                            outState) {
        outState.putInt("current_menu_id", currentMenuId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Nested child back stacks get the first chance to handle back. super.onBackPressed() runs
        // only when no level had an entry to pop.
        if (popBackStackRecursively(getSupportFragmentManager())) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels any queued interstitial tick so it does not fire while the activity is paused.
        handler.removeCallbacks(interstitialPoll);
        locationTracker.resume();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The pin is visible only on the main screen. On every other screen it stays invisible.
        pinView.setVisibility(View.INVISIBLE);
        if (currentMenuId == R.id.drawer_menu_main) {
            pinView.setVisibility(View.VISIBLE);
        }
        locationTracker.startTracking();
        // Each resume asks AdManager to check for and show ads, using the current location from
        // the tracker.
        adManager.checkAndShowAds(this, locationTracker.getLocation());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem
                                                 item) {
        // Home button toggles the drawer while the indicator is enabled
        if (item != null && item.getItemId() == android.R.id.home && drawerToggle.isDrawerIndicatorEnabled()) {
            drawerToggle.onOptionsItemSelected(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<ChatUserPrefs> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored, so every loader started on this activity is a
        // ProfileRegistrationLoader.
        return new ProfileRegistrationLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<ChatUserPrefs> loader, ChatUserPrefs data) {
        onProfileLoaded();
    }

    @Override
    public void onLoaderReset(Loader<ChatUserPrefs> loader) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent
                                         data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9001 is the request code used by startGoogleSignIn.
        if (requestCode == 9001) {
            // A null Intent is treated as a failure with an internal-error status. If the Intent
            // has no account, its own status is used when present, otherwise the same fallback.
            GoogleSignInResult
                    result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount signInAccount = result.getSignInAccount();
                updateProfileUi(signInAccount);
                storeSignedInAccount(signInAccount);
            } else {
                Log.e(DrawerActivity.class.getName(), String.format("Sign in unsuccessful: %s", Integer.valueOf(result.getStatus().getStatusCode())));
                // A failed interactive sign-in resets the header and clears the stored chat
                // profile.
                showSignedOutState();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] results) {
        // indexOf guards against a permission absent from the array. A cancelled request with
        // empty arrays therefore does nothing. For REQUEST_PERMISSIONS, either coarse or fine location is
        // enough to start updates.
        List<String> permissionList = Arrays.asList(permissions);
        // The results array is indexed by the positions found in permissions, which keeps each
        // check tied to the right grant.
        if (requestCode == LocationProvider.REQUEST_PERMISSIONS) {
            int coarsePermission = permissionList.indexOf(Manifest.permission.ACCESS_COARSE_LOCATION);
            int finePermission = permissionList.indexOf(Manifest.permission.ACCESS_FINE_LOCATION);

            if ((coarsePermission >= 0 && results[coarsePermission] == PackageManager.PERMISSION_GRANTED)
                    || (finePermission >= 0 && results[finePermission] == PackageManager.PERMISSION_GRANTED)) {
                locationTracker.startTracking();
            }
        } else if (requestCode == 101) {
            int accountsPermission = permissionList.indexOf(Manifest.permission.GET_ACCOUNTS);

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
    public final void onInterstitialOpened() {

    }

    @Override
    public final void onAdLoadFailed() {
        // A failed load is retried at once with the current location. No retry limit is kept here.
        adManager.requestAds(this, locationTracker.getLocation());
    }

    @Override
    public final void onBannerReady() {
        placeBanner();
    }

    @Override
    public final void onBannerHidden() {
        removeBanner();
    }

    /**
     * Trace: when an interstitial becomes due and firstCheck is true, the flag is cleared and the
     * same method is queued again after getUpdateIntervalMillis. On that tick, if one is still
     * due, it is shown. A shown ad is not rescheduled from here.
     */
    @Override
    public final void onInterstitialReady() {
        if (adManager.shouldShowInterstitial(this)) {
            if (firstCheck) {
                firstCheck = false;
                handler.removeCallbacks(interstitialPoll);
                handler.postDelayed(interstitialPoll, PreferenceHelper.getUpdateIntervalMillis());
            } else {
                // The condition is checked again because it may change between the scheduled tick
                // and the show.
                if (adManager.shouldShowInterstitial(this)) {
                    adManager.interstitialAd.show();
                }
            }
        } else {
            // While no interstitial is due, the tick reschedules itself every update interval
            // until one is.
            handler.removeCallbacks(interstitialPoll);
            handler.postDelayed(interstitialPoll, PreferenceHelper.getUpdateIntervalMillis());
        }
    }

    @Override
    public final void onInterstitialClosed() {

    }

    @Override
    public final void onConnected(
            Bundle
                        connectionHint) {
        // These three callbacks only log and do not change any state.
        Log.d(DrawerActivity.class.getName(), "Connected");
    }

    @Override
    public final void onConnectionSuspended(int i) {
        Log.e(DrawerActivity.class.getName(), String.format("Connection suspended: %s", i));
    }

    @Override
    public final void onConnectionFailed(ConnectionResult
                                           connectionResult) {
        Log.e(DrawerActivity.class.getName(), String.format("Connection failed: %s", connectionResult.getErrorMessage()));
    }

    /**
     * Does nothing when there is no support action bar. The subtitle is cleared so that an old
     * subtitle does not stay under the new title.
     */
    public final void setToolbarTitle(String text) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(text);
            getSupportActionBar().setSubtitle("");
        }
    }

    /**
     * Called by onCreate only on a fresh start, not when saved state is restored.
     */
    public abstract void showDefaultScreen();

    public final void closeDrawer() {
        // Closing from the START edge fires onDrawerClosed, which performs any pending navigation.
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Trace: three entries pushed by this method sit on the stack and pushIntoStack is false. All
     * of them share the name "current_menu_id", so the inclusive pop removes every one of them,
     * and the target then replaces the content frame with nothing pushed. With pushIntoStack true
     * the stack is kept and one more entry is added.
     */
    public final void switchFragment(Fragment target, boolean pushIntoStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int backStackCount = fragmentManager.getBackStackEntryCount();
        if (!pushIntoStack) {
            if (backStackCount > 0) {
                // Pops everything up to and including the menu entry right away
                fragmentManager.popBackStackImmediate("current_menu_id", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.grow_fade_in_from_bottom, R.anim.shrink_fade_out_from_bottom,
                R.anim.grow_fade_in_from_bottom, R.anim.shrink_fade_out_from_bottom);
        // The same string serves as the fragment tag and as the back stack entry name, and the pop
        // above depends on that name.
        transaction.replace(R.id.content_frame, target, "current_menu_id");
        if (pushIntoStack) {
            transaction.addToBackStack("current_menu_id");
        }

        // commit is asynchronous, so the new fragment is attached after this method returns.
        // Committing after the state has been saved throws IllegalStateException.
        transaction.commit();
    }

    public final void setCurrentMenu(int menuId) {
        // The previous id is kept in previousMenuId only so the settings branch of the
        // drawer-closed handler can return to it. Calling this twice in a row loses the older id.
        previousMenuId = currentMenuId;
        currentMenuId = menuId;
    }

    /**
     * Progress 0 draws the drawer arrow as the three-line icon. Tapping the icon goes to
     * DrawerOpenListener.
     */
    public final void setupToolbar(Toolbar toolbar, String title) {
        DrawerArrowDrawable drawerArrow = new DrawerArrowDrawable(getApplicationContext());
        drawerArrow.setProgress(0f);
        int tinted = ContextCompat.getColor(this, R.color.theme_material_primary_title);
        drawerArrow.setColor(tinted);
        toolbar.setNavigationIcon(drawerArrow);
        toolbar.setNavigationOnClickListener(new DrawerOpenListener(this));

        if (title == null) {
            // Every branch resolves to the current title. For the settings id none of them
            // matches, so a null title stays null.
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
        // A new toggle is built so that its content descriptions use the title of the current
        // menu.
        setupDrawerToggle();
    }

    public final void setupDrawerToggle() {
        drawerLayout = (DrawerLayout) findViewById(R.id.activity_drawer);
        if (drawerToggle != null) {
            drawerLayout.removeDrawerListener(drawerToggle);
        }

        // The null toolbar makes the toggle use the activity's action bar. The two resource ids
        // serve as the open and close accessibility descriptions.
        drawerToggle =
                new ActionBarDrawerToggle(
                        this,
                        drawerLayout,
                        null,
                        getCurrentTitleResId(),
                        getCurrentTitleResId()) {

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                        // Passing 0 rather than the real offset keeps the indicator from animating
                        // toward the back arrow while the drawer slides.
                        super.onDrawerSlide(drawerView, 0f);
                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {
                        drawerOpened = true;
                        invalidateOptionsMenu();
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        // Trace: with currentMenuId set to the search entry and pendingNavigation
                        // true, closing the drawer logs a screen_view with the search title, swaps
                        // in SearchRouteFragment without stacking, sets the title and places the
                        // banner.
                        drawerOpened = false;
                        invalidateOptionsMenu();
                        if (pendingNavigation) {
                            pendingNavigation = false;

                            // Hidden before the branch below runs. Only the main branch shows it
                            // again.
                            pinView.setVisibility(View.GONE);

                            String currentTitle = getString(getCurrentTitleResId());
                            Bundle params = new Bundle();
                            params.putString("screen_name", currentTitle);
                            if (analytics != null) {
                                analytics.logEvent("screen_view", params);
                            }

                            if (currentMenuId == R.id.drawer_menu_main) {
                                switchFragment(createFragmentForMenu(), false);
                                setToolbarTitle(currentTitle);
                                placeBanner();
                                pinView.setVisibility(View.VISIBLE);
                            } else if (currentMenuId == R.id.drawer_menu_search
                                    || currentMenuId == R.id.drawer_menu_search_departure
                                    || currentMenuId == R.id.drawer_menu_favorite) {
                                switchFragment(createFragmentForMenu(), false);
                                setToolbarTitle(currentTitle);
                                placeBanner();
                            } else if (currentMenuId == R.id.drawer_menu_chat) {
                                switchFragment(createFragmentForMenu(), false);
                                setToolbarTitle(currentTitle);
                                // The chat screen is the only destination that takes the banner
                                // away.
                                removeBanner();
                            } else if (currentMenuId == R.id.drawer_menu_settings) {
                                // Settings opens a separate activity, so the drawer state returns
                                // to the earlier screen. previousMenuId keeps the settings id
                                // after this.
                                currentMenuId = previousMenuId;

                                Intent intent = new Intent(getApplicationContext(), PreferencesActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // The preferences screen starts only if the intent resolves, and
                                // otherwise nothing happens.
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                };
        drawerLayout.addDrawerListener(drawerToggle);
    }

    /**
     * Hook called from onLoadFinished after the profile loader delivers. The default does nothing.
     */
    public void onProfileLoaded() {

    }

    public void removeBanner() {
        // Returns early when AdManager reports that it has no ads. Otherwise the removal is posted
        // through runOnUiThread, which runs at once when already on the main thread.
        if (!adManager.hasAds()) {
            return;
        }

        runOnUiThread(new RemoveBannerRunnable(this));
    }

    public void placeBanner() {
        if (!adManager.hasAds()) {
            return;
        }

        // The chat screen has its banner removed instead, so this skips it.
        if (currentMenuId == R.id.drawer_menu_chat) {
            return;
        }

        runOnUiThread(new AdBannerPlacer(this));
    }

    /**
     * Any id not listed here, the settings entry included, falls back to the settings title.
     */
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
            return R.string.title_activity_settings;
        }
    }

    /**
     * The settings entry and any unknown id fall through to MonitorFragment.
     */
    public final Fragment createFragmentForMenu() {
        if (currentMenuId == R.id.drawer_menu_main) {
            return new MonitorFragment();
        } else if (currentMenuId == R.id.drawer_menu_search) {
            return new SearchRouteFragment();
        } else if (currentMenuId == R.id.drawer_menu_search_departure) {
            Fragment fragment = new DepartureSearchFragment();
            Bundle arguments = new Bundle();
            // The departure fragment receives an empty arguments bundle.
            fragment.setArguments(arguments);

            return fragment;
        } else if (currentMenuId == R.id.drawer_menu_favorite) {
            return new FavoriteFragment();
        } else if (currentMenuId == R.id.drawer_menu_chat) {
            String channelCode = getString(R.string.chat_channel_code);
            String channelName = getString(R.string.chat_activity_title);

            Fragment fragment = new ChatConversationFragment();
            Bundle arguments = new Bundle();
            // The chat fragment reads its channel code and title from these two keys.
            arguments.putString("ChatConversationFragment.Channel", channelCode);
            arguments.putString("ChatConversationFragment.ChannelTitle", channelName);
            fragment.setArguments(arguments);

            return fragment;
        }

        return new MonitorFragment();
    }

    public void startGoogleSignIn() {
        startActivityForResult(
                Auth.GoogleSignInApi.getSignInIntent(apiClient),
                9001);
    }

    /**
     * A null account leaves the header unchanged. Without a photo URL the previous picture stays,
     * and the photo is loaded only when a URL exists.
     */
    public final void updateProfileUi(GoogleSignInAccount account) {
        if (account == null) {
            return;
        }

        Uri photoUri = account.getPhotoUrl();
        String photoUrl = photoUri != null ? photoUri.toString() : null;

        // Tags the analytics session with the account id
        analytics.setUserId(account.getId());
        fullNameView.setText(account.getDisplayName());
        emailView.setText(account.getEmail());
        if (photoUrl != null) {
            Picasso.get().load(photoUrl)
                    .into(profilePicture, null);
        }
    }

    @SuppressLint("SetTextI18n")
    public final void showSignedOutState() {
        profilePicture.setImageDrawable(getResources().getDrawable(R.drawable.ic_list_status_arrive, null));
        fullNameView.setText(getResources().getText(R.string.common_signin_button_text_long));
        emailView.setText("google.account@mail.example");
        // The profile image is cleared as well as the text fields.
        profileImage.setImageBitmap(null);

        {
            // The five profile fields are set to null and the profile is written back. Any other
            // stored fields keep their values.
            ProfilePreferences preferences = new ProfilePreferences();
            ChatUserPrefs userPrefs = preferences.loadProfile(this);
            userPrefs.registrationId = null;
            userPrefs.username = null;
            userPrefs.name = null;
            userPrefs.email = null;
            userPrefs.photoUrl = null;
            preferences.saveProfile(this, userPrefs);
        }

        Intent intent = new Intent(this, RouteChatService.class);
        // Command flag 2 is passed to RouteChatService as it stands.
        intent.putExtra("RouteChatService.CommandFlag", 2);
        startService(intent);
    }

    public final void storeSignedInAccount(GoogleSignInAccount account) {
        if (account == null) {
            return;
        }

        ProfilePreferences preferences = new ProfilePreferences();
        ChatUserPrefs userPrefs = preferences.loadProfile(this);
        // The account id becomes the registrationId. username changes only when the sign-in result
        // carries an Android Account.
        userPrefs.registrationId = account.getId();
        Account androidAccount = account.getAccount();
        if (androidAccount != null) {
            userPrefs.username = androidAccount.name;
        }
        userPrefs.name = account.getDisplayName();
        userPrefs.email = account.getEmail();
        Uri photoUri = account.getPhotoUrl();
        // A missing photo is stored as "", while showSignedOutState stores null. username is
        // left unchanged when the account has no email.
        userPrefs.photoUrl = photoUri != null ? photoUri.toString() : "";
        preferences.saveProfile(this, userPrefs);
        // Loader id 0; onCreateLoader ignores the id and always builds a ProfileRegistrationLoader, whose
        // result reaches onProfileLoaded.
        LoaderManager.getInstance(this).initLoader(0, new Bundle(), this).forceLoad();
    }

    /**
     * Depth first: the children of each fragment passing isVisible() are tried before this manager's own
     * stack. Returns true as soon as any level below or here had entries.
     */
    public final boolean popBackStackRecursively(FragmentManager fragmentManager) {
        // A null manager ends that branch with false, which covers a fragment with no child
        // manager.
        if (fragmentManager == null) {
            return false;
        }

        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible()) {
                if (popBackStackRecursively(fragment.getChildFragmentManager())) {
                    return true;
                }
            }
        }

        if (fragmentManager.getBackStackEntryCount() > 0) {
            // popBackStack is asynchronous, so the pop runs after this method has already returned
            // true. Example: with an empty activity stack and a visible fragment whose child stack
            // holds one entry, the child entry is popped and onBackPressed returns without closing
            // the activity.
            fragmentManager.popBackStack();
            return true;
        }

        return false;
    }

    /**
     * An inner class, so getView reads the enclosing activity's stationDirectory. monitors is
     * replaced wholesale by onCreate.
     */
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
            // The position doubles as the id, so ids are not stable when rows are dismissed or
            // reordered.
            return index;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A fresh holder is built on each call, but a recycled view uses the holder stored in
            // its tag instead.
            MonitorAdapter.ViewHolder holder = new MonitorAdapter.ViewHolder();
            if (view == null) {
                // Casting the context to Activity requires the adapter to be built with an
                // Activity, as onCreate does.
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
                    station =
                    stationDirectory.findStation(item.station);
            // A station id that is not in the directory leaves the title blank rather than
            // failing.
            if (station != null) {
                holder.titleView.setText(station.title);
            } else {
                holder.titleView.setText("");
            }
            // A null or empty route shows the no-filter text. Otherwise the route is formatted
            // into the destination string.
            if (item.route == null || item.route.isEmpty()) {
                holder.descriptionView.setText(context.getString(R.string.tracker_filters_empty));
            } else {
                holder.descriptionView.setText(String.format(context.getString(R.string.tracker_filters_to), item.route));
            }

            return view;
        }

        /**
         * Stored as the row view's tag so that a recycled row skips the findViewById lookups.
         */
        public class ViewHolder {
            public TextView titleView;
            public TextView descriptionView;
        }
    }
}
