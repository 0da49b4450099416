/*
 * A parcelable EPG programme with title, description, and start and stop dates, sorted as a
 * ChildItem by its start. Its parcel stores both dates as epoch milliseconds with no null marker.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One EPG entry of a channel.
 */
public class Programme implements ChildItem, Parcelable {
    private String title;
    private String description;
    private Date start;
    private Date stop;

    public Programme() {
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Date getStart() {
        return start;
    }

    public Date getStop() {
        return stop;
    }

    /**
     * Gives the same value as getEnd().
     */
    public long getStopTime() {
        return stop.getTime();
    }

    @Override
    public long getBegin() {
        return start.getTime();
    }

    @Override
    public long getEnd() {
        return stop.getTime();
    }

    protected Programme(Parcel in) {
        this.title = in.readString();
        this.description = in.readString();
        // Dates come back as new Date objects built from the stored milliseconds, so the copy
        // shares no Date with the sender.
        this.start = new Date(in.readLong());
        this.stop = new Date(in.readLong());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.description);
        // start and stop must both be set before writing, as each is read through getTime().
        dest.writeLong(this.start.getTime());
        dest.writeLong(this.stop.getTime());
    }

    public static final Creator<Programme> CREATOR = new Creator<Programme>() {
        @Override
        public Programme createFromParcel(Parcel source) {
            return new Programme(source);
        }

        @Override
        public Programme[] newArray(int size) {
            return new Programme[size];
        }
    };
}
