/*
 * Volley network image view that fades only along its bottom edge: each constructor turns on
 * fading edges 300 px long, and the strength overrides give 0.5 for the bottom and 0 for the other
 * sides.
 */
package com.dorvanix.unicornradio.assets;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.ui.NetworkImageView;

public class FadingImageView extends NetworkImageView {
    /**
     * Strength scales the fade length: 0.5 fades the bottom over about 150 of the 300 px, and 0
     * turns the other edges off.
     */
    private float FadeStrengthBottom = 0.5F;
    private float FadeStrengthOther = 0.0F;
    private int FadeLength = 300;

    public FadingImageView(Context context) {
        super(context);
        setFadingEdgeLength(FadeLength);
        setVerticalFadingEdgeEnabled(true);
        setHorizontalFadingEdgeEnabled(true);
    }


    public FadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFadingEdgeLength(FadeLength);
        setVerticalFadingEdgeEnabled(true);
        setHorizontalFadingEdgeEnabled(true);
    }


    public FadingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFadingEdgeLength(FadeLength);
        setVerticalFadingEdgeEnabled(true);
        setHorizontalFadingEdgeEnabled(true);
    }



    @Override
    protected float getBottomFadingEdgeStrength() {
        return FadeStrengthBottom;
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        return FadeStrengthOther;
    }

    @Override
    protected float getLeftFadingEdgeStrength() {
        return FadeStrengthOther;
    }

    @Override
    protected float getRightFadingEdgeStrength() {
        return FadeStrengthOther;
    }


}
