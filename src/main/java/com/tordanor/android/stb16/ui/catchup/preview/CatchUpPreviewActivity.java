/*
 * Shows a channel's catch-ups day by day. The presenter delivers a map of day to recordings.
 * setCatchUps builds one button per day, newest first, and shows the newest day. showDay copies
 * and sorts that day's recordings into dayList, which the adapter shows and which is also sent to
 * the player with the clicked recording. played keeps the clicked recording, and onResume marks it
 * again and reloads dayList after playback. showCatchUps starts the activity with the channel
 * extra it requires.
 */
package com.tordanor.android.stb16.ui.catchup.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.mvp.catchup.CatchUpListPresenterImpl;
import com.tordanor.android.core.mvp.catchup.CatchUpListView;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.ErrorHandler;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.MediaPlayerActivity;
import com.tordanor.android.stb16.ui.catchup.play.CatchUpPlayActivity;
import com.tordanor.android.stb16.utils.UtilsStb16;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * A channel's recordings of one day, newest day first; OK plays the chosen one with the rest of
 * its day, and back here the played one is selected again.
 */
public class CatchUpPreviewActivity extends AppCompatActivity implements CatchUpListView {
    private static final String INTENT_PARAM_CHANNEL = "Selected_chanel_param_extra";

    private TVChannel channel;
    /**
     * Set only by setCatchUps; showDay reads the chosen day from it.
     */
    private HashMap<Date, ArrayList<CatchupHelper>> catchUps;
    /**
     * Replaced, not changed, on each day switch. The player receives whichever list is current at
     * the click.
     */
    private ArrayList<CatchupHelper> dayList = new ArrayList<>();
    /**
     * Null until the first click, so onResume restores nothing before any playback.
     */
    private CatchupHelper played;
    private CatchUpVideoAdapter adapter;
    private LinearLayout days;
    private TextView empty;

    public static void showCatchUps(Context context, TVChannel channel) {
        context.startActivity(new Intent(context, CatchUpPreviewActivity.class).putExtra(INTENT_PARAM_CHANNEL, channel));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UtilsStb16.refreshTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stb16_catch_up_preview);
        channel = getIntent().getParcelableExtra(INTENT_PARAM_CHANNEL);
        ((TextView) findViewById(R.id.stb16_preview_channel)).setText(channel.getName());
        days = (LinearLayout) findViewById(R.id.stb16_preview_days);
        empty = (TextView) findViewById(R.id.stb16_preview_empty);
        adapter = new CatchUpVideoAdapter(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked recording is kept so that onResume can mark it again once playback
                // returns.
                played = adapter.getSelectedVideo();
                Intent intent = new Intent(CatchUpPreviewActivity.this, CatchUpPlayActivity.class);
                // The player gets the whole day in dayList's sorted order plus the chosen item, so
                // next and previous stay within that day.
                intent.putParcelableArrayListExtra(CatchUpPlayActivity.INTENT_PARAM_VIDEO_LIST, dayList);
                intent.putExtra(MediaPlayerActivity.INTENT_PARAM_CHOSEN_VIDEO, played);
                intent.putExtra(CatchUpPlayActivity.INTENT_SELECTED_CHANEL_PARAM_EXTRA, channel);
                startActivity(intent);
            }
        });
        RecyclerView list = (RecyclerView) findViewById(R.id.stb16_preview_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // The answer arrives through this activity's CatchUpListView methods, setCatchUps or
        // onEmptyCatchUpsResponse.
        new CatchUpListPresenterImpl((AppTordanor) getApplication(), this).getCatchUps(channel.getId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marking the played recording before setVideos lets the adapter select it in the reloaded
        // day.
        if (played != null) {
            adapter.setPlayedCatchUpVideo(played);
            adapter.setVideos(dayList);
        }
    }

    @Override
    public void setCatchUps(HashMap<Date, ArrayList<CatchupHelper>> catchUpsByDay, long channelId) {
        catchUps = catchUpsByDay;
        List<Date> dates = new ArrayList<>(catchUps.keySet());
        // Reverse order puts the newest day first, so dates.get(0) below is the newest.
        Collections.sort(dates, Collections.<Date>reverseOrder());
        // Old day buttons are removed so a second delivery does not add them twice.
        days.removeAllViews();
        for (final Date date : dates) {
            TextView day = (TextView) LayoutInflater.from(this).inflate(R.layout.stb16_list_item, days, false);
            day.setText(DateFormatUtils.getDayOfWeekString(date) + " " + DateFormatUtils.getDayStr(date));
            day.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDay(date);
                }
            });
            days.addView(day);
        }
        // The map must hold at least one day here; get(0) on an empty list throws
        // IndexOutOfBoundsException.
        showDay(dates.get(0));
    }

    private void showDay(Date date) {
        // The day is copied so sorting leaves the list inside catchUps untouched. Collections.sort
        // uses CatchupHelper's natural order.
        dayList = new ArrayList<>(catchUps.get(date));
        Collections.sort(dayList);
        // clear comes before setVideos. It resets the selected row to 0 and drops any pending
        // restore, so a newly chosen day starts at its top.
        adapter.clear();
        adapter.setVideos(dayList);
    }

    @Override
    public void onEmptyCatchUpsResponse(long channelId) {
        empty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEmptyChannelsResponse() {
    }

    @Override
    public void catchUpListPresenterCreate() {
    }

    @Override
    public void setChannels(List<TVChannel> channels) {
    }

    /**
     * Announcements wait for the home screen.
     */
    @Override
    public void getAnnouncement() {
    }

    @Override
    public void onError(Throwable throwable) {
        ErrorHandler.showThrowableError((AppTordanor) getApplication(), this, throwable);
    }

    @Override
    public void onUnsuccessful(Response response) {
        ErrorHandler.showNetworkError((AppTordanor) getApplication(), this, null, response);
    }
}
