/*
 * Reacts to each tool selection. It hides every tool panel, hands the tool to the drawing view and
 * the mask frame, and then shows what that tool needs. IRIS opens a bottom sheet and resets to the
 * default tool, SHAPE opens a popup of shapes, and STYLE shows the style list and the angle
 * control for "motion". It is driven by the tool LiveData and also called directly by the
 * fragment's style-change listener. A null tool changes nothing.
 */
package com.caltabex.blurphoto.ui.edit

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow

import com.caltabex.blurphoto.R
import com.caltabex.blurphoto.data.Shape
import com.caltabex.blurphoto.data.Tool
import com.caltabex.blurphoto.databinding.ShapePopupViewBinding

import app.blur.edit.EditFragmentHolder
import app.blur.edit.IrisPathAdder

import util.dp

/**
 * Holds the fragment and calls its binding on every call, so it must only run while the fragment's
 * view exists.
 */
class EditFragmentToolObserver(private val fragment: EditFragment) : (Tool?) -> Unit {
    override fun invoke(tool: Tool?) {
        tool?.let {
            fragment.binding.apply {
                subFragmentBlurToolConfig.visibility = View.GONE
                subFragmentUnblurToolConfig.visibility = View.GONE
                invisibleBlurToolConfig.visibility = View.GONE
                subfragmentShapeToolConfig.visibility = View.GONE
                subfragmentStyleToolConfig.visibility = View.GONE
                // Every tool's title starts as its enum name; STYLE overwrites it with the current
                // mode.
                textToolTitle.text = it.name
                fragment.drawingImageView.toolMode = it
                frameImages.toolMode = it
                when (it) {
                    Tool.BLUR -> {
                        subFragmentBlurToolConfig.visibility = View.VISIBLE
                        invisibleBlurToolConfig.visibility = View.VISIBLE
                    }
                    Tool.ERASE -> {
                        subFragmentUnblurToolConfig.visibility = View.VISIBLE
                        invisibleBlurToolConfig.visibility = View.VISIBLE
                    }
                    Tool.IRIS -> {
                        // The sheet gets the drawing view's original bitmap. show() commits its
                        // transaction asynchronously, so presenter and irisHelper are set before
                        // the sheet is created.
                        val irisFragment = IrisFragment()
                        irisFragment.sourceBitmap = fragment.drawingImageView.originalBitmap
                        irisFragment.show(fragment.childFragmentManager, "ModalBottomSheet")
                        irisFragment.presenter = IrisPathAdder(fragment)
                        irisFragment.irisHelper = EditFragmentHolder(fragment)
                        // The tool bar returns to its default tool right after the sheet opens.
                        toolsViewFragmentEdit.selectDefaultTool()
                    }
                    Tool.SHAPE -> {
                        // A new popup is built each time SHAPE is observed.
                        val shapePopupWindow = PopupWindow(fragment.context)
                        shapePopupWindow.contentView =
                            fragment.layoutInflater.inflate(R.layout.shape_popup_view, null, false)
                        // The popup size is 200x148 dp converted to pixels.
                        val w = 200f.dp(fragment.requireContext()).toInt()
                        val h = 148f.dp(fragment.requireContext()).toInt()
                        shapePopupWindow.width = w
                        shapePopupWindow.height = h
                        shapePopupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        // The transparent background together with outside touches lets a tap
                        // outside close the popup; focusable lets it take key input.
                        shapePopupWindow.isOutsideTouchable = true
                        shapePopupWindow.isFocusable = true
                        val anchorBtn = toolsViewFragmentEdit.findViewById<View>(R.id.shape)
                        anchorBtn.width
                        // Centers the popup over the button and lifts it 12 dp above it. For
                        // example, a button at x=400 that is 120 px wide with a 550 px popup gives
                        // x = 400 - 275 + 60 = 185.
                        IntArray(2).apply {
                            anchorBtn.getLocationOnScreen(this)
                            Log.d(fragment.logTag, "updateShapeToolUi: ${contentToString()}")
                        }.apply {
                            // Show the popup centered above the shape tool button
                            shapePopupWindow.showAtLocation(
                                root, Gravity.NO_GRAVITY,
                                get(0) - w / 2 + anchorBtn.width / 2,
                                get(1) - h - 12f.dp(fragment.requireContext()).toInt()
                            )
                        }
                        // Each shape button calls applyShape, which dismisses this popup itself.
                        val popupShapeBinding = ShapePopupViewBinding.bind(shapePopupWindow.contentView)
                        popupShapeBinding.shapeCircle.setOnClickListener {
                            fragment.applyShape(shapePopupWindow, Shape.CIRCLE)
                        }
                        popupShapeBinding.shapeHeart.setOnClickListener {
                            fragment.applyShape(shapePopupWindow, Shape.HEART)
                        }
                        popupShapeBinding.shapeSquare.setOnClickListener {
                            fragment.applyShape(shapePopupWindow, Shape.SQUARE)
                        }
                        popupShapeBinding.shapeDoor.setOnClickListener {
                            fragment.applyShape(shapePopupWindow, Shape.DOOR)
                        }
                        popupShapeBinding.shapeStar.setOnClickListener {
                            fragment.applyShape(shapePopupWindow, Shape.STAR)
                        }
                        popupShapeBinding.shapeStamp.setOnClickListener {
                            fragment.applyShape(shapePopupWindow, Shape.STAMP)
                        }
                    }

                    // Hides undo and redo while the style list is open, and shows the angle
                    // control only for the "motion" mode.
                    Tool.STYLE -> {
                        subfragmentStyleToolConfig.visibility = View.VISIBLE
                        containerUndoRedo.visibility = View.GONE
                        textToolTitle.text = fragment.currentMode
                        if (fragment.currentMode == "motion") {
                            Log.d(fragment.logTag, "angleZoomView: visible")
                            angleZoomView.visibility = View.VISIBLE
                        } else {
                            Log.d(fragment.logTag, "angleZoomView: gone")
                            angleZoomView.visibility = View.GONE
                        }
                    }
                    else -> {}
                }
                // The blur-background button stays laid out but invisible while zooming.
                val isZoom = it == Tool.ZOOM
                buttonBlurBackground.visibility = if (isZoom) View.INVISIBLE else View.VISIBLE
                // Any tool other than STYLE restores undo and redo and hides the angle control,
                // which undoes the STYLE branch.
                if (it != Tool.STYLE) {
                    angleZoomView.visibility = View.GONE
                    containerUndoRedo.visibility = View.VISIBLE
                }
            }
        }
    }
}
