/*
 * Decodes the file named by the EDITED_IMAGE argument into an original that is never drawn on,
 * plus a mutable copy for display, and keeps the screen's state in public fields. Buttons, the
 * popup menu, the crop and filter panels and both result launchers report through listener and
 * callback objects that are each handed the fragment. A change of tool re-runs refreshView, and
 * the display is refreshed by calling applyFilter. Saving and sharing both go through
 * createShareBitmap, which rebuilds the output from the original rather than from the shown
 * preview.
 */
package com.caltabex.blurphoto.ui.save

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.PopupWindow
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import app.adapter.ActionClickListener
import app.livedata.observers.CropLayoutChangeListener
import app.livedata.observers.IntensitySelectionCallback
import app.livedata.observers.SaveClickListener
import app.livedata.observers.SaveMenuItemClickListener
import app.livedata.observers.SavePopupDismissListener
import app.livedata.observers.SaveResultCallback
import app.livedata.observers.StyleSelectionCallback
import com.caltabex.blurphoto.R
import com.caltabex.blurphoto.customview.CustomCropImageView
import com.caltabex.blurphoto.data.ToolSaveScreen
import com.caltabex.blurphoto.databinding.FragmentSaveBinding
import com.caltabex.blurphoto.databinding.PopupSaveSuccessBinding
import model.FilterItem
import org.wysaid.nativePort.CGENativeLibrary
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * The save screen: shows the edited image (the file the editor wrote, argument "EDITED_IMAGE"),
 * crops and filters it, saves it to the gallery and shares it.
 */
class SaveFragment : Fragment() {
    @JvmField
    val logTag = "SaveFragment"

    /**
     * Set in onCreateView and cleared in onDestroyView; refreshView and onSaved return early when
     * it is null, while onViewCreated and getCropImageView assert it with !!.
     */
    @JvmField
    var binding: FragmentSaveBinding? = null

    /**
     * Built in onViewCreated from the save menu and anchored to the save button.
     */
    @JvmField
    var savePopup: PopupMenu? = null

    /**
     * Starts at ZOOM. The observer added in onViewCreated runs refreshView once the view lifecycle
     * starts, and again on every change.
     */
    @JvmField
    val currentTool = MutableLiveData(ToolSaveScreen.ZOOM)

    /** The filter engine's effect configuration; empty is no filter. */
    @JvmField
    var filterConfig = ""

    /**
     * Sent to the filter engine together with filterConfig by applyFilter and by
     * createShareBitmap; it starts at 1.0.
     */
    @JvmField
    var filterIntensity = 1.0f

    /** The crop in image pixels; empty is no crop. */
    @JvmField
    var cropRect = Rect()

    /**
     * While true, createShareBitmap takes the crop view's live rectangle instead of the stored
     * cropRect.
     */
    @JvmField
    var isCropping = false

    /**
     * Null when the argument is missing or the file cannot be decoded; then createShareBitmap
     * returns null, and nothing is saved or shared.
     */
    @JvmField
    var originalBitmap: Bitmap? = null

    @JvmField
    var editedBitmap: Bitmap? = null

    /**
     * The last filtered bitmap that applyFilter put on the crop view.
     */
    @JvmField
    var filterResult: Bitmap? = null

    @JvmField
    var fitScale = 1f

    @JvmField
    var offsetY = 0f

    @JvmField
    var layoutReady = false

    /**
     * Registered while the fragment is being constructed, as the Activity Result API requires; its
     * callback is SaveResultCallback with index 1.
     */
    val shareLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), resultCallback<androidx.activity.result.ActivityResult>(1)
    )
    /**
     * The granted flag goes to SaveResultCallback with index 0.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(), resultCallback<Boolean>(0)
    )

    /**
     * One SaveResultCallback class serves both launchers; the unchecked cast gives it each
     * contract's output type, so that type must be the one SaveResultCallback handles for that
     * index.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <O> resultCallback(index: Int) = SaveResultCallback(this, index) as ActivityResultCallback<O>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentSaveBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding!!
        // A missing argument or an unreadable file leaves this null, and then the copy below is
        // null too.
        originalBitmap = arguments?.getString(EDITED_IMAGE)?.let { BitmapFactory.decodeFile(it) }
        // Uses the source's config, or ARGB_8888 when that is null; the copy is mutable, so it can
        // change while the original stays intact.
        editedBitmap = originalBitmap?.let { it.copy(it.config ?: Bitmap.Config.ARGB_8888, true) }
        binding.root.addOnLayoutChangeListener(CropLayoutChangeListener(this))

        // All six buttons share one listener class, told apart by index: done, reset, zoom, crop
        // and filter get 0 to 4, and the save button gets SAVE_MENU.
        binding.saveButton.setOnClickListener(SaveClickListener(this, SAVE_MENU))
        binding.buttonDone.setOnClickListener(SaveClickListener(this, 0))
        binding.buttonReset.setOnClickListener(SaveClickListener(this, 1))
        binding.buttonZoom.setOnClickListener(SaveClickListener(this, 2))
        binding.buttonCrop.setOnClickListener(SaveClickListener(this, 3))
        binding.buttonFilter.setOnClickListener(SaveClickListener(this, 4))
        savePopup = PopupMenu(requireContext(), binding.saveButton).apply {
            inflate(R.menu.save_menu)
            setOnMenuItemClickListener(SaveMenuItemClickListener(this@SaveFragment, 0))
            setOnDismissListener(SavePopupDismissListener(0))
        }

        // Crop-size and filter changes share StyleSelectionCallback as indexes 0 and 1; the
        // intensity slider has its own callback.
        binding.cropToolsView.onCropSizeChange = StyleSelectionCallback(this, 0)
        binding.filterToolsView.onFilterChange = StyleSelectionCallback(this, 1)
        binding.filterToolsView.onValueOfFilter = IntensitySelectionCallback(this)
        // FILTERS is never empty, so first() is safe; the empty configuration starts selected and
        // current, so the list opens on no filter.
        val filters = FILTERS.map { FilterItem(it) }
        filters.first().selected = true
        binding.filterToolsView.currentFilter = filters.first()
        binding.filterToolsView.filterList.addAll(filters)
        // Previews are drawn from a small thumbnail, not from the full image.
        binding.filterToolsView.adapter.bitmap = originalBitmap?.let { thumbnail(it) }
        binding.filterToolsView.adapter.submitList(filters)

        // Shows the copy with the starting state: empty configuration at intensity 1.0.
        applyFilter(editedBitmap)
        currentTool.observe(viewLifecycleOwner) { refreshView() }
    }

    /**
     * Drops the binding so the destroyed view is not held; the fragment may outlive it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    fun getCropImageView(): CustomCropImageView = binding!!.cropImageView

    /** Shows [bitmap] with the current filter. */
    fun applyFilter(bitmap: Bitmap?) {
        // Each call filters the given source from scratch, so a change to filterConfig or
        // filterIntensity appears only when this runs again.
        filterResult = CGENativeLibrary.filterImage_MultipleEffects(bitmap, filterConfig, filterIntensity)
        getCropImageView().setImageBitmap(filterResult)
    }

    /** Marks the current tool's button and shows its panel. */
    fun refreshView() {
        val binding = binding ?: return
        val tool = currentTool.value
        binding.buttonZoom.isSelected = tool == ToolSaveScreen.ZOOM
        binding.buttonCrop.isSelected = tool == ToolSaveScreen.CROP
        binding.buttonFilter.isSelected = tool == ToolSaveScreen.FILTER
        // Zoom has no panel, so the flipper hides; crop and filter show it.
        binding.toolFlipper.visibility = if (tool == ToolSaveScreen.ZOOM) View.GONE else View.VISIBLE
        // Filter shows the flipper's first child; for CROP the displayed child is not changed
        // here.
        if (tool == ToolSaveScreen.FILTER) binding.toolFlipper.displayedChild = 0
    }

    /** Saves to the gallery, asking first for the storage permission where the SDK needs it. */
    fun saveToGallery() {
        // The permission is asked for only up to Android 9 (P); from 10 on this is false and the
        // file is written directly.
        val needsPermission = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P &&
            ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        if (needsPermission) permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE) else onPermissionGranted()
    }

    /** Writes the cropped, filtered image into the gallery's pictures and has the media scanner add it. */
    fun onPermissionGranted() {
        val bitmap = createShareBitmap() ?: return
        // mkdirs does nothing when the folder already exists.
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BlurPhoto")
        folder.mkdirs()
        // The millisecond timestamp makes a new name for each save, as blur_<millis>.jpg.
        val file = File(folder, "blur_${System.currentTimeMillis()}.jpg")
        // use closes the stream even when compress throws; the exception still reaches the caller.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        updateMediaStore(file.absolutePath)
    }

    private fun updateMediaStore(path: String) {
        // The path and its MIME type let the scanner add the file to the MediaStore;
        // MediaScanListener is handed the fragment for the completion.
        MediaScannerConnection.scanFile(requireContext(), arrayOf(path), arrayOf("image/jpeg"), MediaScanListener(this))
    }

    /** The media scanner added the saved image: the success popup leads back home. */
    suspend fun onSaved() {
        // The scan finishes asynchronously, so the view may be gone by then; in that case no popup
        // is shown.
        val binding = binding ?: return
        val popup = PopupSaveSuccessBinding.inflate(layoutInflater)
        // Focusable (the last argument), so it takes focus and key input until it is dismissed.
        val window = PopupWindow(popup.root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popup.buttonBackHome.setOnClickListener(ActionClickListener(3, window, this))
        window.showAtLocation(binding.root, Gravity.CENTER, 0, 0)
    }

    /** Back from the share sheet; nothing is read from its answer. */
    fun handleActivityResult() {
        Log.d(logTag, "handleActivityResult: share done")
    }

    /** The image as it will be saved: the crop applied to the original, then the filter. */
    fun createShareBitmap(): Bitmap? {
        val original = originalBitmap ?: return null
        // The output follows the crop view as it stands while cropping, not the last stored
        // rectangle.
        if (isCropping) cropRect = getCropImageView().cropRect
        // Crops the original, not the preview. For example, a rect of 100,50 to 500,350 gives a
        // 400 x 300 bitmap. The rect must lie inside the original, or createBitmap throws.
        val cropped = if (cropRect.isEmpty) original else Bitmap.createBitmap(original, cropRect.left, cropRect.top, cropRect.width(), cropRect.height())
        return CGENativeLibrary.filterImage_MultipleEffects(cropped, filterConfig, filterIntensity)
    }

    /** Shares the image as cache/images/shared_image.jpeg through the app's FileProvider. */
    private fun share() {
        val p = this
        val bitmap = p.createShareBitmap()
        if (bitmap != null) {
            // This directory must be one that the app's FileProvider configuration exposes, or
            // getUriForFile throws.
            val file = File(p.requireContext().cacheDir, "images")
            var uriForFile: Uri? = null
            try {
                file.mkdirs()
                // The name is fixed, so each share overwrites the previous file.
                val file2 = File(file, "shared_image.jpeg")
                val fileOutputStream = FileOutputStream(file2)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 92, fileOutputStream)
                fileOutputStream.flush()
                fileOutputStream.close()
                // The authority is the package name plus .provider and must equal the provider's
                // authority in the manifest.
                uriForFile = FileProvider.getUriForFile(
                    p.requireContext(),
                    "${p.requireContext().packageName}.provider",
                    file2
                )
            } catch (e: IOException) {
                // On an IOException the URI stays null, and no intent is sent.
                val s = "IOException while trying to write file for sharing: " + e.message
                Log.d(p.logTag, s)
            }
            if (uriForFile != null) {
                // ACTION_SEND, with the image as EXTRA_STREAM and the type image/jpeg.
                val intent = Intent("android.intent.action.SEND")
                intent.putExtra("android.intent.extra.STREAM", uriForFile)
                // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setType("image/jpeg")
                // Launched through shareLauncher, so coming back from the share sheet reaches its
                // callback.
                p.shareLauncher.launch(intent)
            }
        }
    }

    private fun thumbnail(bitmap: Bitmap): Bitmap {
        // Fits the longer side to THUMBNAIL_SIZE and keeps the aspect ratio: 4000 x 3000 gives a
        // scale of 0.032, so 128 x 96. Each side is at least 1 pixel, and smaller images are
        // scaled up.
        val scale = THUMBNAIL_SIZE.toFloat() / maxOf(bitmap.width, bitmap.height)
        return Bitmap.createScaledBitmap(bitmap, maxOf(1, (bitmap.width * scale).toInt()), maxOf(1, (bitmap.height * scale).toInt()), true)
    }

    companion object {
        const val EDITED_IMAGE = "EDITED_IMAGE"
        /**
         * The save button's index for SaveClickListener, after the tool buttons' 0 to 4.
         */
        private const val SAVE_MENU = 5
        /**
         * The longest side, in pixels, of the thumbnail behind the filter previews.
         */
        private const val THUMBNAIL_SIZE = 128

        /** The filter engine's effect configurations that the filter list offers; the first is none. */
        private val FILTERS = listOf(
            "",
            "@adjust saturation 0",
            "@adjust brightness 0.15",
            "@adjust contrast 1.4",
            "@adjust hue 40",
        )

        /** The save menu: save to the gallery, or share. */
        @JvmStatic
        fun handleMenuItemClick(fragment: SaveFragment, item: MenuItem): Boolean = when (item.itemId) {
            R.id.menu_save_gallery -> {
                fragment.saveToGallery()
                true
            }
            R.id.menu_share -> {
                // Posted to the root's queue, so the bitmap work runs after the menu has finished
                // handling the click; with no view, nothing is shared.
                fragment.binding?.root?.post { fragment.share() }
                true
            }
            else -> false
        }

        /** The secondary save menu offers the same actions. */
        @JvmStatic
        fun handleSecondaryMenuItemClick(fragment: SaveFragment, item: MenuItem): Boolean = handleMenuItemClick(fragment, item)
    }
}
