/*
 * Copies objects by round-tripping them through an in-memory byte array: deSerialize(serialize(x))
 * gives a deep copy of x. Both methods turn any checked failure into a RuntimeException, so
 * callers need no try block.
 */
package ir.garlelia.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Deep copies through Java serialization: serialize writes an object graph to bytes and
 * deSerialize reads it back as new objects.
 */
public class CloneUtils {

    /**
     * Every object reachable from the argument must be Serializable, or writeObject fails and the
     * error is rethrown unchecked.
     */
    public static byte[] serialize(Object object) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream stream = new ObjectOutputStream(out);
            stream.writeObject(object);
            // Closing before toByteArray flushes the stream's buffered data, so the array holds
            // the whole graph.
            stream.close();
            return out.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The caller casts the result; corrupt bytes or an unknown class also end in a
     * RuntimeException.
     */
    public static Object deSerialize(byte[] bytes) {
        try {
            ObjectInputStream stream = new ObjectInputStream(new ByteArrayInputStream(bytes));
            Object object = stream.readObject();
            stream.close();
            return object;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
