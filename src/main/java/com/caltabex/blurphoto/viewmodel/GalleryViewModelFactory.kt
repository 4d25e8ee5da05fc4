package com.caltabex.blurphoto.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.caltabex.blurphoto.repository.GalleryRepository

/** Creates the gallery view model over the app's repository. */
class GalleryViewModelFactory(private val repository: GalleryRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = GalleryViewModel(repository) as T
}
