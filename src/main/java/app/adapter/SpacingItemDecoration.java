/*
 * Adds fixed gaps around grid cells, with extra top space only on the first row.
 */
package app.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    public final int spacing = 5;
    public final int spanCount;

    public SpacingItemDecoration(int i) {
        this.spanCount = i;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        Intrinsics.checkNotNullParameter(rect, "outRect");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(recyclerView, "parent");
        Intrinsics.checkNotNullParameter(state, "state");
        int i = this.spacing;
        // Each cell gets 10 below and 5 on each side, so neighbouring cells sit 10 apart both
        // across and down.
        rect.bottom = i * 2;
        rect.left = i;
        rect.right = i;
        // Integer division gives the row number. For example, with spanCount 3, positions 0 to 2
        // are row 0 and get a top of 5 / 2 = 2. A spanCount of 0 would throw.
        if (recyclerView.getChildLayoutPosition(view) / this.spanCount < 1) {
            rect.top = i / 2;
        }
    }
}
