/*
 * Player paging contract: set a category or a search as the source, then start paging, and destroy
 * when done.
 */
package com.tordanor.android.core.mvp.vod.play;

public interface VodPlayPresenter {
    void setCategoryId(long categoryId);

    void setSearchStr(String searchStr);

    /**
     * Starts loading the pages the player asks for, beginning with the two beside the current one.
     */
    void startPagination();

    void onDestroy();
}
