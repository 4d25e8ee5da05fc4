package com.caltabex.blurphoto.customview.toolview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import model.CropConfigItem;

import com.caltabex.blurphoto.R;

import databinding.CropToolConfigBinding;

import java.util.ArrayList;
import java.util.List;

import app.adapter.CropConfigAdapter;

import functions.Consumer;

import util.CommonUtils;

import listener.CropConfigListener;

/**
 * Crop-ratio picker holding the item list, its adapter and the currently selected item.
 */
public final class CropToolConfigView extends ConstraintLayout {

    public CropToolConfigBinding binding;
    public final CropConfigAdapter adapter;
    public final ArrayList cropList;
    public CropConfigItem currentStyle;
    public Consumer onCropSizeChange;

    public CropToolConfigView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        CommonUtils.checkNotNullParameter(context, "context");
        ArrayList arrayList = new ArrayList();
        this.cropList = arrayList;
        this.adapter = new CropConfigAdapter();
        View.inflate(context, R.layout.sub_fragment_crop_tool_config, this);
        RecyclerView recyclerView = ViewBindings.findChildViewById(this, R.id.crop_list_view);
        // The inflated layout must contain crop_list_view; otherwise construction fails with the
        // resource name in the message.
        if (recyclerView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(getResources().getResourceName(R.id.crop_list_view)));
        }
        this.binding = new CropToolConfigBinding(this, recyclerView);
        // The arguments are name, icon and a float; portrait entries reuse the landscape icon and
        // pass 90f where the landscape ones pass 0f, e.g. "2:3" uses the 3:2 icon.
        arrayList.add(new CropConfigItem("Custom", R.drawable.crop_free_48px, 0f));
        arrayList.add(new CropConfigItem("Square", R.drawable.crop_square_48px, 0f));
        arrayList.add(new CropConfigItem("3:2", R.drawable.crop_3_2_48px, 0f));
        arrayList.add(new CropConfigItem("5:4", R.drawable.crop_5_4_48px, 0f));
        arrayList.add(new CropConfigItem("16:9", R.drawable.crop_16_9_48px, 0f));
        arrayList.add(new CropConfigItem("2:3", R.drawable.crop_3_2_48px, 90f));
        arrayList.add(new CropConfigItem("4:5", R.drawable.crop_5_4_48px, 90f));
        arrayList.add(new CropConfigItem("9:16", R.drawable.crop_16_9_48px, 90f));
        getBinding().cropListView.setAdapter(this.adapter);
        ((CropConfigItem) arrayList.get(0)).selected = true;
        this.currentStyle = (CropConfigItem) arrayList.get(0);
        this.adapter.submitList(arrayList);
        // The callback is attached after the list is submitted and receives this view.
        this.adapter.cropCallback = new CropConfigListener(this);
    }

    /**
     * Unlike get_binding, which returns the raw field, this passes it through
     * CommonUtils.checkNotNull first.
     */
    public final CropToolConfigBinding getBinding() {
        CropToolConfigBinding binding = this.binding;
        CommonUtils.checkNotNull(binding);
        return binding;
    }

    /**
     * Returns the same list object that was handed to submitList, not a copy.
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

    public final Consumer getOnCropSizeChange() {
        return onCropSizeChange;
    }

    public final CropToolConfigBinding get_binding() {
        return this.binding;
    }

    public final void setCurrentStyle(CropConfigItem cropConfigItem) {
        this.currentStyle = cropConfigItem;
    }

    public final void setOnCropSizeChange(Consumer consumer) {
        this.onCropSizeChange = consumer;
    }

    public final void set_binding(CropToolConfigBinding cropToolConfigBinding) {
        this.binding = cropToolConfigBinding;
    }
}
