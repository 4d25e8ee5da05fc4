/*
 * A bottom-sheet popup asking for an in-app review, with the same window setup and entry
 * animations as the feedback popup. Tapping its rate button requests a review flow from the Play
 * ReviewManager and, if that request succeeds, launches the flow on the given activity. The
 * listener then gets true after a launch or false after a failed request, and the popup dismisses
 * itself.
 */
package com.caltabex.feedbackpopup;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.play.core.review.ReviewManager;
import com.caltabex.blurphoto.R;
import com.caltabex.blurphoto.databinding.PopupConfirmRateBinding;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ConfirmRatePopup extends BottomSheetDialogFragment {
    public PopupConfirmRateBinding binding;
    public final Activity activity;
    public final ReviewManager reviewManager;
    /** Told whether Play granted the review flow, once the popup has done its part. */
    public final Function1<Boolean, Unit> listener;

    /**
     * Used when the system recreates the fragment. All three fields are then null, so only the
     * null listener is guarded, in finish.
     */
    public ConfirmRatePopup() {
        this(null, null, null);
    }

    /**
     * Any argument may be null. None is checked here.
     */
    public ConfirmRatePopup(Activity activity, ReviewManager reviewManager, Function1<Boolean, Unit> listener) {
        this.activity = activity;
        this.reviewManager = reviewManager;
        this.listener = listener;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_SheetDialog);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // getDialog is null when the fragment is not shown as a dialog, so each window change is
        // guarded.
        Dialog dialog3 = getDialog();
        if (dialog3 != null) {
            // Feature 1 is Window.FEATURE_NO_TITLE, which removes the title bar.
            dialog3.requestWindowFeature(1);
        }
        Dialog dialog2 = getDialog();
        if (dialog2 != null) {
            Window window = dialog2.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window2 = dialog.getWindow();
            if (window2 != null) {
                // A transparent, undimmed window leaves layoutBg as the only backdrop.
                window2.setDimAmount(0.0f);
            }
        }
        Dialog dialog4 = getDialog();
        if (dialog4 != null) {
            // Back presses and outside touches do not dismiss it, so the popup closes through
            // finish.
            dialog4.setCancelable(false);
        }
        // Assigned before onViewCreated runs, so the later null checks do not fire in the normal
        // lifecycle.
        this.binding = PopupConfirmRateBinding.inflate(inflater, container, false);
        ConstraintLayout constraintLayout = this.binding.getRoot();
        Intrinsics.checkNotNullExpressionValue(constraintLayout, "getRoot(...)");
        return constraintLayout;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        startPostponedEnterTransition();
        Animation fadeIn = AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in);
        PopupConfirmRateBinding bindingForBg = this.binding;
        if (bindingForBg == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        bindingForBg.layoutBg.startAnimation(fadeIn);
        Animation slideUp = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_top);
        // A cubic Bezier with control points (0.35, 0.12) and (0.02, 0.99). It starts slowly,
        // speeds up, and eases out at the end.
        slideUp.setInterpolator(new PathInterpolator(0.35f, 0.12f, 0.02f, 0.99f));
        PopupConfirmRateBinding bindingForPopup = this.binding;
        if (bindingForPopup == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        bindingForPopup.layoutPopup.startAnimation(slideUp);

        PopupConfirmRateBinding bindingForRate = this.binding;
        if (bindingForRate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // Only the rate button gets a handler here, and a tap goes straight to requestReview.
        bindingForRate.btnRate.setOnClickListener(v -> requestReview());
    }

    /** Asks Play for the review flow and launches it when granted; then tells the listener and closes. */
    private void requestReview() {
        // Both tasks complete asynchronously. The popup stays up until one of the branches calls
        // finish.
        reviewManager.requestReviewFlow().addOnCompleteListener(request -> {
            if (request.isSuccessful()) {
                // finish(true) runs whenever the launch task completes, without checking whether
                // that task succeeded.
                reviewManager.launchReviewFlow(activity, request.getResult()).addOnCompleteListener(review -> finish(true));
            } else {
                // A failed request never launches the flow and reports false.
                finish(false);
            }
        });
    }

    private void finish(boolean reviewed) {
        // The listener is told first and the popup is dismissed after, so the callback runs while
        // the fragment is still attached. A null listener is skipped.
        if (listener != null) {
            listener.invoke(reviewed);
        }
        dismiss();
    }
}
