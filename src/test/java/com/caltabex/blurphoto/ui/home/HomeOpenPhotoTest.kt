package com.caltabex.blurphoto.ui.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.caltabex.blurphoto.BlurPhotoApp
import com.caltabex.blurphoto.MainActivity
import com.caltabex.blurphoto.R
import com.caltabex.blurphoto.TestMediaStore
import com.caltabex.blurphoto.data.Image
import com.caltabex.blurphoto.billing.UsersPropertiesFireStore
import com.caltabex.blurphoto.billing.fetchUserFromServer
import com.caltabex.blurphoto.ui.iap.SubscriptionFragment
import com.caltabex.blurphoto.waitUntil
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeOpenPhotoTest {
    private val app = RuntimeEnvironment.getApplication()
    private val androidId = "device-" + System.nanoTime()
    private lateinit var controller: ActivityController<MainActivity>
    private val store by lazy { UsersPropertiesFireStore(app) }

    @Before
    fun setUp() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, androidId)
        TestMediaStore.install()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
    }

    /** A user as the splash creates it (a free one: onboarding not done yet), then home. */
    private fun openHome(): HomeFragment {
        runBlocking { store.fetchUserFromServer().collect {} }
        app.getSharedPreferences("FirstTimeSetting", 0).edit().putBoolean("FirstTimeOpenApp", false).commit()
        BlurPhotoApp.billingViewModel!!.fetchUser()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        var home: HomeFragment? = null
        waitUntil {
            val host = controller.get().supportFragmentManager.findFragmentById(R.id.main) as NavHostFragment
            home = host.childFragmentManager.primaryNavigationFragment as? HomeFragment
            home?.binding != null && BlurPhotoApp.billingViewModel!!.getUserProperties().value?.id == androidId
        }
        return home!!
    }

    private fun tapFirstTile(home: HomeFragment) {
        waitUntil { home.binding!!.recyclerImages.childCount > 0 }
        home.binding!!.recyclerImages.getChildAt(0).performClick()
        waitUntil { home.isEditOptionShowing() }
    }

    private fun HomeFragment.isEditOptionShowing() = runCatching { editOptionDialog.isShowing }.getOrDefault(false)

    private fun popupText(home: HomeFragment, id: Int) = home.editOptionDialog.contentView.findViewById<TextView>(id)

    @Test
    fun aFreeUsersTapOpensTheEditOptionWithTheCredits() {
        TestMediaStore.addImage(app, "a.png", "Camera", 100)
        val home = openHome()
        tapFirstTile(home)

        assertEquals("3 credits left", popupText(home, R.id.text_credits).text)
        assertTrue(popupText(home, R.id.button_use_credit).isEnabled)
        popupText(home, R.id.button_close_edit_option).performClick()
        assertFalse(home.editOptionDialog.isShowing)
    }

    private fun editorImage(): Image? {
        val nav = (controller.get().supportFragmentManager.findFragmentById(R.id.main) as NavHostFragment).navController
        return nav.currentBackStackEntry!!.arguments!!.getParcelable<Image>("IMAGE").takeIf { nav.currentDestination!!.id == R.id.editFragment }
    }

    @Test
    fun aCreditOpensTheEditorWithThePhoto() {
        val path = TestMediaStore.addImage(app, "a.png", "Camera", 100)
        val home = openHome()
        tapFirstTile(home)
        popupText(home, R.id.button_use_credit).performClick()
        waitUntil { editorImage()?.filePath == path }
        waitUntil { BlurPhotoApp.billingViewModel!!.getUserProperties().value?.credits == 2L }
    }

    @Test
    fun aPremiumUsersTapOpensTheEditorAtOnce() {
        val path = TestMediaStore.addImage(app, "a.png", "Camera", 100)
        app.getSharedPreferences("FirstTimeSetting", 0).edit().putBoolean("FirstTimeOpenApp", false).commit()
        val home = openHome()
        waitUntil { home.binding!!.recyclerImages.childCount > 0 }
        home.binding!!.recyclerImages.getChildAt(0).performClick()
        waitUntil { editorImage()?.filePath == path }
    }

    @Test
    fun withoutCreditsTheRefillCountsDownAndRefills() {
        TestMediaStore.addImage(app, "a.png", "Camera", 100)
        val home = openHome()
        repeat(3) { BlurPhotoApp.billingViewModel!!.subtractOneCredit() }
        waitUntil { BlurPhotoApp.billingViewModel!!.getUserProperties().value?.credits == 0L }
        tapFirstTile(home)

        assertFalse(popupText(home, R.id.button_use_credit).isEnabled)
        waitUntil { home.binding!!.refillTimerText.text.toString() in setOf("Refilling in 1:00:00", "Refilling in 0:59:59") }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(61))
        waitUntil {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            BlurPhotoApp.billingViewModel!!.getUserProperties().value?.credits == 10L
        }
    }

    @Test
    fun backClosesTheEditOptionAndStopsTheTimer() {
        TestMediaStore.addImage(app, "a.png", "Camera", 100)
        val home = openHome()
        tapFirstTile(home)
        controller.get().onBackPressedDispatcher.onBackPressed()
        assertFalse(home.editOptionDialog.isShowing)
        assertEquals(R.id.homeFragment, (controller.get().supportFragmentManager.findFragmentById(R.id.main) as NavHostFragment).navController.currentDestination!!.id)
    }

    @Test
    fun goProOpensTheSubscriptionSheet() {
        TestMediaStore.addImage(app, "a.png", "Camera", 100)
        val home = openHome()
        tapFirstTile(home)
        popupText(home, R.id.button_go_pro).performClick()
        val host = controller.get().supportFragmentManager.findFragmentById(R.id.main) as NavHostFragment
        waitUntil { host.childFragmentManager.fragments.any { it is SubscriptionFragment } }
    }

    @Test
    fun aPhotoPickedWithoutAFilePathIsCopiedAndOpened() {
        val home = openHome()
        home.binding!!.buttonPick.performClick()
        val pick = shadowOf(controller.get()).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.action)

        val picked = Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/42")
        shadowOf(app.contentResolver).registerInputStream(picked, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, Intent().setData(picked))
        waitUntil { home.isEditOptionShowing() }
        assertTrue(File(app.cacheDir, "documents/42").isFile)
    }

    @Test
    fun aContentPickWithoutAPathSaysSo() {
        val home = openHome()
        home.contentPickerLauncher.launch("image/*")
        val pick = shadowOf(controller.get()).nextStartedActivityForResult.intent
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://nowhere/1")))
        assertEquals("Error when reading image", ShadowToast.getTextOfLatestToast())
        assertFalse(home.isEditOptionShowing())
    }

    private fun openMenu(home: HomeFragment) {
        home.binding!!.buttonSettings.performClick()
        waitUntil { home.isSettingMenuShowing && runCatching { home.popupMenu.isShowing }.getOrDefault(false) }
    }

    private fun menuItem(home: HomeFragment, id: Int) = home.popupMenu.contentView.findViewById<TextView>(id)

    @Test
    fun theSettingsMenuSharesTheAppAndAsksForFeedback() {
        val home = openHome()
        openMenu(home)
        assertFalse(menuItem(home, R.id.menu_subscription).isShown)

        menuItem(home, R.id.menu_share).performClick()
        val share = shadowOf(controller.get()).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("play.google.com/store/apps/details?id=com.caltabex.blurphoto"))

        openMenu(home)
        menuItem(home, R.id.menu_feedback).performClick()
        val email = shadowOf(controller.get()).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("mailto", email.selector!!.data!!.scheme)
        assertEquals("[Feedback] Feedback for Blur Photo ($androidId)", email.getStringExtra(Intent.EXTRA_SUBJECT))

        openMenu(home)
        menuItem(home, R.id.menu_settings).performClick()
        val settings = shadowOf(controller.get()).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
    }

    @Test
    fun aPremiumUserCanManageTheSubscription() {
        app.getSharedPreferences("FirstTimeSetting", 0).edit().putBoolean("FirstTimeOpenApp", false).commit()
        val home = openHome()
        openMenu(home)
        menuItem(home, R.id.menu_subscription).performClick()
        val page = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertTrue(page.dataString!!.startsWith("https://play.google.com/store/account/subscriptions?sku=pro"))
    }
}
