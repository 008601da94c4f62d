// Stand-in for Firebase Auth's mapping of a Status to an exception.
package com.google.android.gms.internal.firebase_auth_api;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public class StatusMapper {
    public static Exception toException(Status status) {
        return new ApiException(status != null ? status : new Status(17499, "An internal error has occurred."));
    }
}
