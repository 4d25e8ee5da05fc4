/*
 * Blurs a bitmap in place by loading it into a RenderScript allocation, running the intrinsic
 * Gaussian blur into a second allocation of the same type, then copying the result back over the
 * caller's bitmap. Both static fields must be assigned before use, or getInstance throws.
 */
package app.support;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/** Blurs bitmaps in place with RenderScript; created once per process (see OnboardFragment). */
public final class BlurKit
{
    public static BlurKit instance;
    public static RenderScript renderScript;
    public int type;

    public BlurKit() {
        this(16);
    }

    public BlurKit(int type) {
        this.type = type;
    }

    public BlurKit(Object o) {
        this(17);
    }

    public static BlurKit getInstance() {
        final BlurKit blurKit = BlurKit.instance;
        if (blurKit != null) {
            return blurKit;
        }
        throw new RuntimeException("BlurKit not initialized!");
    }

    public static void blur(final Bitmap bitmap, final int radius) {
        final Allocation fromBitmap = Allocation.createFromBitmap(BlurKit.renderScript, bitmap);
        final Allocation typed = Allocation.createTyped(BlurKit.renderScript, fromBitmap.getType());
        final ScriptIntrinsicBlur create = ScriptIntrinsicBlur.create(BlurKit.renderScript, Element.U8_4(BlurKit.renderScript));
        // The intrinsic accepts radii above 0 up to 25, so callers must keep radius within that
        // range.
        create.setRadius((float)radius);
        create.setInput(fromBitmap);
        // Output goes to a separate allocation because the input is still being read during the
        // blur.
        create.forEach(typed);
        typed.copyTo(bitmap);
    }
}
