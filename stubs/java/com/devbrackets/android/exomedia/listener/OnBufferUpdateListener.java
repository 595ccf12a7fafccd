// Stand-in for ExoMedia 2.x's OnBufferUpdateListener (ExoMedia is not served on Maven Central).
package com.devbrackets.android.exomedia.listener;

public interface OnBufferUpdateListener {
    void onBufferingUpdate(int percent);
}
