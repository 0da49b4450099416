/*
 * moveToPlayActivity flattens a channel's per-day catch-ups into one sorted list and passes it,
 * with the starting item and the channel, through the intent. createSwitcherLogic, called from the
 * base onCreate, builds a simple switcher over that list positioned at the starting item, and
 * onCreate then plays it. Every switch updates the caption, plays the item, saves the item and its
 * day as last played, and writes it to the local catch-up database.
 */
package com.tordanor.android.mobile.ui.catchup.play;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.media.videoswitcher.VideoSimpleStorage;
import com.tordanor.android.core.media.videoswitcher.VideoSimpleSwitcherLogic;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.mobile.ui.common.MobilePlayerActivity;
import com.tordanor.android.mobile.ui.main.viewsmanager.BottomNavigationItem;
import com.tordanor.android.stb.db.DBHelper;
import com.tordanor.android.stb.db.catchup.DBCatchUpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/**
 * Plays a channel's catch-ups, the chosen one first (the earliest when none is chosen), and
 * switches among all of them in time order. Each played one is recorded as watched.
 */
public class CatchUpPlayActivityMobile extends MobilePlayerActivity<CatchupHelper> {
    private static final String INTENT_PARAM_VIDEO_LIST = "video_list";
    private static final String INTENT_PARAM_CHOSEN_VIDEO = "chosen_video";
    private static final String INTENT_PARAM_CHANNEL = "Selected_chanel_param_extra";

    private Channel channel;
    private DBHelper dbHelper;

    /**
     * The catch-ups travel as one flat list and are grouped by day again here.
     */
    public static void moveToPlayActivity(Context context, Channel channel, CatchupHelper chosenVideo,
                                          HashMap<Date, ArrayList<CatchupHelper>> channelCatchUps) {
        ArrayList<CatchupHelper> videoList = new ArrayList<>();
        for (ArrayList<CatchupHelper> day : channelCatchUps.values()) {
            videoList.addAll(day);
        }
        // Uses CatchupHelper's natural order; because HashMap values come in no fixed order, this
        // sort alone sets the order in which items are switched.
        Collections.sort(videoList);
        Intent intent = new Intent(context, CatchUpPlayActivityMobile.class);
        intent.putParcelableArrayListExtra(INTENT_PARAM_VIDEO_LIST, videoList);
        // With no chosen video, the first item after sorting is used; an empty map makes get(0)
        // throw.
        intent.putExtra(INTENT_PARAM_CHOSEN_VIDEO, chosenVideo != null ? chosenVideo : videoList.get(0));
        intent.putExtra(INTENT_PARAM_CHANNEL, channel);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The channel and the database helper are set here so they are ready before the first
        // switchOnVideo call below reads them.
        channel = getIntent().getParcelableExtra(INTENT_PARAM_CHANNEL);
        dbHelper = new DBHelper(getApplicationContext());
        super.onCreate(savedInstanceState);
        // The first item is played here, after the base onCreate has built the views and the
        // switcher.
        switchOnVideo(videoSwitcherLogic.getCurrentVideo());
    }

    @Override
    protected VideoSwitcherLogic<CatchupHelper> createSwitcherLogic() {
        VideoSimpleStorage<CatchupHelper> storage = new VideoSimpleStorage<>();
        ArrayList<CatchupHelper> list = getIntent().getParcelableArrayListExtra(INTENT_PARAM_VIDEO_LIST);
        storage.addMediaData(list);
        VideoSimpleSwitcherLogic<CatchupHelper> switcher = new VideoSimpleSwitcherLogic<>(storage);
        switcher.setCurrentVideo((CatchupHelper) getIntent().getParcelableExtra(INTENT_PARAM_CHOSEN_VIDEO));
        return switcher;
    }

    @Override
    protected void switchOnVideo(CatchupHelper catchUp) {
        // The start time is shown in place of the name when the name is empty or NA.
        String name = UtilsCore.isCatchUpNameNotEmptyOrNA(catchUp) ? catchUp.getName() : DateFormatUtils.formCatchUpTimeString(catchUp);
        caption.setText(channel.getName() + ": " + name);
        tordanorVideo.switchOnMediaObject(catchUp);
        UtilsCore.savePlayedCatchUpVideo(this, catchUp);
        UtilsCore.savePlayedCatchUpDate(this, DateFormatUtils.getDatePartAsDate(catchUp.getStartDate().getTime()));
        // Every switch, including the first, writes the item to the catch-up database.
        DBCatchUpUtils.insertCatchUp(dbHelper, channel, null, catchUp, true);
    }

    @Override
    protected BottomNavigationItem getBackItem() {
        // BACK returns to the main screen on the catch-up tab.
        return BottomNavigationItem.CATCHUP;
    }
}
