/*
 * Plain mutable holder grouping a billing request's flags, item list, package name, client, token,
 * listener and finished state.
 */
package app.support2;

import com.google.android.gms.internal.play_billing.zzai;

import java.util.ArrayList;

    public final class BillingRequest {
    public boolean enabled;
    public ArrayList items;
    public String packageName;
    public zzai client;
    public String token;
    public RequestListener listener;
    public boolean finished;
}
