/*
 * Plays one movie from a category or a search result, given a position counted across pages of
 * ITEMS_ON_PAGE movies. onCreate requests the page holding that position through RequestEngine, by
 * search text when one was passed and by category id otherwise. When the page arrives, the movie
 * at the position's offset plays. For a movie list, createSwitcherLogic has built a paging
 * switcher over keeper; the page goes into keeper, the switcher is pointed at the movie and a
 * VodPlayPresenter starts pagination from that page. onDestroy releases the presenter if one was
 * made.
 */
package com.tordanor.android.mobile.ui.vod.play;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.core.mvp.ViewCallback;
import com.tordanor.android.core.mvp.vod.play.VodPlayPresenter;
import com.tordanor.android.core.mvp.vod.play.VodPlayPresenterImpl;
import com.tordanor.android.core.mvp.vod.play.VodPlayView;
import com.tordanor.android.core.network.RequestEngine;
import com.tordanor.android.core.ui.common.pagination.mediaplayer.VideoPagingKeeper;
import com.tordanor.android.core.ui.common.pagination.mediaplayer.VideoPagingSwitcherLogic;
import com.tordanor.android.mobile.ui.common.MobilePlayerActivity;
import com.tordanor.android.mobile.ui.main.viewsmanager.BottomNavigationItem;

import java.util.List;

/**
 * Plays a movie of a category or a search, loading its page itself. As part of a movie list it
 * switches through the whole list, page after page; otherwise it plays the one movie.
 */
public class VodPlayActivityMobile extends MobilePlayerActivity<Vod> implements VodPlayView {
    /**
     * The one page size used both for the request and for splitting the position.
     */
    static final int ITEMS_ON_PAGE = 15;
    private static final String INTENT_PARAM_IS_MOVIE_LIST = "is_movie_list";
    private static final String INTENT_PARAM_POSITION = "position_in_list";
    private static final String INTENT_PARAM_CATEGORY = "video_category";
    private static final String INTENT_PARAM_SEARCH = "video_search_str";

    /**
     * Pages loaded so far, shared by the switcher and the presenter.
     */
    private final VideoPagingKeeper<Vod, Content<Vod>> keeper = new VideoPagingKeeper<>();
    private VodPlayPresenter presenter;

    public static void moveToPlayActivity(Context context, boolean isMovieList, int startIndexInList, int selectedItemNumber, long selectedCatID) {
        // The list's start index plus the picked item's number gives one absolute position: 30 + 7
        // = 37.
        context.startActivity(createIntent(context, isMovieList, startIndexInList + selectedItemNumber).putExtra(INTENT_PARAM_CATEGORY, selectedCatID));
    }

    public static void moveToPlayActivity(Context context, boolean isMovieList, int startIndexInList, int selectedItemNumber, String searchText) {
        context.startActivity(createIntent(context, isMovieList, startIndexInList + selectedItemNumber).putExtra(INTENT_PARAM_SEARCH, searchText));
    }

    private static Intent createIntent(Context context, boolean isMovieList, int position) {
        return new Intent(context, VodPlayActivityMobile.class)
                .putExtra(INTENT_PARAM_IS_MOVIE_LIST, isMovieList)
                .putExtra(INTENT_PARAM_POSITION, position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int position = getIntent().getIntExtra(INTENT_PARAM_POSITION, 0);
        // Position 37 gives page 37 / 15 = 2, and below, offset 37 % 15 = 7 within that page.
        final int page = position / ITEMS_ON_PAGE;
        final String search = getIntent().getStringExtra(INTENT_PARAM_SEARCH);
        // Defaults to 0 when no category was passed; used only when there is no search text.
        final long category = getIntent().getLongExtra(INTENT_PARAM_CATEGORY, 0);
        ViewCallback<Content<Vod>, VodPlayView> callback = new ViewCallback<Content<Vod>, VodPlayView>(new ViewCallback.ViewHolder<VodPlayView>(this)) {
            @Override
            protected void onSuccess(VodPlayView view, Content<Vod> content) {
                List<Vod> vods = content.getContent();
                // A missing or empty page plays nothing.
                if (vods == null || vods.isEmpty()) {
                    return;
                }
                keeper.addMediaData(content);
                // Clamps the offset to the page's last movie in case the page is shorter: offset 7
                // on a 5-movie page plays index 4.
                Vod chosen = vods.get(Math.min(position % ITEMS_ON_PAGE, vods.size() - 1));
                // Set only for a movie list; a single movie gets no presenter and just plays.
                if (videoSwitcherLogic != null) {
                    videoSwitcherLogic.setCurrentVideo(chosen);
                    // The cast holds because createSwitcherLogic only ever builds a
                    // VideoPagingSwitcherLogic; the presenter gets the same page and page size as
                    // the first request.
                    presenter = new VodPlayPresenterImpl((AppTordanor) getApplication(), VodPlayActivityMobile.this,
                            (VideoPagingSwitcherLogic<Vod, Content<Vod>>) videoSwitcherLogic, keeper, ITEMS_ON_PAGE, page, false);
                    // Same precedence as the request below: search text wins over category.
                    if (search != null) {
                        presenter.setSearchStr(search);
                    } else {
                        presenter.setCategoryId(category);
                    }
                    presenter.startPagination();
                }
                // Runs in both cases, after the switcher knows the current movie.
                switchOnVideo(chosen);
            }
        };
        if (search != null) {
            RequestEngine.getInstance((AppTordanor) getApplication()).getVod(search, page, ITEMS_ON_PAGE, callback);
        } else {
            RequestEngine.getInstance((AppTordanor) getApplication()).getVod(category, page, ITEMS_ON_PAGE, callback);
        }
    }

    @Override
    protected VideoSwitcherLogic<Vod> createSwitcherLogic() {
        // Without the movie-list flag there is no switcher, and the movie plays on its own.
        if (!getIntent().getBooleanExtra(INTENT_PARAM_IS_MOVIE_LIST, false)) {
            return null;
        }
        VideoPagingSwitcherLogic<Vod, Content<Vod>> switcher = new VideoPagingSwitcherLogic<>(null);
        // The switcher reads from the same keeper that onSuccess fills.
        switcher.setDataKeeper(keeper);
        return switcher;
    }

    @Override
    protected void switchOnVideo(Vod vod) {
        caption.setText(vod.getName());
        tordanorVideo.switchOnMediaObject(vod);
    }

    @Override
    protected BottomNavigationItem getBackItem() {
        // No tab is named as the item to go back to.
        return null;
    }

    @Override
    protected void onDestroy() {
        // A presenter exists only after a movie-list page arrived.
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }
}
