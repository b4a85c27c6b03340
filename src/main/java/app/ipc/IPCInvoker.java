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

        /**
         * A binder from this process yields its local implementation. A remote one is wrapped in a
         * proxy that marshals each call. A null binder gives null.
         */
        public static IPCInvoker asInterface(IBinder obj){
            if(obj == null) return null;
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

            Proxy(IBinder paramIBinder) {
                this.remote = paramIBinder;
            }
            public static IPCInvoker sDefaultImpl;

            public Bundle invoke(Bundle paramBundle, IPCCallback paramIPCInvoker) throws RemoteException {
                android.os.Bundle localBundle = null;
                android.os.Parcel localParcel1 = Parcel.obtain();
                android.os.Parcel localParcel2 = Parcel.obtain();
                try{
                    // The token has to match the one the receiving stub enforces, or the
                    // transaction is rejected there.
                    localParcel1.writeInterfaceToken("com.vivo.vms.IPCInvoke");
                    // The leading 1 or 0 tells the reader whether a Bundle follows. The reply is
                    // read with the same scheme.
                    if (paramBundle != null) {
                        localParcel1.writeInt(1);
                        paramBundle.writeToParcel(localParcel1, 0);
                    }else{
                        localParcel1.writeInt(0);
                    }
                    localParcel1.writeStrongBinder(paramIPCInvoker != null ? paramIPCInvoker.asBinder():null);
                    // transact returns false when the remote does not handle the code. Only then,
                    // and only if a default implementation is registered, the call goes to that
                    // implementation instead.
                    if ((!this.remote.transact(1, localParcel1, localParcel2, 0)) &&  (IPCInvoker.Stub.getDefaultImpl()!= null)) {
                        return IPCInvoker.Stub.getDefaultImpl().invoke(paramBundle, paramIPCInvoker);
                    }
                    localParcel2.readException();
                    paramBundle = localBundle;
                    if (localParcel2.readInt() != 0){
                        paramBundle = Bundle.CREATOR.createFromParcel(localParcel2);
                    }
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
                return paramBundle;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
