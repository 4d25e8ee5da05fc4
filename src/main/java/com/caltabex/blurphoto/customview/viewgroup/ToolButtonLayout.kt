package com.caltabex.blurphoto.customview.viewgroup

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.lifecycle.MutableLiveData
import app.blur.listener.ToolSelectListener
import com.caltabex.blurphoto.R
import com.caltabex.blurphoto.data.Tool

/** The editor's tool bar: one button per tool (zoom, blur, erase, shape, style, iris); [currentTool] follows the picked one. */
class ToolButtonLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val currentTool = MutableLiveData<Tool?>()

    init {
        inflate(context, R.layout.view_tool_buttons, this)
        children.forEachIndexed { index, button -> button.setOnClickListener(ToolSelectListener(this, index)) }
    }

    fun clearSelection() {
        children.forEach { it.isSelected = false }
    }

    /** Back to the first tool, zoom, as if its button were pressed. */
    fun selectDefaultTool() {
        getChildAt(0).performClick()
    }
}
