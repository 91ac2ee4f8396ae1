package com.salesforce.android.encryption;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.security.auth.x500.X500Principal;

/**
 * Wraps and unwraps secret keys using a RSA key pair that gets stored in the Android Keystore
 */
class SecretKeyWrapper {
    private final KeyPair keyPair;
    /**
     * One Cipher is re-initialized on every wrap and unwrap, so an instance must not be used from
     * several threads at once.
     */
    private final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

    /**
     * Creates a new wrapper attached to a key in the KeyStore.
     *
     * @param context Used for generating the key pair.
     * @param alias   Keychain alias identifying the key to use for wrapping / unwrapping.
     * @throws GeneralSecurityException
     * @throws IOException
     */
    SecretKeyWrapper(Context context, KeyStoreProvider keyStoreProvider, String alias)
        throws GeneralSecurityException, IOException {
        KeyStore keyStore = keyStoreProvider.getKeyStore();

        // An existing alias is reused, so every wrapper for the same alias shares one RSA pair.
        if (!keyStore.containsAlias(alias)) {
            createKeyPair(context, keyStoreProvider.getProviderName(), alias);
        }

        // The entry is read back from the KeyStore, also when it was just generated.
        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry)
            keyStore.getEntry(alias, null);
        // The cast throws ClassCastException if the alias holds a secret key rather than a key
        // pair.
        this.keyPair = new KeyPair(entry.getCertificate().getPublicKey(), entry.getPrivateKey());
    }

    private static void createKeyPair(Context context, String provider, String alias)
        throws GeneralSecurityException {
        final Calendar start = new GregorianCalendar();
        final Calendar end = new GregorianCalendar();
        // The self-signed certificate is valid from now for 100 years. The serial number is fixed
        // at 1 and the subject is built from the alias.
        end.add(Calendar.YEAR, 100);

        KeyPairGeneratorSpec spec =
            new KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setSubject(new X500Principal("CN=" + alias))
                .setSerialNumber(BigInteger.ONE)
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();

        final KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", provider);
        kpg.initialize(spec);
        kpg.generateKeyPair();
    }

    SecretKey unwrapKey(byte[] secretKey) throws GeneralSecurityException {
        // The private key unwraps what the public key wrapped in wrapKey.
        cipher.init(Cipher.UNWRAP_MODE, keyPair.getPrivate());
        return (SecretKey)cipher.unwrap(secretKey, "AES", Cipher.SECRET_KEY);
    }

    byte[] wrapKey(SecretKey secretKey) throws GeneralSecurityException {
        cipher.init(Cipher.WRAP_MODE, keyPair.getPublic());
        return cipher.wrap(secretKey);
    }
}
