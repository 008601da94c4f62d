// Stand-in for the transport runtime's delivery backend.
package delivery

import android.os.Build
import backend.Backend
import transport.Event

/** Adds the device's SDK version and model to each event. */
class DeliveryBackend : Backend {
    override fun decorate(event: Event) =
        event.withMetadata("sdk-version", Build.VERSION.SDK_INT.toString()).withMetadata("model", Build.MODEL)
}
