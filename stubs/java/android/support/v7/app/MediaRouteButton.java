// Stand-in for the support library's MediaRouteButton (mediarouter-v7 is not served on Maven Central):
// a plain View for layouts; the Cast stand-in never shows routes.
package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws nothing and opens no route chooser, unlike the support library's button.
 */
public class MediaRouteButton extends View {

    public MediaRouteButton(Context context) {
        super(context);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
