/*
 * Thin BaseProxy subclass that forwards binder, descriptor and mode unchanged to its superclass.
 */
package auth.internal;

import android.os.IBinder;

public final class IdentityProxy extends BaseProxy {
   public IdentityProxy(IBinder binder, String descriptor, int mode) {
      super(binder, descriptor, mode);
   }
}
