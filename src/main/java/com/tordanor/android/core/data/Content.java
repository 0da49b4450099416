/*
 * Holds one page's items with the paging figures; PageMetaData.createFormContent copies the four
 * figures and leaves the items behind.
 */
package com.tordanor.android.core.data;

import java.util.List;

/**
 * One page of a paged server list. number is zero-based.
 */
public class Content<T> {
    private List<T> content;
    private int totalPages;
    private int totalElements;
    private int number;
    private int numberOfElements;

    public List<T> getContent() {
        return content;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getTotalElements() {
        return totalElements;
    }

    public int getNumber() {
        return number;
    }

    public int getNumberOfElements() {
        return numberOfElements;
    }
}
