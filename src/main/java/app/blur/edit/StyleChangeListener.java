/*
 * Handles two edit-screen inputs as a one-argument callback, chosen by the mode given at
 * construction. Mode 0 takes a hardness number and sets or removes a blur mask on the drawing
 * view's shape paint. Any other mode takes a style name, stores it as the fragment's current mode
 * and updates the label and motion controls. It then builds a filter for that style from each of
 * the fragment's two filter generators, handing one to the GPU image view and the other to the
 * drawing view. The style branch finally resets the intensity slider to 50 and logs how long it
 * took.
 */
package app.blur.edit;

import android.graphics.BlurMaskFilter;
import android.graphics.PointF;
import android.util.Log;
import android.view.View;

import com.google.android.gms.internal.measurement.r4_2;
import com.caltabex.blurphoto.customview.DrawingView;
import com.caltabex.blurphoto.gpuimage.FilterGenerator;
import com.caltabex.blurphoto.ui.edit.EditFragment;

import c5.EditDefaults;
import g5.BlurEditState;
import i6.FilterGroup;
import i6.GpuFilter;
import i6.KuwaharaFilter;
import i6.PixelationFilter;
import i6.ZoomBlurStep;
import k6.Unit;
import s6.Function1;
import y3.Intrinsics;

public final class StyleChangeListener implements Function1 {

    /**
     * With 0 the value is a hardness number; any other mode treats the value as a style string.
     */
    public final int mode;
    public final EditFragment fragment;

    public StyleChangeListener(EditFragment editFragment, int mode) {
        this.mode = mode;
        this.fragment = editFragment;
    }

    @Override
    public final Object invoke(Object value) {
        Unit unit = Unit.INSTANCE;
        int mode = this.mode;
        EditFragment fragment = this.fragment;
        switch (mode) {
            case 0: {
                // The value must be a Number, or the cast throws.
                int intValue = ((Number) value).intValue();

                DrawingView drawingView = fragment.drawingImageView;
                if (drawingView != null) {
                    drawingView.defaultHardness = intValue;
                    // BlurMaskFilter needs a radius above zero, so hardness 0 removes the mask;
                    // otherwise the radius is hardness times 0.6, so 10 gives 6.0.
                    if (intValue == 0) {
                        // No edge blur at hardness 0
                        drawingView.shapePaint.setMaskFilter(null);
                    } else {
                        // Higher hardness = more blur
                        drawingView.shapePaint.setMaskFilter(new BlurMaskFilter(intValue * 0.6f, BlurMaskFilter.Blur.NORMAL));
                    }
                    drawingView.invalidate(); // Redraw with new hardness
                    return unit;
                }
                Intrinsics.throwUninitializedPropertyAccessException("drawingImageView");
                throw null;
            }
            default: {
                // Here the value must be a String, and the check throws if it is null.
                String style = (String) value;
                Intrinsics.checkNotNullParameter(style, "style");
                long nanoTime = System.nanoTime();

                // currentMode is set first because StyleIntensityListener later reads it to choose
                // which generator filter to update.
                fragment.currentMode = style;
                BlurEditState binding = fragment.binding;
                Intrinsics.checkNotNull(binding);
                binding.styleLabel.setText(style);

                // Show/hide motion controls based on selected style
                String currentMode = fragment.currentMode;
                float defaultIntensity = EditDefaults.DEFAULT_INTENSITY;
                // The motion controls are visible only for "motion" and hidden for every other
                // style.
                if (Intrinsics.areEqual(currentMode, "motion")) {
                    BlurEditState binding2 = fragment.binding;
                    Intrinsics.checkNotNull(binding2);
                    binding2.motionControls.setVisibility(View.VISIBLE);
                } else {
                    BlurEditState binding3 = fragment.binding;
                    Intrinsics.checkNotNull(binding3);
                    binding3.motionControls.setVisibility(View.GONE);
                }
                // Generate filter for the selected style
                GpuFilter gpuFilter;
                // Two parallel chains follow. This one takes the image view's filter from
                // getFilterGenerator, and the next takes the drawing view's filter from
                // getDrawingFilterGenerator. An unknown style falls back to the blur filters in
                // both chains.
                if (Intrinsics.areEqual(style, "blur")) {
                    gpuFilter = new FilterGroup(fragment.getFilterGenerator().buildBlurFilters());
                } else if (Intrinsics.areEqual(style, "motion")) {
                    Log.d("MOTION TEST", "MOTION: ");
                    gpuFilter = new FilterGroup(fragment.getFilterGenerator().buildMotionFilters());
                } else if (Intrinsics.areEqual(style, "zoom")) {
                    FilterGenerator generator = fragment.getFilterGenerator();
                    // Zoom resets the blur size to its default and the center to (0.5, 0.5), then
                    // chains three steps on that same center: the first uses the configured size
                    // and the other two use 1.0. The group is kept in zoomFilter so that later
                    // intensity and center changes reach it.
                    generator.zoomBlurSize = EditDefaults.DEFAULT_ZOOM_BLUR_SIZE;
                    PointF zoomCenter = generator.zoomCenter;
                    zoomCenter.set(0.5f, 0.5f);
                    gpuFilter = generator.zoomFilter = new FilterGroup(r4_2.C(new ZoomBlurStep[]{
                            new ZoomBlurStep(zoomCenter, generator.zoomBlurSize), new ZoomBlurStep(zoomCenter, 1.0f),
                            new ZoomBlurStep(zoomCenter, 1.0f)}));
                } else if (Intrinsics.areEqual(style, "kuwahara")) {
                    FilterGenerator generator = fragment.getFilterGenerator();
                    // The filter is also stored on the generator so that intensity changes can
                    // find this instance.
                    KuwaharaFilter kuwaharaFilter = new KuwaharaFilter(3);
                    gpuFilter = kuwaharaFilter;
                    generator.kuwaharaFilter = kuwaharaFilter;
                } else if (Intrinsics.areEqual(style, "pixel")) {
                    FilterGenerator generator = fragment.getFilterGenerator();
                    PixelationFilter pixelationFilter = new PixelationFilter();
                    gpuFilter = pixelationFilter;
                    // The default pixel size is written both to the field and to the shader
                    // uniform at pixelLocation, keeping the two in step.
                    float pixel = pixelationFilter.pixel = EditDefaults.DEFAULT_PIXEL_SIZE;
                    gpuFilter.setFloat(pixelationFilter.pixelLocation, pixel);
                    generator.pixelationFilter = pixelationFilter;
                } else {
                    gpuFilter = new FilterGroup(fragment.getFilterGenerator().buildBlurFilters());
                }

                // Generate filter for the drawing view
                GpuFilter drawingFilter;
                if (Intrinsics.areEqual(style, "blur")) {
                    drawingFilter = new FilterGroup(fragment.getDrawingFilterGenerator().buildBlurFilters());
                } else if (Intrinsics.areEqual(style, "motion")) {
                    Log.d("MOTION TEST", "MOTION: ");
                    drawingFilter = new FilterGroup(fragment.getDrawingFilterGenerator().buildMotionFilters());
                } else if (Intrinsics.areEqual(style, "zoom")) {
                    // Unlike the image-view chain, zoom here reuses the drawing generator's
                    // existing zoomFilter without rebuilding it or resetting its size and center.
                    drawingFilter = fragment.getDrawingFilterGenerator().zoomFilter;
                } else if (Intrinsics.areEqual(style, "kuwahara")) {
                    FilterGenerator generator = fragment.getDrawingFilterGenerator();
                    KuwaharaFilter kuwaharaFilter = new KuwaharaFilter(3);
                    drawingFilter = kuwaharaFilter;
                    generator.kuwaharaFilter = kuwaharaFilter;
                } else if (Intrinsics.areEqual(style, "pixel")) {
                    FilterGenerator generator = fragment.getDrawingFilterGenerator();
                    PixelationFilter pixelationFilter = new PixelationFilter();
                    drawingFilter = pixelationFilter;
                    float pixel = pixelationFilter.pixel = EditDefaults.DEFAULT_PIXEL_SIZE;
                    drawingFilter.setFloat(pixelationFilter.pixelLocation, pixel);
                    generator.pixelationFilter = pixelationFilter;
                } else {
                    drawingFilter = new FilterGroup(fragment.getDrawingFilterGenerator().buildBlurFilters());
                }

                // Set filter for GPUImageView with the style
                BlurEditState binding4 = fragment.binding;
                Intrinsics.checkNotNull(binding4);
                binding4.gpuImageView.setStyleFilter(style, gpuFilter);

                // Pass style to DrawingView
                DrawingView drawingView2 = fragment.drawingImageView;
                if (drawingView2 != null) {
                    // The drawing view is told the style before it receives the filter.
                    drawingView2.setCurrentStyle(style);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("drawingImageView");
                    throw null;
                }

                // Set filter for DrawingView
                DrawingView drawingView3 = fragment.drawingImageView;
                // drawingImageView is re-read and re-checked at each use. If it is unassigned, the
                // uninitialized-property exception is thrown at that point, after the image view
                // has already been updated.
                if (drawingView3 != null) {
                    drawingView3.updateStyleFilter(style, drawingFilter);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("drawingImageView");
                    throw null;
                }

                // Force update the drawing view
                View view = fragment.drawingImageView;
                if (view != null) {
                    view.postInvalidate();

                    // Reset intensity slider to 50
                    BlurEditState binding5 = fragment.binding;
                    Intrinsics.checkNotNull(binding5);
                    // Every style change returns the intensity slider to 50.
                    binding5.intensityPanel.getBinding().intensitySlider.setSliders(50);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("drawingImageView");
                    throw null;
                }

                String tag = fragment.tag;
                StringBuilder sb = new StringBuilder("end onStyleChange: ");
                // Dividing the elapsed nanoseconds by 1,000,000 gives whole milliseconds,
                // truncated; for example, 12,700,000 ns logs 12ms.
                sb.append((System.nanoTime() - nanoTime) / 1000000);
                sb.append("ms");
                String message = sb.toString();
                Log.d(tag, message);

                return unit;
            }
        }
    }
}
