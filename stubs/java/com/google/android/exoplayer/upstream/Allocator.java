// Stand-in for ExoPlayer v1's Allocator (not served on Maven Central): a marker type here.
package com.google.android.exoplayer.upstream;

public interface Allocator {
}
