/*
 * Runs once after the save screen is laid out and works out how the image fits between the top and
 * bottom bars. It removes itself first, then reads bar positions and the content width from the
 * fragment's binding. It writes fitScale, offsetY and layoutReady back onto the fragment. Every
 * binding read throws an uninitialized-property exception when the binding is null, so the
 * listener must be attached only after the binding exists. When originalBitmap is null,
 * layoutReady becomes false and the scale and offset are left untouched.
 */
package app.livedata.observers;

import android.graphics.Bitmap;
import android.view.View;

import com.caltabex.blurphoto.ui.save.SaveFragment;

import kotlin.jvm.internal.Intrinsics;
import com.caltabex.blurphoto.databinding.FragmentSaveBinding;

public final class CropLayoutChangeListener implements View.OnLayoutChangeListener {
  public final SaveFragment fragment;

  public CropLayoutChangeListener(SaveFragment saveFragment) {
    this.fragment = saveFragment;
  }

  @Override
  public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
    // Removing the listener before measuring means only the first layout change is handled; later
    // relayouts do not recompute the fit.
    view.removeOnLayoutChangeListener(this);
    SaveFragment saveFragment = this.fragment;
    FragmentSaveBinding binding = saveFragment.binding;
    if (binding != null) {
      float y = binding.bottomBar.getY();
      FragmentSaveBinding binding2 = saveFragment.binding;
      if (binding2 != null) {
        float y2 = binding2.topBar.getY();
        FragmentSaveBinding binding3 = saveFragment.binding;
        if (binding3 != null) {
          // Space left between the bottom of the top bar and the bottom bar.
          float height = y - (y2 + ((float) binding3.topBar.getHeight()));
          FragmentSaveBinding binding4 = saveFragment.binding;
          if (binding4 != null) {
            int width = binding4.contentLayout.getWidth();
            Bitmap bitmap = saveFragment.originalBitmap;
            boolean ready = true;
            if (bitmap == null) {
              ready = false;
            } else if (bitmap != null) {
              // This is the scale that fits the bitmap to the content width, and times the bitmap
              // height it gives the displayed height. For example, 1080 px of content and a
              // 2000x3000 bitmap give 0.54 * 3000 = 1620 px.
              float width2 = ((float) width) / ((float) bitmap.getWidth());
              // fitScale changes only when the full-width image is taller than the free space. For
              // example, 1620 > 1400 gives fitScale = 1330 / container height, which is 95% of the
              // space. Otherwise fitScale keeps its earlier value.
              if (width2 * ((float) bitmap.getHeight()) > height) {
                float f = height * 0.95f;
                FragmentSaveBinding binding5 = saveFragment.binding;
                if (binding5 != null) {
                  saveFragment.fitScale = f / ((float) binding5.imageContainer.getHeight());
                } else {
                  Intrinsics.throwUninitializedPropertyAccessException("binding");
                  throw null;
                }
              }
              FragmentSaveBinding binding6 = saveFragment.binding;
              if (binding6 != null) {
                float y3 = binding6.topBar.getY();
                FragmentSaveBinding binding7 = saveFragment.binding;
                if (binding7 != null) {
                  // The offset is the negative of the top bar's bottom edge; a top bar at y = 0
                  // with height 150 gives -150.
                  saveFragment.offsetY = -(y3 + ((float) binding7.topBar.getHeight()));
                } else {
                  Intrinsics.throwUninitializedPropertyAccessException("binding");
                  throw null;
                }
              } else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
              }
            } else {
              return;
            }
            // This is true only when a bitmap was present and the fit values were computed.
            saveFragment.layoutReady = ready;
            return;
          }
          Intrinsics.throwUninitializedPropertyAccessException("binding");
          throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        throw null;
      }
      Intrinsics.throwUninitializedPropertyAccessException("binding");
      throw null;
    }
    Intrinsics.throwUninitializedPropertyAccessException("binding");
    throw null;
  }
}
