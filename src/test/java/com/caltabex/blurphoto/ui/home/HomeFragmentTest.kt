/*
 * Robolectric tests drive MainActivity to its home screen and check the image grid against the
 * fake media store installed before each test. They cover newest-first ordering, album filtering,
 * reloading when an image is added, and the READ_MEDIA_IMAGES permission flow, including the
 * rationale dialog and the detour through app settings. Each test seeds images and grants or
 * withholds the permission, then calls openHome, which builds the activity and polls until the
 * host's primary fragment is a HomeFragment with a binding. The grid is read from the paging
 * adapter's snapshot, so assertions wait for paging to settle. openHome sets controller, and
 * requestAndAnswer and currentHome need it set first.
 */
package com.caltabex.blurphoto.ui.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import com.caltabex.blurphoto.MainActivity
import com.caltabex.blurphoto.R
import com.caltabex.blurphoto.TestMediaStore
import com.caltabex.blurphoto.data.Image
import com.caltabex.blurphoto.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val permission = Manifest.permission.READ_MEDIA_IMAGES
    /**
     * lateinit, so reading it before openHome throws UninitializedPropertyAccessException.
     */
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun setUp() {
        TestMediaStore.install()
        // Marks the first-run onboarding as done, so launch lands on home. commit() writes
        // synchronously, so the value is stored before the activity is built.
        app.getSharedPreferences("FirstTimeSetting", 0).edit().putBoolean("FirstTimeOpenApp", false).commit()
    }

    private fun openHome(): HomeFragment {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        var home: HomeFragment? = null
        // Navigation and view creation can be posted, so this polls until the primary fragment is
        // a HomeFragment whose binding exists.
        waitUntil {
            val host = controller.get().supportFragmentManager.findFragmentById(R.id.main) as NavHostFragment
            // Safe cast: while navigation settles, the primary fragment may be null or another
            // destination.
            home = host.childFragmentManager.primaryNavigationFragment as? HomeFragment
            home?.binding != null
        }
        // The poll only ends once home?.binding is non-null, so this !! cannot fail.
        return home!!
    }

    /**
     * Reads the items paging has loaded so far, not the laid-out views. A non-Image item would
     * throw ClassCastException.
     */
    private fun HomeFragment.shown(): List<Image> =
        (binding!!.recyclerImages.adapter as app.adapter.ImagePagingAdapter).snapshot().items.map { it as Image }

    /**
     * Keeps the part after the last '/', e.g. "/sdcard/Camera/new.png" gives "new.png". A path
     * with no '/' is returned whole.
     */
    private fun HomeFragment.names() = shown().map { it.filePath.substringAfterLast('/') }

    @Test
    fun showsTheDevicesImagesNewestFirst() {
        // Granted before openHome, so the first load already has the permission.
        shadowOf(app).grantPermissions(permission)
        TestMediaStore.addImage(app, "old.png", "Camera", 100)
        TestMediaStore.addImage(app, "new.png", "Camera", 300)
        TestMediaStore.addImage(app, "mid.png", "Screenshots", 200)
        val home = openHome()

        // The numbers 100, 300 and 200 given to addImage sort descending to new (300), mid (200),
        // old (100).
        waitUntil { home.names() == listOf("new.png", "mid.png", "old.png") }
        assertFalse(home.permissionBinding.permissionButton.isShown)
        val recycler = home.binding!!.recyclerImages
        // Waits for three bound tiles and a drawable on the first, so the long click hits a real
        // tile.
        waitUntil { recycler.childCount == 3 && (recycler.getChildAt(0) as android.widget.ImageView).drawable != null }

        recycler.getChildAt(0).performLongClick()
        // A long press on the first, newest tile toasts its file name.
        assertEquals("new.png", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anAlbumFiltersTheGrid() {
        shadowOf(app).grantPermissions(permission)
        TestMediaStore.addImage(app, "a.png", "Camera", 100)
        TestMediaStore.addImage(app, "b.png", "Screenshots", 200)
        val home = openHome()
        // Both images must be loaded before the album popup is opened.
        waitUntil { home.shown().size == 2 }

        home.binding!!.buttonAlbum.performClick()
        waitUntil { home.popupList.isShowing }
        val list: ListView = home.popupList.listView!!
        // "All Images" comes first, then the two album names the seeded images carry.
        assertEquals(listOf("All Images", "Camera", "Screenshots"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
        // performItemClick needs the row views, so this waits until all three rows are laid out.
        waitUntil { list.childCount == 3 }
        // Position and id 2 are "Screenshots" in the list checked above.
        list.performItemClick(list.getChildAt(2), 2, 2)

        waitUntil { home.names() == listOf("b.png") }
        assertFalse(home.popupList.isShowing)
        // After a choice, the popup closes and the album button shows the chosen album's name.
        assertEquals("Screenshots", home.binding!!.buttonAlbum.text)
    }

    @Test
    fun aNewImageInTheMediaStoreReloadsTheGrid() {
        shadowOf(app).grantPermissions(permission)
        TestMediaStore.addImage(app, "a.png", "Camera", 100)
        val home = openHome()
        waitUntil { home.names() == listOf("a.png") }

        // Nothing on the fragment is called after this insert, so the grid must reload on its own.
        TestMediaStore.addImage(app, "b.png", "Camera", 200)
        waitUntil { home.names() == listOf("b.png", "a.png") }
    }

    /**
     * Acts as the system permission dialog. It clicks the button, checks that exactly one
     * permission was asked for, then delivers the answer to the activity under the recorded
     * request code.
     */
    private fun requestAndAnswer(home: HomeFragment, granted: Boolean) {
        home.permissionBinding.permissionButton.performClick()
        val request = shadowOf(controller.get()).lastRequestedPermission
        assertEquals(permission, request.requestedPermissions.single())
        // The app-level grant is set before the result arrives, so any permission check made in
        // the callback agrees with the result.
        if (granted) shadowOf(app).grantPermissions(permission)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
    }

    @Test
    fun grantingThePermissionShowsTheGallery() {
        TestMediaStore.addImage(app, "a.png", "Camera", 100)
        val home = openHome()
        // Without the permission, the button shows and nothing loads, even though an image exists.
        assertTrue(home.permissionBinding.permissionButton.isShown)
        assertTrue(home.shown().isEmpty())

        requestAndAnswer(home, granted = true)
        // Looks up the currently primary fragment on each poll instead of reusing the home
        // captured before the grant.
        waitUntil { (currentHome().names()) == listOf("a.png") }
        assertFalse(currentHome().permissionBinding.permissionButton.isShown)
    }

    /**
     * Hard cast: throws if no HomeFragment is the primary navigation fragment.
     */
    private fun currentHome(): HomeFragment {
        val host = controller.get().supportFragmentManager.findFragmentById(R.id.main) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment as HomeFragment
    }

    @Test
    fun theRationaleComesFirstWhenTheSystemAsksForIt() {
        val home = openHome()
        // Set after openHome, so only the button click path sees the rationale flag.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(permission, true)
        home.permissionBinding.permissionButton.performClick()

        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Safe calls, because no permission request exists until the dialog's positive click is
        // handled.
        waitUntil { shadowOf(controller.get()).lastRequestedPermission?.requestedPermissions?.single() == permission }
    }

    @Test
    fun aDenialLeadsToTheAppSettingsAndBack() {
        TestMediaStore.addImage(app, "a.png", "Camera", 100)
        val home = openHome()
        requestAndAnswer(home, granted = false)

        // After a denial, a dialog offers the app settings through its positive button.
        val dialog = ShadowAlertDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { true }
        // Pulls started-for-result intents until the queue returns null. It skips the earlier
        // permission request, and first throws if no other intent remains.
        val settings = generateSequence { shadowOf(controller.get()).nextStartedActivityForResult?.intent }
            .first { it.action != "android.content.pm.action.REQUEST_PERMISSIONS" }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // App settings are opened for this package through a "package:" URI.
        assertEquals("package:" + app.packageName, settings.dataString)

        shadowOf(app).grantPermissions(permission)
        // Acts as the user returning from settings: the grant is already made, then pause and
        // resume, then the settings result.
        controller.pause().resume()
        shadowOf(controller.get()).receiveResult(settings, Activity.RESULT_OK, Intent())
        waitUntil { home.names() == listOf("a.png") }
        assertEquals(View.GONE, home.permissionBinding.permissionButton.visibility)
    }
}
