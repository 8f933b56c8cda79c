package com.sytetor.smart.classroom.framework.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.sytetor.smart.classroom.R;

/**
 * The video page's player view: its controls come from mc_player_control (a top bar with the
 * `back` button and the video `title`), reachable through getController().
 */
public class McPlayerView extends PlayerView {

    public McPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.mc_player_control);
    }

    public PlayerControlView getController() {
        return controller;
    }
}
