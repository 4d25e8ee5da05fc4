/*
 * Reacts to content change notifications by refreshing the home gallery: the view model reloads
 * its image list for the current album, defaulting to "All Images", and the fragment's
 * reloadGallery coroutine is launched in its lifecycle scope. The Handler passed to the
 * constructor picks the thread these callbacks run on.
 */
package com.caltabex.blurphoto.ui.home;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.MutableLiveData;

import com.caltabex.blurphoto.viewmodel.GalleryViewModel;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ImageContentObserver extends ContentObserver {
    public final HomeFragment fragment;

    public ImageContentObserver(HomeFragment homeFragment, Handler handler) {
        super(handler);
        this.fragment = homeFragment;
    }

    @Override
    public final void onChange(boolean bl) {
        // The one-argument callback forwards to the two-argument one with a null Uri, so both run
        // the same refresh.
        onChange(bl, null);
        Log.d(this.fragment.logTag, "onChange: 1");
    }

    @Override
    public final void onChange(boolean bl, Uri uri) {
        HomeFragment homeFragment = this.fragment;
        Log.d(homeFragment.logTag, "onChange: 2");
        GalleryViewModel galleryViewModel = homeFragment.getGalleryViewModel();
        String album = (String) ((MutableLiveData) homeFragment.getGalleryViewModel().currentAlbum.getValue()).getValue();
        galleryViewModel.reloadImageListContentObserver(album == null ? "All Images" : album);
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(homeFragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> homeFragment.reloadGallery(continuation));
    }
}
