/*
 * A seek bar shown vertically by swapping axes. Measurement and size callbacks pass width and
 * height to the base class exchanged, and drawing is rotated a quarter turn. Touch positions are
 * mapped from the vertical coordinate to progress, so the bottom is the minimum and the top the
 * maximum.
 */
package com.caltabex.blurphoto.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.res.ResourcesCompat;

import com.caltabex.blurphoto.R;

import kotlin.jvm.internal.Intrinsics;

public final class VerticalSlider extends AppCompatSeekBar {

    public VerticalSlider(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.vertical_slider_background, context.getTheme()));
        setBackgroundTintMode(PorterDuff.Mode.SRC_ATOP);
        setProgressTintList(ColorStateList.valueOf(Color.WHITE));
        setProgressBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#80FFFFFF")));
        setProgressBackgroundTintMode(PorterDuff.Mode.SCREEN);
        setThumbTintList(ColorStateList.valueOf(Color.WHITE));
    }

    // The horizontal seek bar is drawn rotated so that it appears vertical
    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "c");
        canvas.rotate(-90.0f);
        // After the -90° rotation the base bar would be drawn above the view; shifting by the
        // height along the rotated axis brings it back, so progress 0 lands at the bottom edge.
        canvas.translate(-(float) getHeight(), 0.0f);
        super.onDraw(canvas);
    }

    @Override
    public final synchronized void onMeasure(int i, int i2) {
        // Example: a parent offering 48 wide by 300 tall makes the base measure a 300 by 48 bar,
        // which is then reported as 48 by 300.
        super.onMeasure(i2, i);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public final void onSizeChanged(int i, int i2, int i3, int i4) {
        // Size changes are passed on swapped so the base lays out its track along the view's
        // height.
        super.onSizeChanged(i2, i, i4, i3);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(motionEvent, "event");
        if (!isEnabled()) {
            return false;
        }
        super.onTouchEvent(motionEvent);
        int action = motionEvent.getAction();
        // Actions 0, 1 and 2 are down, up and move; any other action, such as cancel, gets only
        // the base handling above.
        if (action != 0 && action != 1 && action != 2) {
            return true;
        }
        // Progress comes from y, flipped so the top is the maximum: with max 100, height 400 and y
        // 100, progress is 100 - 25 = 75. A touch outside the view gives a value out of range,
        // which setProgress clamps.
        setProgress(getMax() - ((int) ((motionEvent.getY() * getMax()) / getHeight())));
        invalidate();
        return true;
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        super.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    @Override
    public void setProgress(int i) {
        super.setProgress(i);
        int width = getWidth();
        // Reruns the base size handling with the swapped size after every change, so the thumb and
        // track are placed again along the vertical axis.
        super.onSizeChanged(getHeight(), width, 0, 0);
    }
}
