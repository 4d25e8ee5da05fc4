/*
 * Draws a gradient-filled rounded-rectangle layer on top of a MaterialButton's normal rendering.
 * onSizeChanged rebuilds the paint's diagonal LinearGradient from the current width and height.
 * onDraw, while drawStroke is set, clips the canvas through ClipHelper with a rounded rectangle
 * inset by strokeWidth on every side, then fills the full-size rounded rectangle with that paint.
 * One Path object serves both shapes and is rewound before each.
 */
package com.caltabex.blurphoto.customview.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

import graphics.ClipHelper;

import util.CommonUtils;

public final class GradientMaterialButton extends MaterialButton {
    /**
     * Shared by the clip shape and the filled shape; it is rewound before each use so no earlier
     * contour carries over into either one.
     */
    public final Path path;
    public final Paint paint;
    /**
     * Inset applied to each side of the clip rectangle, so the clip outline and the fill outline
     * sit this far apart.
     */
    public final float strokeWidth;
    public final float cornerRadius;
    /**
     * Read on every onDraw; setDrawStroke only stores the value, so a change shows on the next
     * redraw.
     */
    public boolean drawStroke;

    public GradientMaterialButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        CommonUtils.checkNotNullParameter(context, "context");
        this.drawStroke = true;
        this.strokeWidth = CommonUtils.dpToPx(2f, context);
        this.cornerRadius = 99f;
        this.path = new Path();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        this.paint = paint;
    }

    public final boolean getDrawStroke() {
        return drawStroke;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        CommonUtils.checkNotNullParameter(canvas, "canvas");
        // The button's own content is drawn first, so the gradient layer lands on top of it.
        super.onDraw(canvas);
        if (drawStroke) {
            this.path.rewind();
            this.path.addRoundRect(this.strokeWidth,
                    this.strokeWidth,
                    (float) getWidth() - this.strokeWidth,
                    (float) getHeight() - this.strokeWidth,
                   this.cornerRadius,
                    this.cornerRadius,
                    Path.Direction.CCW

            );
            // The clip stays in effect for the drawPath call below, so it limits where the
            // gradient fill appears.
            ClipHelper.clipPath(canvas, this.path);
            this.path.rewind();
            this.path.addRoundRect(0f,
                    0f,
                    (float) getWidth(),
                    (float) getHeight(),
                    this.cornerRadius,
                    this.cornerRadius,
                    Path.Direction.CCW
            );
            canvas.drawPath(this.path, this.paint);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Built here rather than in onDraw because the gradient runs from the top-left corner to
        // the bottom-right corner of the current size. The null positions array spreads the four
        // colours evenly, and CLAMP extends the end colours beyond that line.
        this.paint.setShader(
                new LinearGradient(0f, 0f,
                (float) getWidth(),
                        (float) getHeight(),
                new int[]{
                        Color.parseColor("#2B01FF"),
                        Color.parseColor("#7D63FF"),
                        Color.parseColor("#FF4FF8"),
                        Color.parseColor("#FFC804")},
                null,
                Shader.TileMode.CLAMP)
        );
        this.path.moveTo(0f, 0f);
        this.path.lineTo(
                (float) getWidth(),
                (float) getHeight()
        );
    }

    public final void setDrawStroke(boolean z) {
        this.drawStroke = z;
    }

}
