package com.caltabex.blurphoto.viewmodel;

import android.util.Log;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;
import androidx.paging.CachedPagingDataKt;
import androidx.paging.Pager;
import androidx.paging.PagingConfig;

import com.caltabex.blurphoto.repository.GalleryRepository;

import d7.r_2;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.flow.Flow;

public final class GalleryViewModel extends ViewModel {

    public final GalleryRepository repository;
    public final String tag;
    public final r_2 repoFlow;
    /**
     * Replaced on each filter or reload, so collectors of the old flow keep the old pages until
     * they collect the new one.
     */
    public Flow pagingData;

    public final k6.c_2 currentAlbum;

    public GalleryViewModel(GalleryRepository repo) {
        Intrinsics.checkNotNullParameter(repo, "repo");
        this.repository = repo;
        this.tag = "GalleryViewmodel";
        this.repoFlow = repo.albumListFlow;
        this.currentAlbum = kotlin.a_2.d(GalleryViewModel$currentAlbum$2.INSTANCE);
    }

    public final void filterImageListByAlbums(String albumName) {
        Intrinsics.checkNotNullParameter(albumName, "albumName");
        // Page size is 30 and prefetch distance is 2. The 60 bit set leaves placeholders, initial
        // load size, max size and jump threshold at their defaults, so the first load asks for 3 x
        // 30 = 90 items. Paging starts at key 0 and is cached in viewModelScope.
        this.pagingData = CachedPagingDataKt.cachedIn(new Pager(new PagingConfig(30, 2, false, 0, 0, 0, 60, null), Integer.valueOf(0), new GalleryViewModel$filterImageListByAlbums$1(repository.filterByAlbum(albumName))).getFlow(), ViewModelKt.getViewModelScope(this));
    }


    public final void loadImage() {
        List list = repository.loadImages();
        Log.d(tag, "loadImage: image list size: " + list.size());
    }


    public final void reloadImageListContentObserver(String albumName) {
        GalleryRepository galleryRepository = repository;
        // The result is discarded; this call runs before filterByAlbum only for its effect on the
        // repository.
        galleryRepository.loadImages();
        this.pagingData = CachedPagingDataKt.cachedIn(new Pager(new PagingConfig(30, 2, false, 0, 0, 0, 60, null), Integer.valueOf(0), new GalleryViewModel$reloadImageListContentObserver$1(galleryRepository.filterByAlbum(albumName))).getFlow(), ViewModelKt.getViewModelScope(this));
    }
}
