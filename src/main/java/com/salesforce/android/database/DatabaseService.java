/*
 * Owns one DatabaseAccess and a job queue through which all reads, writes and key maintenance run.
 * The builder requires a context and a helper, and by default it uses a queue on a single thread,
 * so queued jobs never run at the same time. The constructor loads the SQLCipher native libraries
 * before building the access object. The returned Async values report when each queued job
 * finishes.
 */
package com.salesforce.android.database;

import android.content.Context;

import androidx.annotation.Nullable;

import com.salesforce.android.service.common.utilities.control.Async;
import com.salesforce.android.service.common.utilities.threading.JobQueue;
import com.salesforce.android.service.common.utilities.threading.PriorityThreadFactory;
import com.salesforce.android.service.common.utilities.validation.Arguments;

import java.util.concurrent.Executors;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseService {
    public static class Builder {
        protected JobQueue jobQueue;
        protected DatabaseAccess.Builder accessBuilder;

        protected @Nullable String name;
        protected DatabaseHelper databaseHelper;
        protected Context context;

        public DatabaseService build() {
            Arguments.checkNotNull(context);
            Arguments.checkNotNull(databaseHelper);

            if (jobQueue == null) {
                // With one thread, a read or write and a key removal can never overlap.
                jobQueue = new JobQueue(Executors.newSingleThreadExecutor(PriorityThreadFactory.create()));
            }

            if (accessBuilder == null) {
                accessBuilder = new DatabaseAccess.Builder()
                    .setContext(context)
                    .setDatabaseHelper(databaseHelper);
            }

            return new DatabaseService(this);
        }

        public Builder setDatabaseHelper(DatabaseHelper helper) {
            databaseHelper = helper;
            return this;
        }

        public Builder setName(@Nullable String name) {
            this.name = name;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }
    }

    private final DatabaseAccess.Builder accessBuilder;
    private final JobQueue jobQueue;
    protected DatabaseAccess databaseAccess;

    protected DatabaseService(Builder builder) {
        jobQueue = builder.jobQueue;
        accessBuilder = builder.accessBuilder;

        // The native libraries must be loaded before any database is opened through the access
        // object.
        SQLiteDatabase.loadLibs(builder.context);

        @Nullable String name = builder.name;
        // Without a name the key is the device id alone, so unnamed services using the same helper
        // name share one database.
        if (null == name) {
            databaseAccess = accessBuilder.build();
        } else {
            databaseAccess = accessBuilder.setName(name).build();
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    DatabaseAccess getDatabaseAccess() {
        return databaseAccess;
    }

    public <T> Async<T> submitRead(DatabaseReadJob<T> job) {
        return jobQueue.add(job);
    }

    public Async<Void> submitWrite(DatabaseWriteJob job) {
        return jobQueue.add(job);
    }

    /**
     * Clears every cached row.
     */
    public Async<Void> prepareDatabase() {
        // Running on the queue keeps cache clearing from overlapping a read or write job.
        return jobQueue.add(receiver -> {
            databaseAccess.prepareDatabase();
            receiver.complete();
        });
    }

    /**
     * Deletes this database and its key.
     */
    public Async<Void> removeCurrentKey() {
        // complete is reached only if the removal returns normally.
        return jobQueue.add(receiver -> {
            databaseAccess.removeCurrentKey();
            receiver.complete();
        });
    }

    /**
     * Deletes every recorded database and its key.
     */
    public Async<Void> removeAllKeys() {
        return jobQueue.add(receiver -> {
            databaseAccess.removeAllKeys();
            receiver.complete();
        });
    }
}
