// Stand-in for poliveira's ParallaxListView (not published): a ListView whose parallax view is a real
// list header (so item positions count it as position 0) that scrolls at getParameters()'s
// scroll multiplier. Zoom is not supported.
package com.poliveira.apps.parallaxlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class ParallaxListView extends ListView {

    private final Parameters parameters = new Parameters();
    private View parallaxView;

    public ParallaxListView(Context context) {
        super(context);
    }

    public ParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParallaxView(View view) {
        if (parallaxView != null) {
            removeHeaderView(parallaxView);
        }
        parallaxView = view;
        addHeaderView(view);
    }

    public Parameters getParameters() {
        return parameters;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (parallaxView != null && parallaxView.getParent() == this) {
            // The header moves up by (1 - multiplier) of what the list scrolls
            parallaxView.setTranslationY(-parallaxView.getTop() * (1f - parameters.getScrollMultiplier()));
        }
    }

    public static class Parameters {
        private boolean zoomEnable = true;
        private float scrollMultiplier = 0.5f;
        private float zoomFactor = 1.0f;

        public boolean isZoomEnable() {
            return zoomEnable;
        }

        public void setZoomEnable(boolean zoomEnable) {
            this.zoomEnable = zoomEnable;
        }

        public float getScrollMultiplier() {
            return scrollMultiplier;
        }

        public void setScrollMultiplier(float scrollMultiplier) {
            this.scrollMultiplier = scrollMultiplier;
        }

        public float getZoomFactor() {
            return zoomFactor;
        }

        public void setZoomFactor(float zoomFactor) {
            this.zoomFactor = zoomFactor;
        }
    }
}
