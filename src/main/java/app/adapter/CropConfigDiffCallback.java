/*
 * Tells ListAdapter's diffing how to match crop presets across list updates: by name for identity
 * and by full equality for content.
 */
package app.adapter;

import androidx.recyclerview.widget.DiffUtil;

import kotlin.jvm.internal.Intrinsics;
import model.CropConfigItem;

public final class CropConfigDiffCallback extends DiffUtil.ItemCallback {
    public static final CropConfigDiffCallback INSTANCE = new CropConfigDiffCallback();

    @Override
    public final boolean areContentsTheSame(Object obj, Object obj2) {
        CropConfigItem cropConfigItem = (CropConfigItem) obj;
        CropConfigItem cropConfigItem2 = (CropConfigItem) obj2;
        Intrinsics.checkNotNullParameter(cropConfigItem, "oldItem");
        Intrinsics.checkNotNullParameter(cropConfigItem2, "newItem");
        // Uses equals. For example, the same preset with only selected flipped is the same item
        // with changed content, so the row is rebound in place.
        return Intrinsics.areEqual(cropConfigItem, cropConfigItem2);
    }

    @Override
    public final boolean areItemsTheSame(Object obj, Object obj2) {
        CropConfigItem cropConfigItem = (CropConfigItem) obj;
        CropConfigItem cropConfigItem2 = (CropConfigItem) obj2;
        Intrinsics.checkNotNullParameter(cropConfigItem, "oldItem");
        Intrinsics.checkNotNullParameter(cropConfigItem2, "newItem");
        // Two presets that share a name count as one item, so names should be unique within a
        // list.
        return Intrinsics.areEqual(cropConfigItem.name, cropConfigItem2.name);
    }
}
