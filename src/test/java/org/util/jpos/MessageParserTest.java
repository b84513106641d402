/*
 * Pairs each framing writer in ISOUtils with the MessageParser reader for the same layout. The
 * bytes must split back into a MessageCustomize with header, length and element parts. roundTrip
 * drives one pair over a fixed ISO 8583 sample packed by ISO87APackager with a four-byte header.
 * Other tests cover the writers' refusal messages, a field packager MessageElement does not
 * handle, and the text printed by MessageParser.main.
 */
package org.util.jpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import org.jpos.iso.IFB_NUMERIC;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.packager.ISO87APackager;
import org.junit.Test;
import org.util.jpos.message.ISOUtils;
import org.util.jpos.message.MessageCustomize;
import org.util.jpos.message.MessageElement;
import org.util.jpos.message.MessageParser;

public class MessageParserTest {

    /**
     * Functional shapes that declare throws Exception, so method references to the static writers
     * and readers can be passed to roundTrip.
     */
    interface Writer {
        void write(DataOutputStream dos, ISOMsg msg) throws Exception;
    }

    interface Reader {
        MessageCustomize read(MessageParser parser) throws Exception;
    }

    /**
     * Mixes numeric, text and binary fields, and setting field 128 makes the message carry a
     * secondary bitmap. The header bytes TEST match the header length of 4 set in parser.
     */
    private static ISOMsg sample() throws ISOException {
        ISOMsg m = new ISOMsg("0200");
        m.setPackager(new ISO87APackager());
        m.set(2, "4111111111111111");
        m.set(3, "200000");
        m.set(11, "230885");
        m.set(37, "123456789012");
        m.set(41, "TERM0001");
        m.set(52, new byte[] { 1, 2, 3, 4, 5, 6, 7, (byte) 0xab });
        m.set(64, new byte[8]);
        m.set(102, "0010299");
        m.set(128, new byte[] { 9, 8, 7, 6, 5, 4, 3, 2 });
        m.setHeader("TEST".getBytes());
        return m;
    }

    private static MessageParser parser(byte[] b) throws Exception {
        ISO87APackager p = new ISO87APackager();
        p.setHeaderLength(4);
        return new MessageParser(new DataInputStream(new ByteArrayInputStream(b)), p);
    }

    /**
     * header and length say which parts the framing carries, and so which MessageCustomize parts
     * must be present. ascii is passed on to the element's pack.
     */
    private static void roundTrip(Writer w, Reader r, boolean header, boolean length, boolean ascii) throws Exception {
        ISOMsg msg = sample();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        w.write(new DataOutputStream(out), msg);
        MessageCustomize mc = r.read(parser(out.toByteArray()));
        if (header) {
            assertArrayEquals("TEST".getBytes(), mc.getBaseHeader().pack());
        } else {
            assertNull(mc.getBaseHeader());
        }
        if (length) {
            // The length part holds the packed message's byte count as ASCII digits.
            assertEquals(msg.pack().length, Integer.parseInt(new String(mc.getDataLength().pack())));
        } else {
            assertNull(mc.getDataLength());
        }
        // A one-slot array lets the lambda below hand back the packed bytes.
        byte[][] element = new byte[1][];
        // Packing the element must not print the field 2 value to standard output.
        assertFalse(printed(() -> element[0] = mc.getDataElement().pack(ascii)).contains("4111111111111111"));
        // With either ascii setting, the element bytes equal the message's own pack.
        assertArrayEquals(msg.pack(), element[0]);
        ISOMsg back = new ISOMsg();
        back.setPackager(new ISO87APackager());
        back.unpack(element[0]);
        for (int f : new int[] { 0, 2, 3, 11, 37, 41, 102 }) {
            assertEquals(msg.getString(f), back.getString(f));
        }
    }

    @Test
    public void eachFramingIsReadBack() throws Exception {
        // The five layouts are header, length, element; length, header, element; header only;
        // length only; and a bare element. The ascii flag alternates across them.
        roundTrip(ISOUtils::transmitHeaderLengthElement, MessageParser::packHeaderLengthElement, true, true, true);
        roundTrip(ISOUtils::transmitLengthHeaderElement, MessageParser::packLengthHeaderElement, true, true, false);
        roundTrip(ISOUtils::transmitHeaderElement, MessageParser::packHeaderElement, true, false, true);
        roundTrip(ISOUtils::transmitLengthElement, MessageParser::packLengthElement, false, true, false);
        roundTrip(ISOUtils::transmitElement, MessageParser::packElement, false, false, true);
    }

    private static void fails(Writer w, ISOMsg msg, String text) {
        try {
            w.write(new DataOutputStream(new ByteArrayOutputStream()), msg);
            fail(text);
        } catch (Exception e) {
            assertEquals(text, e.getMessage());
        }
    }

    @Test
    public void writersRefuseIncompleteMessages() throws Exception {
        Writer[] all = { ISOUtils::transmitHeaderLengthElement, ISOUtils::transmitLengthHeaderElement,
                ISOUtils::transmitHeaderElement, ISOUtils::transmitLengthElement, ISOUtils::transmitElement };
        ISOMsg noHeader = new ISOMsg("0200");
        noHeader.setPackager(new ISO87APackager());
        for (int i = 0; i < all.length; i++) {
            fails(all[i], null, "ISOMsg is null");
            fails(all[i], new ISOMsg("0200"), "ISOMsg never set packager");
            // Only the first three writers put a header on the stream, so only they are checked
            // for the missing-header refusal.
            if (i < 3) fails(all[i], noHeader, "ISOMsg never set header");
        }
    }

    @Test
    public void unknownFieldPackagerIsRefused() throws Exception {
        ISO87APackager p = new ISO87APackager();
        // Field 3 gets an IFB_NUMERIC packager, which MessageElement refuses by naming the class.
        // The input bytes are still packed by the sample's own standard packager.
        p.setFieldPackager(3, new IFB_NUMERIC(6, "PROCESSING CODE", true));
        MessageElement element = new MessageElement(new DataInputStream(new ByteArrayInputStream(sample().pack())), p);
        try {
            element.pack(true);
            fail();
        } catch (Exception e) {
            assertEquals("not implement org.jpos.iso.IFB_NUMERIC", e.getMessage());
        }
    }

    /**
     * Swaps System.out for a buffer and restores it in finally, so a call that throws still leaves
     * the real stream in place.
     */
    private static String printed(Callable<?> run) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        try {
            run.call();
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    @Test
    public void mainPrintsItsSample() throws Exception {
        // Only the start of the printed sample is compared.
        assertTrue(printed(() -> {
            MessageParser.main(new String[0]);
            return null;
        }).startsWith("pack : 0160600316000008002020018000C0001A"));
    }
}
