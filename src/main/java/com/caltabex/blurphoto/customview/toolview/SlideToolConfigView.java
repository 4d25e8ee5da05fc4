package com.caltabex.blurphoto.customview.toolview;

import listener.SlideSeekListener;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.caltabex.blurphoto.R;

import databinding.SlideToolConfigBinding;

import styleable.ToolStyleable;

import functions.Consumer;

import util.CommonUtils;

/**
 * Titled seek bar that shows its progress as text and exposes progress and stop-tracking
 * consumers.
 */
public final class SlideToolConfigView extends ConstraintLayout {
    public final String tag;

    public final SlideToolConfigBinding binding;
    public Consumer onProgressChange;
    public Consumer onStopTracking;

    public SlideToolConfigView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        CommonUtils.checkNotNullParameter(context, "context");
        this.tag = "SlideToolConfigView";
        View.inflate(context, R.layout.sub_fragment_slide_tool_config, this);
        this.binding = SlideToolConfigBinding.bind(this);
        // Index 0 of ToolStyleable.SlideToolConfig is the title; recycle sits in finally so the
        // TypedArray is returned even if reading throws.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, ToolStyleable.SlideToolConfig, 0, 0);
        try {
            CharSequence string = typedArray.getString(0);
            if (string == null) {
                string = "";
            }
            getBinding().titleText.setText(string);
            // A missing or empty title falls back to the intensity string.
            if (string.length() == 0) {
                getBinding().titleText.setText(typedArray.getResources().getString(R.string.intensity));
            }
        } finally {
            typedArray.recycle();
        }
        // Starts at 50, and the progress text is set to match before the listener is attached.
        getBinding().seekBar.setProgress(50);
        getBinding().progressText.setText(String.valueOf(getBinding().seekBar.getProgress()));
        getBinding().seekBar.setOnSeekBarChangeListener(new SlideSeekListener(this, 0));
    }

    /**
     * Lets code outside the class reach the binding, since getBinding is private.
     */
    public static final SlideToolConfigBinding bindingOf(SlideToolConfigView view) {
        return view.getBinding();
    }

    private SlideToolConfigBinding getBinding() {
        SlideToolConfigBinding slideToolConfigBinding = this.binding;
        CommonUtils.checkNotNull(slideToolConfigBinding);
        return slideToolConfigBinding;
    }

    public final Consumer getOnProgressChange() {
        return this.onProgressChange;
    }

    public final Consumer getOnStopTracking() {
        return this.onStopTracking;
    }

    public final void setOnProgressChange(Consumer consumer) {
        this.onProgressChange = consumer;
    }

    public final void setOnStopTracking(Consumer consumer) {
        this.onStopTracking = consumer;
    }

    /**
     * Resets to the same starting value 50 used in the constructor.
     */
    public final void setSliders(int i) {
        getBinding().seekBar.setProgress(50);
    }

}
