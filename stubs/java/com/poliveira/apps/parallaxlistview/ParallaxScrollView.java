// Stand-in for poliveira's ParallaxScrollView (not published): a ScrollView whose parallax view is put
// above its single child and scrolls at half speed.
package com.poliveira.apps.parallaxlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class ParallaxScrollView extends ScrollView {

    private View parallaxView;

    public ParallaxScrollView(Context context) {
        super(context);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Wraps the scroll view's child in a vertical LinearLayout with the view on top. */
    public void setParallaxView(View view) {
        if (parallaxView != null) {
            ((ViewGroup) parallaxView.getParent()).removeView(parallaxView);
            parallaxView = null;
        }
        LinearLayout column;
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child != null && child.getTag() == ParallaxScrollView.class) {
            column = (LinearLayout) child;
        } else {
            column = new LinearLayout(getContext());
            column.setOrientation(LinearLayout.VERTICAL);
            column.setTag(ParallaxScrollView.class);
            if (child != null) {
                removeView(child);
                column.addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        column.addView(view, 0);
        parallaxView = view;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (parallaxView != null) {
            parallaxView.setTranslationY(t * 0.5f);
        }
    }
}
