/*
 * Toggles which of three vertical sliders is shown when its button is clicked: index 0 size, 1
 * hardness, anything else opacity. Every click clears the selection and hides the sliders first; a
 * click on an already selected button ends there with it hidden, while any other click selects the
 * button and shows its slider.
 */
package app.blur.listener;

import android.view.View;

import com.caltabex.blurphoto.customview.viewgroup.BlurToolConfigLayout;

public final class SliderToggleListener implements View.OnClickListener {

    public final BlurToolConfigLayout layout;
    /**
     * Fixed per instance and picks the slider for every click.
     */
    public final int index;

    public SliderToggleListener(BlurToolConfigLayout layout, int i) {
        this.index = i;
        this.layout = layout;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.index;
        BlurToolConfigLayout layout = this.layout;
        switch (i) {
            case 0:
                // Read before clearSelection and hideSliders run, so it reflects the button's
                // state at the moment of the click.
                boolean isSelected = view.isSelected();
                layout.clearSelection();
                layout.hideSliders();
                // A second click on the selected button leaves all sliders hidden and no button
                // marked selected by this listener.
                if (isSelected) {
                    layout.setSliderVisibility(layout.getSizeVerticalSlider(), false);
                    return;
                }
                view.setSelected(true);
                layout.setSliderVisibility(layout.getSizeVerticalSlider(), true);
                return;
            case 1:
                boolean isSelected2 = view.isSelected();
                layout.clearSelection();
                layout.hideSliders();
                if (isSelected2) {
                    layout.setSliderVisibility(layout.getHardnessVerticalSlider(), false);
                    return;
                }
                view.setSelected(true);
                layout.setSliderVisibility(layout.getHardnessVerticalSlider(), true);
                return;
            default:
                boolean isSelected3 = view.isSelected();
                layout.clearSelection();
                layout.hideSliders();
                if (isSelected3) {
                    layout.setSliderVisibility(layout.getOpacityVerticalSlider(), false);
                    return;
                }
                view.setSelected(true);
                layout.setSliderVisibility(layout.getOpacityVerticalSlider(), true);
                return;
        }
    }
}
