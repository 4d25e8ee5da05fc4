/*
 * Routes a popup menu item click to one of two static handlers on SaveFragment. classId 0 goes to
 * handleMenuItemClick and any other value goes to handleSecondaryMenuItemClick. The handler's
 * boolean is returned unchanged, and it tells the PopupMenu whether the click was consumed.
 */
package app.livedata.observers;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.caltabex.blurphoto.ui.save.SaveFragment;

public final class SaveMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
  // Selects which of the fragment's menu handlers this instance runs.
  public final int classId;
  public final SaveFragment fragment;

  public SaveMenuItemClickListener(SaveFragment saveFragment, int i) {
    this.classId = i;
    this.fragment = saveFragment;
  }

  @Override // android.widget.PopupMenu.OnMenuItemClickListener
  public final boolean onMenuItemClick(MenuItem menuItem) {
    int intValue = this.classId;
    SaveFragment saveFragment = this.fragment;
    switch (intValue) {
      case 0:
        return SaveFragment.handleMenuItemClick(saveFragment, menuItem);
      default:
        return SaveFragment.handleSecondaryMenuItemClick(saveFragment, menuItem);
    }
  }
}
