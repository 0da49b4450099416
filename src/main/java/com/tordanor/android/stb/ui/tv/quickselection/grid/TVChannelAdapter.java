/*
 * Feeds the quick selection's channel grid from a ChannelStorage that holds the channel list, an
 * optional name filter and later channel updates. setMedia loads the list and the id of the
 * playing channel. setSearch and addMediaData change the storage and redraw every row, and all
 * positions are read back through storage.getChannel. A row that gains focus reports its channel
 * through FocusChanged. So does a row rebound while it already holds focus. A click asks the
 * switch listener to change channel and then hides the grid. Each callback is skipped while it is
 * null, so setListeners has to run before input is expected.
 */
package com.tordanor.android.stb.ui.tv.quickselection.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.epg.ChannelsAdapter;
import com.tordanor.android.core.mvp.tv.ChannelStorage;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.tv.TVActivity;

import java.util.List;
import java.util.Map;

/**
 * The quick selection's channel grid: number and name per channel, the playing one marked. A
 * focused channel shows its programmes; OK switches to it and closes the panel.
 */
public class TVChannelAdapter extends RecyclerView.Adapter<TVChannelAdapter.ChannelViewHolder> implements ChannelsAdapter {
    /**
     * Page size used by positionToPage: positions 0 to 14 are page 0, 15 to 29 page 1, and so on.
     */
    public static final int ITEMS_ON_PAGE = 15;

    private final ChannelStorage storage = new ChannelStorage();
    private final Context context;
    /**
     * The playing channel is matched by id, not by position, so the mark stays right after a
     * filter or a new list as long as that id is still present.
     */
    private long selectedChannelId;
    private TVActivity.ChannelSwitchListener channelSwitchListener;
    private HideGridListener hideGridListener;
    private FocusChanged focusChanged;

    public TVChannelAdapter(Context context) {
        this.context = context;
    }

    public void setMedia(List<TVChannel> channels, long currentChannelId) {
        storage.setChannels(channels);
        selectedChannelId = currentChannelId;
        notifyDataSetChanged();
    }

    public void setListeners(TVActivity.ChannelSwitchListener channelSwitchListener, HideGridListener hideGridListener, FocusChanged focusChanged) {
        this.channelSwitchListener = channelSwitchListener;
        this.hideGridListener = hideGridListener;
        this.focusChanged = focusChanged;
    }

    /**
     * Shows only the channels whose name holds the text; an empty text shows all.
     */
    public void setSearch(String search) {
        // An empty string becomes null, so the storage only ever receives null or non-empty text.
        storage.setFilter(search == null || search.isEmpty() ? null : search);
        notifyDataSetChanged();
    }

    /**
     * Every row is rebound because the previously marked row's position is not kept, and both the
     * old and the new mark must be redrawn.
     */
    public void changeSelection(TVChannel channel) {
        selectedChannelId = channel.getId();
        notifyDataSetChanged();
    }

    @Override
    public TVChannel getChannelByAdapterPosition(int position) {
        return storage.getChannel(position);
    }

    @Override
    public int positionToPage(int position) {
        // Integer division: position 44 gives 44 / 15 = page 2.
        return position / ITEMS_ON_PAGE;
    }

    @Override
    public void addMediaData(Map<Integer, TVChannel> channels) {
        // Every row is redrawn after the storage takes the update, so rows already on screen show
        // the new channel data.
        storage.updateChannels(channels);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return storage.getChannelsSize();
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChannelViewHolder(LayoutInflater.from(context).inflate(R.layout.stb_tv_channel_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        TVChannel channel = storage.getChannel(position);
        holder.number.setText(String.valueOf(channel.getChannelNumber()));
        holder.name.setText(channel.getName());
        // Only the row whose channel id equals selectedChannelId is drawn selected; every other
        // row is reset, which matters because holders are reused.
        holder.itemView.setSelected(channel.getId() == selectedChannelId);
        // A rebind after a search or an update gives a focused row a new channel without any focus
        // change event, so the listener is told here to keep the shown programmes in step.
        if (holder.itemView.hasFocus() && focusChanged != null) {
            focusChanged.focusChanged(channel);
        }
    }

    class ChannelViewHolder extends RecyclerView.ViewHolder {
        final TextView number;
        final TextView name;

        ChannelViewHolder(View itemView) {
            super(itemView);
            number = (TextView) itemView.findViewById(R.id.tv_channel_item_number);
            name = (TextView) itemView.findViewById(R.id.tv_channel_item_name);
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // getAdapterPosition is NO_POSITION while the data has changed but not yet
                    // been laid out, so the event is dropped rather than reading the storage at
                    // -1.
                    int position = getAdapterPosition();
                    if (hasFocus && focusChanged != null && position != RecyclerView.NO_POSITION) {
                        focusChanged.focusChanged(storage.getChannel(position));
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && channelSwitchListener != null) {
                        // The switch is requested first and the grid hidden after it. Without a
                        // switch listener the click does nothing, so the grid stays open as well.
                        channelSwitchListener.switchOnChannel(storage.getChannel(position), true);
                        if (hideGridListener != null) {
                            hideGridListener.hideGrid();
                        }
                    }
                }
            });
        }
    }

    public interface FocusChanged {
        void focusChanged(TVChannel channel);
    }

    public interface HideGridListener {
        void hideGrid();
    }
}
