/*
 * Shows crop presets in a RecyclerView list and diffs them by name through CropConfigDiffCallback.
 * Binding fills a CropConfigViewHolder with the label, loads the icon with Glide, applies the
 * item's rotation and selected state, and attaches click and long-click listeners.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;
import com.caltabex.blurphoto.databinding.ItemCropConfigBinding;
import kotlin.jvm.internal.Intrinsics;
import listener.CropConfigListener;
import model.CropConfigItem;

public final class CropConfigAdapter extends ListAdapter {
    public CropConfigListener cropCallback;
    public int selection;

    public CropConfigAdapter() {
        super(CropConfigDiffCallback.INSTANCE);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // Inflates with attachToParent false because the RecyclerView attaches the row itself.
        return new CropConfigViewHolder(this, ItemCropConfigBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        CropConfigViewHolder cropConfigViewHolder = (CropConfigViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(cropConfigViewHolder, "holder");
        Object item = getItem(i);
        Intrinsics.checkNotNullExpressionValue(item, "getItem(...)");
        CropConfigItem cropConfigItem = (CropConfigItem) item;
        ItemCropConfigBinding cropConfigBinding = cropConfigViewHolder.binding;
        cropConfigBinding.cropName.setText(cropConfigItem.name);
        // A new load into the same ImageView cancels that view's earlier Glide request, so a
        // recycled row does not keep showing an old icon.
        com.bumptech.glide.Glide.with(cropConfigBinding.getRoot()).load(cropConfigItem.iconUrl).into(cropConfigBinding.cropIcon);
        cropConfigBinding.cropIcon.setRotation(cropConfigItem.rotation);
        // Selection is read from the item itself, so a change must arrive through a newly
        // submitted list for the diff to rebind the row.
        cropConfigBinding.getRoot().setSelected(cropConfigItem.selected);
        cropConfigBinding.getRoot().setOnClickListener(new ItemClickListener(cropConfigItem, cropConfigViewHolder.adapter, 0, cropConfigViewHolder));
        // A long press shows the preset name as a short toast.
        cropConfigBinding.getRoot().setOnLongClickListener(new ToastLongClickListener(cropConfigViewHolder, cropConfigItem, 0));
    }
}
