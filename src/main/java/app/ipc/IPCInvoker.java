/*
 * Binder interface with one call, invoke, which sends a Bundle query and an optional callback
 * binder across processes and returns a Bundle. Stub.asInterface returns the local object when the
 * binder lives in this process; otherwise it wraps the binder in Proxy. Proxy writes the call into
 * a Parcel, sends it as FIRST_CALL_TRANSACTION and reads the optional Bundle back from the reply.
 */
package app.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPCInvoker extends IInterface{
    public Bundle invoke(Bundle query, IPCCallback persistence) throws RemoteException;

    public static abstract class Stub extends Binder implements IPCInvoker{

        public static IPCInvoker asInterface(IBinder obj){
            if(obj == null) return null;
            // Looks up the same descriptor string that Proxy writes as its interface token. A
            // match means a same-process object, which is then called directly without parceling.
            IInterface localIInterface = obj.queryLocalInterface("com.vivo.vms.IPCInvoke");
            if ((localIInterface != null) && ((localIInterface instanceof IPCInvoker))) {
                return (IPCInvoker)localIInterface;
            }
            return new Proxy(obj);
        }

        public static IPCInvoker getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IPCInvoker{

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }
            /**
             * Fallback used when transact returns false. It stays null unless it is assigned.
             */
            public static IPCInvoker sDefaultImpl;

            public Bundle invoke(Bundle query, IPCCallback callback) throws RemoteException {
                Bundle result = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try{
                    data.writeInterfaceToken("com.vivo.vms.IPCInvoke");
                    if (query != null) {
                        // A leading 1 or 0 tells the receiver whether a Bundle follows, so a null
                        // query can be sent.
                        data.writeInt(1);
                        query.writeToParcel(data, 0);
                    }else{
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder():null);
                    // transact returns false when the remote side did not handle the code. The
                    // call is delegated only then, and only if a default implementation is set.
                    if ((!this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0)) &&  (IPCInvoker.Stub.getDefaultImpl()!= null)) {
                        return IPCInvoker.Stub.getDefaultImpl().invoke(query, callback);
                    }
                    // Rethrows any exception the remote side wrote to the reply, before the result
                    // flag is read.
                    reply.readException();
                    if (reply.readInt() != 0){
                        result = Bundle.CREATOR.createFromParcel(reply);
                    }
                } finally {
                    // Both parcels are recycled on every path, including the delegated return and
                    // thrown exceptions.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
