/*
 * Base adapter that records the last clicked row and can focus a chosen row when it is next bound.
 * Subclasses call super.onBindViewHolder to get both the click handling and the focus request.
 * setRestoredPosition marks a row, and the next bind of that row asks for focus and drops the
 * mark. clear returns to row 0 with no restore pending.
 */
package com.tordanor.android.stb16.ui.catchup.preview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list that remembers the row last clicked, and focuses a restored row when it is shown again.
 */
abstract class CatchUpAbsAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final View.OnClickListener onSelected;
    /**
     * 0 at start and after clear, so a read before any click gives the first row.
     */
    private int selectedPosition;
    private int restoredPosition = RecyclerView.NO_POSITION;

    CatchUpAbsAdapter(View.OnClickListener onSelected) {
        this.onSelected = onSelected;
    }

    /**
     * The row to select and focus on its next bind.
     */
    void setRestoredPosition(int position) {
        restoredPosition = position;
        selectedPosition = position;
    }

    int getSelectedPosition() {
        return selectedPosition;
    }

    void clear() {
        selectedPosition = 0;
        restoredPosition = RecyclerView.NO_POSITION;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not at bind time, so a row that moved since
                // binding reports where it is now.
                selectedPosition = holder.getAdapterPosition();
                onSelected.onClick(v);
            }
        });
        if (position == restoredPosition) {
            // The mark is dropped first, so later rebinds of the same row do not take the focus
            // again.
            restoredPosition = RecyclerView.NO_POSITION;
            // Posted, so the request runs after the current bind and layout, once the view is in
            // place.
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    holder.itemView.requestFocus();
                }
            });
        }
    }
}
