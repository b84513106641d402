/*
 * Holds the raw bytes of a message's length part as given, without parsing them. pack returns the
 * same array, getLength counts its bytes (0 when unset), and dump renders them as hex.
 */
package org.util.jpos.message;

import java.io.Serializable;

import org.util.convert.TotalConverter;

public class MessageLength implements Serializable, Cloneable {

    private byte[] data;

    public MessageLength(byte[] data) {
        this.data = data;
    }

    public MessageLength() {
        this.data = null;
    }

    public byte[] pack() {
        return data;

    }

    /**
     * Stores b as it is and returns its length, or 0 for null.
     */
    public int unpack(byte[] b) {
        data = b;
        return data == null ? 0 : data.length;
    }

    public int getLength() {
        return data == null ? 0 : data.length;
    }

    public String dump() {
        return TotalConverter.hexString(data);
    }

    /**
     * The clone gets its own copy of the array through unpack, so the two instances share no
     * bytes; a null array stays null.
     */
    public MessageLength clone() {
        try {
            MessageLength d = (MessageLength) super.clone();
            if (data != null) {
                d.unpack(data.clone());
            }
            return d;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
}
