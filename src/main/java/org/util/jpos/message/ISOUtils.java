/*
 * Writes a packed ISOMsg to a DataOutputStream in one of several framings. They differ in whether
 * a header is written and whether, and where, a four-digit ASCII decimal length prefix appears.
 * Each method first checks for a message and a packager, and the header-writing ones also require
 * an ISO header. Each method packs the message twice, once in getMessageLength and again for the
 * write.
 */
package org.util.jpos.message;

import java.io.DataOutputStream;

import org.jpos.iso.ISOMsg;
import org.util.convert.TotalConverter;

public class ISOUtils {

    /**
     * The frame is the header, then four digits giving the body length only, then the body; e.g. a
     * 150-byte body is preceded by 0150.
     */
    public static void transmitHeaderLengthElement(DataOutputStream dos, ISOMsg msg) throws Exception {
        if (msg == null) {
            throw new Exception("ISOMsg is null");
        }
        if (msg.getPackager() == null) {
            throw new Exception("ISOMsg never set packager");
        }
        if (msg.getISOHeader() == null) {
            throw new Exception("ISOMsg never set header");
        }

        // Writes getISOHeader().getLength() bytes of getHeader(), so the header array must be at
        // least that long.
        dos.write(msg.getHeader(), 0, msg.getISOHeader().getLength());
        int len = getMessageLength(msg);

        // The length is left-padded with zeros to four characters, e.g. 87 becomes 0087.
        dos.write(TotalConverter.padleft(Integer.toString(len), 4, '0').getBytes(), 0, 4);
        // The body is packed again here but written with the earlier length, so pack must yield
        // the same size both times.
        dos.write(msg.pack(), 0, len);
    }

    /**
     * The frame is four digits counting header plus body, then the header, then the body; e.g. a
     * 10-byte header and a 150-byte body give 0160.
     */
    public static void transmitLengthHeaderElement(DataOutputStream dos, ISOMsg msg) throws Exception {
        if (msg == null) {
            throw new Exception("ISOMsg is null");
        }
        if (msg.getPackager() == null) {
            throw new Exception("ISOMsg never set packager");
        }
        if (msg.getISOHeader() == null) {
            throw new Exception("ISOMsg never set header");
        }

        int headerLength = msg.getISOHeader().getLength();
        int messageLength = getMessageLength(msg);

        dos.write(TotalConverter.padleft(Integer.toString(headerLength + messageLength), 4, '0').getBytes(), 0, 4);
        dos.write(msg.getHeader(), 0, headerLength);
        dos.write(msg.pack(), 0, messageLength);
    }

    /**
     * Writes the header followed by the body, with no length prefix.
     */
    public static void transmitHeaderElement(DataOutputStream dos, ISOMsg msg) throws Exception {
        if (msg == null) {
            throw new Exception("ISOMsg is null");
        }
        if (msg.getPackager() == null) {
            throw new Exception("ISOMsg never set packager");
        }
        if (msg.getISOHeader() == null) {
            throw new Exception("ISOMsg never set header");
        }

        int headerLength = msg.getISOHeader().getLength();
        dos.write(msg.getHeader(), 0, headerLength);
        dos.write(msg.pack(), 0, getMessageLength(msg));
    }

    /**
     * Writes the length prefix then the body; no header is written, so none is required.
     */
    public static void transmitLengthElement(DataOutputStream dos, ISOMsg msg) throws Exception {
        if (msg == null) {
            throw new Exception("ISOMsg is null");
        }
        if (msg.getPackager() == null) {
            throw new Exception("ISOMsg never set packager");
        }

        int messageLength = getMessageLength(msg);

        dos.write(TotalConverter.padleft(Integer.toString(messageLength), 4, '0').getBytes(), 0, 4);
        dos.write(msg.pack(), 0, messageLength);
    }

    /**
     * Writes the body only, with no header or length.
     */
    public static void transmitElement(DataOutputStream dos, ISOMsg msg) throws Exception {
        if (msg == null) {
            throw new Exception("ISOMsg is null");
        }
        if (msg.getPackager() == null) {
            throw new Exception("ISOMsg never set packager");
        }
        int messageLength = getMessageLength(msg);
        dos.write(msg.pack(), 0, messageLength);
    }

    /**
     * Packs the message only to measure it; callers pack it again for the actual write.
     */
    public static int getMessageLength(ISOMsg msg) throws Exception {
        byte[] bb = msg.pack();
        return bb.length;
    }
}
