/*
 * Click listener for shape choices in a popup. Each instance is bound to one index, and a click
 * passes the popup and the matching shape to the fragment's onShapeSelected. Indexes 0 to 4 map to
 * circle, heart, square, door and star, and every other index, such as 5 or -1, selects the stamp.
 */
package app.blur.edit;

import android.view.View;
import android.widget.PopupWindow;

import com.caltabex.blurphoto.data.Shape;
import com.caltabex.blurphoto.ui.edit.EditFragment;

import y3.Intrinsics;

public final class ShapeClickListener implements View.OnClickListener {

    /**
     * Fixed per button at construction; it alone decides which shape a click selects.
     */
    public final int shapeIndex;
    public final EditFragment fragment;



    public ShapeClickListener(EditFragment editFragment, PopupWindow popupWindow, int index) {

        this.shapeIndex = index;
        this.fragment = editFragment;
        this.popupWindow = popupWindow;
    }
    /**
     * The popup the shape was picked from, handed to onShapeSelected along with the shape.
     */
    public final PopupWindow popupWindow;
    @Override
    public final void onClick(View view) {
        int shapeIndex = this.shapeIndex; PopupWindow popupWindow = this.popupWindow; EditFragment fragment = this.fragment;
        // Switches on the stored index; for example, index 2 reaches the SQUARE case.
        switch (shapeIndex) {
            case 0: {
                int defaultIndex = EditFragment.DEFAULT_INDEX;
                // Each check throws with the given name if its value is null, before
                // onShapeSelected runs.
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(popupWindow, "$popupWindow");
                fragment.onShapeSelected(popupWindow, Shape.CIRCLE);
                return;
            }
            case 1: {
                int defaultIndex = EditFragment.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(popupWindow, "$popupWindow");
                fragment.onShapeSelected(popupWindow, Shape.HEART);
                return;
            }
            case 2: {
                int defaultIndex = EditFragment.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(popupWindow, "$popupWindow");
                fragment.onShapeSelected(popupWindow, Shape.SQUARE);
                return;
            }
            case 3: {
                int defaultIndex = EditFragment.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(popupWindow, "$popupWindow");
                fragment.onShapeSelected(popupWindow, Shape.DOOR);
                return;
            }
            case 4: {
                int defaultIndex = EditFragment.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(popupWindow, "$popupWindow");
                fragment.onShapeSelected(popupWindow, Shape.STAR);
                return;
            }
            // The default covers every index above 4 and any negative one, so an out-of-range
            // index picks the stamp rather than failing.
            default: {
                int defaultIndex = EditFragment.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(popupWindow, "$popupWindow");
                fragment.onShapeSelected(popupWindow, Shape.STAMP);
                return;
            }
        }
    }
}
