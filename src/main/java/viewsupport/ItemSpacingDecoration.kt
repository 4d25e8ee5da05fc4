/*
 * Spaces a list's items horizontally.
 */
package viewsupport

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import util.dp

/** Horizontal space between the items of a list. */
class ItemSpacingDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val spacing = 4f.dp(context).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Each side gets 4 dp, so neighbouring items sit 8 dp apart and the end items sit 4 dp
        // from the edges.
        outRect.left = spacing
        outRect.right = spacing
    }
}
