/*
 * Carries a map of named values in place of numbered ISO fields, packed by IsoMapPackager. Each
 * new message gets a session key built from the current time, its hash code and a random number,
 * stored in the map under SESSION_KEY.
 */
package org.util.jpos.map;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.jpos.iso.ISOMsg;
import org.util.convert.TotalConverter;
import org.util.crypto.Md5;

public class IsoMapMsg extends ISOMsg {

    public static final String SESSION_KEY = "session_key";
    public static final String TIMEOUT = "timeout";
    private Map<String, Object> value = null;

    public IsoMapMsg() {
        super();
        this.packager = new IsoMapPackager();
        value = new HashMap<String, Object>();
        long current = System.currentTimeMillis();
        int hash = hashCode();
        // nextInt(999999999) yields 0 to 999999998; padding to nine digits gives a fixed-width
        // suffix, e.g. 42 becomes 000000042.
        String random = String.valueOf(new Random().nextInt(999999999));
        String key = null;
        try {
            random = TotalConverter.padleft(random, 9, '0');
            key = Md5.encrypt(current + "" + hash + "-" + random);
        } catch (Exception ex) {
            key = current + "" + hash + "-" + random;
        }
        value.put(SESSION_KEY, key);
    }

    /**
     * Input that is not a map is ignored; a map is merged over the existing entries, so a
     * SESSION_KEY entry in it replaces the generated key.
     */
    public void setValue(Object obj) {
        if (obj == null || !(obj instanceof Map)) {
            return;
        }
        value.putAll((Map<String, Object>) obj);
    }

    public Object getValue() {
        return value;
    }

    public Object getKey() {
        return value.get(SESSION_KEY);
    }

    public void setTimeout(int timeout) {
        value.put(TIMEOUT, timeout);
    }
}
