package com.caltabex.blurphoto

import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

/** Hosts the navigation graph: onboarding, home, editor and save screens. */
class MainActivity : AppCompatActivity() {
    val logTag = "MainActivity"

    /** Opens the system settings of the app; the screen that asked checks its state on return. */
    val settingsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_main)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.updatePadding(top = systemBars.top, bottom = systemBars.bottom)
            insets
        }
        // The splash has made sure the user exists: home reads the user's credits from here on.
        BlurPhotoApp.billingViewModel?.fetchUser()
    }
}
