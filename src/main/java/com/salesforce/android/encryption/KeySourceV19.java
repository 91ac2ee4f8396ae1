/*
 * Keeps AES and HMAC keys outside the KeyStore. Each key is generated in software and wrapped with
 * an RSA key pair that SecretKeyWrapper keeps in the KeyStore under the same alias. The wrapped
 * key is then stored Base64-encoded in SharedPreferences under that alias. A later call finds the
 * stored bytes and unwraps them instead of generating a new key. The KeyStore-backed sources hand
 * this class any alias whose KeyStore entry is a key pair.
 */
package com.salesforce.android.encryption;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * A key source for OS V19 and above.
 */
class KeySourceV19 implements KeySource {
    private final Context appContext;
    private final SharedPreferences preferences;
    private final KeyStoreProvider keyStoreProvider;

    KeySourceV19(Context appContext, SharedPreferences preferences,
                 KeyStoreProvider keyStoreProvider) {
        // Only the application context is kept, so key-pair generation in the wrapper does not
        // hold on to a shorter-lived context.
        this.appContext = appContext.getApplicationContext();
        this.preferences = preferences;
        this.keyStoreProvider = keyStoreProvider;
    }

    private SecretKey generateAesKey() throws GeneralSecurityException {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        // 256 bits, the same size the KeyStore-backed source requests.
        generator.init(256);
        return generator.generateKey();
    }

    private SecretKey generateHmacKey() throws GeneralSecurityException {
        KeyGenerator generator = KeyGenerator.getInstance("HmacSHA256");
        generator.init(new SecureRandom());
        return generator.generateKey();
    }

    /**
     * Loads the previously generated wrapped key.
     *
     * @return The wrapped key data.
     */
    @Nullable
    private byte[] loadWrappedKey(String alias) {
        // A null result means nothing is stored under alias, which getAesKey and getHmacKey take
        // as the signal to generate a key.
        String encryptedKeyString = preferences.getString(alias, null);
        if (encryptedKeyString != null) {
            return Base64.decode(encryptedKeyString, Base64.DEFAULT);
        }
        return null;
    }

    /**
     * Removes the stored wrapped key data.
     *
     * @param alias Alias the wrapped key is stored under
     */
    private void removeStoredKey(String alias) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a failed write is not reported.
        preferences
            .edit()
            .remove(alias)
            .apply();
    }

    /**
     * Stores the given wrapped key data.
     *
     * @param wrappedKey The wrapped key data to store
     */
    private void storeWrappedKey(String alias, byte[] wrappedKey) {
        String encryptedKeyString = Base64.encodeToString(wrappedKey, Base64.DEFAULT);
        preferences
            .edit()
            .putString(alias, encryptedKeyString)
            .apply();
    }

    @Override
    public boolean deleteKey(String alias) {
        try {
            KeyStore keyStore = keyStoreProvider.getKeyStore();
            // The KeyStore entry is removed first; if that throws, the stored wrapped key stays
            // and the method returns false.
            keyStore.deleteEntry(alias);
            removeStoredKey(alias);
        } catch (GeneralSecurityException | IOException e) {
            return false;
        }
        return true;
    }

    @Override
    public SecretKey getAesKey(String alias) throws GeneralSecurityException, IOException {
        // Building the wrapper creates the RSA pair under alias if the KeyStore lacks it and then
        // loads it, so KeyStore failures surface here before any stored key is read.
        SecretKeyWrapper secretKeyWrapper =
            new SecretKeyWrapper(appContext, keyStoreProvider, alias);
        byte[] wrappedKey = loadWrappedKey(alias);
        SecretKey secretKey;
        if (wrappedKey != null) {
            secretKey = secretKeyWrapper.unwrapKey(wrappedKey);
        } else {
            secretKey = generateAesKey();
            // Only the wrapped form is persisted; the clear key exists only in memory and goes
            // back to the caller.
            wrappedKey = secretKeyWrapper.wrapKey(secretKey);
            storeWrappedKey(alias, wrappedKey);
        }
        return secretKey;
    }

    @Override
    public SecretKey getHmacKey(String alias) throws GeneralSecurityException, IOException {
        SecretKeyWrapper secretKeyWrapper =
            new SecretKeyWrapper(appContext, keyStoreProvider, alias);
        // Same load-or-generate path as getAesKey, except that an HmacSHA256 key is generated when
        // nothing is stored.
        byte[] wrappedKey = loadWrappedKey(alias);
        SecretKey secretKey;
        if (wrappedKey != null) {
            secretKey = secretKeyWrapper.unwrapKey(wrappedKey);
        } else {
            secretKey = generateHmacKey();
            wrappedKey = secretKeyWrapper.wrapKey(secretKey);
            storeWrappedKey(alias, wrappedKey);
        }
        return secretKey;
    }
}
