/*
 * Stand-in for the messenger framework's byte buffer, on a java.nio.ByteBuffer. A buffer made
 * with NativeByteBuffer(true) only counts the bytes written to it, so that a second buffer can be
 * sized exactly.
 */
package org.telegram.tgnet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class NativeByteBuffer extends AbstractSerializedData {

    public ByteBuffer buffer;
    private boolean justCalc;
    private int len;

    public NativeByteBuffer(int size) {
        buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    public NativeByteBuffer(boolean calculate) {
        justCalc = calculate;
    }

    public NativeByteBuffer(byte[] bytes) {
        buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** The bytes written so far. */
    public byte[] toByteArray() {
        return Arrays.copyOf(buffer.array(), buffer.position());
    }

    public void reuse() {
        if (buffer != null) {
            buffer.clear();
        }
    }

    @Override
    public int length() {
        return justCalc ? len : buffer.position();
    }

    @Override
    public void writeInt32(int x) {
        if (justCalc) {
            len += 4;
        } else {
            buffer.putInt(x);
        }
    }

    @Override
    public void writeInt64(long x) {
        if (justCalc) {
            len += 8;
        } else {
            buffer.putLong(x);
        }
    }

    /**
     * Writes the int 1 or 0, unlike the framework's buffer, which writes the boolTrue or boolFalse
     * constructor id.
     */
    @Override
    public void writeBool(boolean value) {
        writeInt32(value ? 1 : 0);
    }

    /**
     * Writes a four-byte length with no padding, unlike the framework's buffer, which writes TL's
     * short length prefix and pads to four bytes; readByteArray reads this stub's own form.
     */
    @Override
    public void writeByteArray(byte[] b) {
        writeInt32(b.length);
        if (justCalc) {
            len += b.length;
        } else {
            buffer.put(b);
        }
    }

    @Override
    public void writeString(String s) {
        writeByteArray(s.getBytes(StandardCharsets.UTF_8));
    }

    private boolean lacks(int count, boolean exception) {
        if (buffer.remaining() < count) {
            if (exception) {
                throw new RuntimeException("read past the end of the buffer");
            }
            return true;
        }
        return false;
    }

    @Override
    public int readInt32(boolean exception) {
        return lacks(4, exception) ? 0 : buffer.getInt();
    }

    @Override
    public long readInt64(boolean exception) {
        return lacks(8, exception) ? 0 : buffer.getLong();
    }

    @Override
    public boolean readBool(boolean exception) {
        return readInt32(exception) != 0;
    }

    @Override
    public byte[] readByteArray(boolean exception) {
        int count = readInt32(exception);
        if (count < 0 || lacks(count, exception)) {
            return new byte[0];
        }
        byte[] b = new byte[count];
        buffer.get(b);
        return b;
    }

    @Override
    public String readString(boolean exception) {
        return new String(readByteArray(exception), StandardCharsets.UTF_8);
    }
}
