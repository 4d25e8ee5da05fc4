/*
 * Handles a click on an IrisFragment control, where the fixed action code picks the branch: 0
 * closes the fragment, 1 opens a confirmation popup, 2 toggles a preview mode with animations, 3
 * and 4 switch between the iris and tilt-shift overlays, and any other value applies the selected
 * effect. Applying tilt-shift maps the three tilt-shift paths and four gradient points from
 * preview space into the drawing view's bitmap space. It then records the centre path for undo,
 * repaints the mask and composites the mask and the original bitmap onto the drawing canvas.
 * Applying iris passes the oval path, bitmap size and anchor to the fragment's presenter callback
 * instead. The popup's apply button creates this class with action 5 to reach the apply branch.
 */
package app.blur.edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.caltabex.blurphoto.R;
import com.caltabex.blurphoto.customview.DrawingView;
import com.caltabex.blurphoto.ui.edit.EditFragment;
import com.caltabex.blurphoto.ui.edit.IrisFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

import v4.DrawnPathData;
import v4.GradientStroke;
import v4.StrokeStyle;

import kotlin.jvm.internal.Intrinsics;

/**
 * Each instance is bound to one action code that never changes, so every click on the view it is
 * attached to runs the same branch.
 */
public final class IrisActionListener implements View.OnClickListener {
    /**
     * Values 0 to 4 have their own cases; any other value falls into the default branch, which
     * applies the effect.
     */
    public final int action;
    /**
     * Owner whose binding, flags and callbacks every branch reads or writes.
     */
    public final IrisFragment fragment;

    public IrisActionListener(IrisFragment fragment,
                       int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            // The effect applied depends on whether the tilt-shift button is selected, which cases
            // 3 and 4 set, and not on which overlay is visible.
            default:
                Intrinsics.checkNotNullParameter(this.fragment, "this$0");
                if(this.fragment.getBinding().tiltShiftButton.isSelected()) {
                    // List order matters: index 0 is the centre band, 1 the left gradient and 2
                    // the right gradient, and the drawing steps below read them back by these
                    // indices.
                    List<Path> paths = CollectionsKt.listOf(new Path[]{this.fragment.getBinding().tiltShiftView.getCenterPath(), this.fragment.getBinding().tiltShiftView.getLeftGradientPath(), this.fragment.getBinding().tiltShiftView.getRightGradientPath()});
                    // Without a holder nothing is drawn, but the fragment is still dismissed
                    // below.
                    EditFragmentHolder holder = this.fragment.irisHelper;
                    if(holder != null) {
                        int width = this.fragment.getBinding().tiltShiftView.getBitmapSize().x;
                        int height = this.fragment.getBinding().tiltShiftView.getBitmapSize().y;
                            PointF centerPoint = this.fragment.getBinding().tiltShiftView.getCenterAnchor();
                        PointF leftPoint = this.fragment.getBinding().tiltShiftView.getOvalLeftPoint();
                        PointF secondLeftPoint = this.fragment.getBinding().tiltShiftView.getSecondLeftPoint();
                        PointF rightPoint = this.fragment.getBinding().tiltShiftView.getOvalRightPoint();
                        PointF secondRightPoint = this.fragment.getBinding().tiltShiftView.getSecondRightPoint();
                        Intrinsics.checkNotNullParameter(paths, "paths");
                        Intrinsics.checkNotNullParameter(centerPoint, "centerPoint");
                        Intrinsics.checkNotNullParameter(leftPoint, "leftPoint");
                        Intrinsics.checkNotNullParameter(secondLeftPoint, "secondLeftP");
                        Intrinsics.checkNotNullParameter(rightPoint, "rightPoint");
                        Intrinsics.checkNotNullParameter(secondRightPoint, "secondRightP");
                        EditFragment editFragment = holder.fragment;
                        DrawingView drawingView = editFragment.drawingImageView;
                        if (drawingView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("drawingImageView");
                        }

                        String message = "addNewTiltPath: " + width + ", " + height;
                        String logTag = drawingView.logTag;
                        Log.d(logTag, message);
                        // Scale converts preview units to bitmap pixels, for example an original
                        // bitmap 2000 wide and a reported width of 500 give 4.0.
                        float scale = (float) drawingView.originalBitmap.getWidth() / (float) width;
                        Log.d(logTag, "addNewTiltPath: " + scale);
                        Matrix tiltShiftMatrix = new Matrix();
                        RectF bound = new RectF();
                        // Scale around the anchor, then move the anchor to the bitmap center
                        tiltShiftMatrix.setScale(scale, scale, centerPoint.x, centerPoint.y);
                        // Scaling around the anchor leaves the anchor in place, so this shift
                        // lands it on the bitmap centre; for a 2000 x 1500 bitmap and an anchor at
                        // (250, 200), dx = 750 and dy = 550.
                        float dx = (float) drawingView.originalBitmap.getWidth() / 2.0F - centerPoint.x;
                        float dy = (float) drawingView.originalBitmap.getHeight() / 2.0F - centerPoint.y;
                        tiltShiftMatrix.postTranslate(dx, dy);
                        // The mask is reset to opaque black, so any earlier mask content is
                        // replaced by the three shapes drawn below.
                        Canvas maskCanvas = drawingView.maskCanvas;
                        if(maskCanvas != null) {
                            maskCanvas.drawColor(Color.BLACK);
                        }

                        Iterable pathIterable = paths;
                        // The list is sized from the input, which gives 3 here; 10 is only the
                        // fallback when a size can't be read.
                        Collection transformedPaths = new ArrayList(CollectionsKt.collectionSizeOrDefault(pathIterable, 10));
                        Iterator iterator = pathIterable.iterator();

                        while(iterator.hasNext()) {
                            Object item = iterator.next();
                            Path path = (Path)item;
                            // Path.transform changes each Path in place, so this list holds the
                            // same objects as paths, now in bitmap coordinates.
                            path.transform(tiltShiftMatrix);
                            path.computeBounds(bound, false);
                            transformedPaths.add(path);
                        }

                        List paths1 = (List)transformedPaths;
                        // Packed as x, y pairs in the order left, second left, right, second
                        // right, which matches the indices read back below and given to the two
                        // gradients.
                        float[] points = new float[]{
                                leftPoint.x, leftPoint.y, secondLeftPoint.x, secondLeftPoint.y,
                                rightPoint.x, rightPoint.y, secondRightPoint.x, secondRightPoint.y
                        };
                        float[] mapPoints = points;
                        // Move the gradient anchor points into bitmap coordinates
                        tiltShiftMatrix.mapPoints(mapPoints);
                        // The mapped values are written into the same PointF objects that
                        // GradientStroke receives next.
                        leftPoint.x = mapPoints[0];
                        leftPoint.y = mapPoints[1];
                        secondLeftPoint.x = mapPoints[2];
                        secondLeftPoint.y = mapPoints[3];
                        rightPoint.x = mapPoints[4];
                        rightPoint.y = mapPoints[5];
                        secondRightPoint.x = mapPoints[6];
                        secondRightPoint.y = mapPoints[7];
                        // Carries all three transformed paths and the four mapped points together
                        // with the recorded path.
                        GradientStroke gradientStroke = new GradientStroke(paths1, leftPoint, secondLeftPoint, rightPoint, secondRightPoint);
                        // Only the centre band path is given as the path itself; the two gradient
                        // paths travel inside gradientStroke, and the stroke width is taken from
                        // clearPaint.
                        DrawnPathData drawnPathData = new DrawnPathData(paths.get(0), paths.get(0), true, new StrokeStyle(drawingView.clearPaint.getStrokeWidth(), null, null), false, false, true, gradientStroke, false, null);
                        // Adding the path changes what canUndo and canRedo return, which the
                        // listeners are told about further down.
                        drawingView.getDrawingOriginator().addPath(drawnPathData, true);
                        // Each gradient runs from transparent at the first point to opaque
                        // black at the second. CLAMP holds the end colours beyond those points.
                        LinearGradient gradientLeft = new LinearGradient(mapPoints[0], mapPoints[1], mapPoints[2], mapPoints[3], Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP);
                        LinearGradient gradientRight = new LinearGradient(mapPoints[4], mapPoints[5], mapPoints[6], mapPoints[7], Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP);
                        // clearPaint is changed in place and is left with a white colour and the
                        // right gradient shader once this branch ends.
                        Paint paint = drawingView.clearPaint;
                        // The centre band is drawn with no shader and a fully transparent colour.
                        paint.setShader(null);
                        paint.setColor(Color.TRANSPARENT);
                        // Each mask draw is skipped when maskCanvas is null, which leaves the mask
                        // as it was.
                        Canvas pathCanvas = drawingView.maskCanvas;
                        if(pathCanvas != null) {
                            pathCanvas.drawPath((Path)paths1.get(0), paint);
                        }

                        // Paint alpha multiplies shader output, so opaque white is set first.
                        // A transparent colour left in place would make both gradients invisible.
                        paint.setColor(Color.WHITE);
                        paint.setShader(gradientLeft);
                        pathCanvas = drawingView.maskCanvas;
                        if(pathCanvas != null) {
                            pathCanvas.drawPath((Path)paths1.get(1), paint);
                        }

                        paint.setShader(gradientRight);
                        pathCanvas = drawingView.maskCanvas;
                        if(pathCanvas != null) {
                            pathCanvas.drawPath((Path)paths1.get(2), paint);
                        }

                        // The mask is copied first with SRC, replacing what the drawing canvas
                        // held, so the SRC_OUT step that follows has the mask as its destination.
                        Canvas drawingCanvas = drawingView.drawingCanvas;
                        if(drawingCanvas != null) {
                            Bitmap maskBitmap = drawingView.maskBitmap;
                            // Throws if maskBitmap is null while a drawing canvas exists.
                            Intrinsics.checkNotNull(maskBitmap);
                            // The mask and the original bitmap are drawn with the same view matrix
                            // so that they line up pixel for pixel.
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
                            // SRC_OUT keeps the original only where the mask is transparent: where
                            // the mask alpha is 0.25 the original is kept at alpha 0.75, and where
                            // it is opaque black the result is fully transparent.
                            srcOutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                            drawingCanvas.drawBitmap(originalBitmap, originalMatrix, srcOutPaint);
                        }

                        // The listeners run after addPath so that they see the new undo and redo
                        // state; each one is skipped when it is not set.
                        if(drawingView.getOnUndoableChange() != null) {
                            Function1 undoListener = drawingView.getOnUndoableChange();
                            Object undoState = drawingView.getDrawingOriginator().canUndo();
                            undoListener.invoke(undoState);
                        }

                        if(drawingView.getOnRedoableChange() != null) {
                            Function1 his = drawingView.getOnRedoableChange();
                            Object redoState = drawingView.getDrawingOriginator().canRedo();
                            his.invoke(redoState);
                        }

                        // Requests a redraw so that the new drawing canvas content appears, then
                        // the edit fragment returns to its default shape.
                        drawingView.invalidate();
                        editFragment.selectDefaultShape();
                    }

                    // Runs whether or not a holder was set.
                    this.fragment.dismiss();
                } else {
                    // The bounds are computed only for the log lines that follow.
                    Path maskingPath = this.fragment.getBinding().irisView.getOvalMaskingPath();
                    RectF maskingPathBounds = new RectF();
                    maskingPath.computeBounds(maskingPathBounds, false);
                    Log.d("ModalBottomSheet", "center point: " + this.fragment.getBinding().irisView.getCenterAnchor());
                    Log.d("ModalBottomSheet", "path bound: " + maskingPathBounds + ", " + maskingPathBounds.width() + ", " + maskingPathBounds.height());
                    // The arguments go in the order path, width, height, anchor, which is what
                    // IrisPathAdder.invoke casts them to; with no presenter the fragment still
                    // closes with nothing applied.
                    Function4 callback = this.fragment.presenter;
                    if(callback != null) {
                        callback.invoke(maskingPath, this.fragment.getBinding().irisView.getBitmapSize().x, this.fragment.getBinding().irisView.getBitmapSize().y, this.fragment.getBinding().irisView.getCenterAnchor());
                    }

                    this.fragment.dismiss();
                }
                break;
            // Shows the iris overlay and hides tilt-shift with INVISIBLE, so the hidden view keeps
            // its layout space.
            case 3:
                Intrinsics.checkNotNullParameter(this.fragment, "this$0");
                this.fragment.clearSelection();
                // The clicked view is marked selected after clearSelection, and the apply branch
                // later reads the tilt-shift button's selected state.
                view.setSelected(true);
                this.fragment.getBinding().titleText.setText(this.fragment.getString(R.string.iris_blur));
                this.fragment.getBinding().irisView.setVisibility(View.VISIBLE);
                this.fragment.getBinding().tiltShiftView.setVisibility(View.INVISIBLE);
                break;
            // Mirror of case 3: shows the tilt-shift overlay and hides the iris one.
            case 4:
                Intrinsics.checkNotNullParameter(this.fragment, "this$0");
                this.fragment.clearSelection();
                view.setSelected(true);
                this.fragment.getBinding().titleText.setText(this.fragment.getString(R.string.tilt_shift_blur));
                this.fragment.getBinding().irisView.setVisibility(View.INVISIBLE);
                this.fragment.getBinding().tiltShiftView.setVisibility(View.VISIBLE);
                break;
            // The animation targets are chosen from isTiltEnabled before it is flipped: when
            // false, the controls move down by intensity and the previews move a quarter of that
            // and grow to 1.2x; when true, everything returns to offset 0 and scale 1.
            case 2:
                Intrinsics.checkNotNullParameter(this.fragment, "this$0");
                float translation = this.fragment.intensity;
                float scale = (float) 1.2;
                Drawable drawable = ResourcesCompat.getDrawable(this.fragment.getResources(), R.drawable.edit_eye, this.fragment.requireContext().getTheme());
                if(this.fragment.isTiltEnabled) {
                    drawable = ResourcesCompat.getDrawable(this.fragment.getResources(), R.drawable.eye, this.fragment.requireContext().getTheme());
                    translation =(float) 0.0;
                    scale =(float) 1.0;
                }

                // With an intensity of 400, the controls end at 400 and the preview and both
                // overlays at 100.
                this.fragment.getBinding().controlsLayout.animate().setDuration(400).translationY(translation).start();
                this.fragment.getBinding().previewImage.animate().translationY(translation / 4).scaleX(scale).scaleY(scale).setDuration(200).start();
                this.fragment.getBinding().tiltShiftView.animate().translationY(translation / 4).scaleX(scale).scaleY(scale).setDuration(200).start();
                this.fragment.getBinding().irisView.animate().translationY(translation / 4).scaleX(scale).scaleY(scale).setDuration(200).start();
                this.fragment.getBinding().eyeButton.setIcon(drawable);
                // XOR with true negates the flag, and the two overlays below receive the new
                // value.
                this.fragment.isTiltEnabled = this.fragment.isTiltEnabled ^ true;
                this.fragment.getBinding().irisView.setHide(this.fragment.isTiltEnabled);
                this.fragment.getBinding().tiltShiftView.setHide(this.fragment.isTiltEnabled);
                break;
            // If no LayoutInflater is found, popupView stays null, every lookup below is skipped
            // and the popup opens with no content view.
            case 1:
                Intrinsics.checkNotNullParameter(this.fragment, "this$0");
                LayoutInflater inflater = ContextCompat.getSystemService(this.fragment.requireContext(), LayoutInflater.class);

                View popupView = null;
                if(inflater != null) {
                    popupView = inflater.inflate(R.layout.popup_apply_iris, null);
                }

                // The popup is focusable, so it takes focus.
                PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setTouchable(true);
                // Only the tilt-shift case replaces the two texts; otherwise they keep whatever
                // the inflated layout contains.
                if(this.fragment.getBinding().tiltShiftButton.isSelected()) {
                    TextView textView;
                    if(popupView != null) {
                        textView = popupView.findViewById(R.id.textView8);
                    } else {
                        textView = null;
                    }

                    if(textView != null) {
                        textView.setText(this.fragment.getResources().getString(R.string.applyTiltshiftBlur));
                    }

                    if(popupView != null) {
                        textView = popupView.findViewById(R.id.textView9);
                    } else {
                        textView = null;
                    }

                    if(textView != null) {
                        textView.setText(this.fragment.getResources().getString(R.string.tilt_description));
                    }
                }

                // The cancel button only dismisses the popup, through PopupDismissListener with
                // action 0.
                Button button = null;
                if(popupView != null) {
                    button = popupView.findViewById(R.id.button_cancel_popup);
                }

                if(button != null) {
                    button.setOnClickListener(new PopupDismissListener(popupWindow, 0));
                }

                if(popupView != null) {
                    button = popupView.findViewById(R.id.button_apply_popup);
                } else {
                    button = null;
                }

                if(button != null) {
                    // Action 5 falls into the default branch, which applies the currently selected
                    // effect; the popup closes with it.
                    IrisActionListener apply = new IrisActionListener(this.fragment, 5);
                    // The popup closes first, and the apply branch then dismisses the fragment
                    // itself.
                    button.setOnClickListener(v -> { popupWindow.dismiss(); apply.onClick(v); });
                }

                // Opens centred over the window that holds rootLayout, with no offset.
                popupWindow.showAtLocation(this.fragment.getBinding().rootLayout, Gravity.CENTER, 0, 0);
                break;
            case 0:
                // DialogFragment.dismissAllowingStateLoss closes the fragment even after its state
                // has been saved, accepting that the dismissal may be lost.
                Intrinsics.checkNotNullParameter(this.fragment, "this$0");
                this.fragment.dismissAllowingStateLoss();
                break;
        }

    }

}
