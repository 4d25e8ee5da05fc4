/*
 * A bottom-sheet popup with no window title and a transparent, undimmed window, which the back key
 * or an outside touch cannot close. Once its view exists, a background layer fades in and the
 * panel slides up. Its dismiss and write-feedback buttons each get a PopupClickListener holding
 * this popup. The email, application context and listener are kept for those handlers.
 */
package com.caltabex.feedbackpopup;

import android.app.Dialog;
import android.content.Context;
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
import com.caltabex.blurphoto.R;
import com.caltabex.blurphoto.databinding.PopupConfirmFeedbackBinding;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import listeners.PopupClickListener;

public final class ConfirmFeedbackPopup extends BottomSheetDialogFragment {
    public final Context applicationContext;
    public final String email;
    /** Told whether the email was started, once the popup has done its part. */
    public final Function1<Boolean, Unit> listener;
    public PopupConfirmFeedbackBinding binding;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them. After such
     * a recreation, applicationContext, email and listener are all null.
     */
    public ConfirmFeedbackPopup() {
        this.applicationContext = null;
        this.email = null;
        this.listener = null;
    }

    /**
     * The context and email are checked for null, but the listener is not, so it may be null.
     */
    public ConfirmFeedbackPopup(Context applicationContext, String email, Function1<Boolean, Unit> listener) {
        Intrinsics.checkNotNullParameter(applicationContext, "applicationContext");
        Intrinsics.checkNotNullParameter(email, "email");
        this.applicationContext = applicationContext;
        this.email = email;
        this.listener = listener;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is built, so that the sheet theme applies to it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_SheetDialog);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // getDialog is null when the fragment is not shown as a dialog, so every window tweak
        // below is skipped in that case.
        Dialog dialog3 = getDialog();
        if (dialog3 != null) {
            // Feature 1 is Window.FEATURE_NO_TITLE, which removes the title bar.
            dialog3.requestWindowFeature(1);
        }
        Dialog dialog2 = getDialog();
        if (dialog2 != null) {
            Window window = dialog2.getWindow();
            if (window != null) {
                // The window stays clear and undimmed, so the layout's own layoutBg, faded in
                // later, is the only backdrop.
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window2 = dialog.getWindow();
            if (window2 != null) {
                window2.setDimAmount(0.0f);
            }
        }
        Dialog dialog4 = getDialog();
        if (dialog4 != null) {
            // Back presses and outside touches do not dismiss it, so it stays up until something
            // closes it in code.
            dialog4.setCancelable(false);
        }
        // The binding is assigned here, before onViewCreated reads it. That is why the null
        // branches there do not fire in the normal lifecycle.
        this.binding = PopupConfirmFeedbackBinding.inflate(inflater, container, false);
        ConstraintLayout constraintLayout = this.binding.getRoot();
        Intrinsics.checkNotNullExpressionValue(constraintLayout, "getRoot(...)");
        return constraintLayout;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Releases any postponed enter transition now that the view exists.
        startPostponedEnterTransition();
        Animation fadeIn = AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in);
        PopupConfirmFeedbackBinding bindingForBg = this.binding;
        if (bindingForBg == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        bindingForBg.layoutBg.startAnimation(fadeIn);
        Animation slideUp = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_top);
        // A cubic Bezier with control points (0.35, 0.12) and (0.02, 0.99). It starts slowly,
        // speeds up, and then settles gently at the end.
        slideUp.setInterpolator(new PathInterpolator(0.35f, 0.12f, 0.02f, 0.99f));
        PopupConfirmFeedbackBinding bindingForPopup = this.binding;
        if (bindingForPopup == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        bindingForPopup.layoutPopup.startAnimation(slideUp);
        PopupConfirmFeedbackBinding bindingForDismiss = this.binding;
        if (bindingForDismiss == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // Both buttons use PopupClickListener with this popup. The number picks the action: 0 for
        // the dismiss button and 1 for the write-feedback button.
        bindingForDismiss.btnDismiss.setOnClickListener(new PopupClickListener(this, 0));
        PopupConfirmFeedbackBinding bindingForWrite = this.binding;
        if (bindingForWrite == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        bindingForWrite.btnWriteFeedback.setOnClickListener(new PopupClickListener(this, 1));
    }
}
