/*
 * Checks the encryption layer under Robolectric by overwriting Build.VERSION.SDK_INT through
 * reflection and restoring it after each test. keySourceAt sets the level and then asks
 * ComponentProvider for a key source. This lets the tests check which KeySource class serves each
 * level, that getSecret repeats per alias until removeKey, that data encrypted at level 21 still
 * decrypts at level 28, and that AES output uses GCM with a 12-byte IV and fails on tampering.
 */
package com.salesforce.android.encryption;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Build;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import stubs.keystore.InMemoryKeyStoreProvider;

/** Key sources per API level, stable secrets, AES. */
@RunWith(RobolectricTestRunner.class)
public class EncryptionTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The real SDK level is captured when the test instance is built, so tearDown can put it back
     * after tests overwrite it.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @Before
    public void setUp() {
        InMemoryKeyStoreProvider.install();
        InMemoryKeyStoreProvider.reset();
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private KeySource keySourceAt(int level) {
        // SDK_INT is set before createKeySource, since the key source is chosen from the level at
        // creation time.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
        return new ComponentProvider().createKeySource(context, new KeyStoreProvider());
    }

    @Test
    public void theKeySourceFollowsTheApiLevel() {
        // Level 21 maps to KeySourceV19, 23 to KeySourceV23 and 28 to KeySourceV28.
        assertEquals(KeySourceV19.class, keySourceAt(21).getClass());
        assertEquals(KeySourceV23.class, keySourceAt(23).getClass());
        assertEquals(KeySourceV28.class, keySourceAt(28).getClass());
    }

    @Test
    public void theSecretIsStablePerAliasUntilTheKeyIsRemoved() throws Exception {
        // Levels 21, 23 and 35 run the same checks, with the level in each alias so the runs don't
        // share keys.
        for (int level : new int[] {21, 23, 35}) {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
            SalesforceEncryption encryption = new SalesforceEncryption(context);
            String secret = encryption.getSecret("db-" + level, "seed");
            // A new instance returns the same secret for the same alias and seed, so the secret
            // comes from stored keys rather than instance state. A different alias gives a
            // different secret.
            assertEquals(secret, new SalesforceEncryption(context).getSecret("db-" + level, "seed"));
            assertNotEquals(secret, encryption.getSecret("other-" + level, "seed"));
            assertTrue(encryption.removeKey("db-" + level));
            // After removeKey, asking for the same alias again gives a different secret.
            assertNotEquals(secret, encryption.getSecret("db-" + level, "seed"));
        }
    }

    @Test
    public void aKeyPairMadeBeforeAnOsUpgradeIsStillServedByTheFallback() throws Exception {
        // Encrypts with the level-21 source and packs the result, then decrypts it with a level-28
        // source, which must still reach the older key.
        byte[] packed = AESEncrypter.pack(new ComponentProvider().createEncrypter(keySourceAt(21))
                .encrypt("old", "kept".getBytes(StandardCharsets.UTF_8)));
        KeySource upgraded = keySourceAt(28);
        assertArrayEquals("kept".getBytes(StandardCharsets.UTF_8),
                new ComponentProvider().createEncrypter(upgraded).decrypt("old", packed));
        // Deleting through the newer source also leaves the encryption preferences empty.
        assertTrue(upgraded.deleteKey("old"));
        assertTrue(context.getSharedPreferences("com.salesforce.android.encryption", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void aesEncryptsAndDecryptsAndRejectsAlteredData() throws Exception {
        Encrypter encrypter = new ComponentProvider().createEncrypter(keySourceAt(35));
        byte[] clear = "case notes".getBytes(StandardCharsets.UTF_8);
        EncryptedData data = encrypter.encrypt("cases", clear);
        assertTrue(data.isGcm());
        assertEquals(12, data.getIv().length);
        byte[] packed = AESEncrypter.pack(data);
        assertArrayEquals(clear, encrypter.decrypt("cases", packed));

        // Flipping the lowest bit of the last packed byte alters the data, so decrypt must throw
        // GeneralSecurityException.
        packed[packed.length - 1] ^= 1;
        try {
            encrypter.decrypt("cases", packed);
            fail("altered data decrypted");
        } catch (GeneralSecurityException expected) {
            // the GCM tag no longer matches
        }
    }
}
