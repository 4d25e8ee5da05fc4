/*
 * Handles a style string chosen on the save screen, and classId decides what it means. Id 0 treats
 * it as a crop aspect-ratio label and configures the crop view. Any other id treats it as a filter
 * config and re-applies the filter. invoke only forwards to onStyleSelected and returns Unit, and
 * onStyleSelected branches on classId again.
 */
package app.livedata.observers;

import android.graphics.Bitmap;
import android.util.Log;

import com.caltabex.blurphoto.ui.save.SaveFragment;
import com.theartofdev.edmodo.cropper.CropImageView;

import kotlin.Pair;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class StyleSelectionCallback implements Function1 {
  // Selects which of the fragment's style handlers this instance runs.
  public final int classId;
  public final SaveFragment fragment;

  public StyleSelectionCallback(SaveFragment saveFragment, int i) {
    this.classId = i;
    this.fragment = saveFragment;
  }

  @Override // functions.Function1
  public final Object invoke(Object obj) {
    int intValue = this.classId;
    Unit unit = Unit.INSTANCE;
    switch (intValue) {
      case 0:
        onStyleSelected((String) obj);
        return unit;
      default:
        onStyleSelected((String) obj);
        return unit;
    }
  }

  public final void onStyleSelected(String str) {
    int intValue = this.classId;
    SaveFragment saveFragment = this.fragment;
    switch (intValue) {
      case 0:
        boolean fixedAspectRatio;
        Intrinsics.checkNotNullParameter(str, "style");
        // The default is 1:1, and unknown labels keep it with a fixed ratio, so an unrecognized
        // style gives a locked square crop.
        Pair pair = new Pair(1, 1);
        Log.d(saveFragment.logTag, "invoke: ".concat(str));
        // Labels must match exactly; for example, "16:9" passes width 16 and height 9 to
        // setAspectRatio.
        switch (str) {
          case "Square":
            pair = new Pair(1, 1);
            fixedAspectRatio = true;
            break;
          case "2:3":
            pair = new Pair(2, 3);
            fixedAspectRatio = true;
            break;
          case "3:2":
            pair = new Pair(3, 2);
            fixedAspectRatio = true;
            break;
          case "4:5":
            pair = new Pair(4, 5);
            fixedAspectRatio = true;
            break;
          case "5:4":
            pair = new Pair(5, 4);
            fixedAspectRatio = true;
            break;
          case "16:9":
            pair = new Pair(16, 9);
            fixedAspectRatio = true;
            break;
          case "9:16":
            pair = new Pair(9, 16);
            fixedAspectRatio = true;
            break;
          // Custom still sets a 1:1 ratio but leaves it unfixed, so the crop can be dragged to any
          // shape.
          case "Custom":
            pair = new Pair(1, 1);
            fixedAspectRatio = false;
            break;
          default:
            fixedAspectRatio = true;
            break;
        }
        CropImageView cropImageView = saveFragment.getCropImageView();
        int intValue2 = ((Number) pair.getFirst()).intValue();
        int intValue3 = ((Number) pair.getSecond()).intValue();
        cropImageView.setAspectRatio(intValue2, intValue3);
        saveFragment.getCropImageView().setFixedAspectRatio(fixedAspectRatio);
        return;
      default:
        Intrinsics.checkNotNullParameter(str, "style");
        saveFragment.getClass();
        saveFragment.filterConfig = str;
        Log.d(saveFragment.logTag, "invoke: " + saveFragment.cropRect);
        // With no crop, editedBitmap becomes a fresh copy and the filter runs on the original.
        // With a crop, the filter runs on the cropped editedBitmap, so the crop is kept.
        if (saveFragment.cropRect.isEmpty()) {
          Bitmap bitmap = saveFragment.originalBitmap;
          Bitmap bitmap2 = null;
          if (bitmap != null) {
            Bitmap.Config config = bitmap.getConfig();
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
        return;
    }
  }
}
