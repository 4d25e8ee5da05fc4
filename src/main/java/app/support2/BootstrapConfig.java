/*
 * Interface constants set on first access: code comes out as 0, and ready invokes zzal.a() before
 * becoming true.
 */
package app.support2;

import com.google.android.gms.internal.play_billing.zzal;

public interface BootstrapConfig {
    int code = initCode();
    boolean ready = initReady();
    static int initCode() {
        return 0;
    }
    static boolean initReady() {
        zzal.a();
        return true;
    }

}
