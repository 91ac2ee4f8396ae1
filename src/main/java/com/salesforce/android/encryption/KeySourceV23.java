/*
 * Keeps AES and HMAC keys inside the Android KeyStore itself, generating one on the first request
 * for an alias and loading it on later requests. An alias whose entry is a private key belongs to
 * the wrapped-key scheme of KeySourceV19, so lookup and deletion for such aliases go to the
 * fallback. Subclasses change how entries are loaded and recognised by overriding loadSecretKey
 * and isPrivateKeyEntry.
 */
package com.salesforce.android.encryption;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * A key source that uses Android Keystore to hold keys.
 */
@RequiresApi
class KeySourceV23 implements KeySource {
    /**
     * Protected so KeySourceV28 can reuse this routing unchanged.
     */
    protected KeyStoreProvider keyStoreProvider;
    protected KeySourceV19 fallback;

    KeySourceV23(KeyStoreProvider keyStoreProvider, KeySourceV19 fallback) {
        this.keyStoreProvider = keyStoreProvider;
        this.fallback = fallback;
    }

    private void generateAesKeyInKeyStore(String alias) throws GeneralSecurityException {
        KeyGenerator keyGenerator = KeyGenerator
            .getInstance(KeyProperties.KEY_ALGORITHM_AES, keyStoreProvider.getProviderName());
        // The key is bound to GCM with no padding, matching AESEncrypter's AES/GCM/NoPadding.
        // Turning off randomized encryption lets the caller supply the IV that AESEncrypter
        // generates.
        KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(
            alias,
            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .setRandomizedEncryptionRequired(false)
            .build();
        keyGenerator.init(keyGenParameterSpec);
        keyGenerator.generateKey();
    }

    private void generateHmacKeyInKeyStore(String alias) throws GeneralSecurityException {
        KeyGenerator keyGenerator = KeyGenerator
            .getInstance(KeyProperties.KEY_ALGORITHM_HMAC_SHA256,
                         keyStoreProvider.getProviderName());
        // PURPOSE_SIGN is the purpose the KeyStore requires for computing a MAC with the key.
        KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(
            alias,
            KeyProperties.PURPOSE_SIGN)
            .build();
        keyGenerator.init(keyGenParameterSpec);
        keyGenerator.generateKey();
    }

    @Override
    public boolean deleteKey(String alias) {
        try {
            KeyStore keyStore = keyStoreProvider.getKeyStore();
            if (isPrivateKeyEntry(keyStore, alias)) {
                // The fallback removes both the RSA pair and its stored wrapped key.
                return fallback.deleteKey(alias);
            } else {
                keyStore.deleteEntry(alias);
            }
        } catch (GeneralSecurityException | IOException e) {
            return false;
        }
        return true;
    }

    @Override
    public SecretKey getAesKey(String alias) throws GeneralSecurityException, IOException {
        KeyStore keyStore = keyStoreProvider.getKeyStore();
        // There are three cases. With no entry, a key is generated and then loaded below. A
        // private-key entry is handed to the fallback. Otherwise the existing secret key is
        // loaded.
        if (!keyStore.containsAlias(alias)) {
            generateAesKeyInKeyStore(alias);
        } else if (isPrivateKeyEntry(keyStore, alias)) {
            return fallback.getAesKey(alias);
        }
        return loadSecretKey(keyStore, alias);
    }

    @Override
    public SecretKey getHmacKey(String alias) throws GeneralSecurityException, IOException {
        KeyStore keyStore = keyStoreProvider.getKeyStore();
        if (!keyStore.containsAlias(alias)) {
            generateHmacKeyInKeyStore(alias);
        } else if (isPrivateKeyEntry(keyStore, alias)) {
            return fallback.getHmacKey(alias);
        }
        return loadSecretKey(keyStore, alias);
    }

    protected SecretKey loadSecretKey(KeyStore keyStore, String alias)
        throws GeneralSecurityException, IOException {
        // The cast expects a secret key entry; callers reach this point only after ruling out a
        // private-key entry.
        KeyStore.SecretKeyEntry entry = (KeyStore.SecretKeyEntry) keyStore.getEntry(alias, null);
        return entry.getSecretKey();
    }

    protected boolean isPrivateKeyEntry(KeyStore keyStore, String alias) throws KeyStoreException {
        // KeySourceV28 replaces this test with a check for a key entry that has a certificate.
        return keyStore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class);
    }
}
