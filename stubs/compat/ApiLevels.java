// Stand-in for the Play services platform-version helper.
package compat;

import android.os.Build;

public final class ApiLevels {
   public static final int CURRENT = Build.VERSION.SDK_INT;
}
