package org.util.convert;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.BitSet;
import java.util.Date;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOUtil;

/**
 * Conversions shared by the library: padding, Base64, hex and bitmaps (handed on to jPOS's
 * ISOUtil) and dates.
 */
public class TotalConverter {

    public static String padleft(String s, int len, char c) throws ISOException {
        return ISOUtil.padleft(s, len, c);
    }

    public static String toStringBase64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    public static byte[] toByteArrayBase64(String s) {
        return Base64.getDecoder().decode(s);
    }

    public static String hexString(byte[] b) {
        return ISOUtil.hexString(b);
    }

    public static String bitSet2String(BitSet b) {
        return ISOUtil.bitSet2String(b);
    }

    public static BitSet hex2BitSet(BitSet bmap, byte[] b, int bitOffset) {
        return ISOUtil.hex2BitSet(bmap, b, bitOffset);
    }

    public static BitSet hex2BitSet(byte[] b, int offset, boolean bitZeroMeansExtended) {
        return ISOUtil.hex2BitSet(b, offset, bitZeroMeansExtended);
    }

    /**
     * Reads a hex bitmap of length bytes, so length * 4 bits (64 for a 16-byte ASCII bitmap).
     */
    public static BitSet hex2BitSet(byte[] b, int offset, int length) {
        return ISOUtil.hex2BitSet(b, offset, length * 4);
    }

    public static String toString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static Date stringToDate(String date, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(date);
    }
}
