/*
 * A parcelable copy of a Content page's four paging figures, without the items, so it can travel
 * between screens. createFormContent copies the figures as the page holds them without recomputing
 * or checking them, and the setters allow building or adjusting one by hand. The parcel holds
 * totalPages, totalElements, number and numberOfElements in that order, and the reading
 * constructor takes them back the same way.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The paging figures of a list without its items, to hand a position in a paged list to another
 * screen. number is the zero-based page and numberOfElements the page size.
 */
public class PageMetaData implements Parcelable {
    private int totalPages;
    private int totalElements;
    private int number;
    private int numberOfElements;

    public PageMetaData() {
    }

    /**
     * content must be non-null, but its item list is never read, so a page with a null list still
     * copies. For a page with number 2 and totalPages 3, the copy points at the last page.
     */
    public static PageMetaData createFormContent(Content<?> content) {
        PageMetaData pageMetaData = new PageMetaData();
        pageMetaData.totalPages = content.getTotalPages();
        pageMetaData.totalElements = content.getTotalElements();
        pageMetaData.number = content.getNumber();
        pageMetaData.numberOfElements = content.getNumberOfElements();
        return pageMetaData;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getTotalElements() {
        return totalElements;
    }

    public void setTotalElements(int totalElements) {
        this.totalElements = totalElements;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getNumberOfElements() {
        return numberOfElements;
    }

    public void setNumberOfElements(int numberOfElements) {
        this.numberOfElements = numberOfElements;
    }

    /**
     * Reads must stay in writeToParcel's order; all four are ints, so a swap would raise no error
     * yet mix up the figures.
     */
    protected PageMetaData(Parcel in) {
        this.totalPages = in.readInt();
        this.totalElements = in.readInt();
        this.number = in.readInt();
        this.numberOfElements = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.totalPages);
        dest.writeInt(this.totalElements);
        dest.writeInt(this.number);
        dest.writeInt(this.numberOfElements);
    }

    public static final Creator<PageMetaData> CREATOR = new Creator<PageMetaData>() {
        @Override
        public PageMetaData createFromParcel(Parcel source) {
            return new PageMetaData(source);
        }

        @Override
        public PageMetaData[] newArray(int size) {
            return new PageMetaData[size];
        }
    };
}
