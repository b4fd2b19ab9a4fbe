// Stand-in for Minecraft 1.21.1 (Mojang names): a netty buffer with the game's var-int and string
// encodings.
package net.minecraft.network;

import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

import java.nio.charset.StandardCharsets;

/**
 * Unlike the game, readUtf has no check for a negative length or for over 32767 decoded
 * characters, and string limits throw IllegalStateException, not encoder or decoder exceptions.
 */
public class FriendlyByteBuf extends UnpooledHeapByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;

    public FriendlyByteBuf() {
        super(UnpooledByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE);
    }

    /** Seven bits a byte, low bits first; the high bit says another byte follows. */
    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf writeUtf(String text) {
        if (text.length() > MAX_STRING_LENGTH) throw new IllegalStateException("String too big (was " + text.length() + " characters, max " + MAX_STRING_LENGTH + ")");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public String readUtf() {
        int length = readVarInt();
        if (length > MAX_STRING_LENGTH * 3) throw new IllegalStateException("The received encoded string buffer length is too long");
        byte[] bytes = new byte[length];
        readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
