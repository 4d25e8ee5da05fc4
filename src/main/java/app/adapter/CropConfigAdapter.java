package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.caltabex.blurphoto.R;

import app.support2.CropConfigBinding;
import kotlin.jvm.internal.Intrinsics;
import listener.CropConfigListener;
import model.CropConfigItem;

/**
 * Crop option list. A tap runs ItemClickListener type 0 and a long press toasts the item name.
 */
public final class CropConfigAdapter extends ListAdapter {
    public CropConfigListener cropCallback;
    public int selection;

    public CropConfigAdapter() {
        super(CropConfigDiffCallback.INSTANCE);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // attachToRoot is false because RecyclerView adds the view itself; the parent is passed
        // only for layout params.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_crop_config, viewGroup, false);
        int i2 = R.id.crop_icon;
        // Both children are required; i2 is updated before each lookup, so the exception below
        // names the ID that was missing.
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(inflate, i2);
        if (imageView != null) {
            i2 = R.id.crop_name;
            TextView textView = (TextView) ViewBindings.findChildViewById(inflate, i2);
            if (textView != null) {
                return new CropConfigViewHolder(this, new CropConfigBinding((LinearLayoutCompat) inflate, imageView, 20, textView));
            }
        }
        // Reached only when the icon or the name view is absent from the inflated layout.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i2)));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        CropConfigViewHolder cropConfigViewHolder = (CropConfigViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(cropConfigViewHolder, "holder");
        Object item = getItem(i);
        Intrinsics.checkNotNullExpressionValue(item, "getItem(...)");
        CropConfigItem cropConfigItem = (CropConfigItem) item;
        // Every field below is set on each bind because holders are recycled; skipping one would
        // leave the previous row's text, icon, rotation, selection or listeners.
        CropConfigBinding cropConfigBinding = cropConfigViewHolder.binding;
        ((TextView) cropConfigBinding.name).setText(cropConfigItem.name);
        // Glide replaces any pending load on this ImageView, so a quickly rebound row does not
        // show an older icon.
        com.bumptech.glide.Glide.with((LinearLayoutCompat) cropConfigBinding.root).m(cropConfigItem.iconUrl).into((ImageView) cropConfigBinding.icon);
        ((ImageView) cropConfigBinding.icon).setRotation(cropConfigItem.rotation);
        ((LinearLayoutCompat) cropConfigBinding.root).setSelected(cropConfigItem.selected);
        ((LinearLayoutCompat) cropConfigBinding.root).setOnClickListener(new ItemClickListener(cropConfigItem, cropConfigViewHolder.adapter, 0, cropConfigViewHolder));
        ((LinearLayoutCompat) cropConfigBinding.root).setOnLongClickListener(new ToastLongClickListener(cropConfigViewHolder, cropConfigItem, 0));
    }
}
