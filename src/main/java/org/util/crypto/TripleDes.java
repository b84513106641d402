/*
 * Encrypts strings to bytes and decrypts bytes with Triple DES, using a key built from the stored
 * key string. Each encrypt or decrypt call derives the key again through getKey and hands it to a
 * new inner Encrypter or Decrypter, which sets up its own Cipher, so no cipher state carries over
 * between calls.
 */
package org.util.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class TripleDes {

    /**
     * Only the private no-argument constructor keeps this value; the public constructor replaces
     * it.
     */
    private String keyString = "REPLACE_WITH_24_BYTE_KEY";

    public String getKeyString() {
        return keyString;
    }
    private final static String DESede = "DESede";

    public TripleDes(String keyStr) {
        this.keyString = keyStr;
    }

    private TripleDes() {
    }

    private SecretKey getKey() throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
        // DESedeKeySpec needs at least 24 bytes of the UTF-8 encoding and uses the first 24; fewer
        // throws InvalidKeyException, and non-ASCII characters count as several bytes.
        DESedeKeySpec keySpec = new DESedeKeySpec(keyString.getBytes("UTF-8"));
        return SecretKeyFactory.getInstance(DESede).generateSecret(keySpec);
    }

    public byte[] encrypt(String string) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException, InvalidKeySpecException {
        Encrypter encrypter = new Encrypter(getKey());
        return encrypter.encrypt(string);
    }

    public byte[] decrypt(byte[] src) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException, InvalidKeySpecException {
        Decrypter decrypter = new Decrypter(getKey());
        return decrypter.decrypt(src);
    }

    class Encrypter {

        /**
         * The field initializer runs before the constructor body, so the cipher exists when init
         * is called; the bare "DESede" name leaves mode and padding to the provider default.
         */
        Cipher encipher = Cipher.getInstance(DESede);

        Encrypter(SecretKey key) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
            encipher.init(Cipher.ENCRYPT_MODE, key);
        }

        public byte[] encrypt(String str) throws UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException {
            return encipher.doFinal(str.getBytes("UTF-8"));
        }
    }

    class Decrypter {

        Cipher decipher = Cipher.getInstance(DESede);

        Decrypter(SecretKey key) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
            decipher.init(Cipher.DECRYPT_MODE, key);
        }

        /**
         * Returns raw plaintext bytes; the caller decodes them, as UTF-8 to mirror encrypt.
         */
        public byte[] decrypt(byte[] src) throws BadPaddingException, IllegalBlockSizeException {
            return decipher.doFinal(src);

        }
    }
}
