// Stand-in for the Flutter standard message codec, as the webview plugin extends it with instances.
package channel

import webview.InstanceManager
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer

/** Writes plain values as they are and any other object as its id in [instances]. */
class StandardCodec(private val instances: InstanceManager?) : Codec {
    override fun encodeMessage(message: Any?): ByteBuffer? {
        if (message == null) return null
        val bytes = ByteArrayOutputStream()
        write(DataOutputStream(bytes), message)
        return ByteBuffer.wrap(bytes.toByteArray())
    }

    /**
     * The buffer's position is left unmoved and trailing bytes are ignored, while Flutter's codec
     * reads the buffer itself and throws on leftover bytes.
     */
    override fun decodeMessage(message: ByteBuffer?): Any? {
        if (message == null) return null
        val bytes = ByteArray(message.remaining())
        message.duplicate().get(bytes)
        return read(DataInputStream(bytes.inputStream()))
    }

    /**
     * Tags and layout are this stub's own: Flutter's standard codec uses other tag bytes,
     * native-order values and variable-length sizes, so these bytes do not match real channel
     * messages.
     */
    private fun write(out: DataOutputStream, value: Any?) {
        when (value) {
            null -> out.writeByte(0)
            is Boolean -> { out.writeByte(1); out.writeBoolean(value) }
            is Int -> { out.writeByte(2); out.writeInt(value) }
            is Long -> { out.writeByte(3); out.writeLong(value) }
            is Double -> { out.writeByte(4); out.writeDouble(value) }
            is String -> { out.writeByte(5); out.writeUTF(value) }
            is ByteArray -> { out.writeByte(6); out.writeInt(value.size); out.write(value) }
            is List<*> -> { out.writeByte(7); out.writeInt(value.size); value.forEach { write(out, it) } }
            is Map<*, *> -> { out.writeByte(8); out.writeInt(value.size); value.forEach { (k, v) -> write(out, k); write(out, v) } }
            else -> {
                out.writeByte(9)
                out.writeLong(instances!!.getIdentifierForStrongReference(value) ?: instances.addHostCreatedInstance(value))
            }
        }
    }

    private fun read(input: DataInputStream): Any? = when (input.readByte().toInt()) {
        0 -> null
        1 -> input.readBoolean()
        2 -> input.readInt()
        3 -> input.readLong()
        4 -> input.readDouble()
        5 -> input.readUTF()
        6 -> ByteArray(input.readInt()).also { input.readFully(it) }
        7 -> List(input.readInt()) { read(input) }
        8 -> (0 until input.readInt()).associate { read(input) to read(input) }
        9 -> instances!!.getInstance(input.readLong())
        else -> throw IllegalArgumentException("Message corrupted")
    }
}
