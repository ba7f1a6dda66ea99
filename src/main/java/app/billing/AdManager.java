/*
 * Manages one AdMob banner view and one interstitial for an activity, gated by the App enable
 * flags and a "DISPLAY_ADS" preference, and reports changes through a weakly held AdCallback.
 * checkAndShowAds is the entry point: it waits for settings to load if needed, then
 * showAdsIfNeeded creates the ad objects with loadBanner and loadInterstitial. requestAds and
 * loadAdRequest then issue a single shared AdRequest. The two AdListeners update the shared
 * active/paused flags and retry counters as load results arrive. "Active" means a request was
 * issued and "paused" means an ad has loaded and is waiting. shouldShowInterstitial adds a minimum
 * interval since the stored last-shown time.
 */
package app.billing;

import android.app.Activity;
import android.location.Location;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.meldavio.infokrl.App;
import com.meldavio.infokrl.R;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Calendar;

public class AdManager {

    /**
     * Called from the ad listeners, showAdsIfNeeded and the notify methods; it is held through a
     * WeakReference, so this manager does not keep the receiver alive and every call site checks
     * for null first.
     */
    public interface AdCallback {
        void onBannerHidden();

        void onBannerReady();

        void onInterstitialReady();

        void onAdLoadFailed();

        void onInterstitialOpened();

        void onInterstitialClosed();

    }

    public final WeakReference<AdCallback> callbackRef;
    public final PreferenceHelper settings;
    /**
     * Set only while settings are still loading, so the settings callbacks can get back to the
     * activity; each pending call overwrites it, so the callbacks use the most recent activity.
     */
    public WeakReference<Activity> activityRef;

    public AdView bannerAd;
    public InterstitialAd interstitialAd;

    // 广告加载标志
    public boolean bannerActive = false;
    public boolean interstitialActive = false;

    /**
     * Set true by onAdLoaded and cleared on close, failure or creation; loadAdRequest will not
     * start a new banner load while either flag is set.
     */
    public boolean bannerPaused = false;
    public boolean interstitialPaused = false;

    /**
     * Remaining retry budget, reset to App.retryCount on creation, load and close. Each failed
     * load decrements it before the test, so with retryCount 3 the first failure leaves 2 and
     * notifies, the second leaves 1 and notifies, and the third reaches 0 and is ignored.
     */
    public int bannerShowCount = 0;
    public int interstitialShowCount = 0;

    public float density;

    public AdManager(AdCallback callback, PreferenceHelper settings) {
        this.callbackRef = new WeakReference<>(callback);
        this.settings = settings;
    }

    public final AdListener bannerListener = new AdListener() {

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            // Short-circuiting means the counter is decremented only while a request is active and
            // retries are enabled in settings.
            if (bannerActive && settings.retryAdsIfFailed && --bannerShowCount > 0) {
                if (App.bannerEnabled) {
                    // Clearing both flags lets the next loadAdRequest issue a fresh banner load,
                    // since it requires both to be false.
                    bannerActive = false;
                    bannerPaused = false;
                }

                AdCallback callback = callbackRef.get();
                if (callback != null) callback.onAdLoadFailed();
            }
        }

        @Override
        public void onAdClosed() {
            if (bannerActive) {
                bannerPaused = false;
                // A closed banner restores the full retry budget for its next load.
                bannerShowCount = App.retryCount;

                AdCallback callback = callbackRef.get();
                if (callback != null) callback.onBannerHidden();
            }
        }

        @Override
        public void onAdLoaded() {
            if (bannerActive) {
                // Marks the banner as loaded, so showAdsIfNeeded can announce it again on later
                // calls without reloading.
                bannerPaused = true;
                notifyBannerReady();
                bannerShowCount = App.retryCount;
            }
        }

        @Override
        public void onAdClicked() {
        }

        @Override
        public void onAdImpression() {
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdLeftApplication() {
        }
    };

    public final AdListener interstitialListener = new AdListener() {

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            if (interstitialActive &&
                    settings.retryAdsIfFailed &&
                    --interstitialShowCount > 0) {

                // The interstitial uses the same retry rule and example as the banner, with its
                // own counter.
                if (App.interstitialEnabled) {
                    interstitialActive = false;
                    interstitialPaused = false;
                }

                AdCallback callback = callbackRef.get();
                if (callback != null) callback.onAdLoadFailed();
            }
        }

        @Override
        public void onAdClosed() {
            if (interstitialActive) {
                interstitialActive = false;
                interstitialPaused = false;
                interstitialShowCount = App.retryCount; // 重置重试次数
                // Dropping the instance is what lets loadInterstitial build a new one, because it
                // acts only when interstitialAd is null.
                interstitialAd = null;

                // Records the close time, so the interval in shouldShowInterstitial is counted
                // from here.
                settings.markInterstitialShown();// 标记插屏广告已展示

                AdCallback callback = callbackRef.get();
                if (callback != null) callback.onInterstitialClosed();
            }
        }

        @Override
        public void onAdLoaded() {
            if (interstitialActive) {
                interstitialPaused = true;
                notifyInterstitialReady();
                interstitialShowCount = App.retryCount;
            }
        }

        @Override
        public void onAdClicked() {
        }

        @Override
        public void onAdImpression() {

        }

        @Override
        public void onAdOpened() {
            // The open notice is passed on only while a request is still marked active.
            if (interstitialActive) {
                AdCallback callback = callbackRef.get();
                if (callback != null) callback.onInterstitialOpened();
            }
        }

        @Override
        public void onAdLeftApplication() {
        }
    };

    /**
     * 加载Banner广告
     *
     * @param ctx Context上下文
     */
    public final void loadBanner(Activity ctx) {
        // The view is created once; later calls do nothing while bannerAd exists. Creating it does
        // not load an ad; loadAdRequest does that.
        if ((App.bannerEnabled && bannerAd == null)) {
            String bannerUnitId = ctx.getResources().getString(R.string.ads_unit_admob_banner);

            bannerShowCount = App.retryCount;

            bannerAd = new AdView(ctx);
            bannerAd.setAdListener(bannerListener);
            bannerAd.setAdSize(AdSize.BANNER);
            bannerAd.setAdUnitId(bannerUnitId);

            bannerPaused = false;
            bannerActive = false;
        }
    }

    /**
     * 加载Interstitial广告
     *
     * @param ctx Context上下文
     */
    public final void loadInterstitial(Activity ctx) {
        if (App.interstitialEnabled && interstitialAd == null) {
            String interstitialUnitId = ctx.getResources().getString(R.string.ads_unit_admob_interstitial);

            interstitialShowCount = App.retryCount;

            interstitialAd = new InterstitialAd(ctx);
            interstitialAd.setAdListener(interstitialListener);
            interstitialAd.setAdUnitId(interstitialUnitId);

            // The chained assignment resets both flags, so the new instance counts as neither
            // requested nor loaded.
            interstitialActive = interstitialPaused = false;
        }
    }

    /**
     * 销毁广告
     */
    public void destroyAds() {
        destroyBannerAds();
        destroyInterstitialAds();
    }

    private void destroyBannerAds() {
        if (bannerAd != null) {
            // The listener is detached first, so callbacks arriving during or after destroy no
            // longer change the flags.
            bannerAd.setAdListener(null);

            bannerAd.destroy();

            bannerAd = null;
        }
    }

    private void destroyInterstitialAds() {
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
    }

    /**
     * True as soon as either object exists, whether or not it has been requested or loaded.
     */
    public boolean hasAds() {
        return bannerAd != null || interstitialAd != null;
    }

    /**
     * 检查Interstitial广告是否应该展示
     *
     * @param ctx Context上下文
     * @return true-展示，false-不展示
     */
    public boolean shouldShowInterstitial(Activity ctx) {
        // Without window focus it returns at once, before the first-run timestamp is recorded.
        if (!ctx.hasWindowFocus()) return false;

        boolean hasIntervalPassed = false;
        long interstitialLastShown = settings.preferences.getLong(PreferenceHelper.PK_ADS_INTERSTITIAL_LAST_SHOWN_MILLIS, 0L);

        // With no stored time, the call stores now and returns false, so the first interstitial
        // waits one full interval. With an interval of 5, the limit is 5 * 1000 * 60 = 300000 ms
        // after the stored time.
        if (interstitialLastShown == 0) {
            settings.markInterstitialShown();
        } else {
            long intervalMillis = App.interstitialInterval * 1000 * 60;
            hasIntervalPassed = Calendar.getInstance().getTimeInMillis() - interstitialLastShown >= intervalMillis;
        }

        // All three conditions must hold, including a loaded interstitial.
        return hasIntervalPassed && interstitialAd != null && interstitialAd.isLoaded();
    }

    /**
     * 检查并决定是否展示广告
     *
     * @param ctx      Activity上下文
     * @param location 用户的位置信息，如果是null则忽略该值（不影响广告请求）
     */
    public void checkAndShowAds(Activity ctx, Location location) {
        density = ctx.getResources().getDisplayMetrics().density;

        if (App.settingsLoaded) {
            // When settings are already loaded, showAdsIfNeeded is posted to the activity's UI
            // thread; otherwise it waits for the settings load below.
            ctx.runOnUiThread(() -> showAdsIfNeeded(ctx, location));
        } else {
            // 设置未加载，先加载设置再显隐广告
            activityRef = new WeakReference<>(ctx);
            ((App) ctx.getApplication()).loadSettings(new ShowAdsSettingsCallback(this) {
                // 设置加载失败
                @Override
                public void onFailure(Call call, IOException e) {
                }

                // 设置加载成功
                @Override
                public void onResponse(Call call, Response dataObject) {
                    // Reads the field when the response arrives and returns if it has been cleared
                    // or the activity has been collected.
                    WeakReference<Activity> ref = activityRef;
                    if (ref == null) return;
                    Activity activity = ref.get();
                    if (activity != null) {
                        activity.runOnUiThread(new ShowAdsTask(this, activity, location));
                    }
                }
            });
        }
    }

    /**
     * 根据广告相关设置和广告的展示状态决定是否展示广告
     *
     * @param ctx      Activity上下文
     * @param location 用户的位置信息，如果是null则忽略该值（不影响广告请求）
     */
    public final void showAdsIfNeeded(Activity ctx, Location location) {
        // A missing preference counts as true, so ads show unless "DISPLAY_ADS" was stored as
        // false.
        boolean displayAds = (App.bannerEnabled || App.interstitialEnabled)
                && settings.preferences.getBoolean("DISPLAY_ADS", true);

        if (displayAds) {
            // Once both ads count as requested, it only announces ads that have already loaded.
            // Otherwise requestAds runs, and loadAdRequest loads only the parts not yet active or
            // loaded.
            if (hasAds()) {
                // 广告已经创建
                if (bannerActive && interstitialActive) {
                    // 广告已经请求
                    if (App.bannerEnabled && bannerAd != null && bannerPaused) {
                        // 显示Banner广告
                        notifyBannerReady();
                    }

                    // The interstitial is announced only when the SDK also reports it loaded, not
                    // just when the paused flag is set.
                    if (App.interstitialEnabled && interstitialAd != null && interstitialPaused && interstitialAd.isLoaded()) {
                        // 显示Interstitial广告
                        notifyInterstitialReady();
                    }
                } else {
                    // 广告未全部请求，重新请求
                    requestAds(ctx, location);
                }
            } else {
                // 创建并请求(重新)广告
                loadBanner(ctx);
                loadInterstitial(ctx);
                requestAds(ctx, location);
            }
        } else if (hasAds()) {
            // 广告被禁用，且需要将其移除
            AdCallback callback = callbackRef.get();
            // The receiver is told to hide the banner before the objects are destroyed.
            if (callback != null) callback.onBannerHidden();

            destroyAds();
        }
    }

    /**
     * 显示Banner广告
     */
    public final void notifyBannerReady() {
        if (callbackRef == null) return;

        // Re-checked here because App.bannerEnabled may differ from when the load started.
        if (App.bannerEnabled) {
            AdCallback callback = callbackRef.get();
            if (callback != null) callback.onBannerReady();
        }
    }

    /**
     * 显示Interstitial广告
     */
    public final void notifyInterstitialReady() {
        if (callbackRef == null) return;

        // interstitialAd is dereferenced without a null check; showAdsIfNeeded checks it first,
        // and onAdLoaded fires on the listener attached to the live instance.
        if (App.interstitialEnabled && interstitialAd.isLoaded()) {
            AdCallback callback = callbackRef.get();
            if (callback != null) callback.onInterstitialReady();
        }
    }

    /**
     * 加载广告
     *
     * @param context  Activity上下文
     * @param location 用户的位置信息，如果是null则忽略该值（不影响广告请求）
     */
    public void requestAds(Activity context, Location location) {

        // Follows the same settings-wait pattern as checkAndShowAds, posting loadAdRequest to the
        // UI thread.
        if (App.settingsLoaded) {
            context.runOnUiThread(() -> loadAdRequest(location));
        } else {
            activityRef = new WeakReference<>(context);
            ((App) context.getApplication()).loadSettings(new RequestAdsSettingsCallback(this) {
                public void onResponse(Call call, Response dataObject) {
                    // 设置加载成功
                    Activity activity = activityRef.get();

                    // Returns early if the activity was collected while settings were loading.
                    if (activity == null) return;

                    activity.runOnUiThread(new RequestAdsTask(this, activity, location));
                }

                public void onFailure(Call call, IOException readCommand) {
                    // 设置加载失败
                }
            });
        }
    }

    /**
     * 创建并加载广告
     *
     * @param location 用户的位置信息，如果是null则忽略该值（不影响广告请求）
     */
    public final void loadAdRequest(Location location) {
        if (!App.bannerEnabled && !App.interstitialEnabled) {
            // With both ad types off, nothing is loaded, but both are marked as requested.
            bannerActive = interstitialActive = true;

            return;
        }

        // A single AdRequest, carrying the location when one is given, is shared by both loads.
        if (bannerAd != null || interstitialAd != null) {
            // 创建广告请求
            AdRequest.Builder builder = new AdRequest.Builder();

            // 添加位置信息
            if (location != null) {
                builder.setLocation(location);
            }

            AdRequest adRequest = builder.build();

            // 加载Banner广告
            if (App.bannerEnabled && bannerAd != null && !bannerActive && !bannerPaused) {
                // The banner is loaded only when it is neither requested nor loaded, and it is
                // then marked as requested.
                bannerAd.loadAd(adRequest);
                bannerActive = true;
            }

            // 加载Interstitial广告
            if (App.interstitialEnabled && interstitialAd != null) {
                // 未请求且未加载时才发起请求
                if (!interstitialActive && !interstitialPaused) {
                    interstitialAd.loadAd(adRequest);
                }
                // Set even when no load was issued, so an already loaded interstitial (paused)
                // counts as requested and showAdsIfNeeded announces it.
                interstitialActive = true;
            }
        }
    }


}
