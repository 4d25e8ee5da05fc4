/*
 * Tells the SaveFragment how a media scan ended. When the scan returns a content Uri, the
 * fragment's suspending onSaved is launched on the main dispatcher in the fragment's
 * lifecycleScope. When the Uri is null, a short retry Snackbar is shown and the failure is logged
 * under the fragment's tag. Nothing happens when the connection itself is established.
 */
package com.caltabex.blurphoto.ui.save;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;

import com.caltabex.blurphoto.databinding.FragmentSaveBinding;
import com.google.android.material.snackbar.Snackbar;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import kotlin.jvm.internal.Intrinsics;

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
        if (uri != null) {
            LifecycleCoroutineScope lifecycleScope = LifecycleOwnerKt.getLifecycleScope(fragment);
            // The coroutine lives in the fragment's lifecycle scope, so it is cancelled with that
            // scope once the fragment is destroyed.
            BuildersKt.launch(lifecycleScope, Dispatchers.getMain(), CoroutineStart.DEFAULT, (scope, continuation) -> fragment.onSaved(continuation));
        } else {
            FragmentSaveBinding binding = fragment.binding;
            // The binding is read straight from the fragment. If it has not been set, this throws
            // UninitializedPropertyAccessException instead of showing the Snackbar.
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            Snackbar.make(binding.container, "NOT SAVED, TRY AGAIN!", Snackbar.LENGTH_SHORT).show();
            Log.i(fragment.logTag, "onScanCompleted: NOT SAVED");
        }
    }
}
