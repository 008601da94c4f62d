// Stand-in for a Play services parcelable request.
package request

import android.os.Parcel
import android.os.Parcelable

class ParcelableRequest(val name: String?, val flags: Int) : Parcelable {
    override fun describeContents() = 0

    /**
     * Plain fields, without the safe-parcel header Play services writes.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeInt(this.flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ParcelableRequest> {
            override fun createFromParcel(source: Parcel) = ParcelableRequest(source.readString(), source.readInt())
            override fun newArray(size: Int) = arrayOfNulls<ParcelableRequest>(size)
        }
    }
}
