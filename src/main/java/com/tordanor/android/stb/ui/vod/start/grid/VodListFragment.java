/*
 * Builds a leanback screen of movies with three rows: a paged main row fed through addMediaData, a
 * popular row that setPopularVod replaces as a whole, and a last-watched row read from the local
 * database. The selection listener stores whichever card was last selected in selectedVod. Each
 * row has its own play and detail listeners, and they pass that movie and the row's list to the
 * play or preview screen. The main row's paging totals come from the first page added, and
 * getPageMeta rebuilds page metadata from them for a position. Load requests come from the row
 * presenter's scroll listener, which callers register through addOnLoadListener.
 */
package com.tordanor.android.stb.ui.vod.start.grid;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import android.util.Log;
import android.view.View;

import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.PageMetaData;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.ui.common.pagination.DataKeeper;
import com.tordanor.android.core.ui.common.pagination.DataLoader;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.db.DBHelper;
import com.tordanor.android.stb.db.vods.DBVodUtils;
import com.tordanor.android.stb.ui.vod.play.VodPlayActivity;
import com.tordanor.android.stb.ui.vod.preview.VodPreviewStbActivity;

import java.util.ArrayList;
import java.util.List;

public class VodListFragment extends RowsSupportFragment implements DataKeeper<Content<Vod>>, DataLoader {

    /**
     * Row ids; the row presenter checks a bound row's id against FIRST_VOD_GRID_ID to decide which
     * grid gets the paging scroll listener.
     */
    public static final long FIRST_VOD_GRID_ID = 0;
    public static final long SECOND_VOD_GRID_ID = 1;

    VodListRowPresenter listRowPresenter;
    VodObjectsAdapter vodObjectsAdapter;
    ArrayObjectAdapter vodObjectsAdapterLastWatched;

    private DBHelper dbHelper;
    /**
     * Mirrors the last-watched row's contents and is handed as it is to the play and preview
     * screens by that row's listeners.
     */
    private ArrayList<Vod> watchedList = new ArrayList<>();

    /**
     * Holds the card most recently reported by the selection listener; every click listener opens
     * this movie, so it relies on the clicked card being the selected one.
     */
    private Vod selectedVod;

    /**
     * Totals taken from the first page's metadata; getPageMeta reports them for every position.
     */
    private int loadablePageCount;
    private int loadableTotalElements;

    private ArrayObjectAdapter vodPopularObjectsAdapter;
    private ArrayList<Vod> popularList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rows are built here, so the adapters exist before addMediaData, setPopularVod or the
        // clear methods use them directly.
        setupRows();
    }

    /**
     * Rows are added in the order main, popular, last watched; setTitleForFirstRow relies on index
     * 0 being the main row.
     */
    public void setupRows() {
        listRowPresenter = new VodListRowPresenter(FocusHighlight.ZOOM_FACTOR_SMALL);
        listRowPresenter.enableChildRoundedCorners(true);

        // dbHelper must exist before refreshLastWatched reads from it at the end of this method.
        dbHelper = new DBHelper(getContext().getApplicationContext());
        ArrayObjectAdapter rowAdapter = new ArrayObjectAdapter(listRowPresenter);

        VodRowPresenter vodListPresenter = new VodRowPresenter(getContext(), clickPlayControlListener, clickDetailControlListener);
        vodObjectsAdapter = new VodObjectsAdapter(vodListPresenter);

        // The main row starts with no header; setTitleForFirstRow can add one later.
        ListRow listRow = new ListRow(FIRST_VOD_GRID_ID, null, vodObjectsAdapter);
        rowAdapter.add(listRow);

        //popular
        VodRowPresenter vodPopularListPresenter = new VodRowPresenter(getContext(), popularClickPlayControlListener, popularClickDetailControlListener);
        vodPopularObjectsAdapter = new ArrayObjectAdapter(vodPopularListPresenter);

        HeaderItem headerPopularItem = new HeaderItem(getString(R.string.stb_vod_most_popular_movies));
        ListRow popularListRow = new ListRow(SECOND_VOD_GRID_ID, headerPopularItem, vodPopularObjectsAdapter);
        rowAdapter.add(popularListRow);

        //watched list
        VodRowPresenter vodRowPresenterLastWatched = new VodRowPresenter(getContext(), lastWatchedClickPlayControlListener, lastWatchedClickDetailControlListener);
        vodObjectsAdapterLastWatched = new ArrayObjectAdapter(vodRowPresenterLastWatched);

        HeaderItem headerItem = new HeaderItem(getString(R.string.stv_vod_last_watched_movies));
        rowAdapter.add(new ListRow(headerItem, vodObjectsAdapterLastWatched));

        setAdapter(rowAdapter);

        // Fills the last-watched row as soon as the rows exist.
        refreshLastWatched();

        setOnItemViewSelectedListener(itemViewSelectedListener);
    }

    /**
     * Clears both the row adapter and watchedList before reading the database again, so repeated
     * calls don't duplicate entries.
     */
    private void refreshLastWatched() {
        vodObjectsAdapterLastWatched.clear();
        watchedList.clear();
        watchedList.addAll(DBVodUtils.getLastWatchedMovies(dbHelper));

        vodObjectsAdapterLastWatched.addAll(0, watchedList);

        Log.d("VodListFragment", "watchedList.size()= " + watchedList.size());
    }

    @Override
    public void addMediaData(Content<Vod> data) {
        // Only a page that arrives while the main adapter is empty sets the totals, so later pages
        // keep the first page's values; after clearMainData the next page sets them again.
        if (vodObjectsAdapter.size() == 0) {
            PageMetaData pageData = PageMetaData.createFormContent(data);
            loadablePageCount = pageData.getTotalPages();
            loadableTotalElements = pageData.getTotalElements();
        }

        vodObjectsAdapter.addMediaData(data);
    }

    /**
     * Replaces rather than appends: the old list is cleared first, and a null list leaves the
     * popular row empty.
     */
    public void setPopularVod(List<Vod> vods) {
        clearPopularData();
        if(vods != null) {
            popularList.addAll(vods);
            vodPopularObjectsAdapter.addAll(0, popularList);
        }
    }
    public void setTitleForFirstRow(@Nullable String titleText) {
        // Assumes the main row is at index 0, as setupRows adds it first.
        final ListRow firstListRow = (ListRow) getAdapter().get(0);
        if (titleText != null) {
            HeaderItem headerItem = new HeaderItem(titleText);
            firstListRow.setHeaderItem(headerItem);
        } else {
            firstListRow.setHeaderItem(null);
        }

        // Announcing row 0 as changed makes the adapter rebind the main row so the new header
        // shows.
        getAdapter().notifyItemRangeChanged(0, 1);
    }

    /**
     * Empties the main and popular rows; the last-watched row keeps its movies.
     */
    public void clearData() {
        clearMainData();
        clearPopularData();
        if (vodObjectsAdapterLastWatched.size() == 0) {

        }
    }

    public void clearMainData() {
        vodObjectsAdapter.clear();
    }

    public void clearPopularData() {
        popularList.clear();
        vodPopularObjectsAdapter.clear();
    }

    @Override
    public void loadFinish() {
        //do nothing
    }

    @Override
    public void addOnLoadListener(DataLoader.OnLoadListener onLoadEvent) {
        listRowPresenter.addOnLoadListener(onLoadEvent);
    }

    @Override
    public void removeOnLoadListener(DataLoader.OnLoadListener onLoadEvent) {
        listRowPresenter.removeOnLoadListener(onLoadEvent);
    }

    /**
     * Example: position 32 gives page 32 / 15 = 2. A position of -1, as indexOf returns for a
     * movie not in the main list, gives page 0. The element count is always the page size, even
     * for a last partial page.
     */
    public PageMetaData getPageMeta(int selectedPosition) {
        // pages hold 15 items each
        PageMetaData pageMetaData = new PageMetaData();
        pageMetaData.setNumber(selectedPosition / VodListRowPresenter.ITEMS_ON_PAGE);
        pageMetaData.setTotalPages(loadablePageCount);
        pageMetaData.setTotalElements(loadableTotalElements);
        pageMetaData.setNumberOfElements(VodListRowPresenter.ITEMS_ON_PAGE);
        return pageMetaData;
    }

    /**
     * For the main row: with a stored search, the stored category is reset to 0 and 0 is sent;
     * with no search, the stored search is set to empty and the stored category is sent. The whole
     * main row is copied and sent with the page metadata of the selected movie's position.
     */
    VodRowItem.ClickPlayControlListener clickPlayControlListener = new VodRowItem.ClickPlayControlListener() {
        @Override
        public void clickPlayControl(boolean showTrailers, View clickedView) {
            String search = UtilsCore.getCurrentVodSearch(getContext());
            long categoryId = 0;
            if(search != null && !search.isEmpty()) {
                UtilsCore.saveCurrentVodCategory(getContext(), 0);
            } else {
                UtilsCore.saveCurrentVodSearch(getContext(), "");
                categoryId = UtilsCore.getCurrentVodCategory(getContext());
            }
            ArrayList<Vod> vodList = new ArrayList<>();
            for (Object vod : vodObjectsAdapter.unmodifiableList()) {
                vodList.add((Vod) vod);
            }

            VodPlayActivity.moveToVodPlayScreen(getContext(), showTrailers, vodList, selectedVod, categoryId, search,
                    getPageMeta(vodList.indexOf(selectedVod)), 1);
        }
    };

    /**
     * Uses the same search and category rule as the play listener. With category 0 and no search,
     * the preview gets the selected movie followed by the popular list; otherwise it gets the
     * selected movie with the category id and search instead of a list.
     */
    private VodRowItem.ClickDetailControlListener clickDetailControlListener = new VodRowItem.ClickDetailControlListener() {

        @Override
        public void clickDetailControl(View clickedView) {
            Context context = getContext();
            String search = UtilsCore.getCurrentVodSearch(context);
            long categoryId = 0;
            ArrayList<Vod> vodList = new ArrayList<>();
            if(search != null && !search.isEmpty()) {
                UtilsCore.saveCurrentVodCategory(context, 0);
            } else {
                UtilsCore.saveCurrentVodSearch(context, "");
                categoryId = UtilsCore.getCurrentVodCategory(getContext());
            }

            if((categoryId == 0) && (search == null || search.isEmpty())) {
                vodList.add(selectedVod);
                vodList.addAll(popularList);
                VodPreviewStbActivity.moveToVodPreview(getContext(), true, vodList, selectedVod);
            } else {
                for (Object vod : vodObjectsAdapter.unmodifiableList()) {
                    vodList.add((Vod) vod);
                }
                VodPreviewStbActivity.moveToVodPreview(context, selectedVod, categoryId, search);
            }
        }
    };

    /**
     * The last-watched and popular listeners pass their row's backing list as it is, with no
     * search or category handling.
     */
    VodRowItem.ClickPlayControlListener lastWatchedClickPlayControlListener = new VodRowItem.ClickPlayControlListener() {
        @Override
        public void clickPlayControl(boolean showTrailers, View clickedView) {
            VodPlayActivity.moveToVodPlayScreen(getContext(), showTrailers, watchedList, selectedVod, 1);
        }
    };

    private VodRowItem.ClickDetailControlListener lastWatchedClickDetailControlListener = new VodRowItem.ClickDetailControlListener() {
        @Override
        public void clickDetailControl(View clickedView) {
            VodPreviewStbActivity.moveToVodPreview(getContext(), true, watchedList, selectedVod);
        }
    };

    VodRowItem.ClickPlayControlListener popularClickPlayControlListener = new VodRowItem.ClickPlayControlListener() {
        @Override
        public void clickPlayControl(boolean showTrailers, View clickedView) {
            VodPlayActivity.moveToVodPlayScreen(getContext(), showTrailers, popularList, selectedVod, 1);
        }
    };

    private VodRowItem.ClickDetailControlListener popularClickDetailControlListener = new VodRowItem.ClickDetailControlListener() {
        @Override
        public void clickDetailControl(View clickedView) {
            VodPreviewStbActivity.moveToVodPreview(getContext(), true, popularList, selectedVod);
        }
    };

    /**
     * Every row holds only Vod items, so the cast holds; a null item sets selectedVod to null.
     */
    private OnItemViewSelectedListener itemViewSelectedListener = new OnItemViewSelectedListener() {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            selectedVod = (Vod) item;
        }
    };
}
