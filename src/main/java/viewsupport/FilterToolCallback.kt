package viewsupport

import com.caltabex.blurphoto.customview.FilterToolView
import model.FilterItem

/** The filter tool's callbacks: 0 a filter was picked, 1 its intensity slider moved. */
class FilterToolCallback<T>(private val view: FilterToolView, private val kind: Int) : (T) -> Unit {
    override fun invoke(value: T) {
        if (kind == 0) {
            val filter = value as FilterItem
            view.currentFilter = filter
            view.onFilterChange?.invoke(filter.id)
        } else {
            view.onValueOfFilter?.invoke(value as Int, view.currentFilter?.id ?: "")
        }
    }
}
