package com.salesforce.android.encryption;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;

/**
 * A source of symmetric keys used for encryption of a data collection. The collection
 * is identified by an alias.
 */
interface KeySource {

    /**
     * Deletes all keys associated with the given alias.
     *
     * @param alias Alias identifying the keys.
     * @return {@code true} if the keys were deleted successfully.
     */
    boolean deleteKey(String alias);

    /**
     * Gets the AES key for the given collection.
     *
     * @param alias keychain alias identifying the key set to get keys from.
     * @return Returns existing keys or generates it if it doesn't already exist.
     * @throws GeneralSecurityException if problems arise with key generation
     * @throws IOException              upon IO errors when loading / saving keys.
     */
    SecretKey getAesKey(String alias) throws GeneralSecurityException, IOException;

    /**
     * Gets the HMAC key for the given collection.
     *
     * @param alias keychain alias identifying the key set to get keys from.
     * @return the loaded or generated key
     * @throws GeneralSecurityException if problems arise with key generation
     * @throws IOException              upon IO errors when loading / saving keys.
     */
    SecretKey getHmacKey(String alias) throws GeneralSecurityException, IOException;

}
