/*
 * Shows a bottom sheet that previews a Gaussian blur of the bitmap held in sourceBitmap.
 * onCreateDialog sets up the sheet and onCreateView inflates the binding. onViewCreated then
 * creates the GPUImage processor, runs initState and attaches the click and seek bar listeners.
 * initState shrinks the source so its longer side is 512 px and runs it through a group made of
 * both presets. It loads the source into the two overlay views and the blurred result into the
 * preview with Glide. sourceBitmap must be assigned before the view is created, because initState
 * dereferences it with !!.
 */
package com.caltabex.blurphoto.ui.edit

import android.app.Dialog
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.caltabex.blurphoto.R
import com.caltabex.blurphoto.databinding.IrisLayoutBinding
import model.EditDefaults
import app.blur.edit.EditFragmentHolder
import app.blur.edit.IrisActionListener
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter
import kotlinx.coroutines.launch
import seekbar.SeekBarChangeListener
import kotlin.math.roundToInt

class IrisFragment : BottomSheetDialogFragment() {

    lateinit var binding: IrisLayoutBinding
    private lateinit var dialog: BottomSheetDialog
    lateinit var behavior: BottomSheetBehavior<FrameLayout>
    @JvmField
    var presenter: Function4<Any?, Any?, Any?, Any?, Any?>? = null
    /**
     * Both filters run in order inside one GPUImageFilterGroup: the first uses
     * EditDefaults.defaultIrisValue as its blur size and the second uses 1f.
     */
    val presets = listOf(GPUImageGaussianBlurFilter(EditDefaults.defaultIrisValue), GPUImageGaussianBlurFilter(1f))
    @JvmField
    var irisHelper: EditFragmentHolder? = null
    var blurProcessor: GPUImage? = null
    var sourceBitmap: Bitmap? = null
    var resultBitmap: Bitmap? = null
    @JvmField
    var isTiltEnabled = false
    @JvmField
    var intensity = DEFAULT_VALUE.toFloat()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        behavior = dialog.behavior
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.isDraggable = false
        // Caps the sheet at 90% of the physical display height, rounded; for example, a 2000 px
        // tall display gives a maxHeight of 1800 px.
        behavior.maxHeight = Resources.getSystem().displayMetrics.heightPixels.times(0.9).roundToInt()
        // With cancel disabled, back presses and outside taps do not dismiss the sheet, so the
        // close and apply listeners are the way out.
        setCancelable(false)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = IrisLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The processor must exist before initState runs, since initState hands it the scaled
        // bitmap and the filter group.
        blurProcessor = GPUImage(requireContext())
        initState()
        binding.buttonCloseFragmentIris.setOnClickListener(IrisActionListener(this, 0))
        binding.buttonApplyFragmentIris.setOnClickListener(IrisActionListener(this, 1))
        // post defers the read until after layout, when imageContainer.height and bottomPanel.y
        // hold measured values rather than 0.
        binding.root.post { intensity = binding.imageContainer.height - binding.bottomPanel.y }
        binding.eyeButton.setOnClickListener(IrisActionListener(this, 2))
        binding.seekBarFragmentIris.setOnSeekBarChangeListener(SeekBarChangeListener(this, 1))
        binding.buttonIris.setOnClickListener(IrisActionListener(this, 3))
        binding.tiltShiftButton.setOnClickListener(IrisActionListener(this, 4))
    }


    private fun initState() {
        lifecycleScope.launch {
            blurProcessor?.let {
                val currentImage = sourceBitmap!!

                // Scale so the longer side is 512 px before filtering
                val bm = when {
                    // For a landscape image the width becomes 512 and the height keeps the ratio;
                    // for example, 2000x1000 becomes 512x256.
                    currentImage.width > currentImage.height -> {
                        val height =
                            (currentImage.height * (512f / currentImage.width)).roundToInt()
                        val width = 512
                        Bitmap.createScaledBitmap(currentImage, width, height, true)
                    }

                    // For a portrait image the height becomes 512; for example, 1000x3000 gives a
                    // width of 1000 * 512 / 3000 = 170.67, which rounds to 171.
                    currentImage.height > currentImage.width -> {
                        val width =
                            (currentImage.width * (512f / currentImage.height)).roundToInt()
                        val height = 512
                        Bitmap.createScaledBitmap(currentImage, width, height, true)
                    }

                    else -> Bitmap.createScaledBitmap(currentImage, 512, 512, true)
                }


                it.setImage(bm)
            }
            blurProcessor?.setFilter(GPUImageFilterGroup(presets))
            // Renders the 512 px image through the filter group, so the preview shows the
            // downscaled, blurred copy while the overlays get the full source.
            resultBitmap = blurProcessor?.bitmapWithFilterApplied
            Glide.with(this@IrisFragment).load(sourceBitmap).into(binding.irisView)
            Glide.with(this@IrisFragment).load(sourceBitmap).into(binding.tiltShiftView)
            Glide.with(this@IrisFragment).load(resultBitmap).into(binding.previewImage)
        }
        // This selection state is set right after the launch call, and the iris mode is the
        // starting mode.
        clearSelection()
        binding.buttonIris.isSelected = true
        binding.irisView.visibility = View.VISIBLE
        binding.tiltShiftView.visibility = View.INVISIBLE
        // The seek bar starts at 50 no matter what value intensity holds.
        binding.seekBarFragmentIris.progress = 50
    }

    /**
     * Deselects both mode buttons so that the caller can then select exactly one, as initState
     * does with buttonIris.
     */
    fun clearSelection() {
        binding.buttonIris.isSelected = false
        binding.tiltShiftButton.isSelected = false
    }

    override fun getTheme(): Int = R.style.Theme_NoWiredStrapInNavigationBar

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
