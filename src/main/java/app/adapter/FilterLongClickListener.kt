package app.adapter

import android.view.View

/** A long press on a filter does nothing but keeps it from counting as a tap. */
class FilterLongClickListener : View.OnLongClickListener {
    override fun onLongClick(view: View) = true
}
