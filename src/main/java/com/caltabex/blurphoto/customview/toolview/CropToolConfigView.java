/*
 * Shows a fixed list of crop aspect-ratio presets in the layout's crop_list_view through a
 * CropConfigAdapter. The constructor inflates and binds the layout and fills cropList with eight
 * CropConfigItem entries. It then marks the first entry ("Custom") as selected and current, hands
 * the list to the adapter, and installs a CropConfigListener built around this view as the
 * adapter's callback. currentStyle and onCropSizeChange are plain fields that other code reads and
 * sets.
 */
package com.caltabex.blurphoto.customview.toolview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import model.CropConfigItem;

import com.caltabex.blurphoto.R;

import com.caltabex.blurphoto.databinding.SubFragmentCropToolConfigBinding;

import java.util.ArrayList;
import java.util.List;

import app.adapter.CropConfigAdapter;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import listener.CropConfigListener;

public final class CropToolConfigView extends ConstraintLayout {

    public SubFragmentCropToolConfigBinding binding;
    public final CropConfigAdapter adapter;
    /**
     * Raw list of the eight presets. getCropList returns this same instance, not a copy, so
     * changes made through it alter this view's own list.
     */
    public final ArrayList cropList;
    /**
     * Starts as the first preset. setCurrentStyle stores whatever it is given without touching any
     * item's selected flag.
     */
    public CropConfigItem currentStyle;
    /**
     * Stays null until set from outside; nothing in this class invokes it.
     */
    public Function1 onCropSizeChange;

    public CropToolConfigView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        ArrayList arrayList = new ArrayList();
        this.cropList = arrayList;
        this.adapter = new CropConfigAdapter();
        View.inflate(context, R.layout.sub_fragment_crop_tool_config, this);
        // The inflated layout must contain crop_list_view; otherwise construction fails with its
        // name in the message.
        this.binding = SubFragmentCropToolConfigBinding.bind(this);
        arrayList.add(new CropConfigItem("Custom", R.drawable.crop_free_48px, 0f));
        arrayList.add(new CropConfigItem("Square", R.drawable.crop_square_48px, 0f));
        arrayList.add(new CropConfigItem("3:2", R.drawable.crop_3_2_48px, 0f));
        arrayList.add(new CropConfigItem("5:4", R.drawable.crop_5_4_48px, 0f));
        arrayList.add(new CropConfigItem("16:9", R.drawable.crop_16_9_48px, 0f));
        // The portrait ratios reuse the landscape icons and differ from them only by passing 90f
        // instead of 0f as the third argument.
        arrayList.add(new CropConfigItem("2:3", R.drawable.crop_3_2_48px, 90f));
        arrayList.add(new CropConfigItem("4:5", R.drawable.crop_5_4_48px, 90f));
        arrayList.add(new CropConfigItem("9:16", R.drawable.crop_16_9_48px, 90f));
        // The adapter is attached first. The selected flag below is set before submitList, so the
        // first list the adapter receives already has "Custom" marked.
        getBinding().cropListView.setAdapter(this.adapter);
        ((CropConfigItem) arrayList.get(0)).selected = true;
        this.currentStyle = (CropConfigItem) arrayList.get(0);
        this.adapter.submitList(arrayList);
        // Assigned after submitList, so the callback is in place only once construction finishes.
        this.adapter.cropCallback = new CropConfigListener(this);
    }

    /**
     * Unlike get_binding, which returns the raw field, this passes it through
     * Intrinsics.checkNotNull first.
     */
    public final SubFragmentCropToolConfigBinding getBinding() {
        SubFragmentCropToolConfigBinding binding = this.binding;
        Intrinsics.checkNotNull(binding);
        return binding;
    }

    /**
     * Unchecked view of the raw list; it holds only the CropConfigItem objects added in the
     * constructor.
     */
    public final List<CropConfigItem> getCropList() {
        return this.cropList;
    }

    public final CropConfigAdapter getAdapter() {
        return this.adapter;
    }

    public final CropConfigItem getCurrentStyle() {
        return currentStyle;
    }

    public final Function1 getOnCropSizeChange() {
        return onCropSizeChange;
    }

    /**
     * Returns the field as is, which is null after set_binding(null); getBinding would throw in
     * that case instead.
     */
    public final SubFragmentCropToolConfigBinding get_binding() {
        return this.binding;
    }

    public final void setCurrentStyle(CropConfigItem cropConfigItem) {
        this.currentStyle = cropConfigItem;
    }

    public final void setOnCropSizeChange(Function1 consumer) {
        this.onCropSizeChange = consumer;
    }

    public final void set_binding(SubFragmentCropToolConfigBinding cropToolConfigBinding) {
        this.binding = cropToolConfigBinding;
    }
}
