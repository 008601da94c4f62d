// Stand-in for androidx.credentials' Play services provider (its two synthetic lambdas).
package androidx.credentials.playservices;

import androidx.credentials.CredentialManagerCallback;
import kotlin.jvm.internal.Ref;

public class CredentialProviderPlayServicesImpl {
    /** Clearing the credential state failed. */
    public static class ClearFailure extends Exception {
        public ClearFailure(String message) {
            super(message);
        }
    }

    public static void reportError(CredentialManagerCallback callback, Exception e) {
        callback.onError(new ClearFailure(e.getMessage()));
    }

    public static void reportResult(CredentialManagerCallback callback, Ref.ObjectRef<?> result) {
        callback.onResult(result.element);
    }
}
