// Stand-in for androidx.credentials' Play services provider (its two synthetic lambdas).
package androidx.credentials.playservices;

import i0.e_2;
import kotlin.jvm.internal.r_2;

public class CredentialProviderPlayServicesImpl {
    /** Clearing the credential state failed. */
    public static class ClearFailure extends Exception {
        public ClearFailure(String message) {
            super(message);
        }
    }

    public static void $r8$lambda$AS0yfz0pVQO1Ewzm5zGeHqWtm6I(e_2 callback, Exception e) {
        callback.b(new ClearFailure(e.getMessage()));
    }

    public static void $r8$lambda$EfEsA0oxTYc7AqOZZSNy2cLCz_o(e_2 callback, r_2 result) {
        callback.a(result.a);
    }
}
