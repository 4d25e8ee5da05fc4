/*
 * Keeps a filter row's binding and its adapter, whose bitmap the bind step reads to render the
 * preview.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.caltabex.blurphoto.databinding.FilterItemBinding;

public final class FilterViewHolder extends RecyclerView.ViewHolder {
    public static final int viewType = 0;
    public final FilterAdapter adapter;
    public final FilterItemBinding binding;

    public FilterViewHolder(FilterAdapter filterAdapter, FilterItemBinding filterItemBinding) {
        super(filterItemBinding.getRoot());
        this.adapter = filterAdapter;
        this.binding = filterItemBinding;
    }
}
