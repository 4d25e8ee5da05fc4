/*
 * Small multi-role task object whose kind field records which constructor built it. Kinds 3 and 4
 * wrap a bottom or side sheet behavior: updateOffset stores the latest offset and posts the
 * prepared runnable on the sheet's view once, with scheduled blocking further posts. Kind 2
 * records a feature array, a flag and a setting, and kind 1 starts already scheduled.
 * sendTelemetryData reads a TelemetryCall from another SheetTask's runnable field and sends its
 * data over a one-way binder call.
 */
package app.support2;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.core.view.ViewCompat;

import api.ApiClient;

import app.binder.BinderProxy;
import app.binder.ParcelCodec;
import app.support.TelemetryCall;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;

import tasks.TaskCompletion;
import telemetry.TelemetryClient;
import telemetry.TelemetryServiceProxy;

public final class SheetTask {
    public Object owner;
    public Object runnable;
    /**
     * Set true when the runnable is posted; this class only ever sets it to true, never back.
     */
    public boolean scheduled;
    public int offset;
    /**
     * 0 default, 1 int constructor, 2 feature holder, 3 bottom sheet, 4 side sheet.
     */
    public int kind = 0;

    public SheetTask() {
        this.kind = 0;
        this.offset = 0;
    }

    public SheetTask(BottomSheetBehavior sheetBehavior) {
        this.offset = 0;
        this.kind = 3;
        this.owner = sheetBehavior;
        this.runnable = new PostedRunnable(this,5);
    }
    /**
     * The int argument is ignored.
     */
    public SheetTask(BottomSheetBehavior sheetBehavior, int i) {
        this(sheetBehavior);
    }
    public SheetTask(SideSheetBehavior sheetBehavior) {
        this.offset = 0;
        this.kind = 4;
        this.owner = sheetBehavior;
        this.runnable = new androidx.constraintlayout.helper.widget.a_2(this,5);
    }
    /**
     * The offset is only recorded while the sheet's view reference is set and still live. Two
     * calls with 100 then 200 before scheduled is cleared post once and leave offset at 200.
     */
    public void updateOffset(int newOffset) {
        switch (kind) {
            case 3 :
                if (((BottomSheetBehavior) owner).U != null
                        && ((BottomSheetBehavior) owner).U.get() != null) {
                    this.offset = newOffset;
                    if (!this.scheduled) {
                        ViewCompat.postOnAnimation(
                                (View) ((BottomSheetBehavior) owner).U.get(), (Runnable) runnable);
                        this.scheduled = true;
                    }
                }
                break;
            // Covers kind 4 and any other kind; owner is cast to SideSheetBehavior, so a different
            // owner type throws ClassCastException.
            default :
                if (((SideSheetBehavior) owner).n != null
                        && ((SideSheetBehavior) owner).n.get() != null) {
                    this.offset = newOffset;
                    if (!this.scheduled) {
                        ViewCompat.postOnAnimation(
                                (View) ((SideSheetBehavior) owner).n.get(), (Runnable) this.runnable);
                        this.scheduled = true;
                    }
                }
                break;
        }

    }
    /**
     * owner must be a SheetTask whose runnable is a TelemetryCall, and client must be a
     * TelemetryClient.
     */
    public void sendTelemetryData(ApiClient client, TaskCompletion listener)
    {
        try {
            TelemetryCall call = (TelemetryCall) ((SheetTask) owner).runnable;
            call.getClass();
            BinderProxy proxy = (TelemetryServiceProxy) ((TelemetryClient) client).getService();
            Parcelable data = (TelemetryData) call.telemetryData;
            Parcel parcel = Parcel.obtain();
            // The interface token must come first so the remote side can check the descriptor
            // before reading data.
            parcel.writeInterfaceToken(proxy.descriptor);
            int marker = ParcelCodec.initMarker;
            // a leading flag tells whether a parcelable follows
            if (data == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                data.writeToParcel(parcel, 0);
            }
            try {
                // Transaction code 1 with flag 1 (IBinder.FLAG_ONEWAY) returns without waiting,
                // which is why no reply parcel is passed.
                proxy.remote.transact(1, parcel, null, 1);
            } finally {
                // Recycled in finally so the parcel goes back to the pool even when transact
                // throws.
                parcel.recycle();
            }
            // The listener completes with null only after transact returned without an exception.
            listener.setResult(null);

        } catch (Throwable _ex) {
            // Rethrows any throwable unchanged, including checked ones such as RemoteException,
            // without wrapping.
            throw sneakyRethrow(_ex);
        }
    }
    /**
     * Generic cast is erased, so checked exceptions pass through without being declared; the
     * return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * The int argument is ignored; starting with scheduled true means updateOffset would never
     * post for this task.
     */
    public SheetTask(int type) {
        this.scheduled = true;
        this.offset = 0;
        this.kind = 1;
    }
    public SheetTask(SheetTask executor, Feature[] features, boolean requested, int setting) {
        this.kind = 2;
        this.owner = executor;
        this.runnable = features;
        // scheduled is true only when features is non-null and requested is true; offset carries
        // the setting.
        this.scheduled = (features != null && requested);
        this.offset = setting;
    }
}
