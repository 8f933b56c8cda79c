// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.PlaybackParameters: named by
// Player.EventListener.onPlaybackParametersChanged only (the stand-in player plays at speed 1).
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
