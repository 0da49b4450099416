/*
 * Drives playback of a list of MediaObjects on one TordanorVideo with a MediaPlayerControl bar.
 * onCreate reads the intent, asks the subclass for its switcher and info layout, and wires the
 * video, the bar and the listener together. onPostCreate plays the switcher's current video. play
 * records the start position, switches the video and names the next and previous videos on the
 * bar, and the listener seeks to that position once the video is prepared. Positions go back to
 * the subclass on switch, end and pause, never for trailers.
 */
package com.tordanor.android.stb.ui.common.media;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.core.media.videoswitcher.VideoSwitcherLogic;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.BaseStbActivity;

/**
 * Full-screen player of a list of videos with the control bar. The chosen video (extra
 * "chosen_video") plays from its saved position once the subclass's onCreate has run; a trailer
 * (extra "video_is_trailer") plays the video's trailer from the start. Next and previous go
 * through the subclass's switcher; the position is handed to the subclass when the video changes
 * or the screen pauses.
 */
public abstract class MediaPlayerActivity<T extends MediaObject> extends BaseStbActivity implements MediaPlayerControl.MediaPlayerInterface {
    public static final String INTENT_PARAM_CHOSEN_VIDEO = "chosen_video";
    public static final String INTENT_PARAM_IS_TRAILER = "video_is_trailer";

    /**
     * Read from the intent before createSwitcherLogic runs, so the subclass can use it there.
     */
    protected T chosenVideo;
    protected VideoSwitcherLogic<T> videoSwitcherLogic;
    protected TordanorVideo tordanorVideo;
    private MediaPlayerControl mediaPlayerControl;
    /**
     * Fixed for the whole screen, so every video switched to is played as a trailer when it is
     * set.
     */
    private boolean isTrailer;
    /**
     * The position to seek to when the next video is prepared; it is zeroed after the seek so it
     * is used once.
     */
    private long beginPosition;

    /**
     * Called once in onCreate, after chosenVideo is set.
     */
    protected abstract VideoSwitcherLogic<T> createSwitcherLogic();

    protected abstract void refreshInfo();

    protected abstract void switchOnVideo(T video);

    /**
     * Called instead of switchOnVideo(T) for a trailer, which this class plays itself.
     */
    protected abstract void switchOnVideo(T video, boolean isTrailer);

    public abstract long getBeginPosition(T video);

    public abstract void saveLatestPosition(T video, long position);

    /**
     * Called at the end of onCreate with the bar's info area.
     */
    protected abstract void inflateInfoLayout(ViewGroup container);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chosenVideo = getIntent().getParcelableExtra(INTENT_PARAM_CHOSEN_VIDEO);
        isTrailer = getIntent().getBooleanExtra(INTENT_PARAM_IS_TRAILER, false);
        videoSwitcherLogic = createSwitcherLogic();
        setContentView(R.layout.stb_media_player_activity);
        tordanorVideo = (TordanorVideo) findViewById(R.id.media_player_video);
        tordanorVideo.setGlobView(this);
        tordanorVideo.addTordanorVideoViewListener(videoListener);
        mediaPlayerControl = (MediaPlayerControl) findViewById(R.id.media_player_control);
        mediaPlayerControl.setTordanorVideoView(tordanorVideo);
        mediaPlayerControl.setListener(this);
        inflateInfoLayout(mediaPlayerControl.getInfoLayout());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        play(videoSwitcherLogic.getCurrentVideo());
    }

    private void play(T video) {
        // Trailers always start at 0; other videos resume from the subclass's saved position.
        beginPosition = isTrailer ? 0 : getBeginPosition(video);
        if (isTrailer) {
            // The video view gets the trailer here, then the subclass is told with isTrailer true.
            tordanorVideo.switchOnTrailer(video);
            switchOnVideo(video, true);
        } else {
            switchOnVideo(video);
        }
        T next = videoSwitcherLogic.getNextVideo();
        T previous = videoSwitcherLogic.getPreviousVideo();
        // null is passed when there is no next or previous video.
        mediaPlayerControl.setNextVideoName(next != null ? next.getName() : null);
        mediaPlayerControl.setPreviousVideoName(previous != null ? previous.getName() : null);
    }

    private void switchTo(boolean next) {
        T current = videoSwitcherLogic.getCurrentVideo();
        // The position is read before switching, because play moves the view to the new video.
        long position = tordanorVideo.getCurrentPosition();
        // Nothing happens when the switcher cannot move, as with next on the last video.
        if (next ? videoSwitcherLogic.switchToNext() : videoSwitcherLogic.switchToPrevious()) {
            if (!isTrailer) {
                // Saved against the video being left, not the new current one.
                saveLatestPosition(current, position);
            }
            play(videoSwitcherLogic.getCurrentVideo());
        }
    }

    private final TordanorVideo.VideoListener videoListener = new TordanorVideo.VideoListener() {
        @Override
        public void onStartVideo() {
        }

        @Override
        public void onPauseVideo() {
        }

        @Override
        public void onStopVideo() {
        }

        @Override
        public void onPrepared() {
            // Seeks only when a position is pending; 0 means play from the start.
            if (beginPosition > 0) {
                tordanorVideo.seekTo((int) beginPosition);
                beginPosition = 0;
            }
        }

        @Override
        public void onEnded() {
            if (!isTrailer) {
                // A finished video is saved at position 0.
                saveLatestPosition(videoSwitcherLogic.getCurrentVideo(), 0);
            }
            // Continues with the next video if there is one, otherwise closes the screen.
            if (videoSwitcherLogic.getNextVideo() != null) {
                switchTo(true);
            } else {
                finish();
            }
        }
    };

    @Override
    public void onPlayBtn() {
    }

    @Override
    public void onPauseBtn() {
    }

    @Override
    public void onPrevBtn() {
        // The bar's buttons and the media keys both come through this path.
        switchTo(false);
    }

    @Override
    public void onNextBtn() {
        switchTo(true);
    }

    @Override
    public void onFastForwardBtn() {
    }

    @Override
    public void onRwBackBtn() {
    }

    @Override
    public void hideControl() {
        mediaPlayerControl.setVisibility(View.GONE);
    }

    /**
     * While the bar is hidden, OK and the arrows only show it, with focus on play or pause, and
     * BACK leaves; the media keys act at once. BACK with the bar shown hides it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                onNextBtn();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                onPrevBtn();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (tordanorVideo.isPlaying()) {
                    tordanorVideo.pause();
                } else {
                    tordanorVideo.start();
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
                // BACK is consumed on key down and handled in onKeyUp, so one press acts once.
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (mediaPlayerControl.getVisibility() != View.VISIBLE) {
                    mediaPlayerControl.setVisibility(View.VISIBLE);
                    // Focus goes to pause while the video plays and to play while it is paused.
                    mediaPlayerControl.findViewById(tordanorVideo.isPlaying() ? R.id.stb_media_player_pause_btn : R.id.stb_media_player_play_btn).requestFocus();
                    return true;
                }
                // With the bar shown, the keys go to the normal focus handling inside the bar.
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mediaPlayerControl.getVisibility() == View.VISIBLE) {
                hideControl();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Saves only when the video has a duration, so nothing is saved before a video has loaded.
        if (!isTrailer && videoSwitcherLogic.getCurrentVideo() != null && tordanorVideo.getDuration() > 0) {
            saveLatestPosition(videoSwitcherLogic.getCurrentVideo(), tordanorVideo.getCurrentPosition());
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped before the activity's views go.
        tordanorVideo.stopPlayback();
        super.onDestroy();
    }
}
