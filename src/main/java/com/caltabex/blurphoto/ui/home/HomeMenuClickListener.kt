/*
 * Handles clicks for many home screen controls in one class; the menuId given at construction
 * picks the branch that onClick runs. The branches navigate to the subscription screen, open the
 * store's subscription page, ask for a permission or show its rationale, and pick an image through
 * the system photo picker or a content picker fallback. Others dismiss dialogs, start the editor
 * in a coroutine, size and show the album popup, and launch share, app settings and feedback email
 * intents. Every branch reads or writes state owned by HomeFragment (launchers, popups, jobs,
 * binding), so that state must be initialized before any click arrives. Ids 0 and 7 behave the
 * same.
 */
package com.caltabex.blurphoto.ui.home

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.caltabex.blurphoto.MainActivity
import com.caltabex.blurphoto.R
import com.caltabex.blurphoto.customview.MaterialButtonWithMinWidth
import kotlinx.coroutines.launch
import util.dp

class HomeMenuClickListener(
    val fragment: HomeFragment,
    val menuId: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when(menuId){
            0 -> {
                try {
                    // navigate throws when the current destination has no such action; the error
                    // is logged instead of crashing the screen.
                    fragment.findNavController().navigate(R.id.action_homeFragment_to_subscriptionFragment)
                } catch (e: Exception) {
                    Log.e(fragment.logTag, "Error navigation ${e.message}")
                }
            }

            1 ->{
                try {
                    val uri = "https://play.google.com/store/account/subscriptions?sku=pro&package=com.caltabex.blurphoto"
                    // An ACTION_VIEW intent with no app to handle it throws
                    // ActivityNotFoundException, which the catch turns into a toast.
                    fragment.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(uri)
                        )
                    )
                } catch (e: Exception) {
                    Toast.makeText(fragment.requireContext(), "Cant open the browser", Toast.LENGTH_SHORT).show()
                    e.printStackTrace()
                }

            }

            2 ->{
                val permissionsToCheck = fragment.permission
                // shouldShowRequestPermissionRationale returns true after the user has already
                // denied once, so the rationale is shown; otherwise the system request is launched
                // directly.
                if (fragment.shouldShowRequestPermissionRationale(permissionsToCheck)) {
                    fragment.showPermissionRationale()
                } else {
                    Log.d(fragment.logTag, "button click: ")
                    fragment.permissionLauncher.launch(permissionsToCheck)
                }
            }

            3 ->{
                // Falls back to a launcher that takes a MIME type when the system photo picker is
                // not available on the device.
                if (ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable()) {
                    fragment.photoPickerLauncher.launch(
                        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                    )
                } else {
                    fragment.contentPickerLauncher.launch("image/*")
                }
            }

            4 ->{
                fragment.editOptionDialog.dismiss()
                return
            }

            5 ->{
                // Any previous editor-opening job is cancelled before a new one starts, so
                // repeated taps leave only one openEditor call running; the new job is stored so
                // the next tap can cancel it.
                fragment.openEditJob?.cancel(null)
                fragment.openEditJob = fragment.lifecycleScope.launch {
                    fragment.openEditor()
                }
            }

            6 ->{

                // binding!! requires the fragment's view to still exist; the icon switches to an
                // up arrow while the album popup is open.
                val x = fragment.binding!!
                (x.buttonAlbum as MaterialButtonWithMinWidth).icon =
                    ResourcesCompat.getDrawable(fragment.resources, R.drawable.baseline_arrow_drop_up_24, fragment.requireContext().theme)
                Log.d(fragment.logTag, "setupUi: BUTTON CLICK ${fragment.popupList.isShowing}")

                // Measure the widest album item to size the popup list
                val adapter = fragment.albumAdapter
                var mMeasureParent: ViewGroup?
                val widthMeasureSpec =
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                val heightMeasureSpec =
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                mMeasureParent = null
                var maxWidth = 0
                var itemView: View? = null
                var itemType = 0

                val count = adapter.count
                for (i in 0 until count) {
                    val positionType = adapter.getItemViewType(i)
                    // A recycled view is passed back only while the view type stays the same; when
                    // the type changes it is reset to null, so the adapter inflates a matching
                    // layout.
                    if (positionType != itemType) {
                        itemType = positionType
                        itemView = null
                    }
                    // One FrameLayout is created lazily and reused as the parent for getView, so
                    // inflated items get layout params; it is never created when the adapter is
                    // empty.
                    if (null == mMeasureParent) {
                        mMeasureParent = FrameLayout(fragment.requireContext())
                    }
                    itemView = adapter.getView(i, itemView, mMeasureParent)
                    itemView.measure(widthMeasureSpec, heightMeasureSpec)
                    val itemWidth = itemView.measuredWidth
                    if (itemWidth > maxWidth) {
                        maxWidth = itemWidth
                    }
                }
                val getScreenWidth = x.root.width
                // The popup width is limited to the root width minus a 20 dp margin; for example,
                // if dp gives 60 px and the root is 1080 px, the width is min(maxWidth, 1020).
                val screenWidth = getScreenWidth - 20f.dp(fragment.requireContext()).toInt()
                val contentWidth = minOf(maxWidth, screenWidth)

                Log.d(fragment.logTag, "measureContentWidth: $contentWidth")

                fragment.popupList.setContentWidth(contentWidth)

                val getScreenHeight = x.root.height
                val currentListHeight = fragment.popupList.height

                // A list taller than 80% of the root is capped; for example, a root 2000 px tall
                // caps the list at 1600 px.
                val thresholdHeight = (getScreenHeight * 0.8).toInt()

                if (currentListHeight > thresholdHeight) {
                    fragment.popupList.height = thresholdHeight
                }

                // Showing only when the popup is hidden keeps repeated taps from re-showing it;
                // the width and height above still apply to a popup that is already open.
                if (!fragment.popupList.isShowing) {
                    fragment.popupList.show()
                }
            }

            7 ->{
                try {
                    fragment.findNavController().navigate(R.id.action_homeFragment_to_subscriptionFragment)
                } catch (e: Exception) {
                    Log.e(fragment.logTag, "Error navigation ${e.message}")
                }
            }

            8 ->{
                // The cast throws ClassCastException if the fragment is hosted by any activity
                // other than MainActivity.
                val act = fragment.requireActivity() as MainActivity
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    act.getString(R.string.app_name) + " app"
                )
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Checkout Blur Photo app: https://play.google.com/store/apps/details?id=com.caltabex.blurphoto"
                )
                shareIntent.type = "text/plain"
                // createChooser makes the user pick a share target each time, and the overflow
                // popup menu is then closed.
                act.startActivity(
                    Intent.createChooser(
                        shareIntent,
                        "Choose app to share."
                    )
                )
                fragment.popupMenu.dismiss()
            }

            9 ->{
                val act = fragment.requireActivity() as MainActivity
                // The package URI opens the details page for this app; the launch goes through the
                // activity's settingsLauncher, so the result is delivered to MainActivity.
                val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri =
                    Uri.fromParts("package", act.packageName, null) // package:com.xxx.xxx
                intent.data = uri
                act.settingsLauncher.launch(intent)
                fragment.popupMenu.dismiss()
            }

            10 ->{
                val act = fragment.requireActivity() as MainActivity
                val TO = arrayOf("support@mail.example")
                val nameApp = act.getString(
                    R.string.app_name
                )
                // The device's ANDROID_ID is placed in the email subject alongside the app name.
                val androidId: String = Settings.Secure.getString(
                    act.applicationContext.contentResolver, Settings.Secure.ANDROID_ID
                )
                val subject = "[Feedback] Feedback for $nameApp ($androidId)"
                val body = ""
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.putExtra(Intent.EXTRA_EMAIL, TO)
                intent.putExtra(Intent.EXTRA_SUBJECT, subject)
                intent.putExtra(Intent.EXTRA_TEXT, "")

                val uriText = "mailto:support@mail.example" +
                        "?subject=" + Uri.encode(subject) +
                        "&body=" + Uri.encode(body)
                val uri = Uri.parse(uriText)

                val send = Intent(Intent.ACTION_SENDTO)
                send.data = uri

                // The mailto selector limits the matching apps to email clients, while the outer
                // intent still carries the recipient, subject and text extras.
                intent.selector = send
                try {
                    act.startActivity(
                        Intent.createChooser(intent, "Send email")
                    )
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(
                        act, "No email client app found!",
                        Toast.LENGTH_SHORT
                    ).show()
                    Log.e(act.logTag, "Activity not found", ex)
                }
                fragment.popupMenu.dismiss()
            }

            else -> {
                // Any menuId not listed above opens the settings menu in a coroutine, unless it is
                // already showing.
                if (!fragment.isSettingMenuShowing) {
                    fragment.lifecycleScope.launch {
                        fragment.showSettingMenu()
                    }
                }
            }
        }
    }
}
