/*
 * Carries no fields of its own: writeToParcel writes nothing, and createFromParcel returns a new
 * empty instance. A parcelled MediaUrl therefore comes back as a default one.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stream address of a channel, as the server lists them in the channel's urls.
 */
public class MediaUrl implements Parcelable {

    public MediaUrl() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<MediaUrl> CREATOR = new Creator<MediaUrl>() {
        @Override
        public MediaUrl createFromParcel(Parcel source) {
            return new MediaUrl();
        }

        @Override
        public MediaUrl[] newArray(int size) {
            return new MediaUrl[size];
        }
    };
}
