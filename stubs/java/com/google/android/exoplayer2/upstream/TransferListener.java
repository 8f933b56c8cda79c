// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.TransferListener: told of data
// transfers; MediaPlayer does its own loading, so it is never called here.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
