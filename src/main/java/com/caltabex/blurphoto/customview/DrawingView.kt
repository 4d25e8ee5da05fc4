/*
 * Shows a photo that the user paints a mask on, and builds from that mask an image that is
 * filtered where the mask lies and unchanged elsewhere. setImageDrawable keeps the photo, renders
 * a filtered copy with GPUImage and creates a mask bitmap and a drawing bitmap at the photo's
 * size; later style changes replace the filtered copy. Blur and erase strokes are previewed in
 * view coordinates through bitmap shaders. On lift each stroke is stored in drawingOriginator's
 * history and drawn onto the mask in bitmap coordinates, and the drawing bitmap is rebuilt as the
 * photo with the mask's area cut out. Undo, redo, inversion, imported masks and shapes all go
 * through the history and drawToBuffer, which replays every step onto an emptied mask, and
 * composeImage lays the drawing bitmap over the filtered copy for export.
 */
package com.caltabex.blurphoto.customview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import androidx.navigation.findNavController

import com.caltabex.blurphoto.R
import com.caltabex.blurphoto.data.Tool
import com.caltabex.blurphoto.ui.save.SaveFragment

import drawing.DrawingOriginator

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.PixelBuffer
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.File

import shape.ShapePathManager

import util.dp
import v4.DrawnPathData
import viewsupport.DrawGestureListener
import v4.StrokeStyle

/**
 * Works in two coordinate spaces. Touch points, previews and shape paths are in view coordinates,
 * while the mask, the drawing bitmap and each step's bufferPath are in the photo's pixels;
 * initialMatrix maps one way and imageMatrix the other. Only a BitmapDrawable can be set, because
 * setImageDrawable casts to it and any other kind throws ClassCastException.
 */
class DrawingView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {

    /**
     * Set as the canvas matrix for everything onDraw draws, after the clip is applied; it starts
     * as the identity.
     */
    val mMatrix = Matrix()
    /**
     * Name of the last style passed to changeStyle; "zoom" is the only value that onDraw and
     * onTouchEvent treat specially, by showing and dragging the zoom icon.
     */
    var currentStyle = "blur"
    // Callback only for zoom-type styles
    var onStyleZoomPointChange: ((strength: Float, zoomPoint: PointF) -> Unit)? = null
    /**
     * Called on every lift in the zoom style, whether or not the icon was dragged, with the same
     * zoomPoint object that drags keep updating.
     */
    var onZoomPointActionUp: ((zoomPoint: PointF) -> Unit)? = null
    /** The zoom point, as fractions of the image's width and height. */
    private val zoomPoint = PointF(0.5f, 0.5f)

    // helper
    private val whitePaint : Paint
    private val yellowPaint : Paint
    private val baseWidth: Float = 384f
    private val baseHeight: Float = 384f
    /**
     * Set by updateShapeCenter to the middle of the padded shape bounds.
     */
    private val centerPoint = PointF()
    /**
     * True from ACTION_DOWN to ACTION_UP of a blur or erase stroke; onDraw shows the stroke
     * preview and the brush circle only while it is set.
     */
    private var drawing = false
    @JvmField
    val logTag = "DrawingView"
    /**
     * The photo's own bitmap, taken from the drawable. Every recompose draws it with SRC_OUT
     * against the mask, and fillCanvasWithBitmap sizes its rectangle from it, so both need it to
     * be non-null.
     */
    @JvmField
    var originalBitmap: Bitmap? = null
    /**
     * The filtered copy of the photo. It is the source of the preview shader for blur strokes and
     * shapes and the bottom layer in composeImage, and it is replaced by changeStyle,
     * changeShaderPaint and updateShader.
     */
    var blurBitmap: Bitmap? = null
    /**
     * The photo with the blurred area cut out: opaque photo pixels where the mask is empty,
     * transparent where it is full. onDraw shows it, and composeImage lays it on top of the
     * filtered copy.
     */
    var drawingBitmap: Bitmap? = null
    @JvmField
    var drawingCanvas: Canvas? = null
    private var defaultHardness = 50
    /**
     * Last touch point of the stroke in progress, in view coordinates; onDraw centres the brush
     * circle on it.
     */
    val pointx = PointF()
    /**
     * Centre of the brush circle drawn while previewBrush is true, in view coordinates.
     */
    val previewBrushPoint = PointF()
    /**
     * Fill paint of the brush circle for blur strokes; its width, hardness and alpha follow the
     * blur brush setters.
     */
    var greenBlurPaint: Paint
    /**
     * Fills shapes with the filtered image through previewBlurBitmapShader. Its alpha is the style
     * strength and its mask filter the shape hardness, and drawToBuffer copies it to draw shape
     * steps onto the mask.
     */
    var shapePaint: Paint
    /**
     * Fill paint of the brush circle for erase strokes, set up like greenBlurPaint but red and
     * sized from unBlurStrokeSize.
     */
    var redUnBlurPaint: Paint
    /**
     * History of steps. It is lateinit, so reading it before it is set throws
     * UninitializedPropertyAccessException; setImageDrawable avoids this with its isInitialized
     * check, but stroke lifts and undo do not.
     */
    lateinit var drawingOriginator: DrawingOriginator

    // Touch handling
    private var currentStroke: DrawnPathData? = null
    /** Told whether something can be undone, after each change of the history. */
    var onUndoableChange: ((Boolean) -> Unit)? = null
    /** Told whether something can be redone, after each change of the history. */
    var onRedoableChange: ((Boolean) -> Unit)? = null

    // App logic
    var toolMode = Tool.ZOOM
        set(value) {
            // Style mode, which shows the zoom icon, is on only for Tool.STYLE. postInvalidate
            // only queues a redraw, so the redraw runs after field is set below.
            styleMode = value == Tool.STYLE
            postInvalidate()
            field = value
        }

    /**
     * The initializer sets the backing field without running this setter, which matters because
     * blurStrokePaint is assigned only in the second init block. The preview paint works in view
     * coordinates and takes the value as is, while the mask and circle paints take
     * value/scaleFactor; with scaleFactor fixed at 1, a value of 120 gives 120 to all three.
     */
    var strokeSize = 225f
        set(value) {
            val msg = "set paint Stoke size: $value"
            Log.d(logTag, msg)
            val ub = this.previewBlurPaint
            ub.strokeWidth = value
            val gpb = blurStrokePaint
            gpb.strokeWidth = value/scaleFactor
            greenBlurPaint.strokeWidth = value/scaleFactor
            Log.d(logTag, "previewBlurPaint size: ${ub.strokeWidth}")
            Log.d(logTag, "previewBlurPaint size: ${greenBlurPaint.strokeWidth}")
            field = value
        }

    var hardnessSize = 50
        set(value) {
            val gpb = blurStrokePaint
            val bmb = previewBlurPaint
            // Hardness maps to a blur radius of 100 - value, so 50 softens the edge by 50 px and
            // 90 by 10 px. At 100 or more the filter is removed for a hard edge, which also keeps
            // the radius positive, as BlurMaskFilter requires.
            bmb.maskFilter = if (value < 100) {
                BlurMaskFilter((100 - value).toFloat(), BlurMaskFilter.Blur.NORMAL)
            } else {
                null
            }
            // The paint that writes the stroke onto the mask gets the same radius, so the stored
            // mask matches what the preview showed.
            gpb.maskFilter = if (value < 100) {
                BlurMaskFilter((100 - value).toFloat(), BlurMaskFilter.Blur.NORMAL)
            } else {
                null
            }
            greenBlurPaint.maskFilter = if (value < 100) {
                BlurMaskFilter((100 - value).toFloat(), BlurMaskFilter.Blur.NORMAL)
            } else {
                null
            }
            field = value
        }

    var opacity = 100f
        set(value) {
            val gpb = blurStrokePaint
            val bmb = previewBlurPaint
            // Converts a percent to an alpha: 50 gives (0.5 * 255).toInt() = 127, anything above
            // 100 is capped at 255, and zero or below gives alpha 1 rather than 0. drawToBuffer
            // repeats this formula when it replays a step's stored opacity.
            val finalOpacity: Int = if (value <= 0) 1 else {
                (Math.min(value / 100f, 1f) * 255).toInt()
            }
            bmb.alpha = finalOpacity
            gpb.alpha = finalOpacity
            greenBlurPaint.alpha = finalOpacity
            field = value
        }

    var unBlurStrokeSize = 225f
        set(value) {
            val msg = "set unblur paint Stoke size: $value"
            Log.d(logTag, msg)
            // Mirrors strokeSize for the erase brush: the view-space preview paint takes the value
            // as is, while the mask eraser and the circle take value/scaleFactor.
            previewOriginalPaint.strokeWidth = value
            val gpb = unBlurEraserPaint
            gpb.strokeWidth = value/scaleFactor
            redUnBlurPaint.strokeWidth = value/scaleFactor
            field = value
        }

    var unBlurHardnessSize = 50
        set(value) {
            val gpb = unBlurEraserPaint
            val ub = previewOriginalPaint
            // Uses the same hardness rule as the blur brush: radius 100 - value below 100, and no
            // filter from 100 up.
            ub.maskFilter = if (value < 100) {
                BlurMaskFilter((100 - value).toFloat(), BlurMaskFilter.Blur.NORMAL)
            } else {
                null
            }
            gpb.maskFilter = if (value < 100) {
                BlurMaskFilter((100 - value).toFloat(), BlurMaskFilter.Blur.NORMAL)
            } else {
                null
            }
            redUnBlurPaint.maskFilter = if (value < 100) {
                BlurMaskFilter((100 - value).toFloat(), BlurMaskFilter.Blur.NORMAL)
            } else {
                null
            }
            field = value
        }

    var unBlurOpacity = 100f
        set(value) {
            val gpb = unBlurEraserPaint
            val ub = previewOriginalPaint
            // Uses the same percent-to-alpha rule as opacity: 100 gives 255 and 0 gives 1.
            val finalOpacity: Int = if (value <= 0) 1 else {
                (Math.min(value / 100f, 1f) * 255).toInt()
            }
            ub.alpha = finalOpacity
            gpb.alpha = finalOpacity
            redUnBlurPaint.alpha = finalOpacity
            field = value
        }

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so this block runs
     * before the second init block. Only the properties declared above it, such as strokeSize,
     * unBlurStrokeSize and defaultHardness, are ready here.
     */
    init {
        // white
        whitePaint = Paint().apply {
            color = Color.WHITE
            flags = Paint.ANTI_ALIAS_FLAG
            isAntiAlias = true
            isDither = true
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.FILL
        }
        // yellow
        yellowPaint = Paint().apply {
            color = Color.YELLOW
            flags = Paint.ANTI_ALIAS_FLAG
            isAntiAlias = true
            isDither = true
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.FILL
        }

        // Starts at full width with a 50 px soft edge, which matches the initial hardness of 50
        // (100 - 50).
        greenBlurPaint = Paint().apply {
            strokeWidth = strokeSize
            setARGB(255, 0, 255, 0)
            flags = Paint.ANTI_ALIAS_FLAG
            isAntiAlias = true
            isDither = true
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.FILL
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
            maskFilter = BlurMaskFilter(50f, BlurMaskFilter.Blur.NORMAL)
        }
        // Uses the FILL style, so strokeWidth has no effect on shapes. The mask filter radius is
        // hardness * 0.6, so 50 gives 30 px; the shader is attached later in setBitmapShader.
        shapePaint = Paint().apply {
            strokeWidth = strokeSize
            setARGB(255, 255, 0, 0)
            flags = Paint.ANTI_ALIAS_FLAG
            isAntiAlias = true
            isDither = true
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.FILL
            maskFilter = BlurMaskFilter(defaultHardness * 0.6f, BlurMaskFilter.Blur.NORMAL)
        }
        val outlinePaint = Paint().apply {
            this.strokeWidth = 2f.dp(context)
            this.color = resources.getColor(R.color.black90, context.theme)
            flags = Paint.ANTI_ALIAS_FLAG
            isAntiAlias = true
            isDither = true
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            this.style = Paint.Style.STROKE
        }
        val redLightPaint = Paint().apply {
            strokeWidth = 2f
            this.color = resources.getColor(android.R.color.holo_red_light,context.theme)
            flags = Paint.ANTI_ALIAS_FLAG
            isAntiAlias = true
            isDither = true
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.FILL
        }
        val strokeUnBlurPaint = Paint().apply {
            strokeWidth = 2f
            this.color = resources.getColor(android.R.color.holo_green_light,context.theme)
            flags = Paint.ANTI_ALIAS_FLAG
            isAntiAlias = true
            isDither = true
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.STROKE
        }
        val whitePrim = Paint().apply {
            this.color = Color.WHITE
            flags = Paint.ANTI_ALIAS_FLAG
            isAntiAlias = true
            isDither = true
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.FILL
        }
        // Use style blue
        val bluePrim = Paint().apply {
            this.color = resources.getColor(R.color.blue_primary,context.theme)
            flags = Paint.ANTI_ALIAS_FLAG
            isAntiAlias = true
            isDither = true
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.FILL
        }
        // Starts like greenBlurPaint, with full erase width and the same 50 px soft edge.
        redUnBlurPaint = Paint().apply {
            strokeWidth = unBlurStrokeSize
            setARGB(255, 255, 0, 0)
            flags = Paint.ANTI_ALIAS_FLAG
            isAntiAlias = true
            isDither = true
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.FILL
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
            maskFilter = BlurMaskFilter(50f, BlurMaskFilter.Blur.NORMAL)
        }
    }

    // Paint for rendering buffer
    private val blurStrokePaint: Paint
    /**
     * Draws the area of an isMask step onto a mask that was first filled black. Its colour is
     * transparent and SRC_IN writes the source scaled by the destination alpha, so the covered
     * area becomes transparent, with a 125 px soft edge.
     */
    @JvmField
    val maskPaint: Paint
    /**
     * Used for gradient steps on a mask that was first filled black. Under SRC_IN the result keeps
     * the source's alpha where the mask is opaque, so a shader running from transparent to black
     * yields a mask ramp. drawToBuffer changes its colour and shader, so after a replay it holds
     * the settings of the last gradient drawn.
     */
    @JvmField
    val clearPaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.FILL
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    }
    private val unBlurEraserPaint: Paint
    val originalGPUImage: GPUImage

    // Scaling
    private val scaleFactor = 1f

    /**
     * Has the photo's size, and its alpha marks where the filtered image shows, from 0 for none to
     * 255 for full. Strokes, shapes and replays draw on it through maskCanvas in bitmap
     * coordinates.
     */
    @JvmField
    var maskBitmap: Bitmap? = null
    @JvmField
    var maskCanvas: Canvas? = null
    /**
     * SRC replaces the view's pixels with drawingBitmap's, transparent ones included, instead of
     * blending over what was drawn before.
     */
    val drawMaskedBitmapPaint : Paint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
    }
    /**
     * On-screen rectangle of the image, set by updateDrawingRect; onDraw clips to it so previews
     * and shapes do not show outside the picture.
     */
    private val clipRect: Rect = Rect()
    val redPaint = Paint().apply {
        setARGB(100, 255,0,0)
    }
    /**
     * While true, onDraw draws a circle at previewBrushPoint with the size and paint of the
     * current brush: the blur brush for Tool.BLUR and the erase brush for any other tool.
     */
    var previewBrush = false

    // Shape mode
    // center point of the Shape
    var center = PointF()

    // Translation (drag) support
    var translateX = 0f
    var translateY = 0f

    /**
     * Maps view coordinates to bitmap coordinates for stroke and shape paths; setImageDrawable
     * sets it to the negated image offset.
     */
    private var initialMatrix = Matrix()

    val point = PointF()
    val pointOnImage = PointF()
    private val shapeBoundTmp = RectF()
    private val shapeBoundTmp2 = RectF()
    val shapeBound = RectF()

    // Touch support
    var zoomIconTouch = false
    val initZoomIconTouch = PointF()
    val zoomIconMatrix = Matrix()

    /**
     * Places both bitmaps in drawToBuffer's recompose. It starts as the identity, like the new
     * Matrix() used in the recompose after a stroke.
     */
    val bufferBitmapMatrix: Matrix = Matrix()

    // Previews
    lateinit var previewBlurBitmapShader: BitmapShader
    /**
     * Shader over the photo for the erase preview, so an erase stroke shows the photo itself along
     * its path, placed by imageMatrix.
     */
    private lateinit var previewOriginalShader: BitmapShader
    /**
     * Stroke paint for the blur preview; its shader shows the filtered image along the path, so
     * the user sees the result before lifting the finger.
     */
    val previewBlurPaint: Paint
    private val previewOriginalPaint: Paint
    var pixelBuffer: PixelBuffer? = null
    val dragAndZoomMatrix = Matrix()
    val gestureDetector = GestureDetector(context, DrawGestureListener(1, this))

    // Style mode
    private var styleMode = false
    // Zoom
    private val zoomPath = Path()
    /**
     * Bounds of zoomPath in view coordinates, recomputed after every transform; an ACTION_DOWN
     * inside them starts a drag.
     */
    private val zoomBounds = RectF()
    /**
     * Centre of the zoom icon, converted into zoomPoint as the icon moves; onDraw marks it with a
     * yellow dot.
     */
    private val zoomCenter = PointF()

    // A holder for the currently-editable path
    var newShape = Path()
    /**
     * Supplies the preset outlines that the set...Shape methods copy into newShape.
     */
    private val shapePaths = ShapePathManager()
    /**
     * Holds the shape bounds grown by paddingShapeBound on every side, set by updateShapeBounds.
     */
    val rectangleShapeBound = RectF()
    val paddingShapeBound = 20f
    var viewScale = 1f

    /**
     * Runs after the first init block and the fields declared between them; this block builds the
     * paints that write to the mask and the two preview paints.
     */
    init {
        // Writes blur strokes onto the mask. An opaque white stroke under the default SRC_OVER
        // adds mask alpha, with the initial 50 px soft edge.
        blurStrokePaint = Paint().apply {
            strokeWidth = strokeSize
            setARGB(255, 255, 255, 255)
            flags = Paint.ANTI_ALIAS_FLAG
            isAntiAlias = true
            isDither = true
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.STROKE
            maskFilter = BlurMaskFilter(50f, BlurMaskFilter.Blur.NORMAL)
        }
        maskPaint = Paint().apply {
            strokeWidth = 2f
            color = Color.TRANSPARENT
            flags = Paint.ANTI_ALIAS_FLAG
            isAntiAlias = true
            isDither = true
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.FILL
            maskFilter = BlurMaskFilter(125f, BlurMaskFilter.Blur.NORMAL)
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        }
        // DST_OUT scales the mask's alpha by one minus the stroke's alpha, so an opaque stroke
        // removes the mask entirely and a stroke at alpha 127 roughly halves it.
        unBlurEraserPaint = Paint().apply {
            strokeWidth = unBlurStrokeSize
            setARGB(255, 255, 255, 255)
            flags = Paint.ANTI_ALIAS_FLAG
            isAntiAlias = true
            isDither = true
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.STROKE
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
            maskFilter = BlurMaskFilter(50f, BlurMaskFilter.Blur.NORMAL)
        }

        this.originalGPUImage = GPUImage(context)
        // With its own hardware layer, the view's transfer modes, such as the SRC drawing in
        // onDraw, act only on the view's layer and not on what lies beneath it in the window.
        this.setLayerType(LAYER_TYPE_HARDWARE, null)

        previewBlurPaint = Paint().apply {
            strokeWidth = strokeSize
            flags = Paint.ANTI_ALIAS_FLAG
            isAntiAlias = true
            isDither = true
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.STROKE
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
            maskFilter = BlurMaskFilter(50f, BlurMaskFilter.Blur.NORMAL)
        }

        this.previewOriginalPaint = Paint().apply {
            strokeWidth = unBlurStrokeSize
            flags = Paint.ANTI_ALIAS_FLAG
            isAntiAlias = true
            isDither = true
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.STROKE
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
            maskFilter = BlurMaskFilter(50f, BlurMaskFilter.Blur.NORMAL)
        }
    }


    /** Style renderings, one at a time. */
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    private val styleRendering = Dispatchers.Default.limitedParallelism(1)

    // apply a gpu filter and refresh the blur preview
    fun changeStyle(style: String, c: GPUImageFilter) {
        // Filtering runs off the UI thread, one rendering at a time in the order asked; the view's
        // state is replaced on the UI thread, so the last style asked is the one shown.
        CoroutineScope(Dispatchers.Main).launch {
            Log.d(logTag, "changeStyle: $style, $c")
            // Set before filtering starts, so onDraw and onTouchEvent switch to the new style's
            // behaviour at once while the preview still shows the previous filter.
            currentStyle = style

            // setFilter and bitmapWithFilterApplied run together on the single-thread dispatcher,
            // so a second call cannot swap the filter between them.
            blurBitmap = withContext(styleRendering) {
                originalGPUImage.setFilter(c)
                originalGPUImage.bitmapWithFilterApplied
            }

            // update the preview shader
            previewBlurBitmapShader = BitmapShader(
                blurBitmap!!,
                Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP
            ).apply {
                // The local matrix is the image matrix, so the shader's pixels land on the
                // displayed image in view coordinates, where the preview strokes and shapes are
                // drawn.
                setLocalMatrix(imageMatrix)
            }
            previewBlurPaint.shader = previewBlurBitmapShader
            shapePaint.shader = previewBlurBitmapShader
            // Only the zoom style gets an icon. For any other style, zoomPath keeps whatever it
            // last held, and onDraw does not draw it.
            if (style == "zoom") {
                // reset path
                zoomPath.apply {
                    reset()
                    // The outline is written in its own small units and is resized and moved
                    // below, so these coordinates only set its form.
                    moveTo(19f, 0.0404053f)
                    cubicTo(19.8284f, 0.0404053f, 20.5f, 0.711978f, 20.5f, 1.54041f)
                    lineTo(20.5f, 2.1768f)
                    cubicTo(28.6306f, 2.8923f, 35.1077f, 9.36924f, 35.8233f, 17.4999f)
                    lineTo(36.4594f, 17.4999f)
                    cubicTo(37.2879f, 17.4999f, 37.9594f, 18.1714f, 37.9594f, 18.9999f)
                    cubicTo(37.9594f, 19.8283f, 37.2879f, 20.4999f, 36.4594f, 20.4999f)
                    lineTo(35.8233f, 20.4999f)
                    cubicTo(35.1078f, 28.6306f, 28.6307f, 35.1077f, 20.5f, 35.8232f)
                    lineTo(20.5f, 36.4593f)
                    cubicTo(20.5f, 37.2878f, 19.8284f, 37.9593f, 19.0f, 37.9593f)
                    cubicTo(18.1716f, 37.9593f, 17.5f, 37.2878f, 17.5f, 36.4593f)
                    lineTo(17.5f, 35.8232f)
                    cubicTo(9.36937f, 35.1076f, 2.89242f, 28.6305f, 2.17692f, 20.4999f)
                    lineTo(1.54053f, 20.4999f)
                    cubicTo(0.7121f, 20.4999f, 0.0405273f, 19.8283f, 0.0405273f, 18.9999f)
                    cubicTo(0.0405273f, 18.1714f, 0.7121f, 17.4999f, 1.54053f, 17.4999f)
                    lineTo(2.17694f, 17.4999f)
                    cubicTo(2.89256f, 9.36933f, 9.36945f, 2.89244f, 17.5f, 2.17682f)
                    lineTo(17.5f, 1.54041f)
                    cubicTo(17.5f, 0.711978f, 18.1716f, 0.0404053f, 19.0f, 0.0404053f)
                    moveTo(17.5f, 5.19118f)
                    cubicTo(11.0277f, 5.88628f, 5.8864f, 11.0276f, 5.1913f, 17.4999f)
                    lineTo(6.67566f, 17.4999f)
                    cubicTo(7.50409f, 17.4999f, 8.17566f, 18.1714f, 8.17566f, 18.9999f)
                    cubicTo(8.17566f, 19.8283f, 7.50409f, 20.4999f, 6.67566f, 20.4999f)
                    lineTo(5.19127f, 20.4999f)
                    cubicTo(5.88626f, 26.9723f, 11.0276f, 32.1137f, 17.5f, 32.8088f)
                    lineTo(17.5f, 31.3242f)
                    cubicTo(17.5f, 30.4958f, 18.1716f, 29.8242f, 19.0f, 29.8242f)
                    cubicTo(19.8284f, 29.8242f, 20.5f, 30.4958f, 20.5f, 31.3242f)
                    lineTo(20.5f, 32.8088f)
                    cubicTo(26.9725f, 32.1138f, 32.114f, 26.9724f, 32.809f, 20.4999f)
                    lineTo(31.3243f, 20.4999f)
                    cubicTo(30.4959f, 20.4999f, 29.8243f, 19.8283f, 29.8243f, 18.9999f)
                    cubicTo(29.8243f, 18.1714f, 30.4959f, 17.4999f, 31.3243f, 17.4999f)
                    lineTo(32.8089f, 17.4999f)
                    cubicTo(32.1138f, 11.0275f, 26.9724f, 5.88614f, 20.5f, 5.19115f)
                    lineTo(20.5f, 6.67554f)
                    cubicTo(20.5f, 7.50397f, 19.8284f, 8.17554f, 19.0f, 8.17554f)
                    cubicTo(18.1716f, 8.17554f, 17.5f, 7.50397f, 17.5f, 6.67554f)
                    lineTo(17.5f, 5.19118f)
                }
                // scale the icon to 100 px wide
                val scaleMatrix = Matrix()
                val iconBounds = RectF()
                zoomPath.computeBounds(iconBounds, false)
                // Both axes use the width, which keeps the icon's proportions; an outline 40 units
                // wide is scaled by 2.5 in both x and y.
                scaleMatrix.setScale(100f / iconBounds.width(), 100f / iconBounds.width(), 0f, 0f)
                zoomPath.transform(scaleMatrix)
                zoomPath.computeBounds(zoomBounds, false)
                // Set to the view centre, which is where the translation below puts the icon's
                // centre.
                zoomCenter.set(width / 2f, height / 2f)
                // move the icon to the middle of the view
                val centerMatrix = Matrix()
                // Moves the centre of the icon's bounds to the view centre; with bounds left 0 and
                // width 100 in a 1080-wide view, the shift in x is 540 - 50 = 490.
                centerMatrix.setTranslate(
                    width / 2f - (zoomBounds.width() / 2f + zoomBounds.left),
                    height / 2f - (zoomBounds.height() / 2f + zoomBounds.top)
                )
                zoomPath.transform(centerMatrix)
                // Bounds are taken again after the move, so hit-testing in onTouchEvent uses the
                // icon's drawn position.
                zoomPath.computeBounds(zoomBounds, false)
                invalidate()
            }
        }
    }


    /**
     * super.onDraw is not called, so the drawable itself is never drawn and drawingBitmap stands
     * in for it. The layers are drawn in this order, each over the previous one: the drawing
     * bitmap, the stroke preview, the shape, the zoom icon and the brush preview.
     */
    override fun onDraw(canvas: Canvas) {
        // The clip is set before save, so the restore below keeps it; it lasts only for this draw
        // pass.
        canvas.clipRect(clipRect)
        canvas.save()
        canvas.setMatrix(mMatrix)

        // 1. background
        drawingBitmap?.let {
            // drawingBitmap is in bitmap coordinates; imageMatrix places it where the drawable
            // would appear.
            canvas.drawBitmap(it, imageMatrix, drawMaskedBitmapPaint)
        }
        // 2. current stroke
        if (drawing) {
            currentStroke?.let {
                val isBlur = it.isBlur
                // The path is in view coordinates, and the paint's shader shows the filtered image
                // along it for blur or the photo for erase.
                val p = if (isBlur) previewBlurPaint else previewOriginalPaint
                canvas.drawPath(it.path, p)
                // The circle's radius is half the brush size, so a size of 225 gives a radius of
                // 112.5.
                canvas.drawCircle(
                    pointx.x,
                    pointx.y,
                    if(isBlur) strokeSize/2 else unBlurStrokeSize/2,
                    if (isBlur) greenBlurPaint else redUnBlurPaint
                )
            }
        }
        //draw final shape
        canvas.drawPath(newShape, shapePaint)
        // 3. style preview
        if (styleMode) {
            when (currentStyle) {
                "zoom" -> {
                    canvas.drawPath(zoomPath, whitePaint)
                    canvas.drawCircle(zoomCenter.x, zoomCenter.y, 10f, yellowPaint)
                }
                else -> {}
            }
        }
        if (previewBrush) {
            val cx = previewBrushPoint.x
            val cy = previewBrushPoint.y
            // Any tool other than Tool.BLUR shows the erase brush's size and paint.
            canvas.drawCircle(cx, cy, if(toolMode == Tool.BLUR) strokeSize/2 else unBlurStrokeSize /2, if(toolMode == Tool.BLUR) greenBlurPaint else redUnBlurPaint)
        }
        canvas.restore()
    }

    /**
     * Returns whether the event is consumed. Blur and erase always consume it, the style tool
     * consumes it only for zoom, and ZOOM consumes it without acting. MOVE, SHAPE and IRIS return
     * false, and MINE defers to ImageView.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no drawable nothing is consumed, so no stroke can start before an image is set; the
        // drawable also supplies the size used for the zoom point.
        val d = drawable ?: return false
        val touchX = event.x
        val touchY = event.y

        return when (toolMode) {
            Tool.MINE -> {
                super.onTouchEvent(event)
            }

            Tool.BLUR -> {
                when (event.actionMasked) {
                    // A new stroke keeps two paths: the display path in view coordinates for the
                    // preview, and the buffer path in bitmap coordinates for the mask.
                    MotionEvent.ACTION_DOWN -> {
                        drawing = true
                        val displayPath = Path()
                        val bufferPath = Path()
                        point.x = touchX
                        point.y = touchY

                        // The step records the mask paint's current width, hardness and opacity,
                        // so a replay rebuilds this stroke as drawn even after the sliders change.
                        val style = StrokeStyle(strokeWidth = blurStrokePaint.strokeWidth, hardness = hardnessSize, opacity = opacity)
                        currentStroke = DrawnPathData(
                            path = displayPath, bufferPath = bufferPath, isBlur = true, style = style, isImage = false,
                            isGradient = false,
                            isShape = false
                        )
                        // moveTo followed by lineTo to the same point makes a zero-length segment,
                        // which a round cap draws as a dot, so a tap without movement still leaves
                        // a mark.
                        displayPath.moveTo(touchX, touchY)
                        displayPath.lineTo(touchX, touchY)
                        // transform with a destination overwrites bufferPath with the mapped copy
                        // and leaves displayPath in view coordinates.
                        displayPath.transform(initialMatrix, bufferPath)
                        pointx.x = touchX
                        pointx.y  = touchY
                    }

                    MotionEvent.ACTION_MOVE -> {
                        // update the cursor for the preview
                        currentStroke?.let {
                            val bp = it.path
                            bp.lineTo(touchX, touchY)
                            // The whole display path is mapped again on each move, so bufferPath
                            // always holds the full stroke in bitmap coordinates.
                            bp.transform(initialMatrix, it.bufferPath)
                        }
                        pointx.x  = touchX
                        pointx.y = touchY
                    }

                    MotionEvent.ACTION_UP -> {
                        // The step joins the history before it is drawn; a stroke cancelled
                        // earlier is null here and adds nothing.
                        currentStroke?.let { drawingOriginator.addPath(it, false) }
                        // write blur mask as a normal line segment
                        currentStroke?.bufferPath?.let {
                            // Only this stroke is drawn onto the existing mask, rather than
                            // replaying the history as undo does. The paint has the same settings
                            // the step recorded, so both routes give the same mask.
                            maskCanvas?.drawPath(it, blurStrokePaint)
                        }
                        // recompose the drawing bitmap from the mask and the original
                        drawingCanvas?.drawBitmap(maskBitmap!!, Matrix(), Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC) })
                        // After SRC has copied the mask in, SRC_OUT writes the photo scaled by one
                        // minus the mask's alpha. A pixel with mask alpha 255 ends transparent,
                        // one with 0 ends as the photo, and one with 128 ends as the photo at
                        // about half alpha.
                        drawingCanvas?.drawBitmap(originalBitmap!!, Matrix(), Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT) })

                        // Turning drawing off hides the preview; currentStroke stays set but is no
                        // longer drawn.
                        drawing = false
                        // Listeners learn after each committed stroke whether undo and redo are possible.
                        onUndoableChange?.invoke(this.drawingOriginator.canUndo())
                        onRedoableChange?.invoke(this.drawingOriginator.canRedo())
                    }

                    MotionEvent.ACTION_CANCEL -> {
                        // The stroke in progress joins the history only on ACTION_UP, so a
                        // cancel (a second finger starts a pinch) drops just that stroke.
                        currentStroke = null
                    }
                }
                postInvalidate()
                true
            }

            // Follows the same flow as Tool.BLUR, with isBlur false and the erase brush's
            // settings; on lift the stroke removes mask alpha instead of adding it.
            Tool.ERASE -> {
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        drawing = true
                        val displayPath = Path()
                        val bufferPath = Path()
                        val style = StrokeStyle(strokeWidth = unBlurEraserPaint.strokeWidth, hardness = unBlurHardnessSize, opacity = unBlurOpacity)

                        currentStroke = DrawnPathData(
                            path =  displayPath,
                            bufferPath = bufferPath,
                            isBlur =  false,
                            style = style,
                            isImage = false,
                            isGradient = false,
                            isShape = false
                        )
                        displayPath.moveTo(touchX, touchY)
                        displayPath.lineTo(touchX, touchY)
                        displayPath.transform(initialMatrix, bufferPath)
                        pointx.x  = touchX
                        pointx.y = touchY
                    }

                    MotionEvent.ACTION_MOVE -> {
                        // update the cursor for the preview
                        currentStroke?.let {
                            val bp = it.path
                            bp.lineTo(touchX, touchY)
                            bp.transform(initialMatrix, it.bufferPath)
                        }
                        pointx.x  = touchX
                        pointx.y = touchY
                    }

                    MotionEvent.ACTION_UP -> {
                        currentStroke?.let { drawingOriginator.addPath(it, false) }
                        // erase the stroke from the blur mask
                        currentStroke?.bufferPath?.let {
                            // DST_OUT lowers the mask's alpha under the stroke, so the photo
                            // returns there in the recompose below.
                            maskCanvas?.drawPath(it, unBlurEraserPaint)
                        }
                        // recompose the drawing bitmap from the mask and the original
                        drawingCanvas?.drawBitmap(maskBitmap!!, Matrix(), Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC) })
                        drawingCanvas?.drawBitmap(originalBitmap!!, Matrix(), Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT) })
                        drawing = false
                        onUndoableChange?.invoke(this.drawingOriginator.canUndo())
                        onRedoableChange?.invoke(this.drawingOriginator.canRedo())
                    }

                    MotionEvent.ACTION_CANCEL -> {
                        currentStroke = null
                    }
                }
                postInvalidate()
                true
            }

            // These tools take no events here; returning false leaves the gesture unconsumed by
            // this view.
            Tool.MOVE, Tool.SHAPE, Tool.IRIS -> {
                false
            }

            Tool.STYLE -> {
                // Only the zoom style reacts to touch; with any other style the event is left
                // unconsumed.
                if (currentStyle == "zoom") {
                    when (event.actionMasked) {
                        MotionEvent.ACTION_DOWN -> {
                            // A drag starts only when the press lands inside the icon's bounds.
                            if (zoomBounds.contains(touchX, touchY)) {
                                // zoom icon is pressed
                                zoomIconTouch = true
                                this.initZoomIconTouch.set(touchX, touchY)
                            }
                        }
                        MotionEvent.ACTION_UP -> {
                            zoomIconTouch = false
                            onZoomPointActionUp?.invoke(zoomPoint)
                        }
                        MotionEvent.ACTION_MOVE -> {
                            if (zoomIconTouch) {
                                // Passes the movement since the last event; applyZoomDrag then
                                // stores the current point as the new base, so the icon follows
                                // the finger step by step.
                                applyZoomDrag(touchX - this.initZoomIconTouch.x, touchY - this.initZoomIconTouch.y, touchX, touchY)
                                val rawPoint = PointF(zoomCenter.x, zoomCenter.y)
                                val imageMatrixValues = FloatArray(9)
                                imageMatrix.getValues(imageMatrixValues)
                                val transX = imageMatrixValues[Matrix.MTRANS_X]
                                val transY = imageMatrixValues[Matrix.MTRANS_Y]
                                // Takes the image's offset off the icon centre and divides by the
                                // drawable's size to get a fraction of the image. With an offset
                                // of (0, 100), a 1000 x 800 drawable and the icon centre at (500,
                                // 500), the result is (0.5, 0.5).
                                val xPct = (rawPoint.x-transX) / d.bounds.right
                                val yPct = (rawPoint.y-transY) / d.bounds.bottom
                                val msg = "calculatePercentOnImage: x/y = ${xPct}/${yPct}"
                                Log.d(logTag, msg)
                                zoomPoint.set(xPct, yPct)
                                // The strength passed along is currentSeekBarValue, on its 0..255
                                // scale.
                                onStyleZoomPointChange?.invoke(currentSeekBarValue, zoomPoint)
                                invalidate()
                            }
                        }
                    }
                    true
                } else {
                    false
                }
            }

            // The event is consumed without any action, so a press in this tool does nothing in
            // this view.
            Tool.ZOOM -> {
                true
            }
        }
    }

    /**
     * Allocates the mask and drawing bitmaps at the photo's pixel size and builds both preview
     * shaders. blurBitmap must be set before the call, since its shader is built with !!. Each
     * call replaces the mask, so earlier mask content is gone until a replay.
     */
    private fun setBitmapShader(drawable: Drawable) {
        // 1. get bitmap
        val bmp = (drawable as BitmapDrawable).bitmap
        // 2. Create mask bitmap
        maskBitmap = Bitmap.createBitmap(bmp.width, bmp.height, Bitmap.Config.ARGB_8888)
        maskCanvas = Canvas(maskBitmap!!)

        // 3. Create drawing bitmap
        drawingBitmap = Bitmap.createBitmap(bmp.width, bmp.height, Bitmap.Config.ARGB_8888)
        drawingCanvas = Canvas(drawingBitmap!!)

        // 4. Draw original image to drawingCanvas
        drawingCanvas!!.drawBitmap(bmp, 0f, 0f, null)

        previewBlurBitmapShader = BitmapShader(
            blurBitmap!!,
            Shader.TileMode.CLAMP,
            Shader.TileMode.CLAMP
        ).apply {
            setLocalMatrix(imageMatrix)
        }
        previewBlurPaint.shader = previewBlurBitmapShader
        shapePaint.shader = previewBlurBitmapShader
        // The erase preview's shader shows the photo itself, so an erase stroke reveals the sharp
        // image along its path before lift.
        previewOriginalShader = BitmapShader(
            bmp,
            Shader.TileMode.CLAMP,
            Shader.TileMode.CLAMP
        ).apply {
            setLocalMatrix(imageMatrix)
        }
        previewOriginalPaint.shader = previewOriginalShader
    }

    //******************* Shape progress ************//
    fun setDoorShape() {
        // Path.set copies the preset's contours, so later transforms of newShape leave the
        // returned path unchanged.
        newShape.set(shapePaths.doorPath())
    }

    fun setHeartShape() {
        newShape.set(shapePaths.heartPath())
    }

    // rounded square
    fun setSquareShape() {
        newShape.set(shapePaths.squarePath())
    }

    fun setStampShape() {
        newShape.set(shapePaths.stampPath())
    }

    fun setStarShape() {
        newShape.set(shapePaths.starPath())
    }

    /** The shape panel's slider: the shape's edge hardness, 0 for a sharp edge. */
    fun updateWithCurrentPersent(percent: Float, styleModel: Any?) {
        // Hardness is kept as an Int for later shape steps. The radius is hardness * 0.6, so 50
        // gives 30 px and 100 gives 60 px, while 0 removes the filter for a sharp edge.
        defaultHardness = percent.toInt()
        shapePaint.maskFilter = if (defaultHardness == 0) null else BlurMaskFilter(defaultHardness * 0.6f, BlurMaskFilter.Blur.NORMAL)
        invalidate()
    }

    /** The style's strength, 0..255: the opacity with which shapes show the style. */
    var currentSeekBarValue = 255f
        set(value) {
            field = value
            // Alpha is value.toInt(), so 255 shows the style fully and 128 about half. The
            // initializer skips this setter, which leaves shapePaint at its starting alpha of 255.
            shapePaint.alpha = value.toInt()
            invalidate()
        }

    /** A style's picture (any size) becomes the layer that blur strokes and shapes show. */
    fun updateShader(shader: Bitmap) {
        // Without a photo there is no size to match, so nothing changes. The picture is scaled to
        // the photo's size with filtering so the shader and the mask share one pixel grid; a 512 x
        // 512 picture for a 2000 x 1500 photo is stretched to 2000 x 1500.
        val original = originalBitmap ?: return
        blurBitmap = Bitmap.createScaledBitmap(shader, original.width, original.height, true)
        previewBlurBitmapShader = BitmapShader(blurBitmap!!, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP).apply {
            setLocalMatrix(imageMatrix)
        }
        previewBlurPaint.shader = previewBlurBitmapShader
        shapePaint.shader = previewBlurBitmapShader
        invalidate()
    }

    /** The shape's check button: the view redraws; the frame then adds the shape to the history, which redraws the mask. */
    fun applyBitmapToDrawing() = invalidate()

    /** The frame's zoom while a shape is edited. */
    var shapeScale = 1f

    /** Shows the shape the frame is editing, in view coordinates. */
    fun updateShape(shape: Path) {
        // Copies the contours into newShape, so the caller can go on changing its own path;
        // redrawing is left to the caller.
        newShape.set(shape)
    }

    fun clearShape() {
        newShape.reset()
        invalidate()
    }

    /** The preview brush's size: the brush of the current tool. */
    val previewBrushSize: Float
        get() = if (toolMode == Tool.ERASE) unBlurStrokeSize else strokeSize

    /** A blur-brush slider moved: [slider] tells which of size, hardness and opacity [value] is. */
    fun updateBlurBrush(value: Float, slider: View?) {
        // The matching setter updates every paint of the blur brush. A null slider or an id
        // outside the three changes nothing, though a redraw is still posted.
        when (slider?.id) {
            R.id.vertical_slider_size -> strokeSize = value
            R.id.vertical_slider_hardness -> hardnessSize = value.toInt()
            R.id.vertical_slider_opacity -> opacity = value
        }
        postInvalidate()
    }

    /** An erase-brush slider moved: [slider] tells which of size, hardness and opacity [value] is. */
    fun updateUnblurBrush(value: Float, slider: View?) {
        // Routes the value the same way as updateBlurBrush, but to the erase brush's setters.
        when (slider?.id) {
            R.id.vertical_slider_size -> unBlurStrokeSize = value
            R.id.vertical_slider_hardness -> unBlurHardnessSize = value.toInt()
            R.id.vertical_slider_opacity -> unBlurOpacity = value
        }
        postInvalidate()
    }

    /** Swaps blurred and sharp areas: the inverted mask becomes one step of the history. */
    fun inverse() {
        // Without a mask there is nothing to invert. Each pixel's alpha becomes 255 minus itself,
        // so 200 becomes 55 and a full 255 becomes 0, and colour is set to black because the
        // recompose reads only the mask's alpha.
        val mask = maskBitmap ?: return
        val inverted = Bitmap.createBitmap(mask.width, mask.height, Bitmap.Config.ARGB_8888)
        val pixels = IntArray(mask.width * mask.height)
        mask.getPixels(pixels, 0, mask.width, 0, 0, mask.width, mask.height)
        for (i in pixels.indices) pixels[i] = Color.argb(255 - Color.alpha(pixels[i]), 0, 0, 0)
        inverted.setPixels(pixels, 0, mask.width, 0, 0, mask.width, mask.height)
        // fillCanvasWithBitmap records the inverted mask as an image step. Because the replay
        // starts that step from an empty mask, strokes before it count only through the inverted
        // pixels.
        fillCanvasWithBitmap(inverted)
        redrawHistory()
    }

    /**
     * The edited picture: the blurred image where the mask is, the original elsewhere. It is
     * written to the cache and handed on to the save screen.
     */
    fun exportImage() {
        // Nothing is written when there is no filtered or drawing bitmap. The fixed file name
        // means each export replaces the previous one in the cache, and the save destination
        // receives only the file's path.
        val picture = composeImage() ?: return
        val file = File(context.cacheDir, "edited_image.png")
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        findNavController().navigate(R.id.saveFragment, bundleOf(SaveFragment.EDITED_IMAGE to file.absolutePath))
    }

    fun composeImage(): Bitmap? {
        // Lays drawingBitmap over a mutable copy of the filtered image with normal blending, at
        // the origin. Where the mask was full, drawingBitmap is transparent and the filtered image
        // shows; where it was empty, the photo covers it; partial mask alpha blends the two.
        // Neither source bitmap is changed.
        val blurred = blurBitmap ?: return null
        val sharp = drawingBitmap ?: return null
        val picture = blurred.copy(Bitmap.Config.ARGB_8888, true)
        Canvas(picture).drawBitmap(sharp, 0f, 0f, null)
        return picture
    }

    /** [mask] (its alpha: where to blur) replaces the whole mask, as one step of the history. */
    fun updateDrawingBitmap(mask: Bitmap) {
        fillCanvasWithBitmap(mask)
        redrawHistory()
    }

    /** Takes back the last step of the history and redraws the mask without it. */
    fun undo() {
        drawingOriginator.undo()
        redrawHistory()
    }

    /** Puts back the last step taken back. */
    fun redo() {
        drawingOriginator.redo()
        redrawHistory()
    }

    /**
     * Rebuilds the mask and the drawing bitmap from the full history, then tells both listeners,
     * then asks for a redraw. Undo, redo, inverse, updateDrawingBitmap and
     * saveShapeToMaskingCanvas all end here.
     */
    private fun redrawHistory() {
        drawToBuffer(drawingOriginator.getPaths())
        onUndoableChange?.invoke(drawingOriginator.canUndo())
        onRedoableChange?.invoke(drawingOriginator.canRedo())
        invalidate()
    }

    /** Blurs inside [shape] (view coordinates) on the mask, as one step of the history. */
    fun saveShapeToMaskingCanvas(shape: Path) {
        // The shape is mapped to bitmap coordinates with the same matrix as strokes, and the
        // display path is a copy, so later changes to the caller's path do not reach the step.
        // drawToBuffer fills it with a copy of shapePaint and turns the stored hardness into a
        // radius of hardness * 0.6.
        val bufferPath = Path()
        shape.transform(initialMatrix, bufferPath)
        val step = DrawnPathData(
            path = Path(shape), bufferPath = bufferPath, isBlur = true,
            style = StrokeStyle(strokeWidth = shapePaint.strokeWidth, hardness = defaultHardness, opacity = opacity),
            isShape = true
        )
        drawingOriginator.addPath(step, false)
        redrawHistory()
    }

    /**
     * apply a gpu filter and update the blur preview shader
     * */
    fun changeShaderPaint(style: String, f: GPUImageFilter) {
        // Does the same filtering as changeStyle, but on the calling thread and without touching
        // currentStyle, the zoom icon or the view's drawing; the caller decides when to redraw.
        val msg = "changeShaderPaint: $style, $f"
        Log.d(logTag, msg)

        originalGPUImage.setFilter(f)
        blurBitmap = originalGPUImage.bitmapWithFilterApplied

        // update the preview shader
        previewBlurBitmapShader = BitmapShader(
            blurBitmap!!,
            Shader.TileMode.CLAMP,
            Shader.TileMode.CLAMP
        ).apply {
            setLocalMatrix(imageMatrix)
        }
        previewBlurPaint.shader = previewBlurBitmapShader
        shapePaint.shader = previewBlurBitmapShader
    }

    /**
     * Replays the steps in order onto an emptied mask, then recomposes drawingBitmap as after a
     * stroke. A single Paint is reused: each step copies its base paint into it with set, which
     * replaces every setting, and then applies the step's stored hardness and opacity, so no step
     * inherits another's settings.
     */
    fun drawToBuffer(pathList: List<DrawnPathData>) {
        val p = Paint()
        // CLEAR sets every pixel to transparent, so an empty list leaves no blur at all.
        maskCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        val msg = "drawToBuffer: $pathList"
        Log.d(logTag, msg)

        for (item in pathList) {
            val isMask = item.isMask
            val bufferEraserPaint = this.clearPaint
            val isGradient = item.isGradient
            val style = item.style
            if (isMask) {
                // A mask step starts from a fully black mask, so it replaces everything drawn
                // before it; maskPaint then makes its path area transparent.
                maskCanvas?.drawColor(Color.BLACK)
                p.set(this.maskPaint)
            } else if (isGradient) {
                // A gradient step also starts from full black and draws its areas with clearPaint
                // under SRC_IN, which keeps the shader's alpha wherever the mask is opaque.
                maskCanvas?.drawColor(Color.BLACK)
                p.set(bufferEraserPaint)
            } else if (item.isShape) {
                // The copy carries shapePaint's alpha at replay time, which is the current style
                // strength, along with its shader.
                p.set(shapePaint)
                val hardness = style.hardness
                hardness?.let {
                    val h = it.toInt()
                    // Hardness 0 gives a sharp edge; any other value h gives radius h * 0.6, so 25
                    // gives 15 px.
                    if (h == 0) {
                        p.maskFilter = null
                    } else {
                        p.maskFilter = BlurMaskFilter(
                            h * 0.6f,
                            BlurMaskFilter.Blur.NORMAL
                        )
                    }
                }
            } else if (item.isBlur) {
                // The stored hardness and opacity override the current brush's, so the stroke
                // replays as it was drawn: hardness 70 gives radius 30, and opacity 40 gives alpha
                // 102.
                p.set(this.blurStrokePaint)

                val hardness = style.hardness
                hardness?.let {
                    val h = it.toInt()
                    if (h < 100) {
                        p.maskFilter = BlurMaskFilter(
                            (100 - h).toFloat(),
                            BlurMaskFilter.Blur.NORMAL
                        )
                    } else {
                        p.maskFilter = null
                    }
                }

                val opacity = style.opacity
                opacity?.let {
                    val op = it.toFloat()
                    val finalOpacity = if (op <= 0f) 1 else {
                        (Math.min(op / 100f, 1f) * 255).toInt()
                    }
                    p.alpha = finalOpacity
                }
            } else if (item.isImage) {
                // A null image leaves the shader null, so the rectangle is filled with the paint's
                // plain colour, which is opaque black in a new Paint, and the whole mask becomes
                // full.
                val bitmap = item.image
                val s = if (bitmap != null) {
                    BitmapShader(
                        bitmap,
                        Shader.TileMode.CLAMP,
                        Shader.TileMode.CLAMP
                    )
                } else {
                    null
                }

                // The image fills the whole mask as fillCanvasWithBitmap drew it, whatever paint an
                // earlier item left in p.
                p.set(Paint().apply {
                    this.style = Paint.Style.FILL
                    xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
                })
                p.shader = s
                // Clearing first makes the image the whole mask and removes everything drawn by
                // earlier steps.
                maskCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            } else {
                // Erase steps use unBlurEraserPaint's DST_OUT, so they lower whatever alpha
                // earlier steps left on the mask, with their stored hardness and opacity.
                p.set(this.unBlurEraserPaint)

                val hardness = style.hardness
                hardness?.let {
                    val h = it.toInt()
                    if (h < 100) {
                        p.maskFilter = BlurMaskFilter(
                            (100 - h).toFloat(),
                            BlurMaskFilter.Blur.NORMAL
                        )
                    } else {
                        p.maskFilter = null
                    }
                }

                val opacity = style.opacity
                opacity?.let {
                    val op = it.toFloat()
                    p.alpha = if (op <= 0f) 1 else (Math.min(op / 100f, 1f) * 255).toInt()
                }
            }
            // strokeWidth matters only to stroke-style paints; the fill paints of shapes and
            // images ignore it, and image steps store 0.
            p.strokeWidth = style.strokeWidth
            if (isGradient) {
                val g = item.gradient ?: return
                val start = g.start
                val end = g.end
                // Each gradient runs from transparent at its start point to opaque black at its
                // end and is clamped beyond those points; under SRC_IN on the black mask this
                // becomes a ramp from no blur to full blur.
                val gradient = LinearGradient(
                    start.x,
                    start.y,
                    end.x,
                    end.y,
                    Color.TRANSPARENT,
                    Color.BLACK,
                    Shader.TileMode.CLAMP
                )
                val start2 = g.start2
                val end2 = g.end2
                val gradient2 = LinearGradient(
                    start2.x,
                    start2.y,
                    end2.x,
                    end2.y,
                    Color.TRANSPARENT,
                    Color.BLACK,
                    Shader.TileMode.CLAMP
                )
                bufferEraserPaint.shader = null
                bufferEraserPaint.color = Color.TRANSPARENT
                // paths[0] is drawn with a transparent colour and no shader, which under SRC_IN
                // leaves that area transparent; paths[1] and paths[2] then get the two ramps.
                // g.paths needs at least three entries.
                var path = g.paths[0]
                maskCanvas?.drawPath(path, bufferEraserPaint)
                bufferEraserPaint.color = Color.WHITE
                bufferEraserPaint.shader = gradient
                path = g.paths[1]
                maskCanvas?.drawPath(path, bufferEraserPaint)
                bufferEraserPaint.shader = gradient2
                path = g.paths[2]
                maskCanvas?.drawPath(path, bufferEraserPaint)
            } else {
                // draw mask path
                maskCanvas?.drawPath(item.bufferPath, p)
            }

        }
        // Apply mask to the base image
        drawingCanvas?.drawBitmap(
            /* bitmap = */ maskBitmap!!,
            /* matrix = */ bufferBitmapMatrix,
            /* paint = */
            Paint().apply {
                xfermode =
                    PorterDuffXfermode(PorterDuff.Mode.SRC)
            }
        )
        // This is the same two-pass recompose as after a stroke, but both bitmaps are placed
        // through bufferBitmapMatrix.
        drawingCanvas?.drawBitmap(
            /* bitmap = */ originalBitmap!!,
            /* matrix = */ bufferBitmapMatrix,
            /* paint = */
            Paint().apply {
                xfermode =
                    PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
            }
        )

    }


    // for image fill operation
    fun fillCanvasWithBitmap(
        bmpToFill: Bitmap
    ) {
        // Replaces the whole mask with a bitmap and records it as an image step. The caller still
        // has to recompose drawingBitmap, which inverse and updateDrawingBitmap do through
        // redrawHistory.
        val p = Path()
        val paint = Paint().apply {
            style = Paint.Style.FILL
        }
        // The history keeps its own mutable copy, so later changes to the caller's bitmap do not
        // alter the step.
        val bmp = bmpToFill.copy(bmpToFill.config, true)

        val s = BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.shader = s
        // SRC writes the bitmap's pixels as they are, transparency included, instead of blending
        // them with the mask.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
        // Starting point
        p.moveTo(0f, 0f)
        // Top left corner
        p.lineTo(0f, 0f)
        // Top right corner
        p.lineTo(originalBitmap!!.width.toFloat(), 0f)
        // Bottom right corner
        p.lineTo(
            originalBitmap!!.width.toFloat(),
            originalBitmap!!.height.toFloat()
        )
        // Bottom left corner
        p.lineTo(0f, originalBitmap!!.height.toFloat())

        maskCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        maskCanvas?.drawPath(p, paint)
        // path and bufferPath are the same rectangle, in bitmap coordinates and at the photo's
        // size.
        val drawnPath = DrawnPathData(
            path = p,
            bufferPath = p,
            isBlur = false,
            style = StrokeStyle(0f, 0, 0f),
            isImage = true,
            image = bmp
        )
        this.drawingOriginator.addPath(drawnPath, true)
    }

    //*************** Shape mode *****************//

    fun updateShapeBounds() {
        // Adds 20 of padding on every side: bounds running from 100 to 300 across become 80 to
        // 320, a width of 240.
        newShape.computeBounds(rectangleShapeBound, false)
        // update boundaries for the shape
        rectangleShapeBound.top -= paddingShapeBound
        rectangleShapeBound.left -= paddingShapeBound
        rectangleShapeBound.right += paddingShapeBound
        rectangleShapeBound.bottom += paddingShapeBound
    }

    /**
     * center the Shape in the view
     * */
    fun updateShapeMatrix() {
        // A shape centred at (150, 90) in a 1080 x 1920 view first moves by (-150, -90) to the
        // origin, then by (540, 960).
        val matrix = Matrix()
        val bounds = RectF()
        newShape.computeBounds(bounds, true)
        // Tính toán tọa độ trung tâm của path
        val centerX = bounds.left + bounds.width() / 2
        val centerY = bounds.top + bounds.height() / 2

        // Di chuyển path về vị trí (0, 0)
        matrix.setTranslate(0f - centerX, 0f - centerY)
        newShape.transform(matrix)
        // Di chuyển path đến giữa màn hình
        matrix.setTranslate(width / 2f, height / 2f)
        newShape.transform(matrix)
        invalidate()
    }

    fun updateShapeCenter() {
        // Because the padding is equal on every side, this is also the centre of the shape's own
        // bounds.
        centerPoint.set(rectangleShapeBound.left + rectangleShapeBound.width() / 2,
            rectangleShapeBound.top + rectangleShapeBound.height() / 2)
    }
    fun resetShapeMatrix() {
        // Scales the shape so that it is baseWidth, 384, units wide.
        scaleShape(baseWidth)
    }
    /**
     * Both factors come from the width, so the proportions stay: a 192 x 96 shape with value 384
     * becomes 384 x 192. The scale is about the origin, so the shape's position scales too, and a
     * shape at x 100 ends at x 200.
     */
    fun scaleShape(value: Float) {
        val matrix = Matrix()
        val rect  = RectF()
        newShape.computeBounds(rect, false)
        val scaleX = value / rect.width()
        val scaleY = value / rect.width()
        matrix.setScale(scaleX, scaleY, 0f, 0f)
        newShape.transform(matrix)
    }
    fun applyShape(shape: Path) {
        // Takes a copy, so edits to newShape leave the caller's path as it was; the log shows the
        // bounds from before the update below.
        newShape = Path(shape)
        val msg = "shapebound: $rectangleShapeBound"
        Log.d(logTag, msg)
        updateShapeBounds()
    }

    /**
     * Uses only the image's translation plus the size of the drawable's bounds: an offset of (0,
     * 150) with 1080 x 1080 bounds gives the rectangle from (0, 150) to (1080, 1230). It needs a
     * drawable, which setImageDrawable has when it calls this.
     */
    fun updateDrawingRect() {
        val imageMatrix = this.imageMatrix
        val values = FloatArray(9)
        imageMatrix.getValues(values)
        clipRect.top = values[Matrix.MTRANS_Y].toInt()
        clipRect.left = values[Matrix.MTRANS_X].toInt()
        clipRect.right = values[Matrix.MTRANS_X].toInt() + drawable.bounds.right
        clipRect.bottom = values[Matrix.MTRANS_Y].toInt() + drawable.bounds.bottom
    }

    /**
     * Moves the icon by (dx, dy) and makes the new touch point the base for the next move, so no
     * movement is applied twice; the centre is then read from the moved bounds.
     */
    fun applyZoomDrag(dx: Float, dy: Float, newTouchX: Float, newTouchY: Float) {
        zoomIconMatrix.setTranslate(dx, dy)
        initZoomIconTouch.set(newTouchX, newTouchY)
        zoomPath.transform(zoomIconMatrix)
        zoomPath.computeBounds(zoomBounds, false)
        zoomCenter.set(zoomBounds.left + zoomBounds.width()/2, zoomBounds.top + zoomBounds.height()/2)
    }
    // end zoom

    override fun getImageMatrix(): Matrix {
        return super.getImageMatrix()
    }

    /**
     * Prepares everything strokes need for a new image, in an order that matters. The photo and
     * its filtered copy come first, because setBitmapShader builds a shader from blurBitmap; then
     * come the view-to-bitmap matrix and the clip; last, any history is replayed onto the new,
     * empty mask. A null drawable only clears the ImageView's image and leaves the old bitmaps in
     * place.
     */
    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        val msg = "setImageDrawable: $imageMatrix"
        Log.d(logTag, msg)
        if (drawable != null) {
            val imgBound = drawable as BitmapDrawable
            val bmp = imgBound.bitmap
            originalBitmap = bmp
            originalGPUImage.setImage(bmp)
            blurBitmap = originalGPUImage.bitmapWithFilterApplied
            setBitmapShader(drawable)
            initialMatrix = Matrix(imageMatrix)
            // remove the image translation so strokes map to bitmap coordinates
            val values = FloatArray(9)
            imageMatrix.getValues(values)
            // setTranslate replaces the whole matrix, so only the negated offset remains; with an
            // offset of (0, 150), a touch at (300, 400) lands on bitmap point (300, 250).
            initialMatrix.setTranslate(-values[Matrix.MTRANS_X], -values[Matrix.MTRANS_Y])
            Log.d(logTag, "drawable bound: ${imgBound.bounds}")
            updateDrawingRect()
            // Before drawingOriginator is set there is no history to replay, and reading it would
            // throw.
            if (this::drawingOriginator.isInitialized) {
                drawToBuffer(drawingOriginator.getPaths())
            }

        }
    }

    override fun setImageMatrix(m: Matrix) {
        super.setImageMatrix(m)
    }

}
