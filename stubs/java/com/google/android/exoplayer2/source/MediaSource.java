// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.MediaSource: the media a player
// is prepared with (the stand-in player takes ExtractorMediaSource).
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
