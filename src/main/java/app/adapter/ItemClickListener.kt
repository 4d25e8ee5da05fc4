/*
 * Handles taps on items of three selectable lists, chosen by kind: 0 for crop configurations, 1
 * for filters, and any other value for thumbnails. The three constructor arguments play a
 * different role for each kind, so the caller must pass them in the order each branch casts them,
 * or a ClassCastException follows. Each branch keeps one selected item per adapter. A tap on an
 * unselected item marks it, clears the item at the adapter's stored index, redraws both rows,
 * stores the new position and hands the item to the adapter's callback. A tap on the item already
 * selected does nothing.
 */
package app.adapter

import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.view.View

import com.google.android.material.imageview.ShapeableImageView

import model.CropConfigItem
import model.EditDefaults
import model.FilterItem

class ItemClickListener(
    private val item: Any,
    private val owner: Any,
    private val kind: Int,
    private val payload: Any
) : View.OnClickListener {
    override fun onClick(view: View) {
        when(kind) {
            0 -> {
                val cropItem = item as CropConfigItem
                val adapter = owner as CropConfigAdapter
                val holder = payload as CropConfigViewHolder
                if (!cropItem.selected) {
                    cropItem.selected = true
                    (adapter.currentList[adapter.selection] as CropConfigItem).selected = false
                    adapter.notifyItemChanged(adapter.selection)
                    adapter.notifyItemChanged(holder.layoutPosition)
                    adapter.selection = holder.layoutPosition

                    val listener = adapter.cropCallback
                    if (listener != null) {
                        // The config view takes the new style before the size callback, if set,
                        // receives the item's value.
                        val config = listener.configView
                        config.setCurrentStyle(cropItem)
                        val callback = config.onCropSizeChange
                        callback?.invoke(cropItem.value)
                    }
                }
            }
            1 -> {
                // For this kind the adapter, view holder and item arrive in that order
                val adapter = item as FilterAdapter
                val holder = owner as FilterViewHolder
                val filterItem = payload as FilterItem
                // The image may still be loading (no BitmapDrawable yet): the log line then says null.
                val bitmap = (holder.binding.image as ShapeableImageView).drawable
                Log.d(adapter.logTag, "bitmap width: " + (bitmap as? BitmapDrawable)?.bitmap?.width)
                if (!filterItem.selected) {
                    filterItem.selected = true
                    (adapter.currentList[adapter.intensity] as FilterItem).selected = false
                    adapter.notifyItemChanged(adapter.intensity)
                    adapter.notifyItemChanged(holder.layoutPosition)
                    adapter.intensity = holder.layoutPosition
                    val listener = adapter.listener
                    listener?.invoke(filterItem)
                }
            }
            else -> {
                // For this kind the adapter, view holder and item arrive in that order
                val adapter = item as ThumbnailAdapter
                val holder = owner as ThumbnailViewHolder
                val thumbnailItem = payload as EditDefaults
                val bitmap = (holder.binding.image as ShapeableImageView).drawable
                Log.d(adapter.logTag, "bitmap width: " + (bitmap as? BitmapDrawable)?.bitmap?.width)
                if (!thumbnailItem.selected) {
                    thumbnailItem.selected = true
                    (adapter.currentList[adapter.position] as EditDefaults).selected = false
                    adapter.notifyItemChanged(adapter.position)
                    adapter.notifyItemChanged(holder.layoutPosition)

                    adapter.position = holder.layoutPosition
                    val listener = adapter.listener
                    listener?.invoke(thumbnailItem)
                }
            }
        }
    }
}
