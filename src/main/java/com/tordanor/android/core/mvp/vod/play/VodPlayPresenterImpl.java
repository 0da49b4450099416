/*
 * Loads pages of a movie list for the video player. startPagination registers as the switcher's
 * load listener and asks for the two pages beside the current one. Each later OnLoadEvent fetches
 * one page through RequestEngine, by search text if one is set and by category if not. A delivered
 * page goes into the keeper and the switcher is told the load finished. A failed page is forgotten
 * so it can be asked for again, and onDestroy unregisters and drops the view.
 */
package com.tordanor.android.core.mvp.vod.play;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.mvp.ViewCallback;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.ui.common.pagination.DataLoader;
import com.tordanor.android.core.ui.common.pagination.mediaplayer.VideoPagingKeeper;
import com.tordanor.android.core.ui.common.pagination.mediaplayer.VideoPagingSwitcherLogic;

import java.util.HashSet;
import java.util.Set;

/**
 * Feeds the VOD player's paged list: each page the switcher asks for is loaded once, by the
 * category or the search the list came from.
 */
public class VodPlayPresenterImpl implements VodPlayPresenter, DataLoader.OnLoadListener {
    private final AppTordanor app;
    private final ViewCallback.ViewHolder<VodPlayView> holder;
    private final VideoPagingSwitcherLogic<Vod, Content<Vod>> switcherLogic;
    private final VideoPagingKeeper<Vod, Content<Vod>> keeper;
    private final int itemsPerPage;
    private final int currentPage;
    /**
     * Pages asked for whose request has not failed; together with keeper.hasPage this keeps each
     * page to one request.
     */
    private final Set<Integer> requestedPages = new HashSet<>();
    private long categoryId;
    private String searchStr;

    public VodPlayPresenterImpl(AppTordanor app, VodPlayView view, VideoPagingSwitcherLogic<Vod, Content<Vod>> switcherLogic,
                                VideoPagingKeeper<Vod, Content<Vod>> keeper, int itemsPerPage, int currentPage, boolean isTrailer) {
        this.app = app;
        this.holder = new ViewCallback.ViewHolder<>(view);
        this.switcherLogic = switcherLogic;
        this.keeper = keeper;
        this.itemsPerPage = itemsPerPage;
        this.currentPage = currentPage;
    }

    @Override
    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
        // Setting a category clears the search, because OnLoadEvent uses a non-null search first.
        this.searchStr = null;
    }

    @Override
    public void setSearchStr(String searchStr) {
        this.searchStr = searchStr;
    }

    @Override
    public void startPagination() {
        switcherLogic.addOnLoadListener(this);
        // The current page is marked as asked so it is never fetched. For currentPage 3 with 5
        // pages in all, pages 2 and 4 are asked for; for currentPage 0, page -1 is rejected and
        // only page 1 is asked for.
        requestedPages.add(currentPage);
        OnLoadEvent(currentPage - 1);
        OnLoadEvent(currentPage + 1);
    }

    @Override
    public void OnLoadEvent(int page) {
        // Nothing is fetched until the keeper has a page total from a page already added, because
        // getTotalPages starts at 0. The add() check comes last so that a page rejected by an
        // earlier check is not marked as asked.
        if (page < 0 || page >= keeper.getTotalPages() || keeper.hasPage(page) || !requestedPages.add(page)) {
            return;
        }
        final int wanted = page;
        ViewCallback<Content<Vod>, VodPlayView> callback = new ViewCallback<Content<Vod>, VodPlayView>(holder) {
            @Override
            protected void onSuccess(VodPlayView view, Content<Vod> content) {
                keeper.addMediaData(content);
                switcherLogic.loadFinish();
            }

            @Override
            protected void onError(VodPlayView view, Throwable error) {
                // Unmarking the page lets a later OnLoadEvent retry it.
                requestedPages.remove(wanted);
                super.onError(view, error);
            }

            @Override
            protected void onUnsuccessful(VodPlayView view, retrofit2.Response response) {
                requestedPages.remove(wanted);
                super.onUnsuccessful(view, response);
            }
        };
        if (searchStr != null) {
            RequestEngine.getInstance(app).getVod(searchStr, page, itemsPerPage, callback);
        } else {
            RequestEngine.getInstance(app).getVod(categoryId, page, itemsPerPage, callback);
        }
    }

    @Override
    public void onDestroy() {
        switcherLogic.removeOnLoadListener(this);
        holder.view = null;
    }
}
