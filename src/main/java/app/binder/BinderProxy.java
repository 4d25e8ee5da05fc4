/*
 * Wraps a remote binder for one interface and makes synchronous calls on it. A caller gets a
 * request parcel stamped with the interface token from createRequestParcel or obtainRequestParcel,
 * writes its arguments, then passes the parcel to a transact method, which recycles it once the
 * call ends. transactReply and transactReplyUnchecked return the reply parcel, which the caller
 * then owns and must recycle; transactVoid recycles the reply itself. An exception that the remote
 * side wrote into the reply is rethrown locally by readException.
 */
package app.binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderProxy implements IInterface {
    public final IBinder binder;
    public final String descriptor;

    /**
     * The int argument is neither stored nor read.
     */
    public BinderProxy(IBinder remote, String descriptor, int unused) {
        this.binder = remote;
        this.descriptor = descriptor;
    }

    /**
     * Works like transactReply but declares no checked exception: a Throwable from the call,
     * RemoteException included, reaches the caller unchanged through sneakyThrow.
     */
    public final Parcel transactReplyUnchecked(Parcel data, int what) {
        try {
            Parcel parcel = Parcel.obtain();
            try {
                this.binder.transact(what, data, parcel, 0);
                // Throws if the remote side reported an exception, so a returned reply is already
                // past that header and positioned at the result data.
                parcel.readException();
                return parcel;
            } catch (RuntimeException e) {
                // The caller never receives this reply, so it is recycled here; the finally block
                // recycles the request in every case.
                parcel.recycle();
                throw e;
            } finally {
                data.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final Parcel transactReply(Parcel data, int what) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            this.binder.transact(what, data, parcel, 0);
            parcel.readException();
            return parcel;
        } catch (RuntimeException e) {
            parcel.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    public final void transactVoid(Parcel parcel, int what) {
        try {
            Parcel parcel2 = Parcel.obtain();
            try {
                this.binder.transact(what, parcel, parcel2, 0);
                parcel2.readException();
            } finally {
                parcel.recycle();
                // Both parcels are recycled, so nothing of the reply reaches the caller beyond a
                // rethrown remote exception.
                parcel2.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    public final Parcel createRequestParcel() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.descriptor);
        return obtain;
    }

    /**
     * Gives the same result as createRequestParcel: a new parcel whose first entry is the
     * interface token, which the receiving side checks against its own descriptor.
     */
    public final Parcel obtainRequestParcel() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.descriptor);
        return obtain;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates as it is; the
        // RuntimeException return type lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
