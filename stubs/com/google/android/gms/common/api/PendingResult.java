// Stand-in for Google Play services (play-services-basement): common.api.PendingResult. The
// stand-ins answer at once, so every pending result here is already complete.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {

    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
