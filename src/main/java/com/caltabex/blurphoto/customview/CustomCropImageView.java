/*
 * A crop view that adds two-finger zoom on top of the cropper library's view. onTouchEvent tracks
 * the spread and midpoint of the first two pointers and turns each change in spread into a scale
 * step. It clamps that step so the total zoom stays between minScale and maxScale, and accumulates
 * it in dragMatrix. dispatchDraw then applies that matrix to the canvas before the base view
 * draws. Every event is also passed to a gesture detector and triggers a redraw.
 */
package com.caltabex.blurphoto.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.theartofdev.edmodo.cropper.CropImageView;

import kotlin.jvm.internal.Intrinsics;

import viewsupport.DrawGestureListener;

public final class CustomCropImageView extends CropImageView {
    public final Matrix dragMatrix;
    public final GestureDetector gestureDetector;
    public final float maxScale;
    public final float minScale;
    public float startDistance;
    /**
     * Running product of all applied scale steps, kept so the clamps know the total zoom; it
     * starts at 1, unzoomed.
     */
    public float scale = 1.0f;
    public final PointF center = new PointF();
    public final String tag = "CustomCropImageImage";

    public CustomCropImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attributeSet, "attrs");
        this.dragMatrix = new Matrix();
        this.gestureDetector = new GestureDetector(getContext(), new DrawGestureListener(0, this));
        this.maxScale = 3.0f;
        this.minScale = 0.4f;
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        canvas.save();
        // setMatrix replaces the canvas matrix rather than multiplying into it; save and restore
        // keep the change out of later drawing on the same canvas.
        canvas.setMatrix(this.dragMatrix);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    public final Matrix getDragMatrix() {
        return this.dragMatrix;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(motionEvent, "event");
        String str = "onTouchEvent: " + motionEvent;
        String str2 = this.tag;
        Log.d(str2, str);
        int actionMasked = motionEvent.getActionMasked();
        PointF pointF = this.center;
        float f = this.maxScale;
        if (actionMasked != MotionEvent.ACTION_MOVE) {
            if (actionMasked == MotionEvent.ACTION_POINTER_DOWN && motionEvent.getPointerCount() >= 2) {
                // When a second finger lands, its midpoint and spread become the reference for the
                // following moves.
                pointF.set((motionEvent.getX(1) + motionEvent.getX(0)) / 2.0f, (motionEvent.getY(1) + motionEvent.getY(0)) / 2.0f);
                double x = motionEvent.getX(0) - motionEvent.getX(1);
                double y = motionEvent.getY(0) - motionEvent.getY(1);
                this.startDistance = (float) Math.sqrt((y * y) + (x * x));
            }
        } else if (motionEvent.getPointerCount() >= 2) {
            double x2 = motionEvent.getX(0) - motionEvent.getX(1);
            double y2 = motionEvent.getY(0) - motionEvent.getY(1);
            float sqrt = (float) Math.sqrt((y2 * y2) + (x2 * x2));
            float x3 = (motionEvent.getX(1) + motionEvent.getX(0)) / 2.0f;
            float y3 = (motionEvent.getY(1) + motionEvent.getY(0)) / 2.0f;
            Log.d(str2, "distStart: " + this.startDistance);
            Log.d(str2, "center: " + pointF);
            // Changes below 2 px of spread and 5 px of midpoint travel are ignored, so finger
            // jitter does not rescale the picture.
            boolean distanceChanged = Math.abs(sqrt - this.startDistance) > 2.0f;
            double x4 = x3 - pointF.x;
            double y4 = y3 - pointF.y;
            boolean centerMoved = ((float) Math.sqrt((y4 * y4) + (x4 * x4))) > 5.0f;
            // Pinch-zoom only once the fingers moved apart or shifted noticeably
            if (distanceChanged || centerMoved) {
                // Clamp example: at scale 2.5 a ratio of 1.4 gives 3.5, so the step shrinks by
                // 3/3.5 to 1.2 and scale becomes 3; at scale 0.5 a ratio of 0.6 gives 0.3, so the
                // step grows by 0.4/0.3 to 0.8 and scale becomes 0.4.
                float f2 = (sqrt / this.startDistance) * 1.0f;
                float f3 = this.scale * f2;
                this.scale = f3;
                if (f3 >= f) {
                    f2 *= f / f3;
                }
                float min = Math.min(f, f3);
                this.scale = min;
                float f4 = this.minScale;
                if (min <= f4) {
                    f2 *= f4 / min;
                    this.scale = f4;
                }
                // The reference midpoint and spread are reset to the current values, so each move
                // scales by the change since the last applied step, not since the first touch.
                pointF.set(x3, y3);
                this.startDistance = sqrt;
                this.dragMatrix.postScale(f2, f2, pointF.x, pointF.y);
            }
        }
        this.gestureDetector.onTouchEvent(motionEvent);
        invalidate();
        // Returning true claims every touch event, including single-finger ones that no zoom code
        // here handles.
        return true;
    }
}
