package com.salesforce.android.encryption;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Interface to symmetric encryption for a collection of data. Instances of this interface
 * will use Android version and hardware specific features for data encryption.
 */
interface Encrypter {

    /**
     * Decrypts previously encrypted data, resulting in the original clear text content.
     *
     * @param alias Identifier for the keys in the collection.
     * @param data  Encrypted content of data to decrypt.
     * @return Clear text of the data.
     * @throws GeneralSecurityException if encryption fails do to an invalid alias, or tampered data
     * @throws IOException              on file IO errors.
     */
    byte[] decrypt(String alias, byte[] data)
            throws GeneralSecurityException, IOException;

    /**
     * Encrypts data using keys from the given collection.
     *
     * @param alias     Identifier for the keys in the collection.
     * @param clearData Clear text content of data to encrypt.
     * @return Encrypted copy of the data.
     * @throws GeneralSecurityException if encryption fails.
     * @throws IOException              on file IO errors.
     */
    EncryptedData encrypt(String alias, byte[] clearData)
            throws GeneralSecurityException, IOException;
}
