/*
 * Round-trips values through the two custom packagers. IsoMapPackager carries a Map and
 * IsoObjectPackager a single object, and in both the message key has to survive pack and unpack.
 * Each pack and unpack uses a fresh packager, so only the bytes pass between them. BaseValue's map
 * form must rebuild an equal value.
 */
package org.util.jpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;

import java.util.HashMap;
import java.util.Map;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOPackager;
import org.junit.Test;
import org.util.jpos.map.IsoMapMsg;
import org.util.jpos.map.IsoMapPackager;
import org.util.jpos.object.BaseValue;
import org.util.jpos.object.IsoObjectMsg;
import org.util.jpos.object.IsoObjectPackager;
import org.util.test.TestObject;

public class IsoValueTest {

    @Test
    public void mapValueComesBackWithItsSessionKey() throws Exception {
        IsoMapMsg msg = new IsoMapMsg();
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("amount", 1500);
        msg.setValue(value);
        msg.setTimeout(30);
        IsoMapMsg back = new IsoMapMsg();
        new IsoMapPackager().unpack(back, new IsoMapPackager().pack(msg));
        assertEquals(msg.getValue(), back.getValue());
        assertEquals(msg.getKey(), back.getKey());
    }

    @Test
    public void objectValueComesBackWhole() throws Exception {
        TestObject to = new TestObject();
        to.setS1("sample user");
        IsoObjectMsg msg = new IsoObjectMsg();
        msg.setValue(to);
        IsoObjectMsg back = new IsoObjectMsg();
        new IsoObjectPackager().unpack(back, new IsoObjectPackager().pack(msg));
        assertEquals("sample user", ((TestObject) back.getValue()).getS1());
        // The object's session key becomes the message key, so it travels inside the packed bytes.
        assertEquals(to.getSessionKey(), back.getKey());
    }

    @Test
    public void baseValueMapRoundTrip() {
        BaseValue v = new BaseValue();
        v.setTimeout(30);
        BaseValue back = new BaseValue(v.toMap());
        assertEquals(v.toMap(), back.toMap());
        assertEquals(30, back.getTimeout());
        // The timeout is carried in the map form, and a fresh BaseValue has timeout 0.
        assertEquals(0, new BaseValue().getTimeout());
    }

    @Test
    public void packagersReadOnlyValueClasses() throws Exception {
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("file", new File("x"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(value);
        out.flush();
        // The bytes are a Java-serialized map holding a java.io.File. Both packagers must reject
        // it at unpack, with the InvalidClassException that Java deserialization raises for a
        // refused class as the nested cause.
        for (ISOPackager p : new ISOPackager[] { new IsoMapPackager(), new IsoObjectPackager() }) {
            try {
                p.unpack(p.createISOMsg(), bytes.toByteArray());
                fail();
            } catch (ISOException e) {
                assertTrue(e.getNested() instanceof InvalidClassException);
            }
        }
    }
}
