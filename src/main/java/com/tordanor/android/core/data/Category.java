/*
 * A filterable named category with an optional list of nested categories, parcelled recursively.
 * As a FilterItem it reports its own name and id. The parcel holds the base id and name, then the
 * sub-category list.
 */
package com.tordanor.android.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A TV or VOD category. Id 0 stands for all categories. Sub-categories are one level deep and may
 * be null.
 */
public class Category extends BaseNamedEntity implements FilterItem {
    private List<Category> subCategories;

    public Category() {
    }

    public List<Category> getSubCategories() {
        return subCategories;
    }

    @Override
    public CharSequence getItemName() {
        return getName();
    }

    @Override
    public long getItemId() {
        return getId();
    }

    protected Category(Parcel in) {
        super(in);
        // Each sub-category is rebuilt through this same CREATOR; a list written as null comes
        // back null, and an empty one comes back as an empty list.
        this.subCategories = in.createTypedArrayList(Category.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.subCategories);
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
