// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.Timeline: named by
// Player.EventListener.onTimelineChanged only (the stand-in player never reports a timeline).
package com.google.android.exoplayer2;

public abstract class Timeline {
}
