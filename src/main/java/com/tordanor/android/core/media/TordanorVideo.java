/*
 * Turns a media object into a playing stream in two hops. The interactor resolves the URL and
 * calls back into UrlListener, which hands it to playUrl; playUrl builds a fresh MediaPlayer and
 * prepares it asynchronously. The fields mediaPlayer, prepared and startPosition carry state
 * between these steps: startPosition is stored before the request and read when preparation ends,
 * and prepared gates every control call. Each switch, and detaching the view, runs stopPlayback
 * first, so the view holds at most one player. The surface callbacks attach or detach the display
 * as the surface comes and goes.
 */
package com.tordanor.android.core.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.GlobView;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.MediaObject;
import com.tordanor.android.core.media.reqmvp.TordanorVideoInteractor;
import com.tordanor.android.core.media.reqmvp.TordanorVideoInteractorImpl;
import com.tordanor.android.core.network.OnResponseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * The player view: it finds the stream of a channel, movie, trailer or catch-up through the
 * server and plays it with the platform MediaPlayer, starting as soon as it is prepared.
 * Listeners hear of start, pause, stop, prepared and end; errors go to the GlobView. While it
 * plays it keeps the screen on, which also holds the screen saver off.
 */
public class TordanorVideo extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "TordanorVideo";

    /**
     * Listeners are told in the order they were added. Every loop walks a copy, so a listener that
     * adds another while being told causes no ConcurrentModificationException.
     */
    private final List<VideoListener> listeners = new ArrayList<>();
    /**
     * Built once with UrlListener, so every URL this interactor resolves comes back to this view's
     * playUrl.
     */
    private final TordanorVideoInteractor interactor = new TordanorVideoInteractorImpl(new UrlListener());
    @Nullable
    private MediaPlayer mediaPlayer;
    /**
     * True only from onPrepared until the next stopPlayback. While it is false, start, pause and
     * seekTo do nothing and the getters return 0.
     */
    private boolean prepared;
    /**
     * Milliseconds to seek to once prepared, where 0 means from the start. It is stored before the
     * request because the URL arrives later.
     */
    private long startPosition;
    @Nullable
    private GlobView globView;
    @Nullable
    private String url;

    public TordanorVideo(Context context) {
        super(context);
        // Registers for surface events, so a surface created after playUrl still gets attached to
        // the player.
        getHolder().addCallback(this);
    }

    public TordanorVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void addTordanorVideoViewListener(VideoListener listener) {
        listeners.add(listener);
    }

    public void setGlobView(@Nullable GlobView globView) {
        this.globView = globView;
    }

    /**
     * The channel and VOD lookups need the application object, so this cast throws
     * ClassCastException if the application is not an AppTordanor.
     */
    private AppTordanor app() {
        return (AppTordanor) getContext().getApplicationContext();
    }

    /**
     * Stops what plays and asks the server for the stream of the given object.
     */
    public void switchOnMediaObject(MediaObject mediaObject) {
        // Position 0 means no seek once the stream is prepared.
        switchOnMediaObject(mediaObject, 0);
    }

    /**
     * As switchOnMediaObject, and once prepared the stream starts at the given position.
     */
    public void switchOnMediaObject(MediaObject mediaObject, long position) {
        // Stopping first also clears url, so getUrl returns null until the new URL has been
        // resolved.
        stopPlayback();
        startPosition = position;
        // A media type not named here sends no request and leaves the view stopped.
        switch (mediaObject.getMediaType()) {
            case Chanel:
                interactor.getChannelURL(app(), mediaObject.getMediaId());
                break;
            case Vod:
                interactor.getVodURL(app(), mediaObject.getMediaId());
                break;
            case CatchUp:
                // The catch-up's own URL is passed both as the playlist URL and as the request
                // URL. The cast requires every CatchUp object to be a CatchupHelper.
                String videoUrl = ((CatchupHelper) mediaObject).getVideoUrl();
                interactor.getCatchUpUrl(getContext(), videoUrl, videoUrl);
                break;
        }
    }

    public void switchOnTrailer(MediaObject vod) {
        stopPlayback();
        // Trailers always start at 0, which overrides any position left by an earlier switch.
        startPosition = 0;
        interactor.getVodTrailerURL(app(), vod.getMediaId());
    }

    /**
     * Plays a stream whose URL is known already.
     */
    public void playUrl(String url) {
        stopPlayback();
        this.url = url;
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        // If there is no valid surface yet, surfaceCreated attaches it later, because the new
        // player is already stored in the field.
        if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
            player.setDisplay(getHolder());
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // For example, a position of 90000 seeks 90 s in; the long is cast to int because
                // seekTo takes an int.
                if (startPosition > 0) {
                    mp.seekTo((int) startPosition);
                }
                // Listeners hear onPrepared before start runs, so they get onPrepared and then
                // onStartVideo.
                for (VideoListener listener : new ArrayList<>(listeners)) {
                    listener.onPrepared();
                }
                // This succeeds because prepared was set above, so playback begins without any
                // caller asking.
                start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setKeepScreenOn(false);
                for (VideoListener listener : new ArrayList<>(listeners)) {
                    listener.onEnded();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "Playback error " + what + "/" + extra + " on " + TordanorVideo.this.url);
                if (globView != null) {
                    globView.onError(new IOException("The stream could not be played (" + what + ")"));
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
        // If setDataSource or prepareAsync throws, the error is reported but the unprepared player
        // stays in the field. Control calls then do nothing until the next stopPlayback.
        try {
            player.setDataSource(url);
            // Returns at once; onPrepared above runs when the stream is ready.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Can not open " + url, e);
            if (globView != null) {
                globView.onError(e);
            }
        }
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    /**
     * Ignored until prepared. Each successful call keeps the screen on and tells the listeners,
     * even when the player was already playing.
     */
    public void start() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
            setKeepScreenOn(true);
            for (VideoListener listener : new ArrayList<>(listeners)) {
                listener.onStartVideo();
            }
        }
    }

    public void pause() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.pause();
            setKeepScreenOn(false);
            for (VideoListener listener : new ArrayList<>(listeners)) {
                listener.onPauseVideo();
            }
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    /**
     * Ignored until prepared; a position wanted before that goes through startPosition instead.
     */
    public void seekTo(int position) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(position);
        }
    }

    public long getCurrentPosition() {
        // Returns 0 rather than asking a player that is not prepared.
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    /**
     * Stops and releases the player; the listeners hear onStopVideo when something played.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            // The player is taken out of the field and prepared is reset before release, so later
            // calls find no player rather than a released one.
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            prepared = false;
            player.release();
            setKeepScreenOn(false);
            // onStopVideo is sent only when a player existed, but url is cleared either way.
            for (VideoListener listener : new ArrayList<>(listeners)) {
                listener.onStopVideo();
            }
        }
        url = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            // Gives the current player the new surface, whether the player was made before the
            // surface existed or after it was destroyed.
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            // Detaches the display so the player no longer draws to the destroyed surface.
            mediaPlayer.setDisplay(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Leaving the window releases the player, and listeners still hear onStopVideo.
        stopPlayback();
        super.onDetachedFromWindow();
    }

    /**
     * Passes interactor results to this view: resolved URLs start playback, and failures go to the
     * GlobView. Nothing is reported when no GlobView is set.
     */
    private class UrlListener implements TordanorVideoInteractor.OnLoadFinishedListener {
        @Override
        public OnResponseListener getAnnounceListener() {
            // Checks globView when the signal arrives, not when the listener is made.
            return new OnResponseListener() {
                @Override
                public void onAnnouncement() {
                    if (globView != null) {
                        globView.getAnnouncement();
                    }
                }
            };
        }

        @Override
        public void onUrlLoadFinished(String url, Response response) {
            playUrl(url);
        }

        @Override
        public void onUrlLoadFailure(Throwable error, Response response) {
            if (globView == null) {
                return;
            }
            // An exception wins over a response; with neither, nothing is reported.
            if (error != null) {
                globView.onError(error);
            } else if (response != null) {
                globView.onUnsuccessful(response);
            }
        }

        @Override
        public void onCatchUpUrlLoadFinished(String url) {
            playUrl(url);
        }

        @Override
        public void onFixedCatchUpError() {
            if (globView != null) {
                globView.onError(new IOException("The catch-up playlist could not be loaded"));
            }
        }
    }

    /**
     * A normal run gives onPrepared, then onStartVideo, then any pauses and starts, and ends with
     * onEnded or, on a switch or detach, onStopVideo.
     */
    public interface VideoListener {
        void onStartVideo();

        void onPauseVideo();

        void onStopVideo();

        void onPrepared();

        void onEnded();
    }
}
