/*
 * Paging contract between a list view that asks for pages and the listeners that load them; a
 * listener calls loadFinish once its page is in.
 */
package com.tordanor.android.core.ui.common.pagination;

/**
 * Asks its listeners for pages as they come into view.
 */
public interface DataLoader {
    /**
     * Told when an asked-for page has been delivered.
     */
    void loadFinish();

    void addOnLoadListener(OnLoadListener onLoadListener);

    void removeOnLoadListener(OnLoadListener onLoadListener);

    interface OnLoadListener {
        /**
         * The zero-based page that is wanted.
         */
        void OnLoadEvent(int page);
    }
}
