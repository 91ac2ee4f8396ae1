/*
 * Opens and deletes encrypted SQLCipher databases whose name and keystore alias come from hashing
 * the helper's name with a per-device key. The builder derives the key names and any missing
 * collaborators. The constructor registers for creation events, so each created database is
 * recorded in shared preferences under its hashed name. getDatabase fetches the password from the
 * keystore on every open. The removal methods use the recorded names to delete database files,
 * preference entries and keystore keys together.
 */
package com.salesforce.android.database;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.salesforce.android.encryption.SalesforceEncryption;
import com.salesforce.android.service.common.utilities.hashing.Hash;
import com.salesforce.android.service.common.utilities.internal.device.DeviceIdentifier;
import com.salesforce.android.service.common.utilities.logging.ServiceLogger;
import com.salesforce.android.service.common.utilities.logging.ServiceLogging;
import com.salesforce.android.service.common.utilities.validation.Arguments;

import java.util.Set;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

class DatabaseAccess implements InternalOpenHelper.OnDatabaseCreatedListener {
    private static final ServiceLogger LOG = ServiceLogging.getLogger(DatabaseAccess.class);

    private final InternalOpenHelper openHelper;
    private final InternalOpenHelper.Builder builder;

    private final SharedPreferences preferences;
    private final SalesforceEncryption encryption;

    /**
     * deviceKey is the optional name followed by the device id; hashedKey is the hash of the
     * helper's name plus deviceKey, and it serves as database name, preference key and keystore
     * alias.
     */
    final String deviceKey;
    final String hashedKey;

    private final SQLiteDatabaseHook hook;

    protected DatabaseAccess(Builder builder) {
        openHelper = builder.openHelper;
        this.builder = builder.openHelperBuilder;
        encryption = builder.encryption;
        preferences = builder.preferences;
        deviceKey = builder.keyName;
        hashedKey = builder.hashedName;
        hook = builder.hook;
        // Registering here is what makes onDatabaseCreated record this database for later removal.
        openHelper.setOnDatabaseCreatedListener(this);
    }

    private void deleteSecret(InternalOpenHelper helper, String keyName) {
        // The database file goes first, then its preference entry, then its keystore key; the log
        // line appears only when the keystore reports a removal.
        helper.deleteDatabase();
        preferences.edit().remove(keyName).apply();
        if (encryption.removeKey(keyName)) {
            LOG.info("Secret key for {} has been removed from the KeyStore", keyName);
        }
    }

    private Set<String> getStoredKeys() {
        return preferences.getAll().keySet();
    }

    private String getPassword() {
        String password;
        try {
            password = encryption.getSecret(hashedKey, deviceKey);
        } catch (Exception e) {
            LOG.error("Encountered an exception when obtaining database password from keystore\n{}", e);
            // No database is opened without its key: the device id alone would be a guessable password.
            throw new IllegalStateException("Database password unavailable from the keystore", e);
        }
        return password;
    }

    @Override
    public void onDatabaseCreated() {
        // Only the presence of this key matters to the removal methods; the stored value is always
        // 0.
        preferences.edit().putInt(hashedKey, 0).apply();
    }

    public void prepareDatabase() {
        // Getting the database also fetches the password, so this step fails the same way
        // getDatabase does when the key is unavailable.
        SQLiteDatabase db = getDatabase();
        openHelper.clearCache(db);
        db.close();
    }

    public void removeCurrentKey() {
        // Nothing is deleted when this database was never recorded as created.
        if (preferences.contains(hashedKey)) {
            deleteSecret(openHelper, hashedKey);
        }
    }

    public void removeAllKeys() {
        // Each recorded key is a hashed database name. For any key other than the current one, a
        // helper is built from the shared builder under that name, so the matching file is
        // deleted.
        for (String key : getStoredKeys()) {
            if (key.equals(hashedKey)) {
                deleteSecret(openHelper, hashedKey);
            } else {
                deleteSecret(builder.setDatabaseName(key).build(), key);
            }
        }
    }

    public SQLiteDatabase getDatabase() {
        try {
            return openHelper.getWritableDatabase(getPassword());
        } catch (SQLException e) {
            LOG.warn("Encountered an exception when getting database. Attempting db migration");
            // The retry builds a fresh helper under the same hashed name with the hook added.
            // Setting the name again also resets the shared builder that removeAllKeys may have
            // renamed. The password is fetched again, and a failure here propagates to the caller.
            return builder.setDatabaseName(hashedKey).setHook(hook).build().getWritableDatabase(getPassword());
        }
    }

    static class Builder {
        @Nullable protected String name;
        protected DatabaseHelper databaseHelper;
        protected Context context;
        protected InternalOpenHelper openHelper;
        protected InternalOpenHelper.Builder openHelperBuilder;
        protected SQLiteDatabaseHook hook;
        protected SharedPreferences preferences;
        protected SalesforceEncryption encryption;
        protected String keyName;
        protected String hashedName;
        protected String deviceIdentifier;

        Builder setDatabaseHelper(DatabaseHelper helper) {
            databaseHelper = helper;
            return this;
        }

        Builder setName(String name) {
            this.name = name;
            return this;
        }

        Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public DatabaseAccess build() {
            // Context and helper are required; every other field is created only when still unset,
            // so values set beforehand are kept.
            Arguments.checkNotNull(context);
            Arguments.checkNotNull(databaseHelper);

            if (hook == null) {
                hook = new InternalDatabaseHook();
            }

            if (deviceIdentifier == null) {
                deviceIdentifier = new DeviceIdentifier.Builder()
                    .setContext(context)
                    .build()
                    .getDeviceId();
            }

            // Example: name "cases" and device id "abc" give key name "casesabc"; without a name
            // the key name is just "abc".
            if (name == null) {
                keyName = deviceIdentifier;
            } else {
                keyName = name + (deviceIdentifier);
            }

            hashedName = Hash.hash(databaseHelper.getName() + keyName);

            if (openHelperBuilder == null) {
                openHelperBuilder = new InternalOpenHelper.Builder()
                    .setContext(context)
                    .setDatabaseHelper(databaseHelper);
            }

            if (openHelper == null) {
                openHelper = openHelperBuilder
                    .setDatabaseName(hashedName)
                    .build();
            }

            if (encryption == null) {
                encryption = new SalesforceEncryption(context);
            }

            if (preferences == null) {
                // Every database built this way records itself in this one private preferences
                // file, which is what removeAllKeys iterates.
                preferences = context.getSharedPreferences("com.salesforce.android.database", Context.MODE_PRIVATE);
            }

            return new DatabaseAccess(this);
        }
    }
}
