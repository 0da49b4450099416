/*
 * Shared base of named entities. Category, CatchupHelper and Vod call super(in) before reading
 * their own fields and super.writeToParcel before writing them, so the id and name lead each of
 * their parcels. Being abstract, it has no CREATOR of its own.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entity the server identifies by id and shows by name. The parcel holds the id, then the name.
 */
public abstract class BaseNamedEntity implements Parcelable {
    private long id;
    private String name;

    public BaseNamedEntity() {
    }

    protected BaseNamedEntity(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
    }
}
