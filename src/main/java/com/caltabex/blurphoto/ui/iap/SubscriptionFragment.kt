/*
 * Shows weekly and yearly subscription plans in a bottom sheet, fills in their prices from the
 * app-wide billing view model, and starts a purchase for the chosen plan. onCreateDialog keeps the
 * sheet's behavior so that onViewCreated can expand it and lock dragging, then wire the buttons
 * and observe product details. Continue launches purchase in the lifecycle scope, which starts
 * listening on proFlow before calling subscribe and dismisses the sheet on any result other than
 * -1. The binding is valid only between onCreateView and onDestroyView.
 */
package com.caltabex.blurphoto.ui.iap

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.caltabex.blurphoto.BlurPhotoApp
import com.caltabex.blurphoto.R
import com.caltabex.blurphoto.billing.BillingConstants
import com.caltabex.blurphoto.databinding.SubscriptionFragmentBinding

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class SubscriptionFragment : BottomSheetDialogFragment() {

    @JvmField
    internal val TAG = "SubscriptionFragment"
    private var _binding: SubscriptionFragmentBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, which is why the purchase
     * collector reads _binding instead.
     */
    val binding get() = _binding!!
    /**
     * Filled in onCreateDialog, which runs before onViewCreated reads it.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<*>
    private lateinit var dialog: BottomSheetDialog

    /**
     * Holds the job from the latest Continue tap; a new tap replaces the reference.
     */
    var billingHelper: Job? = null

    // Define a GradientDrawable with rounded corners
    private val gradientDrawable = GradientDrawable(
        GradientDrawable.Orientation.LEFT_RIGHT, // Gradient direction
        intArrayOf(Color.parseColor("#332B01FF"), Color.parseColor("#337D63FF"), Color.parseColor("#33FF4FF8"), Color.parseColor("#33FFC804")) // Gradient colors
    ).apply {
        // Radius in pixels; the one drawable instance is moved onto whichever option is checked.
        cornerRadius = 99f
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Log.d(TAG, "onCreateDialog: ")
        // The cast holds because the base BottomSheetDialogFragment builds a BottomSheetDialog.
        dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        bottomSheetBehavior = dialog.behavior
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = SubscriptionFragmentBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // With dragging off and the state expanded, the sheet opens at full height and cannot be
        // swiped down.
        bottomSheetBehavior.apply {
            isDraggable = false
            state = BottomSheetBehavior.STATE_EXPANDED
        }

        binding.subscriptionCloseButton.setOnClickListener {
            dismiss()
        }

        binding.buttonTermsOfService.setOnClickListener(SubscriptionClickListener(this, 1))

        binding.buttonPrivacyPolicy.setOnClickListener(SubscriptionClickListener(this, 2))

        binding.continueButton.apply {
            // Posting waits for layout so height is known; a 48 px button gets radius 24, giving
            // fully rounded ends.
            post {
                // Set the rounded corner radius (in pixels)
                cornerRadius = height / 2
            }
        }

        // Only the weekly details decide whether fetchProducts runs.
        if (BlurPhotoApp.billingViewModel?.subscriptionProductDetails?.value == null) BlurPhotoApp.billingViewModel?.fetchProducts()

        BlurPhotoApp.billingViewModel?.subscriptionYearlyProductDetails?.observe(viewLifecycleOwner) { productDetails ->
            Log.d(TAG, "onViewCreated: yearly")
            // Uses the first pricing phase's formatted price, or an empty string when any link in
            // the chain is null.
            binding.yearlyOption.text = getString(R.string.yearly, productDetails?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice ?: "")
        }

        BlurPhotoApp.billingViewModel?.subscriptionProductDetails?.observe(viewLifecycleOwner) { productDetails ->
            Log.d(TAG, "onViewCreated: weekly")
            binding.weeklyOption.text = getString(R.string.weekly, productDetails?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice ?: "")
        }

        // Checked before the listener is set, so the initial weekly choice gets no gradient until
        // the selection changes.
        binding.radioGroup.check(binding.weeklyOption.id)
        binding.radioGroup.setOnCheckedChangeListener { group, checkedId ->
            // Highlight only the selected plan
            binding.weeklyOption.background = null
            binding.yearlyOption.background = null
            group.findViewById<View>(checkedId)?.background = gradientDrawable
        }

        binding.continueButton.setOnClickListener {
            // Anything other than yearly, including no checked button (-1), buys the weekly plan.
            val productId = if (binding.radioGroup.checkedRadioButtonId == binding.yearlyOption.id) {
                BillingConstants.SUBSCRIPTION_YEAR
            } else {
                BillingConstants.SUBSCRIPTION_WEEK
            }
            billingHelper = lifecycleScope.launch {
                purchase(productId)
            }
            // The collector in purchase hides this loader again when a result arrives.
            binding.loadingSubscription.visibility = View.VISIBLE
        }
    }

    /** Buys [productId] and waits for the answer, which closes the sheet unless it failed. */
    suspend fun purchase(productId: String) = coroutineScope {
                // The answer is awaited from before the purchase starts, so a quick one is not missed.
                launch(start = CoroutineStart.UNDISPATCHED) {
                // If the view model or proFlow is null, nothing is awaited and the safe-call
                // subscribe below does nothing either.
                BlurPhotoApp.billingViewModel?.proFlow?.let {
                    // collect does not end by itself, so this coroutine and the job stay active
                    // until lifecycleScope is cancelled.
                    it.collect { result ->
                        _binding?.loadingSubscription?.visibility = View.GONE
                        Log.d(TAG, "onViewCreated: Subscripbe Success! $result")
                        // A result of -1 keeps the sheet open with the loader hidden, so the user
                        // can try again.
                        if (result != -1) dismiss()
                    }
                }
                }

                // requireActivity throws if the fragment is no longer attached when this runs.
                BlurPhotoApp.billingViewModel?.productBilling?.subscribe(requireActivity(), productId)
    }

    override fun getTheme() = R.style.Theme_NoWiredStrapInNavigationBar

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references; binding throws from here on.
        _binding = null
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
