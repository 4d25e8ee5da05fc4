package com.caltabex.blurphoto.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import kotlin.jvm.internal.Intrinsics;

/** The editor's small preview: the picture fitted inside, drawn through the style's filters. */
public final class CustomGPUImageView extends GPUImageView {
    public String style;
    public final String tag = "CustomGPUImageView";

    public CustomGPUImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The style name starts as "blur". setStyle changes only the name, while applyStyleFilter
        // also swaps the filter.
        this.style = "blur";
        Log.d("CustomGPUImageView", "Hello world ");
        // CENTER_INSIDE fits the whole image inside the view without cropping.
        setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
    }

    public final void applyStyleFilter(String str, GPUImageFilter gpuFilter) {
        Intrinsics.checkNotNullParameter(str, "style");
        this.style = str;
        setFilter(gpuFilter);
        Log.d(this.tag, "applyStyleFilter: " + gpuFilter);
    }

    public final String getStyle() {
        return this.style;
    }

    public final void setStyle(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.style = str;
    }
}
