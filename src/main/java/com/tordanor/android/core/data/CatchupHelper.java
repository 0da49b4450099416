/*
 * A playable catch-up recording tied to a channel by channelId, usable both as a timed child item
 * and as a media object. Its begin and end come from startDate and endDate as epoch milliseconds,
 * its media id is its entity id, and it is never locked. The parcel follows BaseNamedEntity's id
 * and name with channelId, videoUrl and the two dates as millisecond longs.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Date;

/**
 * A recorded programme of a channel that can be played back. Two catch-ups are equal when their
 * ids are.
 */
public class CatchupHelper extends BaseNamedEntity implements ChildItem, MediaObject {
    private long channelId;
    private String videoUrl;
    private Date startDate;
    private Date endDate;

    public CatchupHelper() {
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    @Override
    public long getBegin() {
        // Needs startDate set, since it is read through getTime(); ChildItem.compareTo sorts
        // catch-ups by this value.
        return startDate.getTime();
    }

    @Override
    public long getEnd() {
        return endDate.getTime();
    }

    @Override
    public long getMediaId() {
        return getId();
    }

    @Nullable
    @Override
    public MediaStatisticsType getMediaStatisticType() {
        return MediaStatisticsType.CATCHUP;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @NonNull
    @Override
    public MediaType getMediaType() {
        return MediaType.CatchUp;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id is compared, so a copy with other dates or url still matches, while a Vod
        // with the same id never does because it fails the instanceof test.
        return o instanceof CatchupHelper && ((CatchupHelper) o).getId() == getId();
    }

    @Override
    public int hashCode() {
        // Same hash as the boxed id, e.g. id 42 hashes to 42, consistent with equals.
        return Long.valueOf(getId()).hashCode();
    }

    @Override
    public String toString() {
        return "CatchupHelper{id=" + getId() + ", name=" + getName() + ", channelId=" + channelId
                + ", start=" + startDate + ", end=" + endDate + "}";
    }

    protected CatchupHelper(Parcel in) {
        super(in);
        this.channelId = in.readLong();
        this.videoUrl = in.readString();
        long start = in.readLong();
        // -1 stands for a null date, so a date whose time is exactly -1 ms also comes back as
        // null.
        this.startDate = start == -1 ? null : new Date(start);
        long end = in.readLong();
        this.endDate = end == -1 ? null : new Date(end);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.channelId);
        dest.writeString(this.videoUrl);
        // Must mirror the constructor's read order: after the base fields come channelId,
        // videoUrl, start and end.
        dest.writeLong(this.startDate != null ? this.startDate.getTime() : -1);
        dest.writeLong(this.endDate != null ? this.endDate.getTime() : -1);
    }

    public static final Parcelable.Creator<CatchupHelper> CREATOR = new Parcelable.Creator<CatchupHelper>() {
        @Override
        public CatchupHelper createFromParcel(Parcel source) {
            return new CatchupHelper(source);
        }

        @Override
        public CatchupHelper[] newArray(int size) {
            return new CatchupHelper[size];
        }
    };
}
