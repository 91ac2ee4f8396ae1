package com.salesforce.android.encryption;

import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.crypto.SecretKey;

/**
 * A key source that uses Android Keystore to hold SecretKey instances.
 */
@RequiresApi
class KeySourceV28 extends KeySourceV23 {
    KeySourceV28(KeyStoreProvider keyStoreProvider, KeySourceV19 fallback) {
        super(keyStoreProvider, fallback);
    }

    @Override
    protected SecretKey loadSecretKey(KeyStore keyStore, String alias)
        throws GeneralSecurityException, IOException {
        // Reads the key with getKey instead of getEntry. The cast requires a secret key under the
        // alias.
        return (SecretKey) keyStore.getKey(alias, null);
    }

    @Override
    protected boolean isPrivateKeyEntry(KeyStore keyStore, String alias) throws KeyStoreException {
        // A key entry with a certificate is a key pair, which the fallback made.
        return keyStore.isKeyEntry(alias) && keyStore.getCertificate(alias) != null;
    }
}
