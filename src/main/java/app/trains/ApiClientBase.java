/*
 * Holds the two Retrofit clients, the station directory and the per-request state (station code,
 * error message, failure flag) that subclasses read and write when they call the remote services.
 */
package app.trains;

import android.content.Context;

import com.meldavio.infokrl.R;

import app.analytics.Analytics;
import app.route.StationDirectory;
import app.util.AppUtils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class ApiClientBase {
    public final Retrofit infoKrlRetrofit;
    public final Retrofit krlAccessRetrofit;
    public StationDirectory aliasLookup;
    public String stationCode;
    public String errorMessage;
    public boolean failed;

    public ApiClientBase(Context context, StationDirectory aliasLookup) {
        Analytics.getInstance();
        this.aliasLookup = aliasLookup;
        // The first client comes from a shared helper, while the second is built here from its own
        // base-address resource with Gson conversion.
        this.infoKrlRetrofit = AppUtils.createRetrofit(context);

        // Custom api service
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(context.getString(R.string.api_address_access));
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        krlAccessRetrofit = retrofitBuilder.build();
    }

}
