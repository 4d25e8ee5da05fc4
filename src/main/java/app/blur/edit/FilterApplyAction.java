/*
 * Runs one of two edit-screen actions as a no-argument callback, chosen by the mode given at
 * construction. Modes 0 and 1 take the same path: they clear the shape selection, hide the shape
 * list and reset the binding's confirm action. Any other mode re-renders the drawing view's blur
 * bitmap through its GPU processor with the drawing generator's zoom filter. It then wraps that
 * bitmap in a shader aligned to the current image matrix and installs it on the preview paint.
 * Every branch that returns gives the Unit singleton.
 */
package app.blur.edit;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;

import com.caltabex.blurphoto.customview.DrawingView;
import com.caltabex.blurphoto.data.Tool;
import com.caltabex.blurphoto.ui.edit.EditFragment;

import g5.BlurEditState;
import h6.FilterRenderer;
import i6.FilterGroup;
import k6.Unit;
import s6.Function0;
import y3.Intrinsics;

public final class FilterApplyAction implements Function0 {
    /**
     * Branch selector: 0 and 1 reset the shape state, and any other value refreshes the zoom
     * preview.
     */
    public final int mode;
    public final EditFragment fragment;

    public FilterApplyAction(EditFragment editFragment, int mode) {
        this.mode = mode;
        this.fragment = editFragment;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (this.mode) {
            case 0: {
                int defaultIndex = EditFragment.DEFAULT_INDEX;
                EditFragment editFragment = this.fragment;

                editFragment.clearShapeSelection();
                EditFragment.hideShapeList(editFragment);

                Tool previousTool = Tool.ZOOM;
                BlurEditState binding = editFragment.binding;
                // Throws at once if the fragment's binding is null, instead of failing inside
                // reset.
                Intrinsics.checkNotNull(binding);
                binding.confirmAction.reset();
                return unit;
            }
            case 1: {
                int defaultIndex = EditFragment.DEFAULT_INDEX;
                EditFragment editFragment = this.fragment;

                editFragment.clearShapeSelection();
                EditFragment.hideShapeList(editFragment);

                Tool previousTool = Tool.ZOOM;
                BlurEditState binding = editFragment.binding;
                Intrinsics.checkNotNull(binding);
                binding.confirmAction.reset();

                return unit;
            }
            default: {
                DrawingView drawingView = this.fragment.drawingImageView;
                // drawingImageView must already be assigned; if it is not, the else branch throws
                // the uninitialized-property exception naming it.
                if (drawingView != null) {
                    FilterGroup zoomFilter = this.fragment.getDrawingFilterGenerator().zoomFilter;
                    Intrinsics.checkNotNullParameter(zoomFilter, "filter");

                    // Render the blur bitmap with the zoom filter on the GPU
                    FilterRenderer gpuBlurProcessor = drawingView.gpuBlurProcessor;
                    // The filter is set before renderBitmap so that the rendered bitmap carries
                    // the zoom filter; that bitmap then replaces blurBitmap.
                    gpuBlurProcessor.setFilter(zoomFilter);
                    drawingView.blurBitmap = gpuBlurProcessor.renderBitmap();

                    Bitmap bitmap = drawingView.blurBitmap;
                    // The shader below uses CLAMP on both axes, so outside the bitmap its edge
                    // pixels stretch rather than repeat.
                    Intrinsics.checkNotNull(bitmap);

                    // Create a new BitmapShader with the blurred bitmap
                    BitmapShader bitmapShader = new BitmapShader(
                            bitmap,
                            Shader.TileMode.CLAMP,
                            Shader.TileMode.CLAMP
                    );

                    // Update the blur bitmap shader
                    drawingView.setPreviewBlurBitmapShader(bitmapShader);

                    // Apply the current image view matrix to the shader
                    drawingView.getPreviewBlurBitmapShader().setLocalMatrix(drawingView.getImageMatrix());

                    // Apply the blur bitmap shader to the blur paint
                    drawingView.previewBlurPaint.setShader(drawingView.getPreviewBlurBitmapShader());
                    return unit;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("drawingImageView");
                    // Never reached, since the call above always throws; it only ends the branch.
                    throw null;
                }
            }
        }
    }
}
