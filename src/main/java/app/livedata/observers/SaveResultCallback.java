/*
 * Receives activity results for the save screen, and classId decides how the untyped result is
 * read. Id 0 reads it as a Boolean permission answer and calls onPermissionGranted, or shows a
 * short toast when permission is refused. Any other id casts it to ActivityResult and calls
 * handleActivityResult without passing the result on.
 */
package app.livedata.observers;

import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.caltabex.blurphoto.ui.save.SaveFragment;

import kotlin.jvm.internal.Intrinsics;

public final class SaveResultCallback implements ActivityResultCallback {
  // Selects which of the fragment's callbacks this instance runs.
  public final int classId;
  public final SaveFragment fragment;

  public SaveResultCallback( SaveFragment saveFragment, int i) {
    this.classId = i;
    this.fragment = saveFragment;
  }

  @Override // androidx.activity.result.ActivityResultCallback
  public final void onActivityResult(Object obj) {
    int intValue = this.classId;
    SaveFragment saveFragment =  this.fragment;
    switch (intValue) {
      case 0:
        // Unboxing throws on a null result, so id 0 must be used with a launcher that delivers a
        // Boolean.
        boolean granted = (Boolean) obj;
        Intrinsics.checkNotNullParameter(saveFragment, "this$0");
        if (granted) {
          saveFragment.onPermissionGranted();
          return;
        } else {
          Toast.makeText(saveFragment.requireContext(), "Need permission!!", Toast.LENGTH_SHORT).show();
          return;
        }
      default:
        ActivityResult activityResult = (ActivityResult) obj;
        Intrinsics.checkNotNullParameter(saveFragment, "this$0");
        Intrinsics.checkNotNullParameter(activityResult, "result");
        saveFragment.handleActivityResult();
        return;
    }
  }
}
