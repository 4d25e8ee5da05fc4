/*
 * Applies an iris blur: it takes an oval path measured in preview space, maps it into the drawing
 * view's bitmap coordinates, records it for undo, then rebuilds the mask and the drawing canvas
 * from that single path. Its four arguments are path, width, height and anchor point, the same
 * order IrisActionListener passes to the presenter callback. The path passed in is transformed in
 * place, so the caller's object ends up in bitmap coordinates.
 */
package app.blur.edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Log;

import com.caltabex.blurphoto.customview.DrawingView;
import com.caltabex.blurphoto.ui.edit.EditFragment;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

import v4.DrawnPathData;
import v4.StrokeStyle;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

/**
 * Implemented as a raw Function4, so the arguments arrive as Object and are cast below; the result
 * is always Unit.
 */
public final class IrisPathAdder implements Function4 {
    public final EditFragment fragment;

    public IrisPathAdder(EditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object p1, Object p2, Object p3, Object p4) {
        // A wrong argument type fails here with a ClassCastException; width and height accept any
        // Number and are truncated to int.
        Path p = (Path) p1;
        int w = ((Number) p2).intValue();
        int h = ((Number) p3).intValue();
        PointF centerPoint = (PointF) p4;
        Intrinsics.checkNotNullParameter(p, "p1");
        Intrinsics.checkNotNullParameter(centerPoint, "centerPoint");
        DrawingView drawingView = this.fragment.drawingImageView;
        if (drawingView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("drawingImageView");
        }

        String message = "addNewIrisPath: " + w + ", " + h;
        String logTag = drawingView.logTag;
        Log.d(logTag, message);
        // Maps preview width to bitmap width, for example 2000 / 500 = 4.0, with the same factor
        // used for both axes.
        float scale = (float)drawingView.originalBitmap.getWidth() / (float)w;
        Log.d(logTag, "addNewIrisPath: " + scale);
        Matrix tempMatrix = new Matrix();
        RectF temBound = new RectF();
        // Scale around the anchor, then move the anchor to the bitmap center
        tempMatrix.setScale(scale, scale, centerPoint.x, centerPoint.y);
        // After scaling around the anchor the anchor stays in place, so this shift moves it to the
        // bitmap centre, for example an anchor at (250, 200) on a 2000 x 1500 bitmap gives dx =
        // 750 and dy = 550.
        float dx = (float)drawingView.originalBitmap.getWidth() / 2.0F - centerPoint.x;
        float dy = (float)drawingView.originalBitmap.getHeight() / 2.0F - centerPoint.y;
        tempMatrix.postTranslate(dx, dy);
        p.transform(tempMatrix);
        p.computeBounds(temBound, false);
        Log.d(drawingView.logTag, "path bound: " + temBound + ", " + temBound.width() + ", " + temBound.height());
        Log.d(drawingView.logTag, "path center: " + (temBound.left + temBound.right) / (float)2 + ", " + (temBound.top + temBound.bottom) / (float)2);
        // Unlike tilt-shift, no gradient stroke is attached; the stroke width comes from
        // maskPaint.
        DrawnPathData drawnPathData = new DrawnPathData(p, p, true, new StrokeStyle(
                drawingView.maskPaint.getStrokeWidth(), null, null),
                false, true, false, null, false, null);
        // Adding the path changes what canUndo and canRedo report, which the listeners below are
        // told about.
        drawingView.getDrawingOriginator().addPath(drawnPathData, true);
        Canvas maskCanvas = drawingView.maskCanvas;
        if(maskCanvas != null) {
            // The mask is reset to opaque black before only this path is drawn on it.
            maskCanvas.drawColor(Color.BLACK);
        }

        maskCanvas = drawingView.maskCanvas;
        if(maskCanvas != null) {
            // Each mask step is skipped when maskCanvas is null.
            maskCanvas.drawPath(drawnPathData.path, drawingView.maskPaint);
        }

        // The mask is copied first with SRC so that the SRC_OUT draw below keeps the original only
        // where the mask is transparent and leaves it transparent where the mask is opaque.
        Canvas drawingCanvas = drawingView.drawingCanvas;
        if(drawingCanvas != null) {
            Bitmap maskBitmap = drawingView.maskBitmap;
            // Throws if maskBitmap is null while a drawing canvas exists.
            Intrinsics.checkNotNull(maskBitmap);
            Matrix viewMatrix = drawingView.getMatrix();
            Paint srcPaint = new Paint();
            srcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            drawingCanvas.drawBitmap(maskBitmap, viewMatrix, srcPaint);
        }

        drawingCanvas = drawingView.drawingCanvas;
        if(drawingCanvas != null) {
            Bitmap originalBitmap = drawingView.originalBitmap;
            Intrinsics.checkNotNull(originalBitmap);

            Matrix originalMatrix = drawingView.getMatrix();
            Paint srcOutPaint = new Paint();
            srcOutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            drawingCanvas.drawBitmap(originalBitmap, originalMatrix, srcOutPaint);
        }

        // Each listener is skipped when unset and runs after addPath, so it sees the new state.
        if(drawingView.getOnUndoableChange() != null) {
            Function1 undoListener = drawingView.getOnUndoableChange();
            Object undoState = drawingView.getDrawingOriginator().canUndo();
            undoListener.invoke(undoState);
        }

        if(drawingView.getOnRedoableChange() != null) {
            Function1 redoListener = drawingView.getOnRedoableChange();
            Object redoState = drawingView.getDrawingOriginator().canRedo();
            redoListener.invoke(redoState);
        }

        // Requests a redraw of the rebuilt canvas, then puts the edit fragment back on its default
        // shape.
        drawingView.invalidate();
        this.fragment.selectDefaultShape();
        return Unit.INSTANCE;
    }
}
