/*
 * Ties one gallery tile's binding to its adapter, so the tap listener can reach the adapter's
 * callback.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.caltabex.blurphoto.databinding.ItemImageAtHomeBinding;

public final class ImageViewHolder extends RecyclerView.ViewHolder {
    public final ImagePagingAdapter adapter;
    public final ItemImageAtHomeBinding binding;

    public ImageViewHolder(ImagePagingAdapter imagePagingAdapter, ItemImageAtHomeBinding imageItemBinding) {
        // The item view is the binding's image view itself, which also receives the listeners set
        // on bind.
        super(imageItemBinding.image);
        this.adapter = imagePagingAdapter;
        this.binding = imageItemBinding;
    }
}
