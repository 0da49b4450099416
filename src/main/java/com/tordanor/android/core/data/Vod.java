/*
 * A catalogue movie as a named entity and media object, with poster, credits, year, resolution,
 * price and flags. Poster URLs are built by substituting a size into the imageUrl template. Its
 * media id is the entity id, its statistics type is VOD, and it is never locked. The parcel
 * follows the base id and name with every field in declaration order, encoding the resolution as
 * an ordinal, the price as its string and the booleans as bytes.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.math.BigDecimal;

/**
 * A movie of the VOD catalogue. Two movies are equal when their ids are.
 */
public class Vod extends BaseNamedEntity implements MediaObject {
    /**
     * Sizes substituted for the "{{size}}" placeholder in imageUrl.
     */
    public static final String POSTER_IMAGE_SIZE_BIG = "400x600";
    public static final String POSTER_IMAGE_SIZE = "200x300";

    private String imageUrl;
    private String description;
    private String directors;
    private String stars;
    private int year;
    private VodResolution resolution;
    private String ageRatings;
    private String length;
    /**
     * Starts at zero rather than null. The price must be non-null whenever the movie is parcelled,
     * since writeToParcel writes it with toString().
     */
    private BigDecimal price = BigDecimal.ZERO;
    private boolean enabled;
    private int views;
    private boolean trailersEnabled;
    private String networks;
    private boolean watched;

    public Vod() {
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getBigImageUrl() {
        // Replaces every "{{size}}" occurrence, e.g. "poster_{{size}}.jpg" becomes
        // "poster_400x600.jpg"; a url without the placeholder comes back unchanged, and a null one
        // gives null.
        return imageUrl != null ? imageUrl.replace("{{size}}", POSTER_IMAGE_SIZE_BIG) : null;
    }

    public String getNormalImageUrl() {
        // Works like getBigImageUrl but with 200x300, e.g. "poster_200x300.jpg".
        return imageUrl != null ? imageUrl.replace("{{size}}", POSTER_IMAGE_SIZE) : null;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDirectors() {
        return directors;
    }

    public void setDirectors(String directors) {
        this.directors = directors;
    }

    public String getStars() {
        return stars;
    }

    public void setStars(String stars) {
        this.stars = stars;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public VodResolution getResolution() {
        return resolution;
    }

    public void setResolution(VodResolution resolution) {
        this.resolution = resolution;
    }

    public String getAgeRatings() {
        return ageRatings;
    }

    public void setAgeRatings(String ageRatings) {
        this.ageRatings = ageRatings;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public boolean isTrailersEnabled() {
        return trailersEnabled;
    }

    public void setTrailersEnabled(boolean trailersEnabled) {
        this.trailersEnabled = trailersEnabled;
    }

    public String getNetworks() {
        return networks;
    }

    public void setNetworks(String networks) {
        this.networks = networks;
    }

    public boolean isWatched() {
        return watched;
    }

    public void setWatched(boolean watched) {
        this.watched = watched;
    }

    @Override
    public long getMediaId() {
        return getId();
    }

    @Nullable
    @Override
    public MediaStatisticsType getMediaStatisticType() {
        return MediaStatisticsType.VOD;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @NonNull
    @Override
    public MediaType getMediaType() {
        return MediaType.Vod;
    }

    @Override
    public boolean equals(Object o) {
        // Only ids are compared, so a movie with changed watched or views still equals its older
        // copy, and a CatchupHelper with the same id is never equal.
        return o instanceof Vod && ((Vod) o).getId() == getId();
    }

    @Override
    public int hashCode() {
        // Hash of the boxed id, matching equals; id 7 hashes to 7.
        return Long.valueOf(getId()).hashCode();
    }

    protected Vod(Parcel in) {
        super(in);
        this.imageUrl = in.readString();
        this.description = in.readString();
        this.directors = in.readString();
        this.stars = in.readString();
        this.year = in.readInt();
        int tmpResolution = in.readInt();
        // The ordinal is read back through values(), so the enum's constant order must match on
        // both sides; -1 brings back null.
        this.resolution = tmpResolution == -1 ? null : VodResolution.values()[tmpResolution];
        this.ageRatings = in.readString();
        this.length = in.readString();
        // The price travels as its plain string and is parsed back with its scale kept, e.g. 4.90
        // stays 4.90 rather than becoming 4.9.
        this.price = new BigDecimal(in.readString());
        // Booleans are stored as bytes, 1 for true and 0 for false; any nonzero byte reads as
        // true.
        this.enabled = in.readByte() != 0;
        this.views = in.readInt();
        this.trailersEnabled = in.readByte() != 0;
        this.networks = in.readString();
        this.watched = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base id and name go first, matching super(in) in the reading constructor; the
        // remaining writes must follow the same order as the reads.
        super.writeToParcel(dest, flags);
        dest.writeString(this.imageUrl);
        dest.writeString(this.description);
        dest.writeString(this.directors);
        dest.writeString(this.stars);
        dest.writeInt(this.year);
        dest.writeInt(this.resolution == null ? -1 : this.resolution.ordinal());
        dest.writeString(this.ageRatings);
        dest.writeString(this.length);
        dest.writeString(this.price.toString());
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.views);
        dest.writeByte(this.trailersEnabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.networks);
        dest.writeByte(this.watched ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<Vod> CREATOR = new Parcelable.Creator<Vod>() {
        @Override
        public Vod createFromParcel(Parcel source) {
            return new Vod(source);
        }

        @Override
        public Vod[] newArray(int size) {
            return new Vod[size];
        }
    };
}
