/*
 * Start screen presenter contract: load categories and movie pages by category or search, clear
 * either filter, and destroy.
 */
package com.tordanor.android.core.mvp.vod.start;

public interface VodPresenter {
    void clearSearchParam();

    void clearCategoryParam();

    void loadCategories();

    void loadMediaItems(long categoryID, int page);

    void loadMediaItems(String searchStr, int page);

    void onDestroy();
}
