// Stand-in for the image cropper com.theartofdev.edmodo:android-image-cropper (not served): a small
// working crop view with the members the app calls. It shows the image fitted in the view and, when the
// overlay is on, a crop rectangle (in image pixels) that can be dragged, and crops the image to it.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CropImageView extends FrameLayout {
    private final ImageView imageView;
    private final CropOverlayView overlay;
    private Bitmap bitmap;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        overlay = new CropOverlayView(context, this);
        addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows bitmap; a crop rectangle that no longer fits is reset to the whole image. */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        Rect rect = overlay.getCropRect();
        if (bitmap != null && (rect.isEmpty() || rect.right > bitmap.getWidth() || rect.bottom > bitmap.getHeight())) {
            overlay.setCropRect(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        }
        overlay.invalidate();
    }

    /** The crop rectangle in image pixels. */
    public Rect getCropRect() {
        return new Rect(overlay.getCropRect());
    }

    /** Sets the crop rectangle in image pixels; an empty one means the whole image. */
    public void setCropRect(Rect rect) {
        if ((rect == null || rect.isEmpty()) && bitmap != null) {
            rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        overlay.setCropRect(rect == null ? new Rect() : rect);
    }

    /** The image cut to the crop rectangle. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        Rect rect = getCropRect();
        rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (rect.isEmpty()) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    public void setShowCropOverlay(boolean show) {
        overlay.setVisibility(show ? VISIBLE : GONE);
    }

    public void setFixedAspectRatio(boolean fixed) {
        overlay.setFixedAspectRatio(fixed);
    }

    /** Locks the crop rectangle to aspectRatioX : aspectRatioY. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        overlay.setAspectRatioX(aspectRatioX);
        overlay.setAspectRatioY(aspectRatioY);
        setFixedAspectRatio(true);
    }

    Bitmap getBitmap() {
        return bitmap;
    }

    /** Maps image pixels to this view's pixels, as the fitted image is drawn. */
    Matrix imageToView() {
        Matrix matrix = new Matrix();
        if (bitmap != null) {
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        return matrix;
    }
}
