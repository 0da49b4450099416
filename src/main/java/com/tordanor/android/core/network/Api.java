/*
 * Declares the HTTP endpoints the client calls, as a Retrofit interface whose methods each return
 * an unexecuted Call that callers run sync or async. Every method sends the same Accept header
 * asking for UTF-8 JSON, and the return type parameter decides what the response body is turned
 * into. Paths have no leading slash, so they are resolved relative to whatever base URL the
 * Retrofit instance was built with. Several methods share one path and differ only in body or
 * result type, so the method chosen, not the URL, picks the serialized shape.
 */
package com.tordanor.android.core.network;

import com.tordanor.android.core.data.AnnouncementList;
import com.tordanor.android.core.data.ApiVersion;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.DebugAuth;
import com.tordanor.android.core.data.ForEpg;
import com.tordanor.android.core.data.InfoHashDebug;
import com.tordanor.android.core.data.LoginData;
import com.tordanor.android.core.data.LoginResponseData;
import com.tordanor.android.core.data.Programme;
import com.tordanor.android.core.data.RadioChannel;
import com.tordanor.android.core.data.Stat;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.data.ToAAccept;
import com.tordanor.android.core.data.UserAccount;
import com.tordanor.android.core.data.Vod;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Package-private, so only code in this package can reach these endpoints.
 */
interface Api {
    @Headers({"Accept: application/json;charset=UTF-8"})
    @POST("api/debug/authcode")
    Call<ResponseBody> debugAuth(@Body DebugAuth debugAuth);

    /**
     * All three auth calls POST to the same path; only the serialized body class differs, so the
     * server tells the login forms apart by the fields present.
     */
    @Headers({"Accept: application/json;charset=UTF-8"})
    @POST("android/auth")
    Call<LoginResponseData> login(@Body LoginData data);

    @Headers({"Accept: application/json;charset=UTF-8"})
    @POST("android/auth")
    Call<LoginResponseData> postCode(@Body LoginData.LoginDataWithUsrPsw data);

    @Headers({"Accept: application/json;charset=UTF-8"})
    @POST("android/auth")
    Call<LoginResponseData> postLinkCode(@Body LoginData.LoginDataWithCode data);

    @Headers({"Accept: application/json;charset=UTF-8"})
    @GET("api/media/tv/categories")
    Call<List<Category>> getTVCategories();

    @Headers({"Accept: application/json;charset=UTF-8"})
    @GET("api/media/radio/categories")
    Call<List<Category>> getRadioCategories();

    @Headers({"Accept: application/json;charset=UTF-8"})
    @GET("api/media/tv/catchups/")
    Call<List<TVChannel>> getCatchUpChannels();

    /**
     * The long channelId is written into the {channelId} path segment as its decimal text, e.g. 17
     * gives api/media/tv/17/catchups/.
     */
    @Headers({"Accept: application/json;charset=UTF-8"})
    @GET("api/media/tv/{channelId}/catchups/")
    Call<List<CatchupHelper>> getCatchUps(@Path(value = "channelId") long channelId);

    /**
     * Declared as Call<String>, so the body must be read by a converter that can produce a String.
     */
    @Headers({"Accept: application/json;charset=UTF-8"})
    @GET("api/media/channels/{channelId}")
    Call<String> getChannelURL(@Path(value = "channelId") long channelId);

    /**
     * Shares its path with getRadioChannelList; which list comes back depends on the query map,
     * and this method only fixes the element type it is parsed into.
     */
    @Headers({"Accept: application/json;charset=UTF-8"})
    @GET("api/media/channels/")
    Call<List<TVChannel>> getTVChannelList(@QueryMap Map<String, String> options);

    @Headers({"Accept: application/json;charset=UTF-8"})
    @GET("api/media/channels/")
    Call<List<RadioChannel>> getRadioChannelList(@QueryMap Map<String, String> options);

    @Headers({"Accept: application/json;charset=UTF-8"})
    @GET("api/info/version")
    Call<ApiVersion> getApiVersion();

    @Headers({"Accept: application/json;charset=UTF-8"})
    @GET("api/info/status/503")
    Call<ResponseBody> debugEmulate503();

    @Headers({"Accept: application/json;charset=UTF-8"})
    @GET("api/info/hash/")
    Call<InfoHashDebug> getSessionHash();

    /**
     * The response is parsed as a JSON object whose keys map to programme lists, one list per key.
     */
    @Headers({"Accept: application/json;charset=UTF-8"})
    @POST("api/media/tv/epg")
    Call<Map<String, List<Programme>>> getEpg(@Body ForEpg request);

    /**
     * Sends the whole statistics list as one JSON array body in a single request.
     */
    @Headers({"Accept: application/json;charset=UTF-8"})
    @POST("api/media/")
    Call<String> sendStatistic(@Body List<Stat> data);

    @Headers({"Accept: application/json;charset=UTF-8"})
    @GET("api/media/vods/categories/")
    Call<List<Category>> getVodCategories();

    /**
     * Unlike getMostWatchedVod, the result is wrapped in Content rather than returned as a bare
     * list.
     */
    @Headers({"Accept: application/json;charset=UTF-8"})
    @GET("api/media/vods/")
    Call<Content<Vod>> getVod(@QueryMap Map<String, String> options);

    @Headers({"Accept: application/json;charset=UTF-8"})
    @GET("api/media/vods/{vodId}")
    Call<String> getVodURL(@Path(value = "vodId") long vodId);

    @Headers({"Accept: application/json;charset=UTF-8"})
    @GET("api/media/vods/{vodId}/trailer")
    Call<String> getVodTrailerURL(@Path(value = "vodId") long vodId);

    @Headers({"Accept: application/json;charset=UTF-8"})
    @GET("api/media/vods/most_watched")
    Call<List<Vod>> getMostWatchedVod(@QueryMap Map<String, String> options);

    @Headers({"Accept: application/json;charset=UTF-8"})
    @POST("api/media/vods/{vodId}/watched")
    Call<String> markVODAsWatched(@Path(value = "vodId") long vodId);

    /**
     * postTheme and sendThemeMessage are the same request; both send a raw String body to the same
     * path.
     */
    @Headers({"Accept: application/json;charset=UTF-8"})
    @POST("api/device/menu")
    Call<ResponseBody> postTheme(@Body String body);

    @Headers({"Accept: application/json;charset=UTF-8"})
    @POST("api/device/menu")
    Call<ResponseBody> sendThemeMessage(@Body String body);

    @Headers({"Accept: application/json;charset=UTF-8"})
    @GET("api/account")
    Call<UserAccount> getAccount();

    @Headers({"Accept: application/json;charset=UTF-8"})
    @GET("api/account/toa")
    Call<AnnouncementList> getToAMessage();

    /**
     * Same path as getToAMessage, but POST, sending the acceptance object as the body.
     */
    @Headers({"Accept: application/json;charset=UTF-8"})
    @POST("api/account/toa")
    Call<ResponseBody> sendToAMessage(@Body ToAAccept toAAccept);

    @Headers({"Accept: application/json;charset=UTF-8"})
    @GET("api/device/announcements/")
    Call<AnnouncementList> getAnnouncements();
}
