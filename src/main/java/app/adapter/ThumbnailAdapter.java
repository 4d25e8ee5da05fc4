/*
 * Lists style presets as thumbnails, using EditDefaults items matched by id through
 * ThumbnailDiffCallback. Each bind loads the item's ready-made thumbnail with Glide and sets its
 * selected state. Taps go through ItemClickListener with code 2, and a long press shows the preset
 * id.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.caltabex.blurphoto.databinding.FilterItemBinding;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import model.EditDefaults;

public final class ThumbnailAdapter extends ListAdapter {
    public final String logTag = "StyleAdapter";
    public Function1<EditDefaults, ?> listener;
    public int position;

    public ThumbnailAdapter() {
        super(ThumbnailDiffCallback.INSTANCE);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // Reuses the filter row layout, so both lists share one row design.
        return new ThumbnailViewHolder(this, FilterItemBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ThumbnailViewHolder thumbnailViewHolder = (ThumbnailViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(thumbnailViewHolder, "holder");
        Object item = getItem(i);
        Intrinsics.checkNotNullExpressionValue(item, "getItem(...)");
        EditDefaults editDefaults = (EditDefaults) item;
        FilterItemBinding filterItemBinding = thumbnailViewHolder.binding;
        // The thumbnail comes with the style item; the filter list renders its own on bind.
        com.bumptech.glide.Glide.with(filterItemBinding.getRoot()).load(editDefaults.thumbnail).into(filterItemBinding.image);
        // Selected state comes from each item, so moving the highlight requires a newly submitted
        // list.
        filterItemBinding.getRoot().setSelected(editDefaults.selected);
        filterItemBinding.getRoot().setOnClickListener(new ItemClickListener(thumbnailViewHolder.adapter, thumbnailViewHolder, 2, editDefaults));
        // Code 1 makes the long-press toast show this preset's id.
        filterItemBinding.getRoot().setOnLongClickListener(new ToastLongClickListener(thumbnailViewHolder, editDefaults, 1));
    }
}
