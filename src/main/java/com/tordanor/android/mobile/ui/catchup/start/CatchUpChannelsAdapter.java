/*
 * Shows catch-up TV channels as expandable headers, each with its recorded programmes as children.
 * Channel rows come in through setChannelList. Each channel's catch-up data starts out missing,
 * and the load listener fetches it on first tap. addMediaData then stores that data by broadcast
 * day and shows the newest day. The header's date strip switches the child list to another day,
 * and a tapped programme goes to the screen launcher with the whole day map. dataStorage,
 * waitListForOpen and each channel's filter window are state shared by binding, data arrival and
 * the three click listeners.
 */
package com.tordanor.android.mobile.ui.catchup.start;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.ParentItem;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.common.SelectableCardView;
import com.tordanor.android.mobile.ui.common.expadapter.ExpandableAdapter;
import com.tordanor.android.mobile.ui.main.ScreenLauncher;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CatchUpChannelsAdapter extends ExpandableAdapter<CatchupHelper, CatchUpChannelsAdapter.ViewHolderHeader, CatchUpChannelsAdapter.ViewHolderChild>
        implements DataLoader, DataKeeper<HashMap<Date, ArrayList<CatchupHelper>>> {

    /**
     * Each header inflates exactly this many date views, so at most this many days of a channel
     * appear in its date strip.
     */
    public static final int MAX_CATCHUP_DAYS_COUNT = 10;

    /**
     * Maps channel id to its catch-ups grouped by day; a key with a null value means the channel
     * is listed but its data has not arrived (or came back empty).
     */
    private HashMap<Long, HashMap<Date, ArrayList<CatchupHelper>>> dataStorage = new HashMap<>();
    private RecyclerView recyclerView;

    private ScreenLauncher screenLauncher;
    private OnLoadListener onLoadEvent;
    /**
     * Set by setChannelList even for a null list, so the fragment can tell "no channels" apart
     * from "still loading".
     */
    private boolean isChannelLoaded;
    /**
     * Channels whose data was requested by a tap or at startup; addMediaData expands a channel on
     * arrival only if it is still queued here.
     */
    LinkedList<Channel> waitListForOpen = new LinkedList<>();

    public boolean isChannelLoaded() {
        return isChannelLoaded;

    }

    /**
     * Every listed id is seeded with null, which lets addMediaData tell listed channels from stale
     * responses. A null list leaves the storage empty and keeps the previous group list, but still
     * marks loading as done.
     */
    public void setChannelList(List<TVChannel> channelList) {
        dataStorage.clear();
        isChannelLoaded = true;
        if (channelList != null) {
            for (Channel channel : channelList) {
                dataStorage.put(channel.getId(), null);
            }
            setParentItemList(channelList);
        }
        notifyDataSetChanged();
    }

    /**
     * Used at startup so the saved current channel opens by itself once its catch-ups arrive.
     */
    public void addChannelToWaitListForExpand(TVChannel tvChannel) {
        waitListForOpen.addLast(tvChannel);
    }

    @Override
    public void setOnLoadListener(OnLoadListener event) {
        this.onLoadEvent = event;
    }

    @Override
    public void removeOnLoadListener() {
        this.onLoadEvent = null;
    }

    /**
     * Ignores ids not seeded by setChannelList, such as responses for a list that has since been
     * replaced. A null map marks the channel as loaded with no items, and the card click then
     * ignores it.
     */
    @Override
    public void addMediaData(HashMap<Date, ArrayList<CatchupHelper>> mediaData, long channelId) {
        if (dataStorage.containsKey(channelId)) {
            dataStorage.put(channelId, mediaData);
            Channel channel = getChannelByID(channelId);
            if (channel != null) {
                channel.setChildItemsLoaded(true);
                if (mediaData != null) {
                    // Dates are sorted newest first, so index 0 is the most recent day and becomes
                    // the initial filter.
                    List<Date> res = new ArrayList<>(mediaData.keySet());
                    Collections.sort(res, Collections.<Date>reverseOrder());
                    channel.setAllChildListsCollection(mediaData.values());
                    // The filter window is one day long from the key's time. With a key at t,
                    // children are limited to that day's list with start t and end t + 86,400,000
                    // ms. The start is later matched exactly against date views to mark the
                    // selected one.
                    channel.setFilteredChildrenList(mediaData.get(res.get(0)), res.get(0).getTime(), res.get(0).getTime() + TimeUnit.DAYS.toMillis(1));

                    // A queued channel is expanded through the controller rather than by a plain
                    // refresh, and is dequeued so later data for it does not toggle it again.
                    if (waitListForOpen.contains(channel)) {
                        waitListForOpen.remove(channel);
                        expandCollapseController.toggleGroup(channel);
                    } else {
                        notifyDataSetChanged();
                    }
                } else {
                    // Empty data still removes the channel from the wait list, so a later
                    // successful load will not expand it unexpectedly.
                    channel.setAllChildListsCollection(null);
                    if (waitListForOpen.contains(channel)) {
                        waitListForOpen.remove(channel);
                    }
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Linear scan over the current groups; every group is assumed to be a TVChannel, and null is
     * returned when the id is not listed.
     */
    private Channel getChannelByID(long id) {
        List<? extends ParentItem> parentItemList = getGroups();
        for (ParentItem parentItem : parentItemList) {
            if (((TVChannel) parentItem).getId() == id) {
                return (TVChannel) parentItem;
            }
        }

        return null;
    }

    public class ViewHolderChild extends RecyclerView.ViewHolder {

        TextView programmeName;
        TextView programmeTime;

        final TextView timeOnlyTv;

        public ViewHolderChild(View itemView) {
            super(itemView);
            programmeName = (TextView) itemView.findViewById(R.id.list_item_programme_name);
            programmeTime = (TextView) itemView.findViewById(R.id.list_item_programme_time);
            // One shared listener serves all programme rows and finds the row's item through the
            // view's tag.
            itemView.setOnClickListener(programClickListener);
            timeOnlyTv = (TextView) itemView.findViewById(R.id.list_item_programme_time_only);
        }
    }

    /**
     * Also acts as a Picasso Target for the channel logo, so the logo view is shown only when a
     * bitmap actually loads.
     */
    public class ViewHolderHeader extends RecyclerView.ViewHolder implements Target {

        final ImageView imageView;
        final ImageView imageViewSwitch;
        final View dateBlock;
        final TextView[] viewDates;
        final TextView catchupCount;
        final TextView channelTextView;


        public ViewHolderHeader(View itemView) {
            super(itemView);
            channelTextView = (TextView) itemView.findViewById(R.id.catch_up_list_item_channel_name);
            ViewGroup dateContainer = (ViewGroup) itemView.findViewById(R.id.date_view_container);
            LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
            // The date views are created once per holder and reused; binding fills or hides them
            // instead of adding views.
            viewDates = new TextView[MAX_CATCHUP_DAYS_COUNT];
            for (int i = 0; i < MAX_CATCHUP_DAYS_COUNT; i++) {
                TextView v = (TextView) inflater.inflate(R.layout.mob_catch_up_date_view_layout, dateContainer, false);
                viewDates[i] = v;
                v.setOnClickListener(dateClickListener);
                dateContainer.addView(v);

            }
            imageView = (ImageView) itemView.findViewById(R.id.catch_up_list_item_channel_image);
            imageViewSwitch = (ImageView) itemView.findViewById(R.id.catch_up_list_item_switch);
            dateBlock = itemView.findViewById(R.id.catch_up_date_block);
            catchupCount = (TextView) itemView.findViewById(R.id.catch_up_count);
            itemView.setOnClickListener(cardClickListener);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bitmap);

        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // A failed logo load hides the image instead of leaving the previous channel's bitmap
            // visible.
            imageView.setVisibility(View.GONE);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    }


    @Override
    public ViewHolderHeader onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mob_catch_up_list_item_header, parent, false);

        return new ViewHolderHeader(v);
    }

    @Override
    public ViewHolderChild onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mob_default_card_program_list_item, parent, false);

        return new ViewHolderChild(v);
    }


    @Override
    public void onBindChildViewHolder(ViewHolderChild holder, int flatPosition, ParentItem parentObject, int childPosition) {
        // Children come from the group's current filtered list, so childPosition indexes the
        // selected day only.
        CatchupHelper catchupHelper = (CatchupHelper) parentObject.getChildItems().get(childPosition);
        if (catchupHelper != null) {
            // The tag holds the bound CatchupHelper; a recycled holder already showing the same
            // object (same reference) skips the text work.
            if (holder.itemView.getTag() == null || holder.itemView.getTag() != catchupHelper) {
                holder.itemView.setTag(catchupHelper);
                // A programme without a usable name (null, empty or "N/A") shows only its time in
                // the separate time view, and the name and time fields are blanked.
                if (catchupHelper.getName() == null || catchupHelper.getName().isEmpty() || catchupHelper.getName().equals("N/A")) {
                    holder.programmeName.setVisibility(View.GONE);
                    holder.programmeTime.setVisibility(View.GONE);
                    holder.timeOnlyTv.setVisibility(View.VISIBLE);
                    holder.timeOnlyTv.setText(DateFormatUtils.formCatchUpTimeString(catchupHelper));
                    holder.programmeTime.setText("");
                    holder.programmeName.setText("");
                } else {
                    holder.programmeName.setVisibility(View.VISIBLE);
                    holder.programmeTime.setVisibility(View.VISIBLE);
                    holder.timeOnlyTv.setVisibility(View.GONE);
                    holder.programmeName.setText(catchupHelper.getName());
                    holder.programmeTime.setText(DateFormatUtils.formCatchUpTimeString(catchupHelper));
                }
            }
        } else {
            // A null entry clears the tag, so the next non-null item bound here is always redrawn.
            Log.d("Keeper", " onBindViewHolder null " + flatPosition);
            holder.itemView.setTag(null);
            holder.programmeName.setText("");
            holder.programmeTime.setText("");
        }
    }

    @Override
    public void onBindGroupViewHolder(final ViewHolderHeader holder, final int flatPosition, ParentItem parentObject) {
        TVChannel channel = (TVChannel) parentObject;
        if (channel != null) {
            // The expanded state is applied outside the tag check, because toggling a group leaves
            // the tag unchanged. The date strip shows only for an expanded group with dates.
            holder.imageViewSwitch.setSelected(expandCollapseController.isGroupExpanded(flatPosition));
            ((SelectableCardView) holder.itemView).setSelection(expandCollapseController.isGroupExpanded(flatPosition));
            holder.dateBlock.setVisibility(expandCollapseController.isGroupExpanded(flatPosition) && dataStorage.get(channel.getId()) != null ? View.VISIBLE : View.GONE);
            // The tag check compares channel ids, so a holder rebound to the same channel keeps
            // its logo request and texts.
            if (holder.itemView.getTag() == null || ((Channel) holder.itemView.getTag()).getId() != channel.getId()) {
                Log.d("Keeper", " onBindViewHolder " + channel.getName() + " tag " + holder.itemView.getTag() + " position " + flatPosition + " size " + (channel.getAllChildrenList() != null ? channel.getAllChildrenList().size() : "null"));
                // Only a loaded channel is stored as the tag. An unloaded channel leaves the tag
                // null, so the next bind after its data arrives redraws the count and dates
                // instead of being skipped.
                holder.itemView.setTag(channel.isChildItemsLoaded() ? channel : null);
                // The logo stays hidden until the Target callback reports a loaded bitmap.
                holder.imageView.setVisibility(View.GONE);
                Picasso.with(holder.itemView.getContext()).load(channel.getSmallLogoUrl()).into(holder);
                holder.channelTextView.setText(channel.getName());

                if (channel.isChildItemsLoaded()) {
                    int catchUpCount = channel.getChildItemsCount();
                    if (catchUpCount > 0) {
                        holder.catchupCount.setText(String.format(holder.itemView.getContext().getString(R.string.catch_ups_total_count), catchUpCount));
                    } else {
                        holder.catchupCount.setText(R.string.epg_programms_none);
                    }
                    // The filter start set by addMediaData or a date click is compared below with
                    // each date to decide which view is selected.
                    long filterDate = channel.getFilterChildrenStart();
                    HashMap<Date, ArrayList<CatchupHelper>> list = dataStorage.get(channel.getId());
                    if (list != null) {
                        // Dates are ordered newest first, matching the day picked in addMediaData,
                        // so the strip starts with the most recent day.
                        List<Date> res = new ArrayList<>(list.keySet());
                        Collections.sort(res, Collections.<Date>reverseOrder());
                        int resSize = res.size();
                        int i = 0;
                        for (TextView v : holder.viewDates) {
                            if (i < resSize) {
                                Date date = res.get(i);
                                v.setText(DateFormatUtils.getDay(date) + "\n" + DateFormatUtils.getDayOfWeekString(date));
                                v.setVisibility(View.VISIBLE);
                                v.setTag(date);
                                // The selected date view is remembered in the date block's tag, so
                                // a date click can clear its highlight without searching.
                                if (date.getTime() == filterDate) {
                                    v.setSelected(true);
                                    holder.dateBlock.setTag(v);
                                } else {
                                    v.setSelected(false);
                                }
                            } else {
                                // Views beyond the number of available days are reset and hidden.
                                // With 3 days, views 3 to 9 are hidden.
                                v.setTag(null);
                                v.setText("");
                                v.setSelected(false);
                                v.setVisibility(View.GONE);
                            }
                            i++;
                        }
                    }
                } else {
                    // An unloaded channel shows a prompt instead of a count; tapping the card
                    // triggers the load.
                    holder.catchupCount.setText(R.string.click_to_catchups_for_loading);
                }
            }
        } else {
            // A null group clears every field and the tag so the holder carries nothing over from
            // a recycled row.
            Log.d("Keeper", " onBindViewHolder null " + flatPosition);
            holder.itemView.setTag(null);
            holder.imageView.setVisibility(View.INVISIBLE);
            holder.imageView.setImageBitmap(null);
            holder.catchupCount.setText("");
            holder.channelTextView.setText("");
            holder.dateBlock.setVisibility(View.GONE);
        }
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so the click listeners can map a clicked view back to its adapter position and
        // holder.
        this.recyclerView = recyclerView;
    }

    /**
     * Converts the flat position to the group. A loaded channel with no catch-ups does nothing. An
     * unloaded one asks the listener to load and queues itself so addMediaData expands it later.
     * Otherwise the group toggles right away.
     */
    private final View.OnClickListener cardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int flatPos = recyclerView.getChildAdapterPosition(v);
            Channel parentItem = (Channel) expandableList.getExpandableGroup(expandableList.getUnflattenedPosition(flatPos));
            if (parentItem.isChildItemsLoaded() && parentItem.getChildItemsCount() == 0) {
                return;
            }
            // With no listener set, an unloaded channel is toggled directly instead of loaded.
            if (onLoadEvent != null && !parentItem.isChildItemsLoaded()) {
                onLoadEvent.OnLoadEvent(parentItem.getId());
                waitListForOpen.add(parentItem);
            } else {
                expandCollapseController.toggleGroup(flatPos);
            }

        }
    };
    /**
     * The programme is read from the row's tag set during child binding, and the channel from the
     * group containing the row's layout position.
     */
    private final View.OnClickListener programClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(v);
            if (holder != null) {
                int flatPos = holder.getLayoutPosition();
                Channel parentItem = (Channel)
                        expandableList.getExpandableGroup(expandableList.getUnflattenedPosition(flatPos));
                // The whole day-grouped map is passed along with the chosen programme, so the play
                // screen gets every stored day of that channel, not just the one shown.
                if (screenLauncher != null) {
                    screenLauncher.showCatchupPlayScreen(parentItem,
                            (CatchupHelper) holder.itemView.getTag(), dataStorage.get(parentItem.getId()));
                }
            }
        }
    };


    /**
     * The date to show comes from the tag bound on the date view. The channel's child list is
     * switched to that day with a one-day window starting at that date, and the adapter is
     * refreshed.
     */
    private final View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            ViewHolderHeader holder = (ViewHolderHeader) recyclerView.findContainingViewHolder(v);
            if (holder != null) {
                int flatPos = holder.getLayoutPosition();
                Channel parentItem = (Channel) expandableList.getExpandableGroup(expandableList.getUnflattenedPosition(flatPos));
                Date d = (Date) v.getTag();
                long id = parentItem.getId();
                // For a date at t, the window is t to t + 86,400,000 ms, and its start then equals
                // that date's time. The next header bind therefore marks this view as selected.
                parentItem.setFilteredChildrenList(dataStorage.get(id).get(d), d.getTime(), d.getTime() + TimeUnit.DAYS.toMillis(1));
                notifyDataSetChanged();

                ((View) holder.dateBlock.getTag()).setSelected(false);
                // The highlight moves by hand from the view stored in the date block's tag to the
                // clicked one, and the clicked view becomes the new stored selection.
                v.setSelected(true);
                holder.dateBlock.setTag(v);
            }
        }
    };

    public void setScreenLauncher(ScreenLauncher screenLauncher) {
        this.screenLauncher = screenLauncher;
    }

}
