/*
 * Receives the results of three activity launches made by the home screen, chosen by the index
 * given at construction: 0 for the regular image picker, 1 for the photo picker and any other
 * value for the storage permission request. A picked image becomes an Image with id -1 that is
 * handed to the fragment's openEditOption coroutine. A granted permission reloads the gallery view
 * model, recreates the current navigation destination and then reloads the gallery. All of these
 * coroutines run in the fragment's lifecycle scope.
 */
package com.caltabex.blurphoto.ui.home;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.MutableLiveData;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.FragmentKt;

import app.util.CommonUtils;

import com.caltabex.blurphoto.data.Image;
import com.caltabex.blurphoto.viewmodel.GalleryViewModel;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class HomeActivityResultCallback implements ActivityResultCallback {
    public final int index;
    public final HomeFragment fragment;

    public HomeActivityResultCallback(HomeFragment homeFragment, int n) {
        this.index = n;
        this.fragment = homeFragment;
    }

    @Override
    public final void onActivityResult(Object object) {
        HomeFragment homeFragment = this.fragment;
        switch (this.index) {
            default: {
                // Result of the storage permission request
                boolean granted = (Boolean) object;
                String tag = homeFragment.logTag;
                Log.d(tag, "permission result: " + granted);
                if (!granted) {
                    // A denial for which a rationale should still be shown returns without action;
                    // only a denial without one reaches handlePermissionDenied.
                    if (homeFragment.shouldShowRequestPermissionRationale(homeFragment.permission)) return;
                    homeFragment.handlePermissionDenied();
                    return;
                }
                homeFragment.permissionBinding.permissionButton.setVisibility(View.GONE);
                Log.d(tag, "request result: " + granted);
                homeFragment.getGalleryViewModel().loadImage();
                GalleryViewModel galleryViewModel = homeFragment.getGalleryViewModel();
                String album = (String) ((MutableLiveData) homeFragment.getGalleryViewModel().currentAlbum.getValue()).getValue();
                // Images are loaded before filtering, and with no current album yet the filter
                // falls back to "All Images".
                galleryViewModel.filterImageListByAlbums(album == null ? "All Images" : album);
                Log.d(tag, "refreshCurrentFragment: ");
                try {
                    // Recreate the current destination so it reloads its content
                    NavController navController = FragmentKt.findNavController(homeFragment);
                    NavDestination currentDestination = navController.getCurrentDestination();
                    Integer destinationId = currentDestination != null ? currentDestination.getId() : null;
                    int n3 = destinationId;
                    // Popping inclusively removes the current destination, and navigating to the
                    // same id builds it afresh; for example, destination 7 is popped and then 7 is
                    // pushed again.
                    navController.popBackStack(n3, true);
                    navController.navigate(n3);
                } catch (Exception exception) {
                    Log.e(tag, "Error navigation " + exception.getMessage());
                }
                // The gallery reload is launched even when the navigation step above failed and
                // was only logged.
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(homeFragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> homeFragment.reloadGallery(continuation));
                return;
            }
            case 1: {
                // Result of the photo picker
                Uri uri = (Uri) object;
                // The photo picker gives a null Uri when the user picks nothing. Its Uris usually
                // have no file path: the photo is then copied into the app's cache.
                if (uri != null) {
                    String path = CommonUtils.INSTANCE.getPathFromUri(homeFragment.requireContext(), uri);
                    if (path == null) {
                        path = CommonUtils.INSTANCE.copyToCache(homeFragment.requireContext(), uri);
                    }
                    if (path == null) {
                        Toast.makeText(homeFragment.requireContext(), "Error when reading image", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The Image keeps the picker's own Uri together with the resolved or cached
                    // path, and -1 is passed as its id.
                    Image image = new Image(-1L, uri, path, "null", null);
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(homeFragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> homeFragment.openEditOption(image, continuation));
                    return;
                }
                Log.d("PhotoPicker", "No media selected");
                return;
            }
            // Index 0 has no body and falls out of the switch into the regular image picker
            // handling below.
            case 0:
        }
        // Result of the regular image picker
        Uri uri = (Uri) object;
        if (uri == null) return;
        // Unlike the photo picker branch, a Uri without a resolvable path ends with the error
        // toast, with no copy into the cache.
        String path = CommonUtils.INSTANCE.getPathFromUri(homeFragment.getContext(), uri);
        if (path == null) {
            Toast.makeText(homeFragment.requireContext(), "Error when reading image", Toast.LENGTH_SHORT).show();
            return;
        }
        // Here the Image's Uri is rebuilt from the file path rather than taken from the picker
        // result.
        Uri parsedUri = Uri.parse(path);
        Image image = new Image(-1L, parsedUri, path, "null", null);
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(homeFragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> homeFragment.openEditOption(image, continuation));
    }
}
