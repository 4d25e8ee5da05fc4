/*
 * Shows a waiting screen until the user check from the app-wide billing view model answers, then
 * opens MainActivity. onCreate pads the root view for the system bars and starts runCheckUser.
 * That call cancels any earlier check job and collects the flow from observeUser. A response with
 * data, or the message "no user data found", starts MainActivity and finishes this activity. Any
 * other response waits ten seconds and starts a fresh check, while a null view model or flow ends
 * the check and leaves the screen open.
 */
package com.caltabex.blurphoto.ui.check_user_data

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import com.caltabex.blurphoto.BlurPhotoApp
import com.caltabex.blurphoto.MainActivity
import com.caltabex.blurphoto.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class CheckUserActivity : AppCompatActivity() {
    private val tag: String = "CheckUserActivity"
    private var checkJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(tag, "onCreate: on create")
        enableEdgeToEdge()
        setContentView(R.layout.activity_check_user)
        // Only top and bottom are padded under edge-to-edge, so content sits between the status
        // and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.updatePadding(top = systemBars.top, bottom = systemBars.bottom)
            insets
        }
        lifecycleScope.launch { runCheckUser(this@CheckUserActivity) }
    }

    companion object {
        private fun runCheckUser(activity: CheckUserActivity) {
            // On a retry from inside the running job, this cancels that job itself, so only the
            // newly launched collector remains.
            activity.checkJob?.cancel()
            activity.checkJob = activity.lifecycleScope.launch {
                val billingViewModel = BlurPhotoApp.billingViewModel

                if (billingViewModel == null)
                    return@launch

                val state = billingViewModel.observeUser()
                if (state == null) {
                    return@launch
                }

                // collectLatest cancels the block for an older response, including its pending
                // delay, when a newer one arrives.
                state.collectLatest { response ->
                    Log.d(activity.tag, "runCheckUser: ${response.message}, ${response.data}")
                    val intent = Intent(activity, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_TASK_ON_HOME
                    }
                    // For example, data null with the message "no user data found" still proceeds,
                    // while data null with any other message retries.
                    if (response.data != null || response.message == "no user data found") {
                        activity.startActivity(intent)
                        activity.finish()
                    } else {
                        // Retry the check after a pause
                        delay(10000)
                        // Retries after 10000 ms, that is ten seconds.
                        runCheckUser(activity)
                    }
                }
            }
        }
    }
}
