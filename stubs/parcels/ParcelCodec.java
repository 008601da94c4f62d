// Stand-in for Play services' safe-parcel byte helpers.
package parcels;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads one value back from marshalled Parcel bytes.
 */
public class ParcelCodec {
    public static <T> T decode(byte[] bytes, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        T value = creator.createFromParcel(parcel);
        parcel.recycle();
        return value;
    }
}
