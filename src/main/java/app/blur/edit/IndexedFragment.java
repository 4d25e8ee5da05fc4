/*
 * Slider-change callback that only stores an edit fragment and an index; it declares no methods of
 * its own.
 */
package app.blur.edit;

import app.blur.listener.SliderChangeCallback;

import com.caltabex.blurphoto.ui.edit.EditFragment;

public final class IndexedFragment implements SliderChangeCallback {
    public final int index;
    public final EditFragment fragment;

    public IndexedFragment(EditFragment editFragment, int index) {
        this.index = index;
        this.fragment = editFragment;
    }
}
