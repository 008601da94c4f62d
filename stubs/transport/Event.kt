// Stand-in for the transport runtime's event.
package transport

class Event(val name: String, val payload: ByteArray, val metadata: Map<String, String> = emptyMap()) {
    fun withMetadata(key: String, value: String) = Event(name, payload, metadata + (key to value))
}
