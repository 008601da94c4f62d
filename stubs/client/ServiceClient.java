// Stand-in for the Play services base client that binds to a remote service.
package client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import app.dispatch.ClientConfig;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import features.ApiFeature;

/** connect() binds to the start action in the Play services package; callbacks run on the looper. */
public abstract class ServiceClient implements ServiceConnection {
   public final Context context;
   public final Looper looper;
   public final int serviceId;
   public final ClientConfig config;
   public final ConnectionCallbacks connectionCallback;
   public final OnConnectionFailedListener failureCallback;
   public final int flags;
   private IInterface service;

   public ServiceClient(Context context, Looper looper, int serviceId, ClientConfig config,
         ConnectionCallbacks connectionCallback, OnConnectionFailedListener failureCallback, int flags) {
      this.context = context;
      this.looper = looper;
      this.serviceId = serviceId;
      this.config = config;
      this.connectionCallback = connectionCallback;
      this.failureCallback = failureCallback;
      this.flags = flags;
   }

   public abstract IInterface createInterface(IBinder binder);

   public abstract String getServiceDescriptor();

   public abstract String getStartServiceAction();

   public ApiFeature[] getFeatures() {
      return new ApiFeature[0];
   }

   public Bundle getExtraArgs() {
      return new Bundle();
   }

   public int getMinVersion() {
      return 0;
   }

   public boolean usesDynamicLookup() {
      return false;
   }

   public boolean usesTelemetry() {
      return false;
   }

   public void connect() {
      Intent intent = new Intent(getStartServiceAction()).setPackage("com.google.android.gms");
      if (!context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
         new Handler(looper).post(() -> failureCallback.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING)));
      }
   }

   public void disconnect() {
      service = null;
      context.unbindService(this);
   }

   public boolean isConnected() {
      return service != null;
   }

   public IInterface getService() {
      if (service == null) {
         throw new IllegalStateException("Not connected");
      }
      return service;
   }

   @Override
   public void onServiceConnected(ComponentName name, IBinder binder) {
      // The bound binder is taken as the service itself, whereas the real client treats it as a
      // broker and asks it for the service by serviceId, extra args and features.
      service = createInterface(binder);
      new Handler(looper).post(() -> connectionCallback.onConnected(getExtraArgs()));
   }

   @Override
   public void onServiceDisconnected(ComponentName name) {
      service = null;
      // Cause 1: the service disconnected.
      new Handler(looper).post(() -> connectionCallback.onConnectionSuspended(1));
   }
}
