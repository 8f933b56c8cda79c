// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.TrackGroupArray: named by
// Player.EventListener.onTracksChanged only (the stand-in player does not report tracks).
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
