/*
 * Holds a server message as subject and message text plus two enum kinds. The parcel holds the
 * subject, the message, then each enum's ordinal, with -1 standing for null, and the reading
 * constructor takes them back in the same order. There are no setters, so values arrive only by
 * filling the private fields directly or by rebuilding from a parcel.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One message from the server. Its text may hold tokens whose values come with the list.
 */
public class Announcement implements Parcelable {
    private String subject;
    private String message;
    private AnnouncementType type;
    private AnnouncementButtonType buttonType;

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public AnnouncementType getType() {
        return type;
    }

    public AnnouncementButtonType getButtonType() {
        return buttonType;
    }

    public Announcement() {
    }

    protected Announcement(Parcel in) {
        this.subject = in.readString();
        this.message = in.readString();
        int tmpType = in.readInt();
        // The ordinal indexes values(), so the writing and reading sides must share the enum's
        // constant order; -1 brings back null.
        this.type = tmpType == -1 ? null : AnnouncementType.values()[tmpType];
        int tmpButtonType = in.readInt();
        this.buttonType = tmpButtonType == -1 ? null : AnnouncementButtonType.values()[tmpButtonType];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.subject);
        dest.writeString(this.message);
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeInt(this.buttonType == null ? -1 : this.buttonType.ordinal());
    }

    public static final Creator<Announcement> CREATOR = new Creator<Announcement>() {
        @Override
        public Announcement createFromParcel(Parcel source) {
            return new Announcement(source);
        }

        @Override
        public Announcement[] newArray(int size) {
            return new Announcement[size];
        }
    };
}
