// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.trackselection.TrackSelector: handed to
// ExoPlayerFactory; the stand-in player lets MediaPlayer choose the tracks.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
