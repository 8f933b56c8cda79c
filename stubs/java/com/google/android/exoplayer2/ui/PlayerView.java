// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.ui.PlayerView: a FrameLayout showing the
// player's video on a SurfaceView with a PlayerControlView over it. A tap shows or hides the
// controls; with controllerAutoShow they show by themselves when playback is idle, paused or ended.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerView extends FrameLayout {
    private final SurfaceView mSurfaceView;
    protected final PlayerControlView controller;
    private Player mPlayer;
    private boolean mControllerAutoShow = true;

    private final Player.EventListener mListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            maybeShowController();
        }
    };

    /** controllerLayoutId: the layout of the controls (see PlayerControlView). */
    protected PlayerView(Context context, AttributeSet attrs, int controllerLayoutId) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        controller = new PlayerControlView(context, controllerLayoutId);
        addView(controller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setPlayer(Player player) {
        if (mPlayer == player) {
            return;
        }
        if (mPlayer != null) {
            mPlayer.removeListener(mListener);
            if (mPlayer instanceof SimpleExoPlayer) {
                ((SimpleExoPlayer) mPlayer).clearVideoSurfaceHolder(mSurfaceView.getHolder());
            }
        }
        mPlayer = player;
        controller.setPlayer(player);
        if (player != null) {
            player.addListener(mListener);
            if (player instanceof SimpleExoPlayer) {
                ((SimpleExoPlayer) player).setVideoSurfaceHolder(mSurfaceView.getHolder());
            }
        }
        maybeShowController();
    }

    public void setControllerAutoShow(boolean controllerAutoShow) {
        mControllerAutoShow = controllerAutoShow;
    }

    private void maybeShowController() {
        if (mPlayer == null) {
            return;
        }
        int state = mPlayer.getPlaybackState();
        boolean idleOrPaused = state == Player.STATE_IDLE || state == Player.STATE_ENDED || !mPlayer.getPlayWhenReady();
        if (mControllerAutoShow && idleOrPaused) {
            controller.show();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (controller.isVisible()) {
            controller.hide();
        } else {
            controller.show();
        }
        return true;
    }
}
