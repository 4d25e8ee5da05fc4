/*
 * Inflates the blur tool's settings panel into this ConstraintLayout, then sets up three vertical
 * sliders for stroke size, hardness and opacity, each on a 0–100 range. Their starting values are
 * 70, 50 and 100, and these match the number labels above them. Each slider gets a change
 * listener, and each label gets a toggle listener; both are built from this layout and an index of
 * 0, 1 or 2. setSliderVisibility shows or hides one slider together with a background view found
 * in the parent, and a tap on that background hides every slider.
 */
package com.caltabex.blurphoto.customview.viewgroup

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.caltabex.blurphoto.R
import com.caltabex.blurphoto.customview.VerticalSlider
import com.caltabex.blurphoto.databinding.SubfragmentBlurToolConfigBinding
import app.blur.listener.SliderChangeListener
import app.blur.listener.SliderToggleListener

class BlurToolConfigLayout(
    context: Context, attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {
    @JvmField
    internal val tag: String = "BlurToolConfig"
    private lateinit var binding: SubfragmentBlurToolConfigBinding

    /** Gets each slider's value (stroke size, hardness or opacity) with the slider that moved. */
    var onSliderChange: ((Float, View?) -> Unit)? = null
    /** Told when a slider is touched (true) and let go (false), with the slider. */
    @JvmField
    var userTouched: ((Boolean, View) -> Unit)? = null

    lateinit var sizeVerticalSlider: VerticalSlider
    lateinit var hardnessVerticalSlider: VerticalSlider
    lateinit var opacityVerticalSlider: VerticalSlider

    init {
        initViews()
    }

    private fun initViews() {
        // Inflating with this as the root attaches the children first, so bind(this) on the next
        // step can find them; binding before inflating would fail.
        inflate(context, R.layout.subfragment_blur_tool_config, this)

        binding = SubfragmentBlurToolConfigBinding.bind(this)

        clipChildren = false

        // Slider label values
        binding.textSizeNumber.text = "70"
        binding.textHardnessNumber.text = "50"
        binding.textOpacityNumber.text = "100"

        // Size slider
        val sizeBar = binding.verticalSliderSize
        // The max of 100 and progress of 70 must agree with the "70" label set above; change the
        // two together.
        sizeBar.max = 100
        sizeBar.progress = 70
        // Index 0 stands for size, 1 for hardness and 2 for opacity, and the label listeners below
        // reuse the same numbers, so a label and its slider share an index.
        sizeBar.setOnSeekBarChangeListener(SliderChangeListener(this, 0))
        this.sizeVerticalSlider = sizeBar

        // Hardness slider
        val hardnessBar = binding.verticalSliderHardness
        hardnessBar.max = 100
        hardnessBar.progress = 50
        hardnessBar.setOnSeekBarChangeListener(SliderChangeListener(this, 1))
        this.hardnessVerticalSlider = hardnessBar

        // Opacity slider
        val opacityBar = binding.verticalSliderOpacity
        opacityBar.max = 100
        opacityBar.progress = 100
        this.opacityVerticalSlider = opacityBar
        this.opacityVerticalSlider.setOnSeekBarChangeListener(SliderChangeListener(this, 2))

        // Slider value control labels
        binding.textSizeNumber.setOnClickListener(SliderToggleListener(this, 0))
        binding.textHardnessNumber.setOnClickListener(SliderToggleListener(this, 1))
        binding.textOpacityNumber.setOnClickListener(SliderToggleListener(this, 2))
    }

    /**
     * The parent must be a ConstraintLayout that holds blur_slider_background_view. Otherwise the
     * cast or the isClickable access throws.
     */
    fun setSliderVisibility(slider: VerticalSlider, isVisible: Boolean) {
        if (isVisible) {
            slider.visibility = View.VISIBLE
            val parentLayout = this.parent as ConstraintLayout
            val background = parentLayout.findViewById<View>(R.id.blur_slider_background_view)
            background.isClickable = true
            // Tapping the background dismisses the open slider
            background.setOnClickListener {
                hideSliders()
                background.visibility = View.INVISIBLE
            }
            background.visibility = View.VISIBLE
        } else {
            slider.visibility = View.INVISIBLE
            val parentLayout = this.parent as ConstraintLayout
            parentLayout.findViewById<View>(R.id.blur_slider_background_view).visibility = View.INVISIBLE
        }
    }

    /**
     * Only clears the labels' selected state; slider visibility is left as it is.
     */
    fun clearSelection() {
        binding.textSizeNumber.isSelected = false
        binding.textHardnessNumber.isSelected = false
        binding.textOpacityNumber.isSelected = false
    }

    fun hideSliders() {
        sizeVerticalSlider.visibility = View.INVISIBLE
        hardnessVerticalSlider.visibility = View.INVISIBLE
        opacityVerticalSlider.visibility = View.INVISIBLE
    }

    companion object {
        /**
         * Exposes the private binding to callers, and it is always set because initViews runs in
         * the constructor.
         */
        @JvmStatic
        fun getLayoutBinding(layout: BlurToolConfigLayout) = layout.binding
    }
}
