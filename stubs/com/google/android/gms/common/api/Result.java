// Stand-in for Google Play services (play-services-basement): common.api.Result.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
