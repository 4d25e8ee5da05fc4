/*
 * Shows a photo with an editable ellipse over it: the outline and five handles are drawn on top,
 * and the photo itself is drawn only through a mask made from that ellipse, so the picture is
 * cleared outside it. The four axis points and the center are kept in bitmap pixel coordinates.
 * ovalFilterMatrix maps them to the screen, and maskMatrix maps them onto a mask the size of the
 * bitmap, filled with the ellipse at first doubled in size and blurred. setImageDrawable must run
 * first, since it places the ellipse, sizes the buffers and builds the first path. Each drag step
 * then changes the points or the matrices, rebuilds the path with buildOvalPath, recomposes the
 * buffer with drawToBuffer and invalidates so onDraw paints the result.
 */
package com.caltabex.blurphoto.customview.iris;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.caltabex.blurphoto.customview.type.Anchor;

import kotlin.jvm.internal.Intrinsics;

import util.DimensionsKt;

/**
 * Touch editing has two modes, chosen at ACTION_DOWN. Dragging the center moves the whole ellipse,
 * and dragging one of the four axis handles resizes and turns it. In move mode only the matrices
 * and the screen-space touch rectangles follow the finger; the points in bitmap coordinates stay
 * put.
 */
public final class IrisImagePreview extends AppCompatImageView {

    public final String tag;

    /**
     * Source pixels for every buffer rebuild. Set from the drawable in setImageDrawable and read
     * by drawToBuffer, which needs it non-null once imageCanvas exists.
     */
    public Bitmap originBitmap;
    /**
     * True from an ACTION_DOWN inside centerBound until the next ACTION_UP; while set, ACTION_MOVE
     * translates the ellipse instead of reshaping it.
     */
    public boolean moveMode;

    /**
     * Width and height of originBitmap in pixels, which is also the size of maskBitmap.
     */
    public final Point bitmapSize;
    public final float anchorRadiusDp;
    /**
     * Used as a stroke width for drawPoint under ovalFilterMatrix, so the drawn handle size scales
     * with the image.
     */
    public final float anchorRadiusPixel;
    /**
     * Half-width of each handle's square touch area, 1.3 times the radius, e.g. 26 for a 20-pixel
     * radius. It is added in bitmap coordinates before mapping, so on screen it grows or shrinks
     * with the image scale.
     */
    public final float anchorTouchSize;
    /**
     * Half-width of the center's touch square, twice the handle radius, built and mapped the same
     * way.
     */
    public final float centerAnchorTouchSize;

    /**
     * The four axis end points, all in bitmap pixel coordinates. Top and bottom stay mirrored
     * through centerAnchor, as do left and right, as long as only onTouchEvent moves them, because
     * each drag reflects the dragged point and rotates a mirrored pair of neighbours.
     */
    public final PointF ovalTop;

    public final PointF ovalLeftPoint;

    public final PointF ovalRightPoint;

    public final PointF ovalBottomPoint;

    /**
     * Ellipse center in bitmap coordinates, set only in setImageDrawable; moving the ellipse
     * changes the matrices, not this point.
     */
    public final PointF centerAnchor;

    /**
     * Corner of the parallelogram spanned by the top and right half-axes; buildOvalPath derives it
     * and its control points topright1 and topright2, and the other three quadrants follow the
     * same pattern.
     */
    public final PointF topright;

    public final PointF topright1;

    public final PointF topright2;

    public final PointF bottomright;

    public final PointF bottomright1;

    public final PointF bottomright2;

    public final PointF topleft;

    public final PointF topleft1;

    public final PointF topleft2;

    public final PointF bottomleft;

    public final PointF bottomleft1;

    public final PointF bottomleft2;

    /**
     * Half-transparent white 2 dp outline of the ellipse, drawn by onDraw under ovalFilterMatrix.
     */
    public final Paint ovalStrokePaint;

    public final Paint ovalPaint;

    public final Paint maskPaint;

    /**
     * Opaque black fill for the mask; only its alpha matters under DST_IN. Its blur filter
     * feathers the mask edge and is replaced by setPaintIntensity.
     */
    public final Paint outerMaskPaint;

    /**
     * Outline in bitmap coordinates, rebuilt in place by buildOvalPath.
     */
    public final Path ovalPath;

    /**
     * ovalPath mapped through maskMatrix, overwritten on every drawToBuffer.
     */
    public final Path ovalMaskingPath;

    /**
     * Stroke width 2r with round caps, so drawPoint renders the center as a filled yellow dot of
     * diameter 2r; anchorPointPaint, with width r, does the same for the handles.
     */
    public final Paint centerAnchorPaint;

    public final Paint anchorPointPaint;

    public final Paint bezierCurvesPointPaint;

    public final Paint buttonBoundPaint;

    /**
     * Maps bitmap coordinates to view coordinates. Copied from the image matrix when a drawable is
     * set; every move then adds a postTranslate in view pixels.
     */
    public final Matrix ovalFilterMatrix;

    public final Paint paintSrcOver;

    /**
     * Touch rectangles in view coordinates: built around the points in bitmap coordinates and
     * mapped through ovalFilterMatrix, then shifted by centerBoundMatrix during moves.
     */
    public final RectF centerBound;

    public final RectF topBound;

    public final RectF bottomBound;

    public final RectF leftBound;

    public final RectF rightBound;

    public final PointF firstTouchPoint;

    /**
     * Copies, taken at ACTION_DOWN, of the two handles next to the grabbed one. Every later move
     * rotates these same copies by the total angle since the drag began, so rounding does not
     * build up over many move events.
     */
    public final PointF dragAnchor;

    public final PointF dragOpposite;

    /**
     * Handle grabbed at ACTION_DOWN, or NONE; reset on ACTION_UP.
     */
    public Anchor anchorTouch;

    /**
     * Maps bitmap coordinates to mask coordinates: a 2x scale about the center set in
     * setImageDrawable, followed by move translations converted to bitmap pixels.
     */
    public Matrix maskMatrix;

    /**
     * On each move it is set to a pure translation by the finger delta in view pixels and applied
     * to the touch rectangles.
     */
    public Matrix centerBoundMatrix;

    /**
     * Previous touch position in view coordinates, used for per-event deltas.
     */
    public final PointF lastPoint;
    /**
     * currDegree is the finger's angle around the center minus startDegree, the grabbed handle's
     * angle at ACTION_DOWN, so it is the total turn since the drag began.
     */
    public float currDegree;
    public float startDegree;

    /**
     * Scratch points: newLeftPoint and newRightPoint hold dragAnchor and dragOpposite relative to
     * the center, and the ...2 points hold them after rotation, whichever handle is dragged.
     */
    public final PointF newLeftPoint;

    public final PointF newLeftPoint2;

    public final PointF newRightPoint;

    public final PointF newRightPoint2;

    /**
     * Mask the size of the bitmap, ARGB_8888; its alpha decides which image pixels survive.
     */
    public Bitmap maskBitmap;

    public Canvas maskCanvas;

    /**
     * Mutable ARGB_8888 copy of originBitmap holding the masked result that onDraw paints.
     */
    public Bitmap imageBitmap;

    public Canvas imageCanvas;

    /**
     * DST_IN keeps destination pixels scaled by the source alpha, so drawing the mask with it
     * erases the image where the mask is transparent and fades it across the blurred edge.
     */
    public final Paint drawMaskOnDrawingCanvasPaint;

    public final Matrix matrix125;

    public final Path biggerPath;

    /**
     * Finger position converted to bitmap coordinates during a handle drag; opositeAnchorPoint
     * holds its reflection through centerAnchor.
     */
    public final PointF anchorPoint;

    public final PointF opositeAnchorPoint;
    /**
     * When true, onDraw skips the outline and handles, and onTouchEvent refuses all events.
     */
    public boolean hide;
    /**
     * Blend factor for buildOvalPath: each segment's first control point lies this fraction of the
     * way from its start toward the quadrant corner, and its second lies this fraction of the way
     * from the corner toward its end.
     */
    public final float cubicFactor;

    /**
     * Only sets up paints and empty geometry; no point holds a useful value until setImageDrawable
     * receives a drawable.
     */
    public IrisImagePreview(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        this.tag = "IrisImagePreview";
        this.bitmapSize = new Point();
        this.anchorRadiusDp = 10.0F;
        this.anchorRadiusPixel = DimensionsKt.dp(10.0F, context);
        this.anchorTouchSize = (float) 1.3 * this.anchorRadiusPixel;
        this.centerAnchorTouchSize = 2 * this.anchorRadiusPixel;
        this.ovalTop = new PointF();
        this.ovalLeftPoint = new PointF();
        this.ovalRightPoint = new PointF();
        this.ovalBottomPoint = new PointF();
        this.centerAnchor = new PointF();
        this.topright = new PointF();
        this.topright1 = new PointF();
        this.topright2 = new PointF();
        this.bottomright = new PointF();
        this.bottomright1 = new PointF();
        this.bottomright2 = new PointF();
        this.topleft = new PointF();
        this.topleft1 = new PointF();
        this.topleft2 = new PointF();
        this.bottomleft = new PointF();
        this.bottomleft1 = new PointF();
        this.bottomleft2 = new PointF();
        this.ovalStrokePaint = new Paint();
        this.ovalPaint = new Paint();
        this.maskPaint = new Paint();
        this.outerMaskPaint = new Paint();
        this.ovalPath = new Path();
        this.ovalMaskingPath = new Path();
        this.centerAnchorPaint = new Paint();
        this.anchorPointPaint = new Paint();
        this.bezierCurvesPointPaint = new Paint();
        this.buttonBoundPaint = new Paint();
        this.ovalFilterMatrix = new Matrix();
        // The view renders into an offscreen layer.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        Log.d("IrisImagePreview", "init: " + this.bitmapSize);
        this.ovalStrokePaint.setStrokeWidth(DimensionsKt.dp(2.0F, context));
        this.ovalStrokePaint.setARGB(128, 255, 255, 255);
        this.ovalStrokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.ovalStrokePaint.setAntiAlias(true);
        this.ovalStrokePaint.setDither(true);
        this.ovalStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.ovalStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.ovalStrokePaint.setStyle(Paint.Style.STROKE);
        this.ovalPaint.setStrokeWidth(2.0F);
        this.ovalPaint.setColor(Color.BLACK);
        this.ovalPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.ovalPaint.setAntiAlias(true);
        this.ovalPaint.setDither(true);
        this.ovalPaint.setStrokeJoin(Paint.Join.ROUND);
        this.ovalPaint.setStrokeCap(Paint.Cap.ROUND);
        this.ovalPaint.setStyle(Paint.Style.FILL);
        this.ovalPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        this.maskPaint.setStrokeWidth(2.0F);
        this.maskPaint.setColor(Color.BLACK);
        this.maskPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.maskPaint.setAntiAlias(true);
        this.maskPaint.setDither(true);
        this.maskPaint.setStrokeJoin(Paint.Join.ROUND);
        this.maskPaint.setStrokeCap(Paint.Cap.ROUND);
        this.maskPaint.setStyle(Paint.Style.FILL);
        this.outerMaskPaint.setStrokeWidth(2.0F);
        this.outerMaskPaint.setColor(Color.BLACK);
        this.outerMaskPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.outerMaskPaint.setAntiAlias(true);
        this.outerMaskPaint.setDither(true);
        this.outerMaskPaint.setStrokeJoin(Paint.Join.ROUND);
        this.outerMaskPaint.setStrokeCap(Paint.Cap.ROUND);
        this.outerMaskPaint.setStyle(Paint.Style.FILL);
        // Initial feather radius 125, the same radius setPaintIntensity(0) gives.
        this.outerMaskPaint.setMaskFilter(new BlurMaskFilter(125.0F, BlurMaskFilter.Blur.NORMAL));
        this.centerAnchorPaint.setStrokeWidth(2 * this.anchorRadiusPixel);
        this.centerAnchorPaint.setColor(Color.parseColor("#FFCC00"));
        this.centerAnchorPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.centerAnchorPaint.setAntiAlias(true);
        this.centerAnchorPaint.setDither(true);
        this.centerAnchorPaint.setStrokeJoin(Paint.Join.ROUND);
        this.centerAnchorPaint.setStrokeCap(Paint.Cap.ROUND);
        this.centerAnchorPaint.setStyle(Paint.Style.FILL);
        this.anchorPointPaint.setStrokeWidth(this.anchorRadiusPixel);
        this.anchorPointPaint.setColor(Color.parseColor("#FFCC00"));
        this.anchorPointPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.anchorPointPaint.setAntiAlias(true);
        this.anchorPointPaint.setDither(true);
        this.anchorPointPaint.setStrokeJoin(Paint.Join.ROUND);
        this.anchorPointPaint.setStrokeCap(Paint.Cap.ROUND);
        this.anchorPointPaint.setStyle(Paint.Style.FILL);
        this.bezierCurvesPointPaint.setStrokeWidth(this.anchorRadiusPixel / 2);
        this.bezierCurvesPointPaint.setColor(Color.GREEN);
        this.bezierCurvesPointPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.bezierCurvesPointPaint.setAntiAlias(true);
        this.bezierCurvesPointPaint.setDither(true);
        this.bezierCurvesPointPaint.setStrokeJoin(Paint.Join.ROUND);
        this.bezierCurvesPointPaint.setStrokeCap(Paint.Cap.ROUND);
        this.bezierCurvesPointPaint.setStyle(Paint.Style.FILL);
        this.buttonBoundPaint.setStrokeWidth(2.0F);
        this.buttonBoundPaint.setColor(Color.RED);
        this.buttonBoundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.buttonBoundPaint.setAntiAlias(true);
        this.buttonBoundPaint.setDither(true);
        this.buttonBoundPaint.setStrokeJoin(Paint.Join.ROUND);
        this.buttonBoundPaint.setStrokeCap(Paint.Cap.ROUND);
        this.buttonBoundPaint.setStyle(Paint.Style.STROKE);
        this.paintSrcOver = new Paint();
        this.paintSrcOver.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        this.centerBound = new RectF();
        this.topBound = new RectF();
        this.bottomBound = new RectF();
        this.leftBound = new RectF();
        this.rightBound = new RectF();
        this.firstTouchPoint = new PointF();
        this.dragAnchor = new PointF();
        this.dragOpposite = new PointF();
        // No handle is grabbed until an ACTION_DOWN hits one.
        this.anchorTouch = Anchor.NONE;
        this.maskMatrix = new Matrix();
        this.centerBoundMatrix = new Matrix();
        this.lastPoint = new PointF();
        this.newLeftPoint = new PointF();
        this.newLeftPoint2 = new PointF();
        this.newRightPoint = new PointF();
        this.newRightPoint2 = new PointF();
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        this.drawMaskOnDrawingCanvasPaint = paint;
        this.matrix125 = new Matrix();
        this.biggerPath = new Path();
        this.anchorPoint = new PointF();
        this.opositeAnchorPoint = new PointF();
        this.cubicFactor = 0.55f;
    }

    public final boolean getHide() {
        return this.hide;
    }

    /**
     * postInvalidate queues the redraw, so this may be called off the UI thread.
     */
    public final void setHide(boolean hide) {
        this.hide = hide;
        postInvalidate();
    }

    public final boolean getDEBUG() {
        return false;
    }

    public final Bitmap getOriginBitmap() {
        return this.originBitmap;
    }

    /**
     * Only replaces the reference: maskBitmap and imageBitmap keep the size set in
     * setImageDrawable, and nothing changes on screen until the next drawToBuffer.
     */
    public final void setOriginBitmap(Bitmap bitmap) {
        this.originBitmap = bitmap;
    }

    public final boolean getMoveMode() {
        return this.moveMode;
    }

    public final void setMoveMode(boolean moveMode) {
        this.moveMode = moveMode;
    }

    public final Point getBitmapSize() {
        return this.bitmapSize;
    }

    public final float getAnchorRadiusDp() {
        return this.anchorRadiusDp;
    }

    public final float getAnchorRadiusPixel() {
        return this.anchorRadiusPixel;
    }

    public final float getAnchorTouchSize() {
        return this.anchorTouchSize;
    }

    public final float getCenterAnchorTouchSize() {
        return this.centerAnchorTouchSize;
    }

    /**
     * Returns the live point, not a copy; changing it moves the handle but leaves its touch
     * rectangle and ovalPath as they were until buildOvalPath and the bound updates in
     * onTouchEvent run.
     */
    public final PointF getOvalTop() {
        return this.ovalTop;
    }

    public final PointF getOvalLeftPoint() {
        return this.ovalLeftPoint;
    }

    public final PointF getOvalRightPoint() {
        return this.ovalRightPoint;
    }

    public final PointF getOvalBottomPoint() {
        return this.ovalBottomPoint;
    }

    public final PointF getCenterAnchor() {
        return this.centerAnchor;
    }

    public final PointF getTopright() {
        return this.topright;
    }

    public final PointF getTopright1() {
        return this.topright1;
    }

    public final PointF getTopright2() {
        return this.topright2;
    }

    public final PointF getBottomright() {
        return this.bottomright;
    }

    public final PointF getBottomright1() {
        return this.bottomright1;
    }

    public final PointF getBottomright2() {
        return this.bottomright2;
    }

    public final PointF getTopleft() {
        return this.topleft;
    }

    public final PointF getTopleft1() {
        return this.topleft1;
    }

    public final PointF getTopleft2() {
        return this.topleft2;
    }

    public final PointF getBottomleft() {
        return this.bottomleft;
    }

    public final PointF getBottomleft1() {
        return this.bottomleft1;
    }

    public final PointF getBottomleft2() {
        return this.bottomleft2;
    }

    public final Paint getOvalPaint() {
        return this.ovalPaint;
    }

    public final Paint getMaskPaint() {
        return this.maskPaint;
    }

    public final Paint getOuterMaskPaint() {
        return this.outerMaskPaint;
    }

    public final Path getOvalPath() {
        return this.ovalPath;
    }

    public final Path getOvalMaskingPath() {
        return this.ovalMaskingPath;
    }

    public final Paint getCenterAnchorPaint() {
        return this.centerAnchorPaint;
    }

    public final Paint getAnchorPointPaint() {
        return this.anchorPointPaint;
    }

    public final Paint getBezierCurvesPointPaint() {
        return this.bezierCurvesPointPaint;
    }

    public final float getXDistance() {
        return 0.0F;
    }

    public final float getYDistance() {
        return 0.0F;
    }

    public final Paint getButtonBoundPaint() {
        return this.buttonBoundPaint;
    }

    public final Matrix getOvalFilterMatrix() {
        return this.ovalFilterMatrix;
    }

    public final Paint getPaintSrcOver() {
        return this.paintSrcOver;
    }

    public final RectF getCenterBound() {
        return this.centerBound;
    }

    public final RectF getTopBound() {
        return this.topBound;
    }

    public final RectF getBottomBound() {
        return this.bottomBound;
    }

    public final RectF getLeftBound() {
        return this.leftBound;
    }

    public final RectF getRightBound() {
        return this.rightBound;
    }

    public final PointF getFirstTouchPoint() {
        return this.firstTouchPoint;
    }

    public final Anchor getAnchorTouch() {
        return this.anchorTouch;
    }

    /**
     * Setting a handle here skips the dragAnchor, dragOpposite and startDegree capture that
     * ACTION_DOWN does, so a following move rotates whatever those last held.
     */
    public final void setAnchorTouch(Anchor anchor) {
        Intrinsics.checkNotNullParameter(anchor, "<set-?>");
        this.anchorTouch = anchor;
    }

    public final Matrix getMaskMatrix() {
        return this.maskMatrix;
    }

    /**
     * The object is stored as given; later move translations are added to it in place.
     */
    public final void setMaskMatrix(Matrix matrix) {
        Intrinsics.checkNotNullParameter(matrix, "<set-?>");
        this.maskMatrix = matrix;
    }

    public final Matrix getCenterBoundMatrix() {
        return this.centerBoundMatrix;
    }

    /**
     * ACTION_DOWN copies into it and each move overwrites it, so a matrix set here lasts only
     * until the next touch.
     */
    public final void setCenterBoundMatrix(Matrix matrix) {
        Intrinsics.checkNotNullParameter(matrix, "<set-?>");
        this.centerBoundMatrix = matrix;
    }

    public final PointF getLastPoint() {
        return this.lastPoint;
    }

    public final float getCurrDegree() {
        return this.currDegree;
    }

    public final void setCurrDegree(float currDegree) {
        this.currDegree = currDegree;
    }

    public final float getStartDegree() {
        return this.startDegree;
    }

    public final void setStartDegree(float startDegree) {
        this.startDegree = startDegree;
    }

    public final PointF getNewLeftPoint() {
        return this.newLeftPoint;
    }

    public final PointF getNewLeftPoint2() {
        return this.newLeftPoint2;
    }

    public final PointF getNewRightPoint() {
        return this.newRightPoint;
    }

    public final PointF getNewRightPoint2() {
        return this.newRightPoint2;
    }

    public final Paint getDrawMaskOnDrawingCanvasPaint() {
        return this.drawMaskOnDrawingCanvasPaint;
    }

    public final Matrix getMatrix125() {
        return this.matrix125;
    }

    public final Path getBiggerPath() {
        return this.biggerPath;
    }

    public final PointF getAnchorPoint() {
        return this.anchorPoint;
    }

    public final PointF getOpositeAnchorPoint() {
        return this.opositeAnchorPoint;
    }

    public final float getCubicFactor() {
        return this.cubicFactor;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A null drawable keeps the previous ellipse and buffers. Any other drawable must be a
        // BitmapDrawable, or the cast throws ClassCastException.
        if (drawable != null) {
            this.originBitmap = ((BitmapDrawable) drawable).getBitmap();
            this.bitmapSize.set(this.originBitmap.getWidth(), this.originBitmap.getHeight());
            String str = this.tag;
            Log.d(str, "bitmap size: " + this.bitmapSize);
            this.ovalFilterMatrix.set(getImageMatrix());
            // Example: a 1000x800 bitmap puts the center at (500, 400), so the axis points below
            // start at (500, 200), (500, 600), (400, 400) and (600, 400), an ellipse 200 pixels
            // wide and 400 tall in bitmap pixels.
            this.centerAnchor.set(this.bitmapSize.x / 2.0F, this.bitmapSize.y / 2.0F);
            // Makes the mask ellipse twice the outline's size, scaled about the center.
            this.maskMatrix.setScale(2.0F, 2.0F, this.centerAnchor.x, this.centerAnchor.y);
            // Built in bitmap coordinates and then mapped; with centerAnchorTouchSize 40 and
            // center (500, 400) it is (460, 360, 540, 440) before mapping.
            this.centerBound.set(this.centerAnchor.x - this.centerAnchorTouchSize, this.centerAnchor.y - this.centerAnchorTouchSize, this.centerAnchor.x + this.centerAnchorTouchSize, this.centerAnchor.y + this.centerAnchorTouchSize);
            Log.d(str, "center bound: " + this.centerBound);
            this.ovalFilterMatrix.mapRect(this.centerBound);
            this.ovalTop.set(this.centerAnchor.x, this.centerAnchor.y - 200.0f);
            this.ovalBottomPoint.set(this.centerAnchor.x, this.centerAnchor.y + 200.0f);
            this.ovalLeftPoint.set(this.centerAnchor.x - 100.0f, this.centerAnchor.y);
            this.ovalRightPoint.set(this.centerAnchor.x + 100.0f, this.centerAnchor.y);
            this.topBound.set(this.ovalTop.x - this.anchorTouchSize, this.ovalTop.y - this.anchorTouchSize, this.ovalTop.x + this.anchorTouchSize, this.ovalTop.y + this.anchorTouchSize);
            this.leftBound.set(this.ovalLeftPoint.x - this.anchorTouchSize, this.ovalLeftPoint.y - this.anchorTouchSize, this.ovalLeftPoint.x + this.anchorTouchSize, this.ovalLeftPoint.y + this.anchorTouchSize);
            this.rightBound.set(this.ovalRightPoint.x - this.anchorTouchSize, this.ovalRightPoint.y - this.anchorTouchSize, this.ovalRightPoint.x + this.anchorTouchSize, this.ovalRightPoint.y + this.anchorTouchSize);
            this.bottomBound.set(this.ovalBottomPoint.x - this.anchorTouchSize, this.ovalBottomPoint.y - this.anchorTouchSize, this.ovalBottomPoint.x + this.anchorTouchSize, this.ovalBottomPoint.y + this.anchorTouchSize);
            this.ovalFilterMatrix.mapRect(this.topBound);
            this.ovalFilterMatrix.mapRect(this.leftBound);
            this.ovalFilterMatrix.mapRect(this.rightBound);
            this.ovalFilterMatrix.mapRect(this.bottomBound);
            // The path must exist before drawToBuffer transforms it.
            buildOvalPath();
            Bitmap bitmap = this.originBitmap;
            Intrinsics.checkNotNull(bitmap);
            int width = bitmap.getWidth();
            Bitmap bitmap2 = this.originBitmap;
            Intrinsics.checkNotNull(bitmap2);
            // A transparent mask of the bitmap's size, so maskMatrix, which works in bitmap
            // pixels, lines up with it.
            this.maskBitmap = Bitmap.createBitmap(width, bitmap2.getHeight(), Bitmap.Config.ARGB_8888);
            Bitmap bitmap3 = this.maskBitmap;
            Intrinsics.checkNotNull(bitmap3);
            this.maskCanvas = new Canvas(bitmap3);
            Bitmap bitmap4 = this.originBitmap;
            Intrinsics.checkNotNull(bitmap4);
            // New buffers are made on each call, replacing those of any earlier drawable.
            this.imageBitmap = bitmap4.copy(Bitmap.Config.ARGB_8888, true);
            Bitmap bitmap5 = this.imageBitmap;
            Intrinsics.checkNotNull(bitmap5);
            this.imageCanvas = new Canvas(bitmap5);
            drawToBuffer();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        // super.onDraw is not called, so the drawable reaches the screen only through imageBitmap,
        // drawn with the same image matrix.
        Bitmap bitmap = this.imageBitmap;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, getImageMatrix(), null);
        }
        canvas.save();
        // setMatrix replaces the canvas transform, so the outline and handles are drawn in bitmap
        // coordinates through ovalFilterMatrix; save and restore undo this.
        canvas.setMatrix(this.ovalFilterMatrix);
        if (!this.hide) {
            canvas.drawPath(this.ovalPath, this.ovalStrokePaint);
            canvas.drawPoint(this.centerAnchor.x, this.centerAnchor.y, this.centerAnchorPaint);
            canvas.drawPoint(this.ovalRightPoint.x, this.ovalRightPoint.y, this.anchorPointPaint);
            canvas.drawPoint(this.ovalLeftPoint.x, this.ovalLeftPoint.y, this.anchorPointPaint);
            canvas.drawPoint(this.ovalTop.x, this.ovalTop.y, this.anchorPointPaint);
            canvas.drawPoint(this.ovalBottomPoint.x, this.ovalBottomPoint.y, this.anchorPointPaint);
        }
        canvas.restore();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        Log.d(this.tag, "onTouchEvent: " + event.getX() + " " + event.getY() + " " + this.centerBound);
        // Returning false lets the event go elsewhere while hidden.
        if (this.hide) {
            return false;
        }
        // The action is compared unmasked, so only single-pointer DOWN, UP and MOVE match; other
        // actions fall through to the final invalidate and return true.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            this.lastPoint.set(event.getX(), event.getY());
            this.centerBoundMatrix.set(this.ovalFilterMatrix);
            // Handles are tested top, left, right, bottom and then center, so where rectangles
            // overlap the first wins. A DOWN that hits none leaves both modes off but still
            // returns true.
            if (this.topBound.contains(event.getX(), event.getY())) {
                this.anchorTouch = Anchor.TOP;
                // Each branch records the grabbed handle's two neighbours; the switch in
                // ACTION_MOVE writes the rotated copies back to these same two handles.
                this.dragAnchor.set(this.ovalLeftPoint);
                this.dragOpposite.set(this.ovalRightPoint);
                // The angle of the vector from the handle to the center: top (500, 200) with
                // center (500, 400) gives atan2(200, 0) = 90.
                this.startDegree = angleDegrees(this.centerAnchor.x, this.centerAnchor.y, this.ovalTop.x, this.ovalTop.y);
            } else if (this.leftBound.contains(event.getX(), event.getY())) {
                this.anchorTouch = Anchor.LEFT;
                this.dragAnchor.set(this.ovalBottomPoint);
                this.dragOpposite.set(this.ovalTop);
                this.startDegree = angleDegrees(this.centerAnchor.x, this.centerAnchor.y, this.ovalLeftPoint.x, this.ovalLeftPoint.y);
            } else if (this.rightBound.contains(event.getX(), event.getY())) {
                this.anchorTouch = Anchor.RIGHT;
                this.dragAnchor.set(this.ovalTop);
                this.dragOpposite.set(this.ovalBottomPoint);
                this.startDegree = angleDegrees(this.centerAnchor.x, this.centerAnchor.y, this.ovalRightPoint.x, this.ovalRightPoint.y);
            } else if (this.bottomBound.contains(event.getX(), event.getY())) {
                this.anchorTouch = Anchor.BOTTOM;
                this.dragAnchor.set(this.ovalRightPoint);
                this.dragOpposite.set(this.ovalLeftPoint);
                this.startDegree = angleDegrees(this.centerAnchor.x, this.centerAnchor.y, this.ovalBottomPoint.x, this.ovalBottomPoint.y);
            } else if (this.centerBound.contains(event.getX(), event.getY())) {
                this.moveMode = true;
            }
        } else if (action == MotionEvent.ACTION_UP) {
            // Only UP ends a gesture.
            this.moveMode = false;
            this.anchorTouch = Anchor.NONE;
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (this.moveMode) {
                // The points in bitmap coordinates are not touched; only matrices and rectangles
                // move.
                this.ovalFilterMatrix.postTranslate(event.getX() - this.lastPoint.x, event.getY() - this.lastPoint.y);
                // The mask is in bitmap pixels, so the move is divided by the image scale.
                float[] scale = new float[9];
                this.ovalFilterMatrix.getValues(scale);
                // Example: a 30-pixel finger move at image scale 0.5 shifts the mask by 60 bitmap
                // pixels. The outline follows ovalFilterMatrix and the mask follows maskMatrix, so
                // both must receive the same move or they drift apart.
                this.maskMatrix.postTranslate((event.getX() - this.lastPoint.x) / scale[Matrix.MSCALE_X], (event.getY() - this.lastPoint.y) / scale[Matrix.MSCALE_Y]);
                this.centerBoundMatrix.setTranslate(event.getX() - this.lastPoint.x, event.getY() - this.lastPoint.y);
                this.lastPoint.set(event.getX(), event.getY());
                // The rectangles are in view coordinates, so the unscaled delta applies to them.
                this.centerBoundMatrix.mapRect(this.centerBound);
                this.centerBoundMatrix.mapRect(this.topBound);
                this.centerBoundMatrix.mapRect(this.bottomBound);
                this.centerBoundMatrix.mapRect(this.leftBound);
                this.centerBoundMatrix.mapRect(this.rightBound);
                drawToBuffer();
            } else {
                Anchor anchor = this.anchorTouch;
                if (anchor == Anchor.NONE) {
                    // A move with no grabbed handle and no move mode is reported unhandled and
                    // causes no redraw.
                    return false;
                }
                // Touch point in oval coordinates: remove the translation, then the scale, of the
                // oval matrix
                this.anchorPoint.set(event.getX(), event.getY());
                float[] values = new float[9];
                this.ovalFilterMatrix.getValues(values);
                float offsetX = -values[Matrix.MTRANS_X];
                float[] values1 = new float[9];
                this.ovalFilterMatrix.getValues(values1);
                this.anchorPoint.offset(offsetX, -values1[Matrix.MTRANS_Y]);
                // This inversion assumes the matrix holds only scale and translation. Example:
                // scale 0.5 and translation (40, 100) take touch (290, 300) to (250, 200), then to
                // (500, 400).
                this.anchorPoint.set(this.anchorPoint.x / values[Matrix.MSCALE_X], this.anchorPoint.y / values1[Matrix.MSCALE_Y]);
                this.centerBoundMatrix.setTranslate(event.getX() - this.lastPoint.x, event.getY() - this.lastPoint.y);
                this.lastPoint.set(event.getX(), event.getY());
                // Reflection through the center: with center (500, 400), a top handle dragged to
                // (700, 400) gives an opposite point of (300, 400).
                this.opositeAnchorPoint.set(this.centerAnchor.x * 2 - this.anchorPoint.x, this.centerAnchor.y * 2 - this.anchorPoint.y);
                // Continuing the example: top started at (500, 200), so startDegree is 90; the
                // finger at (700, 400) gives atan2(0, -200) = 180, so currDegree is 90.
                this.currDegree = angleDegrees(this.centerAnchor.x, this.centerAnchor.y, this.anchorPoint.x, this.anchorPoint.y) - this.startDegree;
                // Rotate the two neighbouring points around the center by the drag angle
                this.newLeftPoint.x = this.dragAnchor.x - this.centerAnchor.x;
                this.newLeftPoint.y = this.dragAnchor.y - this.centerAnchor.y;
                // Standard rotation by currDegree. With left at (400, 400), the offset (-100, 0)
                // becomes (0, -100), so left moves to (500, 300), and right at (600, 400) goes to
                // (500, 500). Rotation keeps each neighbour's distance from the center.
                this.newLeftPoint2.x = (float) (Math.cos(Math.toRadians(this.currDegree)) * this.newLeftPoint.x - Math.sin(Math.toRadians(this.currDegree)) * this.newLeftPoint.y);
                this.newLeftPoint2.y = (float) (Math.cos(Math.toRadians(this.currDegree)) * this.newLeftPoint.y + Math.sin(Math.toRadians(this.currDegree)) * this.newLeftPoint.x);
                this.newRightPoint.x = this.dragOpposite.x - this.centerAnchor.x;
                this.newRightPoint.y = this.dragOpposite.y - this.centerAnchor.y;
                this.newRightPoint2.x = (float) (Math.cos(Math.toRadians(this.currDegree)) * this.newRightPoint.x - Math.sin(Math.toRadians(this.currDegree)) * this.newRightPoint.y);
                this.newRightPoint2.y = (float) (Math.cos(Math.toRadians(this.currDegree)) * this.newRightPoint.y + Math.sin(Math.toRadians(this.currDegree)) * this.newRightPoint.x);
                // Each case writes the finger point and its reflection to the dragged axis and the
                // rotated neighbours to the other axis. Both axes turn by the same angle, so they
                // stay perpendicular; only the dragged axis changes length.
                switch (anchor) {
                    case TOP:
                        this.ovalTop.set(this.anchorPoint);
                        Log.d(this.tag, "anchorHandle: " + this.ovalTop);
                        this.ovalBottomPoint.set(this.opositeAnchorPoint);
                        this.ovalLeftPoint.set(this.newLeftPoint2.x + this.centerAnchor.x, this.newLeftPoint2.y + this.centerAnchor.y);
                        this.ovalRightPoint.set(this.newRightPoint2.x + this.centerAnchor.x, this.newRightPoint2.y + this.centerAnchor.y);
                        break;
                    case LEFT:
                        this.ovalLeftPoint.set(this.anchorPoint);
                        this.ovalRightPoint.set(this.opositeAnchorPoint);
                        this.ovalBottomPoint.set(this.newLeftPoint2.x + this.centerAnchor.x, this.newLeftPoint2.y + this.centerAnchor.y);
                        this.ovalTop.set(this.newRightPoint2.x + this.centerAnchor.x, this.newRightPoint2.y + this.centerAnchor.y);
                        break;
                    case BOTTOM:
                        this.ovalBottomPoint.set(this.anchorPoint);
                        this.ovalTop.set(this.opositeAnchorPoint);
                        this.ovalRightPoint.set(this.newLeftPoint2.x + this.centerAnchor.x, this.newLeftPoint2.y + this.centerAnchor.y);
                        this.ovalLeftPoint.set(this.newRightPoint2.x + this.centerAnchor.x, this.newRightPoint2.y + this.centerAnchor.y);
                        break;
                    case RIGHT:
                        this.ovalRightPoint.set(this.anchorPoint);
                        this.ovalLeftPoint.set(this.opositeAnchorPoint);
                        this.ovalTop.set(this.newLeftPoint2.x + this.centerAnchor.x, this.newLeftPoint2.y + this.centerAnchor.y);
                        this.ovalBottomPoint.set(this.newRightPoint2.x + this.centerAnchor.x, this.newRightPoint2.y + this.centerAnchor.y);
                        break;
                    default:
                        break;
                }
                // Rectangles are rebuilt from the points rather than shifted, since the handles
                // can move in any direction.
                this.topBound.set(this.ovalTop.x - this.anchorTouchSize, this.ovalTop.y - this.anchorTouchSize, this.ovalTop.x + this.anchorTouchSize, this.ovalTop.y + this.anchorTouchSize);
                this.ovalFilterMatrix.mapRect(this.topBound);
                this.bottomBound.set(this.ovalBottomPoint.x - this.anchorTouchSize, this.ovalBottomPoint.y - this.anchorTouchSize, this.ovalBottomPoint.x + this.anchorTouchSize, this.ovalBottomPoint.y + this.anchorTouchSize);
                this.ovalFilterMatrix.mapRect(this.bottomBound);
                this.leftBound.set(this.ovalLeftPoint.x - this.anchorTouchSize, this.ovalLeftPoint.y - this.anchorTouchSize, this.ovalLeftPoint.x + this.anchorTouchSize, this.ovalLeftPoint.y + this.anchorTouchSize);
                this.ovalFilterMatrix.mapRect(this.leftBound);
                this.rightBound.set(this.ovalRightPoint.x - this.anchorTouchSize, this.ovalRightPoint.y - this.anchorTouchSize, this.ovalRightPoint.x + this.anchorTouchSize, this.ovalRightPoint.y + this.anchorTouchSize);
                this.ovalFilterMatrix.mapRect(this.rightBound);
                // The path comes first, since drawToBuffer masks with ovalPath.
                buildOvalPath();
                drawToBuffer();
            }
            invalidate();
            return true;
        }
        invalidate();
        return true;
    }

    /**
     * i equal to 100 removes the blur, giving a hard edge. Any other value uses a NORMAL blur of
     * radius (100 - i) * 1.25, so i = 0 gives 125 and i = 60 gives 50. Both branches rebuild the
     * buffer.
     */
    public final void setPaintIntensity(int i) {
        // The new filter reaches the buffer only because drawToBuffer refills the mask with
        // outerMaskPaint.
        if (i == 100) {
            this.outerMaskPaint.setMaskFilter(null);
            drawToBuffer();
            invalidate();
        } else {
            this.outerMaskPaint.setMaskFilter(new BlurMaskFilter((100 - i) * 1.25f, BlurMaskFilter.Blur.NORMAL));
            drawToBuffer();
            invalidate();
        }
    }

    // Approximates an ellipse through the four anchor points with four cubic Bezier segments
    public final void buildOvalPath() {
        float rightOffsetX = this.ovalRightPoint.x - this.centerAnchor.x;
        PointF top = this.ovalTop;
        // Quadrant corner equals top plus the right half-axis. Example: center (500, 400), top
        // (500, 200) and right (600, 400) give the corner (600, 200).
        this.topright.set(rightOffsetX + top.x, (this.ovalRightPoint.y - this.centerAnchor.y) + top.y);
        PointF toprightControl = this.topright1;
        PointF ovalTop = this.ovalTop;
        float topX = ovalTop.x;
        float toprightControlX = (cubicFactor * (this.topright.x - topX)) + topX;
        float topY = ovalTop.y;
        // First control point, 0.55 of the way from top toward the corner: (555, 200) in the
        // example.
        toprightControl.set(toprightControlX, (cubicFactor * (this.topright.y - topY)) + topY);
        // Second control point, 0.55 of the way from the corner toward the right point: (600, 310)
        // in the example. Both lie on the corner's two sides, so the segment leaves top parallel
        // to the right half-axis and meets right parallel to the top half-axis.
        this.topright2.set((cubicFactor * (this.ovalRightPoint.x - this.topright.x)) + this.topright.x, (cubicFactor * (this.ovalRightPoint.y - this.topright.y)) + this.topright.y);
        // The other three quadrants repeat this pattern, each running from one axis point to the
        // next in the order the path draws them.
        this.bottomright.set((this.ovalRightPoint.x - this.centerAnchor.x) + this.ovalBottomPoint.x, (this.ovalRightPoint.y - this.centerAnchor.y) + this.ovalBottomPoint.y);
        this.bottomright1.set((cubicFactor * (this.bottomright.x - this.ovalRightPoint.x)) + this.ovalRightPoint.x, (cubicFactor * (this.bottomright.y - this.ovalRightPoint.y)) + this.ovalRightPoint.y);
        this.bottomright2.set((cubicFactor * (this.ovalBottomPoint.x - this.bottomright.x)) + this.bottomright.x, (cubicFactor * (this.ovalBottomPoint.y - this.bottomright.y)) + this.bottomright.y);
        this.topleft.set((this.ovalLeftPoint.x - this.centerAnchor.x) + this.ovalTop.x, (this.ovalLeftPoint.y - this.centerAnchor.y) + this.ovalTop.y);
        PointF topleftControl = this.topleft1;
        float leftX = this.ovalLeftPoint.x;
        float topleftControlX = (cubicFactor * (this.topleft.x - leftX)) + leftX;
        float leftY = this.ovalLeftPoint.y;
        topleftControl.set(topleftControlX, (cubicFactor * (this.topleft.y - leftY)) + leftY);
        this.topleft2.set((cubicFactor * (this.ovalTop.x - this.topleft.x)) + this.topleft.x, (cubicFactor * (this.ovalTop.y - this.topleft.y)) + this.topleft.y);
        this.bottomleft.set((this.ovalLeftPoint.x - this.centerAnchor.x) + this.ovalBottomPoint.x, (this.ovalLeftPoint.y - this.centerAnchor.y) + this.ovalBottomPoint.y);
        this.bottomleft1.set((cubicFactor * (this.bottomleft.x - this.ovalBottomPoint.x)) + this.ovalBottomPoint.x, (cubicFactor * (this.bottomleft.y - this.ovalBottomPoint.y)) + this.ovalBottomPoint.y);
        this.bottomleft2.set((cubicFactor * (this.ovalLeftPoint.x - this.bottomleft.x)) + this.bottomleft.x, (cubicFactor * (this.ovalLeftPoint.y - this.bottomleft.y)) + this.bottomleft.y);
        // rewind empties the path while keeping its storage. The four segments then run top,
        // right, bottom, left and back to top, ending on the start point.
        this.ovalPath.rewind();
        Path path = this.ovalPath;
        PointF start = this.ovalTop;
        path.moveTo(start.x, start.y);
        this.ovalPath.cubicTo(this.topright1.x, this.topright1.y, this.topright2.x, this.topright2.y, this.ovalRightPoint.x, this.ovalRightPoint.y);
        this.ovalPath.cubicTo(this.bottomright1.x, this.bottomright1.y, this.bottomright2.x, this.bottomright2.y, this.ovalBottomPoint.x, this.ovalBottomPoint.y);
        this.ovalPath.cubicTo(this.bottomleft1.x, this.bottomleft1.y, this.bottomleft2.x, this.bottomleft2.y, this.ovalLeftPoint.x, this.ovalLeftPoint.y);
        this.ovalPath.cubicTo(this.topleft1.x, this.topleft1.y, this.topleft2.x, this.topleft2.y, this.ovalTop.x, this.ovalTop.y);
    }

    public final void drawToBuffer() {
        String str = this.tag;
        Log.d(str, "requestDrawToBufferBitmap: " + this.centerAnchor);
        Canvas canvas = this.maskCanvas;
        // Both canvases stay null until setImageDrawable receives a drawable, so a call before
        // that only rebuilds ovalMaskingPath.
        if (canvas != null) {
            // CLEAR mode ignores the color and makes the whole mask transparent, so no earlier
            // ellipse remains.
            canvas.drawColor(Color.RED, PorterDuff.Mode.CLEAR);
        }
        // The outline is in bitmap coordinates; maskMatrix scales it 2x about the center and adds
        // move offsets, so a 200x400 outline becomes a 400x800 mask ellipse.
        this.ovalPath.transform(this.maskMatrix, this.ovalMaskingPath);
        Canvas canvas2 = this.maskCanvas;
        if (canvas2 != null) {
            // Filled with the blurred black paint, so alpha falls off smoothly at the edge.
            canvas2.drawPath(this.ovalMaskingPath, this.outerMaskPaint);
        }
        Canvas canvas3 = this.imageCanvas;
        if (canvas3 != null) {
            Bitmap bitmap = this.originBitmap;
            Intrinsics.checkNotNull(bitmap);
            // Redrawing the full original first restores pixels that the previous DST_IN pass
            // erased. getMatrix is the view's own transform, not the image matrix, so it is the
            // identity unless the view is rotated, scaled or translated.
            canvas3.drawBitmap(bitmap, getMatrix(), null);
        }
        Canvas canvas4 = this.imageCanvas;
        if (canvas4 != null) {
            Bitmap bitmap2 = this.maskBitmap;
            Intrinsics.checkNotNull(bitmap2);
            // Each image pixel is kept in proportion to the mask's alpha there: fully inside the
            // ellipse, faded in the blur, cleared outside.
            canvas4.drawBitmap(bitmap2, getMatrix(), this.drawMaskOnDrawingCanvasPaint);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring stays with the superclass; the override only logs the specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.d(this.tag, "onMeasure: " + widthMeasureSpec + " " + heightMeasureSpec);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Layout stays with the superclass; the override only logs the new bounds.
        super.onLayout(changed, left, top, right, bottom);
        Log.d(this.tag, "onLayout: " + changed + ", " + left + ", " + top + ", " + right + ", " + bottom);
    }

    // Angle in degrees of the vector from (x2, y2) to (x1, y1)
    public static float angleDegrees(float x1, float y1, float x2, float y2) {
        // View y grows downward, so a larger result means clockwise on screen. Results lie between
        // -180 and 180; a difference of two results may pass those limits, which the cos and sin
        // in onTouchEvent absorb.
        return (float) Math.toDegrees(Math.atan2(y1 - y2, x1 - x2));
    }
}
