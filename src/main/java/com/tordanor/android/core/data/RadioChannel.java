/*
 * A radio channel with programme children. It declares no fields of its own, so its parcel
 * constructor passes everything to Channel. The CREATOR rebuilds a RadioChannel, not a plain
 * Channel.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;

/**
 * A radio channel; its children are programmes.
 */
public class RadioChannel extends Channel<Programme> {

    public RadioChannel() {
    }

    protected RadioChannel(Parcel in) {
        super(in);
    }

    public static final Creator<RadioChannel> CREATOR = new Creator<RadioChannel>() {
        @Override
        public RadioChannel createFromParcel(Parcel source) {
            return new RadioChannel(source);
        }

        @Override
        public RadioChannel[] newArray(int size) {
            return new RadioChannel[size];
        }
    };
}
