/*
 * Models a channel loaded from JSON by Jackson, which skips unknown properties, and holds child
 * items (read back from a parcel with Programme's class loader) that can be narrowed to a time
 * window. setAllChildrenList sorts and stores the full list, then rebuilds the filtered list from
 * the stored bounds. setBounds changes those bounds and rebuilds the same way, while getChildItems
 * and getItemCount expose only the filtered subset. Channels order themselves by order type, then
 * channel number, and are parceled field by field. The nested SimpleChannelModel carries just id,
 * name and lock state.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.tordanor.android.core.utils.UtilsCore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class is abstract and declares no CREATOR of its own. Subclasses supply one and hand the
 * Parcel to the protected constructor, which must read fields in exactly the order writeToParcel
 * writes them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings("unused")
public abstract class Channel<C extends ChildItem> extends BaseNamedEntity
        implements MediaObject, Comparable<Channel>, ParentItem<C> {

    private String epgId;
    private int channelNumber;
    private boolean locked;
    private String logoUrl;
    private String logo;

    private String language;
    private String ageRatings;
    private String othersUrl;

    private boolean timeshiftAllowed;
    private boolean catchupAllowed;

    private String customListingType;
    private String subscriber;
    private boolean enabled;
    private VodResolution resolution;
    private MediaStatisticsType channelType;
    private String networkChannelLinks;
    private String catchups;
    private String platformType2Extension;

    private OrderType orderType;

    private Map<String, MediaUrl> urls;

    /**
     * Full child list, kept sorted when set through setAllChildrenList. It stays null until a
     * setter or the Parcel constructor fills it, since Jackson ignores it.
     */
    @JsonIgnore
    @Nullable
    private List<C> allChildrenList;

    /**
     * Always non-null and only ever cleared and refilled in place. A list previously returned by
     * getChildItems therefore reflects later refilters.
     */
    @JsonIgnore
    private List<C> filteredChildrenList = new ArrayList<>();

    /**
     * Both bounds start at 0, so before setBounds the window is [0, 0]. They are not parceled.
     */
    @JsonIgnore
    private long filterChildrenStart;
    @JsonIgnore
    private long filterChildrenTimeEnd;

    /**
     * Changed only through setChildItemsLoaded and not written to the parcel, so an unparceled
     * channel reports false.
     */
    @JsonIgnore
    private boolean isProgrammesLoaded;

    /**
     * These size strings replace the {{size}} placeholder in logoUrl.
     */
    public static final String LOGO_IMAGE_SIZE_BIG = "170x100";
    public static final String LOGO_IMAGE_SIZE = "53x31";

    public String getEpgId() {
        return epgId;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getBigLogoUrl() {
        // For example, ".../{{size}}/logo.png" becomes ".../170x100/logo.png" here and
        // ".../53x31/logo.png" in getSmallLogoUrl. A null logoUrl yields null.
        return logoUrl != null ? logoUrl.replace("{{size}}", LOGO_IMAGE_SIZE_BIG) : null;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getSmallLogoUrl() {
        return logoUrl != null ? logoUrl.replace("{{size}}", LOGO_IMAGE_SIZE) : null;
    }

    public void setLogoUrl(String logoUrl) {
        // Stores the value as returned by UtilsCore.setNullInsteadEmpty. The size getters only
        // check for null.
        this.logoUrl = UtilsCore.setNullInsteadEmpty(logoUrl);
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getAgeRatings() {
        return ageRatings;
    }

    public void setAgeRatings(String ageRatings) {
        this.ageRatings = ageRatings;
    }

    public String getOthersUrl() {
        return othersUrl;
    }

    public void setOthersUrl(String othersUrl) {
        this.othersUrl = othersUrl;
    }

    public boolean isTimeshiftAllowed() {
        return timeshiftAllowed;
    }

    public void setTimeshiftAllowed(boolean timeshiftAllowed) {
        this.timeshiftAllowed = timeshiftAllowed;
    }

    public boolean isCatchupAllowed() {
        return catchupAllowed;
    }

    public void setCatchupAllowed(boolean catchupAllowed) {
        this.catchupAllowed = catchupAllowed;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public VodResolution getResolution() {
        return resolution;
    }

    public void setResolution(VodResolution resolution) {
        this.resolution = resolution;
    }

    public MediaStatisticsType getChannelType() {
        return channelType;
    }

    public void setChannelType(MediaStatisticsType channelType) {
        this.channelType = channelType;
    }

    public String getNetworkChannelLinks() {
        return networkChannelLinks;
    }

    public void setNetworkChannelLinks(String networkChannelLinks) {
        this.networkChannelLinks = networkChannelLinks;
    }

    public String getCatchups() {
        return catchups;
    }

    public void setCatchups(String catchups) {
        this.catchups = catchups;
    }

    public String getPlatformType2Extension() {
        return platformType2Extension;
    }

    public void setPlatformType2Extension(String platformType2Extension) {
        this.platformType2Extension = platformType2Extension;
    }

    public String getCustomListingType() {
        return customListingType;
    }

    public void setCustomListingType(String customListingType) {
        this.customListingType = customListingType;
    }

    public String getSubscriber() {
        return subscriber;
    }

    public void setSubscriber(String subscriber) {
        this.subscriber = subscriber;
    }

    public void setEpgId(String epgId) {
        this.epgId = epgId;
    }

    @Nullable
    public List<C> getAllChildrenList() {
        return allChildrenList;
    }

    public void setAllChildrenList(@Nullable List<C> allChildrenList) {
        // Sorts the caller's list in place using the children's natural ordering, then keeps that
        // same list object rather than a copy.
        if (allChildrenList != null) {
            Collections.sort(allChildrenList);
        }

        this.allChildrenList = allChildrenList;

        // Rebuilds the filtered view against the bounds already stored, so a new list is filtered
        // without calling setBounds again.
        filteredProgramsListFill();
    }

    public void setAllChildListsCollection(@Nullable Collection<List<C>> allChildrenList) {
        // Clears the existing list in place, which also empties it for anyone holding the old
        // reference. It then concatenates the given lists in iteration order. Unlike
        // setAllChildrenList, it neither sorts nor rebuilds the filtered list.
        if (this.allChildrenList != null) {
            this.allChildrenList.clear();
        } else {
            this.allChildrenList = new ArrayList<>();
        }

        if (allChildrenList != null) {
            for (List<C> programmes : allChildrenList) {
                this.allChildrenList.addAll(programmes);
            }
        }
    }

    public boolean setFilteredChildrenList(List<C> childrenList, long filterChildrenStart, long filterChildrenTimeEnd) {
        boolean result = true;
        // Accepts the given subset when no full list is stored, or when every given item is
        // contained in it by equals. On rejection it returns false and leaves the filtered list
        // and bounds unchanged.
        if (allChildrenList == null || allChildrenList.containsAll(childrenList)) {
            filteredChildrenList.clear();
            filteredChildrenList.addAll(childrenList);

            this.filterChildrenStart = filterChildrenStart;
            this.filterChildrenTimeEnd = filterChildrenTimeEnd;
        } else {
            result = false;
        }

        return result;
    }

    private void filteredProgramsListFill() {
        filteredChildrenList.clear();
        // An inverted window (end before start) leaves the filtered list empty. A child is kept
        // when its begin or its end lies inside the inclusive window. With a window of 100–200: a
        // child 150–250 is kept by its begin, a child 90–150 by its end, and a child 50–80 is
        // dropped.
        if (filterChildrenTimeEnd >= filterChildrenStart && allChildrenList != null && !allChildrenList.isEmpty()) {
            for (C childItem : allChildrenList) {
                if (childItem.getBegin() >= filterChildrenStart && childItem.getBegin() <= filterChildrenTimeEnd) {
                    filteredChildrenList.add(childItem);
                } else if (childItem.getEnd() <= filterChildrenTimeEnd && childItem.getEnd() >= filterChildrenStart) {
                    filteredChildrenList.add(childItem);
                }
            }
        }
    }

    @Override
    public void setBounds(long start, long end) {
        this.filterChildrenStart = start;
        this.filterChildrenTimeEnd = end;
        filteredProgramsListFill();
    }

    @Override
    public int getItemCount() {
        // Equivalent to the filtered list's size, 0 when empty.
        return !filteredChildrenList.isEmpty() ? filteredChildrenList.size() : 0;
    }

    /**
     * Applies the same begin-or-end inclusion test as filteredProgramsListFill, but to an
     * arbitrary window, and changes no state.
     */
    public int getChildItemsCount(long start, long stop) {
        int result = 0;
        if (allChildrenList != null && !allChildrenList.isEmpty()) {
            for (C programme : allChildrenList) {
                if (programme.getBegin() >= start && programme.getBegin() <= stop) {
                    result++;
                } else if (programme.getEnd() <= stop && programme.getEnd() >= start) {
                    result++;
                }
            }
        }

        return result;
    }

    public int getChildItemsCount() {
        // Counts the whole stored list, ignoring the filter window.
        return allChildrenList != null ? allChildrenList.size() : 0;
    }

    @Override
    public List<C> getChildItems() {
        return filteredChildrenList;
    }

    public boolean isChildItemsLoaded() {
        return isProgrammesLoaded;
    }

    public void setChildItemsLoaded(boolean programmesLoaded) {
        isProgrammesLoaded = programmesLoaded;
    }

    public long getFilterChildrenTimeEnd() {
        return filterChildrenTimeEnd;
    }

    public long getFilterChildrenStart() {
        return filterChildrenStart;
    }

    public Map<String, MediaUrl> getUrls() {
        return urls;
    }

    public void setUrls(Map<String, MediaUrl> urls) {
        this.urls = urls;
    }

    @Override
    public long getMediaId() {
        return getId();
    }

    @Override
    @Nullable
    public MediaStatisticsType getMediaStatisticType() {
        return getChannelType();
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
    }

    @Override
    @NonNull
    public MediaType getMediaType() {
        return MediaType.Chanel;
    }

    @Override
    public int compareTo(@NonNull Channel another) {
        // Within the same order type, channel numbers are subtracted: channel 5 against channel 12
        // gives -7, so 5 sorts first. Otherwise the order-type ordinals decide, so a channel's
        // number matters only among channels of its own type.
        return another.orderType == orderType ?
                channelNumber - another.channelNumber :
                orderType.ordinal() - another.orderType.ordinal();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor field by field. Booleans go out as single
        // bytes, and each enum goes out as its ordinal, with -1 standing for null.
        dest.writeString(this.epgId);
        dest.writeInt(this.channelNumber);
        dest.writeByte(this.locked ? (byte) 1 : (byte) 0);
        dest.writeString(this.logoUrl);
        dest.writeString(this.logo);
        dest.writeString(this.language);
        dest.writeString(this.ageRatings);
        dest.writeString(this.othersUrl);
        dest.writeByte(this.timeshiftAllowed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.catchupAllowed ? (byte) 1 : (byte) 0);
        dest.writeString(this.customListingType);
        dest.writeString(this.subscriber);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.resolution == null ? -1 : this.resolution.ordinal());
        dest.writeInt(this.channelType == null ? -1 : this.channelType.ordinal());
        dest.writeString(this.networkChannelLinks);
        dest.writeString(this.catchups);
        dest.writeString(this.platformType2Extension);
        dest.writeInt(this.orderType == null ? -1 : this.orderType.ordinal());
        // A null map is written as count 0, so it comes back as an empty map rather than null.
        if (this.urls != null) {
            dest.writeInt(this.urls.size());
            for (Map.Entry<String, MediaUrl> entry : this.urls.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeParcelable(entry.getValue(), flags);
            }
        } else {
            dest.writeInt(0);
        }
        // The whole child list is written with writeList. Filter bounds, the filtered list and the
        // loaded flag are not written.
        dest.writeList(this.allChildrenList);
        // Id and name are written last by this class itself, rather than through superclass
        // parceling.
        dest.writeLong(this.getId());
        dest.writeString(this.getName());
    }

    public Channel() {
    }

    protected Channel(Parcel in) {
        this.epgId = in.readString();
        this.channelNumber = in.readInt();
        this.locked = in.readByte() != 0;
        this.logoUrl = in.readString();
        this.logo = in.readString();
        this.language = in.readString();
        this.ageRatings = in.readString();
        this.othersUrl = in.readString();
        this.timeshiftAllowed = in.readByte() != 0;
        this.catchupAllowed = in.readByte() != 0;
        this.customListingType = in.readString();
        this.subscriber = in.readString();
        this.enabled = in.readByte() != 0;
        int tmpResolution = in.readInt();
        // Ordinals are looked up in the current enum, so reordering VodResolution,
        // MediaStatisticsType or OrderType constants changes what existing parceled values decode
        // to.
        this.resolution = tmpResolution == -1 ? null : VodResolution.values()[tmpResolution];
        int tmpChannelType = in.readInt();
        this.channelType = tmpChannelType == -1 ? null : MediaStatisticsType.values()[tmpChannelType];
        this.networkChannelLinks = in.readString();
        this.catchups = in.readString();
        this.platformType2Extension = in.readString();
        int tmpOrderType = in.readInt();
        this.orderType = tmpOrderType == -1 ? null : OrderType.values()[tmpOrderType];
        int urlsSize = in.readInt();
        this.urls = new HashMap<>(urlsSize);
        for (int i = 0; i < urlsSize; i++) {
            String key = in.readString();
            MediaUrl value = in.readParcelable(MediaUrl.class.getClassLoader());
            this.urls.put(key, value);
        }
        // The child list is restored in its written order and is not re-sorted. The filtered list
        // stays empty until setBounds or setAllChildrenList runs.
        this.allChildrenList = new ArrayList<>();
        in.readList(this.allChildrenList, Programme.class.getClassLoader());
        this.setId(in.readLong());
        this.setName(in.readString());
    }

    public static class SimpleChannelModel extends BaseNamedEntity implements MediaObject, Parcelable {
        /**
         * A new model counts as locked until set otherwise.
         */
        private boolean locked = true;

        public SimpleChannelModel() {
        }

        SimpleChannelModel(Parcel in) {
            // The superclass fields are read first, mirroring writeToParcel, which calls
            // super.writeToParcel before writing the lock byte.
            super(in);
            this.locked = in.readByte() != 0;
        }

        public SimpleChannelModel(boolean locked, long id, String name) {
            setId(id);
            setName(name);
            this.locked = locked;
        }

        @Override
        public long getMediaId() {
            return getId();
        }

        @Nullable
        @Override
        public MediaStatisticsType getMediaStatisticType() {
            return null;
        }

        @Override
        public boolean isLocked() {
            return locked;
        }

        public void setLocked(boolean locked) {
            this.locked = locked;
        }

        public boolean updateData(MediaObject channel) {
            // Copies lock state, id and name from any MediaObject, Channel included, and always
            // returns true.
            this.locked = channel.isLocked();
            setId(channel.getMediaId());
            setName(channel.getName());
            return true;
        }

        @NonNull
        @Override
        public MediaType getMediaType() {
            return MediaType.Chanel;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeByte(this.locked ? (byte) 1 : (byte) 0);
        }

        public static final Parcelable.Creator<SimpleChannelModel> CREATOR = new Parcelable.Creator<SimpleChannelModel>() {
            @Override
            public SimpleChannelModel createFromParcel(Parcel source) {
                return new SimpleChannelModel(source);
            }

            @Override
            public SimpleChannelModel[] newArray(int size) {
                return new SimpleChannelModel[size];
            }
        };
    }
}
