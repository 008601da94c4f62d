// Stand-in for the Play services safe-parcel reader helpers.
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelUtils {
   /** Reads a presence int: 0 gives null, otherwise the creator reads the value that follows. */
   public static <T> T createParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
      return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
   }
}
