/*
 * Reads one ISO 8583 message from a stream field by field and joins the exact bytes read into one
 * array, without decoding field values. It uses the packager's field definitions to know how many
 * bytes each part takes. The MTI and primary bitmap are read first, bit 1 of the primary bitmap
 * calls for a secondary bitmap, and then each field whose bit is set is read according to its
 * field packager class. The result is cached, so the stream is read only on the first pack call,
 * and unpack replaces both stream and cache.
 */
package org.util.jpos.message;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import org.jpos.iso.IFA_AMOUNT;
import org.jpos.iso.IFA_BINARY;
import org.jpos.iso.IFA_LLABINARY;
import org.jpos.iso.IFA_LLBINARY;
import org.jpos.iso.IFA_LLCHAR;
import org.jpos.iso.IFA_LLLABINARY;
import org.jpos.iso.IFA_LLLBINARY;
import org.jpos.iso.IFA_LLLCHAR;
import org.jpos.iso.IFA_LLLLCHAR;
import org.jpos.iso.IFA_LLLNUM;
import org.jpos.iso.IFA_LLNUM;
import org.jpos.iso.IFA_NUMERIC;
import org.jpos.iso.IF_CHAR;
import org.jpos.iso.ISOBasePackager;
import org.jpos.iso.ISOFieldPackager;
import org.jpos.iso.ISOPackager;
import org.util.convert.TotalConverter;

public class MessageElement {

    /**
     * Source stream, consumed by the first pack call.
     */
    private DataInputStream element;
    /**
     * Cached raw message bytes; once set, pack returns them without touching the stream.
     */
    private byte[] msgPack;
    /**
     * Must be an ISOBasePackager, since pack casts it to look up field packagers by number.
     */
    private ISOPackager packager;

    /**
     * The packager is not checked here; a wrong type fails only when pack casts it.
     */
    public MessageElement(DataInputStream element, ISOPackager packager) throws Exception {
        if (element == null) {
            throw new Exception("DataInputStream can not null");
        }
        this.element = element;
        this.packager = packager;
    }

    private MessageElement() {
        this.element = null;
        this.packager = null;
    }

    /**
     * flag selects which hex2BitSet call decodes the primary bitmap text: true uses the
     * offset-and-length form, false fills a new BitSet from offset 0. The secondary bitmap always
     * uses the third form.
     */
    public byte[] pack(boolean flag) throws Exception {
        if (msgPack != null) {
            return msgPack;
        }
        List<byte[]> list = new ArrayList<byte[]>();
        int len = 0;

        // Field 0, the MTI, has a fixed length taken from its field packager, e.g. 4 bytes for a
        // four-character MTI.
        int mtiLength = ((ISOBasePackager) packager).getFieldPackager(0).getLength();
        byte[] mti = new byte[mtiLength];
        element.readFully(mti, 0, mtiLength);
        list.add(mti);
        len += mtiLength;

        // Field 1's length is also used for the secondary bitmap, so both bitmaps are read at the
        // same width.
        int bitMapLength = ((ISOBasePackager) packager).getFieldPackager(1).getLength();
        byte[] primary = new byte[bitMapLength];
        element.readFully(primary, 0, bitMapLength);
        System.out.println("PrimaryBitMap : " + new String(primary));
        list.add(primary);
        len += bitMapLength;
        BitSet primaryBitSet = null;
        if (flag) {
            primaryBitSet = TotalConverter.hex2BitSet(primary, 0, bitMapLength);
            String str1 = TotalConverter.bitSet2String(primaryBitSet);
            System.out.println(str1);
        } else {
            primaryBitSet = new BitSet();
            TotalConverter.hex2BitSet(primaryBitSet, primary, 0);
            String str1 = TotalConverter.bitSet2String(primaryBitSet);
            System.out.println(str1);
        }
        
        BitSet secondaryBitSet = null;
        // Bit 1 of the primary bitmap marks a secondary bitmap, which is read right after the
        // primary one and before any data field.
        if (primaryBitSet.get(1)) {
            byte[] secondary = new byte[bitMapLength];
            element.readFully(secondary, 0, bitMapLength);
            secondaryBitSet = TotalConverter.hex2BitSet(secondary, 0, true);
            String str2 = TotalConverter.bitSet2String(secondaryBitSet);
            System.out.println("SecondaryBitMap : " + new String(secondary));
            System.out.println(str2);
            len += bitMapLength;
            list.add(secondary);
        }

        // Fields are read in ascending number order, the order they follow on the stream; bit 1 is
        // skipped because it only flags the secondary bitmap.
        for (int i = 2; i <= 64; i++) {
            if (primaryBitSet.get(i)) {
                ISOFieldPackager field = ((ISOBasePackager) packager).getFieldPackager(i);
                System.out.println(i + " - " + field.getLength() + " - " + field.getClass());
                len += readField(field, list);
            }
        }

        // Secondary bit i stands for field i + 64, so bit 1 there is field 65.
        if (secondaryBitSet != null) {
            for (int i = 1; i <= 64; i++) {
                if (secondaryBitSet.get(i)) {
                    ISOFieldPackager field = ((ISOBasePackager) packager).getFieldPackager(i + 64);
                    System.out.println((i + 64) + " - " + field.getLength() + " - " + field.getClass().getName());
                    len += readField(field, list);
                }
            }
        }

        // Joins the pieces in read order, so msgPack holds exactly the bytes consumed, and len
        // must equal their total.
        msgPack = new byte[len];
        int j = 0;
        for (byte[] bb : list) {
            for (byte b : bb) {
                msgPack[j] = b;
                j++;
            }
        }
        System.out.println("parse : " + msgPack.length + " bytes");
        return msgPack;
    }

    /**
     * Reads one field's raw bytes, including any length prefix, adds them to list and returns how
     * many bytes were taken. Unsupported field packager classes throw.
     */
    private int readField(ISOFieldPackager field, List<byte[]> list) throws Exception {
        int len = 0;
        byte[] swap;
        // Fixed-length text and amount fields take exactly getLength() bytes.
        if (field instanceof IFA_NUMERIC || field instanceof IF_CHAR || field instanceof IFA_AMOUNT) {
            len += field.getLength();
            swap = new byte[field.getLength()];
            element.readFully(swap, 0, field.getLength());
            System.out.println(len);
            list.add(swap);

        } else if (field instanceof IFA_LLCHAR || field instanceof IFA_LLNUM) {
            // A two-digit ASCII prefix gives the data length, e.g. 12 followed by 12 bytes returns
            // 14; a prefix that is not digits throws NumberFormatException.
            byte[] l = new byte[2];
            element.readFully(l, 0, 2);
            swap = new byte[Integer.parseInt(new String(l))];
            element.readFully(swap, 0, Integer.parseInt(new String(l)));
            len += Integer.parseInt(new String(l));
            len += 2;
            System.out.println(len);
            list.add(l);
            list.add(swap);

        } else if (field instanceof IFA_LLLCHAR || field instanceof IFA_LLLNUM) {
            // A three-digit prefix, e.g. 005 followed by 5 bytes, returns 8.
            byte[] l = new byte[3];
            element.readFully(l, 0, 3);
            swap = new byte[Integer.parseInt(new String(l))];
            element.readFully(swap, 0, Integer.parseInt(new String(l)));
            len += Integer.parseInt(new String(l));
            len += 3;
            System.out.println(len);
            list.add(l);
            list.add(swap);

        } else if (field instanceof IFA_LLLLCHAR) {
            // A four-digit prefix, e.g. 0100 followed by 100 bytes, returns 104.
            byte[] l = new byte[4];
            element.readFully(l, 0, 4);
            swap = new byte[Integer.parseInt(new String(l))];
            element.readFully(swap, 0, Integer.parseInt(new String(l)));
            len += Integer.parseInt(new String(l));
            len += 4;
            System.out.println(len);
            list.add(l);
            list.add(swap);

        } else if (field instanceof IFA_BINARY) {
            // each byte comes as two hex characters
            len += field.getLength() * 2;
            swap = new byte[field.getLength() * 2];
            element.readFully(swap, 0, field.getLength() * 2);
            list.add(swap);

        } else if (field instanceof IFA_LLBINARY || field instanceof IFA_LLABINARY) {
            byte[] l = new byte[2];
            element.readFully(l, 0, 2);
            // IFA_LLABINARY sends each byte as two hex characters; the prefix counts bytes
            int size = Integer.parseInt(new String(l)) * (field instanceof IFA_LLABINARY ? 2 : 1);
            // E.g. prefix 08 on IFA_LLABINARY reads 16 bytes and returns 18; on IFA_LLBINARY it
            // reads 8 and returns 10.
            swap = new byte[size];
            element.readFully(swap, 0, size);
            len += size;
            len += 2;
            list.add(l);
            list.add(swap);

        } else if (field instanceof IFA_LLLBINARY || field instanceof IFA_LLLABINARY) {
            byte[] l = new byte[3];
            element.readFully(l, 0, 3);
            // IFA_LLLABINARY sends each byte as two hex characters; the prefix counts bytes
            int size = Integer.parseInt(new String(l)) * (field instanceof IFA_LLLABINARY ? 2 : 1);
            // E.g. prefix 010 on IFA_LLLABINARY reads 20 bytes and returns 23.
            swap = new byte[size];
            element.readFully(swap, 0, size);
            len += size;
            len += 3;
            list.add(l);
            list.add(swap);

        } else {
            throw new Exception("not implement " + field.getClass().getName());
        }
        return len;
    }

    /**
     * Swaps in a stream over el and caches el as the packed form, so a later pack returns el
     * itself; the return value is the array length.
     */
    public int unpack(byte[] el) {
        element = new DataInputStream(new ByteArrayInputStream(el));
        msgPack = el;
        return el == null ? 0 : el.length;
    }
}
