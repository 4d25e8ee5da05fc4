/*
 * Carries a billing result code and debug message, which toString prints together; emptyResponse
 * builds a ValueWrapper through its single-Object constructor.
 */
package app.support2;

    public final class BillingResponse
{
    public int code;
    public String debugMessage;

    public static ValueWrapper emptyResponse() {
        return new ValueWrapper((Object) null);
    }

    @Override
    public final String toString() {

        return "Response Code: " + com.google.android.gms.internal.play_billing.g_2.d(this.code)
                + ", Debug Message: " + this.debugMessage;
    }


}
