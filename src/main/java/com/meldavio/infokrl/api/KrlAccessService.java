/*
 * Posts a form-encoded data field to realtime with fixed headers plus a per-call Authorization
 * value, and returns the raw ResponseBody, which the caller must read and close.
 */
package com.meldavio.infokrl.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface KrlAccessService {

    @POST("realtime")
    @Headers({
            "Accept: application/json; charset=utf-8",
            "User-Agent: Dart/2.8 (dart.io)",
            "Content-Type: application/x-www-form-urlencoded; charset=utf-8"
    })
    @FormUrlEncoded
    Call<ResponseBody> getRealtime(
            @Field("data") String data,
            @Header("Authorization") String auth);

}
