// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.ui.PlayerView: a FrameLayout showing the
// player's video on a SurfaceView with a PlayerControlView over it, always shown.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerView extends FrameLayout {
    private final SurfaceView mSurfaceView;
    protected final PlayerControlView controller;

    /** controllerLayoutId: the layout of the controls (see PlayerControlView). */
    protected PlayerView(Context context, AttributeSet attrs, int controllerLayoutId) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        controller = new PlayerControlView(context, controllerLayoutId);
        addView(controller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Shows the player's video on this view's surface. */
    public void setPlayer(Player player) {
        if (player instanceof SimpleExoPlayer) {
            ((SimpleExoPlayer) player).setVideoSurfaceHolder(mSurfaceView.getHolder());
        }
    }

    /** The controls always show, so there is nothing to show by itself. */
    public void setControllerAutoShow(boolean controllerAutoShow) {
    }
}
