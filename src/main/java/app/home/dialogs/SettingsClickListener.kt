/*
 * Dialog button handler that opens this app's page in system settings. It builds a package: uri
 * from the activity's package name and launches it through settingsLauncher. The fragment's
 * activity must be a MainActivity, or the cast fails.
 */
package app.home.dialogs

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS

import com.caltabex.blurphoto.MainActivity
import com.caltabex.blurphoto.ui.home.HomeFragment

class SettingsClickListener(private val homeFragment: HomeFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val mainActivity = homeFragment.activity as MainActivity
        val intent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", mainActivity.packageName, null)
        intent.data = uri
        mainActivity.settingsLauncher.launch(intent)
    }
}
