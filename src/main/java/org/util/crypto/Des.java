package org.util.crypto;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.util.convert.TotalConverter;

/**
 * Holds one DES key as Base64 text; encrypt and decrypt always use the same key bytes, and each
 * call rebuilds the key object and the Cipher, so no cipher state is kept between calls.
 */
public class Des {

    private Encrypter en;
    private Decrypter de;
    private String keyString;
    private final static String DES = "DES";
    private final static String SHA1PRNG = "SHA1PRNG";

    public SecretKey generateKey() throws NoSuchAlgorithmException {
        /**
         * Generating a key based on the DES algorithm Creating a random number
         * generator based on SHA1PRNG algorithm Generating a key based on DES
         */
        KeyGenerator keyGenerator = KeyGenerator.getInstance(DES);
        SecureRandom random = SecureRandom.getInstance(SHA1PRNG);
        // 56 is the DES key strength in bits; the encoded key is still 8 bytes, because each byte
        // carries one parity bit.
        keyGenerator.init(56, random);
        SecretKey key = keyGenerator.generateKey();
        // keyString is refreshed so it always matches the key handed to en and de below.
        keyString = TotalConverter.toStringBase64(key.getEncoded());
        // encrypt and decrypt use the new key from now on
        en = new Encrypter(key.getEncoded());
        de = new Decrypter(key.getEncoded());
        return key;
    }

    /**
     * The key text must decode to at least 8 bytes, since DESKeySpec reads the first 8. A shorter
     * key is not rejected here; it fails with InvalidKeyException on the first encrypt or decrypt.
     */
    public Des(String key) throws IOException {
        keyString = key;
        en = new Encrypter(TotalConverter.toByteArrayBase64(keyString));
        de = new Decrypter(TotalConverter.toByteArrayBase64(keyString));
    }

    /**
     * A null plainText throws NullPointerException. The text is taken as UTF-8, so callers must
     * decode the output of decrypt as UTF-8 to get the same string back.
     */
    public byte[] encrypt(String plainText) throws UnsupportedEncodingException, NoSuchPaddingException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, InvalidKeySpecException {
        // Get data as bytes
        byte[] src = plainText.getBytes("UTF-8");

        // Encrypt the bytes with the DES key
        return en.doEncrypt(src);

    }

    /**
     * Only bytes from encrypt with the same key decrypt cleanly. Both sides use the bare "DES"
     * name, so they depend on the same provider defaults for mode and padding.
     */
    public byte[] decrypt(byte[] encryptText) throws NoSuchPaddingException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, InvalidKeySpecException {
        return de.doDecrypt(encryptText);
    }

    class Encrypter {

        private byte[] desKey;

        public Encrypter(byte[] desKey) {
            this.desKey = desKey;
        }

        public byte[] doEncrypt(byte[] plainText) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
            SecureRandom sr = new SecureRandom();

            // Creating a DESKeySpec object using raw key data
            DESKeySpec dks = new DESKeySpec(desKey);

            // Creating a SecretKey object
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
            SecretKey key = keyFactory.generateSecret(dks);

            // Using Cipher object to encrypt the data
            Cipher cipher = Cipher.getInstance(DES);
            cipher.init(Cipher.ENCRYPT_MODE, key, sr);
            return cipher.doFinal(plainText);
        }
    }

    class Decrypter {
        private byte[] desKey;
        public Decrypter(byte[] desKey) {
            this.desKey = desKey;
        }
        public byte[] doDecrypt(byte[] encryptText) throws InvalidKeyException,NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
            SecureRandom sr = new SecureRandom();
            // Creating a DESKeySpec object using raw key data
            DESKeySpec dks = new DESKeySpec(desKey);
            // Creating a SecretKey object
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
            SecretKey key = keyFactory.generateSecret(dks);
            // Using Cipher object to decrypt the data
            Cipher cipher = Cipher.getInstance(DES);
            cipher.init(Cipher.DECRYPT_MODE, key, sr);
            return cipher.doFinal(encryptText);
        }
    }

}
