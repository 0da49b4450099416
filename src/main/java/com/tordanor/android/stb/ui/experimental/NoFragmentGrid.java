/*
 * Hosts a leanback vertical grid directly inside a view, with no fragment. Construction inflates a
 * layout whose dock frame will receive the grid, setGridPresenter creates the grid view holder
 * inside that dock, and setAdapter stores the data. Whichever of the two comes second triggers the
 * bind, because updateAdapter binds only once a holder exists. Detaching from the window drops the
 * holder, after which new adapters are stored but not bound.
 */
package com.tordanor.android.stb.ui.experimental;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.VerticalGridPresenter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.tordanor.android.stb.R;

public class NoFragmentGrid extends FrameLayout {
    /**
     * Null until setGridPresenter runs, and null again after the view is detached.
     */
    VerticalGridPresenter.ViewHolder mGridViewHolder;
    private VerticalGridPresenter mGridPresenter;
    private ObjectAdapter mAdapter;
    FrameLayout gridDock;


    public NoFragmentGrid(@NonNull Context context) {
        this(context, null);
    }

    public NoFragmentGrid(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoFragmentGrid(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NoFragmentGrid(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context);
    }

    public void initComponent(Context context) {
        // Inflated with this view as parent, so the dock frame becomes a child and can be found on
        // the next line.
        LayoutInflater.from(context).inflate(R.layout.stb_experimental_grid, this);
        gridDock = (FrameLayout) findViewById(R.id.browse_grid_dock);
    }

    public void setGridPresenter(VerticalGridPresenter gridPresenter) {
        if (gridPresenter == null) {
            throw new IllegalArgumentException("Grid presenter may not be null");
        }
        mGridPresenter = gridPresenter;
        // Each call creates and adds a new grid view, so calling it twice leaves two grids in the
        // dock.
        mGridViewHolder = mGridPresenter.onCreateViewHolder(gridDock);
        gridDock.addView(mGridViewHolder.view);
        updateAdapter();
    }

    public void setAdapter(ObjectAdapter adapter) {
        mAdapter = adapter;
        updateAdapter();
    }

    public ObjectAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mGridViewHolder = null;
    }

    private void updateAdapter() {
        if (mGridViewHolder != null) {
            mGridPresenter.onBindViewHolder(mGridViewHolder, mAdapter);
        }
    }
}
