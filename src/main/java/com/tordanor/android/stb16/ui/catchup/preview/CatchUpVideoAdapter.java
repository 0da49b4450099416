/*
 * Shows a list of catch-up recordings in a RecyclerView, one row each, with the name and time or
 * the time alone, and lifts the focused row upward. setVideos replaces the list and sorts it by
 * the recordings' natural order. It then moves the restored position onto the recording last
 * passed to setPlayedCatchUpVideo, or to 0, and refreshes the rows. That marker is used by one
 * setVideos call and then dropped. Selection itself is kept by the superclass, and
 * getSelectedVideo maps its position back into the sorted list.
 */
package com.tordanor.android.stb16.ui.catchup.preview;

import android.content.Context;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.stb16.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class CatchUpVideoAdapter extends CatchUpAbsAdapter<CatchUpVideoAdapter.ViewHolder> {
    private final Context context;
    private final List<CatchupHelper> videoList;

    /**
     * Matching uses equals, and a recording not in the list gives -1.
     */
    int getVideoPosition(CatchupHelper video) {
        return videoList.indexOf(video);
    }

    CatchUpVideoAdapter(Context context, View.OnClickListener onSelected) {
        super(onSelected);
        this.context = context;

        videoList = new ArrayList<>();
    }

    /**
     * addAll copies the references into this adapter's own list, so later changes to the caller's
     * list do not show here. Sorting needs CatchupHelper elements that are mutually comparable.
     */
    void setVideos(List<CatchupHelper> newVideos) {
        videoList.clear();
        videoList.addAll(newVideos);
        Collections.sort(videoList);

        // This runs after sorting so the restored index points into the sorted order, and before
        // the refresh so the new rows bind with it.
        selectJustPlayedVideo();
        notifyDataSetChanged();
    }

    private void selectJustPlayedVideo() {
        // Position 0 is the default, even when the list is empty.
        setRestoredPosition(0);

        if (justPlayedVideo != null) {
            int lastVideo = videoList.indexOf(justPlayedVideo);
            if (lastVideo != -1)
                setRestoredPosition(lastVideo);
        }

        // The marker is used once, so a later setVideos without a new marker goes back to position
        // 0.
        justPlayedVideo = null;
    }

    private CatchupHelper justPlayedVideo;

    void setPlayedCatchUpVideo(CatchupHelper playedCatchUpVideo) {
        this.justPlayedVideo = playedCatchUpVideo;
    }

    CatchupHelper getSelectedVideo() {
        // On an empty list this get throws whatever position is selected.
        return videoList.get(getSelectedPosition());
    }

    @Override
    void clear() {
        videoList.clear();
        super.clear();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.stb16_catch_up_video_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final CatchupHelper catchupHelper = videoList.get(position);

        // A name counts as missing when it is null, empty or the literal "N/A".
        boolean hasName = catchupHelper.getName() != null && !catchupHelper.getName().isEmpty() && !catchupHelper.getName().equals("N/A");
        // Row layouts come in two shapes: one with a name-and-time group plus a time-only text,
        // and one with just the name and time texts. The null checks choose between them.
        if (!hasName && holder.nameAndTimeLayout != null && holder.timeOnlyTv != null) {
            holder.nameAndTimeLayout.setVisibility(View.GONE);
            holder.timeOnlyTv.setVisibility(View.VISIBLE);
            holder.timeOnlyTv.setText(DateFormatUtils.formCatchUpTimeString(catchupHelper));
        } else if (!hasName) {
            holder.nameTv.setVisibility(View.GONE);
            holder.timeTv.setText(DateFormatUtils.formCatchUpTimeString(catchupHelper));
        } else {
            // Visibility is set back because holders are recycled, and a row that earlier had no
            // name would otherwise keep its name hidden.
            if (holder.nameAndTimeLayout != null && holder.timeOnlyTv != null) {
                holder.nameAndTimeLayout.setVisibility(View.VISIBLE);
                holder.timeOnlyTv.setVisibility(View.GONE);
            } else {
                holder.nameTv.setVisibility(View.VISIBLE);
            }

            holder.timeTv.setText(DateFormatUtils.formCatchUpTimeString(catchupHelper));

            holder.nameTv.setText(catchupHelper.getName());
        }
        Log.d("SELECTED", "Position " + position);
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameTv;
        final TextView timeTv;

        @Nullable
        final View nameAndTimeLayout;
        @Nullable
        final TextView timeOnlyTv;

        public ViewHolder(View itemView) {
            super(itemView);

            nameTv = (TextView) itemView.findViewById(R.id.catch_up_item_name);
            timeTv = (TextView) itemView.findViewById(R.id.catch_up_item_time);

            // These two stay null when the inflated row has no such ids, which selects the plain
            // layout.
            nameAndTimeLayout = itemView.findViewById(R.id.catch_up_item_name_and_time);
            timeOnlyTv = (TextView) itemView.findViewById(R.id.catch_up_item_time_only);

            itemView.setOnFocusChangeListener(onFocusChangeListener);
        }
    }

    /**
     * One listener is shared by all rows. A focused row moves up by the shift dimension, and
     * losing focus puts it back at 0.
     */
    private final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                view.setTranslationY(-context.getResources().getDimensionPixelSize(R.dimen.stb16_catch_up_list_video_top_shift));
            } else {
                view.setTranslationY(0f);
            }
        }
    };
}
