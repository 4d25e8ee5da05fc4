/*
 * Dismisses its popup window on click; the case 0 branch and the default branch do the same thing,
 * so the action code does not change the result.
 */
package app.blur.edit;

import android.view.View;
import android.widget.PopupWindow;

import kotlin.jvm.internal.Intrinsics;

public final class PopupDismissListener implements View.OnClickListener {
    public final int action;
    public final PopupWindow popupWindow;

    /**
     * IrisActionListener builds one with action 0 for the popup's cancel button.
     */
    public PopupDismissListener(PopupWindow popupWindow,
                         int action
    ) {
        this.action = action;
        this.popupWindow = popupWindow;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                Intrinsics.checkNotNullParameter(this.popupWindow, "$popupWindow");
                this.popupWindow.dismiss();
                break;
            default:
                Intrinsics.checkNotNullParameter(this.popupWindow, "$popupWindow");
                this.popupWindow.dismiss();
                break;
        }
    }

}
