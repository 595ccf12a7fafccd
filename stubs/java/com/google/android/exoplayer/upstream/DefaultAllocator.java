// Stand-in for ExoPlayer v1's DefaultAllocator (not served on Maven Central): MediaPlayer buffers by itself.
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator implements Allocator {

    public DefaultAllocator(int individualAllocationSize) {
    }
}
