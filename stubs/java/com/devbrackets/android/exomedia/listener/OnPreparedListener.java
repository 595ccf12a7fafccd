// Stand-in for ExoMedia 2.x's OnPreparedListener (ExoMedia is not served on Maven Central).
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
