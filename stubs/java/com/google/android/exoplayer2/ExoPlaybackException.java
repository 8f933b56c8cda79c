// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.ExoPlaybackException: the error a
// player reports through Player.EventListener.onPlayerError (here: a media source that failed to
// load or play in android.media.MediaPlayer).
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    ExoPlaybackException(IOException cause) {
        super(cause);
    }
}
