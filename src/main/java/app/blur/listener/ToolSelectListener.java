/*
 * Switches the active editing tool when a tool button is clicked. A click on a button that is not
 * selected clears the selection, marks the clicked button and stores the matching Tool in the
 * layout's currentTool holder; a click on the already selected button changes nothing. The holder
 * is the shared state other code reads, and this listener only writes to it.
 */
package app.blur.listener;

import android.view.View;

import com.caltabex.blurphoto.customview.viewgroup.ToolButtonLayout;
import com.caltabex.blurphoto.data.Tool;

/**
 * One button per tool: 0 zoom, 1 blur, 2 erase, 3 shape, 4 style, and any other index iris.
 */
public final class ToolSelectListener implements View.OnClickListener {

    public final ToolButtonLayout layout;
    /**
     * Fixed per instance; picks which Tool a click on this button stores.
     */
    public final int toolIndex;

    public ToolSelectListener(ToolButtonLayout layout, int i) {
        this.toolIndex = i;
        this.layout = layout;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.toolIndex;
        ToolButtonLayout layout = this.layout;
        switch (i) {
            case 0:
                // Reselecting the current tool returns at once, so the same Tool is not stored
                // again and the selection is left as it is.
                if (!view.isSelected()) {
                    // Clearing comes before marking, so the clicked button ends selected even if
                    // clearSelection also resets it.
                    layout.clearSelection();
                    view.setSelected(true);
                    // The tool is stored only after the button states are updated, so code
                    // reacting to the new value sees the new selection.
                    layout.getCurrentTool().setValue(Tool.ZOOM);
                    return;
                }
                return;
            case 1:
                if (!view.isSelected()) {
                    layout.clearSelection();
                    view.setSelected(true);
                    layout.getCurrentTool().setValue(Tool.BLUR);
                    return;
                }
                return;
            case 2:
                if (!view.isSelected()) {
                    layout.clearSelection();
                    view.setSelected(true);
                    layout.getCurrentTool().setValue(Tool.ERASE);
                    return;
                }
                return;
            case 3:
                if (!view.isSelected()) {
                    layout.clearSelection();
                    view.setSelected(true);
                    layout.getCurrentTool().setValue(Tool.SHAPE);
                    return;
                }
                return;
            case 4:
                if (!view.isSelected()) {
                    layout.clearSelection();
                    view.setSelected(true);
                    layout.getCurrentTool().setValue(Tool.STYLE);
                    return;
                }
                return;
            // Any index outside 0 to 4, including negatives, maps to IRIS.
            default:
                if (!view.isSelected()) {
                    layout.clearSelection();
                    view.setSelected(true);
                    layout.getCurrentTool().setValue(Tool.IRIS);
                    return;
                }
                return;
        }
    }
}
