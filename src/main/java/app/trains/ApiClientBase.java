package app.trains;

import android.content.Context;

import app.analytics.Analytics;
import app.route.StationDirectory;
import app.util.AppUtils;

import java.lang.ref.WeakReference;

import m.b0;

public abstract class ApiClientBase {
    public final b0 infoKrlRetrofit;
    public final b0 krlAccessRetrofit;
    public StationDirectory aliasLookup;
    /**
     * Read by RealtimeFetcher.fetchTrains and must be set before it runs.
     */
    public String stationCode;
    public String errorMessage;
    /**
     * true after a failed fetch, together with errorMessage.
     */
    public boolean loading;

    public ApiClientBase(Context parent, StationDirectory aliasLookup) {
        new WeakReference<>(parent);
        new WeakReference<>(Analytics.getInstance());
        this.aliasLookup = aliasLookup;
        // The two services use separate clients: this one from AppUtils, the other built below.
        this.infoKrlRetrofit = AppUtils.createRetrofit(parent);

        // Custom api service
        b0.b retrofitBuilder = new b0.b();
        retrofitBuilder.a("https://access.krl.co.id/access/v300/access/api/");
        retrofitBuilder.d.add(m.g0.a.a.c());
        krlAccessRetrofit = retrofitBuilder.b();
    }

}
