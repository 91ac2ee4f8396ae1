package com.salesforce.android.encryption;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;

/**
 * Secrets kept in the device key store, one key per alias.
 */
public class SalesforceEncryption {
    private final KeySource keySource;

    public SalesforceEncryption(Context context) {
        this(context, new KeyStoreProvider());
    }

    SalesforceEncryption(Context context, KeyStoreProvider keyStoreProvider) {
        keySource = new ComponentProvider().createKeySource(context, keyStoreProvider);
    }

    /**
     * The HMAC of the seed under the alias's key: the same for the same alias and seed for as long
     * as the key is kept.
     */
    public String getSecret(String alias, String seed) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(keySource.getHmacKey(alias));
        return Base64.encodeToString(mac.doFinal(seed.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public boolean removeKey(String alias) {
        return keySource.deleteKey(alias);
    }
}
