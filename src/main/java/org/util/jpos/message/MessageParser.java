/*
 * Reads one framed message off a DataInputStream. Each pack method assumes a different framing: a
 * header of the packager's header length, a four-byte length prefix, both in either order, or
 * neither. A method reads its fixed-size parts straight from the shared stream, then hands the
 * stream, now positioned past them, to a new MessageElement. The pieces go into a
 * MessageCustomize, with null for any part the framing lacks. All methods consume the same stream,
 * so the method called must match the sender's framing, and each call continues where the previous
 * one stopped.
 */
package org.util.jpos.message;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Date;

import org.jpos.iso.ISOBasePackager;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOPackager;
import org.jpos.iso.header.BaseHeader;
import org.jpos.iso.packager.ISO87APackager;
import org.util.convert.TotalConverter;

public class MessageParser {
    /**
     * Shared read position for every pack method; replacing it with setMessageStream makes later
     * calls read from the new stream.
     */
    private DataInputStream messageStream = null;
    private ISOPackager packager;

    public MessageParser(DataInputStream messageStream, ISOPackager packager) throws Exception {
        this.messageStream = messageStream;
        this.packager = packager;
    }

    public MessageCustomize packHeaderLengthElement() throws Exception {
        // The cast throws ClassCastException unless the packager extends ISOBasePackager; the
        // header size comes from the packager, not from the stream.
        int headerLength = ((ISOBasePackager) packager).getHeaderLength();
        byte[] header = new byte[headerLength];
        // readFully blocks until every header byte arrives and throws EOFException if the stream
        // ends first.
        messageStream.readFully(header, 0, headerLength);
        BaseHeader baseHeader = new BaseHeader(header);

        MessageLength dataLength = new MessageLength();
        byte[] dlen = new byte[4];
        // The four length bytes are read after the header here, matching header-then-length
        // framing.
        messageStream.readFully(dlen, 0, 4);
        dataLength.unpack(dlen);

        MessageElement dataElement = new MessageElement(messageStream, packager);

        return new MessageCustomize(baseHeader, dataLength, dataElement);
    }

    public MessageCustomize packLengthHeaderElement() throws Exception {
        int headerLength = ((ISOBasePackager) packager).getHeaderLength();

        // the length prefix counts the header too, so it is subtracted here
        MessageLength dataLength = new MessageLength();
        byte[] dlen = new byte[4];
        messageStream.readFully(dlen, 0, 4);
        // The prefix must be decimal text, or parseInt throws NumberFormatException; for example,
        // prefix "0083" with a header length of 4 gives a total of 83.
        int totalLength = Integer.parseInt(new String(dlen));
        // The difference is re-encoded as unpadded decimal text, so 83 minus 4 hands the two bytes
        // "79" to unpack rather than four bytes.
        dataLength.unpack(Integer.toString(totalLength - headerLength).getBytes());

        byte[] header = new byte[headerLength];
        // The header is read only after the length prefix, matching length-then-header framing.
        messageStream.readFully(header, 0, headerLength);
        BaseHeader baseHeader = new BaseHeader(header);

        MessageElement dataElement = new MessageElement(messageStream, packager);

        return new MessageCustomize(baseHeader, dataLength, dataElement);
    }

    public MessageCustomize packLengthElement() throws Exception {
        MessageLength dataLength = new MessageLength();
        byte[] dlen = new byte[4];
        messageStream.readFully(dlen, 0, 4);
        // With no header, the first four bytes of the stream are taken as the length.
        dataLength.unpack(dlen);

        MessageElement dataElement = new MessageElement(messageStream, packager);

        return new MessageCustomize(null, dataLength, dataElement);
    }

    public MessageCustomize packHeaderElement() throws Exception {
        int headerLength = ((ISOBasePackager) packager).getHeaderLength();
        byte[] header = new byte[headerLength];
        messageStream.readFully(header, 0, headerLength);
        BaseHeader baseHeader = new BaseHeader(header);

        MessageElement dataElement = new MessageElement(messageStream, packager);

        return new MessageCustomize(baseHeader, null, dataElement);
    }

    public MessageCustomize packElement() throws Exception {
        // Nothing is read here; the whole remaining stream is left to MessageElement.
        MessageElement dataElement = new MessageElement(messageStream, packager);
        return new MessageCustomize(null, null, dataElement);
    }

    public DataInputStream getMessageStream() {
        return messageStream;
    }

    public void setMessageStream(DataInputStream messageStream) {
        this.messageStream = messageStream;
    }

    /**
     * Parses a literal length-header-body byte string with packLengthHeaderElement, re-unpacks the
     * element's bytes into a fresh ISOMsg and prints each present field with its number padded to
     * three digits.
     */
    public static void main12(String[] args) throws Exception {
        ISOMsg msg = new ISOMsg();
        ISOPackager packager = new ISO87APackager();
        msg.setPackager(packager);

        msg.setMTI("1000");
        msg.set(3, "200000");
        msg.set(4, "150000");
        msg.set(7, TotalConverter.toString(new Date(), "MMddHHmmss"));
        msg.set(11, "230885");
        msg.set(102, "0010299");
        msg.setHeader("TEST".getBytes());

        byte[] bb = "0083TEST1100B22000000000000000000000040000002000000000001500000824233814230885070010299".getBytes();
        System.out.println("pack : " + new String(bb));
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bb));
        MessageParser mp = new MessageParser(dis, packager);
        MessageCustomize mc = mp.packLengthHeaderElement();
        ISOMsg packMsg = new ISOMsg();
        packMsg.setPackager(packager);
        MessageElement dataElement = mc.getDataElement();
        packMsg.unpack(dataElement.pack(false));
        for (int i = 0; i <= packMsg.getMaxField(); i++) {
            if (packMsg.hasField(i)) {
                System.out.println("field_" + TotalConverter.padleft(Integer.toString(i), 3, '0') + " : " + packMsg.getString(i));
            }
        }
    }
    
    public static void main(String[] args){
        byte[] bb = "0160600316000008002020018000C0001A11000000007203160030303030303030313831323334353637383930303030310006303030303031001500000002740000000000000000027402781F8B08004EDF89540203E554BD4EC33010DEFB1437B121DF7771627BA45990E850A40CDD1030D0489076A89078025616F6BE42A54ECDC0505E246F828D4341695589AD946FB9D3FD7C3E7FD699F913E89115861E9E89634B1EA920CD8C092EB3B076422D62CD26D86FEAE76A4C8F65B034B89ED009DDC4D874DCD4AF25EDC190DE5F26EB794517CDEA6D46A7548C0639FD17680A9AB3CD5977322C08A6B8FC2D65BE5E5677347BF2BAC607B96FEAC52D9D47914BAFF2C3D6510944E08DECE0DB9F2D460ABAB8624E5CCA683B120556E1623F58B462D78DE1CB436632A7375E8C41413A1DF0A2B0E7B7964D674A5FDF16BA2D2D0F0160D8039C4A1B1CC31E01FA28FE83EF45F8DBE87D00A8258A2656060000AB733527".getBytes();
        System.out.println("pack : " + new String(bb));
        new DataInputStream(new ByteArrayInputStream(bb));
    }
}
