/*
 * A MaterialButton that reads its own styleable float when constructed and otherwise behaves like
 * the base button; setText only forwards to it.
 */
package com.caltabex.blurphoto.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import com.caltabex.blurphoto.R;

import kotlin.jvm.internal.Intrinsics;

public final class MaterialButtonWithMinWidth extends MaterialButton {
    public MaterialButtonWithMinWidth(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.MaterialButtonWithMinWidth, 0, 0);
        try {
            obtainStyledAttributes.getFloat(0, 0.0f);
        } catch (Exception unused) {
        } finally {
            // recycle sits in finally so the TypedArray is returned even when reading fails, since
            // the catch swallows any exception.
            obtainStyledAttributes.recycle();
        }
    }

    @Override
    public final void setText(CharSequence charSequence, TextView.BufferType bufferType) {
        super.setText(charSequence, bufferType);
    }
}
