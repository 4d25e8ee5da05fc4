/*
 * Exposes gallery images as paged data for one album. The album list flow is taken from
 * GalleryRepository. Each filter or reload asks the repository for the album's images and builds a
 * new Pager over that list. The Pager is cached in viewModelScope and replaces pagingData, so the
 * UI has to collect the new flow after each call.
 */
package com.caltabex.blurphoto.viewmodel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;
import androidx.paging.CachedPagingDataKt;
import androidx.paging.Pager;
import androidx.paging.PagingConfig;

import com.caltabex.blurphoto.data.Image;
import com.caltabex.blurphoto.repository.GalleryRepository;

import java.util.List;
import java.util.Set;

import app.paging.ImagePagingSource;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.flow.Flow;

public final class GalleryViewModel extends ViewModel {

    public final GalleryRepository repository;
    public final String tag;
    public final Flow<Set<model.Album>> repoFlow;
    /**
     * Null until filterImageListByAlbums or reloadImageListContentObserver is called. Each call
     * assigns a different flow instance.
     */
    public Flow pagingData;

    /**
     * Created on first access. The MutableLiveData starts with no value.
     */
    public final Lazy<MutableLiveData<String>> currentAlbum;

    public GalleryViewModel(GalleryRepository repo) {
        Intrinsics.checkNotNullParameter(repo, "repo");
        this.repository = repo;
        this.tag = "GalleryViewmodel";
        this.repoFlow = repo.albumListFlow;
        this.currentAlbum = LazyKt.lazy(MutableLiveData::new);
    }

    public final void filterImageListByAlbums(String albumName) {
        Intrinsics.checkNotNullParameter(albumName, "albumName");
        // Page size is 30 and prefetch distance is 2; placeholders, initial load size, max size
        // and jump threshold keep their defaults, so the first load asks for 3 x 30 = 90 items.
        // Paging starts at key 0 and is cached in viewModelScope.
        List<Image> images = repository.filterByAlbum(albumName);
        this.pagingData = CachedPagingDataKt.cachedIn(new Pager<>(new PagingConfig(30, 2), Integer.valueOf(0), () -> new ImagePagingSource(images)).getFlow(), ViewModelKt.getViewModelScope(this));
    }


    /**
     * Only reloads the repository and logs the list size. It does not rebuild pagingData.
     */
    public final void loadImage() {
        List list = repository.loadGalleryImages();
        Log.d(tag, "loadImage: image list size: " + list.size());
    }


    /**
     * Reloading first makes filterByAlbum work on fresh gallery contents. The list it returns is
     * captured once, so each PagingSource the factory creates during invalidation pages over that
     * same snapshot.
     */
    public final void reloadImageListContentObserver(String albumName) {
        GalleryRepository galleryRepository = repository;
        galleryRepository.loadGalleryImages();
        List<Image> images = galleryRepository.filterByAlbum(albumName);
        this.pagingData = CachedPagingDataKt.cachedIn(new Pager<>(new PagingConfig(30, 2), Integer.valueOf(0), () -> new ImagePagingSource(images)).getFlow(), ViewModelKt.getViewModelScope(this));
    }
}
