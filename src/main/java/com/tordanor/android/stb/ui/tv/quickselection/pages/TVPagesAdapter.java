/*
 * Holds only a page count and the index of the marked page; each row's label is derived from its
 * position. setPageCount rebuilds every row, setSelectedPage rebinds rows in place, and a click
 * hands the row's position, which is the page number, to the listener.
 */
package com.tordanor.android.stb.ui.tv.quickselection.pages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordanor.android.stb.R;

/**
 * The page column beside the channel grid: one entry per page, the shown page marked; OK jumps to
 * a page (numbered from 0).
 */
public class TVPagesAdapter extends RecyclerView.Adapter<TVPagesAdapter.PageViewHolder> {
    private int pageCount;
    private int selectedPage;
    private OnPageClickListener onPageClickListener;

    /**
     * A full reset is needed here because the number of rows changes.
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        notifyDataSetChanged();
    }

    public void setSelectedPage(int selectedPage) {
        this.selectedPage = selectedPage;
        // Rebinds the entries in place, so that a focused entry keeps the focus.
        notifyItemRangeChanged(0, pageCount, selectedPage);
    }

    public void setOnPageClickListener(OnPageClickListener onPageClickListener) {
        this.onPageClickListener = onPageClickListener;
    }

    @Override
    public int getItemCount() {
        return pageCount;
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PageViewHolder((TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.stb_tv_page_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(String.valueOf(position + 1));
        holder.itemView.setSelected(position == selectedPage);
    }

    class PageViewHolder extends RecyclerView.ViewHolder {
        PageViewHolder(TextView itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is dropped while the position is NO_POSITION, for example between
                    // a data change and the next layout.
                    if (onPageClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onPageClickListener.onPage(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface OnPageClickListener {
        void onPage(int page);
    }
}
