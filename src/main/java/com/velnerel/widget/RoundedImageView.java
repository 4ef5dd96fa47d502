/*
 * Draws its image clipped to a rounded rectangle inset from the padding, optionally with a
 * shadowed shape under it and a stroked border over it. The constructor reads all sizes and
 * colours once from the layout attributes. onDraw rebuilds one shared path on each frame and uses
 * it three times: as the shadow shape, as the clip for the image and as the border outline.
 */
package com.velnerel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView clipped to a rectangle with rounded corners, with an optional outer border and a
 * drop shadow under it
 */
public class RoundedImageView extends ImageView {

    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float cornerRadius;
    private final float borderWidth;
    private final float shadowRadius;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
        // Each dimension defaults to 0, which turns that part off: no rounding, and no border or
        // shadow, because onDraw draws those only for values above 0.
        cornerRadius = a.getDimension(R.styleable.RoundedImageView_cornerRadius, 0);
        borderWidth = a.getDimension(R.styleable.RoundedImageView_outerBorderWidth, 0);
        shadowRadius = a.getDimension(R.styleable.RoundedImageView_shadowRadius, 0);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(a.getColor(R.styleable.RoundedImageView_outerBorderColor, Color.WHITE));

        // The shadow colour, the offsets and the software layer are set up only when a radius was
        // given; otherwise shadowPaint is never drawn.
        if (shadowRadius > 0) {
            int shadowColor = a.getColor(R.styleable.RoundedImageView_shadowColor, 0x80000000);
            shadowPaint.setColor(shadowColor);
            shadowPaint.setShadowLayer(shadowRadius,
                    a.getDimension(R.styleable.RoundedImageView_shadowDx, 0),
                    a.getDimension(R.styleable.RoundedImageView_shadowDy, 0),
                    shadowColor);
            // Shadow layers on shapes need software drawing
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        // The TypedArray is recycled only after its last read above, so any new attribute must be
        // read before this line.
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the stroke lies outside the path, and the shadow blurs up to its radius beyond it,
        // so both are pulled inside the padded area. Example: a 4px border and a 6px shadow give
        // an inset of 2 + 6 = 8px on every side.
        float inset = borderWidth / 2 + shadowRadius;
        rect.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        // addRoundRect appends to whatever the path already holds, so without the reset every
        // frame would stack another rectangle.
        path.reset();
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);

        // The shadow goes first so that the image and border cover the shape that casts it.
        if (shadowRadius > 0) {
            canvas.drawPath(path, shadowPaint);
        }

        // save and restore limit the clip to the image, so the border drawn after it keeps the
        // half of its stroke that lies outside the path.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();

        if (borderWidth > 0) {
            canvas.drawPath(path, borderPaint);
        }
    }
}
