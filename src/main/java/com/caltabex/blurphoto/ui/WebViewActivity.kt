/*
 * Configures one WebView from the launching intent's extras and loads the page once, in onCreate;
 * JavaScript and DOM storage stay off unless their flags are passed as true.
 */
package com.caltabex.blurphoto.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.caltabex.blurphoto.R

/** Shows the web page of the intent's "url", with its headers, JavaScript and DOM storage as its extras say. */
class WebViewActivity : AppCompatActivity() {
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        val webView = findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = intent.getBooleanExtra("enableJavaScript", false)
        webView.settings.domStorageEnabled = intent.getBooleanExtra("enableDomStorage", false)
        val headers = intent.getBundleExtra("com.android.browser.headers")
        // Every key of the header bundle becomes a header; a value that is missing or not a string
        // becomes empty, and no bundle at all gives an empty map.
        val headerMap = headers?.keySet()?.associateWith { headers.getString(it).orEmpty() }.orEmpty()
        webView.loadUrl(intent.getStringExtra("url").orEmpty(), headerMap)
    }
}
