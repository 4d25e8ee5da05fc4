/*
 * Shows a short toast naming the long-pressed row, for both the crop preset list and the style
 * thumbnail list. The type code decides how holder and item are cast. Code 0 means a crop row, and
 * the toast shows the preset name. Any other value means a thumbnail row, and the toast shows the
 * preset id. The toast uses the context of the row's root view.
 */
package app.adapter;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import model.CropConfigItem;
import model.EditDefaults;

public final class ToastLongClickListener implements View.OnLongClickListener {
    // Selects which adapter's item this listener shows a toast for
    public final int type;
    public final RecyclerView.ViewHolder holder;
    /**
     * Item bound to the row. Its type must match the holder's list, or the cast throws.
     */
    public final Object item;

    public ToastLongClickListener(RecyclerView.ViewHolder holder2, Object item2, int i) {
        this.type = i;
        this.holder = holder2;
        this.item = item2;
    }

    @Override
    public final boolean onLongClick(View view) {
        // Both branches return true, which consumes the long press so no click follows it.
        switch (this.type) {
            case 0:
                CropConfigViewHolder cropConfigViewHolder = (CropConfigViewHolder) this.holder;
                CropConfigItem cropConfigItem = (CropConfigItem) this.item;
                Intrinsics.checkNotNullParameter(cropConfigViewHolder, "this$0");
                Intrinsics.checkNotNullParameter(cropConfigItem, "$item");
                Toast.makeText(cropConfigViewHolder.binding.getRoot().getContext(), cropConfigItem.name, Toast.LENGTH_SHORT).show();
                return true;
            default:
                ThumbnailViewHolder thumbnailViewHolder = (ThumbnailViewHolder) this.holder;
                EditDefaults editDefaults = (EditDefaults) this.item;
                int i = ThumbnailViewHolder.viewType;
                Intrinsics.checkNotNullParameter(thumbnailViewHolder, "this$0");
                Intrinsics.checkNotNullParameter(editDefaults, "$item");
                Toast.makeText(thumbnailViewHolder.binding.getRoot().getContext(), editDefaults.id, Toast.LENGTH_SHORT).show();
                return true;
        }
    }
}
