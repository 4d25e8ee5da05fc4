/*
 * Passes programmatic progress changes from a size, hardness or opacity slider to the layout's
 * onSliderChange callback and writes the value into the matching number label. Touch start and
 * stop on a slider are reported separately through the layout's userTouched callback with TRUE or
 * FALSE and that slider from the layout binding. All three callbacks use the same sliderIndex
 * chosen at construction to pick their branch, so one instance serves exactly one slider.
 */
package app.blur.listener;

import android.util.Log;
import android.widget.SeekBar;

import com.caltabex.blurphoto.customview.VerticalSlider;
import com.caltabex.blurphoto.customview.viewgroup.BlurToolConfigLayout;

import kotlin.jvm.functions.Function2;

/**
 * Sends vertical-slider progress to the layout's onSliderChange with the slider that moved: index
 * 0 is size, 1 is hardness, and any other index is opacity. The receiver knows which brush the
 * layout belongs to.
 */
public final class SliderChangeListener implements SeekBar.OnSeekBarChangeListener {

    /**
     * Source of the log tag, both callbacks and the binding that holds the labels and sliders;
     * each is read on every event, so a callback set or cleared later takes effect on the next
     * change.
     */
    public final BlurToolConfigLayout layout;
    /**
     * Fixed per instance; 0 and 1 pick the size and hardness branches, and every other value,
     * including negatives, falls to the opacity branch.
     */
    public final int sliderIndex;

    public SliderChangeListener(BlurToolConfigLayout layoutBinding, int i) {
        this.sliderIndex = i;
        this.layout = layoutBinding;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        switch (this.sliderIndex) {
            case 0:
                // Only programmatic progress changes reach the brush here.
                if (fromUser) {
                    return;
                }
                // Progress 0 is raised to 1 before both the callback and the label see it, so the
                // lowest size sent is 50 and a 0 never reaches hardness or opacity.
                if (i == 0) {
                    i = 1;
                }
                // When no callback is set the brush gets nothing, but the label below is still
                // updated.
                Function2 onSliderChange = this.layout.getOnSliderChange();
                if (onSliderChange != null) {
                    // Maps slider progress 1..100 onto a stroke size of 50..300
                    int size = Math.round((i - 1) * 1.0f / 99 * 250 + 50);
                    // With progress 50 the formula gives 49 / 99 * 250 ≈ 123.7, plus 50 is 173.7,
                    // which rounds to 174.
                    Log.d(this.layout.tag, "onSizeChange: " + size);
                    onSliderChange.invoke((float) size, seekBar);
                }
                // The label shows the clamped progress, 50 in the example above, not the mapped
                // size 174.
                BlurToolConfigLayout.getLayoutBinding(this.layout).textSizeNumber.setText(String.valueOf(i));
                return;
            case 1:
                if (fromUser) {
                    return;
                }
                if (i == 0) {
                    i = 1;
                }
                Function2 onSliderChange2 = this.layout.getOnSliderChange();
                if (onSliderChange2 != null) {
                    // Unlike size, hardness goes out unmapped as the clamped progress cast to
                    // float, so progress 30 arrives as 30.0.
                    onSliderChange2.invoke((float) i, seekBar);
                }
                BlurToolConfigLayout.getLayoutBinding(this.layout).textHardnessNumber.setText(String.valueOf(i));
                return;
            default:
                if (fromUser) {
                    return;
                }
                if (i == 0) {
                    i = 1;
                }
                Function2 onSliderChange3 = this.layout.getOnSliderChange();
                if (onSliderChange3 != null) {
                    // Opacity is also sent unmapped, as the clamped progress cast to float.
                    onSliderChange3.invoke((float) i, seekBar);
                }
                BlurToolConfigLayout.getLayoutBinding(this.layout).textOpacityNumber.setText(String.valueOf(i));
                return;
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (this.sliderIndex) {
            case 0:
                Log.d(this.layout.tag, "onStartTrackingTouch: ");
                // Start of a drag is signalled even though the progress changes the drag makes are
                // dropped by the fromUser check above.
                Function2 pairCallback = this.layout.userTouched;
                if (pairCallback != null) {
                    // The slider passed on comes from the binding, picked by sliderIndex, not from
                    // the seekBar argument.
                    VerticalSlider verticalSlider = BlurToolConfigLayout.getLayoutBinding(this.layout).verticalSliderSize;
                    pairCallback.invoke(Boolean.TRUE, verticalSlider);
                    break;
                }
                break;
            case 1:
                Log.d(this.layout.tag, "onStartTrackingTouch: ");
                Function2 pairCallback2 = this.layout.userTouched;
                if (pairCallback2 != null) {
                    VerticalSlider verticalSlider2 = BlurToolConfigLayout.getLayoutBinding(this.layout).verticalSliderHardness;
                    pairCallback2.invoke(Boolean.TRUE, verticalSlider2);
                    break;
                }
                break;
            default:
                Log.d(this.layout.tag, "onStartTrackingTouch: ");
                Function2 pairCallback3 = this.layout.userTouched;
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
        switch (this.sliderIndex) {
            case 0:
                Log.d(this.layout.tag, "onStopTrackingTouch: ");
                Function2 pairCallback = this.layout.userTouched;
                if (pairCallback != null) {
                    VerticalSlider verticalSlider = BlurToolConfigLayout.getLayoutBinding(this.layout).verticalSliderSize;
                    // FALSE with the same slider marks the end of the touch that the matching TRUE
                    // began.
                    pairCallback.invoke(Boolean.FALSE, verticalSlider);
                    break;
                }
                break;
            case 1:
                Log.d(this.layout.tag, "onStopTrackingTouch: ");
                Function2 pairCallback2 = this.layout.userTouched;
                if (pairCallback2 != null) {
                    VerticalSlider verticalSlider2 = BlurToolConfigLayout.getLayoutBinding(this.layout).verticalSliderHardness;
                    pairCallback2.invoke(Boolean.FALSE, verticalSlider2);
                    break;
                }
                break;
            default:
                Log.d(this.layout.tag, "onStopTrackingTouch: ");
                Function2 pairCallback3 = this.layout.userTouched;
                if (pairCallback3 != null) {
                    VerticalSlider verticalSlider3 = BlurToolConfigLayout.getLayoutBinding(this.layout).verticalSliderOpacity;
                    pairCallback3.invoke(Boolean.FALSE, verticalSlider3);
                    break;
                }
                break;
        }
    }
}
