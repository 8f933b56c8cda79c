// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.SimpleExoPlayer: plays an
// ExtractorMediaSource's URI through android.media.MediaPlayer. prepare() -> STATE_BUFFERING,
// prepared -> STATE_READY (and starts when playWhenReady), end -> STATE_ENDED, error ->
// onPlayerError then STATE_IDLE. Listeners are called on the thread that made the player (main).
// Video goes to the SurfaceHolder that PlayerView hands in.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {
    private final Context mContext;
    private final CopyOnWriteArrayList<EventListener> mListeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mMediaPlayer;
    private boolean mPrepared;
    private boolean mPlayWhenReady;
    private int mState = STATE_IDLE;
    private SurfaceHolder mSurfaceHolder;

    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            showVideo();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(null);
            }
        }
    };

    SimpleExoPlayer(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void addListener(EventListener listener) {
        mListeners.addIfAbsent(listener);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady == playWhenReady) {
            return;
        }
        mPlayWhenReady = playWhenReady;
        if (mPrepared && (mState == STATE_READY || mState == STATE_BUFFERING)) {
            if (playWhenReady) {
                mMediaPlayer.start();
            } else {
                mMediaPlayer.pause();
            }
        }
        for (EventListener l : mListeners) {
            l.onPlayerStateChanged(mPlayWhenReady, mState);
        }
    }

    @Override
    public int getPlaybackState() {
        return mState;
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        // Any other MediaSource type throws ClassCastException here, while ExoPlayer accepts every
        // MediaSource; onTimelineChanged and onTracksChanged are never called, unlike in
        // ExoPlayer.
        ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
        releaseMediaPlayer();
        MediaPlayer mp = new MediaPlayer();
        mMediaPlayer = mp;
        mp.setOnPreparedListener(p -> {
            if (p != mMediaPlayer) {
                return;
            }
            mPrepared = true;
            for (EventListener l : mListeners) {
                l.onLoadingChanged(false);
            }
            if (mPlayWhenReady) {
                p.start();
            }
            // The state stays READY while MediaPlayer rebuffers during playback, whereas ExoPlayer
            // switches back to STATE_BUFFERING.
            setState(STATE_READY);
        });
        mp.setOnCompletionListener(p -> {
            if (p == mMediaPlayer) {
                setState(STATE_ENDED);
            }
        });
        mp.setOnErrorListener((p, what, extra) -> {
            if (p == mMediaPlayer) {
                fail(new IOException("MediaPlayer error " + what + ", " + extra));
            }
            return true;
        });
        showVideo();
        Map<String, String> headers = new HashMap<>();
        if (source.getDataSourceFactory().getUserAgent() != null) {
            headers.put("User-Agent", source.getDataSourceFactory().getUserAgent());
        }
        try {
            mp.setDataSource(mContext, source.getUri(), headers);
        } catch (IOException e) {
            fail(e);
            return;
        } catch (RuntimeException e) {
            fail(new IOException(e));
            return;
        }
        setState(STATE_BUFFERING);
        for (EventListener l : mListeners) {
            l.onLoadingChanged(true);
        }
        mp.prepareAsync();
    }

    @Override
    public void release() {
        mListeners.clear();
        releaseMediaPlayer();
        mState = STATE_IDLE;
        clearVideoSurfaceHolder(mSurfaceHolder);
    }

    /** Shows the video on this holder's surface (from PlayerView). */
    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
        clearVideoSurfaceHolder(mSurfaceHolder);
        mSurfaceHolder = surfaceHolder;
        if (surfaceHolder == null) {
            return;
        }
        surfaceHolder.addCallback(mSurfaceCallback);
        showVideo();
    }

    public void clearVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null || surfaceHolder != mSurfaceHolder) {
            return;
        }
        surfaceHolder.removeCallback(mSurfaceCallback);
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
        mSurfaceHolder = null;
    }

    /** Sends the video to the holder's surface once there are both a MediaPlayer and a valid surface. */
    private void showVideo() {
        if (mMediaPlayer != null && mSurfaceHolder != null && mSurfaceHolder.getSurface() != null
                && mSurfaceHolder.getSurface().isValid()) {
            mMediaPlayer.setDisplay(mSurfaceHolder);
        }
    }

    private void fail(IOException cause) {
        releaseMediaPlayer();
        ExoPlaybackException error = new ExoPlaybackException(cause);
        for (EventListener l : mListeners) {
            l.onPlayerError(error);
        }
        setState(STATE_IDLE);
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            MediaPlayer mp = mMediaPlayer;
            mMediaPlayer = null;
            mPrepared = false;
            mp.release();
        }
    }

    private void setState(int state) {
        if (mState == state) {
            return;
        }
        mState = state;
        for (EventListener l : mListeners) {
            l.onPlayerStateChanged(mPlayWhenReady, state);
        }
    }
}
