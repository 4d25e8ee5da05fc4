/*
 * Lists filter previews and matches items by filter id through FilterDiffCallback. On each bind, a
 * native filter runs over one shared source bitmap and Glide displays the result. Clicks go to
 * ItemClickListener with code 1.
 */
package app.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import org.wysaid.nativePort.CGENativeLibrary;

import com.caltabex.blurphoto.databinding.FilterItemBinding;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import model.FilterItem;

public final class FilterAdapter extends ListAdapter {
    /**
     * Source image for every preview. It must be set before rows bind, because the native call
     * reads it on each bind.
     */
    public Bitmap bitmap;
    public int intensity;
    public Function1<FilterItem, ?> listener;
    public final String logTag = "StyleAdapter";

    public FilterAdapter() {
        super(FilterDiffCallback.INSTANCE);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        return new FilterViewHolder(this, FilterItemBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        FilterViewHolder filterViewHolder = (FilterViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(filterViewHolder, "holder");
        Object item = getItem(i);
        Intrinsics.checkNotNullExpressionValue(item, "getItem(...)");
        FilterItem filterItem = (FilterItem) item;
        FilterItemBinding filterItemBinding = filterViewHolder.binding;
        // The filter runs at intensity 1.0, which is full strength, on every bind. Scrolling back
        // to a row renders its preview again on the main thread.
        com.bumptech.glide.Glide.with(filterItemBinding.getRoot()).load(CGENativeLibrary.filterImage_MultipleEffects(filterViewHolder.adapter.bitmap, filterItem.id, 1.0f)).into(filterItemBinding.image);
        // Selected state comes from the item, so highlighting a different filter requires a new
        // list.
        filterItemBinding.getRoot().setSelected(filterItem.selected);
        filterItemBinding.getRoot().setOnClickListener(new ItemClickListener(filterViewHolder.adapter, filterViewHolder, 1, filterItem));
        filterItemBinding.getRoot().setOnLongClickListener(new FilterLongClickListener());
    }
}
