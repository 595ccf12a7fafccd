// Stand-in for ExoPlayer v1's SampleSource (not served on Maven Central): a marker type here.
package com.google.android.exoplayer;

public interface SampleSource {
}
