/*
 * Base player for a list of MediaObject items. Subclasses supply the switching logic, how a video
 * is played, the info refresh and the info layout. onCreate reads chosenVideo before calling
 * createSwitcherLogic, then inflates the player, hooks the buttons and the video listener, and
 * lets the subclass fill the info area. The first video plays in onPostCreate, after the
 * subclass's onCreate has finished. Every later move goes through switchTo, which plays the
 * logic's new current video only when the logic actually moved. The video listener keeps the
 * play/pause label in step and, when a video ends, goes on to the next one or closes.
 */
package com.tordanor.android.stb16.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.core.utils.ErrorHandler;
import com.tordanor.android.stb16.R;
import com.tordanor.android.stb16.utils.UtilsStb16;

import retrofit2.Response;

/**
 * Full-screen player of a list of videos for boxes on API 16 and below: previous, play/pause and
 * next buttons (and the media keys). The chosen video (extra "chosen_video") plays once the
 * subclass's onCreate has run.
 */
public abstract class MediaPlayerActivity<T extends MediaObject> extends AppCompatActivity implements GlobView {
    /**
     * The extra key shared with callers that start a subclass.
     */
    public static final String INTENT_PARAM_CHOSEN_VIDEO = "chosen_video";

    protected T chosenVideo;
    protected VideoSwitcherLogic<T> videoSwitcherLogic;
    protected TordanorVideo tordanorVideo;
    private TextView playPause;

    /**
     * Called from onCreate with chosenVideo already read and before the content view is set.
     */
    protected abstract VideoSwitcherLogic<T> createSwitcherLogic();

    protected abstract void refreshInfo();

    protected abstract void switchOnVideo(T video);

    /**
     * Receives the player layout's info container as the last step of onCreate.
     */
    protected abstract void inflateInfoLayout(ViewGroup rootLayout);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        UtilsStb16.refreshTheme(this);
        super.onCreate(savedInstanceState);
        // getParcelableExtra returns null when the extra is missing.
        chosenVideo = getIntent().getParcelableExtra(INTENT_PARAM_CHOSEN_VIDEO);
        videoSwitcherLogic = createSwitcherLogic();
        setContentView(R.layout.stb16_media_player);
        tordanorVideo = (TordanorVideo) findViewById(R.id.stb16_player_video);
        tordanorVideo.setGlobView(this);
        // videoListener is a field initialised at construction, so it already exists when it is
        // registered here.
        tordanorVideo.addTordanorVideoViewListener(videoListener);
        playPause = (TextView) findViewById(R.id.stb16_player_play_pause);
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        findViewById(R.id.stb16_player_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTo(false);
            }
        });
        findViewById(R.id.stb16_player_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTo(true);
            }
        });
        inflateInfoLayout((ViewGroup) findViewById(R.id.stb16_player_info));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass's onCreate, so state set there is ready before the first
        // switchOnVideo.
        switchOnVideo(videoSwitcherLogic.getCurrentVideo());
        // Focus starts on play/pause so the D-pad begins on the central button.
        playPause.requestFocus();
    }

    private void togglePlay() {
        if (tordanorVideo.isPlaying()) {
            tordanorVideo.pause();
        } else {
            tordanorVideo.start();
        }
    }

    private void switchTo(boolean next) {
        // When the logic reports that it could not move, nothing is played again and the current
        // video continues.
        if (next ? videoSwitcherLogic.switchToNext() : videoSwitcherLogic.switchToPrevious()) {
            switchOnVideo(videoSwitcherLogic.getCurrentVideo());
        }
    }

    private final TordanorVideo.VideoListener videoListener = new TordanorVideo.VideoListener() {
        @Override
        public void onStartVideo() {
            playPause.setText(R.string.stb_media_player_pause);
        }

        @Override
        public void onPauseVideo() {
            playPause.setText(R.string.stb_media_player_play);
        }

        @Override
        public void onStopVideo() {
            playPause.setText(R.string.stb_media_player_play);
        }

        @Override
        public void onPrepared() {
        }

        @Override
        public void onEnded() {
            // The end of a video checks for a next one: if there is one, playback moves on through
            // switchTo; after the last video the activity closes.
            if (videoSwitcherLogic.getNextVideo() != null) {
                switchTo(true);
            } else {
                finish();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The media keys call the same actions as the three buttons; every other key takes the
        // default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                switchTo(true);
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                switchTo(false);
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                togglePlay();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped before the activity's own teardown.
        tordanorVideo.stopPlayback();
        super.onDestroy();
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
