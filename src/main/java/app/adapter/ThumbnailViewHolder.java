/*
 * Keeps a style preset row's binding with its adapter, so listeners built at bind time can reach
 * the row's views and the adapter.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.caltabex.blurphoto.databinding.FilterItemBinding;

public final class ThumbnailViewHolder extends RecyclerView.ViewHolder {
    public static final int viewType = 0;
    public final ThumbnailAdapter adapter;
    public final FilterItemBinding binding;

    public ThumbnailViewHolder(ThumbnailAdapter thumbnailAdapter, FilterItemBinding filterItemBinding) {
        super(filterItemBinding.getRoot());
        this.adapter = thumbnailAdapter;
        this.binding = filterItemBinding;
    }
}
