package com.caltabex.blurphoto.ui.onboard

import android.content.SharedPreferences
import android.os.Bundle
import android.renderscript.RenderScript
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.helper.widget.a_2
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController

import com.bumptech.glide.Glide
import com.caltabex.blurphoto.BlurPhotoApp
import com.caltabex.blurphoto.R
import com.caltabex.blurphoto.viewmodel.GalleryViewModel

import app.support.BlurKit

import g5.FragmentOnboardBinding

import p5.OnboardClickListener

import s5.GalleryViewModelFactory

class OnboardFragment : Fragment() {

    private var binding: FragmentOnboardBinding? = null

    /* factory for viewmodel with parameter */
    private val viewModelFactory by lazy {
        val galleryApp = requireActivity().application as BlurPhotoApp
        GalleryViewModelFactory(
            (galleryApp).repository
        )
    }

    /* get shared viewModel with parameter */
    private val galleryViewModel: GalleryViewModel by activityViewModels {
        viewModelFactory
    }

    private var preferences: SharedPreferences? = null

    private val clickListener = OnboardClickListener(this, DEFAULT_INDEX)

    private var pageIndex = DEFAULT_INDEX
    private val logTag = "OnboardFragment"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Initialize BlurKit the first time
        val context = requireContext()
        // BlurKit is kept in static fields, so it is created once per process and later views
        // reuse it. RenderScript gets the application context so it does not hold on to this
        // activity.
        if (BlurKit.instance == null) {
            BlurKit.instance = BlurKit(14)
            BlurKit.renderScript = RenderScript.create(context.applicationContext)
        }
        preferences =
            requireActivity().getSharedPreferences("FirstTimeSetting", 0)
        // A missing key reads as true, so a fresh install shows the onboarding.
        val firstTimeOpenApp =
            preferences!!.getBoolean("FirstTimeOpenApp", true)
        if (firstTimeOpenApp) {
            Log.d(logTag, "onCreateView: first time")
        } else {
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
        // Reading galleryViewModel here creates the activity-scoped ViewModel, which other
        // fragments of the activity share.
        Log.d(logTag, "ViewModel: $galleryViewModel")

        binding!!.buttonTryIt.post(a_2(this, 23))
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

    private fun navigateToHome() {
        // Inclusive popUpTo removes the onboarding screen from the back stack, so Back from home
        // does not return here.
        val navOptions = NavOptions.Builder()
            .setPopUpTo(R.id.onboardFragment, true)
            .build()
        findNavController().navigate(
            R.id.action_onboardFragment_to_homeFragment,
            null,
            navOptions
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view can be destroyed while the fragment lives on. Every binding!! after this point
        // throws.
        binding = null
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
