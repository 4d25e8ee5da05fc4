/*
 * Runs the photo edit screen. It takes the Image handed over in the arguments, decodes it and
 * turns it upright from its EXIF orientation, then shows it in two places: the drawing view, which
 * is full size, and a GPU preview whose longest side is 512 px. It also wires the tool panels, the
 * shape list, the style list and the undo and redo buttons to the drawing view. State is shared
 * through currentMode and two FilterGenerator instances that are kept in step: the preview follows
 * zoom and angle input live, while the drawing view is updated only when the gesture ends.
 * Extension functions and the tool, undo and redo callbacks reach into this class through its
 * internal members.
 */
package com.caltabex.blurphoto.ui.edit

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow

import androidx.core.view.children
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController

import model.EditDefaults

import com.bumptech.glide.Glide
import com.caltabex.blurphoto.customview.DrawingView
import com.caltabex.blurphoto.data.Image
import com.caltabex.blurphoto.data.Shape
import com.caltabex.blurphoto.data.Tool
import com.caltabex.blurphoto.gpuimage.FilterGenerator
import com.caltabex.blurphoto.viewmodel.EditImageViewModel

import com.caltabex.blurphoto.databinding.FragmentEditBinding

import java.io.File

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup

import kotlin.math.roundToInt

import kotlinx.coroutines.launch

class EditFragment : Fragment() {
    /**
     * Internal, so the extension functions and the tool observer log under the same tag.
     */
    internal val logTag: String = "EditFragment"
    /**
     * Holds the name of the active style mode. It starts as "blur" and is replaced by
     * styleChangeListener. It is compared with "motion" to decide whether angle input reaches the
     * preview and whether the angle control is shown.
     */
    internal var currentMode = "blur"

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws outside that
     * window.
     */
    private var _binding: FragmentEditBinding? = null
    internal val binding: FragmentEditBinding get() = _binding!!
    /**
     * Scoped to this fragment by ViewModelProvider(this), so its drawingOriginator, and with it
     * the undo history, outlives a rebuilt view.
     */
    internal lateinit var editImageViewModel: EditImageViewModel
    /**
     * Set in onCreate only when the arguments carry an Image under "IMAGE"; onViewCreated checks
     * isInitialized before anything reads it.
     */
    private lateinit var image: Image
    internal lateinit var drawingImageView: DrawingView
    /**
     * The EXIF-rotated, full-resolution decode. It stays null until setupGPUImage has run, and
     * loadBitmapToDrawing returns early in that case.
     */
    var originalBitmap: Bitmap? = null
    /**
     * Drives the preview in gpuImageView, while drawingFilterGenerator drives the drawing view's
     * originalGPUImage. Both receive the same texel size, center, angle and style.
     */
    lateinit var filterGenerator: FilterGenerator
    lateinit var drawingFilterGenerator: FilterGenerator
    private lateinit var shapes: List<Shape>
    private lateinit var shapeViewList: List<View>
    private var isInitialized = false
    /**
     * A normalized point that starts at the middle of the image and is overwritten by every
     * zoom-point change.
     */
    private val center = PointF(0.5f, 0.5f)

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(logTag, "onCreate")
        super.onCreate(savedInstanceState)
        // With no arguments bundle nothing happens here, so image stays unset and onViewCreated
        // stops at its isInitialized check.
        arguments?.let { bundle ->
            val img =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    // Uses the typed overload on API 33 and later and the untyped call before
                    // that; both yield null when the key is absent.
                    bundle.getParcelable("IMAGE", Image::class.java)
                else
                    bundle.getParcelable<Image>("IMAGE")
            img?.let {
                image = it
            } ?: try {
                findNavController().popBackStack()
            } catch (e: Exception) {
                Log.e(logTag, "Error navigation ${e.message}")
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        Log.d(logTag, "onCreateView")
        // attachToParent is false because the fragment manager adds the returned root itself.
        _binding = FragmentEditBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d(logTag, "onViewCreated")
        super.onViewCreated(view, savedInstanceState)
        // Fetched before the image check, so the view model exists even when the screen is about
        // to close.
        editImageViewModel = ViewModelProvider(this)[EditImageViewModel::class.java]
        Log.d(logTag, "edit viewmodel: $editImageViewModel")
        // Returning here leaves drawingImageView and the generators unset and no listeners
        // attached; onResume guards drawingImageView for this case.
        if (!::image.isInitialized) return
        // A path that no longer points to a file, or to one whose image the decoder can't read,
        // closes the screen instead of reaching the decode in setupGPUImage.
        val header = BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeFile(image.filePath, it) }
        // The bounds-only decode fills outWidth without allocating pixels and leaves it at -1 when
        // the decoder fails. isFile is false both for a missing path and for a directory.
        if (!File(image.filePath).isFile || header.outWidth <= 0) {
            try {
                findNavController().popBackStack()
            } catch (e: Exception) {
                Log.e(logTag, "Error navigation ${e.message}")
            }
            return
        }
        // Both generators must exist before setupGPUImage and the listeners below use them.
        filterGenerator = FilterGenerator()
        drawingFilterGenerator = FilterGenerator()
        // setupGPUImage runs only once the fragment is resumed, which is after this method has
        // finished, so drawingImageView below is already assigned when it runs.
        lifecycleScope.launchWhenResumed {
            setupGPUImage()
        }
        // The undo and redo buttons start from the view model's originator, so a rebuilt view
        // shows the right state. The callbacks set just below keep them in sync after that.
        drawingImageView = binding.drawingImageFragmentEdit.apply {
            drawingOriginator = editImageViewModel.drawingOriginator
            this@EditFragment.binding.buttonUndoFragmentEdit.isEnabled = drawingOriginator.canUndo()
            this@EditFragment.binding.buttonRedoFragmentEdit.isEnabled = drawingOriginator.canRedo()
        }
        drawingImageView.onUndoableChange = EditFragmentUndo(this)
        drawingImageView.onRedoableChange = EditFragmentRedo(this)

        // Posting defers selectDefaultShape to the view's message queue, so it runs after
        // onViewCreated returns.
        binding.buttonBlurBackground.post {
            selectDefaultShape()
        }
        binding.buttonClose.setOnClickListener {
            findNavController().popBackStack()
        }
        binding.buttonInverse.setOnClickListener {
            drawingImageView.inverse()
        }
        binding.buttonNext.setOnClickListener {
            drawingImageView.exportImage()
        }
        binding.buttonBlurBackground.setOnClickListener {
            // The loader shown here is hidden by applyBitmapToDrawing, or by loadBitmapToDrawing
            // when originalBitmap is still null.
            binding.viewLoadingFragmentEdit.root.visibility = View.VISIBLE
            lifecycleScope.launch {
                loadBitmapToDrawing()
            }
        }
        binding.buttonRedoFragmentEdit.setOnClickListener {
            drawingImageView.redo()
        }
        binding.buttonUndoFragmentEdit.setOnClickListener {
            drawingImageView.undo()
        }

        // Bound to viewLifecycleOwner, so observation stops with the view. styleChangeListener
        // also calls this same observer class directly.
        binding.toolsViewFragmentEdit.currentTool.observe(
            viewLifecycleOwner, Observer(EditFragmentToolObserver(this))
        )
        binding.subFragmentBlurToolConfig.onSliderChange = blurSliderListener
        binding.subFragmentBlurToolConfig.userTouched = sliderUserTouchedListener
        binding.subFragmentUnblurToolConfig.onSliderChange = unblurSliderListener
        binding.subFragmentUnblurToolConfig.userTouched = sliderUserTouchedListener
        binding.subfragmentStyleToolConfig.setOnStyleChange(styleChangeListener)
        binding.subfragmentStyleToolConfig.setOnStyleIntensityChange(styleIntensityListener)
        binding.subfragmentStyleToolConfig.setOnNewShader(newShaderListener)
        // Progress arrives as Any and is cast to Int; any other type throws ClassCastException.
        binding.subfragmentShapeToolConfig.setOnProgressChange { progressChangeListener((it as Int).toFloat(), null) }
        binding.frameImages.onCheckClicker = checkClickListener
        binding.frameImages.onDeleteClicker = deleteClickListener
        drawingImageView.onStyleZoomPointChange = styleZoomPointListener
        drawingImageView.onZoomPointActionUp = zoomPointActionUpListener
        binding.angleZoomView.setOnAngleValueChange(angleValueListener)
        binding.angleZoomView.setOnAngleValueActionUp(angleStopListener)

        shapes = Shape.values().toList()
        shapeViewList = binding.linearToolList.children.toList()
        Log.d(logTag, "shapeList: ${shapeViewList.size}")
        Log.d(logTag, "shape: ${shapeViewList.map { resources.getResourceEntryName(it.id) }}")
        // Keeps a single selection: a click clears every tool-list child and then selects the
        // clicked one.
        shapeViewList.forEachIndexed { index, shapeView ->
            shapeView.setOnClickListener {
                clearShapeSelection()
                shapeViewList[index].isSelected = true
            }
        }
        val clipboardManager = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        ClipData.newPlainText("Hello", "Text hello world")
    }

    /**
     * Runs on the main thread after resume. It reads the EXIF orientation, decodes and rotates the
     * file, and hands the full bitmap to the drawing view through Glide. It then builds the 512 px
     * preview, sets the texel size on both generators, installs both filter groups and finally
     * launches the thumbnail renders.
     */
    private fun setupGPUImage() {
        Log.d(logTag, "setupGPUImage")
        val file = File(image.filePath)
        val orientation = ExifInterface(file).getAttributeInt(
            ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
        )
        // Only pure rotations are mapped. Mirrored orientations such as flip, transpose and
        // transverse fall through to 0 and are shown as stored.
        val rotation = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
        Log.d(logTag, "setupGPUImage:$rotation")
        val matrix = Matrix()
        if (rotation != 0) {
            matrix.setRotate(rotation.toFloat())
        }
        // The header check in onViewCreated turns away unreadable files before this full decode.
        val sourceBitmap = BitmapFactory.decodeFile(image.filePath)
        Log.d(logTag, "setupGPUImage: source bitmap: ${sourceBitmap.width} ${sourceBitmap.height}")
        // A 90 or 270 degree matrix swaps the sides, so 4000x3000 becomes 3000x4000. The true flag
        // turns on bilinear filtering.
        val rotatedBitmap = Bitmap.createBitmap(
            sourceBitmap, 0, 0, sourceBitmap.width, sourceBitmap.height, matrix, true
        )
        originalBitmap = rotatedBitmap
        Log.d(logTag, "bitmap:\nsourceBitmap: $sourceBitmap\noriginalBitmap: $originalBitmap")
        val activity = requireActivity()
        Glide.with(activity).load(rotatedBitmap).into(drawingImageView)
        drawingImageView.setBackgroundResource(android.R.color.transparent)

        // Preview bitmap whose longest side is 512 px
        val previewBitmap = if (rotatedBitmap.width > rotatedBitmap.height) {
            // The longest side becomes 512 and the other side keeps the ratio: 4000x3000 gives
            // 512x384, and 3000x4000 gives 384x512. Smaller images are scaled up, so 300x200 gives
            // 512x341.
            Bitmap.createScaledBitmap(
                rotatedBitmap, 512, (512f / rotatedBitmap.width * rotatedBitmap.height).roundToInt(), true
            )
        } else if (rotatedBitmap.height > rotatedBitmap.width) {
            Bitmap.createScaledBitmap(
                rotatedBitmap, (512f / rotatedBitmap.height * rotatedBitmap.width).roundToInt(), 512, true
            )
        } else {
            Bitmap.createScaledBitmap(rotatedBitmap, 512, 512, true)
        }
        // The ratio is width over height, so 512x384 gives about 1.333.
        binding.gpuImageView.setRatio(previewBitmap.width.toFloat() / previewBitmap.height)
        // One preview pixel in normalized texture units: 1/512 is about 0.00195. Both generators
        // use the preview's size.
        val texelWidth = 1.0f / previewBitmap.width
        val texelHeight = 1.0f / previewBitmap.height
        Log.d(logTag, "setupGPUImage: $texelWidth, $texelHeight")
        filterGenerator.setTexelSize(texelWidth, texelHeight)
        drawingFilterGenerator.setTexelSize(texelWidth, texelHeight)
        binding.gpuImageView.setImage(previewBitmap)
        // These are FrameLayout.LayoutParams, so Gravity.CENTER takes effect only while
        // gpuImageView's parent is a FrameLayout.
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.gravity = Gravity.CENTER
        binding.gpuImageView.layoutParams = params
        Log.d(logTag, "filterGenerator: $filterGenerator")
        // The groups are built once here. Later edits wrap currentFilters() in new groups instead.
        binding.gpuImageView.setFilter(GPUImageFilterGroup(filterGenerator.buildFilters()))
        drawingImageView.originalGPUImage.setFilter(GPUImageFilterGroup(drawingFilterGenerator.buildFilters()))
        // The style thumbnails are rendered only after the preview is in place, from the same
        // rotated bitmap.
        lifecycleScope.launch {
            setupFilterBitmaps(rotatedBitmap, texelWidth, texelHeight)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(logTag, "onDestroy")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.d(logTag, "onDestroyView")
        // The fragment outlives its view, so the binding is dropped here and the old view
        // hierarchy is not held.
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        Log.d(logTag, "onPause")
    }

    override fun onResume() {
        super.onResume()
        Log.d(logTag, "onResume")
        // Guarded because onViewCreated may return before drawingImageView is assigned.
        if (::drawingImageView.isInitialized) Log.d(
            logTag, "onResume: history: ${drawingImageView.drawingOriginator.history()}"
        )
    }

    override fun onStart() {
        super.onStart()
        Log.d(logTag, "onStart")
    }

    override fun onStop() {
        super.onStop()
        Log.d(logTag, "onStop")
    }

    /**
     * The first argument is ignored. Every move re-renders the preview only; the drawing view
     * waits for zoomPointActionUpListener.
     */
    private val styleZoomPointListener: (Float, PointF) -> Unit = { _, zoomPoint ->
        center.set(zoomPoint)
        filterGenerator.setCenter(zoomPoint)
        binding.gpuImageView.applyStyleFilter(
            currentMode, GPUImageFilterGroup(filterGenerator.currentFilters())
        )
    }

    /**
     * On release the drawing generator takes the same center, and the drawing view is re-rendered
     * once.
     */
    private val zoomPointActionUpListener: (PointF) -> Unit = { zoomPoint ->
        drawingFilterGenerator.setCenter(zoomPoint)
        drawingImageView.changeStyle(
            currentMode, GPUImageFilterGroup(drawingFilterGenerator.currentFilters())
        )
    }

    private val blurSliderListener: (Float, View?) -> Unit = { value, slider ->
        drawingImageView.updateBlurBrush(value, slider)
    }

    /**
     * Shows a brush preview while a slider is held. For the size and opacity sliders the point's x
     * is the hardness slider's horizontal center; for the hardness slider it is the size slider's.
     * The point's y is the panel's top relative to the drawing view: a panel at 1500 over a view
     * at 200 gives 1300. Only the blur panel's slider ids are matched, so any other view still
     * toggles previewBrush and redraws but keeps the old point.
     */
    private val sliderUserTouchedListener: (Boolean, View) -> Unit = { isTouched, viewTouched ->
        drawingImageView.previewBrush = isTouched
        val blurConfig = binding.subFragmentBlurToolConfig
        when (viewTouched.id) {
            blurConfig.sizeVerticalSlider.id -> {
                drawingImageView.previewBrushPoint.x =
                    binding.subFragmentBlurToolConfig.hardnessVerticalSlider.x +
                        binding.subFragmentBlurToolConfig.hardnessVerticalSlider.width / 2
                drawingImageView.previewBrushPoint.y =
                    binding.subFragmentBlurToolConfig.y - drawingImageView.y
            }
            binding.subFragmentBlurToolConfig.hardnessVerticalSlider.id -> {
                drawingImageView.previewBrushPoint.x =
                    binding.subFragmentBlurToolConfig.sizeVerticalSlider.x +
                        binding.subFragmentBlurToolConfig.sizeVerticalSlider.width / 2
                drawingImageView.previewBrushPoint.y =
                    binding.subFragmentBlurToolConfig.y - drawingImageView.y
            }
            binding.subFragmentBlurToolConfig.opacityVerticalSlider.id -> {
                drawingImageView.previewBrushPoint.x =
                    binding.subFragmentBlurToolConfig.hardnessVerticalSlider.x +
                        binding.subFragmentBlurToolConfig.hardnessVerticalSlider.width / 2
                drawingImageView.previewBrushPoint.y =
                    binding.subFragmentBlurToolConfig.y - drawingImageView.y
            }
        }
        drawingImageView.postInvalidate()
        Log.d(
            logTag,
            "onUserSlideTouched: ${drawingImageView.previewBrushSize} ${drawingImageView.previewBrushPoint}"
        )
    }

    private val unblurSliderListener: (Float, View?) -> Unit = { value, slider ->
        drawingImageView.updateUnblurBrush(value, slider)
    }

    /**
     * The shape slider passes null as styleModel.
     */
    private val progressChangeListener: (Float, Any?) -> Unit = { currentPersent, styleModel ->
        drawingImageView.updateWithCurrentPersent(currentPersent, styleModel)
    }

    /**
     * Maps the value linearly so that 11 gives 255, 0 gives 0 and 5.5 gives 127.5; the result is
     * not clamped.
     */
    private val styleIntensityListener: (Float, View?) -> Unit = { value, _ ->
        drawingImageView.currentSeekBarValue = value * 255 / 11
        Log.d(logTag, "updateConfig: ${drawingImageView.currentSeekBarValue}")
    }

    private val newShaderListener: (Bitmap, View?) -> Unit = { shaderBitmap, _ ->
        drawingImageView.updateShader(shaderBitmap)
    }

    /**
     * Records the mode and renders the style at its default strength on the preview and the
     * drawing view; the filters use it again on the next zoom-point or angle event. In the style
     * tool its title and angle control follow the mode, through the tool observer.
     */
    private val styleChangeListener: (String, Any?) -> Unit = { mode, _ ->
        currentMode = mode
        filterGenerator.applyStyle(mode, EditDefaults.DEFAULT_INTENSITY)
        drawingFilterGenerator.applyStyle(mode, EditDefaults.DEFAULT_INTENSITY)
        binding.gpuImageView.applyStyleFilter(mode, GPUImageFilterGroup(filterGenerator.currentFilters()))
        drawingImageView.changeStyle(mode, GPUImageFilterGroup(drawingFilterGenerator.currentFilters()))
        if (binding.toolsViewFragmentEdit.currentTool.value == Tool.STYLE) EditFragmentToolObserver(this)(Tool.STYLE)
    }

    /**
     * Bakes the current shape into the drawing, then slides the shape list away.
     */
    private val checkClickListener: (View) -> Unit = {
        drawingImageView.applyBitmapToDrawing()
        hideShapeListView()
    }

    /**
     * Discards the current shape, then slides the shape list away.
     */
    private val deleteClickListener: (View) -> Unit = {
        drawingImageView.clearShape()
        hideShapeListView()
    }

    /**
     * Ignored unless currentMode is "motion". Both generators take the angle, but only the preview
     * is re-rendered; the drawing view picks the angle up on release.
     */
    private val angleValueListener: (Int) -> Unit = { angle ->
        val angle1 = angle.toFloat()
        if (currentMode == "motion") {
            filterGenerator.setAngle(angle1)
            drawingFilterGenerator.setAngle(angle1)
            binding.gpuImageView.applyStyleFilter(
                currentMode, GPUImageFilterGroup(filterGenerator.currentFilters())
            )
        }
    }

    /**
     * On release the drawing view is re-rendered with the "motion" mode name whatever currentMode
     * holds.
     */
    private val angleStopListener: (Int) -> Unit = { angle ->
        val angle1 = angle.toFloat()
        drawingFilterGenerator.setAngle(angle1)
        val filterGroup = GPUImageFilterGroup(drawingFilterGenerator.currentFilters())
        drawingImageView.changeStyle("motion", filterGroup)
    }

    fun clearShapeSelection() {
        shapeViewList.forEach {
            it.isSelected = false
        }
    }

    /**
     * The reverse of the end of applyShape. The list slides down by the tools view's height and
     * fades to 0.2, and it turns GONE once the animation ends so it no longer takes touches. The
     * tools view slides back to 0.
     */
    private fun hideShapeListView() {
        Log.d(logTag, "hideShapeListView: ")
        val h = binding.toolsViewFragmentEdit.height.toFloat()
        binding.shapeListFragmentEdit.apply {
            animate().translationY(h).alpha(0.2f).setDuration(300L).withEndAction {
                visibility = View.GONE
            }
        }
        binding.toolsViewFragmentEdit.animate().translationY(0f).setDuration(300L)
            .start()
    }

    /**
     * Closes the shape popup and shows the shape slider. It builds the chosen path in the mask
     * frame, centers that path in the frame, and gives the drawing view the same shape. It then
     * marks the shape's view as selected and slides the shape list in over the tools view.
     */
    fun applyShape(shapePopupWindow: PopupWindow, currentShape: Shape) {
        shapePopupWindow.dismiss()
        binding.subfragmentShapeToolConfig.visibility = View.VISIBLE
        val customMaskView = binding.frameImages
        val value = when (currentShape) {
            Shape.SQUARE -> customMaskView.shapePaths.squarePath()
            Shape.HEART -> customMaskView.shapePaths.heartPath()
            // The circle, a radius of 100 around the origin, is written into the shared
            // shapePaths.path after reset() clears whatever that path held.
            Shape.CIRCLE -> customMaskView.shapePaths.path.apply {
                reset()
                addCircle(0f, 0f, 100f, Path.Direction.CW)
            }
            Shape.DOOR -> customMaskView.shapePaths.doorPath()
            Shape.STAR -> customMaskView.shapePaths.starPath()
            Shape.STAMP -> customMaskView.shapePaths.stampPath()
        }
        customMaskView.newShape = value
        // The move transform is reset so the new shape does not inherit the previous shape's
        // position.
        customMaskView.resetTransform(customMaskView.shapeMoveMatrix)
        // Move the path's center to the origin, then to the center of the frame
        val matrix = Matrix()
        val bounds = RectF()
        customMaskView.newShape.computeBounds(bounds, true)
        // The first translate moves the bounds' center to the origin: circle bounds of
        // (-100,-100,100,100) give a shift of (0,0). The second moves it to the frame's center, so
        // a 1080x1200 frame places the circle over 440..640 and 500..700.
        matrix.setTranslate(
            .0f - (bounds.left + bounds.width() / 2),
            .0f - (bounds.top + bounds.height() / 2)
        )
        customMaskView.newShape.transform(matrix)
        matrix.setTranslate(
            customMaskView.width / 2f,
            customMaskView.height / 2f
        )
        customMaskView.newShape.transform(matrix)
        customMaskView.invalidate()
        customMaskView.updateHandles()
        // Taken as the center of shapeBound: bounds of (440,500,640,700) give (540,600).
        customMaskView.shapeCenter.set(
            customMaskView.shapeBound.left + customMaskView.shapeBound.width() / 2,
            customMaskView.shapeBound.top + customMaskView.shapeBound.height() / 2
        )
        customMaskView.invalidate()
        val drawingViewState = drawingImageView
        // This when is used as an expression, so it must cover every Shape. A new constant needs a
        // branch here and in the first when before the code compiles. Each branch yields the view
        // that gets marked as selected.
        when (currentShape) {
            Shape.CIRCLE -> {
                drawingViewState.newShape.apply {
                    reset()
                    addCircle(0f, 0f, 100f, Path.Direction.CW)
                }

                drawingViewState.resetShapeMatrix()
                drawingViewState.updateShapeMatrix()
                drawingViewState.updateShapeBounds()
                drawingViewState.updateShapeCenter()
                drawingViewState.invalidate()
                binding.shapeCircleFragmentEdit
            }

            Shape.DOOR -> {
                drawingViewState.setDoorShape()
                drawingViewState.resetShapeMatrix()
                drawingViewState.updateShapeMatrix()
                drawingViewState.updateShapeBounds()
                drawingViewState.updateShapeCenter()
                drawingViewState.invalidate()
                binding.shapeDoorFragmentEdit
            }

            Shape.HEART -> {
                drawingViewState.setHeartShape()
                drawingViewState.resetShapeMatrix()
                drawingViewState.updateShapeMatrix()
                drawingViewState.updateShapeBounds()
                drawingViewState.updateShapeCenter()
                drawingViewState.invalidate()
                binding.shapeHeartFragmentEdit
            }

            Shape.SQUARE -> {
                drawingViewState.setSquareShape()
                drawingViewState.resetShapeMatrix()
                drawingViewState.updateShapeMatrix()
                drawingViewState.updateShapeBounds()
                drawingViewState.updateShapeCenter()
                drawingViewState.invalidate()
                binding.shapeSquareFragmentEdit
            }

            Shape.STAMP -> {
                drawingViewState.setStampShape()
                drawingViewState.resetShapeMatrix()
                drawingViewState.updateShapeMatrix()
                drawingViewState.updateShapeBounds()
                drawingViewState.updateShapeCenter()
                drawingViewState.invalidate()
                binding.shapeStampFragmentEdit
            }

            Shape.STAR -> {
                drawingViewState.setStarShape()
                drawingViewState.resetShapeMatrix()
                drawingViewState.updateShapeMatrix()
                drawingViewState.updateShapeBounds()
                drawingViewState.updateShapeCenter()
                drawingViewState.invalidate()
                binding.shapeStarFragmentEdit
            }
        }.isSelected = true
        // The shape list starts one tools-view height lower at alpha 0.1, then slides up and fades
        // in. Meanwhile the tools view slides down by its own height; hideShapeListView undoes
        // both.
        val h = binding.toolsViewFragmentEdit.height.toFloat()
        binding.shapeListFragmentEdit.apply {
            alpha = 0.1f
            translationY = h
            visibility = View.VISIBLE
            animate().alpha(1f).translationY(0f).setDuration(300L)
        }
        binding.toolsViewFragmentEdit.animate()
            .translationY(binding.toolsViewFragmentEdit.height.toFloat()).setDuration(300L).start()
    }


    /**
     * Selects the style item at DEFAULT_INDEX and does nothing if it is already selected.
     * Otherwise it deselects the item at adapter.position, refreshes both rows, moves position and
     * calls the adapter's listener with the item. Both items are cast to EditDefaults, and any
     * other type throws.
     */
    fun selectDefaultShape() {
        val styleOptionsListView = binding.subfragmentStyleToolConfig
        val adapter = styleOptionsListView.styleAdapter
        val item = adapter.currentList[DEFAULT_INDEX] as EditDefaults
        if (!item.selected) {
            (adapter.currentList[adapter.position] as EditDefaults).selected = false
            item.selected = true
            adapter.notifyItemChanged(adapter.position)
            adapter.notifyItemChanged(DEFAULT_INDEX)
            adapter.position = DEFAULT_INDEX
            adapter.listener?.invoke(item)
        }
    }

    companion object {
        /**
         * Index of the style item that selectDefaultShape selects.
         */
        const val DEFAULT_INDEX = 0
    }

    /**
     * Returns the same instance when neither side exceeds limit. Otherwise the longest side
     * becomes limit and the ratio is kept: with limit 1200, 2400x1800 gives 1200x900, 1000x3000
     * gives 400x1200 and a 2000 px square gives 1200x1200.
     */
    internal fun scaleBitmapToLimit(bitmap: Bitmap, limit: Int): Bitmap {
        var scaledBitmap = bitmap

        if (bitmap.width > limit || bitmap.height > limit) {
            scaledBitmap = if (bitmap.width > bitmap.height) {
                val scaleFactor = limit.toFloat() / bitmap.width
                val newHeight = (scaleFactor * bitmap.height).roundToInt()
                Bitmap.createScaledBitmap(bitmap, limit, newHeight, true)
            } else if (bitmap.height > bitmap.width) {
                val scaleFactor = limit.toFloat() / bitmap.height
                val newWidth = (scaleFactor * bitmap.width).roundToInt()
                Bitmap.createScaledBitmap(bitmap, newWidth, limit, true)
            } else {
                Bitmap.createScaledBitmap(bitmap, limit, limit, true)
            }
        }

        return scaledBitmap
    }
}
