/*
 * Wraps the channel-list endpoints of Api so callers pass a category id and media type instead of
 * a query map. Each of the four helpers builds the same two-entry map, turns it into a Call, and
 * hands it to RequestEngine. The callback overloads return at once and deliver the list later; the
 * OnResponseListener overloads block and return the list or throw. Java picks the overload by the
 * type of the last argument.
 */
package com.tordanor.android.core.network;

import com.tordanor.android.core.data.MediaStatisticsType;
import com.tordanor.android.core.data.RadioChannel;
import com.tordanor.android.core.data.TVChannel;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Stateless; every method is static and needs the caller to supply the Api instance.
 */
class ChannelReq {

    static void getTVChannelList(Api api, long categoryId, MediaStatisticsType type, RetrofitMigrationCallback<List<TVChannel>> channelListCallBack) {
        Map<String, String> map = createParamsMap(categoryId, type);
        Call<List<TVChannel>> call = api.getTVChannelList(map);
        // Returns before the request finishes; the result and any failure reach the caller only
        // through channelListCallBack.
        RequestEngine.asyncRequest(call, channelListCallBack);
    }

    static void getRadioChannelList(Api api, long categoryId, MediaStatisticsType type, RetrofitMigrationCallback<List<RadioChannel>> channelListCallBack) {
        Map<String, String> map = createParamsMap(categoryId, type);

        Call<List<RadioChannel>> call = api.getRadioChannelList(map);
        RequestEngine.asyncRequest(call, channelListCallBack);
    }

    /**
     * Returns the list itself and lets IOException and TordanorServerException propagate instead of
     * reporting through a callback.
     */
    static List<TVChannel> getTVChannelList(Api api, long categoryId, MediaStatisticsType type, OnResponseListener onResponseListener) throws IOException, TordanorServerException {
        Map<String, String> map = createParamsMap(categoryId, type);
        Call<List<TVChannel>> call = api.getTVChannelList(map);
        // Runs on the calling thread, so it must not be called where blocking network work is not
        // allowed.
        return RequestEngine.syncRequest(call, onResponseListener);
    }

    static List<RadioChannel> getRadioChannelList(Api api, long categoryId, MediaStatisticsType type, OnResponseListener onResponseListener) throws IOException, TordanorServerException {
        Map<String, String> map = createParamsMap(categoryId, type);
        Call<List<RadioChannel>> call = api.getRadioChannelList(map);
        return RequestEngine.syncRequest(call, onResponseListener);
    }

    /**
     * A new map is built per call, so requests never share mutable query state. For categoryId 42
     * this yields categoryId=42 plus type set to the enum constant's name(); a null type throws
     * NullPointerException here, before any request is made.
     */
    private static Map<String, String> createParamsMap(long categoryId, MediaStatisticsType type) {
        Map<String, String> map = new HashMap<>();
        map.put("categoryId", String.valueOf(categoryId));
        map.put("type", type.name());
        return map;
    }
}
