// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.ui.PlayerControlView: the controls laid
// over the video. It holds the given controller layout and a round play/pause button in
// the middle ("▶" paused or ended, "❚❚" playing; after the end it plays from the start). While
// playing, it hides itself 5 s after being shown.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;

public class PlayerControlView extends FrameLayout {
    private static final int SHOW_TIMEOUT_MS = 5000;

    private final TextView mPlayPause;
    private Player mPlayer;
    private final Runnable mHideAction = this::hide;

    private final Player.EventListener mListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updatePlayPause();
            if (isVisible()) {
                show();
            }
        }
    };

    /** layoutId: the controller layout inflated into this view, under the play/pause button. */
    PlayerControlView(Context context, int layoutId) {
        super(context);
        LayoutInflater.from(context).inflate(layoutId, this, true);
        float density = context.getResources().getDisplayMetrics().density;
        int size = Math.round(56 * density);
        mPlayPause = new TextView(context);
        mPlayPause.setGravity(Gravity.CENTER);
        mPlayPause.setTextColor(Color.WHITE);
        mPlayPause.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor(0x99000000);
        mPlayPause.setBackground(round);
        mPlayPause.setOnClickListener(v -> togglePlay());
        addView(mPlayPause, new LayoutParams(size, size, Gravity.CENTER));
        updatePlayPause();
    }

    public void setPlayer(Player player) {
        if (mPlayer == player) {
            return;
        }
        if (mPlayer != null) {
            mPlayer.removeListener(mListener);
        }
        mPlayer = player;
        if (player != null) {
            player.addListener(mListener);
        }
        updatePlayPause();
    }

    /** Shows the controls; while playing they hide again after SHOW_TIMEOUT_MS. */
    public void show() {
        setVisibility(VISIBLE);
        removeCallbacks(mHideAction);
        if (isPlaying()) {
            postDelayed(mHideAction, SHOW_TIMEOUT_MS);
        }
    }

    public void hide() {
        removeCallbacks(mHideAction);
        setVisibility(GONE);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    private boolean isPlaying() {
        return mPlayer != null && mPlayer.getPlayWhenReady()
                && (mPlayer.getPlaybackState() == Player.STATE_READY || mPlayer.getPlaybackState() == Player.STATE_BUFFERING);
    }

    private void togglePlay() {
        if (mPlayer == null) {
            return;
        }
        if (isPlaying()) {
            mPlayer.setPlayWhenReady(false);
        } else {
            if (mPlayer.getPlaybackState() == Player.STATE_ENDED) {
                mPlayer.seekTo(0);
            }
            mPlayer.setPlayWhenReady(true);
        }
        updatePlayPause();
        show();
    }

    private void updatePlayPause() {
        mPlayPause.setText(isPlaying() ? "❚❚" : "▶");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mHideAction);
    }
}
