/*
 * Matches filter items across list updates by id and compares their contents with equals.
 */
package app.adapter;

import androidx.recyclerview.widget.DiffUtil;

import kotlin.jvm.internal.Intrinsics;
import model.FilterItem;

public final class FilterDiffCallback extends DiffUtil.ItemCallback {
    public static final FilterDiffCallback INSTANCE = new FilterDiffCallback();

    @Override
    public final boolean areContentsTheSame(Object obj, Object obj2) {
        FilterItem filterItem = (FilterItem) obj;
        FilterItem filterItem2 = (FilterItem) obj2;
        Intrinsics.checkNotNullParameter(filterItem, "oldItem");
        Intrinsics.checkNotNullParameter(filterItem2, "newItem");
        return Intrinsics.areEqual(filterItem, filterItem2);
    }

    @Override
    public final boolean areItemsTheSame(Object obj, Object obj2) {
        FilterItem filterItem = (FilterItem) obj;
        FilterItem filterItem2 = (FilterItem) obj2;
        Intrinsics.checkNotNullParameter(filterItem, "oldItem");
        Intrinsics.checkNotNullParameter(filterItem2, "newItem");
        // The id decides identity. For example, an item whose selected flag changed keeps its id,
        // so DiffUtil treats it as the same row and rebinds it because equals now differs.
        return Intrinsics.areEqual(filterItem.id, filterItem2.id);
    }
}
