package app.adapter;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import itembinding.ImageItemBinding;

/**
 * The image view itself is the item root, so the binding has no wrapping container.
 */
public final class ImageViewHolder extends RecyclerView.ViewHolder {
    public final ImagePagingAdapter adapter;
    public final ImageItemBinding binding;

    public ImageViewHolder(ImagePagingAdapter imagePagingAdapter, ImageItemBinding imageItemBinding) {
        super((AppCompatImageView) imageItemBinding.image);
        this.adapter = imagePagingAdapter;
        this.binding = imageItemBinding;
    }
}
