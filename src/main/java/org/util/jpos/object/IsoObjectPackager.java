/*
 * Packs a component by Java-serializing its value, and unpacks by reading one object through a
 * ValueInputStream given BaseValue.class, storing the result back on the component. Logger calls
 * do nothing, and the getters return null.
 */
package org.util.jpos.object;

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

public class IsoObjectPackager implements ISOPackager{

    @Override
    public byte[] pack(ISOComponent component) throws ISOException {
        byte[] result = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // Only component.getValue() is written, so fields set on the ISOMsg itself are not
            // carried.
            oos.writeObject(component.getValue());
            oos.flush();
            result = baos.toByteArray();
            return result;
        } catch (IOException e) {
            throw new ISOException(e);
        }
    }

    @Override
    public int unpack(ISOComponent component, byte[] bytes) throws ISOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        try {
            this.unpack(component, bais);
        } catch (IOException e) {
            throw new ISOException(e);
        }
        // Returns how many bytes the read consumed: for 200 input bytes with 30 left over, 170.
        return bytes.length - bais.available();
    }

    @Override
    public void unpack(ISOComponent component, InputStream input) throws IOException, ISOException {
        try {
            ObjectInputStream ois = new ValueInputStream(input, BaseValue.class);
            component.setValue(ois.readObject());
        } catch (IOException ioe) {
            throw ioe;
        } catch (Exception ex) {
            throw new ISOException(ex);
        }
    }

    @Override
    public String getDescription() {
        return "IsoObjectPackager created by John Smith on Monday, February 13, 2012";
    }

    @Override
    public String getFieldDescription(ISOComponent isoComponent, int fieldNumber) {
        return null;
    }
    
    /**
     * Lets callers obtain a message already paired with this packager.
     */
    public ISOMsg createISOMsg(){
        return new IsoObjectMsg();
    }

    @Override
    public void setLogger(Logger logger, String s) {
    }

    @Override
    public String getRealm() {
        return null;
    }

    @Override
    public Logger getLogger() {
        return null;
    }
}
