/*
 * Reads ratio (default 1) and apply (default true) from XML, lets code change either and asks for
 * a new layout, and in onMeasure replaces both specs with exact ones derived from the width it is
 * offered.
 */
package com.velnerel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose height follows its width by an aspect ratio (width / height), while the
 * ratio is applied; otherwise it measures as a plain FrameLayout.
 */
public class FixedAspectRatioLayout extends FrameLayout {

    /**
     * Width divided by height; zero or a negative value turns the fixed height off.
     */
    private float aspectRatio;
    private boolean applyAspectRatio;

    public FixedAspectRatioLayout(Context context) {
        this(context, null);
    }

    public FixedAspectRatioLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedAspectRatioLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectRatioLayout, defStyle, 0);
        aspectRatio = a.getFloat(R.styleable.FixedAspectRatioLayout_ratio, 1f);
        applyAspectRatio = a.getBoolean(R.styleable.FixedAspectRatioLayout_apply, true);
        a.recycle();
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        // requestLayout makes the next measure pass use the new value.
        requestLayout();
    }

    public void setApplyAspectRatio(boolean applyAspectRatio) {
        this.applyAspectRatio = applyAspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The positive check also keeps the division below from dividing by zero.
        if (applyAspectRatio && aspectRatio > 0) {
            // Example: width 1080 with ratio 1.5 gives height 720, and ratio 0.75 gives 1440. The
            // spec's size is used whatever its mode, so an unspecified width of 0 gives height 0.
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = Math.round(width / aspectRatio);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            // The width is made exact too, so the frame and its children measure at that width
            // even when the parent offered only an upper bound.
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
