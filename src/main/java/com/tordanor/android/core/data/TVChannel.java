/*
 * A TV channel with programme children. It declares no fields of its own, so Channel's constructor
 * reads its whole parcel. The CREATOR yields a TVChannel.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;

/**
 * A TV channel; its children are programmes.
 */
public class TVChannel extends Channel<Programme> {

    public TVChannel() {
    }

    protected TVChannel(Parcel in) {
        super(in);
    }

    public static final Creator<TVChannel> CREATOR = new Creator<TVChannel>() {
        @Override
        public TVChannel createFromParcel(Parcel source) {
            return new TVChannel(source);
        }

        @Override
        public TVChannel[] newArray(int size) {
            return new TVChannel[size];
        }
    };
}
