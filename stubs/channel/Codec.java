// Stand-in for the Flutter message codec; the same thing as codec.MessageCodec.
package channel;

public interface Codec extends codec.MessageCodec {
}
