// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.MediaSourceEventListener: named by
// ExtractorMediaSource.Factory.createMediaSource(uri, handler, listener); never called here.
package com.google.android.exoplayer2.source;

public interface MediaSourceEventListener {
}
