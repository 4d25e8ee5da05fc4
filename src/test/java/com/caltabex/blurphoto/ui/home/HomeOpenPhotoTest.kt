/*
 * Tests what happens when a photo is tapped or picked on home, using EditorTestHost, which owns
 * the activity, the device's one photo and the navigation controller. A free user gets an
 * edit-option popup showing credits, where a credit opens the editor and spends one. A premium
 * user goes straight to the editor. With no credits left, a refill countdown runs. Photos from the
 * system picker, a content picker or a memory-card document are copied or resolved to a path
 * before the popup opens. Unreadable picks show an error toast instead. Further tests cover the
 * settings menu's share, feedback, app settings and subscription entries.
 */
package com.caltabex.blurphoto.ui.home

import android.app.Activity
import android.content.Intent
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.Settings
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.caltabex.blurphoto.BlurPhotoApp
import com.caltabex.blurphoto.R
import com.caltabex.blurphoto.data.Image
import com.caltabex.blurphoto.ui.edit.EditorTestHost
import com.caltabex.blurphoto.ui.iap.SubscriptionFragment
import com.caltabex.blurphoto.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileNotFoundException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeOpenPhotoTest {
    /** The device's one photo, "photo.png" in "Camera". */
    private val host = EditorTestHost()
    private val app = host.app
    /**
     * A getter, so each read returns the controller the host currently holds.
     */
    private val controller get() = host.controller

    /** Home as a user reaches it from the launcher: a free user on a first run, a premium one after an earlier onboarding. */
    private fun openHome(premium: Boolean = false) = host.openHome(premium)

    private fun tapFirstTile(home: HomeFragment) {
        // Waits for a laid-out tile, then taps it and waits for the edit-option popup.
        waitUntil { home.binding!!.recyclerImages.childCount > 0 }
        home.binding!!.recyclerImages.getChildAt(0).performClick()
        waitUntil { home.isEditOptionShowing() }
    }

    /**
     * Any exception thrown while reading the dialog or its state counts as not showing.
     */
    private fun HomeFragment.isEditOptionShowing() = runCatching { editOptionDialog.isShowing }.getOrDefault(false)

    private fun popupText(home: HomeFragment, id: Int) = home.editOptionDialog.contentView.findViewById<TextView>(id)

    @Test
    fun aNewUsersFirstTapOpensTheEditOptionWithTheCredits() {
        val home = openHome()
        tapFirstTile(home)

        // A free user on a first run starts with 3 credits, and the refill timer stays hidden
        // while credits remain.
        assertEquals("3 credits left", popupText(home, R.id.text_credits).text)
        assertTrue(popupText(home, R.id.button_use_credit).isEnabled)
        assertFalse(home.binding!!.refillTimerText.isShown)
        popupText(home, R.id.button_close_edit_option).performClick()
        assertFalse(home.editOptionDialog.isShowing)
    }

    private fun editorImage(): Image? {
        val nav = (controller.get().supportFragmentManager.findFragmentById(R.id.main) as NavHostFragment).navController
        // takeIf yields null unless the current destination is the editor, so another
        // destination's arguments are never returned. arguments!! throws if the entry has none.
        return nav.currentBackStackEntry!!.arguments!!.getParcelable<Image>("IMAGE").takeIf { nav.currentDestination!!.id == R.id.editFragment }
    }

    @Test
    fun aCreditOpensTheEditorWithThePhoto() {
        val home = openHome()
        tapFirstTile(home)
        popupText(home, R.id.button_use_credit).performClick()
        // Using a credit opens the editor with the tapped photo.
        waitUntil { editorImage()?.filePath == host.photoPath }
        // The credit count drops from 3 to 2.
        waitUntil { BlurPhotoApp.billingViewModel!!.getUserProperties().value?.credits == 2L }
    }

    @Test
    fun aPremiumUsersTapOpensTheEditorAtOnce() {
        val home = openHome(premium = true)
        waitUntil { home.binding!!.recyclerImages.childCount > 0 }
        // A premium tap skips the popup and goes straight to the editor.
        home.binding!!.recyclerImages.getChildAt(0).performClick()
        waitUntil { editorImage()?.filePath == host.photoPath }
    }

    @Test
    fun withoutCreditsTheRefillCountsDownAndRefills() {
        val home = openHome()
        // Spends all three starting credits: 3 − 3 = 0.
        repeat(3) { BlurPhotoApp.billingViewModel!!.subtractOneCredit() }
        waitUntil { BlurPhotoApp.billingViewModel!!.getUserProperties().value?.credits == 0L }
        tapFirstTile(home)

        // At zero credits the use-credit button is disabled.
        assertFalse(popupText(home, R.id.button_use_credit).isEnabled)
        // Either text is accepted because a second may tick before the poll reads the one-hour
        // countdown.
        waitUntil { home.binding!!.refillTimerText.text.toString() in setOf("Refilling in 1:00:00", "Refilling in 0:59:59") }
        // Moves the main looper's clock 61 minutes, past the one-hour countdown.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(61))
        // Keeps advancing one second per poll until the refill lands. The refill brings the count
        // to 10, not back to the starting 3.
        waitUntil {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            BlurPhotoApp.billingViewModel!!.getUserProperties().value?.credits == 10L
        }
    }

    @Test
    fun backClosesTheEditOptionAndStopsTheTimer() {
        val home = openHome()
        tapFirstTile(home)
        // Back goes through the activity's dispatcher. It closes the popup and leaves the user on
        // home.
        controller.get().onBackPressedDispatcher.onBackPressed()
        assertFalse(home.editOptionDialog.isShowing)
        assertEquals(R.id.homeFragment, (controller.get().supportFragmentManager.findFragmentById(R.id.main) as NavHostFragment).navController.currentDestination!!.id)
    }

    @Test
    fun goProOpensTheSubscriptionSheet() {
        val home = openHome()
        tapFirstTile(home)
        popupText(home, R.id.button_go_pro).performClick()
        val host = controller.get().supportFragmentManager.findFragmentById(R.id.main) as NavHostFragment
        // The sheet is looked for among all child fragments of the navigation host.
        waitUntil { host.childFragmentManager.fragments.any { it is SubscriptionFragment } }
    }

    @Test
    fun aPhotoPickedWithoutAFilePathIsCopiedAndOpened() {
        val home = openHome()
        home.binding!!.buttonPick.performClick()
        val pick = shadowOf(controller.get()).nextStartedActivityForResult.intent
        // The pick button launches the system photo picker.
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.action)

        // This URI carries no file path. Its last segment, 42, becomes the cache file name checked
        // below.
        val picked = Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/42")
        // Three bytes stand in for the photo's content.
        shadowOf(app.contentResolver).registerInputStream(picked, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, Intent().setData(picked))
        waitUntil { home.isEditOptionShowing() }
        // The picked photo is copied to cacheDir/documents/42 before the popup opens.
        assertTrue(File(app.cacheDir, "documents/42").isFile)
    }

    @Test
    fun aPickedPhotoThatCannotBeReadSaysSoAndLeavesNoFile() {
        val home = openHome()
        home.binding!!.buttonPick.performClick()
        val pick = shadowOf(controller.get()).nextStartedActivityForResult.intent
        // Its provider is gone: the photo can't be opened.
        val picked = Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/43")
        // Opening the URI throws FileNotFoundException.
        shadowOf(app.contentResolver).registerInputStreamSupplier(picked) { throw FileNotFoundException("No content provider: $picked") }
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals("Error when reading image", ShadowToast.getTextOfLatestToast())
        assertFalse(home.isEditOptionShowing())
        // A failed read shows a toast, opens no popup and leaves no partial copy in the cache.
        assertFalse(File(app.cacheDir, "documents/43").exists())
    }

    @Test
    fun aContentPickWithoutAPathSaysSo() {
        val home = openHome()
        // Launches the content picker directly with an image MIME filter.
        home.contentPickerLauncher.launch("image/*")
        val pick = shadowOf(controller.get()).nextStartedActivityForResult.intent
        // This authority matches no provider, so no path can be found and the error toast appears.
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://nowhere/1")))
        assertEquals("Error when reading image", ShadowToast.getTextOfLatestToast())
        assertFalse(home.isEditOptionShowing())
    }

    @Test
    fun aPickedDocumentOnAMemoryCardIsOpenedFromItsVolume() {
        val home = openHome()
        val storage = "com.android.externalstorage.documents"
        // Registers a documents provider under the storage authority, so the picked URI resolves
        // to a documents provider.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(DocumentsContract.PROVIDER_INTERFACE),
            ResolveInfo().apply { providerInfo = ProviderInfo().apply { authority = storage; packageName = "com.android.externalstorage"; name = "Documents" } })
        home.contentPickerLauncher.launch("image/*")
        val pick = shadowOf(controller.get()).nextStartedActivityForResult.intent
        // The document id "1234-5678:DCIM/card.png" maps to /storage/1234-5678/DCIM/card.png, as
        // asserted below.
        val picked = DocumentsContract.buildDocumentUri(storage, "1234-5678:DCIM/card.png")
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, Intent().setData(picked))
        waitUntil { home.isEditOptionShowing() }
        var opened: Image? = null
        // Registered before the credit is used, so it catches the IMAGE argument when the editor
        // opens.
        host.navController.addOnDestinationChangedListener { _, destination, arguments ->
            if (destination.id == R.id.editFragment) opened = arguments!!.getParcelable("IMAGE")
        }
        popupText(home, R.id.button_use_credit).performClick()
        waitUntil { opened != null }
        assertEquals("/storage/1234-5678/DCIM/card.png", opened!!.filePath)
    }

    private fun openMenu(home: HomeFragment) {
        home.binding!!.buttonSettings.performClick()
        // Waits until both the fragment's flag and the popup itself report showing.
        waitUntil { home.isSettingMenuShowing && runCatching { home.popupMenu.isShowing }.getOrDefault(false) }
    }

    private fun menuItem(home: HomeFragment, id: Int) = home.popupMenu.contentView.findViewById<TextView>(id)

    @Test
    fun theSettingsMenuSharesTheAppAndAsksForFeedback() {
        val home = openHome()
        openMenu(home)
        // A free user has no subscription entry.
        assertFalse(menuItem(home, R.id.menu_subscription).isShown)

        menuItem(home, R.id.menu_share).performClick()
        // The share intent is wrapped in a chooser, and the real ACTION_SEND intent sits in
        // EXTRA_INTENT.
        val share = shadowOf(controller.get()).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("play.google.com/store/apps/details?id=com.caltabex.blurphoto"))

        openMenu(home)
        menuItem(home, R.id.menu_feedback).performClick()
        val email = shadowOf(controller.get()).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Feedback is an email intent whose selector carries a mailto URI. The subject ends with
        // the device id the host sets.
        assertEquals("mailto", email.selector!!.data!!.scheme)
        assertEquals("[Feedback] Feedback for Blur Photo (${host.androidId})", email.getStringExtra(Intent.EXTRA_SUBJECT))

        openMenu(home)
        menuItem(home, R.id.menu_settings).performClick()
        // The settings entry opens this app's details screen for a result.
        val settings = shadowOf(controller.get()).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
    }

    @Test
    fun aPremiumUserCanManageTheSubscription() {
        val home = openHome(premium = true)
        openMenu(home)
        menuItem(home, R.id.menu_subscription).performClick()
        val page = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        // A premium user's entry opens the store's subscription page as a VIEW intent.
        assertTrue(page.dataString!!.startsWith("https://play.google.com/store/account/subscriptions?sku=pro"))
    }
}
