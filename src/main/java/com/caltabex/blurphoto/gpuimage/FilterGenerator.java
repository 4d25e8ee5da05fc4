/*
 * Keeps the GPU filter objects for five effect styles and turns one intensity value into each
 * style's parameters. setStyle dispatches on the style name. Blur and motion adjust existing
 * filters in place, while zoom, kuwahara and pixel replace filterGroup, kuwaharaFilter or
 * pixelationFilter with new objects, so those fields must be read again after each call.
 * sendOffset and setMotionLean push offsets and lean to all three motion filters, and
 * prepareMotion restores the default length while reapplying the stored offsets. Every zoom group
 * built here has three steps sharing zoomCenter, and only the first step carries zoomFactor.
 */
package com.caltabex.blurphoto.gpuimage;

import android.graphics.PointF;
import android.util.Log;

import com.bumptech.glide.GlideMath;
import com.google.android.gms.internal.measurement.ListUtils;

import model.EditDefaults;

import blurfilter.GaussianBlurFilter;
import blurfilter.MotionBlurFilter;

import gpufilter.FilterGroup;
import gpufilter.KuwaharaFilter;
import gpufilter.PixelationFilter;
import gpufilter.ZoomBlurStep;

import java.util.ArrayList;
import java.util.List;

import kotlin.LazyKt;

import lazy.LazyValue;

import util.CommonUtils;

public final class FilterGenerator {
    /**
     * The motion length is intensity times 2 to this power, that is, intensity times 8.
     */
    public final int motionExponent = 3;
    /**
     * Built on the first getBlurFilters call by FilterGenerator$gaussianBlurFilter$2. resetBlur
     * assumes the list has at least two GaussianBlurFilter entries.
     */
    public final LazyValue blurFilters;
    /**
     * Three passes; only the first carries the real length, and the other two are kept at length
     * 1.
     */
    public final ArrayList motionFilters;
    public final PointF zoomCenter;
    public float zoomFactor;
    public FilterGroup filterGroup;
    public KuwaharaFilter kuwaharaFilter;
    public PixelationFilter pixelationFilter;
    /**
     * Remembered so prepareMotion can reapply the last offsets after resetting the length; both
     * start at 0.
     */
    public float offsetX;
    public float offsetY;

    public FilterGenerator() {
        LazyValue blurFiltersLazy = LazyKt.lazy(FilterGenerator$gaussianBlurFilter$2.INSTANCE);
        this.blurFilters = blurFiltersLazy;

        ArrayList arrayList = new ArrayList(3);
        for (int i = 0; i < 3; i++) {
            arrayList.add(
                    i == 0 ? new MotionBlurFilter(EditDefaults.defaultMotionLength) : new MotionBlurFilter(1f)
            );
        }
        this.motionFilters = arrayList;

        float zoomFactor = this.zoomFactor = EditDefaults.defaultZoomFactor;
        PointF pointF = new PointF(0.5f, 0.5f);
        this.zoomCenter = pointF;
        this.filterGroup = new FilterGroup(ListUtils.asList(new ZoomBlurStep[]{
                new ZoomBlurStep(pointF, zoomFactor),
                new ZoomBlurStep(pointF, 1f),
                new ZoomBlurStep(pointF, 1f)})
        );
        this.kuwaharaFilter = new KuwaharaFilter(3);
        PixelationFilter pixelationFilter = new PixelationFilter();
        pixelationFilter.pixelSize = EditDefaults.defaultPixelSize;
        // setFloat passes the stored size on to the filter's pixelSizeLocation uniform.
        pixelationFilter.setFloat(pixelationFilter.pixelSizeLocation, pixelationFilter.pixelSize);
        this.pixelationFilter = pixelationFilter;
    }

    public final void setStyle(String style, float intensity) {
        CommonUtils.checkNotNullParameter(style, "style");
        // Style names are compared exactly. Any other name falls through every branch and changes
        // nothing.
        if (CommonUtils.areEqual(style, "blur")) {
            //normalize blur intensity
            float newIntensity = intensity * 17f + 1f;
            int index = 0;
            for (Object obj : getBlurFilters()) {
                int i = index + 1;
                // The index goes negative only after wrapping past Integer.MAX_VALUE, and this
                // branch then leaves through throwIndexOverflow or the throw after it.
                if (index < 0) {
                    ListUtils.throwIndexOverflow();
                    throw null;
                }
                GaussianBlurFilter gaussianBlurFilter = (GaussianBlurFilter) obj;
                if (index == 0) {
                    gaussianBlurFilter.setRadius(newIntensity);
                } else {
                    gaussianBlurFilter.setRadius(Math.max(newIntensity / 2, 1f));
                }
                index = i;
            }
        } else if (CommonUtils.areEqual(style, "motion")) {
            //normalize motion intensity
            int index = 0;
            for (Object obj : motionFilters) {
                int i = index + 1;
                if (index < 0) {
                    ListUtils.throwIndexOverflow();
                    throw null;
                }
                MotionBlurFilter motionBlurFilter = (MotionBlurFilter) obj;
                // Example: intensity 0.5 gives the first filter a length of 0.5 * 8 = 4. update is
                // called after every field change to these filters in this class.
                motionBlurFilter.length = index == 0 ? (float) (intensity * Math.pow(2, (double) this.motionExponent)) : 1f;
                motionBlurFilter.update();
                index = i;
            }
        } else if (CommonUtils.areEqual(style, "zoom")) {
            //normalize zoom intensity
            float newIntensity = intensity * 6.6f + 1f;
            this.zoomFactor = newIntensity;
            this.filterGroup = new FilterGroup(ListUtils.asList(new ZoomBlurStep[]{
                    new ZoomBlurStep(this.zoomCenter, newIntensity),
                    new ZoomBlurStep(this.zoomCenter, 1f),
                        new ZoomBlurStep(this.zoomCenter, 1f)
                    })
            );
        } else if (CommonUtils.areEqual(style, "kuwahara")) {
            // Example: intensity 0.3 gives 2.7, which rounds to a constructor argument of 3.
            this.kuwaharaFilter = new KuwaharaFilter(GlideMath.roundToInt(intensity * 9));
        } else if (CommonUtils.areEqual(style, "pixel")) {
            PixelationFilter pixelationFilter = new PixelationFilter();
            // Example: intensity 0.5 gives 32.5. A new filter is made each time instead of
            // updating the current one.
            pixelationFilter.pixelSize = intensity * 45f + 10f;
            pixelationFilter.setFloat(pixelationFilter.pixelSizeLocation, pixelationFilter.pixelSize);
            this.pixelationFilter = pixelationFilter;
        }
    }

    /**
     * Resets only the intensity fields of the first two blur filters, the first to the default and
     * the second to 1, then returns the lazily created list itself.
     */
    public final List resetBlur() {
        ((GaussianBlurFilter) getBlurFilters().get(0)).intensity = EditDefaults.defaultBlurIntensity;
        ((GaussianBlurFilter) getBlurFilters().get(1)).intensity = 1f;
        return getBlurFilters();
    }

    /**
     * Restores the first motion filter's default length, then gives every filter the stored
     * offsets and a lean of 0, with the lean change getting its own update call. Returns the live
     * list.
     */
    public final ArrayList prepareMotion() {
        ((MotionBlurFilter) this.motionFilters.get(0)).length = EditDefaults.defaultMotionLength;
        ((MotionBlurFilter) this.motionFilters.get(0)).update();
        int i = 0;
        for (Object obj : this.motionFilters) {
            int i2 = i + 1;
            if (i < 0) {
                ListUtils.throwIndexOverflow();
                throw null;
            }
            ((MotionBlurFilter) obj).offsetX = this.offsetX;
            ((MotionBlurFilter) obj).offsetY = this.offsetY;
            ((MotionBlurFilter) obj).update();
            ((MotionBlurFilter) obj).lean = 0f;
            ((MotionBlurFilter) obj).update();
            Log.d("MOTION TEST", "motionBlurFilter: " + ((MotionBlurFilter) obj).length + ", " + ((MotionBlurFilter) obj).lean + ", " + ((MotionBlurFilter) obj).offsetX + ", " + ((MotionBlurFilter) obj).offsetY);
            i = i2;
        }
        return this.motionFilters;
    }

    /**
     * Stores the offsets for later prepareMotion calls and applies them to all three filters at
     * once.
     */
    public final void sendOffset(float x, float y) {
        Log.d("FilterGenerator", "sendOffset: " + x + ", " + y);
        this.offsetX = x;
        this.offsetY = y;
        for (MotionBlurFilter motionBlurFilter : (ArrayList<MotionBlurFilter>) this.motionFilters) {
            motionBlurFilter.offsetX = this.offsetX;
            motionBlurFilter.offsetY = this.offsetY;
            motionBlurFilter.update();
        }
    }
    public final void setMotionLean(float lean) {
        for (MotionBlurFilter motionBlurFilter : (ArrayList<MotionBlurFilter>) this.motionFilters) {
            motionBlurFilter.lean = lean;
            motionBlurFilter.update();
        }
    }

    /**
     * Mutates the PointF shared by all the steps, then builds a new group with the current
     * zoomFactor, so filterGroup must be read again afterwards.
     */
    public final void setZoomCenter(float x, float y) {
        this.zoomCenter.set(x, y);
        this.filterGroup = new FilterGroup(ListUtils.asList(new ZoomBlurStep[]{new ZoomBlurStep(this.zoomCenter, this.zoomFactor), new ZoomBlurStep(this.zoomCenter, 1f), new ZoomBlurStep(this.zoomCenter, 1f)}));
    }

    public final List getBlurFilters() {
        return (List) this.blurFilters.getValue();
    }

    /**
     * Calls update on each motion filter with its current fields unchanged, then returns the live
     * list.
     */
    public final ArrayList updateMotion() {
        for (MotionBlurFilter motionBlurFilter : (ArrayList<MotionBlurFilter>) this.motionFilters) {
            motionBlurFilter.update();
        }
        return this.motionFilters;
    }
}
