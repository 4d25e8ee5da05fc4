package app.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.paging.PagingDataAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.caltabex.blurphoto.R;
import com.caltabex.blurphoto.data.Image;

import itembinding.ImageItemBinding;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Paged image grid. A tap forwards the image to listener through ActionClickListener type 0.
 */
public final class ImagePagingAdapter extends PagingDataAdapter {
    public Function1<Image, ?> listener;

    public ImagePagingAdapter() {
        super(ImageDiffCallback.INSTANCE);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image_at_home, viewGroup, false);
        // Stops with "rootView" if inflation returns null, before a binding is built around it.
        if (inflate != null) {
            return new ImageViewHolder(this, new ImageItemBinding((AppCompatImageView) inflate, 15));
        }
        throw new NullPointerException("rootView");
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ImageViewHolder imageViewHolder = (ImageViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(imageViewHolder, "holder");
        Image item = (Image) getItem(i);
        // getItem returns null for a placeholder that is not loaded yet; such a row is not bound.
        if (item != null) {
            // The transition name and listeners are set on each bind. Using the file path as the
            // transition name ties this tile to that image for shared-element transitions.
            ImageItemBinding imageItemBinding = imageViewHolder.binding;
            com.bumptech.glide.RequestManager requestManager = com.bumptech.glide.Glide.with((AppCompatImageView) imageItemBinding.image);
            requestManager.getClass();
            // The load is built explicitly as a Drawable request from the file path.
            com.bumptech.glide.RequestBuilder requestBuilder = new com.bumptech.glide.RequestBuilder(requestManager.glide, requestManager, Drawable.class, requestManager.context).y(item.filePath);
            com.bumptech.glide.a_2 transitionOptions = new com.bumptech.glide.a_2();
            transitionOptions.o = new a0.b(300, false);
            y.a_2 options = requestBuilder.A(transitionOptions);
            options.getClass();
            // Static read that makes sure the class is initialised
            r.l_2 strategy = r.m_2.a;
            ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) options.q(new r.h_2())).i()).into((AppCompatImageView) imageItemBinding.image);
            ((AppCompatImageView) imageItemBinding.image).setTransitionName(item.filePath);
            ((AppCompatImageView) imageItemBinding.image).setOnClickListener(new ActionClickListener(0, imageViewHolder.adapter, item));
            ((AppCompatImageView) imageItemBinding.image).setOnLongClickListener(new ImagePathLongClickListener(item));
        }
    }
}
