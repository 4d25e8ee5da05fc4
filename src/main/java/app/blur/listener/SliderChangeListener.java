package app.blur.listener;

import android.util.Log;
import android.widget.SeekBar;

import com.caltabex.blurphoto.customview.VerticalSlider;
import com.caltabex.blurphoto.customview.viewgroup.BlurToolConfigLayout;
import com.caltabex.blurphoto.ui.edit.EditFragment;

import app.blur.edit.IndexedFragment;
import function.PairCallback;

/**
 * Sends vertical-slider progress to the edit fragment: index 0 is size, 1 is hardness, and any
 * other index is opacity. The callback's own index picks the blur brush (0) or the unblur brush.
 */
public final class SliderChangeListener implements SeekBar.OnSeekBarChangeListener {

    public final BlurToolConfigLayout layout;
    public final int sliderIndex;

    public SliderChangeListener(BlurToolConfigLayout layoutBinding, int i) {
        this.sliderIndex = i;
        this.layout = layoutBinding;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z3) {
        switch (this.sliderIndex) {
            case 0:
                // By SeekBar's contract z3 is fromUser, so only programmatic progress changes
                // reach the brush here.
                if (z3) {
                    return;
                }
                // Progress 0 is clamped to 1, so neither the brush nor the label ever gets zero.
                if (i == 0) {
                    i = 1;
                }
                SliderChangeCallback onSliderChange = this.layout.getOnSliderChange();
                if (onSliderChange != null) {
                    // Maps slider progress 1..100 onto a stroke size of 50..300
                    int size = com.bumptech.glide.c_2.V((i - 1) * 1.0f / 99 * 250 + 50);
                    // The cast requires the registered callback to be an IndexedFragment; any
                    // other implementation throws ClassCastException.
                    IndexedFragment callback = (IndexedFragment) onSliderChange;
                    EditFragment fragment = callback.fragment;
                    switch (callback.index) {
                        case 0:
                            Log.d(fragment.tag, "onSizeChange: " + size);
                            fragment.editState.blurView.setStrokeSize(size);
                            fragment.drawingImageView.postInvalidate();
                            break;
                        default:
                            Log.d(fragment.tag, "onSizeChange: " + size);
                            fragment.editState.blurView.setUnBlurStrokeSize(size);
                            fragment.drawingImageView.postInvalidate();
                            break;
                    }
                }
                // The label shows the clamped progress, not the mapped stroke size. It updates
                // even when no callback is registered.
                BlurToolConfigLayout.getLayoutBinding(this.layout).sizeValueText.setText(String.valueOf(i));
                return;
            case 1:
                if (z3) {
                    return;
                }
                if (i == 0) {
                    i = 1;
                }
                SliderChangeCallback onSliderChange2 = this.layout.getOnSliderChange();
                if (onSliderChange2 != null) {
                    // Hardness gets the clamped progress directly, without the size mapping.
                    IndexedFragment callback2 = (IndexedFragment) onSliderChange2;
                    EditFragment fragment2 = callback2.fragment;
                    switch (callback2.index) {
                        case 0:
                            fragment2.editState.blurView.setHardnessSize(i);
                            fragment2.drawingImageView.postInvalidate();
                            break;
                        default:
                            fragment2.editState.blurView.setUnBlurHardnessSize(i);
                            fragment2.drawingImageView.postInvalidate();
                            break;
                    }
                }
                BlurToolConfigLayout.getLayoutBinding(this.layout).hardnessValueText.setText(String.valueOf(i));
                return;
            default:
                if (z3) {
                    return;
                }
                if (i == 0) {
                    i = 1;
                }
                SliderChangeCallback onSliderChange3 = this.layout.getOnSliderChange();
                if (onSliderChange3 != null) {
                    // Opacity, like hardness, gets the clamped 1-based progress unchanged.
                    IndexedFragment callback3 = (IndexedFragment) onSliderChange3;
                    EditFragment fragment3 = callback3.fragment;
                    switch (callback3.index) {
                        case 0:
                            fragment3.editState.blurView.setOpacity(i);
                            fragment3.drawingImageView.postInvalidate();
                            break;
                        default:
                            fragment3.editState.blurView.setUnBlurOpacity(i);
                            fragment3.drawingImageView.postInvalidate();
                            break;
                    }
                }
                BlurToolConfigLayout.getLayoutBinding(this.layout).opacityValueText.setText(String.valueOf(i));
                return;
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Reports a drag start (TRUE) with the slider matching this index. Nothing happens when
        // userTouched is unset.
        switch (this.sliderIndex) {
            case 0:
                Log.d(this.layout.tag, "onStartTrackingTouch: ");
                PairCallback pairCallback = this.layout.userTouched;
                if (pairCallback != null) {
                    VerticalSlider verticalSlider = BlurToolConfigLayout.getLayoutBinding(this.layout).verticalSliderSize;
                    pairCallback.invoke(Boolean.TRUE, verticalSlider);
                    break;
                }
                break;
            case 1:
                Log.d(this.layout.tag, "onStartTrackingTouch: ");
                PairCallback pairCallback2 = this.layout.userTouched;
                if (pairCallback2 != null) {
                    VerticalSlider verticalSlider2 = BlurToolConfigLayout.getLayoutBinding(this.layout).verticalSliderHardness;
                    pairCallback2.invoke(Boolean.TRUE, verticalSlider2);
                    break;
                }
                break;
            default:
                Log.d(this.layout.tag, "onStartTrackingTouch: ");
                PairCallback pairCallback3 = this.layout.userTouched;
                if (pairCallback3 != null) {
                    VerticalSlider verticalSlider3 = BlurToolConfigLayout.getLayoutBinding(this.layout).verticalSliderOpacity;
                    pairCallback3.invoke(Boolean.TRUE, verticalSlider3);
                    break;
                }
                break;
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Reports a drag end (FALSE) with the same slider as the start, so the receiver can pair
        // the two events.
        switch (this.sliderIndex) {
            case 0:
                Log.d(this.layout.tag, "onStopTrackingTouch: ");
                PairCallback pairCallback = this.layout.userTouched;
                if (pairCallback != null) {
                    VerticalSlider verticalSlider = BlurToolConfigLayout.getLayoutBinding(this.layout).verticalSliderSize;
                    pairCallback.invoke(Boolean.FALSE, verticalSlider);
                    break;
                }
                break;
            case 1:
                Log.d(this.layout.tag, "onStopTrackingTouch: ");
                PairCallback pairCallback2 = this.layout.userTouched;
                if (pairCallback2 != null) {
                    VerticalSlider verticalSlider2 = BlurToolConfigLayout.getLayoutBinding(this.layout).verticalSliderHardness;
                    pairCallback2.invoke(Boolean.FALSE, verticalSlider2);
                    break;
                }
                break;
            default:
                Log.d(this.layout.tag, "onStopTrackingTouch: ");
                PairCallback pairCallback3 = this.layout.userTouched;
                if (pairCallback3 != null) {
                    VerticalSlider verticalSlider3 = BlurToolConfigLayout.getLayoutBinding(this.layout).verticalSliderOpacity;
                    pairCallback3.invoke(Boolean.FALSE, verticalSlider3);
                    break;
                }
                break;
        }
    }
}
