/*
 * Declares the Retrofit endpoints of the app's backend: payload encryption and decryption,
 * realtime train positions per station, tokens, timetable version, station chat and user
 * registration. Each method only builds a Call, and nothing is sent until the caller runs
 * execute() or enqueue() on it. Relative paths resolve against the base URL of the Retrofit
 * instance that creates the proxy.
 */
package com.meldavio.infokrl.api;

import com.meldavio.infokrl.api.dto.ChatMessagePostRequest;
import com.meldavio.infokrl.api.dto.ChatMessages;
import com.meldavio.infokrl.api.dto.RealtimePositionResponse;
import com.meldavio.infokrl.api.dto.TimetableVersion;
import com.meldavio.infokrl.api.dto.TokenResponse;
import com.meldavio.infokrl.api.dto.UserPhoto;
import com.meldavio.infokrl.api.dto.UserRegistration;
import com.meldavio.infokrl.api.dto.UserRegistrationDetail;
import com.meldavio.infokrl.api.dto.UserRegistrationPatch;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface InfoKrlService {
    /**
     * Sends the text as the form field data and declares a plain String result.
     */
    @POST("encrypt")
    @Headers({"Accept: application/json"})
    @FormUrlEncoded
    Call<String> encrypt(@Field("data") String data);

    /**
     * Uses the same form field as encrypt but maps the reply to a positions response.
     */
    @POST("decrypt")
    @Headers({"Accept: application/json"})
    @FormUrlEncoded
    Call<RealtimePositionResponse> decrypt(@Field("data") String data);

    /**
     * The fixed decrypt=true query stays in the path, and Retrofit appends stationCode after it.
     */
    @GET("proxy/realtime-position?decrypt=true")
    @Headers({"Accept: application/json"})
    Call<RealtimePositionResponse> realtimePosition(@Query("stationCode") String stationCode);

    @GET("token")
    @Headers({"Accept: application/json"})
    Call<TokenResponse> getToken();

    @GET("timetable/version")
    @Headers({"Accept: application/json"})
    Call<TimetableVersion> timetableVersion();

    /**
     * Both bounds are epoch milliseconds passed as query values, and station is encoded into the
     * path.
     */
    @GET("chat/message/post/{station}")
    @Headers({"Accept: application/json"})
    Call<ChatMessages> chatMessages(
            @Path("station") String station,
            @Query("sinceTimestamp") long sinceMillis,
            @Query("untilTimestamp") long untilMillis);

    /**
     * The result type is Object, so the reply is left untyped for the caller to inspect.
     */
    @GET("chat/session/alive/{station}")
    @Headers({"Accept: application/json"})
    Call<Object> chatSessions(
            @Path("station") String station);

    @POST("chat/message/{station}")
    @Headers({"Accept: application/json"})
    Call<Void> chatSend(
            @Path("station") String station,
            @Body ChatMessagePostRequest body);

    /**
     * Targets a message id rather than a station but reuses the same request body type as
     * chatSend.
     */
    @POST("chat/message/reply/{messageId}")
    @Headers({"Accept: application/json"})
    Call<Void> chatReply(
            @Path("messageId") String messageId,
            @Body ChatMessagePostRequest body);

    @GET("user/photo/{uuid}")
    @Headers({"Accept: application/json"})
    Call<UserPhoto> userPhoto(@Path("uuid") String uuid);

    @GET("user/{registrationId}")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<UserRegistrationDetail> userDetails(@Path("registrationId") String registrationId);

    @POST("user")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Void> userCreate(@Body UserRegistration registration);

    /**
     * Applies the patch body to the registration named in the path.
     */
    @PATCH("user/{registrationId}")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<Void> userUpdate(@Path("registrationId") String registrationId, @Body UserRegistrationPatch patch);
}
