package auth.internal;

import android.os.IBinder;

import client.ServiceProxy;

/**
 * Proxy over a remote binder. The mode is kept for the caller; asBinder gives the remote binder.
 */
public class BaseProxy extends ServiceProxy {
   public final int mode;

   public BaseProxy(IBinder remote, String descriptor, int mode) {
      super(remote, descriptor);
      this.mode = mode;
   }
}
