/*
 * Shows one channel's catch-up recordings as a row of day buttons above a list of that day's
 * recordings. onCreate reads the channel id, the day and the chosen recording from the intent,
 * then asks the presenter for channels. setChannels picks the channel and asks for its catch-ups,
 * and setCatchUps builds the day buttons and calls showDay. showDay refills dayList, the only list
 * the adapter reads, then scrolls to and focuses the chosen recording. A click on a row hands a
 * copy of that day's list, the recording and the channel to CatchUpPlayActivity.
 */
package com.tordanor.android.stb.ui.catchups.start;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.catchup.CatchUpListPresenter;
import com.tordanor.android.core.mvp.catchup.CatchUpListPresenterImpl;
import com.tordanor.android.core.mvp.catchup.CatchUpListView;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.BaseStbActivity;
import com.tordanor.android.stb.ui.catchups.play.CatchUpPlayActivity;
import com.tordanor.android.stb.ui.main.menu.pages.base.ProgrammeRowItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A channel's catch-ups by day, newest day first. The given day and recording are chosen at the
 * start; OK on a recording plays it with the rest of its day.
 */
public class CatchUpActivity extends BaseStbActivity implements CatchUpListView {
    /**
     * Extra keys written by moveToCatchUpsScreen and read back in onCreate.
     */
    private static final String INTENT_PARAM_CHANNEL_ID = "channel_id";
    private static final String INTENT_PARAM_DATE = "catch_up_date";
    private static final String INTENT_PARAM_CATCH_UP = "chosen_video";

    /**
     * The recordings of the day on show. showDay clears and refills it in place, so the adapter,
     * which reads only this list, sees each change after notifyDataSetChanged.
     */
    private final List<CatchupHelper> dayList = new ArrayList<>();
    private CatchUpListPresenter presenter;
    private TVChannel channel;
    private long channelId;
    /**
     * The recording to scroll to and focus. It may be null, as the bottom bar passes null, and a
     * click on a row replaces it.
     */
    private CatchupHelper chosen;
    /**
     * The day on show. onCreate passes the start time through DateFormatUtils.getDatePartAsDate
     * before it is looked up among the day keys of catchUps.
     */
    private Date chosenDay;
    private HashMap<Date, ArrayList<CatchupHelper>> catchUps;
    private LinearLayout days;
    private RecyclerView list;
    private TextView empty;

    /**
     * startDate travels as milliseconds. catchupHelper travels as a parcelable extra and may be
     * null; showDay then focuses the first row of the day.
     */
    public static void moveToCatchUpsScreen(Context context, long channelId, Date startDate, CatchupHelper catchupHelper) {
        Intent intent = new Intent(context, CatchUpActivity.class);
        intent.putExtra(INTENT_PARAM_CHANNEL_ID, channelId);
        intent.putExtra(INTENT_PARAM_DATE, startDate.getTime());
        intent.putExtra(INTENT_PARAM_CATCH_UP, catchupHelper);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stb_activity_catch_ups);
        // Without an id extra the value is -1, and setChannels keeps the first channel of the
        // list.
        channelId = getIntent().getLongExtra(INTENT_PARAM_CHANNEL_ID, -1);
        chosen = getIntent().getParcelableExtra(INTENT_PARAM_CATCH_UP);
        // Without a date extra today is used. setCatchUps replaces a day that has no recordings
        // with the newest day.
        chosenDay = DateFormatUtils.getDatePartAsDate(getIntent().getLongExtra(INTENT_PARAM_DATE, System.currentTimeMillis()));
        days = (LinearLayout) findViewById(R.id.catch_ups_days);
        empty = (TextView) findViewById(R.id.catch_ups_empty);
        list = (RecyclerView) findViewById(R.id.catch_ups_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        presenter = new CatchUpListPresenterImpl((AppTordanor) getApplication(), this);
        // The answer comes back through the CatchUpListView methods below.
        presenter.getCatchUpChannels();
    }

    @Override
    public void catchUpListPresenterCreate() {
    }

    @Override
    public void setChannels(List<TVChannel> channels) {
        // A channel without catch-ups gives way to the first one that has them.
        for (TVChannel candidate : channels) {
            // The first candidate is taken at once, and only a channel whose id matches replaces
            // it. Example: with ids 5, 7, 9 and channelId 7 the loop ends on 7; with channelId 3
            // it ends on 5.
            if (channel == null || candidate.getId() == channelId) {
                channel = candidate;
            }
        }
        if (channel == null) {
            onEmptyChannelsResponse();
            return;
        }
        // Stores the id actually shown, so the catch-ups asked for belong to that channel even
        // when it differs from the one requested.
        channelId = channel.getId();
        ((TextView) findViewById(R.id.catch_ups_channel_name)).setText(channel.getName());
        presenter.getCatchUps(channelId);
    }

    @Override
    public void onEmptyChannelsResponse() {
        empty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEmptyCatchUpsResponse(long id) {
        empty.setVisibility(View.VISIBLE);
    }

    @Override
    public void setCatchUps(HashMap<Date, ArrayList<CatchupHelper>> catchUpsByDay, long id) {
        // Kept for showDay, which reads each day's list from this map.
        catchUps = catchUpsByDay;
        List<Date> dates = new ArrayList<>(catchUps.keySet());
        // Newest day first. Example: keys for the 3rd, 5th and 4th become 5th, 4th, 3rd, and the
        // first button is the 5th.
        Collections.sort(dates, Collections.<Date>reverseOrder());
        // A requested day with no recordings falls back on the newest day.
        if (!catchUps.containsKey(chosenDay)) {
            chosenDay = dates.get(0);
        }
        // Removes the buttons of any earlier answer so days are not doubled.
        days.removeAllViews();
        for (final Date date : dates) {
            TextView day = (TextView) LayoutInflater.from(this).inflate(R.layout.stb_catch_up_day, days, false);
            day.setText(DateFormatUtils.getDayOfWeekString(date) + " " + DateFormatUtils.getDayStr(date));
            day.setSelected(date.equals(chosenDay));
            day.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the clicked button stays selected, so selection marks the day on show
                    // apart from where focus is.
                    for (int i = 0; i < days.getChildCount(); i++) {
                        days.getChildAt(i).setSelected(days.getChildAt(i) == v);
                    }
                    showDay(date);
                }
            });
            days.addView(day);
        }
        // Runs after all buttons exist, so the list matches the selected button.
        showDay(chosenDay);
    }

    private void showDay(Date day) {
        chosenDay = day;
        dayList.clear();
        // Copies the day's recordings into the list the adapter reads.
        dayList.addAll(catchUps.get(day));
        adapter.notifyDataSetChanged();
        // indexOf gives -1 when chosen is null or belongs to another day, so the first row is
        // used.
        int position = Math.max(dayList.indexOf(chosen), 0);
        list.scrollToPosition(position);
        // The holder exists only once the scroll has been laid out, so focus is requested on a
        // later pass of the view's message queue. If the row is still not bound then, nothing gets
        // focus.
        list.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(Math.max(dayList.indexOf(chosen), 0));
                if (holder != null) {
                    holder.itemView.requestFocus();
                }
            }
        });
    }

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.stb_main_page_programme_item, parent, false);
            // Rows must take focus for D-pad navigation and for the focus request in showDay.
            item.setFocusable(true);
            final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(item) {
            };
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, because a holder is reused for
                    // other rows. Keeping the clicked recording makes showDay focus the same row
                    // again later.
                    chosen = dayList.get(holder.getAdapterPosition());
                    // The play screen gets its own copy, so a later showDay that clears dayList
                    // leaves that copy unchanged.
                    CatchUpPlayActivity.moveToCatchUpPlayScreen(CatchUpActivity.this, new ArrayList<>(dayList), chosen, channel);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CatchupHelper catchUp = dayList.get(position);
            ProgrammeRowItem row = (ProgrammeRowItem) holder.itemView;
            // Every row shows the same channel's logo and name, since all recordings here belong
            // to one channel.
            Picasso.with(CatchUpActivity.this).load(channel.getSmallLogoUrl()).into(row.getImageView());
            row.getChannelName().setText(channel.getName());
            // A name that fails UtilsCore.isCatchUpNameNotEmptyOrNA shows blank.
            row.getProgrammeName().setText(UtilsCore.isCatchUpNameNotEmptyOrNA(catchUp) ? catchUp.getName() : "");
            row.getProgrammeTime().setText(DateFormatUtils.formCatchUpTimeString(catchUp));
        }

        @Override
        public int getItemCount() {
            return dayList.size();
        }
    };
}
