/*
 * Opens and loads the Android KeyStore, which every key source and the wrapper reach through this
 * class.
 */
package com.salesforce.android.encryption;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

class KeyStoreProvider {
    KeyStore getKeyStore() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        return keyStore;
    }

    String getProviderName() {
        return "AndroidKeyStore";
    }
}
