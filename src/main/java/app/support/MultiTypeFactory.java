/*
 * newWebViewIntent is static and needs no instance, while the constructors only store an integer
 * code in type; the Object-taking constructors ignore their Object argument.
 */
package app.support;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.caltabex.blurphoto.ui.WebViewActivity;

import kotlin.jvm.internal.Intrinsics;

/** Builds the intent that opens a web page in the app's WebViewActivity. */
public final class MultiTypeFactory
{
    public static MultiTypeFactory instance;
    public int type;

    public MultiTypeFactory() {
        this(15);
    }

    public MultiTypeFactory(int type) {
        this.type = type;
    }

    public MultiTypeFactory(int type, Object o) {
        this.type = type;
    }

    public MultiTypeFactory(Object o) {
        this(24, null);
    }

    public static Intent newWebViewIntent(final Context context, String s, Bundle bundle) {
        // s is the page URL, and the bundle goes under the extra key the platform browser reads as
        // extra request headers.
        final Intent intent = new Intent(context, WebViewActivity.class).putExtra("url", s).putExtra("enableJavaScript", true).putExtra("enableDomStorage", true).putExtra("com.android.browser.headers", bundle);
        // Non-null assertion on the chained putExtra result.
        Intrinsics.checkNotNullExpressionValue(intent, "putExtra(...)");
        return intent;
    }
}
