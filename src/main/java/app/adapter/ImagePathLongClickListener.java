/*
 * On long press, shows the tapped image's file name in a toast and consumes the event.
 */
package app.adapter;

import android.view.View;
import android.widget.Toast;

import com.caltabex.blurphoto.data.Image;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ImagePathLongClickListener implements View.OnLongClickListener {
    public final Image image;

    @Override
    public final boolean onLongClick(View view) {
        final Image image = this.image;
        Intrinsics.checkNotNullParameter(image, "$image");
        // Takes the text after the last slash; for example, "/DCIM/a.jpg" gives "a.jpg". A path
        // with no slash is shown whole.
        String fileName = StringsKt.substringAfterLast(image.filePath, '/', image.filePath);
        Toast.makeText(view.getContext(), fileName, Toast.LENGTH_SHORT).show();
        return true;
    }

    public ImagePathLongClickListener(Image image) {
        this.image = image;
    }
}
