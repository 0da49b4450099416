/*
 * Row presenter for the movie rows. It gives every row's grid aligned focus scrolling and attaches
 * a paging scroll listener only to the main row, the one with id FIRST_VOD_GRID_ID. On each scroll
 * the listener takes the first and last visible positions, turns each into page numbers with
 * ITEMS_ON_PAGE and reports them to the one registered load listener.
 */
package com.tordanor.android.stb.ui.vod.start.grid;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;

import com.tordanor.android.core.ui.common.pagination.DataLoader;
import com.tordanor.android.stb.ui.common.lean.RecyclerViewPositionHelper;

public class VodListRowPresenter extends ListRowPresenter {

	private static final int WINDOW_ALIGNMENT_OFFSET_PERCENT = 40;

	/**
	 * Items on a page of movies. The movie rows request their pages in this size and count their
	 * page metadata with it.
	 */
	public static final int ITEMS_ON_PAGE = 15;

	/**
	 * One listener instance is shared by every bound main row, so it tracks only the grid of the
	 * main row bound last.
	 */
	private RecyclerViewDataLoaderScroll recyclerViewDataLoaderScroll = new RecyclerViewDataLoaderScroll();

	public VodListRowPresenter(int zoomFactor) {
		super(zoomFactor);
	}

	@Override
	protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
		ListRowPresenter.ViewHolder viewHolder = (ListRowPresenter.ViewHolder) super.createRowViewHolder(parent);
		// Focus scrolling keeps the focused card aligned at 40 percent of the grid's width instead
		// of letting it drift to the edge.
		viewHolder.getGridView().setFocusScrollStrategy(BaseGridView.FOCUS_SCROLL_ALIGNED);
		viewHolder.getGridView().setHasFixedSize(true);
		viewHolder.getGridView().setWindowAlignmentOffsetPercent(WINDOW_ALIGNMENT_OFFSET_PERCENT);
		return viewHolder;
	}

	@Override
	protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
		super.onBindRowViewHolder(holder, item);
		// Only the main row loads pages; the other rows bind without the listener.
		if(holder.getRow().getId() == VodListFragment.FIRST_VOD_GRID_ID) {
			ViewHolder viewHolder = (ViewHolder) holder;
			recyclerViewDataLoaderScroll.setRecyclerView(viewHolder.getGridView());
			viewHolder.getGridView().addOnScrollListener(recyclerViewDataLoaderScroll);
		}
	}


	@Override
	protected void onUnbindRowViewHolder(RowPresenter.ViewHolder holder) {
		// The row is read first, because the parent's unbind clears it.
		Row row = holder.getRow();
		super.onUnbindRowViewHolder(holder);
		if(row.getId() == VodListFragment.FIRST_VOD_GRID_ID) {
			ViewHolder viewHolder = (ViewHolder) holder;
			viewHolder.getGridView().removeOnScrollListener(recyclerViewDataLoaderScroll);
		}
	}

	/**
	 * Only one listener is kept: each call replaces the previous one.
	 */
	public void addOnLoadListener(DataLoader.OnLoadListener onLoadEvent) {
		recyclerViewDataLoaderScroll.setOnLoadListener(onLoadEvent);
	}

	public void removeOnLoadListener(DataLoader.OnLoadListener onLoadEvent) {
		recyclerViewDataLoaderScroll.setOnLoadListener(null);
	}

	private class RecyclerViewDataLoaderScroll extends RecyclerView.OnScrollListener {
		RecyclerViewPositionHelper recyclerViewHelper = new RecyclerViewPositionHelper();
		private DataLoader.OnLoadListener onLoadListener;

		RecyclerViewDataLoaderScroll() {
		}

		void setOnLoadListener(DataLoader.OnLoadListener onLoadListener) {
			this.onLoadListener = onLoadListener;
		}

		void setRecyclerView(RecyclerView recyclerView) {
			recyclerViewHelper.setRecyclerView(recyclerView);
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		}

 		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			// Both edges are checked so scrolling either way requests the neighbouring pages.
			int position = recyclerViewHelper.findLastVisibleItemPosition();
			generateOnLoadEvent(position);
			position = recyclerViewHelper.findFirstVisibleItemPosition();
			generateOnLoadEvent(position);
			Log.d("keeper", " onScroll " + position + "  " + recyclerView.getChildAdapterPosition(recyclerView.getFocusedChild()));
		}

		private void generateOnLoadEvent(int position) {
			Log.d("keeper", "generateOnLoadEvent position = " + position);

			// Example: position 47 gives 47 / 15 = 3, so nextPage 4 and prevPage 2. A position of
			// -1 gives nextPage 1 and prevPage -1. The check below never sends page 0 as a
			// previous page, and nextPage is sent with no upper bound check.
			int nextPage = position / ITEMS_ON_PAGE + 1;

			int prevPage = position / ITEMS_ON_PAGE - 1;

			if (onLoadListener != null) {
				onLoadListener.OnLoadEvent(nextPage);
				if(prevPage > 0) {
					onLoadListener.OnLoadEvent(prevPage);
				}
			}

			Log.d("keeper", "generateOnLoadEvent nextPage = " + nextPage + " prevPage= " + prevPage);
		}
	}
}
