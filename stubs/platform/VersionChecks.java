// Stand-in for Play services' platform version checks.
package platform;

import android.os.Build;

public class VersionChecks {
    public static boolean isModern() {
        return Build.VERSION.SDK_INT >= 26;
    }
}
