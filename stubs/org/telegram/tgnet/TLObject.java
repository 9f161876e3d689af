/*
 * Stand-in for the messenger framework's TL object base: an object that can write itself to and
 * read itself from an AbstractSerializedData. Objects are Serializable too, because the add-on
 * copies and saves them with CloneUtils.
 */
package org.telegram.tgnet;

import java.io.Serializable;

public class TLObject implements Serializable {

    public void readParams(AbstractSerializedData stream, boolean exception) {
    }

    public void serializeToStream(AbstractSerializedData stream) {
    }
}
