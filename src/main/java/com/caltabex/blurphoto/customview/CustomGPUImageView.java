package com.caltabex.blurphoto.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import gpufilters.GpuFilter;

import gpuview.GpuImageView;

import jp.co.cyberagent.android.gpuimage.GPUImage$ScaleType;

import models.EditDefaults;

import runtime.Intrinsics;

public final class CustomGPUImageView extends GpuImageView {
    public String style;
    public final String tag = "CustomGPUImageView";

    public CustomGPUImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        float f = EditDefaults.defaultValue;
        // The style name starts as "blur". setStyle changes only the name, while changeToStyle
        // also swaps the filter.
        this.style = "blur";
        Log.d("CustomGPUImageView", "Hello world ");
        // CENTER_INSIDE fits the whole image inside the view without cropping.
        setScaleType(GPUImage$ScaleType.CENTER_INSIDE);
    }

    public final void changeToStyle(String str, GpuFilter gpuFilter) {
        Intrinsics.checkNotNullParameter(str, "style");
        this.style = str;
        setFilter(gpuFilter);
        Log.d(this.tag, "changeToStyle: " + gpuFilter);
    }

    public final String getStyle() {
        return this.style;
    }

    public final void setStyle(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.style = str;
    }
}
