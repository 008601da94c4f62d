// Stand-in for the Play services connection callbacks (connected, suspended, failed).
package com.google.android.gms.common.api.internal;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public interface q_2 {
   void onConnected(Bundle extras);

   void onConnectionSuspended(int cause);

   void onConnectionFailed(ConnectionResult result);
}
