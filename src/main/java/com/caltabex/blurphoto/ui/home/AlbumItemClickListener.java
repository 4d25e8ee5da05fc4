/*
 * Handles a tap on a row of the album popup: the album name shown in the row becomes the current
 * album, the gallery view model filters by it, and a new filter coroutine is started in the
 * fragment's lifecycle scope. The fragment's filterJob field holds the latest coroutine, so a tap
 * can cancel one that is still running. The popup is dismissed after every tap.
 */
package com.caltabex.blurphoto.ui.home;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.MutableLiveData;

import com.caltabex.blurphoto.R;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class AlbumItemClickListener implements AdapterView.OnItemClickListener {
    public final HomeFragment fragment;

    public AlbumItemClickListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int n, long l) {
        HomeFragment homeFragment = this.fragment;
        String tag = homeFragment.logTag;
        Log.d(tag, "Item click: " + adapterView + ", " + view + ", " + n + ", " + l);
        // A null row view skips the album change, but the popup below is still dismissed.
        if (view != null) {
            Log.d(tag, "Album chosen!");
            String albumName = ((TextView) view.findViewById(R.id.text_album_name)).getText().toString();
            Log.d(tag, "setupUi: Album chosen: " + albumName);
            ((MutableLiveData) homeFragment.getGalleryViewModel().currentAlbum.getValue()).postValue(albumName);
            homeFragment.getGalleryViewModel().filterImageListByAlbums(albumName);
            // Cancel a filter still running before starting a new one
            Job filterJob = homeFragment.filterJob;
            boolean isActive = filterJob != null && filterJob.isActive();
            if (isActive) {
                Job job = homeFragment.filterJob;
                if (job != null) {
                    CancellationException exception = new CancellationException("Stop");
                    exception.initCause(null);
                    job.cancel(exception);
                }
            }
            homeFragment.filterJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(homeFragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> homeFragment.filterImageList(continuation));
        }
        homeFragment.popupList.dismiss();
    }
}
