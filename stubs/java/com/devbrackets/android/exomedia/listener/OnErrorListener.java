// Stand-in for ExoMedia 2.x's OnErrorListener, the no-argument form (ExoMedia is not served on Maven Central).
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    /** @return true when the error was handled */
    boolean onError();
}
