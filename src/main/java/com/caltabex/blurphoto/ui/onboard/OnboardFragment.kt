/*
 * Shows the onboarding screen, or sends returning users straight to home, based on a flag read
 * from shared preferences. onCreateView sets up the shared BlurKit state once, reads the flag and
 * inflates the binding. onViewCreated wires the click listeners, loads the four onboarding images
 * with Glide, and posts the blurred "try it" background until after layout. The binding exists
 * only between onCreateView and onDestroyView.
 */
package com.caltabex.blurphoto.ui.onboard

import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.renderscript.RenderScript
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController

import com.bumptech.glide.Glide
import com.caltabex.blurphoto.BlurPhotoApp
import com.caltabex.blurphoto.R
import com.caltabex.blurphoto.databinding.FragmentOnboardBinding
import com.caltabex.blurphoto.viewmodel.GalleryViewModel
import com.caltabex.blurphoto.viewmodel.GalleryViewModelFactory

import app.support.BlurKit

class OnboardFragment : Fragment() {

    internal var binding: FragmentOnboardBinding? = null

    /* factory for viewmodel with parameter */
    private val viewModelFactory by lazy {
        // Uses requireActivity, so the fragment must already be attached when the ViewModel is
        // first requested.
        val galleryApp = requireActivity().application as BlurPhotoApp
        GalleryViewModelFactory(
            (galleryApp).repository
        )
    }

    /* get shared viewModel with parameter */
    private val galleryViewModel: GalleryViewModel by activityViewModels {
        // The factory is lazy, so the repository is read only when galleryViewModel is first
        // accessed.
        viewModelFactory
    }

    internal var preferences: SharedPreferences? = null

    /**
     * Only the next button gets this shared listener; the other two buttons get their own
     * listeners with indexes 1 and 2.
     */
    private val clickListener = OnboardClickListener(this, DEFAULT_INDEX)

    internal var pageIndex = DEFAULT_INDEX
    internal val logTag = "OnboardFragment"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Initialize BlurKit the first time
        val context = requireContext()
        // BlurKit is held in static fields, so this runs once per process; later fragments reuse
        // the same instance.
        if (BlurKit.instance == null) {
            BlurKit.instance = BlurKit(14)
            // The application context is used because the RenderScript object outlives this
            // fragment.
            BlurKit.renderScript = RenderScript.create(context.applicationContext)
        }
        preferences =
            requireActivity().getSharedPreferences("FirstTimeSetting", 0)
        val firstTimeOpenApp =
            preferences!!.getBoolean("FirstTimeOpenApp", true)
        if (firstTimeOpenApp) {
            Log.d(logTag, "onCreateView: first time")
        } else {
            // The view is still inflated and returned after navigating, so this method always
            // yields a root view.
            navigateToHome()
        }
        binding = FragmentOnboardBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.apply {
            buttonNextFragmentOnboard.setOnClickListener(clickListener)
            buttonTryIt.setOnClickListener(OnboardClickListener(this@OnboardFragment, 1))
            buttonArrowClockwise.setOnClickListener(OnboardClickListener(this@OnboardFragment, 2))
        }
        // Reading the property here creates the activity-scoped ViewModel, which is shared with
        // other fragments using activityViewModels.
        Log.d(logTag, "ViewModel: $galleryViewModel")

        // Posting waits for layout; before it, the button's width and height are 0, and toBitmap
        // would throw on a zero size.
        binding!!.buttonTryIt.post { applyTryItBackground() }
        // Use glide to load the drawables into the image views
        Glide.with(this)
            .load(R.drawable.onboard_ori)
            .into(binding!!.imageOnboard1)
        Glide.with(this)
            .load(R.drawable.onboard_blur)
            .into(binding!!.imageOnboard1Blur)
        Glide.with(this)
            .load(R.drawable.onboard_2)
            .into(binding!!.imageOnboard2)
        Glide.with(this)
            .load(R.drawable.onboard_2_blur)
            .into(binding!!.imageOnboard2Blur)
    }

    internal fun navigateToHome() {
        // Popping up to onboardFragment inclusively removes onboarding from the back stack, so
        // Back from home does not return here.
        val navOptions = NavOptions.Builder()
            .setPopUpTo(R.id.onboardFragment, true)
            .build()
        findNavController().navigate(
            R.id.action_onboardFragment_to_homeFragment,
            null,
            navOptions
        )
    }

    /** Gives the "try it" button its blurred gradient background. */
    private fun applyTryItBackground() {
        val p = this
        val onboardBinding: FragmentOnboardBinding
        val bitmap: Bitmap?
        val drawable: Drawable
        // Tablets get a gradient built in code and sized to the button; other devices use the
        // gradient resource at its own size.
        if (p.resources.getBoolean(R.bool.isTablet)) {
            val gradientDrawable = GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(
                    Color.parseColor("#332B01FF"),
                    Color.parseColor("#337D63FF"),
                    Color.parseColor("#33FF4FF8"),
                    Color.parseColor("#33FFC804")
                )
            )
            // A radius far above half the button height gives fully rounded ends, since
            // GradientDrawable limits the corners to the shape's size.
            gradientDrawable.setCornerRadius(999.0f)
            val widthBinding = p.binding!!
            val width2 = widthBinding.buttonTryIt.width
            val heightBinding = p.binding!!
            val bitmap2 = gradientDrawable.toBitmap(width2, heightBinding.buttonTryIt.height)
            BlurKit.getInstance()
            BlurKit.blur(bitmap2, 2)
            Log.d(p.logTag, "onViewCreated: $bitmap2")
            onboardBinding = p.binding!!
            val resources2 = p.resources
            bitmap = bitmap2
            drawable = BitmapDrawable(resources2, bitmap)
        } else {
            val drawable2: Drawable? = AppCompatResources.getDrawable(
                p.requireContext(),
                R.drawable.gradient_button_background
            )
            // getDrawable can return null, and bitmap!! below then throws.
            bitmap = drawable2?.toBitmap()
            BlurKit.getInstance()
            BlurKit.blur(bitmap, 1)
            onboardBinding = p.binding!!
            drawable = BitmapDrawable(p.resources, bitmap!!)
        }
        onboardBinding.buttonTryIt.background = drawable
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding stops the fragment from holding the destroyed view hierarchy.
        binding = null
    }

    companion object {
        /**
         * The next button's listener is created with this index, and pageIndex starts at it.
         */
        const val DEFAULT_INDEX = 0
    }
}
