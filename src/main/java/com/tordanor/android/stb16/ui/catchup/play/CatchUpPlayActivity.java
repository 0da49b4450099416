/*
 * Plays catch-up recordings of one channel through the media player base class, with a caption
 * naming the channel and program. onCreate reads the channel and the recording list from the
 * intent, hands the list to the switcher logic built by createSwitcherLogic, and groups the
 * recordings by date. Switching on a video plays it, saves it and the date group that contains it
 * as last played, and refreshes the caption.
 */
package com.tordanor.android.stb16.ui.catchup.play;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.TVChannel;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.core.utils.UtilsCore;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.ui.MediaPlayerActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CatchUpPlayActivity extends MediaPlayerActivity<CatchupHelper> {

    public static final String INTENT_PARAM_VIDEO_LIST = "video_list";
    public static final String INTENT_SELECTED_CHANEL_PARAM_EXTRA = "Selected_chanel_param_extra";
    private TextView catchUpCaptionTv;

    private TVChannel channel;
    private HashMap<Date, ArrayList<CatchupHelper>> catchUpMap;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        channel = getIntent().getParcelableExtra(INTENT_SELECTED_CHANEL_PARAM_EXTRA);
        final List<CatchupHelper> videoList = getIntent().getParcelableArrayListExtra(INTENT_PARAM_VIDEO_LIST);
        ((CatchUpSwitcherLogic) videoSwitcherLogic).setData(videoList);
        catchUpMap = UtilsCore.formCatchUpMapFormList(videoList);
    }

    @Override
    protected VideoSwitcherLogic<CatchupHelper> createSwitcherLogic() {
        return new CatchUpSwitcherLogic(chosenVideo);
    }

    @Override
    protected void refreshInfo() {
        final CatchupHelper chosenVideo = videoSwitcherLogic.getCurrentVideo();

        String programName = chosenVideo.getName();
        // A null or empty program name falls back to the recording's formatted time, so an unnamed
        // recording on channel X shows "X: " followed by that time.
        if (programName == null || programName.isEmpty()) {
            programName = DateFormatUtils.formCatchUpTimeString(chosenVideo);
        }
        catchUpCaptionTv.setText(channel.getName() + ": " + programName);
    }

    @Override
    protected void switchOnVideo(final CatchupHelper nextVideo) {
        tordanorVideo.switchOnMediaObject(nextVideo);
        catchUpCaptionTv.setText(nextVideo.getName());
        saveChosenVideo(nextVideo);
        // Runs after saveChosenVideo; refreshInfo reads the current video from the switcher logic
        // and writes the caption with the channel prefix.
        refreshInfo();
    }


    @Override
    protected void inflateInfoLayout(final ViewGroup rootLayout) {
        // Inflating with a root attaches the layout and returns that root, so the lookup searches
        // rootLayout.
        final View catchUpTopLayout = getLayoutInflater().inflate(R.layout.stb16_catch_up_info_layout, rootLayout);
        catchUpCaptionTv = (TextView) catchUpTopLayout.findViewById(R.id.catch_up_play_info_caption);
    }

    private void saveChosenVideo(final CatchupHelper chosenVideo) {
        UtilsCore.savePlayedCatchUpVideo(this, chosenVideo);

        // Saves the date of the first group in map iteration order whose list contains the video,
        // then stops. indexOf matches by equals, and if no group contains the video, no date is
        // saved.
        for (Date date : catchUpMap.keySet()) {
            ArrayList<CatchupHelper> videos = catchUpMap.get(date);
            if (videos.indexOf(chosenVideo) != -1) {
                UtilsCore.savePlayedCatchUpDate(this, date);
                break;
            }
        }
    }
}
