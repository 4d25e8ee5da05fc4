// Stand-in for org.wysaid:gpuimage-plus's CGENativeLibrary (a native filter renderer; not served): a
// plain renderer that hands back a copy of the image whatever the filter configuration says.
package org.wysaid.nativePort;

import android.graphics.Bitmap;

public final class CGENativeLibrary {
    private CGENativeLibrary() {
    }

    /** The image with the effects of config at intensity; here an unchanged copy (null for null). */
    public static Bitmap filterImage_MultipleEffects(Bitmap bitmap, String config, float intensity) {
        if (bitmap == null) {
            return null;
        }
        Bitmap.Config bitmapConfig = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        return bitmap.copy(bitmapConfig, true);
    }
}
