// Stand-in for the Play services binder proxy base.
package client;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Holds only the binder, without the real proxy's call helpers.
 */
public class ServiceProxy implements IInterface {
   public final IBinder remote;
   public final String descriptor;

   public ServiceProxy(IBinder remote, String descriptor) {
      this.remote = remote;
      this.descriptor = descriptor;
   }

   @Override
   public IBinder asBinder() {
      return remote;
   }
}
