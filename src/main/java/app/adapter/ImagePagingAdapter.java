/*
 * Feeds paged gallery images into a grid and matches them by uri through ImageDiffCallback. Each
 * bound tile loads its file with Glide and uses the file path as its transition name. Taps are
 * forwarded to listener through ActionClickListener code 0, and a long press shows the file name.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.paging.PagingDataAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.caltabex.blurphoto.R;
import com.caltabex.blurphoto.data.Image;
import com.caltabex.blurphoto.databinding.ItemImageAtHomeBinding;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ImagePagingAdapter extends PagingDataAdapter {
    /**
     * Receives the tapped Image. While it is null, taps on tiles do nothing.
     */
    public Function1<Image, ?> listener;

    public ImagePagingAdapter() {
        super(ImageDiffCallback.INSTANCE);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // The tile is inflated without attaching and then wrapped by bind. A null root throws
        // below instead of reaching the holder.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image_at_home, viewGroup, false);
        if (inflate != null) {
            return new ImageViewHolder(this, ItemImageAtHomeBinding.bind(inflate));
        }
        throw new NullPointerException("rootView");
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ImageViewHolder imageViewHolder = (ImageViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(imageViewHolder, "holder");
        // getItem returns null for placeholders that are not loaded yet, and in that case nothing
        // is bound for this position.
        Image item = (Image) getItem(i);
        if (item != null) {
            ItemImageAtHomeBinding imageItemBinding = imageViewHolder.binding;
            // The file path is loaded as a Drawable, cropped to the square tile and faded in over
            // 300 ms.
            Glide.with(imageItemBinding.image).load(item.filePath)
                    .transition(DrawableTransitionOptions.withCrossFade(300))
                    .centerCrop()
                    .into(imageItemBinding.image);
            // Each image has its own path, so each tile gets a distinct transition name for
            // shared-element transitions.
            imageItemBinding.image.setTransitionName(item.filePath);
            imageItemBinding.image.setOnClickListener(new ActionClickListener(0, imageViewHolder.adapter, item));
            imageItemBinding.image.setOnLongClickListener(new ImagePathLongClickListener(item));
        }
    }
}
