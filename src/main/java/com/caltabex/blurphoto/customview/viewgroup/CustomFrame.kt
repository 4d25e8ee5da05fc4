/*
 * Hosts a zoomable, pannable canvas for its children and an editable shape overlay whose frame,
 * handles and buttons are drawn on top. onInterceptTouchEvent claims every event, and onTouchEvent
 * copies each one into content coordinates through mInverseMatrix, then routes it by toolMode.
 * Pinch and pan go to handleMultiTouch, which updates mMatrix and mInverseMatrix together; shape
 * drags go to handleShapeTouch; other single-finger input is forwarded to child 1.
 * handleShapeTouch edits newShape, calls updateHandles to rebuild shapeBound and the hit
 * rectangles, and pushes the path to the DrawingView at child index 1. resetTransform builds the
 * first handles and icons for a new path, and resetShape clears them after check or delete.
 */
package com.caltabex.blurphoto.customview.viewgroup

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

import com.caltabex.blurphoto.R
import com.caltabex.blurphoto.customview.DrawingView
import com.caltabex.blurphoto.customview.type.ShapeAnchor
import com.caltabex.blurphoto.data.Tool

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt

import paint.CustomFramePaint
import shape.ShapePathManager
import util.dp

/**
 * Only the (Context, AttributeSet?) constructor exists, so the view is built by layout inflation
 * or with explicit attributes.
 */
class CustomFrame : FrameLayout {
    private var isMovingShape: Boolean = false
    var checkBitmapIcon: Bitmap? = null
    var deleteBitmapIcon: Bitmap? = null
    private var isTouching: Boolean = false
    var onCheckClicker: ((View) -> Unit)? = null
    var onDeleteClicker: ((View) -> Unit)? = null
    /**
     * Replaced at the start of every onTouchEvent by a copy of the event mapped through
     * mInverseMatrix. handleMultiTouch reads pointers 0 and 1 from it, so it must describe the
     * same pointers as the event being handled.
     */
    lateinit var inverseEvent: MotionEvent
    /**
     * Despite the names, handleMultiTouch writes the matrix's current x and y scale factors into
     * translateX and translateY.
     */
    var translateX: Float = 0f
    var translateY: Float = 0f
    /**
     * NONE while a single finger drives the shape or the child; ZOOM from the moment a second
     * finger lands until the next ACTION_DOWN resets it.
     */
    private var gestureMode: GestureMode = GestureMode.NONE
    private val logTag = "CustomFrame"

    var toolMode: Tool = Tool.ZOOM

    companion object {
        /**
         * Bounds for the accumulated zoom held in scale. handleMultiTouch shrinks the last step so
         * the product lands exactly on a bound instead of passing it.
         */
        private const val MAX_SCALE = 6f
        private const val MIN_SCALE = 0.5f
    }

    /**
     * Maps content coordinates to screen coordinates. Only postTranslate and postScale are applied
     * to it here, so it carries only a uniform scale and a translation, which dispatchDraw relies
     * on when it places the icons by hand.
     */
    var mMatrix = Matrix()
    /**
     * Kept in step with mMatrix so that it maps screen coordinates back to content coordinates.
     * Every change to mMatrix has a matching change here.
     */
    var mInverseMatrix = Matrix()
    lateinit var scaleEvent: MotionEvent
    val shapePaths = ShapePathManager()
    /**
     * Pinch midpoint in screen coordinates; inverseCenter is the same midpoint taken from
     * inverseEvent, in content coordinates.
     */
    val center = PointF()
    val inverseCenter = PointF()
    private val gestureDetector: GestureDetector
    val customFramePaint: CustomFramePaint
    /**
     * Running zoom factor, kept within MIN_SCALE and MAX_SCALE. It converts screen distances into
     * content distances for panning and for the handle sizes.
     */
    private var scale = 1f

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setLayerType(LAYER_TYPE_HARDWARE, null)
        // Turns single-finger drags into pans. It only sees events that handleMultiTouch passes to
        // it.
        this.gestureDetector =
            GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                override fun onScroll(
                    e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float
                ): Boolean {
                    // mMatrix moves by the screen distance. The inverse moves the opposite way by
                    // that distance divided by scale, which is the same length in content units.
                    // Example: a 30 px drag at scale 3 moves the inverse by 10 content units.
                    mMatrix.postTranslate(-distanceX, -distanceY)
                    mInverseMatrix.postTranslate(distanceX / scale, distanceY / scale)

                    invalidate()
                    return super.onScroll(e1, e2, distanceX, distanceY)
                }
            })
        customFramePaint = CustomFramePaint(context, resources)

        // Set up button properties
        buttonRadius = 32f.dp(context)
        // Keeps the unzoomed button radius; handleMultiTouch later divides it by the zoom to get
        // buttonRadius.
        _buttonRadius = buttonRadius


        // Set corner properties
        handleRadius = 12f.dp(context)
        // The defaults stay fixed while handleRadius and lineRadius are recomputed as default
        // divided by the current zoom.
        defaultHandleRadius = handleRadius
        lineRadius = 7f.dp(context)
        defaultLineRadius = lineRadius
        iconSize = 32f.dp(context)
    }


    val _buttonRadius: Float
    enum class GestureMode {
        NONE, ZOOM
    }

    /**
     * Parent of every delayed coroutine launched on ACTION_DOWN. As a SupervisorJob, one failing
     * child does not cancel the others.
     */
    private val job = SupervisorJob()

    var newShape = Path()
    private val defaultWidth = 384f
    private var defaultHeight = 384f

    /**
     * Corner being dragged, chosen on ACTION_DOWN and set back to NONE on ACTION_UP. While it is
     * not NONE, moves resize the shape instead of moving it.
     */
    private var selectedAnchor = ShapeAnchor.NONE
    /**
     * Previous touch position in content coordinates. Each move applies only the step since this
     * point, then overwrites it.
     */
    private val lastPoint = PointF()
    val shapeMoveMatrix = Matrix()


    /**
     * Rebuilds every hit rectangle from the path's current bounds. Example: path bounds 100..300
     * by 100..200 with padding 20 become 80..320 by 80..220; with buttonRadius 32, the check
     * centre lands at (362, 150) and the delete centre at (200, 36).
     */
    fun updateHandles() {
        // Recomputing from the path overwrites any earlier padding, so repeated calls never add it
        // twice.
        newShape.computeBounds(shapeBound, false)
        shapeBound.top -= paddingShapeBound
        shapeBound.left -= paddingShapeBound
        shapeBound.right += paddingShapeBound
        shapeBound.bottom += paddingShapeBound
        checkIconCenterPoint.x = shapeBound.right + buttonRadius + 10f
        checkIconCenterPoint.y = (shapeBound.top + shapeBound.bottom) / 2f
        // The check area is a square buttonRadius wide, centred to the right of the padded bound;
        // the delete area below is the same size, centred above it.
        checkBound.set(
            checkIconCenterPoint.x - buttonRadius / 2f,
            checkIconCenterPoint.y - buttonRadius / 2f,
            checkIconCenterPoint.x + buttonRadius / 2f,
            checkIconCenterPoint.y + buttonRadius / 2f,
        )
        deleteIconCenterPoint.x = (shapeBound.left + shapeBound.right) / 2f
        deleteIconCenterPoint.y = shapeBound.top - buttonRadius - 10f
        deleteBound.set(
            deleteIconCenterPoint.x - buttonRadius / 2f,
            deleteIconCenterPoint.y - buttonRadius / 2f,
            deleteIconCenterPoint.x + buttonRadius / 2f,
            deleteIconCenterPoint.y + buttonRadius / 2f,
        )
        val topLeft = PointF(shapeBound.left, shapeBound.top)
        val topRight = PointF(shapeBound.right, shapeBound.top)
        val bottomLeft = PointF(shapeBound.left, shapeBound.bottom)
        val bottomRight = PointF(shapeBound.right, shapeBound.bottom)
        // Each corner handle is a square of side 2 × handleRadius centred on a corner of the
        // padded bound, so it reaches both inside and outside the frame.
        topLeftHandle.set(
            topLeft.x - handleRadius,
            topLeft.y - handleRadius,
            topLeft.x + handleRadius,
            topLeft.y + handleRadius,
        )
        topRightHandle.set(
            topRight.x - handleRadius,
            topRight.y - handleRadius,
            topRight.x + handleRadius,
            topRight.y + handleRadius,
        )
        bottomLeftHandle.set(
            bottomLeft.x - handleRadius,
            bottomLeft.y - handleRadius,
            bottomLeft.x + handleRadius,
            bottomLeft.y + handleRadius,
        )
        bottomRightHandle.set(
            bottomRight.x - handleRadius,
            bottomRight.y - handleRadius,
            bottomRight.x + handleRadius,
            bottomRight.y + handleRadius,
        )
    }

    /**
     * Children, the frame and the handles are drawn under mMatrix, so they zoom and pan with the
     * content. The icons are drawn after restore at a fixed pixel size.
     */
    override fun dispatchDraw(canvas: Canvas) {
        canvas.save()
        // setMatrix replaces the canvas transform instead of adding to it, so mMatrix alone
        // decides where content appears.
        canvas.setMatrix(mMatrix)
        super.dispatchDraw(canvas)
        canvas.drawRect(shapeBound, customFramePaint.boundPaint)
        // After resetShape the bound is empty, so no handles are drawn once a shape has been
        // confirmed or deleted.
        if (shapeBound.isEmpty.not()) {
            val rect = shapeBound
            // Draw corners
            canvas.drawCircle(rect.left, rect.top, handleRadius, customFramePaint.handlePaint)
            canvas.drawCircle(rect.left, rect.bottom, handleRadius, customFramePaint.handlePaint)
            canvas.drawCircle(rect.right, rect.top, handleRadius, customFramePaint.handlePaint)
            canvas.drawCircle(rect.right, rect.bottom, handleRadius, customFramePaint.handlePaint)

            // Draw inner corner circles
            canvas.drawCircle(rect.left, rect.top, lineRadius, customFramePaint.handleInnerPaint)
            canvas.drawCircle(rect.left, rect.bottom, lineRadius, customFramePaint.handleInnerPaint)
            canvas.drawCircle(rect.right, rect.top, lineRadius, customFramePaint.handleInnerPaint)
            canvas.drawCircle(rect.right, rect.bottom, lineRadius, customFramePaint.handleInnerPaint)
        }
        canvas.restore()
        //draw delete icon
        if (deleteBitmapIcon != null) {
            // The icon's top-left is mapped to the screen by hand from the matrix's scale and
            // translation. Example: MTRANS_X 100, MSCALE_X 2 and deleteBound.left 50 give x = 200.
            val matrixValues = FloatArray(9)
            mMatrix.getValues(matrixValues)

            val deleteX =
                matrixValues[Matrix.MTRANS_X] + deleteBound.left * matrixValues[Matrix.MSCALE_X]
            val deleteY =
                matrixValues[Matrix.MTRANS_Y] + deleteBound.top * matrixValues[Matrix.MSCALE_Y]
            canvas.drawBitmap(
                deleteBitmapIcon!!,
                deleteX,
                deleteY,
                null
            )
        }

        //draw check icon
        if (checkBitmapIcon != null) {
            val matrixValues = FloatArray(9)
            mMatrix.getValues(matrixValues)
            // checkIconCenterPoint minus half of buttonRadius equals checkBound's left and top, so
            // the check icon is positioned the same way as the delete icon.
            val checkX =
                matrixValues[Matrix.MTRANS_X] + (checkIconCenterPoint.x - buttonRadius / 2f) * matrixValues[Matrix.MSCALE_X]
            val checkY =
                matrixValues[Matrix.MTRANS_Y] + (checkIconCenterPoint.y - buttonRadius / 2f) * matrixValues[Matrix.MSCALE_Y]
            canvas.drawBitmap(
                checkBitmapIcon!!,
                checkX,
                checkY,
                null
            )
        }
    }

    /**
     * Expects an event already in content coordinates, because the path, shapeBound and handles
     * are all stored in content units.
     */
    fun handleShapeTouch(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Corners are tested before the body because each handle overlaps the corner of
                // shapeBound; a touch there resizes instead of moving.
                if (topLeftHandle.contains(event.x, event.y)) {
                    selectedAnchor = ShapeAnchor.TOP_LEFT
                } else if (topRightHandle.contains(event.x, event.y)) {
                    selectedAnchor = ShapeAnchor.TOP_RIGHT
                } else if (bottomLeftHandle.contains(event.x, event.y)) {
                    selectedAnchor = ShapeAnchor.BOTTOM_LEFT
                } else if (bottomRightHandle.contains(event.x, event.y)) {
                    selectedAnchor = ShapeAnchor.BOTTOM_RIGHT
                } else if (shapeBound.contains(event.x, event.y)) {
                    isMovingShape = true
                }
                lastPoint.set(event.x, event.y)
            }

            MotionEvent.ACTION_MOVE -> {
                if (selectedAnchor != ShapeAnchor.NONE) {
                    // Uses the path's unpadded bounds, so the pivot and the width being scaled
                    // belong to the shape itself, not to the padded frame.
                    newShape.computeBounds(shapeBound, false)
                    val matrix = Matrix()
                    val anchor = PointF()
                    val diffX: Float
                    val diffY: Float
                    when (selectedAnchor) {
                        ShapeAnchor.TOP_LEFT -> {
                            anchor.set(
                                shapeBound.right, shapeBound.bottom
                            )
                            // The signs make an outward drag positive for every corner. Dragging
                            // the top-left corner left by 10 gives diffX = 10, so the shape
                            // widens.
                            diffX = -(event.x - lastPoint.x)
                            diffY = -(event.y - lastPoint.y)

                        }

                        ShapeAnchor.TOP_RIGHT -> {
                            anchor.set(
                                shapeBound.left, shapeBound.bottom
                            )
                            diffX = (event.x - lastPoint.x)
                            diffY = -(event.y - lastPoint.y)
                        }

                        ShapeAnchor.BOTTOM_LEFT -> {
                            anchor.set(
                                shapeBound.right, shapeBound.top
                            )
                            diffX = -(event.x - lastPoint.x)
                            diffY = (event.y - lastPoint.y)

                        }

                        ShapeAnchor.BOTTOM_RIGHT -> {
                            anchor.set(
                                shapeBound.left, shapeBound.top
                            )
                            diffX = (event.x - lastPoint.x)
                            diffY = (event.y - lastPoint.y)

                        }

                        // Never reached, because the enclosing check excludes NONE; the branch
                        // only makes the when exhaustive so diffX and diffY are always assigned.
                        ShapeAnchor.NONE -> {
                            anchor.set(0f, 0f)
                            diffX = 0f
                            diffY = 0f

                        }
                    }

                    lastPoint.set(event.x, event.y)
                    var shapeWidth = shapeBound.width() + diffX
                    var shapeHeight = shapeBound.height() + diffY
                    // Width and height never drop below 100 content units. Example: a 110-wide
                    // shape dragged inward by 30 gives 80, which is clamped to 100, so scaleX is
                    // 100/110.
                    if (shapeWidth < 100f) shapeWidth = 100f
                    if (shapeHeight < 100f) shapeHeight = 100f
                    // Example: width 200 with the bottom-right corner dragged right by 20 gives
                    // 220/200 = 1.1, which stretches the shape from its left edge.
                    val scaleX = shapeWidth / shapeBound.width()
                    val scaleY = shapeHeight / shapeBound.height()
                    // scale shape around the opposite corner
                    matrix.setScale(scaleX, scaleY, anchor.x, anchor.y)
                    newShape.transform(matrix)

                    updateHandles()
                    // Child 1 is cast to DrawingView here, so the layout must keep a DrawingView
                    // at that index or this cast throws.
                    val drawingView: DrawingView = getChildAt(1) as DrawingView
                    drawingView.updateShape(newShape)
                    drawingView.invalidate()
                    invalidate()
                } else {
                    if (isMovingShape) {
                        // Moves the path by the step since the last event, so the shape follows
                        // the finger without drifting.
                        shapeMoveMatrix.setTranslate(event.x - lastPoint.x, event.y - lastPoint.y)
                        lastPoint.set(event.x, event.y)
                        newShape.transform(shapeMoveMatrix)
                        updateHandles()
                        Log.d(logTag, "shapebound before: $shapeBound")
                        val drawingView: DrawingView = getChildAt(1) as DrawingView
                        drawingView.updateShape(newShape)
                        drawingView.invalidate()
                        invalidate()
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                // check/delete button
                if (checkBound.contains(event.x, event.y)) {
                    onCheckClicker?.invoke(this)
                    val bounds = RectF()
                    newShape.computeBounds(bounds, true) // `true` is for exact bounds

                    Log.d(logTag, "saveSaveToView shape bound: $bounds")
                    (getChildAt(1) as DrawingView).saveShapeToMaskingCanvas(newShape)
                    clearShape()
                    resetShape()
                    return
                }

                if (deleteBound.contains(event.x, event.y)) {
                    onDeleteClicker?.invoke(this)
                    clearShape()
                    resetShape()
                    return
                }

                // shapeCenter becomes the centre of the padded bound, which equals the path's own
                // centre because padding is equal on all sides. scaleShape later scales around it.
                if (isMovingShape) {
                    shapeCenter.set(
                        shapeBound.left + shapeBound.width() / 2f,
                        shapeBound.top + shapeBound.height() / 2f,
                    )
                }
                isMovingShape = false
                selectedAnchor = ShapeAnchor.NONE
            }
        }
    }


    val checkIconCenterPoint = PointF()
    val deleteIconCenterPoint = PointF()
    var buttonRadius: Float = 0f
    private var lineRadius: Float = 0f
    private var handleRadius: Float = 0f
    private val defaultHandleRadius: Float
    private val defaultLineRadius: Float
    private val iconSize: Float
    val paddingShapeBound = 20f
    val shapeCenter = PointF()
    val shapeBound = RectF()
    private val checkBound = RectF()
    private val deleteBound = RectF()

    // Handle corners for scaling
    private val topLeftHandle = RectF()
    private val topRightHandle = RectF()
    private val bottomLeftHandle = RectF()
    private val bottomRightHandle = RectF()
    /**
     * Finger distance when the pinch started or when it last produced a step; each step scales by
     * the ratio of the current distance to this value.
     */
    private var distStart = 0f


    /**
     * Expects raw screen-coordinate events; it reads content coordinates from inverseEvent, so
     * onTouchEvent must refresh that field before calling it.
     */
    fun handleMultiTouch(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_POINTER_DOWN -> {
                // Records the starting pinch midpoint in both coordinate spaces and the finger
                // distance used as the base of the first scale step.
                if (event.pointerCount >= 2) {
                    center.set(
                        (event.getX(0) + event.getX(1)) / 2,
                        (event.getY(0) + event.getY(1)) / 2,
                    )
                    inverseCenter.set(
                        (inverseEvent.getX(0) + inverseEvent.getX(1)) / 2,
                        (inverseEvent.getY(0) + inverseEvent.getY(1)) / 2,
                    )
                    val distX = (event.getX(0) - event.getX(1)).toDouble()
                    val distY = (event.getY(0) - event.getY(1)).toDouble()
                    distStart = sqrt(distY * distY + distX * distX).toFloat()
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (event.pointerCount >= 2) {
                    val distX = (event.getX(0) - event.getX(1)).toDouble()
                    val distY = (event.getY(0) - event.getY(1)).toDouble()
                    val distNow = sqrt(distY * distY + distX * distX).toFloat()

                    val centerNowX = (event.getX(0) + event.getX(1)) / 2
                    val centerNowY = (event.getY(0) + event.getY(1)) / 2
                    val centerNowInverseX = (inverseEvent.getX(0) + inverseEvent.getX(1)) / 2
                    val centerNowInverseY = (inverseEvent.getY(0) + inverseEvent.getY(1)) / 2
                    Log.d(logTag, "distStart: $distStart")
                    Log.d(logTag, "center: $center")
                    // The view changes only after the distance moves by more than 2 px or the
                    // midpoint moves by more than 5 px. distStart and center are updated only
                    // then, so small movements add up until they cross a threshold.
                    if ((abs(distNow - distStart) > 2f)
                        || (sqrt(
                            (centerNowY - center.y).toDouble() * (centerNowY - center.y).toDouble() +
                                (centerNowX - center.x).toDouble() * (centerNowX - center.x).toDouble()
                        ).toFloat() > 5f)
                    ) {
                        val scaleXValues = FloatArray(9)
                        mMatrix.getValues(scaleXValues)
                        translateX = scaleXValues[Matrix.MSCALE_X]
                        val scaleYValues = FloatArray(9)
                        mMatrix.getValues(scaleYValues)
                        translateY = scaleYValues[Matrix.MSCALE_Y]
                        // Example: fingers 200 px apart moving to 220 px give a step of 1.1, so
                        // scale 2 becomes 2.2.
                        var scaleStep = distNow / distStart
                        scale *= scaleStep

                        // Clamp scale within min and max bounds
                        if (scale >= MAX_SCALE) {
                            val max = MAX_SCALE / scale
                            scaleStep *= max
                        }
                        scale = min(MAX_SCALE, scale)

                        // The same correction at the bottom. Example: scale 0.6 with step 0.5
                        // gives 0.3; the step becomes about 0.833, and 0.6 × 0.833 = 0.5.
                        if (scale <= MIN_SCALE) {
                            val min = MIN_SCALE / scale
                            scaleStep *= min
                            scale = MIN_SCALE
                        }

                        Log.d(logTag, "scale: $scale")
                        center.set(centerNowX, centerNowY)
                        inverseCenter.set(centerNowInverseX, centerNowInverseY)
                        distStart = distNow

                        // Scales about the current screen midpoint, so the content under the
                        // fingers stays under them.
                        mMatrix.postScale(
                            scaleStep,
                            scaleStep,
                            center.x,
                            center.y,
                        )

                        // The reciprocal scale about the same midpoint in content coordinates
                        // keeps mInverseMatrix the inverse of mMatrix.
                        mInverseMatrix.postScale(
                            1 / scaleStep,
                            1 / scaleStep,
                            inverseCenter.x,
                            inverseCenter.y,
                        )
                        Log.d(logTag, "mMatrix:\n$mMatrix")
                        Log.d(logTag, "mInverseMatrix:\n$mInverseMatrix")
                    }
                }
            }
        }
        // Every event reaches the detector, including pinch events and the delayed down copy, so
        // pans can happen together with a pinch.
        gestureDetector.onTouchEvent(event)

        // pass the current zoom to the drawing view while it edits a shape
        val drawingView = getChildAt(1) as? DrawingView
        if (drawingView != null) {
            val matrixValues = FloatArray(9)
            mMatrix.getValues(matrixValues)
            val scaleX = matrixValues[Matrix.MSCALE_X]
            val scaleYValues = FloatArray(9)
            mMatrix.getValues(scaleYValues)
            val scaleY = scaleYValues[Matrix.MSCALE_Y]

            if (drawingView.toolMode == Tool.SHAPE) {
                drawingView.shapeScale = scaleX
            }
        }
        // These sizes are drawn under mMatrix, so dividing them by zoom keeps them the same on
        // screen. Example: a 12 dp handle at scale 3 is 4 dp of content and 12 dp on screen.
        // With no shape (confirmed or deleted) there is no frame to keep.
        if (toolMode == Tool.SHAPE && !newShape.isEmpty) {
            customFramePaint.boundPaint.strokeWidth = customFramePaint.strokeWidth / scale
            lineRadius = defaultLineRadius / scale
            handleRadius = defaultHandleRadius / scale
            val matrixValues = FloatArray(9)
            mMatrix.getValues(matrixValues)
            // Uses the matrix's own x scale, so the check and delete hit areas shrink in content
            // units as the zoom grows and stay about the same size on screen.
            buttonRadius = _buttonRadius / matrixValues[Matrix.MSCALE_X]
            updateHandles()
        }


        invalidate()
    }

    /**
     * Both copies come from MotionEvent.obtain, so transforming them leaves the original event
     * untouched for handleMultiTouch.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {

        Log.d(
            logTag,
            "onTouchEvent: ${toolMode.name} ${MotionEvent.actionToString(event.action)}"
        )
        inverseEvent = MotionEvent.obtain(event)
        scaleEvent = MotionEvent.obtain(event)
        // Example: with mMatrix scaling by 2 and translating by 100, a touch at screen x 300
        // becomes content x 100.
        inverseEvent.transform(mInverseMatrix)
        scaleEvent.transform(mMatrix)

        // In ZOOM every event goes only to multi-touch, so one finger pans and two fingers zoom,
        // and no child receives input.
        when (toolMode) {
            Tool.ZOOM -> {
                handleMultiTouch(event)
            }

            Tool.SHAPE -> {
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        // isTouching stays true while only one finger is down. A second pointer
                        // sets it false, which the delayed coroutine below reads.
                        isTouching = true
                        gestureMode = GestureMode.NONE
                        // The shape editor gets content coordinates so the touch can be compared
                        // with the handles and shapeBound.
                        handleShapeTouch(inverseEvent)
                        handleMultiTouch(event)
                        // After 500 ms on the main thread, this repeats the multi-touch step for
                        // the original down only if a second pointer arrived in the meantime
                        // (isTouching false). Every such coroutine has job as its parent. It
                        // takes a copy: the system reuses the event once this call returns.
                        val down = MotionEvent.obtain(event)
                        val scope = CoroutineScope(Dispatchers.Main + job)
                        scope.launch {
                            delay(500)
                            if (!isTouching) {
                                handleMultiTouch(down)
                            }
                        }
                    }

                    MotionEvent.ACTION_POINTER_DOWN -> {
                        if (event.pointerCount > 1) {
                            gestureMode = GestureMode.ZOOM
                            isTouching = false
                            handleMultiTouch(event)
                            // Once a second finger turns the gesture into a zoom, child 1 receives
                            // a cancel so it abandons the single-finger gesture.
                            inverseEvent.action = MotionEvent.ACTION_CANCEL
                            getChildAt(1).dispatchTouchEvent(inverseEvent)
                        }
                    }

                    else -> {
                        // Decided per event: until a second finger lands, moves and ups edit the
                        // shape; after that, the rest of the gesture zooms until the next
                        // ACTION_DOWN. The early return skips the invalidate below, because
                        // handleShapeTouch invalidates whenever it changes something.
                        if (gestureMode == GestureMode.NONE) {
                            handleShapeTouch(inverseEvent)
                            return true
                        } else {
                            handleMultiTouch(event)
                        }
                    }
                }

            }
            else -> {
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        isTouching = true
                        gestureMode = GestureMode.NONE
                        // Tools other than ZOOM and SHAPE hand single-finger input to child 1 in
                        // content coordinates, so its drawing lines up with the zoomed content.
                        getChildAt(1).dispatchTouchEvent(inverseEvent)
                        handleMultiTouch(event)
                        val down = MotionEvent.obtain(event)
                        val scope = CoroutineScope(Dispatchers.Main + job)
                        scope.launch {
                            delay(500)
                            if (!isTouching) {
                                handleMultiTouch(down)
                            }
                        }
                    }

                    MotionEvent.ACTION_POINTER_DOWN -> {
                        if (event.pointerCount > 1) {
                            gestureMode = GestureMode.ZOOM
                            isTouching = false
                            handleMultiTouch(event)
                            inverseEvent.action = MotionEvent.ACTION_CANCEL
                            getChildAt(1).dispatchTouchEvent(inverseEvent)
                        }
                    }

                    else -> {
                        if (gestureMode == GestureMode.NONE) {
                            getChildAt(1).dispatchTouchEvent(inverseEvent)
                        } else {
                            handleMultiTouch(event)
                        }
                    }
                }
            }

        }

        invalidate()
        // Returning true keeps this view as the target for the rest of the gesture.
        return true
    }


    /**
     * Claims every event, so children get no input except what onTouchEvent dispatches to them
     * after mapping it.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return true
    }

    fun clearShape() {
        (getChildAt(1) as DrawingView).clearShape()
    }

    /**
     * Empties the path and every rectangle and drops both icons. An empty RectF contains no point,
     * so later releases cannot trigger check, delete or the handles until updateHandles runs
     * again.
     */
    fun resetShape() {
        newShape.reset()
        newShape.computeBounds(shapeBound, false)
        shapeBound.setEmpty()
        checkBound.set(shapeBound)
        deleteBound.set(shapeBound)
        checkBitmapIcon = null
        deleteBitmapIcon = null
        topLeftHandle.setEmpty()
        topRightHandle.setEmpty()
        bottomLeftHandle.setEmpty()
        bottomRightHandle.setEmpty()
        invalidate()
    }

    /** A new shape: [matrix] cleared, the path at the drawing view's shape width, its check and delete icons loaded. */
    fun resetTransform(matrix: Matrix) {
        matrix.reset()
        scaleShape(defaultWidth)
        loadIcons()
    }

    /**
     * updateHandles runs first so the check and delete positions exist before the icons are drawn.
     * If a drawable cannot be loaded, its icon stays null and dispatchDraw skips it.
     */
    fun loadIcons() {
        updateHandles()
        // Each icon is rasterised once as an iconSize square, which is the size it keeps on screen
        // at any zoom.
        checkBitmapIcon = ContextCompat.getDrawable(
            context,
            R.drawable.check_icon
        )?.toBitmap(iconSize.roundToInt(), iconSize.roundToInt(), Bitmap.Config.ARGB_8888)
        deleteBitmapIcon = ContextCompat.getDrawable(
            context,
            R.drawable.delete_icon_new
        )?.toBitmap(iconSize.roundToInt(), iconSize.roundToInt(), Bitmap.Config.ARGB_8888)
    }

    /**
     * Applies one factor, target width divided by current width, to both axes, so the shape keeps
     * its proportions. Example: width 192 and px 384 give 2, doubling the height too. The pivot is
     * shapeCenter, which is set only when a move ends and is (0, 0) before that.
     */
    fun scaleShape(px: Float) {
        Log.d(logTag, "scaleShape: $px")
        val scale = Matrix()
        val bounds = RectF()
        newShape.computeBounds(bounds, false)
        val scaleX = px / bounds.width()
        val scaleY = px / bounds.width()
        scale.setScale(scaleX, scaleY, shapeCenter.x, shapeCenter.y) // Scaling relative to shape's center
        newShape.transform(scale)
    }
}
