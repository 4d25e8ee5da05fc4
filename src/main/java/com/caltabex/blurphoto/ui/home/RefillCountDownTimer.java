/*
 * Counts down to the next credit refill, ticking once a second for the length given to the
 * constructor. Each tick stores the remaining milliseconds in the fragment and shows them as
 * hours, minutes and seconds in the refill timer text. When the countdown ends, the static
 * refillCredits coroutine is launched in the fragment's lifecycle scope.
 */
package com.caltabex.blurphoto.ui.home;

import android.os.CountDownTimer;
import android.util.Log;

import androidx.lifecycle.LifecycleOwnerKt;

import com.caltabex.blurphoto.R;
import com.caltabex.blurphoto.databinding.HomeFragmentBinding;

import java.util.concurrent.TimeUnit;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class RefillCountDownTimer extends CountDownTimer {
    public final HomeFragment fragment;

    public RefillCountDownTimer(HomeFragment homeFragment, long l) {
        super(l, 1000L);
        this.fragment = homeFragment;
    }

    @Override
    public final void onFinish() {
        HomeFragment homeFragment = this.fragment;
        Log.d(homeFragment.logTag, "Finished");
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(homeFragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> HomeFragment.refillCredits(continuation));
    }

    @Override
    public final void onTick(long l) {
        long l2;
        long l3;
        long l4;
        HomeFragment homeFragment = this.fragment;
        String string2 = homeFragment.logTag;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this);
        stringBuilder.append(" onTick: time left ");
        stringBuilder.append(l / 1000L);
        stringBuilder.append(" secs");
        String string3 = stringBuilder.toString();
        Log.d(string2, string3);
        // remainingMillis is updated on every tick, but the text only while time is left.
        homeFragment.remainingMillis = l;
        if (l > 0L) {
            // Split the remaining time into hours, minutes and seconds
            TimeUnit timeUnit = TimeUnit.MILLISECONDS;
            l4 = timeUnit.toHours(l);
            l3 = timeUnit.toMinutes(l);
            // Minutes and seconds are taken modulo 60 while hours are not: 3,725,000 ms gives
            // toHours 1, toMinutes 62 so 2, and toSeconds 3725 so 5, shown as 1, 2 and 5.
            l2 = 60;
            l3 %= l2;
            l = timeUnit.toSeconds(l) % l2;
            HomeFragmentBinding binding = homeFragment.getBinding();
            string2 = homeFragment.getString(R.string.refilling_in_placeholder, l4, l3, l);
            binding.refillTimerText.setText(string2);
        }
    }
}
