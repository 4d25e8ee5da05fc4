/*
 * Holds one crop preset row's binding and its owning adapter, so listeners created at bind time
 * can reach both.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.caltabex.blurphoto.databinding.ItemCropConfigBinding;

public final class CropConfigViewHolder extends RecyclerView.ViewHolder {
    public final CropConfigAdapter adapter;
    public final ItemCropConfigBinding binding;

    public CropConfigViewHolder(CropConfigAdapter cropConfigAdapter, ItemCropConfigBinding cropConfigBinding) {
        super(cropConfigBinding.getRoot());
        this.adapter = cropConfigAdapter;
        this.binding = cropConfigBinding;
    }
}
