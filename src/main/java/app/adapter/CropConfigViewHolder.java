package app.adapter;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.support2.CropConfigBinding;

/**
 * Row holder for the crop list. It keeps the owning adapter for the click listener, and the
 * binding whose root becomes the item view.
 */
public final class CropConfigViewHolder extends RecyclerView.ViewHolder {
    public final CropConfigAdapter adapter;
    public final CropConfigBinding binding;

    public CropConfigViewHolder(CropConfigAdapter cropConfigAdapter, CropConfigBinding cropConfigBinding) {
        super((LinearLayoutCompat) cropConfigBinding.root);
        this.adapter = cropConfigAdapter;
        this.binding = cropConfigBinding;
    }
}
