/*
 * Matches gallery images across paging updates by uri and compares their contents with equals.
 */
package app.adapter;

import androidx.recyclerview.widget.DiffUtil;

import com.caltabex.blurphoto.data.Image;

import kotlin.jvm.internal.Intrinsics;

public final class ImageDiffCallback extends DiffUtil.ItemCallback {
    public static final ImageDiffCallback INSTANCE = new ImageDiffCallback();

    @Override
    public final boolean areContentsTheSame(Object obj, Object obj2) {
        Image image = (Image) obj;
        Image image2 = (Image) obj2;
        Intrinsics.checkNotNullParameter(image, "oldItem");
        Intrinsics.checkNotNullParameter(image2, "newItem");
        return Intrinsics.areEqual(image, image2);
    }

    @Override
    public final boolean areItemsTheSame(Object obj, Object obj2) {
        Image image = (Image) obj;
        Image image2 = (Image) obj2;
        Intrinsics.checkNotNullParameter(image, "oldItem");
        Intrinsics.checkNotNullParameter(image2, "newItem");
        // Two entries with the same uri are one item. A change in any other field, such as the
        // file path, only triggers a rebind.
        return Intrinsics.areEqual(image.uri, image2.uri);
    }
}
