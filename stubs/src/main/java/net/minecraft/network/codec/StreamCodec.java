// Stand-in for Minecraft 1.21.1 (Mojang names): writes values to and reads them from a buffer.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
    void encode(B buffer, V value);

    V decode(B buffer);

    /** A codec for a value that carries no data: nothing is written and the value is read back. */
    static <B, V> StreamCodec<B, V> unit(V expected) {
        return new StreamCodec<>() {
            @Override public void encode(B buffer, V value) {
                if (!value.equals(expected)) throw new IllegalStateException("Can't encode '" + value + "', expected '" + expected + "'");
            }

            @Override public V decode(B buffer) { return expected; }
        };
    }
}
