/*
 * Configures a ServiceClient connection to the remote authorization service. The constructor
 * passes 219, the config and both callbacks to the superclass. The overrides supply the service
 * descriptor, start action, minimum version 17895000, feature list and extra arguments.
 * createInterface turns the bound IBinder into an AuthorizationService proxy, or reuses a
 * same-process implementation. sessionBundle is built once, and every getExtraArgs call returns
 * that same instance.
 */
package auth.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import app.dispatch.ClientConfig;
import client.ServiceClient;
import features.ApiFeature;

public final class AuthorizationClient extends ServiceClient {
   public final Bundle sessionBundle;

   public AuthorizationClient(Context context, Looper looper, ClientConfig config,
         com.google.android.gms.common.api.internal.ConnectionCallbacks connectionCallback,
         com.google.android.gms.common.api.internal.OnConnectionFailedListener failureCallback) {
      super(context, looper, 219, config, connectionCallback, failureCallback, 0);
      Bundle bundle = new Bundle();
      // Stores the key with a null value, so the bundle still contains "session_id" even though no
      // id is set.
      bundle.putString("session_id", (String)null);
      this.sessionBundle = bundle;
   }

   @Override
   public final IInterface createInterface(IBinder binder) {
      if (binder == null) {
         return null;
      } else {
         // queryLocalInterface returns an object only when the binder lives in this process and
         // was attached under this descriptor; for a remote binder it returns null and a new proxy
         // is built below.
         IInterface local = binder.queryLocalInterface("com.google.android.gms.auth.api.identity.internal.IAuthorizationService");
         if (local instanceof AuthorizationService) {
            return (AuthorizationService)local;
         }

         // Uses the same descriptor string as getServiceDescriptor and the queryLocalInterface
         // call above.
         return new AuthorizationService(binder, "com.google.android.gms.auth.api.identity.internal.IAuthorizationService", 0);
      }
   }

   @Override
   public final ApiFeature[] getFeatures() {
      return Preconditions.FEATURES;
   }

   @Override
   public final Bundle getExtraArgs() {
      return this.sessionBundle;
   }

   @Override
   public final int getMinVersion() {
      return 17895000;
   }

   @Override
   public final String getServiceDescriptor() {
      return "com.google.android.gms.auth.api.identity.internal.IAuthorizationService";
   }

   @Override
   public final String getStartServiceAction() {
      return "com.google.android.gms.auth.api.identity.service.authorization.START";
   }

   @Override
   public final boolean usesDynamicLookup() {
      return true;
   }

   @Override
   public final boolean usesTelemetry() {
      return true;
   }
}
