/*
 * Fetches VOD categories and the pages of a movie list for the start screen, and reports every
 * outcome to one OnLoadFinished listener. The constructor registers with the grid's DataLoader, so
 * each OnLoadEvent fetches a page by search if one is set and by category if not. A
 * loadMediaObjects call starts a new list and resets the pages asked for and the page total.
 * Replies go through the inner Callback, which forwards announcements and turns failures into
 * onError or onUnsuccessful. app stays null until a load call sets it, and page events are ignored
 * until then.
 */
package com.tordanor.android.core.mvp.vod.start;

import android.support.annotation.Nullable;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.network.RetrofitMigrationCallback;
import com.tordanor.android.core.ui.common.pagination.DataKeeper;
import com.tordanor.android.core.ui.common.pagination.DataLoader;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Response;

/**
 * Loads the pages of a movie list, by category or by search. The grid asks for pages as they come
 * into view; each page of the current list is fetched once, and none past the last.
 */
public class VodInteractorImpl implements VodInteractor, DataLoader.OnLoadListener {
    private final DataLoader dataLoader;
    private final DataKeeper<Content<Vod>> dataKeeper;
    private final int itemsPerPage;
    private final OnLoadFinished listener;
    /**
     * Pages of the current list asked for whose request has not failed; startList clears it.
     */
    private final Set<Integer> requestedPages = new HashSet<>();
    private AppTordanor app;
    private long categoryId;
    @Nullable
    private String search;
    /**
     * The total is unknown until the first reply, so MAX_VALUE lets any non-negative page through.
     */
    private int totalPages = Integer.MAX_VALUE;

    public VodInteractorImpl(DataLoader dataLoader, DataKeeper<Content<Vod>> dataKeeper, int itemsPerPage, OnLoadFinished listener) {
        this.dataLoader = dataLoader;
        this.dataKeeper = dataKeeper;
        this.itemsPerPage = itemsPerPage;
        this.listener = listener;
        dataLoader.addOnLoadListener(this);
    }

    private final OnResponseListener announceListener = new OnResponseListener() {
        @Override
        public void onAnnouncement() {
            listener.onAnnouncement();
        }
    };

    private abstract class Callback<T> extends RetrofitMigrationCallback<T> {
        @Override
        public OnResponseListener getOnResponseListener() {
            return announceListener;
        }

        @Override
        public void failure(@Nullable Throwable error, @Nullable Response response) {
            // An error takes precedence over a response; when both are null, nothing is reported.
            if (error != null) {
                listener.onError(error);
            } else if (response != null) {
                listener.onUnsuccessful(response);
            }
        }
    }

    @Override
    public void loadCategories(AppTordanor app) {
        this.app = app;
        RequestEngine.getInstance(app).getVodCategories(new Callback<List<Category>>() {
            @Override
            public void success(List<Category> categories, Response response) {
                listener.onCategoriesLoadFinished(categories);
            }
        });
    }

    @Override
    public void loadMediaObjects(AppTordanor app, long categoryId, int page) {
        this.app = app;
        this.categoryId = categoryId;
        // A category list clears the search, because OnLoadEvent uses a non-null search first.
        this.search = null;
        startList(page);
    }

    @Override
    public void loadMediaObjects(AppTordanor app, String search, int page) {
        this.app = app;
        this.search = search;
        startList(page);
    }

    private void startList(int page) {
        requestedPages.clear();
        // Forgetting the old list's pages and total lets page 0 of the new list be fetched, even
        // if the old list already asked for it.
        totalPages = Integer.MAX_VALUE;
        OnLoadEvent(page);
    }

    @Override
    public void OnLoadEvent(final int page) {
        if (app == null || page < 0 || page >= totalPages || !requestedPages.add(page)) {
            return;
        }
        // The list's source is captured now so the reply can be checked against the list shown
        // when it arrives.
        final String listSearch = search;
        final long listCategory = categoryId;
        Callback<Content<Vod>> callback = new Callback<Content<Vod>>() {
            @Override
            public void success(Content<Vod> content, Response response) {
                // For example, a reply for category 5 that arrives after a search began is dropped
                // before it can set totalPages or add its page.
                if (listCategory != categoryId || (listSearch == null ? search != null : !listSearch.equals(search))) {
                    return; // an answer for a list that is no longer shown
                }
                totalPages = content.getTotalPages();
                if (content.getContent() == null || content.getContent().isEmpty()) {
                    // Only an empty first page means the whole list is empty; an empty later page
                    // is dropped without notice.
                    if (page == 0) {
                        listener.onEmptyResponse();
                    }
                    return;
                }
                dataKeeper.addMediaData(content);
                dataLoader.loadFinish();
                listener.onMediaObjectsFinished();
            }

            @Override
            public void failure(@Nullable Throwable error, @Nullable Response response) {
                // Unmarking the page lets the grid ask for it again.
                requestedPages.remove(page);
                super.failure(error, response);
            }
        };
        if (search != null) {
            RequestEngine.getInstance(app).getVod(search, page, itemsPerPage, callback);
        } else {
            RequestEngine.getInstance(app).getVod(categoryId, page, itemsPerPage, callback);
        }
    }

    @Override
    public void clearSearchParam() {
        search = null;
    }

    @Override
    public void clearCategoryParam() {
        categoryId = 0;
    }

    @Override
    public void unSubscribe() {
        dataLoader.removeOnLoadListener(this);
    }
}
