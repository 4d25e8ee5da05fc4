/*
 * A titled slider panel: it inflates a layout holding a title, a SeekBar and a progress label. The
 * title comes from the view's styled attribute, with the intensity string as the fallback. The bar
 * starts at 50, and only then is a SlideSeekListener built around this view attached.
 * onProgressChange and onStopTracking are stored callbacks for other code to set, and bindingOf
 * exposes the private binding accessor outside the class.
 */
package com.caltabex.blurphoto.customview.toolview;

import listener.SlideSeekListener;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.caltabex.blurphoto.R;

import com.caltabex.blurphoto.databinding.SubFragmentSlideToolConfigBinding;


import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class SlideToolConfigView extends ConstraintLayout {
    /**
     * Fixed to "SlideToolConfigView" in the constructor.
     */
    public final String tag;

    public final SubFragmentSlideToolConfigBinding binding;
    public Function1 onProgressChange;
    public Function1 onStopTracking;

    public SlideToolConfigView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        this.tag = "SlideToolConfigView";
        View.inflate(context, R.layout.sub_fragment_slide_tool_config, this);
        this.binding = SubFragmentSlideToolConfigBinding.bind(this);
        // Index 0 of R.styleable.SlideToolConfigView is the title; recycle sits in finally so the
        // TypedArray is returned even if reading throws.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.SlideToolConfigView, 0, 0);
        try {
            CharSequence string = typedArray.getString(0);
            // A missing attribute becomes an empty string, so the empty check below covers both an
            // absent title and a blank one.
            if (string == null) {
                string = "";
            }
            getBinding().titleText.setText(string);
            if (string.length() == 0) {
                // Replaces the empty text set just above with the R.string.intensity resource.
                getBinding().titleText.setText(typedArray.getResources().getString(R.string.intensity));
            }
        } finally {
            typedArray.recycle();
        }
        // Set before the listener is attached, so this starting value fires no callback, and the
        // label is filled in by hand on the next line.
        getBinding().seekBar.setProgress(50);
        getBinding().progressText.setText(String.valueOf(getBinding().seekBar.getProgress()));
        getBinding().seekBar.setOnSeekBarChangeListener(new SlideSeekListener(this, 0));
    }

    /**
     * Static so code outside the class, given a view, can reach its binding even though getBinding
     * is private.
     */
    public static final SubFragmentSlideToolConfigBinding bindingOf(SlideToolConfigView view) {
        return view.getBinding();
    }

    private SubFragmentSlideToolConfigBinding getBinding() {
        SubFragmentSlideToolConfigBinding slideToolConfigBinding = this.binding;
        Intrinsics.checkNotNull(slideToolConfigBinding);
        return slideToolConfigBinding;
    }

    public final Function1 getOnProgressChange() {
        return this.onProgressChange;
    }

    public final Function1 getOnStopTracking() {
        return this.onStopTracking;
    }

    public final void setOnProgressChange(Function1 consumer) {
        this.onProgressChange = consumer;
    }

    public final void setOnStopTracking(Function1 consumer) {
        this.onStopTracking = consumer;
    }

    /**
     * Sets the slider to the given value (50 is the constructor's starting value).
     */
    public final void setSliders(int i) {
        // SeekBar reports a changed value to its listener with fromUser false, so the
        // SlideSeekListener attached in the constructor also sees values set here.
        getBinding().seekBar.setProgress(i);
    }

}
