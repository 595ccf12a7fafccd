// Stand-in for jfeinstein's SlidingMenu (not served on Maven Central): a FrameLayout that takes over
// the activity's content and lays a menu view over its side. Showing or hiding the menu switches the
// menu's visibility (no sliding animation and no swipe gestures); a tap on the uncovered strip of
// content closes it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout contentFrame;
    private final View shade;
    private final FrameLayout menuFrame;
    private int mode = LEFT;
    private int behindOffset;
    private float fadeDegree = 0.33f;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentFrame = new FrameLayout(context);
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        shade = new View(context);
        shade.setOnClickListener(v -> showContent());
        addView(shade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        menuFrame = new FrameLayout(context);
        // The menu keeps touches to itself while it is open
        menuFrame.setClickable(true);
        addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applyLayout();
        showContent();
    }

    /**
     * Moves the activity's views into this menu's content frame and puts the menu in their place:
     * SLIDING_CONTENT takes the content view (below the action bar), SLIDING_WINDOW the whole window.
     * Call it after setContentView.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup host;
        if (slideStyle == SLIDING_WINDOW) {
            host = (ViewGroup) activity.getWindow().getDecorView();
        } else {
            host = (ViewGroup) activity.findViewById(android.R.id.content);
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        while (host.getChildCount() > 0) {
            View child = host.getChildAt(0);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            host.removeViewAt(0);
            contentFrame.addView(child, new LayoutParams(params.width, params.height));
        }
        host.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, menuFrame, false));
    }

    public void setMenu(View view) {
        menuFrame.removeAllViews();
        menuFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getMenu() {
        return menuFrame.getChildCount() > 0 ? menuFrame.getChildAt(0) : null;
    }

    public void showMenu() {
        menuFrame.setVisibility(VISIBLE);
        shade.setVisibility(VISIBLE);
    }

    public void showContent() {
        menuFrame.setVisibility(GONE);
        shade.setVisibility(GONE);
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    public boolean isMenuShowing() {
        return menuFrame.getVisibility() == VISIBLE;
    }

    /** LEFT or RIGHT: the side the menu sits on. */
    public void setMode(int mode) {
        // The mode is not checked, and any value but RIGHT puts the menu on the left. SlidingMenu
        // throws IllegalStateException for values other than LEFT, RIGHT and LEFT_RIGHT.
        this.mode = mode;
        applyLayout();
    }

    /** Kept for the caller; this stand-in opens the menu only through toggle/showMenu. */
    public void setTouchModeAbove(int touchMode) {
    }

    /** The width of content left uncovered beside the open menu, in pixels. */
    public void setBehindOffset(int pixels) {
        behindOffset = pixels;
        applyLayout();
    }

    public void setBehindOffsetRes(int dimenResId) {
        setBehindOffset(getResources().getDimensionPixelSize(dimenResId));
    }

    /** The menu has no drop shadow in this stand-in. */
    public void setShadowWidthRes(int dimenResId) {
    }

    public void setShadowWidth(int pixels) {
    }

    public void setShadowDrawable(int drawableResId) {
    }

    /** How much the uncovered content is darkened while the menu is open, 0 to 1. */
    public void setFadeDegree(float degree) {
        // Values outside 0 to 1 are clamped here (1.5 gives 1), while SlidingMenu throws
        // IllegalStateException for them. The default 0.33 gives a shade alpha of round(84.15) =
        // 84.
        fadeDegree = Math.max(0f, Math.min(1f, degree));
        applyLayout();
    }

    private void applyLayout() {
        LayoutParams params = (LayoutParams) menuFrame.getLayoutParams();
        params.gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
        params.leftMargin = mode == RIGHT ? behindOffset : 0;
        params.rightMargin = mode == RIGHT ? 0 : behindOffset;
        menuFrame.setLayoutParams(params);
        shade.setBackgroundColor(Color.argb(Math.round(fadeDegree * 255), 0, 0, 0));
    }
}
