// Stand-in for ExoMedia 2.x's OnCompletionListener (ExoMedia is not served on Maven Central).
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
