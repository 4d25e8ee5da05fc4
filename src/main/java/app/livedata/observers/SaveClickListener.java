/*
 * One click listener class serves the save screen's buttons, and classId picks the action. Id 0
 * forwards to the save button, 1 resets filter and crop, 2 switches to zoom, 3 switches to crop, 4
 * switches to filter, and any other id shows the save popup. Each case changes shared fields on
 * the SaveFragment (currentTool, isCropping, cropRect, editedBitmap, filterConfig,
 * filterIntensity) and then calls applyFilter or refreshView. Cases 2 and 4 commit the crop
 * overlay's rectangle only while isCropping is set, which only case 3 turns on.
 */
package app.livedata.observers;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.PopupMenu;

import com.caltabex.blurphoto.data.ToolSaveScreen;
import com.caltabex.blurphoto.ui.save.SaveFragment;

import org.wysaid.nativePort.CGENativeLibrary;

import kotlin.jvm.internal.Intrinsics;
import com.caltabex.blurphoto.databinding.FragmentSaveBinding;

public final class SaveClickListener implements View.OnClickListener {
  // Selects which of the fragment's click handlers this instance runs.
  public final int classId;
  public final SaveFragment fragment;

  public SaveClickListener(SaveFragment saveFragment, int i) {
    this.classId = i;
    this.fragment = saveFragment;
  }

  @Override // android.view.View.OnClickListener
  public final void onClick(View view) {
    int i = this.classId;
    SaveFragment saveFragment = this.fragment;
    // This stays null when originalBitmap is null, so cases 1 and 3 then store a null
    // editedBitmap.
    Bitmap bitmap = null;
    switch (i) {
      case 0:
        Intrinsics.checkNotNullParameter(saveFragment, "this$0");
        FragmentSaveBinding binding
                = saveFragment.binding;
        if (binding
                != null) {
          // The save button's own click handling runs in place of any logic here.
          binding
                  .saveButton.performClick();
          return;
        } else {
          Intrinsics.throwUninitializedPropertyAccessException("binding");
          throw null;
        }
      case 1:
        Intrinsics.checkNotNullParameter(saveFragment, "this$0");
        // The reset clears the filter config at full intensity, drops the crop to an empty Rect
        // and hides the overlay. It then rebuilds editedBitmap from the original, so applyFilter
        // starts again from the uncropped image.
        saveFragment.filterConfig = "";
        saveFragment.filterIntensity = 1.0f;
        saveFragment.currentTool.setValue(ToolSaveScreen.ZOOM);
        saveFragment.getCropImageView().setShowCropOverlay(false);
        saveFragment.isCropping = false;
        saveFragment.cropRect = new Rect();
        saveFragment.refreshView();
        Bitmap bitmap2 = saveFragment.originalBitmap;
        if (bitmap2 != null) {
          Bitmap.Config config = bitmap2.getConfig();
          if (config == null) {
            config = Bitmap.Config.ARGB_8888;
          }
          bitmap = bitmap2.copy(config, true);
        }
        saveFragment.editedBitmap = bitmap;
        saveFragment.applyFilter(bitmap);
        return;
      case 2:
        Intrinsics.checkNotNullParameter(saveFragment, "this$0");
        // Tapping the tool that is already active does nothing.
        if (saveFragment.currentTool.getValue() != ToolSaveScreen.ZOOM) {
          saveFragment.currentTool.setValue(ToolSaveScreen.ZOOM);
          if (saveFragment.isCropping) {
            // The overlay rectangle is saved, the original bitmap is set, and the rectangle is
            // applied again. In this order getCroppedImage cuts the unfiltered original rather
            // than the filtered preview that crop mode shows.
            Rect cropRect = saveFragment.getCropImageView().getCropRect();
            Intrinsics.checkNotNullExpressionValue(cropRect, "getCropRect(...)");
            saveFragment.cropRect = cropRect;
            saveFragment.getCropImageView().setImageBitmap(saveFragment.originalBitmap);
            saveFragment.getCropImageView().setCropRect(saveFragment.cropRect);
            Bitmap croppedImage = saveFragment.getCropImageView().getCroppedImage();
            Bitmap bitmap3 = saveFragment.originalBitmap;
            Bitmap.Config config2;
            // The config comes from the original, with ARGB_8888 used when the original or its
            // config is null.
            if (bitmap3 == null || (config2 = bitmap3.getConfig()) == null) {
              config2 = Bitmap.Config.ARGB_8888;
            }
            // A mutable copy of the cropped image becomes the new base that filters are applied
            // to.
            saveFragment.editedBitmap = croppedImage.copy(config2, true);
            Log.d(saveFragment.logTag, "ZOOM: before apply filter: " + saveFragment.editedBitmap + ", " + saveFragment.filterResult);
            saveFragment.applyFilter(saveFragment.editedBitmap);
            Log.d(saveFragment.logTag, "ZOOM: after apply filter: " + saveFragment.editedBitmap + ", " + saveFragment.filterResult);
            saveFragment.getCropImageView().setShowCropOverlay(false);
            saveFragment.isCropping = false;
          }
          saveFragment.refreshView();
          return;
        }
        return;
      case 3:
        Intrinsics.checkNotNullParameter(saveFragment, "this$0");
        // The drag matrix is reset on every crop tap, even when crop mode is already active.
        saveFragment.getCropImageView().getDragMatrix().reset();
        if (saveFragment.currentTool.getValue() != ToolSaveScreen.CROP) {
          saveFragment.currentTool.setValue(ToolSaveScreen.CROP);
          saveFragment.getCropImageView().setShowCropOverlay(true);
          Bitmap bitmap4 = saveFragment.originalBitmap;
          if (bitmap4 != null) {
            Bitmap.Config config3 = bitmap4.getConfig();
            if (config3 == null) {
              config3 = Bitmap.Config.ARGB_8888;
            }
            bitmap = bitmap4.copy(config3, true);
          }
          saveFragment.editedBitmap = bitmap;
          // The crop view shows a filtered preview of a fresh copy of the original. The saved
          // cropRect is restored on it so an earlier crop can be adjusted.
          saveFragment.getCropImageView().setImageBitmap(CGENativeLibrary.filterImage_MultipleEffects(saveFragment.editedBitmap, saveFragment.filterConfig, saveFragment.filterIntensity));
          saveFragment.getCropImageView().setCropRect(saveFragment.cropRect);
          saveFragment.isCropping = true;
          FragmentSaveBinding binding1 = saveFragment.binding;
          if (binding1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
          }
          View nextView =
              binding1.toolFlipper.getNextView();
          FragmentSaveBinding binding2 = saveFragment.binding;
          if (binding2 != null) {
            // The flipper advances only when the crop tools panel is its next child; otherwise the
            // shown panel is left as it is.
            if (Intrinsics.areEqual(nextView, binding2.cropToolsView)) {
              FragmentSaveBinding binding3 = saveFragment.binding;
              if (binding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
              }
              binding3.toolFlipper.showNext();
              return;
            }
            return;
          }
          Intrinsics.throwUninitializedPropertyAccessException("binding");
          throw null;
        }
        return;
      case 4:
        Intrinsics.checkNotNullParameter(saveFragment, "this$0");
        // This repeats case 2's sequence for committing the crop, but selects the FILTER tool.
        if (saveFragment.currentTool.getValue() != ToolSaveScreen.FILTER) {
          saveFragment.currentTool.setValue(ToolSaveScreen.FILTER);
          if (saveFragment.isCropping) {
            Rect cropRect2 = saveFragment.getCropImageView().getCropRect();
            Intrinsics.checkNotNullExpressionValue(cropRect2, "getCropRect(...)");
            saveFragment.cropRect = cropRect2;
            saveFragment.getCropImageView().setImageBitmap(saveFragment.originalBitmap);
            saveFragment.getCropImageView().setCropRect(saveFragment.cropRect);
            Bitmap croppedImage2 = saveFragment.getCropImageView().getCroppedImage();
            Bitmap bitmap5 = saveFragment.originalBitmap;
            Bitmap.Config config4;
            if (bitmap5 == null || (config4 = bitmap5.getConfig()) == null) {
              config4 = Bitmap.Config.ARGB_8888;
            }
            saveFragment.editedBitmap = croppedImage2.copy(config4, true);
            Log.d(saveFragment.logTag, "ZOOM: before apply filter: " + saveFragment.editedBitmap + ", $");
            saveFragment.applyFilter(saveFragment.editedBitmap);
            Log.d(saveFragment.logTag, "ZOOM: after apply filter: " + saveFragment.editedBitmap + ", " + saveFragment.filterResult);
            saveFragment.getCropImageView().setShowCropOverlay(false);
            saveFragment.isCropping = false;
          }
          saveFragment.refreshView();
          return;
        }
        return;
      default:
        Intrinsics.checkNotNullParameter(saveFragment, "this$0");
        // The popup must exist before this click arrives; otherwise an uninitialized-property
        // exception is thrown.
        PopupMenu popupMenu = saveFragment.savePopup;
        if (popupMenu != null) {
          popupMenu.show();
          return;
        } else {
          Intrinsics.throwUninitializedPropertyAccessException("savePopup");
          throw null;
        }
    }
  }
}
