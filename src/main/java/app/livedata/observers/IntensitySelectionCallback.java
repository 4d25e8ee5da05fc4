/*
 * Handles a change of filter intensity. The integer argument divided by 100 becomes the fragment's
 * filterIntensity, and then the filter is re-applied. With no crop set, editedBitmap is reset to a
 * mutable copy of originalBitmap and the filter runs on the original. With a crop set, the filter
 * runs on the already cropped editedBitmap, so the crop is kept. The filter-name argument is only
 * null-checked and is not otherwise used.
 */
package app.livedata.observers;

import android.graphics.Bitmap;

import com.caltabex.blurphoto.ui.save.SaveFragment;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public final class IntensitySelectionCallback implements Function2 {
  public final SaveFragment fragment;

  public IntensitySelectionCallback(SaveFragment saveFragment) {
    this.fragment = saveFragment;
  }

  @Override // functions.Function2
  public final Object invoke(Object obj, Object obj2) {
    int intValue = ((Number) obj).intValue();
    String str = (String) obj2;
    Intrinsics.checkNotNullParameter(str, "filter");
    SaveFragment saveFragment = this.fragment;
    // For example, an intensity of 75 becomes 0.75.
    saveFragment.filterIntensity = ((float) intValue) / 100.0f;
    if (saveFragment.cropRect.isEmpty()) {
      Bitmap bitmap = saveFragment.originalBitmap;
      Bitmap bitmap2 = null;
      if (bitmap != null) {
        Bitmap.Config config = bitmap.getConfig();
        // copy needs a config, so ARGB_8888 is used when the original reports none.
        if (config == null) {
          config = Bitmap.Config.ARGB_8888;
        }
        bitmap2 = bitmap.copy(config, true);
      }
      saveFragment.editedBitmap = bitmap2;
      saveFragment.applyFilter(saveFragment.originalBitmap);
    } else {
      saveFragment.applyFilter(saveFragment.editedBitmap);
    }
    return Unit.INSTANCE;
  }
}
