/*
 * Base page showing a single headed row of items: setupRows, run from onCreate, builds a root
 * adapter holding one ListRow whose item adapter subclasses fill in refreshData. Data is refilled
 * on each resume, after which the page is hidden while that adapter is empty. Clicks always, and
 * selections once a caption view is set, are forwarded to the abstract hooks.
 */
package com.tordanor.android.stb.ui.main.menu.pages.base;

import android.content.Context;
import android.os.Bundle;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.stb.db.DBHelper;

public abstract class BaseRowSupportPageFragment extends RowsSupportFragment {
    protected DBHelper dbHelper;

    protected ArrayObjectAdapter arrayObjectAdapter;
    protected BaseRowPresenter baseRowPresenter;
    protected TextView selectedCaption;

    /**
     * Listener that ignores selection changes; it is only given to the presenter when
     * setChannelCaptionTextView runs.
     */
    BaseRowItem.OnSelectedItem onSelectedItem = new BaseRowItem.OnSelectedItem() {
        @Override
        public void onSelectedItem(boolean isSelected) {
        }
    };

    OnItemViewSelectedListener onItemViewSelectedListener = (itemViewHolder, item, rowViewHolder, row) -> {
        // Selection events without an item are dropped, while clicks are forwarded even when the
        // item is null.
        if (item != null) {
            onRowItemSelected(item);
        }
    };

    OnItemViewClickedListener onItemViewClickedListener = (itemViewHolder, item, rowViewHolder, row) -> {
        onRowItemClicked(item);
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupRows();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null)
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Done here because the grid view only exists after super.onCreateView has built it.
        alignRowsToTop(getVerticalGridView());
    }

    /**
     * Keeps a row's top, its header, at the grid's top edge.
     */
    public static void alignRowsToTop(VerticalGridView rows) {
        // NO_ID aligns on the row view itself rather than on a child, and the zero percentages put
        // that edge at offset zero of both item and window.
        rows.setItemAlignmentViewId(View.NO_ID);
        rows.setItemAlignmentOffsetPercent(0);
        rows.setWindowAlignmentOffsetPercent(0);
    }

    public void setupRows() {
        // Uses getContext(), so the fragment must already be attached; the helper gets the
        // application context, not the activity.
        dbHelper = new DBHelper(getContext().getApplicationContext());

        BaseListPresenter listPresenter = new BaseListPresenter(1);
        listPresenter.setNumRows(1);
        listPresenter.enableChildRoundedCorners(true);
        ArrayObjectAdapter arrayObjectAdapterRoot = new ArrayObjectAdapter(listPresenter);

        baseRowPresenter = createRowPresenter(getContext());

        arrayObjectAdapter = new ArrayObjectAdapter(baseRowPresenter);

        final HeaderItem headerItem = new HeaderItem(getHeaderString());
        ListRow listRow = new ListRow(headerItem, arrayObjectAdapter);

        arrayObjectAdapterRoot.add(listRow);
        setAdapter(arrayObjectAdapterRoot);

        // refreshData runs here and again in onResume on first display, so an implementation that
        // only appends would fill the row twice.
        refreshData();
        setOnItemViewClickedListener(onItemViewClickedListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
        refreshVisibility();
    }

    protected void refreshVisibility() {
        if (getView() != null) {
            if (arrayObjectAdapter.size() > 0)
                getView().setVisibility(View.VISIBLE);
            else
                getView().setVisibility(View.INVISIBLE);
        }
    }

    public abstract void onRowItemClicked(Object item);

    public abstract void onRowItemSelected(Object item);

    public void setChannelCaptionTextView(TextView channelCaptionTextView) {
        this.selectedCaption = channelCaptionTextView;
        // Requires setupRows to have run, since baseRowPresenter is created there.
        baseRowPresenter.setOnSelectedItem(onSelectedItem);
        setOnItemViewSelectedListener(onItemViewSelectedListener);
    }

    public TextView getSelectedCaption() {
        return this.selectedCaption;
    }

    public DBHelper getDbHelper() {
        return dbHelper;
    }

    public abstract void refreshData();

    public abstract String getHeaderString();

    public abstract BaseRowPresenter createRowPresenter(Context context);
}
