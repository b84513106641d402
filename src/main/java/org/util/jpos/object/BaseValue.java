/*
 * Carries a timeout, a creation timestamp in milliseconds and a session key, and converts to and
 * from a Map under the same fixed key names, so toMap output can rebuild an equal value.
 */
package org.util.jpos.object;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.util.convert.TotalConverter;
import org.util.crypto.Md5;

public class BaseValue implements Serializable {
    protected Integer timeout;
    protected Long sysDate;
    protected String sessionKey;

    protected static final String TIMEOUT = "timeout";
    protected static final String SYSTEM_DATE = "sysDate";
    protected static final String SESSION_KEY = "sessionKey";

    /**
     * The key combines the creation time, this object's hashCode and a random number below
     * 99999999 padded to eight characters, hashed by Md5.encrypt; if that throws, the unhashed
     * concatenation is used instead.
     */
    public BaseValue() {
        this.sysDate = System.currentTimeMillis();
        String random = String.valueOf(new Random().nextInt(99999999));
        try {
            random = TotalConverter.padleft(random, 8, '0');
            sessionKey = Md5.encrypt(sysDate + "" + hashCode() + random);
        } catch (Exception ex) {
            sessionKey = sysDate + "" + hashCode() + "" + random;
        }
    }

    /**
     * Missing keys leave fields null, and a value of the wrong type throws ClassCastException; a
     * null sysDate makes getSysDate and toString throw on unboxing.
     */
    public BaseValue(Map map) {
        timeout = (Integer) map.get(TIMEOUT);
        sysDate = (Long) map.get(SYSTEM_DATE);
        sessionKey = (String) map.get(SESSION_KEY);
    }

    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    public Date getSysDate() {
        return new Date(sysDate);
    }

    /**
     * A null timeout, as left by the no-argument constructor, reads as 0.
     */
    public int getTimeout() {
        return timeout == null ? 0 : timeout;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    protected void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("BaseValue");
        sb.append("{");
        sb.append(TIMEOUT).append("=").append(timeout);
        sb.append(", ").append(SYSTEM_DATE).append("=").append(new Date(sysDate));
        sb.append(", ").append(SESSION_KEY).append("='").append(sessionKey).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put(TIMEOUT, timeout);
        map.put(SYSTEM_DATE, sysDate);
        map.put(SESSION_KEY, sessionKey);
        return map;
    }
}
