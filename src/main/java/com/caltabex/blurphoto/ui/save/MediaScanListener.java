package com.caltabex.blurphoto.ui.save;

import app.job.c0_2;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;

import com.bumptech.glide.c_2;

import databinding.SaveFragmentBinding;

import f7.l_2;

import g7.d_2;

import i2.o_2;

import kotlin.jvm.internal.Intrinsics;

/**
 * Receives the result of a media scan for a saved file and reports success or failure through the
 * fragment.
 */
public final class MediaScanListener implements MediaScannerConnection.MediaScannerConnectionClient {
    public final SaveFragment fragment;

    public MediaScanListener(SaveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onMediaScannerConnected() {
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        // A null uri means the scanner did not add the file, so the user is told to try again.
        if (uri != null) {
            LifecycleCoroutineScope lifecycleScope = LifecycleOwnerKt.getLifecycleScope(fragment);
            d_2 dispatcher = c0_2.a;
            c_2.Q(lifecycleScope, l_2.a, null, new SaveFragment$updateMediaStore$2$onScanCompleted$1(fragment, null), 2);
        } else {
            // Reading binding before it is assigned throws instead of yielding null.
            SaveFragmentBinding binding = fragment.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            o_2.f(binding.container, "NOT SAVED, TRY AGAIN!").g();
            Log.i(fragment.tag, "onScanCompleted: NOT SAVED");
        }
    }
}
