/*
 * Sets up the player layout, gives the video view this activity as its GlobView, and asks the
 * subclass for a switcher; the previous and next buttons show only when there is one. Buttons and
 * media keys all go through switchTo, which calls switchOnVideo only when the switcher actually
 * moved. Playback pauses when the app goes to the background after a user action, restarts when it
 * returns, and stops when the activity is destroyed.
 */
package com.tordanor.android.mobile.ui.common;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.mobile.R;
import com.tordanor.android.mobile.ui.MobileBaseActivity;
import com.tordanor.android.mobile.ui.main.MainActivityMobile;
import com.tordanor.android.mobile.ui.main.viewsmanager.BottomNavigationItem;

/**
 * A full-screen player of the touch UI: the video, a caption, and previous/next (buttons or media
 * keys) when the subclass has a switcher. BACK returns to the main screen on the player's tab.
 */
public abstract class MobilePlayerActivity<V> extends MobileBaseActivity {
    protected TordanorVideo tordanorVideo;
    protected TextView caption;
    /**
     * Null when the subclass plays a single stream; every use checks for that.
     */
    protected VideoSwitcherLogic<V> videoSwitcherLogic;

    /**
     * The switcher over the videos to play, or null for a single stream.
     */
    protected abstract VideoSwitcherLogic<V> createSwitcherLogic();

    /**
     * Plays the video and shows its caption.
     */
    protected abstract void switchOnVideo(V video);

    protected abstract BottomNavigationItem getBackItem();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mob_player);
        tordanorVideo = (TordanorVideo) findViewById(R.id.mob_player_video);
        tordanorVideo.setGlobView(this);
        caption = (TextView) findViewById(R.id.mob_player_caption);
        // Because this runs inside super.onCreate, a subclass's createSwitcherLogic runs before
        // any field the subclass sets after that call.
        videoSwitcherLogic = createSwitcherLogic();
        View previous = findViewById(R.id.mob_player_previous);
        View next = findViewById(R.id.mob_player_next);
        previous.setVisibility(videoSwitcherLogic != null ? View.VISIBLE : View.GONE);
        next.setVisibility(videoSwitcherLogic != null ? View.VISIBLE : View.GONE);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTo(false);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTo(true);
            }
        });
    }

    /**
     * Plays the next (or previous) video; nothing happens when there is none.
     */
    protected void switchTo(boolean next) {
        // When the switcher reports no move, switchOnVideo is not called and the current video
        // keeps playing.
        if (videoSwitcherLogic != null && (next ? videoSwitcherLogic.switchToNext() : videoSwitcherLogic.switchToPrevious())) {
            switchOnVideo(videoSwitcherLogic.getCurrentVideo());
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Media keys are consumed even when there is no switcher, so they never reach the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
            switchTo(true);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
            switchTo(false);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The main screen is started on the subclass's tab before this player finishes.
        MainActivityMobile.moveToMainScreen(this, getBackItem(), true);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped before the base teardown runs.
        tordanorVideo.stopPlayback();
        super.onDestroy();
    }

    @Override
    public void onActivityIsGoingToBackgroundPostUserAction(boolean isReportableStarted) {
        tordanorVideo.pause();
    }

    @Override
    public void onResumeAfterBackgroundOnPause(boolean isReportableStarted) {
        tordanorVideo.start();
    }
}
