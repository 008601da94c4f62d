// Stand-in for the Play services identity result parcelables (one string payload each).
package requests

import android.os.Parcel
import android.os.Parcelable

abstract class Request(@JvmField val data: String?) : Parcelable {
    /**
     * Writes the payload as one bare string; the identity result classes write a safe-parcel
     * object header and numbered fields instead.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(data)

    override fun describeContents() = 0
}

inline fun <reified T : Request> creator(crossinline make: (String?) -> T) = object : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel) = make(source.readString())

    override fun newArray(size: Int) = arrayOfNulls<T>(size)
}

class UpdateRequest(data: String?) : Request(data) { companion object { @JvmField val CREATOR = creator(::UpdateRequest) } }
class DeleteRequest(data: String?) : Request(data) { companion object { @JvmField val CREATOR = creator(::DeleteRequest) } }
class RevokeRequest(data: String?) : Request(data) { companion object { @JvmField val CREATOR = creator(::RevokeRequest) } }
class ListRequest(data: String?) : Request(data) { companion object { @JvmField val CREATOR = creator(::ListRequest) } }
class SaveRequest(data: String?) : Request(data) { companion object { @JvmField val CREATOR = creator(::SaveRequest) } }
class GetRequest(data: String?) : Request(data) { companion object { @JvmField val CREATOR = creator(::GetRequest) } }
class LoadRequest(data: String?) : Request(data) { companion object { @JvmField val CREATOR = creator(::LoadRequest) } }
class OpenRequest(data: String?) : Request(data) { companion object { @JvmField val CREATOR = creator(::OpenRequest) } }
class CancelRequest(data: String?) : Request(data) { companion object { @JvmField val CREATOR = creator(::CancelRequest) } }
class ClearRequest(data: String?) : Request(data) { companion object { @JvmField val CREATOR = creator(::ClearRequest) } }
class AddRequest(data: String?) : Request(data) { companion object { @JvmField val CREATOR = creator(::AddRequest) } }
class FetchRequest(data: String?) : Request(data) { companion object { @JvmField val CREATOR = creator(::FetchRequest) } }
class SignInRequest(data: String?) : Request(data) { companion object { @JvmField val CREATOR = creator(::SignInRequest) } }
class ResolveRequest(data: String?) : Request(data) { companion object { @JvmField val CREATOR = creator(::ResolveRequest) } }
class CredentialRequest(data: String?) : Request(data) { companion object { @JvmField val CREATOR = creator(::CredentialRequest) } }
