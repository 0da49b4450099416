/*
 * Extends the simple channel model with the logo URL template, EPG id and watch statistics kept in
 * the tv_channel table. Instances come either from a Channel, optionally with a watch interval, or
 * from a cursor row through DBChannelUtils.fillDBChannelModel.
 */
package com.tordanor.android.stb.db.channels;

import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.MediaObject;

import java.util.Date;

public class DBChannelModel extends Channel.SimpleChannelModel implements MediaObject {

    private String  logoUrl;
    private String  epgId;
    private @Nullable
    Date            watchEnd;
    private long    watchAllTime;

    /**
     * Used by fillDBChannelModel, which then fills every field through the package-private
     * setters.
     */
    DBChannelModel(){}

    public DBChannelModel(Channel channel) {
        this(channel.isLocked(), channel.getId(), channel.getName(), channel.getLogoUrl(), null, null, channel.getEpgId());
    }

    public DBChannelModel(Channel channel, Date start, Date end) {
        this(channel.isLocked(), channel.getId(), channel.getName(), channel.getLogoUrl(), start, end, channel.getEpgId());
    }

    /**
     * watchAllTime is the length of the given interval in milliseconds: start 10:00:00 and end
     * 10:30:00 give 1,800,000. If either date is null it is 0.
     */
    private DBChannelModel(boolean locked, long id, String name, String logoUrl, Date watchStart, @Nullable Date watchEnd, String epgId) {
        super(locked, id, name);
        this.watchEnd = watchEnd;
        if (watchEnd != null && watchStart != null) {
            watchAllTime = watchEnd.getTime() - watchStart.getTime();
        } else {
            watchAllTime = 0;
        }
        Log.d("PIC"," logoUrl " + logoUrl);
        this.logoUrl = logoUrl;
        this.epgId = epgId;
    }

    /**
     * Fills the {{size}} placeholder of the logo URL with the big image size; a null URL yields
     * null.
     */
    public String getBigLogoUrl() {
        Log.d("PIC"," logoUrl " + logoUrl);
        return logoUrl != null ? logoUrl.replace("{{size}}", Channel.LOGO_IMAGE_SIZE_BIG) : null;
    }

    public String getSmallLogoUrl() {
        Log.d("PIC"," logoUrl " + logoUrl);
        return logoUrl != null ? logoUrl.replace("{{size}}", Channel.LOGO_IMAGE_SIZE) : null;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    void setLogoUrl(String logoUrl) { this.logoUrl = logoUrl; }

    @Nullable
    Date getWatchEnd() {
        return watchEnd;
    }

    void setWatchEnd(@Nullable Date end) { watchEnd = end; }

    public long getWatchAllTime() {
        return watchAllTime;
    }

    void setWatchAllTime(long watchAllTime) { this.watchAllTime = watchAllTime; }

    public String getEpgId() {
        return epgId;
    }

    void setEpgId(String epgId) { this.epgId = epgId; }
}
