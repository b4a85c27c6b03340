package app.ipc;

import android.os.IInterface;

/**
 * The caller's side of an IPCInvoker call, passed along with it as a binder.
 */
public interface IPCCallback extends IInterface {
}
