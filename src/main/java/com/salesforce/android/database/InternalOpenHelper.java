package com.salesforce.android.database;

import android.content.Context;

import androidx.annotation.Nullable;

import com.salesforce.android.service.common.utilities.logging.ServiceLogger;
import com.salesforce.android.service.common.utilities.logging.ServiceLogging;
import com.salesforce.android.service.common.utilities.validation.Arguments;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * This SQLite open Helper provides an entry point for Managing a DatabaseRepository
 * It hands operations to the provided DatabaseHelper
 */
class InternalOpenHelper extends SQLiteOpenHelper {

    private static final ServiceLogger logger = ServiceLogging.getLogger(InternalOpenHelper.class);

    /**
     * Listener used to listen ot database creation
     */
    interface OnDatabaseCreatedListener {
        void onDatabaseCreated();
    }

    /**
     * Reference to the service context
     */
    private final Context context;

    /**
     * Reference to the helper that manages the database tables and data
     */
    private final DatabaseHelper databaseHelper;

    /**
     * Name of the database to manage.
     * This is kept in case it is necessary to look up the database, by name, later.
     */
    private final String databaseName;

    /**
     * Database creation listener
     */
    @Nullable
    private OnDatabaseCreatedListener createdListener;

    /**
     * Hook to ensure legacy database are migrated
     */
    private final SQLiteDatabaseHook hook;

    /**
     * Creates a database helper.
     *
     * @param builder Builds the database internally
     */
    protected InternalOpenHelper(Builder builder) {
        // The schema version comes from the helper, which build() has already checked for null.
        // The hook is never checked and may be null.
        super(builder.context, builder.databaseName, null, builder.databaseHelper.getVersion(), builder.hook);

        // Store the context references
        this.context = builder.context;

        // Capture and initialize references to the database
        this.databaseHelper = builder.databaseHelper;
        // The name is kept because deleteDatabase resolves the file from it and every log line
        // reports it.
        this.databaseName = builder.databaseName;
        this.hook = builder.hook;
    }


    /**
     * Called to configure the database
     *
     * @param database The database.
     */
    @Override
    public void onConfigure(SQLiteDatabase database) {
        logger.debug("Configuring database for {}", databaseName);
        databaseHelper.onCreate(database);
    }

    /**
     * Creates database tables here.
     *
     * @param database The database.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        logger.debug("Creating database tables for {}", databaseName);

        // Let the helper create the tables
        databaseHelper.onUpgrade(database);

        // Notify we have created a database
        if (createdListener != null) {
            // The listener is optional and only notified after the helper call returns, so an
            // exception from the helper skips the notification.
            createdListener.onDatabaseCreated();
        }
    }

    /**
     * Drops the database tables
     *
     * @param db         The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        logger.debug("Dropping database tables for {}", databaseName);

        // Drop all of the tables
        databaseHelper.onOpen(db);
    }

    /**
     * Deletes the database file
     */
    void deleteDatabase() {
        logger.debug("Permanently deleting database {}", databaseName);
        // The file is resolved by name inside the context's database directory, so different names
        // never share a file.
        File database = context.getDatabasePath(databaseName);
        // Starting at false makes a thrown SecurityException report the delete as unsuccessful.
        boolean successful = false;
        try {
            // File.delete returns false when the file does not exist, so a missing database is
            // logged as NOT successful.
            successful = database.delete();
        } catch (SecurityException exception) {
            // Only SecurityException is caught; any other exception propagates after the finally
            // block logs the result.
            logger.warn("Encountered an exception when attempting to delete database {}\n{}", databaseName, exception);
        } finally {
            // Report on the success
            logger.info("Deleting database {} was {}successful.", databaseName, successful ? "" : "NOT ");
        }
    }

    /**
     * Clears all the data from the database room
     */
    void clearCache(SQLiteDatabase database) {
        logger.debug("Clearing all cached data for {}", databaseName);
        databaseHelper.onDowngrade(database);
    }

    /**
     * Sets a database creation listener
     */
    void setOnDatabaseCreatedListener(@Nullable OnDatabaseCreatedListener onDatabaseCreatedListener) {
        // Set the listener
        this.createdListener = onDatabaseCreatedListener;
    }

    /**
     * Builds an open helper
     */
    static class Builder {
        /**
         * Context used to manage the database
         */
        protected Context context;

        /**
         * Helper used to manage tables and data
         */
        protected DatabaseHelper databaseHelper;

        /**
         * Name to give the database repository
         */
        protected String databaseName;

        /**
         * Hook to ensure we migrate old databases
         */
        protected SQLiteDatabaseHook hook;

        /**
         * Builds the database for a given context and name
         */
        InternalOpenHelper build() {
            // These must be non-null before the constructor runs, because it reads
            // databaseHelper.getVersion() and uses the context and name. For example, build()
            // fails here when setDatabaseName was never called.
            Arguments.checkNotNull(this.context);
            Arguments.checkNotNull(this.databaseHelper);
            Arguments.checkNotNull(this.databaseName);

            // Create the open helper
            return new InternalOpenHelper(this);
        }

        /**
         * Sets the name allowing for multiple databases to be opened
         *
         * @return Builder for chaining
         */
        Builder setDatabaseName(String databaseName) {
            // Each distinct name opens its own database file, which allows several databases side
            // by side.
            this.databaseName = databaseName;
            return this;
        }

        /**
         * Sets the helper allowing for customization of how tables and data is managed
         *
         * @return Builder for chaining
         */
        Builder setDatabaseHelper(DatabaseHelper databaseHelper) {
            this.databaseHelper = databaseHelper;
            return this;
        }

        /**
         * Hook to ensure we migrate old databases
         */
        Builder setHook(SQLiteDatabaseHook hook) {
            this.hook = hook;
            return this;
        }

        /**
         * Sets the context used to manage the database
         *
         * @return Builder for chaining
         */
        Builder setContext(Context context) {
            this.context = context;
            return this;
        }
    }


}
