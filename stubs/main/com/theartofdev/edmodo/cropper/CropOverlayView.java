// Stand-in for the image cropper's crop overlay (see CropImageView.java beside it): draws the crop
// rectangle over the image; dragging inside it moves it, dragging near its bottom right corner resizes it.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps the crop rectangle in bitmap pixels, mapping it through imageToView() to draw one white
 * border and inverting that matrix to turn touches into image coordinates; each drag step shifts
 * or grows the rectangle, then keepInsideImage slides and clips it to the bitmap. In this stub
 * only the bottom right corner resizes and no guidelines or dimmed surround are drawn, unlike the
 * library, whose overlay can be resized from every corner and edge.
 */
public class CropOverlayView extends View {
    private static final float CORNER_TOUCH = 48f;
    private final CropImageView cropImageView;
    private final Rect cropRect = new Rect();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean resizing;
    private float lastX;
    private float lastY;

    CropOverlayView(Context context, CropImageView cropImageView) {
        super(context);
        this.cropImageView = cropImageView;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4f);
        borderPaint.setColor(Color.WHITE);
        setVisibility(GONE);
    }

    Rect getCropRect() {
        return cropRect;
    }

    void setCropRect(Rect rect) {
        cropRect.set(rect);
        if (fixedAspectRatio) {
            applyAspectRatio();
        }
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        if (fixed) {
            applyAspectRatio();
        }
        invalidate();
    }

    public void setAspectRatioX(int aspectRatioX) {
        this.aspectRatioX = aspectRatioX;
    }

    public void setAspectRatioY(int aspectRatioY) {
        this.aspectRatioY = aspectRatioY;
    }

    /** The largest rectangle of the ratio that fits in the current one, around the same centre. */
    private void applyAspectRatio() {
        if (cropRect.isEmpty()) {
            return;
        }
        int width = cropRect.width();
        int height = Math.round(width * (float) aspectRatioY / aspectRatioX);
        if (height > cropRect.height()) {
            height = cropRect.height();
            width = Math.round(height * (float) aspectRatioX / aspectRatioY);
        }
        int left = cropRect.centerX() - width / 2;
        int top = cropRect.centerY() - height / 2;
        cropRect.set(left, top, left + width, top + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF shown = new RectF(cropRect);
        cropImageView.imageToView().mapRect(shown);
        canvas.drawRect(shown, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Matrix toImage = new Matrix();
        cropImageView.imageToView().invert(toImage);
        float[] point = {event.getX(), event.getY()};
        toImage.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF shown = new RectF(cropRect);
                cropImageView.imageToView().mapRect(shown);
                resizing = Math.hypot(event.getX() - shown.right, event.getY() - shown.bottom) < CORNER_TOUCH;
                if (!resizing && !shown.contains(event.getX(), event.getY())) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = Math.round(point[0] - lastX);
                int dy = Math.round(point[1] - lastY);
                if (resizing) {
                    int right = Math.max(cropRect.left + 1, cropRect.right + dx);
                    int bottom = fixedAspectRatio
                            ? cropRect.top + Math.round((right - cropRect.left) * (float) aspectRatioY / aspectRatioX)
                            : Math.max(cropRect.top + 1, cropRect.bottom + dy);
                    cropRect.right = right;
                    cropRect.bottom = bottom;
                } else {
                    cropRect.offset(dx, dy);
                }
                keepInsideImage();
                invalidate();
                break;
            default:
                break;
        }
        lastX = point[0];
        lastY = point[1];
        return true;
    }

    private void keepInsideImage() {
        if (cropImageView.getBitmap() == null) {
            return;
        }
        int width = cropImageView.getBitmap().getWidth();
        int height = cropImageView.getBitmap().getHeight();
        cropRect.offset(Math.max(0, -cropRect.left), Math.max(0, -cropRect.top));
        cropRect.offset(-Math.max(0, cropRect.right - width), -Math.max(0, cropRect.bottom - height));
        cropRect.intersect(0, 0, width, height);
    }
}
