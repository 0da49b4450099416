/*
 * Bundles a list of Announcement objects with a string-to-string token map so both can travel
 * through a Parcel. writeToParcel and the Parcel constructor must agree on the same order: the
 * typed announcement list, then the token count, then alternating key and value strings. CREATOR
 * routes unparceling through that constructor.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnouncementList implements Parcelable{

    private List<Announcement> announcements;
    private Map<String, String> tokens;

    public List<Announcement> getAnnouncements() {
        return announcements;
    }

    public void setAnnouncements(List<Announcement> announcements) {
        this.announcements = announcements;
    }

    public Map<String, String> getTokens() {
        return tokens;
    }

    public void setTokens(Map<String, String> tokens) {
        this.tokens = tokens;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(announcements);
        // tokens must be non-null here because its size is read unconditionally. For example,
        // {a=1, b=2} is written as 2, "a", "1", "b", "2", with pairs in the map's iteration order.
        dest.writeInt(this.tokens.size());
        for (Map.Entry<String, String> entry : this.tokens.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public AnnouncementList() {
    }

    protected AnnouncementList(Parcel in) {
        this.announcements = in.createTypedArrayList(Announcement.CREATOR);
        int tokensSize = in.readInt();
        // The map is presized to the stored count. If a key repeats in the parcel, the later value
        // replaces the earlier one.
        this.tokens = new HashMap<String, String>(tokensSize);
        for (int i = 0; i < tokensSize; i++) {
            String key = in.readString();
            String value = in.readString();
            this.tokens.put(key, value);
        }
    }

    public static final Creator<AnnouncementList> CREATOR = new Creator<AnnouncementList>() {
        @Override
        public AnnouncementList createFromParcel(Parcel source) {
            return new AnnouncementList(source);
        }

        @Override
        public AnnouncementList[] newArray(int size) {
            return new AnnouncementList[size];
        }
    };
}
