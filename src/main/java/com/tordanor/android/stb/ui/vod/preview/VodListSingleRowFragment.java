/*
 * Shows related videos in a single leanback row and reports focus changes and clicks to a
 * VodItemChoseListener. As a DataKeeper it receives pages of Content<Vod>, taking the total page
 * and element counts from the first page. As a DataLoader it passes load listeners on to the row
 * presenter. On a click it hands the listener the last selected vod, a copy of all items in the
 * row, and page metadata derived from that vod's position.
 */
package com.tordanor.android.stb.ui.vod.preview;

import android.os.Bundle;
import android.view.View;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseOnItemViewClickedListener;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.tordanor.android.core.data.Content;
import com.tordanor.android.core.data.PageMetaData;
import com.tordanor.android.core.data.Vod;
import com.tordanor.android.core.ui.common.pagination.DataKeeper;
import com.tordanor.android.core.ui.common.pagination.DataLoader;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.main.menu.pages.base.BaseRowSupportPageFragment;
import com.tordanor.android.stb.ui.main.menu.pages.vod.VodPopularRowPresenter;
import com.tordanor.android.stb.ui.vod.start.grid.VodListRowPresenter;
import com.tordanor.android.stb.ui.vod.start.grid.VodObjectsAdapter;

import java.util.ArrayList;
import java.util.List;

public class VodListSingleRowFragment extends RowsSupportFragment implements DataKeeper<Content<Vod>>, DataLoader {
    public static final long FIRST_VOD_GRID_ID = 0;

    VodListRowPresenter listRowPresenter;
    VodObjectsAdapter vodObjectsAdapter;

    private Vod selectedVod;
    private VodItemChoseListener vodItemChoseListener;

    /**
     * Totals are taken from the first page added to an empty adapter, and getPageMeta copies them
     * into every PageMetaData it reports.
     */
    private int loadablePageCount;
    private int loadableTotalElements;

    public VodListSingleRowFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rows and adapters are built here. addMediaData, clearData and the load listener methods
        // fail on a null adapter or presenter if called before onCreate.
        setupRows();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseRowSupportPageFragment.alignRowsToTop(getVerticalGridView());
    }

    public void setupRows() {
        listRowPresenter = new VodListRowPresenter(1);
        listRowPresenter.enableChildRoundedCorners(true);
        ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(listRowPresenter);

        VodPopularRowPresenter vodListPresenter = new VodPopularRowPresenter(getContext());

        vodObjectsAdapter = new VodObjectsAdapter(vodListPresenter);

        HeaderItem columnHeader = new HeaderItem(getString(R.string.stb_vod_related_movies));
        ListRow listRow = new ListRow(FIRST_VOD_GRID_ID, columnHeader, vodObjectsAdapter);

        rowsAdapter.add(listRow);

        setAdapter(rowsAdapter);

        setOnItemViewClickedListener(itemClickListener);
        setOnItemViewSelectedListener(itemViewSelectedListener);
    }

    private OnItemViewSelectedListener itemViewSelectedListener = new OnItemViewSelectedListener() {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Remembers the focused item; the click listener below uses this instead of its own
            // item argument.
            selectedVod = (Vod) item;
            if (vodItemChoseListener != null) {
                vodItemChoseListener.onItemSelect((Vod) item);
            }
        }
    };

    private BaseOnItemViewClickedListener itemClickListener = new BaseOnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Object row) {
            // Passes selectedVod, the item from the last selection callback, not item.
            chooseVod(selectedVod);
        }
    };

    /**
     * Hands the listener the vod with the row's items and its page metadata, as a click on it does.
     */
    public void chooseVod(Vod vod) {
        if (vodItemChoseListener != null) {
            ArrayList<Vod> vodList = new ArrayList<>();
            for (Object adapterItem : vodObjectsAdapter.unmodifiableList()) {
                vodList.add((Vod) adapterItem);
            }

            // indexOf returns -1 if the vod is null or absent. -1 / 15 is 0 in integer
            // division, so page 0 is reported.
            vodItemChoseListener.onItemClick(vod, vodList, getPageMeta(vodList.indexOf(vod)));
        }
    }

    @Override
    public void addMediaData(Content<Vod> data) {
        // Totals are read only while the adapter is empty, that is for the first page or the first
        // one after clearData. Later pages leave them unchanged.
        if (vodObjectsAdapter.size() == 0) {
            PageMetaData pageMetaData = PageMetaData.createFormContent(data);
            loadablePageCount = pageMetaData.getTotalPages();
            loadableTotalElements = pageMetaData.getTotalElements();
        }
        vodObjectsAdapter.addMediaData(data);

    }

    public void addMediaData(List<Vod> data) {
        // Appends at the end without updating the page totals.
        vodObjectsAdapter.addAll(vodObjectsAdapter.size(), data);
    }

    public void setVodItemChoseListener(VodItemChoseListener vodItemChoseListener) {
        this.vodItemChoseListener = vodItemChoseListener;
    }

    public void clearData() {
        // Emptying the adapter makes the next Content page reset the totals.
        vodObjectsAdapter.clear();
    }

    @Override
    public void loadFinish() {

    }

    @Override
    public void addOnLoadListener(OnLoadListener onLoadEvent) {
        // Load listeners are held by the row presenter rather than by this fragment.
        listRowPresenter.addOnLoadListener(onLoadEvent);
    }

    @Override
    public void removeOnLoadListener(OnLoadListener onLoadEvent) {
        listRowPresenter.removeOnLoadListener(onLoadEvent);
    }

    /**
     * The page number is the integer quotient of the position and ITEMS_ON_PAGE, so position 2 *
     * ITEMS_ON_PAGE + 3 gives page 2. The element count is always the full page size, even for a
     * short last page.
     */
    private PageMetaData getPageMeta(int selectedPosition) {
        PageMetaData pageMetaData = new PageMetaData();
        pageMetaData.setNumber(selectedPosition / VodListRowPresenter.ITEMS_ON_PAGE);
        pageMetaData.setTotalPages(loadablePageCount);
        pageMetaData.setTotalElements(loadableTotalElements);
        pageMetaData.setNumberOfElements(VodListRowPresenter.ITEMS_ON_PAGE);

        return pageMetaData;
    }

    /**
     * onItemSelect fires on each focus change with the focused vod. onItemClick fires on a click
     * or a call to chooseVod.
     */
    public interface VodItemChoseListener {
        public void onItemClick(Vod vod, ArrayList<Vod> list, PageMetaData pageMetaData);

        public void onItemSelect(Vod vod);
    }
}
