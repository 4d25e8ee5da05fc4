/*
 * Adds the granted permission result code, 0, to ContextCompat's static helpers.
 */
package app.binder;

import androidx.core.content.ContextCompat;

public abstract class PermissionCompat extends ContextCompat {
    public static final int PERMISSION_GRANTED = 0;
}
