package com.caltabex.blurphoto.customview

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ThumbnailAdapter
import com.caltabex.blurphoto.customview.toolview.SlideToolConfigView
import model.EditDefaults
import viewsupport.ItemSpacingDecoration

/**
 * The style tool's panel: the styles' thumbnails (blur, motion, zoom, pixel, kuwahara) and an
 * intensity slider. Picking a style tells its name and hands its thumbnail on as the style's shader.
 */
class StyleToolConfigView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var onStyleChange: ((String, Any?) -> Unit)? = null
    private var onStyleIntensityChange: ((Float, View?) -> Unit)? = null
    private var onNewShader: ((Bitmap, View?) -> Unit)? = null
    val styleAdapter = ThumbnailAdapter()
    private val intensity = SlideToolConfigView(context, null)

    init {
        orientation = VERTICAL
        addView(intensity, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            addItemDecoration(ItemSpacingDecoration(context))
            adapter = styleAdapter
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // The thumbnail goes out first as the style's immediate picture; the style change then
        // starts the full-size rendering, which replaces it when done.
        styleAdapter.listener = { style: EditDefaults ->
            style.thumbnail?.let { onNewShader?.invoke(it, this) }
            onStyleChange?.invoke(style.id, style)
        }
        // The slider's 0..100 goes out on the 0..11 scale of the drawing view's style strength.
        intensity.onProgressChange = { progress: Any? -> onStyleIntensityChange?.invoke((progress as Int) * MAX_STRENGTH / 100, intensity) }
    }

    fun setOnStyleChange(listener: (String, Any?) -> Unit) {
        onStyleChange = listener
    }

    fun setOnStyleIntensityChange(listener: (Float, View?) -> Unit) {
        onStyleIntensityChange = listener
    }

    fun setOnNewShader(listener: (Bitmap, View?) -> Unit) {
        onNewShader = listener
    }

    /** Shows one thumbnail per style, in the order of [STYLES]; the first is picked. */
    fun setBitmapAndInitStyleList(bitmaps: List<Bitmap>) {
        val styles = STYLES.zip(bitmaps) { id, bitmap -> EditDefaults(id, bitmap) }
        styles.firstOrNull()?.selected = true
        styleAdapter.position = 0
        styleAdapter.submitList(styles)
    }

    companion object {
        val STYLES = listOf("blur", "motion", "zoom", "pixel", "kuwahara")
        private const val MAX_STRENGTH = 11f
    }
}
