/*
 * Plays the catch-up recordings of one TV channel on top of a shared media-player base. A caller
 * starts it through moveToCatchUpPlayScreen with the recording list, the chosen recording and the
 * channel. onCreate reads these back, gives the list to the switcher logic and groups it by date.
 * switchOnVideo plays a recording, refreshes the caption, and records the choice in preferences
 * and in the catch-up database. currentPosition holds the playback offset, survives recreation
 * through the saved state, and is used as the start offset only for the chosen recording.
 */
package com.tordanor.android.stb.ui.catchups.play;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Channel;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.db.DBHelper;
import com.tordanor.android.stb.db.catchup.DBCatchUpUtils;
import com.tordanor.android.stb.ui.common.media.MediaPlayerActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CatchUpPlayActivity extends MediaPlayerActivity<CatchupHelper> {

    public static final String INTENT_SELECTED_CHANEL_PARAM_EXTRA = "Selected_chanel_param_extra";
    public static final String INTENT_PARAM_VIDEO_LIST = "video_list";

    private TextView catchUpCaptionTv;

    /**
     * Set from saved state, by saveLatestPosition, and from the live player when state is saved.
     */
    private long currentPosition;

    private TVChannel channel;
    private DBHelper dbHelper;

    /**
     * Recordings grouped under Date keys and built from the intent list. saveChosenVideo scans it
     * to find which date holds a played recording.
     */
    private HashMap<Date, ArrayList<CatchupHelper>> catchUpMap;

    public static void moveToCatchUpPlayScreen(Context context, ArrayList<CatchupHelper> videoList, CatchupHelper chosenVideo, Channel channel) {
        Intent intent = new Intent(context, CatchUpPlayActivity.class);
        intent.putParcelableArrayListExtra(INTENT_PARAM_VIDEO_LIST, videoList);
        intent.putExtra("chosen_video", chosenVideo);
        intent.putExtra(INTENT_SELECTED_CHANEL_PARAM_EXTRA, channel);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dbHelper = new DBHelper(this.getApplicationContext());
        // The cast expects the parceled channel to be a TVChannel; any other Channel subtype makes
        // onCreate throw ClassCastException.
        channel = (TVChannel) getIntent().getParcelableExtra(INTENT_SELECTED_CHANEL_PARAM_EXTRA);
        List<CatchupHelper> list = getIntent().getParcelableArrayListExtra(INTENT_PARAM_VIDEO_LIST);
        ((CatchUpSwitcherLogic) videoSwitcherLogic).setData(list);
        catchUpMap = UtilsCore.formCatchUpMapFormList(list);
        // On recreation the saved offset is restored here, so the later check in
        // onRestoreInstanceState normally finds it non-zero and leaves it alone.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getLong("KEY_VIDEO_CURRENT_POSITION", 0);
        }
    }

    @Override
    protected VideoSwitcherLogic<CatchupHelper> createSwitcherLogic() {
        // Starts the logic from the base's chosenVideo. This override must return a
        // CatchUpSwitcherLogic, because onCreate casts videoSwitcherLogic to that type.
        return new CatchUpSwitcherLogic(chosenVideo);
    }

    @Override
    protected void refreshInfo() {
        CatchupHelper catchupHelper = videoSwitcherLogic.getCurrentVideo();
        // When isCatchUpNameNotEmptyOrNA returns false, the caption shows a time string formatted
        // from the recording; when it returns true, it shows the name. Either way the channel name
        // and ": " come first.
        String catchUpTime = !UtilsCore.isCatchUpNameNotEmptyOrNA(catchupHelper) ? DateFormatUtils.formCatchUpTimeString(catchupHelper) : catchupHelper.getName();
        catchUpCaptionTv.setText(channel.getName() + ": " + catchUpTime);
    }

    @Override
    protected void switchOnVideo(CatchupHelper object, boolean isTrailer) {
    }

    @Override
    protected void switchOnVideo(CatchupHelper object) {
        tordanorVideo.switchOnMediaObject(object);
        // This caption is short-lived: refreshInfo at the end of the method replaces it with the
        // channel-prefixed version.
        catchUpCaptionTv.setText(object.getName());
        saveChosenVideo(object);
        refreshInfo();
    }

    @Override
    public long getBeginPosition(CatchupHelper object) {
        // Only a recording equal to chosenVideo resumes from currentPosition. Every other
        // recording starts at 0.
        return object.equals(chosenVideo) ? currentPosition : 0;
    }

    @Override
    public void saveLatestPosition(CatchupHelper object, long position) {
        // There is a single field, so a position saved for any recording overwrites the one used
        // for the chosen recording.
        currentPosition = position;
    }

    @Override
    protected void inflateInfoLayout(ViewGroup containerLayout) {
        // Because the layout is inflated into containerLayout, the returned view is that
        // container. The caption view must be found before refreshInfo or switchOnVideo run.
        View inflatedInfoContainer = getLayoutInflater().inflate(R.layout.stb_default_info_layout, containerLayout);
        catchUpCaptionTv = (TextView) inflatedInfoContainer.findViewById(R.id.media_play_info_caption);
    }

    private void saveChosenVideo(CatchupHelper chosenVideo) {

        UtilsCore.savePlayedCatchUpVideo(this, chosenVideo);

        DBCatchUpUtils.insertCatchUp(dbHelper, channel, null, chosenVideo, true);
        // HashMap iteration order is unspecified, so a recording listed under several dates saves
        // whichever of those dates is met first. The break then stops the scan.
        for (Date date : catchUpMap.keySet()) {
            Log.d("CatchUpPlayActivity", " saveChosenVideo catchUpMap.get(date) " + catchUpMap.get(date) + " Date" + date);
            if (catchUpMap.get(date).indexOf(chosenVideo) != -1) {
                UtilsCore.savePlayedCatchUpDate(this, date);
                break;
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {

        Log.d("CatchUpPlayActivity", "onSaveInstanceState currentPosition=  " + currentPosition);

        if (tordanorVideo != null) {
            // The live player position takes precedence. Without a player, the value last kept by
            // saveLatestPosition or restored state is written.
            currentPosition = tordanorVideo.getCurrentPosition();
            Log.d("CatchUpPlayActivity", "onSaveInstanceState tordanorVideo != null currentPosition=  " + currentPosition);
        }
        outState.putLong("KEY_VIDEO_CURRENT_POSITION", currentPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Log.d("CatchUpPlayActivity", "onRestoreInstanceState currentPosition=  " + currentPosition);
        // Fills the field only while it is still zero, so an offset already restored in onCreate
        // or updated since is not overwritten.
        if (currentPosition == 0) {
            currentPosition = savedInstanceState.getLong("KEY_VIDEO_CURRENT_POSITION", 0);
        }
    }

}
