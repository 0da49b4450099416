/*
 * Hosts a leanback VerticalGridPresenter inside a platform Fragment. newInstance stores the grid
 * settings in the arguments. onCreateView reads them to build the presenter and the padded grid,
 * then binds the grid to one ArrayObjectAdapter kept for the fragment's life. Calls that set the
 * presenter or the data go to that adapter, and the click listener is stored in a field, so all of
 * them work before or after the view exists. getGridView returns null whenever no view exists.
 */
package com.tordanor.android.stb.ui.common.lean;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.SinglePresenterSelector;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.VerticalGridView;

import java.util.List;

/**
 * A leanback vertical grid in a platform fragment. Its item presenter, click listener and data may
 * be set before its view exists; they are applied when it is made. setNewData copies the list.
 */
public class VerticalFragment extends Fragment {
    /**
     * Argument keys written by newInstance and read in onCreateView.
     */
    private static final String ARG_COLUMNS = "ARG_COLUMNS";
    private static final String ARG_ZOOM_FACTOR = "ARG_ZOOM_FACTOR";
    private static final String ARG_PADDING_LEFT_RIGHT = "ARG_PADDING_LEFT_RIGHT";
    private static final String ARG_PADDING_TOP_BOTTOM = "ARG_PADDING_TOP_BOTTOM";
    private static final String ARG_FOCUS_DIMMER = "ARG_FOCUS_DIMMER";

    /**
     * Made once with the fragment and bound to each new view, so data set earlier survives when
     * the view is made again.
     */
    private final ArrayObjectAdapter adapter = new ArrayObjectAdapter();
    private VerticalGridPresenter gridPresenter;
    private VerticalGridPresenter.ViewHolder gridViewHolder;
    /**
     * Kept so a listener set before onCreateView still reaches the presenter made there.
     */
    private OnItemViewClickedListener onItemViewClickedListener;

    /**
     * @param useFocusDimmer 1 dims the rows without focus, 0 does not
     */
    public static VerticalFragment newInstance(int numberOfColumns, int focusZoomFactor, int paddingLeftRight,
                                               int paddingTopBottom, int useFocusDimmer) {
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMNS, numberOfColumns);
        // focusZoomFactor goes straight to VerticalGridPresenter, so it takes leanback's
        // FocusHighlight zoom constants.
        args.putInt(ARG_ZOOM_FACTOR, focusZoomFactor);
        args.putInt(ARG_PADDING_LEFT_RIGHT, paddingLeftRight);
        args.putInt(ARG_PADDING_TOP_BOTTOM, paddingTopBottom);
        args.putInt(ARG_FOCUS_DIMMER, useFocusDimmer);
        VerticalFragment fragment = new VerticalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setItemPresenter(Presenter presenter) {
        // One presenter serves every item, present and added later.
        adapter.setPresenterSelector(new SinglePresenterSelector(presenter));
    }

    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        onItemViewClickedListener = listener;
        // Before onCreateView there is no presenter yet, and the stored field covers that case.
        if (gridPresenter != null) {
            gridPresenter.setOnItemViewClickedListener(listener);
        }
    }

    public void setNewData(List<?> data) {
        // Clears the adapter and adds the items at index 0. The adapter keeps its own items, so
        // later changes to the caller's list do not show.
        adapter.clear();
        adapter.addAll(0, data);
    }

    public VerticalGridView getGridView() {
        // Null before onCreateView and after onDestroyView.
        return gridViewHolder != null ? gridViewHolder.getGridView() : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Any non-zero dimmer argument turns dimming on.
        gridPresenter = new VerticalGridPresenter(args.getInt(ARG_ZOOM_FACTOR), args.getInt(ARG_FOCUS_DIMMER) != 0);
        gridPresenter.setNumberOfColumns(args.getInt(ARG_COLUMNS));
        gridPresenter.setOnItemViewClickedListener(onItemViewClickedListener);
        // The container is built in code with no layout file; the grid's view is added to it
        // below.
        FrameLayout root = new FrameLayout(inflater.getContext());
        gridViewHolder = gridPresenter.onCreateViewHolder(root);
        int paddingLeftRight = args.getInt(ARG_PADDING_LEFT_RIGHT);
        int paddingTopBottom = args.getInt(ARG_PADDING_TOP_BOTTOM);
        gridViewHolder.getGridView().setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
        root.addView(gridViewHolder.view);
        // Binding the adapter last shows any data set before the view existed.
        gridPresenter.onBindViewHolder(gridViewHolder, adapter);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so getGridView returns null and the fragment does not hold the old view after it
        // is gone.
        gridViewHolder = null;
    }
}
