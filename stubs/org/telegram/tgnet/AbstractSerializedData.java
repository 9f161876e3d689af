/*
 * Stand-in for the messenger framework's serialized data stream: little-endian ints and longs,
 * and strings and byte arrays written as a length followed by their bytes.
 */
package org.telegram.tgnet;

public abstract class AbstractSerializedData {

    public abstract void writeInt32(int x);

    public abstract void writeInt64(long x);

    public abstract void writeBool(boolean value);

    public abstract void writeByteArray(byte[] b);

    public abstract void writeString(String s);

    public abstract int readInt32(boolean exception);

    public abstract long readInt64(boolean exception);

    public abstract boolean readBool(boolean exception);

    public abstract byte[] readByteArray(boolean exception);

    public abstract String readString(boolean exception);

    public abstract int length();
}
