/*
 * Loads popular movies and categories, and onDestroy releases the view.
 */
package com.tordanor.android.core.mvp.vod.mainpage;

public interface VodPagePresenter {
    void loadPopularVod();

    void loadPopularCategories();

    void onDestroy();
}
