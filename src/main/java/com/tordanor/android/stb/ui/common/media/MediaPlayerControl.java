/*
 * A set-top-box playback control bar that sits over a TordanorVideo. It inflates its own layout of
 * previous, rewind, play/pause, fast-forward and next buttons, plus a progress bar and time
 * labels, and forwards button presses to a host MediaPlayerInterface. All playback logic goes
 * through one StbMaterialPlayerDriver, which switches between a NormalMode that mirrors the video
 * position and a SpeedMode that seeks by a multiple of 10 s on every tick. A RefreshTime runnable
 * drives those ticks once per second; the video's listener events start and stop it, and it
 * reposts itself only while the video plays. On the focused progress bar, D-pad keys move a
 * separate thumb marker and Enter seeks to it, while touch maps the finger's x position straight
 * to a seek. Call setTordanorVideoView and setListener before use, since the handlers use the
 * video and the host directly.
 */
package com.tordanor.android.stb.ui.common.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordanor.android.core.media.TordanorVideo;
import com.tordanor.android.core.utils.DateFormatUtils;
import com.tordanor.android.stb.R;
import com.tordanor.android.stb.ui.common.grids.views_help.scalefocus.ScaleFocusHelper;

import java.util.Date;

/**
 * A posted task hides it right after construction. Hosts show it with setVisibility, and every
 * button handler except Play acts only while it is VISIBLE.
 */
public class MediaPlayerControl extends FrameLayout {

    /**
     * Log tag shared by the refresh, speed and key logging below.
     */
    private static final String REFRESH = "REFRESH";
    /**
     * Period of the refresh loop and of each held-key thumb step, and the delay before the first
     * such step.
     */
    private static final long REFRESH_INTERVAL_MS = 1000;
    private static final long VIDEO_PART_FOR_SCROLL_BAR_REWIND = 20;
    private static final String SPEED_VALUE_POSITIVE = "+%s";
    private static final String SPEED_VALUE_NEGATIVE = "-%s";
    /**
     * Index of the 1x entry in speedX; any other index puts the driver in SpeedMode.
     */
    private static final int DEFAULT_SPEED_INDEX = 4;
    /**
     * Milliseconds that a speedX entry is multiplied by to get the seek per tick; also the start
     * value of rewindStep.
     */
    private static final int VIDEO_REWIND_SPEED = 10000;

    /**
     * Each button has a hint view that is shown only while the button has focus. The play and
     * pause buttons sit in containers whose visibility is swapped between VISIBLE and INVISIBLE.
     */
    private View playBtn, pauseBtn, prevBtn, rwBackBtn, fastForwardBtn, nextBtn,
            playBtnHint, pauseBtnHint, prevBtnHint, rwBackBtnHint, fastForwardBtnHint, nextBtnHint,
            playBtnContainer, pauseBtnContainer;

    /**
     * Marker over the progress bar, placed by translationX in pixels; while it is VISIBLE, its
     * position is the pending seek target that Enter applies.
     */
    private View customThumb;

    /**
     * Extra pixels above and below the bar in which a touch still counts as on the bar.
     */
    private float mediaPlayerProgressTouchHeight = 20;

    private ScaleFocusHelper playBtnScaleFocusHelper, pauseBtnScaleFocusHelper, progressScaleFocusHelper, prevBtnScaleFocusHelper, rwBackBtnScaleFocusHelper,
            fastForwardBtnScaleFocusHelper, nextBtnScaleFocusHelper;

    private ProgressBar progressBar;
    private TextView videoLenTv, videoCurLenTv;

    /**
     * Duration in milliseconds from the last setVideoLength; the thumb maths divides by it and
     * treats 0 as no progress.
     */
    private long videoLenght;
    private MediaPlayerInterface mediaPlayerInterface;
    private TordanorVideo tordanorVideoView;
    private RefreshTime refreshTimeRunnable;
    private TextView customThumbHint;
    private ViewGroup infoLayout;
    private PlayerManagable speedDriver;
    /**
     * Signed seek per SpeedMode tick in milliseconds, set by speedSwitch to the speedX entry times
     * VIDEO_REWIND_SPEED; for example, index 2 (-8) gives -80000.
     */
    private int speed = VIDEO_REWIND_SPEED;
    /**
     * Speed multipliers, negative for rewind; index 4 holds 1, meaning normal playback.
     */
    private final byte[] speedX = new byte[]{-32, -16, -8, -2, 1, 2, 8, 16, 32};
    /**
     * Milliseconds the thumb moves per D-pad step or per held-key tick.
     */
    private long rewindStep = VIDEO_REWIND_SPEED;
    /**
     * One instance is reused for every hint placement, so a pending placement can be cancelled
     * with removeCallbacks.
     */
    ThumbHintShowRunnable hintShowRunnable = new ThumbHintShowRunnable();

    @Nullable
    private String nextVideoName;
    @Nullable
    private String previousVideoName;

    public MediaPlayerControl(Context context) {
        super(context);
        initComponent(context, null, 0, 0);
    }

    public MediaPlayerControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initComponent(context, attrs, 0, 0);
    }

    public MediaPlayerControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initComponent(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MediaPlayerControl(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initComponent(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Reads scale factors from the MediaPlayerControl styleable (1.0f when unset) and inflates the
     * layout into this view. It then finds every child and attaches a ScaleFocusHelper to each
     * button and to the progress bar. Click listeners and button focus listeners are added later
     * by setListener.
     */
    private void initComponent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        float progressScaleUp;
        float progressScaleDown;
        float buttonScaleUp;
        float buttonScaleDown;
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MediaPlayerControl, defStyleAttr, defStyleRes);
        try {
            progressScaleUp = typedArray.getFloat(R.styleable.MediaPlayerControl_progress_scale_Up, 1.0f);
            progressScaleDown = typedArray.getFloat(R.styleable.MediaPlayerControl_progress_scale_Down, 1.0f);

            buttonScaleUp = typedArray.getFloat(R.styleable.MediaPlayerControl_button_scale_Up, 1.0f);
            buttonScaleDown = typedArray.getFloat(R.styleable.MediaPlayerControl_button_scale_Down, 1.0f);
        } finally {
            // Recycled in finally so the TypedArray is returned even if a read throws.
            typedArray.recycle();
        }
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.stb_media_player_layout, this);

        // Passing null leaves tvSpeed unset, so the driver's tvSpeed branches never run.
        speedDriver = new StbMaterialPlayerDriver(null);

        prevBtn = findViewById(R.id.stb_media_player_prev_btn);
        prevBtnHint = findViewById(R.id.stb_player_btn_preview_hint);
        prevBtnScaleFocusHelper = new ScaleFocusHelper();
        prevBtnScaleFocusHelper.initHelperWithElevationOnly(context, prevBtn, attrs, defStyleAttr, 0);
        prevBtnScaleFocusHelper.setScaleValue(buttonScaleUp, buttonScaleDown);

        rwBackBtn = findViewById(R.id.stb_media_player_rewind_back_btn);
        rwBackBtnHint = findViewById(R.id.stb_player_btn_rewind_back_hint);
        rwBackBtnScaleFocusHelper = new ScaleFocusHelper();
        rwBackBtnScaleFocusHelper.initHelperWithElevationOnly(context, rwBackBtn, attrs, defStyleAttr, 0);
        rwBackBtnScaleFocusHelper.setScaleValue(buttonScaleUp, buttonScaleDown);

        playBtn = findViewById(R.id.stb_media_player_play_btn);
        playBtnContainer = findViewById(R.id.stb_media_player_play_btn_container);
        playBtnHint = findViewById(R.id.stb_player_btn_play_hint);
        playBtnScaleFocusHelper = new ScaleFocusHelper();
        playBtnScaleFocusHelper.initHelperWithElevationOnly(context, playBtn, attrs, defStyleAttr, 0);
        playBtnScaleFocusHelper.setScaleValue(buttonScaleUp, buttonScaleDown);

        pauseBtn = findViewById(R.id.stb_media_player_pause_btn);
        pauseBtnContainer = findViewById(R.id.stb_media_player_pause_btn_container);
        pauseBtnHint = findViewById(R.id.stb_player_btn_pause_hint);
        pauseBtnScaleFocusHelper = new ScaleFocusHelper();
        pauseBtnScaleFocusHelper.initHelperWithElevationOnly(context, pauseBtn, attrs, defStyleAttr, 0);
        pauseBtnScaleFocusHelper.setScaleValue(buttonScaleUp, buttonScaleDown);

        fastForwardBtn = findViewById(R.id.media_player_fast_forward_btn);
        fastForwardBtnHint = findViewById(R.id.stb_player_btn_fast_forward_hint);
        fastForwardBtnScaleFocusHelper = new ScaleFocusHelper();
        fastForwardBtnScaleFocusHelper.initHelperWithElevationOnly(context, fastForwardBtn, attrs, defStyleAttr, 0);
        fastForwardBtnScaleFocusHelper.setScaleValue(buttonScaleUp, buttonScaleDown);

        nextBtn = findViewById(R.id.stb_media_player_next_btn);
        nextBtnHint = findViewById(R.id.stb_player_btn_next_hint);
        nextBtnScaleFocusHelper = new ScaleFocusHelper();
        nextBtnScaleFocusHelper.initHelperWithElevationOnly(context, nextBtn, attrs, defStyleAttr, 0);
        nextBtnScaleFocusHelper.setScaleValue(buttonScaleUp, buttonScaleDown);

        videoLenTv = ((TextView) findViewById(R.id.stb_media_player_time_tv));

        videoCurLenTv = ((TextView) findViewById(R.id.stb_media_player_current_time_tv));

        progressBar = (ProgressBar) findViewById(R.id.stb_media_progress_bar);
        // Keys and touches on the bar go to the driver; losing focus hides the thumb.
        progressBar.setOnKeyListener(onProgressKeyListener);
        progressBar.setOnTouchListener(onProgressTouchListener);
        progressBar.setOnFocusChangeListener(onProgressFocusChangeListener);

        progressScaleFocusHelper = new ScaleFocusHelper();
        progressScaleFocusHelper.initHelperWithElevationOnly(context, progressBar, attrs, defStyleAttr, 0);
        progressScaleFocusHelper.setScaleValue(0, progressScaleUp, 0, progressScaleDown);

        customThumb = findViewById(R.id.stb_media_custom_thumb);
        customThumbHint = (TextView) findViewById(R.id.stb_media_custom_thumb_hint);

        refreshTimeRunnable = new RefreshTime();

        infoLayout = (ViewGroup) findViewById(R.id.media_screen_info_tablet_layout);
        // Deferred to the message queue so it runs after construction. Until it runs, currentMode
        // is null and refreshTime() must not be called. The normal-mode branch of setMode never
        // touches tordanorVideoView, which may still be null here. The control starts hidden with
        // focus on play.
        this.post(new Runnable() {
            @Override
            public void run() {
                speedDriver.setNormalSpeed();
                playBtn.requestFocus();
                MediaPlayerControl.this.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Stores the host and only now wires the click and focus listeners, so until this runs the
     * buttons do nothing and their hints never show. Pass a non-null host, because the click
     * handlers call it directly.
     */
    public void setListener(MediaPlayerInterface mediaPlayerControlObject) {
        mediaPlayerInterface = mediaPlayerControlObject;
        if (prevBtn != null) {
            prevBtn.setOnClickListener(onPrevClickListener);
            prevBtn.setOnFocusChangeListener(onPrevFocusChangeListener);
        }
        if (rwBackBtn != null) {
            rwBackBtn.setOnClickListener(onRwBackClickListener);
            rwBackBtn.setOnFocusChangeListener(onRwBackFocusChangeListener);
        }
        if (playBtn != null) {
            playBtn.setOnClickListener(onPlayClickListener);
            playBtn.setOnFocusChangeListener(onPlayFocusChangeListener);
        }
        if (pauseBtn != null) {
            pauseBtn.setOnClickListener(onPauseClickListener);
            pauseBtn.setOnFocusChangeListener(onPauseFocusChangeListener);
        }
        if (fastForwardBtn != null) {
            fastForwardBtn.setOnClickListener(onFastForwardClickListener);
            fastForwardBtn.setOnFocusChangeListener(onFastForwardFocusChangeListener);
        }
        if (nextBtn != null) {
            nextBtn.setOnFocusChangeListener(onNextFocusChangeListener);
            nextBtn.setOnClickListener(onNextClickListener);
        }
    }

    /**
     * Read by amendNextBtnHintVideoName when the next button gains or loses focus or is clicked;
     * null, empty or "N/A" give the empty-name hint.
     */
    public void setNextVideoName(@Nullable String videoName) {
        this.nextVideoName = videoName;
    }

    /**
     * Read by amendPreviewBtnHintVideoName in the same way for the previous button.
     */
    public void setPreviousVideoName(@Nullable String videoName) {
        this.previousVideoName = videoName;
    }

    /**
     * Must be called before any playback event, refresh tick or driver call, since they all use
     * tordanorVideoView. A null argument throws NullPointerException here.
     */
    public void setTordanorVideoView(TordanorVideo tordanorVideoView) {
        this.tordanorVideoView = tordanorVideoView;
        this.tordanorVideoView.addTordanorVideoViewListener(onPreparedListener);
    }

    /**
     * Returns the child found at inflation, or null if the layout has no view with that id.
     */
    public ViewGroup getInfoLayout() {
        Log.d("MediaPlayerControl", "getInfoLayout() = " + infoLayout);
        return infoLayout;
    }

    /**
     * Links video state to the control: start shows Pause and posts the refresh loop, pause shows
     * Play and cancels it, and ended hides the whole control.
     */
    private final TordanorVideo.VideoListener onPreparedListener = new TordanorVideo.VideoListener() {
        @Override
        public void onStartVideo() {
            showPlayOrPause(true);
            MediaPlayerControl.this.post(refreshTimeRunnable);
        }

        @Override
        public void onPauseVideo() {
            showPlayOrPause(false);
            MediaPlayerControl.this.removeCallbacks(refreshTimeRunnable);
        }

        @Override
        public void onStopVideo() {

        }

        @Override
        public void onPrepared() {
            // Drops any queued tick first, then sets the bar's max to the duration in ms, which
            // the NormalMode progress (the current position) fits. The direct run() draws at once
            // and keeps ticking only if the video is playing.
            MediaPlayerControl.this.removeCallbacks(refreshTimeRunnable);
            setVideoLength(tordanorVideoView.getCurrentPosition(), tordanorVideoView.getDuration());
            Log.d(REFRESH, "MAX " + (int) tordanorVideoView.getDuration());
            progressBar.setMax((int) tordanorVideoView.getDuration());
            refreshTimeRunnable.run();

        }

        @Override
        public void onEnded() {
            setVisibility(GONE);
        }
    };

    /**
     * With no separate current-time label, one label gets both values; otherwise each label gets
     * its own. It also caches the length for the thumb maths.
     */
    private void setVideoLength(long current, long length) {
        if (videoCurLenTv == null) {
            videoLenTv.setText(DateFormatUtils.formProgrammeTimeString(current, length));
        } else {
            videoLenTv.setText(DateFormatUtils.formProgrammeTimeString(length));
            videoCurLenTv.setText(DateFormatUtils.formProgrammeTimeString(current));
        }
        videoLenght = length;
    }

    /**
     * Shows Pause while the video plays and Play while it is paused; the focus goes along.
     */
    private void showPlayOrPause(boolean playing) {
        View shown = playing ? pauseBtnContainer : playBtnContainer;
        View hidden = playing ? playBtnContainer : pauseBtnContainer;
        // The target is shown before focus moves to it, and the old container is hidden only
        // afterwards, so focus is not dropped while no container can take it.
        shown.setVisibility(VISIBLE);
        if (hidden.hasFocus()) {
            shown.requestFocus();
        }
        hidden.setVisibility(INVISIBLE);
    }

    private boolean isControlVisible() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Puts the thumb at the pixel that matches beginPosition: 150000 ms of 600000 on an 800 px bar
     * gives 0.25 × 800 = 200 px. A zero length or zero position puts it at 0 instead of dividing
     * by zero. The time hint is not shown here; it appears with the first move.
     */
    private void showThumbView(long beginPosition) {
        if (customThumb != null) {
            float newBeginPositionInPix;
            float percentRewindFromZeroPoint = videoLenght == 0 || beginPosition == 0 ? 0 :
                    (float) beginPosition / (float) videoLenght;
            newBeginPositionInPix = ((float) progressBar.getWidth()) * percentRewindFromZeroPoint;
            customThumb.setTranslationX(newBeginPositionInPix);
            Log.d("MediaPlayerControl", "showThumbView newBeginPositionInPix=" + newBeginPositionInPix +
                    " \n percentRewindFromZeroPoint= " + percentRewindFromZeroPoint +
                    " \nprogressBar.getWidth() =" + progressBar.getWidth() +
                    " \nbeginPosition =" + beginPosition +
                    " \nvideoLenght =" + videoLenght);
            customThumb.setVisibility(VISIBLE);
        }
    }

    /**
     * Converts a signed step in ms to pixels with the same ratio: 10000 ms of 600000 on 800 px is
     * about 13.3 px. The new spot is kept only if it lies strictly inside (0, width). A step that
     * would reach or pass either end is dropped whole rather than clamped, so from 5 px a -13.3 px
     * step leaves the thumb at 5. The hint is refreshed either way.
     */
    private void moveThumbView(long delta) {
        if (customThumb != null) {
            float percentRewindFromBeginPoint = videoLenght == 0 || delta == 0 ? 0 :
                    (float) delta / (float) videoLenght;
            float newPosition;
            float deltaInPix = ((float) progressBar.getWidth()) * percentRewindFromBeginPoint;
            newPosition = customThumb.getTranslationX() + deltaInPix;
            if (newPosition < (float) progressBar.getWidth()
                    && newPosition > 0) {
                customThumb.setTranslationX(newPosition);
            }
            Log.d("MediaPlayerControl", "showThumbView moveThumbView=" + newPosition + "  deltaInPix= " + deltaInPix);
            customThumb.setVisibility(VISIBLE);
            showThumbViewHint(customThumb.getTranslationX());
        }
    }

    private boolean isThumbVisible() {
        return customThumb != null && customThumb.getVisibility() == VISIBLE;
    }

    /**
     * Making the thumb INVISIBLE turns isThumbVisible false, so the next D-pad press re-anchors it
     * at the playback position; the hint is hidden too.
     */
    private void hideThumbView() {
        if (customThumb != null) {
            Log.d("MediaPlayerControl", "hideThumbView()");
            customThumb.setVisibility(INVISIBLE);
            customThumb.setTranslationX(0);
        }
        hideThumbViewHint();
    }

    /**
     * The text is the video time under the thumb. Any earlier pending placement is cancelled and
     * the new one is posted, so rapid moves leave only the latest position queued, and the run
     * reads the hint's width after the new text is set.
     */
    private void showThumbViewHint(float thumbPosition) {
        customThumbHint.setText(DateFormatUtils.formProgrammeTimeString(this.calculateNewVideoPositionFromThumbViewPosition()));
        customThumbHint.removeCallbacks(hintShowRunnable);
        hintShowRunnable.setThumbPosition(thumbPosition);
        customThumbHint.post(hintShowRunnable);
    }

    /**
     * Cancels a queued placement first; otherwise it could run after this and show the hint again.
     */
    private void hideThumbViewHint() {
        customThumbHint.removeCallbacks(hintShowRunnable);
        customThumbHint.setText("");
        customThumbHint.setVisibility(INVISIBLE);
        customThumbHint.setTranslationX(0);
    }

    /**
     * Returns 0 while the thumb is hidden, so callers get a position only from a visible thumb.
     */
    private int calculateNewVideoPositionFromThumbViewPosition() {
        int newVideoPosition = 0;
        if (isThumbVisible()) {
            float position = customThumb.getTranslationX();
            newVideoPosition = calculateNewVideoPositionFromThumbViewPosition(position);
        }
        return newVideoPosition;
    }

    /**
     * Inverse of the pixel mapping: 200 px on an 800 px bar with a 600000 ms video gives 150000
     * ms. The result is truncated to int.
     */
    private int calculateNewVideoPositionFromThumbViewPosition(float position) {
        return (int) (((position) / (float) (progressBar.getWidth())) * videoLenght);
    }

    /**
     * Callbacks into the host; each button's handler calls the matching method alongside the
     * driver call.
     */
    public interface MediaPlayerInterface {

        void onPlayBtn();

        void onPauseBtn();

        void onPrevBtn();

        void onNextBtn();

        void onFastForwardBtn();

        void onRwBackBtn();

        void hideControl();
    }

    /**
     * From 1x, one press moves the speedX index from 4 to 3 (-2), so each tick seeks back 20000
     * ms; a second press gives -8, or -80000 ms. Ignored while the control is not VISIBLE.
     */
    private final View.OnClickListener onRwBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(REFRESH, " isControlVisible() " + isControlVisible());
            if (isControlVisible()) {
                mediaPlayerInterface.onRwBackBtn();
                speedDriver.speedSwitch(false);
                Log.d(REFRESH, "speed " + speed);
            }
        }
    };

    private View.OnFocusChangeListener onRwBackFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            rwBackBtnHint.setVisibility(hasFocus ? VISIBLE : INVISIBLE);
            rwBackBtnScaleFocusHelper.onFocusChanged(hasFocus);
        }
    };

    /**
     * Leaving the bar hides the thumb and its hint, which drops any target that Enter never
     * confirmed.
     */
    private View.OnFocusChangeListener onProgressFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                hideThumbView();
            }
            progressScaleFocusHelper.onFocusChanged(hasFocus);
        }
    };

    /**
     * One press from 1x goes to index 5 (2x, +20000 ms per tick). Pressing it while rewinding at
     * -2x returns to index 4 and NormalMode.
     */
    private final View.OnClickListener onFastForwardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(REFRESH, " isControlVisible() " + isControlVisible());
            if (isControlVisible()) {
                mediaPlayerInterface.onFastForwardBtn();
                speedDriver.speedSwitch(true);
                Log.d(REFRESH, "speed " + speed);
            }
        }
    };

    private View.OnFocusChangeListener onFastForwardFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            fastForwardBtnHint.setVisibility(hasFocus ? VISIBLE : INVISIBLE);
            fastForwardBtnScaleFocusHelper.onFocusChanged(hasFocus);
        }
    };

    /**
     * Starts the video and resets to NormalMode, then swaps to the Pause container and moves focus
     * to it.
     */
    private final View.OnClickListener onPlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(REFRESH, " isControlVisible() " + isControlVisible());
            speedDriver.play();
            mediaPlayerInterface.onPlayBtn();
            playBtnContainer.setVisibility(INVISIBLE);
            pauseBtnContainer.setVisibility(VISIBLE);
            pauseBtnContainer.requestFocus();
        }
    };

    private View.OnFocusChangeListener onPlayFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            playBtnHint.setVisibility(hasFocus ? VISIBLE : INVISIBLE);
            playBtnScaleFocusHelper.onFocusChanged(hasFocus);
        }
    };

    /**
     * The host is told first, then the video pauses and the speed resets; focus then moves to the
     * Play container, which is now visible.
     */
    private final View.OnClickListener onPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(REFRESH, " isControlVisible() " + isControlVisible());
            if (isControlVisible()) {
                mediaPlayerInterface.onPauseBtn();
                speedDriver.pause();
                playBtnContainer.setVisibility(VISIBLE);
                pauseBtnContainer.setVisibility(INVISIBLE);
                playBtnContainer.requestFocus();
            }
        }
    };

    private View.OnFocusChangeListener onPauseFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            pauseBtnHint.setVisibility(hasFocus ? VISIBLE : INVISIBLE);
            pauseBtnScaleFocusHelper.onFocusChanged(hasFocus);
        }
    };

    /**
     * The driver's next() does nothing, so the speed reset and the hint text are what change here.
     * The hint is rebuilt after the host call, so a name set through setNextVideoName during
     * onNextBtn already shows.
     */
    private final View.OnClickListener onNextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(REFRESH, " isControlVisible() " + isControlVisible());
            if (isControlVisible()) {
                mediaPlayerInterface.onNextBtn();
                speedDriver.next();
                speedDriver.setNormalSpeed();
                amendNextBtnHintVideoName();
            }
        }
    };

    /**
     * The text is rebuilt before the hint is shown, so any name set since the last focus change is
     * used.
     */
    private View.OnFocusChangeListener onNextFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            amendNextBtnHintVideoName();
            nextBtnHint.setVisibility(hasFocus ? VISIBLE : INVISIBLE);
            nextBtnScaleFocusHelper.onFocusChanged(hasFocus);
        }
    };

    /**
     * Works like next: preview() does nothing, the speed resets and the previous-name hint is
     * rebuilt after the host call.
     */
    private final View.OnClickListener onPrevClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(REFRESH, " isControlVisible() " + isControlVisible());
            if (isControlVisible()) {
                mediaPlayerInterface.onPrevBtn();
                speedDriver.preview();
                speedDriver.setNormalSpeed();
                amendPreviewBtnHintVideoName();
            }
        }
    };

    private View.OnFocusChangeListener onPrevFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            amendPreviewBtnHintVideoName();
            prevBtnHint.setVisibility(hasFocus ? VISIBLE : INVISIBLE);
            prevBtnScaleFocusHelper.onFocusChanged(hasFocus);
        }
    };

    /**
     * The driver decides every progress-bar key; returning false lets keys it does not handle go
     * on to the view's normal handling.
     */
    private final View.OnKeyListener onProgressKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            Log.d("MediaPlayerControl", "onProgressKeyListener onKey");
            return speedDriver.onProgressKey(keyCode, event);
        }
    };

    /**
     * The driver consumes every touch on the bar.
     */
    private final View.OnTouchListener onProgressTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return speedDriver.onProgressTouch(v, event);
        }
    };

    /**
     * One refresh tick: the current mode updates the display (and seeks, in SpeedMode), then the
     * task reposts itself after 1 s only while the video plays, so a pause ends the loop on its
     * own. Calling run() directly gives an immediate update that also restarts the loop when the
     * video is playing.
     */
    private class RefreshTime implements Runnable {
        @Override
        public void run() {
            speedDriver.refreshTime();

            if (tordanorVideoView.isPlaying()) {
                MediaPlayerControl.this.postDelayed(this, REFRESH_INTERVAL_MS);
            }
        }
    }

    /**
     * Strategy for what one refresh tick does; the driver holds the current one.
     */
    interface PlayerMode {
        void onRefreshTime();
    }

    /**
     * Mirrors playback: it fills the current-time and length labels and sets the bar's progress to
     * the position in ms, which matches the max set in onPrepared. A duration of 0 or less puts
     * the bar at 0.
     */
    class NormalMode implements PlayerMode {

        @Override
        public void onRefreshTime() {
            MediaPlayerControl.this.setVideoLength(tordanorVideoView.getCurrentPosition(), tordanorVideoView.getDuration());
            if (tordanorVideoView.getDuration() > 0) {
                Log.d(REFRESH, " current position " + (int) tordanorVideoView.getCurrentPosition() + " , " + (int) tordanorVideoView.getDuration());
                int progress = (int) tordanorVideoView.getCurrentPosition();
                progressBar.setProgress(progress);
            } else {
                progressBar.setProgress(0);
            }
        }
    }

    // Jumps playback ahead (or back) by the current speed on every refresh tick.
    private class SpeedMode extends NormalMode {

        @Override
        public void onRefreshTime() {
            // For example, at 60000 ms with speed -20000 it seeks to 40000, then runs the
            // NormalMode update.
            tordanorVideoView.seekTo((int) (tordanorVideoView.getCurrentPosition() + speed));
            super.onRefreshTime();
        }
    }

    /**
     * Centres the hint over the thumb using x = thumb x - (hint width - thumb width) / 2 with
     * integer division. A thumb at 200 that is 21 px wide, under a 100 px hint, gives 200 - 39 =
     * 161.
     */
    private class ThumbHintShowRunnable implements Runnable {

        private float thumbPosition;

        void setThumbPosition(float thumbPosition) {
            this.thumbPosition = thumbPosition;
        }

        @Override
        public void run() {
            float hintNewPosition = thumbPosition - (customThumbHint.getWidth() - customThumb.getWidth()) / 2;
            customThumbHint.setTranslationX(hintNewPosition);
            customThumbHint.setVisibility(VISIBLE);
        }
    }

    /**
     * Everything the control asks of playback goes through this interface; speedDriver holds the
     * one implementation used.
     */
    interface PlayerManagable {

        void speedSwitch(boolean up);

        void setNormalSpeed();

        void refreshTime();

        void play();

        void pause();

        void next();

        void preview();

        boolean onProgressKey(int keyCode, KeyEvent event);

        boolean onProgressTouch(View v, MotionEvent event);
    }

    /**
     * Holds the mode and the speed index. currentMode stays null until the first setMode, which
     * the constructor's posted task triggers through setNormalSpeed.
     */
    private class StbMaterialPlayerDriver implements PlayerManagable {

        private PlayerMode currentMode;
        private int speedXIndex = DEFAULT_SPEED_INDEX;
        private NormalMode normalMode = new NormalMode();
        private SpeedMode speedMode = new SpeedMode();
        @Nullable
        private TextView tvSpeed;

        StbMaterialPlayerDriver(TextView tvSpeed) {
            this.tvSpeed = tvSpeed;
        }

        /**
         * Chooses the "+" template for positive speeds and "-" otherwise, so 0 also gets "-". The
         * magnitude is then formatted as milliseconds by DateFormatUtils; for example, -20000
         * becomes "-" followed by the formatted 20000.
         */
        private String formSpeedString(long speed) {
            String speedStrTemplate;
            long speedForShow;
            if (speed > 0) {
                speedStrTemplate = SPEED_VALUE_POSITIVE;
                speedForShow = speed;
            } else {
                speedStrTemplate = SPEED_VALUE_NEGATIVE;
                speedForShow = Math.abs(speed);
            }
            return String.format(speedStrTemplate, DateFormatUtils.formSpeedTimeString(new Date(speedForShow)));
        }

        @Override
        public void speedSwitch(boolean up) {
            // Steps the index one way and clamps it to 0..8, so extra presses at either end stay
            // at ±32x. Landing on the 1x entry switches to NormalMode; any other entry switches to
            // SpeedMode.
            if (up) {
                speedXIndex++;
                if (speedXIndex >= speedX.length) {
                    speedXIndex = speedX.length - 1;
                }
            } else {
                speedXIndex--;
                if (speedXIndex < 0) {
                    speedXIndex = 0;
                }
            }

            Log.d(REFRESH, "speedIndex " + speedXIndex);
            // For example, index 7 gives 16 × 10000 = 160000 ms per tick.
            speed = speedX[speedXIndex] * VIDEO_REWIND_SPEED;
            if (tvSpeed != null) {
            }

            if (speedX[speedXIndex] == 1) {
                setMode(normalMode);
            } else {
                setMode(speedMode);

            }
        }

        @Override
        public void setNormalSpeed() {
            setMode(normalMode);
        }

        /**
         * SpeedMode starts a paused video because RefreshTime reposts only while playing, so
         * without that the seek ticks would stop after one. NormalMode resets the index to 1x so
         * the next switch starts from there; the speed field is left as it is, and SpeedMode is
         * the only mode that reads it.
         */
        private void setMode(PlayerMode playerMode) {
            currentMode = playerMode;
            if (currentMode instanceof SpeedMode) {
                if (!tordanorVideoView.isPlaying()) {
                    tordanorVideoView.start();
                }
                if (tvSpeed != null) {
                }
            } else {
                speedXIndex = DEFAULT_SPEED_INDEX;
                if (tvSpeed != null) {
                }
            }
        }

        @Override
        public void refreshTime() {
            currentMode.onRefreshTime();
        }

        /**
         * Both play and pause also return to 1x, ending any fast-forward or rewind.
         */
        @Override
        public void play() {
            tordanorVideoView.start();
            setNormalSpeed();
        }

        @Override
        public void pause() {
            tordanorVideoView.pause();
            setNormalSpeed();
        }

        @Override
        public void next() {
        }

        @Override
        public void preview() {
        }

        @Override
        public boolean onProgressKey(int keyCode, KeyEvent event) {
            boolean applied = false;
            Log.d(REFRESH, " isControlVisible() " + isControlVisible());
            // A key press posts a repeating step after 1 s, and the release cancels it and applies
            // one more step. A short press moves the thumb once. Holding it moves the thumb once
            // per second plus once on release: the key's repeats post nothing more.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        removeCallbacks(rewindToBeginRunnable);
                        MediaPlayerControl.this.moveThumbView(-rewindStep);
                        applied = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        removeCallbacks(rewindToEndRunnable);
                        moveThumbView(rewindStep);
                        applied = true;
                        break;
                    // Enter and centre seek to the thumb's time, and the thumb stays until the bar
                    // loses focus. When the video is not playing or the control is hidden, the
                    // run() call updates the bar and labels at once.
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        if (isThumbVisible()) {
                            tordanorVideoView.seekTo(MediaPlayerControl.this.calculateNewVideoPositionFromThumbViewPosition());
                            if (!tordanorVideoView.isPlaying() || !isControlVisible()) {
                                refreshTimeRunnable.run();
                            }
                        }
                        applied = true;
                        break;
                }
            } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // The first press anchors the thumb at the current playback position; a thumb that
                // is already shown keeps its place.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (!isThumbVisible()) {
                            long beginViewPosition = tordanorVideoView.getCurrentPosition();
                            showThumbView(beginViewPosition);
                        }
                        if (event.getRepeatCount() == 0) MediaPlayerControl.this.postDelayed(rewindToBeginRunnable, REFRESH_INTERVAL_MS);
                        applied = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (!isThumbVisible()) {
                            long beginViewPosition = tordanorVideoView.getCurrentPosition();
                            showThumbView(beginViewPosition);
                        }
                        if (event.getRepeatCount() == 0) MediaPlayerControl.this.postDelayed(rewindToEndRunnable, REFRESH_INTERVAL_MS);
                        applied = true;
                        break;
                }

            }
            // Any handled key, Enter included, returns the driver to 1x; keys that are not handled
            // return false.
            if (applied) {
                speedDriver.setNormalSpeed();
            }
            return applied;
        }

        /**
         * Maps the touch x to a time: x 200 on an 800 px bar with a 600000 ms duration gives 0.25,
         * or 150000 ms. It always returns true, so the bar's own touch handling never runs.
         */
        @Override
        public boolean onProgressTouch(View v, MotionEvent event) {
            boolean handled = true;
            int pBarWidth = progressBar.getWidth();
            int pBarHeight = v.getHeight();
            float evX = event.getX();
            float evY = event.getY();

            // Outside the bar plus 20 px of vertical slack, the refresh run puts the bar back at
            // the playback position (and restarts the loop if the video plays), so a release
            // outside does not seek.
            if (evX > pBarWidth
                    || evX < 0
                    || evY > pBarHeight + mediaPlayerProgressTouchHeight
                    || evY < -mediaPlayerProgressTouchHeight) {
                refreshTimeRunnable.run();
                return handled;
            }
            // Stops the loop so ticks don't overwrite the dragged progress. DOWN and MOVE only
            // move the bar; UP seeks, redraws and resets to 1x.
            MediaPlayerControl.this.removeCallbacks(refreshTimeRunnable);
            double val = event.getX() / pBarWidth;

            int newProgress = (int) (tordanorVideoView.getDuration() * val);
            if (event.getAction() != MotionEvent.ACTION_UP) {
                progressBar.setProgress(newProgress);
            } else {
                tordanorVideoView.seekTo(newProgress);
                refreshTimeRunnable.run();
                speedDriver.setNormalSpeed();
            }
            Log.d("MediaPlayerControl", "progress " + (int) (val * 100));
            return handled;
        }
    }

    /**
     * Posted on the first D-pad left press: it moves the thumb one step back per second and
     * reposts itself until the key release removes it.
     */
    Runnable rewindToBeginRunnable = new Runnable() {
        @Override
        public void run() {
            MediaPlayerControl.this.moveThumbView(-rewindStep);
            MediaPlayerControl.this.postDelayed(this, REFRESH_INTERVAL_MS);

        }
    };
    /**
     * Posted on the first D-pad right press: it moves the thumb one step forward per second and
     * reposts itself until the key release removes it.
     */
    Runnable rewindToEndRunnable = new Runnable() {
        @Override
        public void run() {
            MediaPlayerControl.this.moveThumbView(rewindStep);
            MediaPlayerControl.this.postDelayed(this, REFRESH_INTERVAL_MS);
        }
    };

    /**
     * null, empty or the literal "N/A" give the no-name text; otherwise the name fills the hint
     * string. The hint view must be a TextView for the cast.
     */
    private void amendPreviewBtnHintVideoName() {
        if (previousVideoName == null || previousVideoName.isEmpty() || previousVideoName.equals("N/A")) {
            ((TextView) prevBtnHint).setText(getContext().getString(R.string.stb_media_player_prev_button__empty_name_hint_text));
        } else {
            ((TextView) prevBtnHint).setText(getContext().getString(R.string.stb_media_player_prev_button_hint_text, previousVideoName));
        }
    }

    /**
     * Same rule for the next button's hint.
     */
    private void amendNextBtnHintVideoName() {
        if (nextVideoName == null || nextVideoName.isEmpty() || nextVideoName.equals("N/A")) {
            ((TextView) nextBtnHint).setText(getContext().getString(R.string.stb_media_player_next_button_empty_name_hint_text));
        } else {
            ((TextView) nextBtnHint).setText(getContext().getString(R.string.stb_media_player_next_button_hint_text, nextVideoName));
        }
    }
}
