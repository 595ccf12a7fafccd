// Stand-in for ExoMedia 2.x's OnSeekCompletionListener (ExoMedia is not served on Maven Central).
package com.devbrackets.android.exomedia.listener;

public interface OnSeekCompletionListener {
    void onSeekComplete();
}
