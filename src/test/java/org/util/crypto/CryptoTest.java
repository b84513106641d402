package org.util.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.GeneralSecurityException;

import org.junit.Test;
import org.util.convert.TotalConverter;

public class CryptoTest {

    @Test
    public void desRoundTripAndWrongKey() throws Exception {
        Des des = new Des(TotalConverter.toStringBase64("8bytekey".getBytes()));
        byte[] secret = des.encrypt("Số tiền 1500");
        assertEquals("Số tiền 1500", new String(des.decrypt(secret), "UTF-8"));
        try {
            new Des(TotalConverter.toStringBase64("otherkey".getBytes())).decrypt(secret);
            fail();
        } catch (GeneralSecurityException e) {
            // bad padding
        }
    }

    @Test
    public void tripleDesRoundTripAndWrongKey() throws Exception {
        TripleDes des = new TripleDes("0123456789abcdefghijklmn");
        byte[] secret = des.encrypt("Số tiền 1500");
        assertEquals("Số tiền 1500", new String(des.decrypt(secret), "UTF-8"));
        try {
            new TripleDes("nmlkjihgfedcba9876543210").decrypt(secret);
            fail();
        } catch (GeneralSecurityException e) {
            // bad padding
        }
    }
}
