/*
 * Shows the device's images in a three-column paged grid, filtered by an album chosen from a popup
 * list, once the image-read permission is granted. onViewCreated wires the grid, the album popup,
 * the buttons and a MediaStore content observer, then showGalleryIfPermitted starts one gallery
 * coroutine, kept in filterJob, which reloadGallery fills with album names before collecting
 * paging data. onResume checks the permission again, and onDestroyView clears the binding and
 * filterJob so the next view loads again. Tapping a photo goes through openEditOption: a pro user
 * opens the editor at once, others get a credits popup whose refill countdown resumes from
 * remainingMillis. Clicks and activity results go to listener and callback objects that get this
 * fragment and an index.
 */
package com.caltabex.blurphoto.ui.home

import android.Manifest
import android.net.Uri
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListPopupWindow
import android.widget.PopupWindow
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.paging.PagingData
import androidx.recyclerview.widget.GridLayoutManager
import app.adapter.ActionClickListener
import app.adapter.AlbumNameAdapter
import app.adapter.ImagePagingAdapter
import app.adapter.SpacingItemDecoration
import app.home.dialogs.DismissTimerListener
import app.home.dialogs.SettingsClickListener
import com.caltabex.blurphoto.BlurPhotoApp
import com.caltabex.blurphoto.R
import com.caltabex.blurphoto.data.Image
import com.caltabex.blurphoto.databinding.HomeFragmentBinding
import com.caltabex.blurphoto.databinding.LayoutPermissionBinding
import com.caltabex.blurphoto.databinding.PopupEditOptionBinding
import com.caltabex.blurphoto.databinding.PopupSettingMenuBinding
import com.caltabex.blurphoto.viewmodel.GalleryViewModel
import com.caltabex.blurphoto.viewmodel.GalleryViewModelFactory
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref

/** Home: the device's photos in a paged grid by album, the photo picker, credits and the settings menu. */
class HomeFragment : Fragment() {
    @JvmField
    val logTag = "HomeFragment"

    /**
     * Set in onCreateView and cleared in onDestroyView, so code that runs after the view is gone
     * sees null.
     */
    var binding: HomeFragmentBinding? = null
    /**
     * Never cleared; each onCreateView points it at the new view's permission layout.
     */
    lateinit var permissionBinding: LayoutPermissionBinding

    /** The permission that lets the app read the device's images. */
    @JvmField
    val permission: String =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES
        else Manifest.permission.READ_EXTERNAL_STORAGE

    /**
     * Shared with the activity through activityViewModels; the factory casts the application to
     * BlurPhotoApp to reach its repository.
     */
    val galleryViewModel: GalleryViewModel by activityViewModels {
        GalleryViewModelFactory((requireActivity().application as BlurPhotoApp).repository)
    }

    /**
     * Null means the current view has no gallery coroutine; showGalleryIfPermitted starts one only
     * then, and reloadGallery puts its own job here.
     */
    @JvmField
    var filterJob: Job? = null
    var openEditJob: Job? = null

    lateinit var popupList: ListPopupWindow
    lateinit var albumAdapter: AlbumNameAdapter
    /**
     * Backing list of albumAdapter, rewritten in place by reloadGallery with ALL_IMAGES always
     * first.
     */
    private val albumNames = ArrayList<String>()

    lateinit var popupMenu: PopupWindow
    /**
     * True from the start of showSettingMenu until the menu is dismissed or no anchor button is
     * found.
     */
    var isSettingMenuShowing = false

    /** The edit-option popup of the photo in [selectedImage]. */
    lateinit var editOptionDialog: PopupWindow
    /**
     * Photo of the latest edit-option popup; openEditor reads it later.
     */
    private var selectedImage: Image? = null

    /** Time left until the credits refill; a reopened popup goes on from here. */
    @JvmField
    var remainingMillis = 0L

    /**
     * Each launcher passes its result to a HomeActivityResultCallback with its own index: 2 for
     * the permission, 1 for the photo picker, 0 for the content picker. They are registered while
     * the fragment is constructed, as the Activity Result API requires.
     */
    val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(), resultCallback<Boolean>(2)
    )
    val photoPickerLauncher = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia(), resultCallback<Uri?>(1)
    )
    val contentPickerLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent(), resultCallback<Uri?>(0)
    )

    /**
     * One callback class serves all three launchers; the cast only fits it to each launcher's
     * output type, and the index tells them apart.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <O> resultCallback(index: Int) = HomeActivityResultCallback(this, index) as ActivityResultCallback<O>

    private val imageAdapter = ImagePagingAdapter().apply {
        // Runs in the fragment's lifecycleScope, not the view's, and opens the edit option for the
        // tapped image.
        listener = { image: Image -> lifecycleScope.launch { openEditOption(image) } }
    }
    /**
     * Its callbacks are delivered on the main thread through this handler; it is registered in
     * onViewCreated and unregistered in onDestroyView.
     */
    private val contentObserver = ImageContentObserver(this, Handler(Looper.getMainLooper()))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = HomeFragmentBinding.inflate(inflater, container, false)
        this.binding = binding
        permissionBinding = binding.permissionLayout
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding!!
        binding.recyclerImages.layoutManager = GridLayoutManager(requireContext(), SPAN_COUNT)
        binding.recyclerImages.addItemDecoration(SpacingItemDecoration(SPAN_COUNT))
        binding.recyclerImages.adapter = imageAdapter

        albumAdapter = AlbumNameAdapter(requireContext(), albumNames)
        // The album list drops down under the album button; a pick goes to AlbumItemClickListener.
        popupList = ListPopupWindow(requireContext()).apply {
            anchorView = binding.buttonAlbum
            setAdapter(albumAdapter)
            setOnItemClickListener(AlbumItemClickListener(this@HomeFragment))
            setOnDismissListener {
                // Reads the field, not the captured binding, so a dismissal after the view is gone
                // skips the icon instead of touching a dead view.
                this@HomeFragment.binding?.buttonAlbum?.icon = ResourcesCompat.getDrawable(
                    resources, R.drawable.baseline_arrow_drop_down_24, requireContext().theme
                )
            }
        }
        // currentAlbum.value is itself observable, so the button text follows the chosen album for
        // the view's lifetime.
        galleryViewModel.currentAlbum.value.observe(viewLifecycleOwner) { album ->
            binding.buttonAlbum.text = album
        }

        // The index selects the action inside HomeMenuClickListener; the settings button uses
        // SETTINGS_MENU, 11.
        binding.buttonAlbum.setOnClickListener(HomeMenuClickListener(this, 6))
        binding.buttonPick.setOnClickListener(HomeMenuClickListener(this, 3))
        binding.buttonPremium.setOnClickListener(HomeMenuClickListener(this, 0))
        binding.buttonSettings.setOnClickListener(HomeMenuClickListener(this, SETTINGS_MENU))
        permissionBinding.permissionButton.setOnClickListener(HomeMenuClickListener(this, 2))

        // Watches every image under the external MediaStore URI, descendants included.
        requireContext().contentResolver.registerContentObserver(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver
        )
        showGalleryIfPermitted()
    }

    override fun onResume() {
        super.onResume()
        // Back from the app's system settings, the permission may have been granted there.
        showGalleryIfPermitted()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireContext().contentResolver.unregisterContentObserver(contentObserver)
        binding = null
        // The gallery's job ended with the view: the next view loads the gallery again.
        filterJob = null
    }

    private fun showGalleryIfPermitted() {
        val granted = ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED
        permissionBinding.permissionButton.isVisible = !granted
        // The filterJob check keeps to one gallery coroutine, though this runs from both
        // onViewCreated and onResume.
        if (granted && filterJob == null) {
            galleryViewModel.loadImage()
            // Falls back to ALL_IMAGES when no album has been chosen yet.
            galleryViewModel.filterImageListByAlbums(galleryViewModel.currentAlbum.value.value ?: ALL_IMAGES)
            // Launched in the view's lifecycle scope, so it ends with the view.
            filterJob = viewLifecycleOwner.lifecycleScope.launch { reloadGallery() }
        }
    }

    /** Shows the current paging data of the gallery in the grid, for as long as it runs. */
    @Suppress("UNCHECKED_CAST")
    suspend fun filterImageList() {
        // collectLatest cancels the submit of an older PagingData when a newer one arrives; this
        // keeps collecting while the flow is active, so the caller waits here.
        galleryViewModel.pagingData.collectLatest { pagingData ->
            imageAdapter.submitData(pagingData as PagingData<Any>)
        }
    }

    /** Refreshes the album list, then shows the gallery's paging data instead of any earlier filter. */
    suspend fun reloadGallery() {
        // first() takes one snapshot of the repository; names are deduplicated and sorted, so
        // albums named B, A, B list as ALL_IMAGES, A, B.
        val albums = galleryViewModel.repoFlow.first().map { it.name }.distinct().sorted()
        albumNames.clear()
        albumNames.add(ALL_IMAGES)
        albumNames.addAll(albums)
        albumAdapter.notifyDataSetChanged()
        // When this runs in a coroutine other than filterJob, the older gallery job is cancelled
        // and this one takes its place; when it already is filterJob it is not cancelled.
        val current = coroutineContext[Job]
        if (filterJob != current) filterJob?.cancel()
        filterJob = current
        filterImageList()
    }

    fun showPermissionRationale() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.permission_title)
            .setMessage(R.string.permission_rationale)
            .setPositiveButton(R.string.allow) { _, _ -> permissionLauncher.launch(permission) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** Without the permission and no rationale to show, only the app's system settings can grant it. */
    fun handlePermissionDenied() {
        // The grant button shows again so the user can retry from the home screen.
        permissionBinding.permissionButton.isVisible = true
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.permission_title)
            .setMessage(R.string.permission_denied)
            .setPositiveButton(R.string.open_settings, SettingsClickListener(this))
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** Opens [image] in the editor. */
    fun openImage(image: Image) {
        findNavController().navigate(R.id.action_homeFragment_to_editFragment, bundleOf("IMAGE" to image))
    }

    /** A premium user goes straight to the editor; anyone else chooses in the edit-option popup. */
    suspend fun openEditOption(image: Image) {
        // Without a billing view model the user counts as non-pro with zero credits.
        val billingViewModel = BlurPhotoApp.billingViewModel
        if (billingViewModel != null && billingViewModel.checkPro()) {
            openImage(image)
            return
        }
        selectedImage = image
        val popup = PopupEditOptionBinding.inflate(layoutInflater)
        val credits = billingViewModel?.getUserProperties()?.value?.credits ?: 0L
        popup.textCredits.text = getString(R.string.credits_left, credits)
        // Zero credits disable the use-credit button; the refill countdown below starts instead.
        popup.buttonUseCredit.isEnabled = credits > 0
        popup.buttonUseCredit.setOnClickListener(ActionClickListener(2, this, image))
        popup.buttonGoPro.setOnClickListener(HomeMenuClickListener(this, 7))
        popup.buttonCloseEditOption.setOnClickListener(HomeMenuClickListener(this, 4))
        popup.buttonOpenPro.setOnClickListener(HomeMenuClickListener(this, 5))
        // Focusable, full width, shown at the bottom of the root view.
        editOptionDialog = PopupWindow(popup.root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

        // Added with viewLifecycleOwner, so it is removed with the view at the latest;
        // DismissTimerListener gets it along with the timer holder.
        val backCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                editOptionDialog.dismiss()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)
        // The holder lets the dismiss listener reach the countdown started below; it stays null
        // when credits remain.
        val timer = Ref.ObjectRef<android.os.CountDownTimer?>()
        binding!!.refillTimerText.isVisible = credits <= 0
        // Example: remainingMillis of 1,200,000 restarts from 20 minutes, while 0 starts a full
        // REFILL_MILLIS hour.
        if (credits <= 0) {
            // No credit left: the refill counts down, from where an earlier popup left it.
            timer.element = RefillCountDownTimer(this, if (remainingMillis > 0) remainingMillis else REFILL_MILLIS).start()
        }
        editOptionDialog.setOnDismissListener(DismissTimerListener(backCallback, timer))
        editOptionDialog.showAtLocation(binding!!.root, Gravity.BOTTOM, 0, 0)
    }

    /** Opens the photo of the edit-option popup once the user is premium. */
    suspend fun openEditor() {
        // No photo has had a popup yet, so there is nothing to open.
        val image = selectedImage ?: return
        if (BlurPhotoApp.billingViewModel?.checkPro() == true) {
            // selectedImage is set only in openEditOption, just before the popup is built, so
            // editOptionDialog is initialized here.
            editOptionDialog.dismiss()
            openImage(image)
        }
    }

    /** The settings menu; "manage subscription" shows for a premium user only. */
    suspend fun showSettingMenu() {
        // Set first; the dismiss listener or the missing-anchor return resets it.
        isSettingMenuShowing = true
        val premium = BlurPhotoApp.billingViewModel?.checkPro() == true
        val menu = PopupSettingMenuBinding.inflate(layoutInflater)
        menu.menuShare.setOnClickListener(HomeMenuClickListener(this, 8))
        menu.menuSettings.setOnClickListener(HomeMenuClickListener(this, 9))
        menu.menuFeedback.setOnClickListener(HomeMenuClickListener(this, 10))
        menu.menuSubscription.setOnClickListener(HomeMenuClickListener(this, 1))
        // The subscription item hides for a non-pro user or when no billing view model exists.
        menu.menuSubscription.isVisible = premium
        popupMenu = PopupWindow(menu.root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupMenu.setOnDismissListener { isSettingMenuShowing = false }
        // With the view gone the menu is never shown and no dismiss will come, so the flag is
        // reset here.
        val anchor = binding?.buttonSettings ?: return run { isSettingMenuShowing = false }
        popupMenu.showAsDropDown(anchor)
        Log.d(logTag, "showSettingMenu: premium $premium")
    }

    companion object {
        /**
         * The first album name and the fallback album when none is chosen.
         */
        const val ALL_IMAGES = "All Images"
        private const val SPAN_COUNT = 3
        private const val SETTINGS_MENU = 11
        /**
         * One hour: 60 × 60 × 1000 = 3,600,000 ms.
         */
        private const val REFILL_MILLIS = 60 * 60 * 1000L

        /** When the refill countdown ends, the billing view model refills the credits. */
        @JvmStatic
        suspend fun refillCredits() {
            BlurPhotoApp.billingViewModel?.add10Credits()
        }
    }
}
