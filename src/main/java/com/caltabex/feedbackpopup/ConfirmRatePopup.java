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
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.DialogFragment;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.play.core.review.b;
import com.caltabex.blurphoto.R;

import app.support2.j0_2;

import kotlin.jvm.internal.Intrinsics;

import s6.l_2;

/**
 * Non-cancellable bottom sheet with a single rate button, using the same window setup and
 * animations as ConfirmFeedbackPopup.
 */
public final class ConfirmRatePopup extends BottomSheetDialogFragment {
    public static final int ZERO;

    public j0_2 binding;
    public final Activity activity;
    public final b reviewManager;
    public final l_2 listener;

    static {
        ZERO = 0;
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them. After such
     * a recreation, activity, reviewManager and listener are all null.
     */
    public ConfirmRatePopup() {
        this(null, null, null);
    }

    public ConfirmRatePopup(Activity activity, b reviewManager, l_2 listener) {
        this.activity = activity;
        this.reviewManager = reviewManager;
        this.listener = listener;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run in onCreate, because setStyle has no effect once the dialog exists.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_SheetDialog);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Dialog dialog3 = getDialog();
        if (dialog3 != null) {
            // Window.FEATURE_NO_TITLE, requested before any content is set on the dialog.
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
                window2.setDimAmount(0.0f);
            }
        }
        Dialog dialog4 = getDialog();
        if (dialog4 != null) {
            // Back press and outside touches do not close the sheet.
            dialog4.setCancelable(false);
        }
        View inflate = inflater.inflate(R.layout.popup_confirm_rate, container, false);
        // id tracks the lookup in progress so the exception names the missing view. The guidelines
        // are optional and may be null.
        int id = R.id.btn_rate;
        AppCompatButton btnRate = (AppCompatButton) ViewBindings.findChildViewById(inflate, R.id.btn_rate);
        if (btnRate != null) {
            Guideline guideline = (Guideline) ViewBindings.findChildViewById(inflate, R.id.guideline2);
            Guideline guideline2 = (Guideline) ViewBindings.findChildViewById(inflate, R.id.guideline3);
            id = R.id.layout_bg;
            View layoutBg = ViewBindings.findChildViewById(inflate, R.id.layout_bg);
            if (layoutBg != null) {
                id = R.id.layout_popup;
                LinearLayout layoutPopup = (LinearLayout) ViewBindings.findChildViewById(inflate, R.id.layout_popup);
                if (layoutPopup != null) {
                    this.binding = new j0_2((ConstraintLayout) inflate, btnRate, guideline, guideline2, layoutBg, layoutPopup, 3);
                    ConstraintLayout constraintLayout = (ConstraintLayout) this.binding.p;
                    Intrinsics.checkNotNullExpressionValue(constraintLayout, "getRoot(...)");
                    return constraintLayout;
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        startPostponedEnterTransition();
        Animation fadeIn = AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in);
        j0_2 bindingForBg = this.binding;
        // binding is assigned in onCreateView, which runs first; each check throws rather than
        // continue with null.
        if (bindingForBg == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        ((View) bindingForBg.t).startAnimation(fadeIn);
        Animation slideUp = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_top);
        // Same curve as the feedback popup, with control points (0.35, 0.12) and (0.02, 0.99): a
        // slow start, then a fast rise that eases into the end.
        slideUp.setInterpolator(new PathInterpolator(0.35f, 0.12f, 0.02f, 0.99f));
        j0_2 bindingForPopup = this.binding;
        if (bindingForPopup == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        ((LinearLayout) bindingForPopup.u).startAnimation(slideUp);

        j0_2 bindingForRate = this.binding;
        if (bindingForRate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        ((AppCompatButton) bindingForRate.q).setOnClickListener(new androidx.navigation.b(this, 5));
    }
}
