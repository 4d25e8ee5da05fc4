/*
 * Handles clicks on the subscription screen, with the action chosen by the index given at
 * construction: 0 closes the screen, 1 opens the terms of service page, 2 opens the privacy policy
 * page and any other value starts a purchase. A purchase runs as a coroutine in the fragment's
 * lifecycle scope and is kept as the fragment's billing helper job, so a newer click cancels the
 * one before it.
 */
package com.caltabex.blurphoto.ui.iap;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import android.widget.ProgressBar;

import androidx.lifecycle.LifecycleOwnerKt;

import com.caltabex.blurphoto.databinding.SubscriptionFragmentBinding;

import app.support.MultiTypeFactory;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class SubscriptionClickListener implements View.OnClickListener {
    public final int index;
    public final SubscriptionFragment fragment;

    public SubscriptionClickListener(SubscriptionFragment subscriptionFragment, int n) {
        this.index = n;
        this.fragment = subscriptionFragment;
    }

    @Override
    public final void onClick(View view) {
        SubscriptionFragment subscriptionFragment = this.fragment;
        switch (this.index) {
            default: {
                // Start the purchase of the selected plan
                int checkedRadioButtonId = subscriptionFragment.getBinding().radioGroup.getCheckedRadioButtonId();
                String plan;
                if (checkedRadioButtonId == subscriptionFragment.getBinding().weeklyOption.getId()) {
                    plan = "weekly";
                } else if (checkedRadioButtonId == subscriptionFragment.getBinding().yearlyOption.getId()) {
                    plan = "yearly";
                } else {
                    plan = "";
                }
                if (plan.length() > 0) {
                    // Any earlier purchase coroutine is cancelled before a new one replaces it in
                    // the fragment.
                    Job job = subscriptionFragment.getBillingHelper();
                    if (job != null) {
                        job.cancel(null);
                    }
                    SubscriptionFragmentBinding binding = subscriptionFragment.getBinding();
                    ProgressBar loadingGroup = binding != null ? binding.loadingSubscription : null;
                    if (loadingGroup != null) {
                        // The loading group stays up while the purchase coroutine runs.
                        loadingGroup.setVisibility(View.VISIBLE);
                    }
                    subscriptionFragment.setBillingHelper(BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(subscriptionFragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> subscriptionFragment.purchase(plan, continuation)));
                }
                return;
            }
            case 2: {
                try {
                    Context context = subscriptionFragment.requireContext();
                    String string3 = "https://app.example/policy/";
                    Bundle bundle = new Bundle();
                    // The page is opened through an intent built from the context, the address and
                    // an empty bundle; a failure to start it is only logged.
                    subscriptionFragment.startActivity(MultiTypeFactory.newWebViewIntent(context, string3, bundle));
                } catch (Exception exception) {
                    String string4 = "Cannot open privacy policy, " + exception.getMessage();
                    Log.e(subscriptionFragment.TAG, string4);
                }
                return;
            }
            case 1: {
                try {
                    Context context = subscriptionFragment.requireContext();
                    String string5 = "https://app.example/terms/";
                    Bundle bundle = new Bundle();
                    subscriptionFragment.startActivity(MultiTypeFactory.newWebViewIntent(context, string5, bundle));
                } catch (Exception exception) {
                    String string6 = "Cannot open terms of service, " + exception.getMessage();
                    Log.e(subscriptionFragment.TAG, string6);
                }
                return;
            }
            // Index 0 has no body and falls out of the switch to the dismiss call.
            case 0:
        }
        // Only index 0 reaches this line; every other case returns first.
        subscriptionFragment.dismiss();
    }
}
