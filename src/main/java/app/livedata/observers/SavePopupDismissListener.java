/*
 * A dismiss listener that does nothing for any classId: the id is stored, but both branches simply
 * return.
 */
package app.livedata.observers;

import android.widget.PopupMenu;

public final class SavePopupDismissListener implements PopupMenu.OnDismissListener {
  public final int classId;

  public SavePopupDismissListener(int i) {
    this.classId = i;
  }

  @Override // android.widget.PopupMenu.OnDismissListener
  public final void onDismiss(PopupMenu popupMenu) {
    switch (classId) {
      case 0:
        return;
      default:
        return;
    }
  }
}
