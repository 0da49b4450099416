/*
 * Two separate requests share one ViewHolder. Each replies through its own ViewCallback, which
 * sorts the result into a loaded list, an empty signal, or failures sent to handlers for movies or
 * categories rather than the generic GlobView ones. onDestroy nulls the holder, which drops any
 * reply still pending.
 */
package com.tordanor.android.core.mvp.vod.mainpage;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Category;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.mvp.ViewCallback;
import com.tordanor.android.core.network.RequestEngine;

import java.util.List;

import retrofit2.Response;

/**
 * Loads the most watched movies and the movie categories for the VOD main page.
 */
public class VodPagePresenterImpl implements VodPagePresenter {
    /**
     * How many most-watched movies the request asks for.
     */
    static final int POPULAR_VOD_COUNT = 10;

    private final AppTordanor app;
    private final ViewCallback.ViewHolder<VodPageView> holder;

    public VodPagePresenterImpl(VodPageView view, AppTordanor app) {
        this.app = app;
        holder = new ViewCallback.ViewHolder<>(view);
    }

    @Override
    public void loadPopularVod() {
        RequestEngine.getInstance(app).getMostWatchedVod(POPULAR_VOD_COUNT, new ViewCallback<List<Vod>, VodPageView>(holder) {
            @Override
            protected void onSuccess(VodPageView view, List<Vod> vods) {
                // Null and empty both count as empty, so popularVodsLoaded only ever gets at least
                // one movie.
                if (vods == null || vods.isEmpty()) {
                    view.onEmptyVods();
                } else {
                    view.popularVodsLoaded(vods);
                }
            }

            @Override
            protected void onError(VodPageView view, Throwable error) {
                // Overrides the default so movie failures reach onVodsError and onVodsUnsuccessful
                // instead of onError and onUnsuccessful.
                view.onVodsError(error);
            }

            @Override
            protected void onUnsuccessful(VodPageView view, Response response) {
                view.onVodsUnsuccessful(response);
            }
        });
    }

    @Override
    public void loadPopularCategories() {
        RequestEngine.getInstance(app).getVodCategories(new ViewCallback<List<Category>, VodPageView>(holder) {
            @Override
            protected void onSuccess(VodPageView view, List<Category> categories) {
                // As for movies, popularCategoryLoaded only ever gets a list with at least one
                // category.
                if (categories == null || categories.isEmpty()) {
                    view.onEmptyCategories();
                } else {
                    view.popularCategoryLoaded(categories);
                }
            }

            @Override
            protected void onError(VodPageView view, Throwable error) {
                // Category failures go to their own handlers, apart from movie failures and the
                // generic ones.
                view.onCategoriesError(error);
            }

            @Override
            protected void onUnsuccessful(VodPageView view, Response response) {
                view.onCategoriesUnsuccessful(response);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Both requests' callbacks read this holder, so neither reaches the view after this.
        holder.view = null;
    }
}
