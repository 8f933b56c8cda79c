// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.ui.PlayerControlView: the controls laid
// over the video, here just the given controller layout, always shown.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class PlayerControlView extends FrameLayout {

    /** layoutId: the controller layout inflated into this view. */
    PlayerControlView(Context context, int layoutId) {
        super(context);
        LayoutInflater.from(context).inflate(layoutId, this, true);
    }
}
