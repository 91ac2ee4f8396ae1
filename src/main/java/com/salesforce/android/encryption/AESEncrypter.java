/*
 * Encrypts and decrypts byte arrays with AES keys that a KeySource hands out per alias. encrypt
 * always takes the GCM path: it draws a 12-byte random IV and calls encryptRaw. pack turns the
 * resulting EncryptedData into a flag byte, an IV-length byte, the IV and the ciphertext. decrypt
 * reverses that layout and passes the flag on to decryptRaw, so data written in CBC mode with a
 * 16-byte IV can still be read.
 */
package com.salesforce.android.encryption;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Implementation of Encrypter using AES keys in either GCM or CBC mode.
 */
class AESEncrypter implements Encrypter {
    private final KeySource keySource;

    AESEncrypter(KeySource keySource) {
        this.keySource = keySource;
    }

    /**
     * Worked example: a 12-byte GCM IV and 20 bytes of ciphertext give 34 bytes, starting 1, 12,
     * then the IV at offset 2 and the data at offset 14; decrypt reads the second byte back as the
     * IV length.
     */
    static byte[] pack(EncryptedData aesData) {
        // Byte 1: AES type identifying flag
        // Byte 2: IV length
        // Remaining: IV and data
        byte[] iv = aesData.getIv();
        byte[] data = aesData.getData();
        byte[] packedBytes = new byte[2 + iv.length + data.length];
        packedBytes[0] = (byte) (aesData.isGcm() ? 1 : 0);
        packedBytes[1] = (byte) iv.length;
        System.arraycopy(iv, 0, packedBytes, 2, iv.length);
        System.arraycopy(data, 0, packedBytes, iv.length + 2, data.length);
        return packedBytes;
    }

    private AlgorithmParameterSpec createParameterSpec(byte[] iv, boolean isGcm) {
        AlgorithmParameterSpec parameterSpec;
        if (isGcm) {
            // 128 is the GCM authentication tag length in bits; the tag is appended to the
            // ciphertext on encrypt and checked on decrypt, which throws if the data was altered.
            parameterSpec = new GCMParameterSpec(128, iv);
        } else {
            parameterSpec = new IvParameterSpec(iv);
        }
        return parameterSpec;
    }

    /**
     * Generates the given number of random bytes for use as an initialization vector.
     */
    private byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    @Override
    public byte[] decrypt(String alias, byte[] readBytes)
            throws GeneralSecurityException, IOException {
        // Layout: GCM flag, IV length, IV, encrypted data
        boolean isGcm = readBytes[0] != 0;
        int ivLength = readBytes[1];
        // With the 34-byte example from pack, dataLength is 34 - 12 - 2 = 20.
        int dataLength = readBytes.length - ivLength - 2;
        byte[] iv = new byte[ivLength];
        byte[] data = new byte[dataLength];
        System.arraycopy(readBytes, 2, iv, 0, ivLength);
        System.arraycopy(readBytes, 2 + ivLength, data, 0, dataLength);
        return decryptRaw(alias, data, iv, isGcm);
    }

    @Override
    public EncryptedData encrypt(String alias, byte[] clearData)
            throws GeneralSecurityException, IOException {
        // GCM takes a 12-byte IV and CBC a 16-byte one, the AES block size; since isGcmEnabled
        // returns true, 12 is the size in use.
        int ivSize = isGcmEnabled() ? 12 : 16;
        return encryptRaw(alias, clearData, randomBytes(ivSize));
    }

    public byte[] decryptRaw(String alias, byte[] data, byte[] iv, boolean isGcm)
            throws GeneralSecurityException, IOException {
        SecretKey aesKey = keySource.getAesKey(alias);
        Cipher cipher = Cipher.getInstance(isGcm
                ? "AES/GCM/NoPadding"
                : "AES/CBC/PKCS5Padding");
        // The mode comes from the stored flag rather than from isGcmEnabled, so the cipher matches
        // how the data was written.
        cipher.init(Cipher.DECRYPT_MODE, aesKey, createParameterSpec(iv, isGcm));
        return cipher.doFinal(data);
    }

    public EncryptedData encryptRaw(String alias, byte[] clearData, byte[] iv)
            throws GeneralSecurityException, IOException {
        boolean isGcm = isGcmEnabled();
        SecretKey aesKey = keySource.getAesKey(alias);

        Cipher cipher = Cipher.getInstance(isGcm
                ? "AES/GCM/NoPadding"
                : "AES/CBC/PKCS5Padding");
        AlgorithmParameterSpec parameterSpec = createParameterSpec(iv, isGcm);
        cipher.init(Cipher.ENCRYPT_MODE, aesKey, parameterSpec);
        byte[] encrypted = cipher.doFinal(clearData);

        // This flag is what pack writes into the first byte.
        return new EncryptedData(encrypted, iv,
                parameterSpec instanceof GCMParameterSpec);
    }

    // New data is always encrypted with GCM.
    private boolean isGcmEnabled() {
        return true;
    }
}
