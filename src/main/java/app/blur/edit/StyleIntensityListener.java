/*
 * Reacts to slider and zoom-point changes as a two-argument callback whose mode, fixed at
 * construction, picks the branch. Mode 0 turns a slider value into an intensity for the drawing
 * generator and pushes the resulting filter to the drawing view. Mode 1 does the same for the
 * image generator and the GPU image view, and also logs its duration. Any other mode takes an x
 * and y, sets them as the zoom center on the fragment and on both generators, and reapplies the
 * image generator's zoom filter. The filter chosen depends on the fragment's currentMode, which
 * StyleChangeListener sets.
 */
package app.blur.edit;

import android.util.Log;

import com.caltabex.blurphoto.customview.DrawingView;
import com.caltabex.blurphoto.ui.edit.EditFragment;

import c5.EditDefaults;
import g5.BlurEditState;
import h6.GpuImageView;
import i6.FilterGroup;
import i6.GpuFilter;
import k6.Unit;
import s6.Function2;
import y3.Intrinsics;

public final class StyleIntensityListener implements Function2 {

    /**
     * With 0 the call updates drawing-view intensity, with 1 image-view intensity, and with
     * anything else the zoom center.
     */
    public final int mode;
    public final EditFragment fragment;

    public StyleIntensityListener(EditFragment editFragment, int mode) {

        this.mode = mode;
        this.fragment = editFragment;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        Unit unit = Unit.INSTANCE;
        int mode = this.mode;
        EditFragment fragment = this.fragment;
        switch (mode) {
            case 0: {
                int intValue = ((Number) first).intValue();
                String style = (String) second;
                Intrinsics.checkNotNullParameter(style, "style");
                float minIntensity = 0.01f;
                // Slider values map to intensity by dividing by 100, so 40 gives 0.4. Zero or
                // negative values become 0.01, so intensity never reaches 0, and values above 100
                // are not capped.
                float intensity = intValue > 0 ? intValue / 100.0f : minIntensity;
                // Update intensity in drawing view
                fragment.getDrawingFilterGenerator().setIntensity(fragment.currentMode, intensity);

                // Get the filter that DrawingView uses
                String currentMode = fragment.currentMode;
                float defaultIntensity = EditDefaults.DEFAULT_INTENSITY;
                // Blur and motion get a new FilterGroup of the generator's current filters, while
                // zoom, kuwahara and pixel reuse the instances stored by StyleChangeListener. Any
                // other mode yields null, which is passed on as is.
                GpuFilter gpuFilter = Intrinsics.areEqual(currentMode, "blur") ? new FilterGroup(fragment.getDrawingFilterGenerator().currentBlurFilters()) :
                                    Intrinsics.areEqual(currentMode, "motion") ? new FilterGroup(fragment.getDrawingFilterGenerator().currentMotionFilters()) :
                                    Intrinsics.areEqual(currentMode, "zoom") ? fragment.getDrawingFilterGenerator().zoomFilter :
                                    Intrinsics.areEqual(currentMode, "kuwahara") ? fragment.getDrawingFilterGenerator().kuwaharaFilter :
                                    Intrinsics.areEqual(currentMode, "pixel") ? fragment.getDrawingFilterGenerator().pixelationFilter :
                                    null;

                // Update the filter in the drawing view
                DrawingView drawingView = fragment.drawingImageView;
                if (drawingView != null) {
                    drawingView.changeShaderPaint(style, gpuFilter);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("drawingImageView");
                    throw null;
                }

                return unit;
            }
            case 1: {
                int intValue = ((Number) first).intValue();
                String style = (String) second;
                Intrinsics.checkNotNullParameter(style, "style");
                long nanoTime = System.nanoTime();
                float minIntensity = 0.01f;
                // Same mapping as mode 0: 75 gives 0.75 and 0 gives 0.01.
                float intensity = intValue > 0 ? intValue / 100.0f : minIntensity;

                // Update filter generator
                fragment.getFilterGenerator().setIntensity(fragment.currentMode, intensity);

                // Apply to GPUImageView
                String currentMode = fragment.currentMode;
                float defaultIntensity = EditDefaults.DEFAULT_INTENSITY;
                GpuFilter gpuFilter = Intrinsics.areEqual(currentMode, "blur") ? new FilterGroup(fragment.getFilterGenerator().currentBlurFilters()) :
                                    Intrinsics.areEqual(currentMode, "motion") ? new FilterGroup(fragment.getFilterGenerator().currentMotionFilters()) :
                                    Intrinsics.areEqual(currentMode, "zoom") ? fragment.getFilterGenerator().zoomFilter :
                                    Intrinsics.areEqual(currentMode, "kuwahara") ? fragment.getFilterGenerator().kuwaharaFilter :
                                    Intrinsics.areEqual(currentMode, "pixel") ? fragment.getFilterGenerator().pixelationFilter :
                                    null;

                BlurEditState binding = fragment.binding;
                Intrinsics.checkNotNull(binding);
                GpuImageView gpuImageView = binding.gpuImageView;
                // Only the image view's filter is replaced here; mode 0 is the branch that updates
                // the drawing view.
                gpuImageView.setFilter(gpuFilter);

                String message = "invoke: " + ((System.nanoTime() - nanoTime) / 1000000) + "ms";
                Log.d(fragment.tag, message);

                return unit;
            }
            default: {
                // The two arguments are read as the zoom center's x and y.
                float floatValue = ((Number) first).floatValue();
                float floatValue2 = ((Number) second).floatValue();
                Log.d(fragment.tag, "invoke: onStyleZoomPointChange");

                // Update center point for zoom effect
                fragment.center.set(floatValue, floatValue2);

                // Update filter generators with new center
                fragment.getFilterGenerator().setZoomCenter(floatValue, floatValue2);
                // Both generators get the same center so the image and drawing filters agree, but
                // only the image view's filter is reapplied below.
                fragment.getDrawingFilterGenerator().setZoomCenter(floatValue, floatValue2);

                // Apply to GPUImageView with updated center
                BlurEditState binding = fragment.binding;
                Intrinsics.checkNotNull(binding);
                FilterGroup filterGroup = fragment.getFilterGenerator().zoomFilter;
                GpuImageView gpuImageView = binding.gpuImageView;
                // getClass() dereferences gpuImageView, so a null view fails here before setFilter
                // is called.
                gpuImageView.getClass();
                Intrinsics.checkNotNullParameter(filterGroup, "filter");
                gpuImageView.setFilter(filterGroup);

                return unit;
            }
        }
    }
}
