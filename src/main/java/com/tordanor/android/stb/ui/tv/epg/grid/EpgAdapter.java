/*
 * Feeds the EPG grid's RecyclerView with one row per TVChannel held in a private ChannelStorage,
 * binding each row's name, logo and programme strip. prepareAdapter stores the time block and
 * listeners, loads the channel list, then scrolls to and focuses the starting channel's row.
 * Afterwards, addMediaData merges updated channels and changeTime rebinds every row for a new time
 * block. The hosting RecyclerView must be a VerticalDataLoader, and the adapter must be attached
 * before prepareAdapter or any selection method runs, since they reach the grid through that
 * reference. Clicks and chooseChannel both act on the focused row and pass its channel to the
 * ChannelSwitchListener.
 */
package com.tordanor.android.stb.ui.tv.epg.grid;

import android.content.Context;
import android.os.Build;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.epg.ChannelsAdapter;
import com.tordanor.android.core.mvp.tv.ChannelStorage;
import com.tordanor.android.core.ui.common.pincode.PinCodeUtils;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.lean.VerticalDataLoader;
import com.tordanor.android.stb.ui.tv.TVActivity;
import com.tordanor.android.stb.ui.tv.epg.EpgGuide;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class EpgAdapter extends RecyclerView.Adapter<EpgAdapter.EpgViewHolder> implements ChannelsAdapter {
    /**
     * Page size used by positionToPage; position 31 falls on page 31 / 15 = 2, with pages counted
     * from 0.
     */
    public static final int ITEMS_ON_PAGE = 15;
    /**
     * Item count, binding, ids and lookups all read positions from this storage.
     */
    private ChannelStorage innerChanelStorage = new ChannelStorage();

    private Context context;
    private TVActivity.ChannelSwitchListener channelSwitchListener;
    private EpgGuide.OnSelectedTimeChanged onSelectedTimeChanged;
    /**
     * Same object as the attached RecyclerView, cast in onAttachedToRecyclerView; it is null until
     * then.
     */
    private VerticalDataLoader verticalDataLoader;

    /**
     * Time block and horizontal offset handed to every row's programme strip on bind; both are set
     * only through changeTimeBlock.
     */
    private long currentTimeBlock;
    private float curX;
    /**
     * Id of the channel whose row prepareAdapter scrolls to and focuses.
     */
    private long beginChannelID;
    private final int selectedBg;
    private final int notSelectedBg;

    public EpgAdapter(Context context) {
        this.context = context;

        // Context.getColor exists only from API 23 (M), so older releases go through
        // Resources.getColor; both paths resolve both colours to transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.selectedBg = context.getColor(android.R.color.transparent);
            this.notSelectedBg = context.getColor(android.R.color.transparent);
        } else {
            this.notSelectedBg = context.getResources().getColor(android.R.color.transparent);
            this.selectedBg = context.getResources().getColor(android.R.color.transparent);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Throws ClassCastException if the host RecyclerView is not a VerticalDataLoader.
        verticalDataLoader = (VerticalDataLoader) recyclerView;
    }

    @Override
    public EpgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cardView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.stb_epg_item, parent, false);

        EpgViewHolder vh = new EpgViewHolder(cardView);
        // The time listener is read when the holder is created, so holders made before
        // prepareAdapter stores it keep the value held at that moment.
        vh.epgItem.getEpgProgrammesListItem().setOnSelectedTimeChangedListener(onSelectedTimeChanged);
        // Gives the programme strip a back reference to its enclosing EpgItem.
        vh.epgItem.getEpgProgrammesListItem().setEpgItem(vh.epgItem);

        return vh;
    }

    @Override
    public void onBindViewHolder(EpgViewHolder holder, int position) {
        TVChannel item = innerChanelStorage.getChannel(position);
        holder.epgItem.getEpgChannelLayout().getCaption().setText(item.getName());
        Picasso.with(context).load(item.getSmallLogoUrl()).noPlaceholder().into(holder.epgItem.getEpgChannelLayout());
        // A true result from the pin check shows the strip as LOCKED rather than OK.
        boolean isLockedNow = PinCodeUtils.pinCodeCheck(item);

        Log.d("EPG", " channel "+ item.isChildItemsLoaded() +" "+( item.getAllChildrenList()!=null ? item.getAllChildrenList().size() : "null"));
        // Rows whose programmes are not loaded show LOADING with a null list; once loaded they get
        // the full list as LOCKED or OK, so a later rebind turns LOADING rows into content.
        if (item.isChildItemsLoaded()) {
            holder.epgItem.getEpgProgrammesListItem().setProgrammes(currentTimeBlock, curX, item.getAllChildrenList(), isLockedNow ? EpgProgrammesListItem.ProgrammesState.LOCKED : EpgProgrammesListItem.ProgrammesState.OK);
        } else {
            holder.epgItem.getEpgProgrammesListItem().setProgrammes(currentTimeBlock, curX, null, EpgProgrammesListItem.ProgrammesState.LOADING);
        }

        // Set on every bind; the listener ignores the clicked view and works from the focused row.
        holder.epgItem.setOnClickListener(onClickListener);
    }

    public void changeTime(long currentTimeBlock, float curX) {
        Log.d("EpgChannelAdapter", "changeTime");
        changeTimeBlock(currentTimeBlock, curX);
        // Rebinds all rows so each strip redraws for the new block and offset.
        notifyDataSetChanged();
    }

    private void changeTimeBlock(long currentTimeBlock, float curX) {
        this.curX = curX;
        // Only the first value of the pair returned by DateFormatUtils.getPeriod is kept as the
        // block.
        this.currentTimeBlock = DateFormatUtils.getPeriod(currentTimeBlock).first;
    }

    @Override
    public long getItemId(int position) {
        // The channel number serves as the row id.
        return innerChanelStorage.getChannel(position).getChannelNumber();
    }

    @Override
    public TVChannel getChannelByAdapterPosition(int position) {
        return innerChanelStorage.getChannel(position);
    }

    @Override
    public int positionToPage(int position) {
        // Integer division: positions 0 to 14 are page 0, and 15 to 29 are page 1.
        return position / ITEMS_ON_PAGE;
    }

    @Override
    public int getItemCount() {
        return innerChanelStorage.getChannelsSize();
    }

    public boolean moveProgrammeSelection(RecyclerView recyclerView, int direction) {
        boolean moved = false;
        // The holder is null when the focused row has no laid-out view; then nothing moves and
        // false is returned.
        EpgViewHolder vh = (EpgViewHolder) recyclerView.findViewHolderForAdapterPosition(getSelectedPosition());

        Log.d("EpgChannelAdapter", "moveProgrammeSelection  ViewHolder vh = " + vh);
        if (vh != null) {
            // direction is passed straight to the strip, which moves its own programme selection.
            vh.epgItem.getEpgProgrammesListItem().selectNextProgramme(direction);
            moved = true;
        }

        return moved;
    }

    private TVChannel getSelectedChannel() {
        // Maps the grid's focused child to its adapter position and reads the channel there.
        return innerChanelStorage.getChannel(verticalDataLoader.getChildAdapterPosition(verticalDataLoader.getFocusedChild()));
    }

    private int getSelectedPosition() {
        return verticalDataLoader.getChildAdapterPosition(verticalDataLoader.getFocusedChild());
    }

    @Override
    public void addMediaData(Map<Integer, TVChannel> map) {
        // A null map is ignored; otherwise the storage merges the entries and all rows rebind,
        // which lets loaded programmes replace LOADING states.
        if (map != null) {
            Log.d("EPG", " addMediaData "+ map.size());
            this.innerChanelStorage.updateChannels(map);
            notifyDataSetChanged();
        }
    }

    public void chooseChannel(RecyclerView recyclerView) {
        // No focused row means there is nothing to switch to.
        View view = recyclerView.getFocusedChild();
        if (view != null) {
            TVChannel channel = getSelectedChannel();
            if (channel != null) {
                channelSwitchListener.switchOnChannel(channel, false);
            }
        }
    }

    /**
     * Shared by all rows; it switches to the focused row's channel, not to the view passed to
     * onClick.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TVChannel channel = getSelectedChannel();
            if (channel != null) {
                channelSwitchListener.switchOnChannel(channel, false);
            }
        }
    };

    public int prepareAdapter(long currentTimeBlock, float curX, List<TVChannel> channels,
                               EpgGuide.OnSelectedTimeChanged onSelectedTimeChanged,
                               TVActivity.ChannelSwitchListener channelSwitchListener,
                               long beginChannelID) {
        // Time and listeners are stored before the channel list is set and rows rebind, so the
        // first bind already sees them.
        changeTimeBlock(currentTimeBlock, curX);
        this.onSelectedTimeChanged = onSelectedTimeChanged;
        this.channelSwitchListener = channelSwitchListener;
        this.beginChannelID = beginChannelID;

        this.innerChanelStorage.setChannels(channels);
        notifyDataSetChanged();

        int result = prepareAfterFirstLoad();

        verticalDataLoader.scrollToPosition(result);
        // Right after notifyDataSetChanged the holder may not exist yet; then no focus is
        // requested, though the scroll still happens and the position is still returned.
        RecyclerView.ViewHolder viewHolder =  verticalDataLoader.findViewHolderForAdapterPosition(result);
        if(viewHolder != null) {
            viewHolder.itemView.requestFocus();
        }
        return result;

    }

    private int prepareAfterFirstLoad() {
        int selectedPosition = innerChanelStorage.findChannelById(beginChannelID);
        // findChannelById gives -1 for an absent id, so an unknown beginChannelID yields row 0
        // instead of an invalid position.
        if (selectedPosition == -1) selectedPosition = 0;
        return selectedPosition;
    }

    class EpgViewHolder extends RecyclerView.ViewHolder {
        EpgItem epgItem;
        EpgViewHolder(View itemView) {
            super(itemView);
            epgItem = (EpgItem) itemView.findViewById(R.id.epg_item);
            // Focusable even in touch mode, so rows can take focus from D-pad navigation and from
            // requestFocus in prepareAdapter.
            epgItem.setFocusable(true);
            epgItem.setFocusableInTouchMode(true);
        }
    }
}
