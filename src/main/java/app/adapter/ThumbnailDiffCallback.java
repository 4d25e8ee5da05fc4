/*
 * Matches style presets across list updates by id and compares their contents with equals.
 */
package app.adapter;

import androidx.recyclerview.widget.DiffUtil;

import kotlin.jvm.internal.Intrinsics;
import model.EditDefaults;

public final class ThumbnailDiffCallback extends DiffUtil.ItemCallback {
    public static final ThumbnailDiffCallback INSTANCE = new ThumbnailDiffCallback();

    @Override
    public final boolean areContentsTheSame(Object obj, Object obj2) {
        EditDefaults oldItem = (EditDefaults) obj;
        EditDefaults newItem = (EditDefaults) obj2;
        Intrinsics.checkNotNullParameter(oldItem, "oldItem");
        Intrinsics.checkNotNullParameter(newItem, "newItem");
        return Intrinsics.areEqual(oldItem, newItem);
    }

    @Override
    public final boolean areItemsTheSame(Object obj, Object obj2) {
        EditDefaults oldItem = (EditDefaults) obj;
        EditDefaults newItem = (EditDefaults) obj2;
        Intrinsics.checkNotNullParameter(oldItem, "oldItem");
        Intrinsics.checkNotNullParameter(newItem, "newItem");
        // Presets that share an id count as one row. If only selected changes, for example, the
        // row stays in place and is rebound because equals differs.
        return Intrinsics.areEqual(oldItem.id, newItem.id);
    }
}
