/*
 * Packs a message by Java-serializing its getValue() result, and unpacks by reading one object
 * back through ValueInputStream and handing it to setValue. With IsoMapMsg the whole value map
 * therefore travels as one serialized object. Field descriptions and logging are not supported:
 * those methods return null or do nothing.
 */
package org.util.jpos.map;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.jpos.iso.ISOComponent;
import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOPackager;
import org.jpos.util.Logger;
import org.util.jpos.object.ValueInputStream;

public class IsoMapPackager implements ISOPackager {

    /**
     * ObjectOutputStream writes its stream header first, so the result starts with that header
     * even when the value is null.
     */
    public byte[] pack(ISOComponent m) throws ISOException {
        byte[] result = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(m.getValue());
            oos.flush();
            result = baos.toByteArray();
        } catch (IOException e) {
            throw new ISOException(e);
        }
        return result;
    }

    public int unpack(ISOComponent m, byte[] b) throws ISOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(b);
        try {
            unpack(m, bais);
        } catch (IOException e) {
            throw new ISOException(e);
        }
        // Returns the bytes actually consumed, which is the array length minus what is still
        // unread; e.g. 120 bytes with 8 left over gives 112.
        return b.length - bais.available();
    }

    public void unpack(ISOComponent m, InputStream in) throws IOException, ISOException {
        // IOExceptions from the stream pass through unchanged; other failures, such as a
        // ClassNotFoundException from readObject, become ISOExceptions.
        try {
            ObjectInputStream ois = new ValueInputStream(in, null);
            m.setValue(ois.readObject());
        } catch (IOException ioe) {
            throw ioe;
        } catch (Exception ex) {
            throw new ISOException(ex);
        }
    }

    public String getDescription() {
        return "IsoMapPackager created by JDoe on Thursday, December 08, 2011";
    }

    public String getFieldDescription(ISOComponent m, int fldNumber) {
        return null;
    }

    /**
     * IsoMapMsg's constructor installs a new IsoMapPackager, so messages created here pack the
     * same way.
     */
    public ISOMsg createISOMsg() {
        return new IsoMapMsg();
    }

    public void setLogger(Logger logger, String realm) {
    }

    public String getRealm() {
        return null;
    }

    public Logger getLogger() {
        return null;
    }
}
