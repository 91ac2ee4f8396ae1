/*
 * Runs a list of read operations against one database connection and reports the last operation's
 * result. The builder collects operations; executeAsync takes the service's DatabaseAccess and
 * submits the built job to the service's queue, which later calls execute.
 */
package com.salesforce.android.database;

import com.salesforce.android.service.common.utilities.control.Async;
import com.salesforce.android.service.common.utilities.control.ResultReceiver;
import com.salesforce.android.service.common.utilities.threading.Job;

import java.util.LinkedList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * A series of operations on the Database
 */
public class DatabaseReadJob<T> implements Job<T>, OperationCollection<DatabaseReadJob.Operation<T>> {
    public static class Builder<T> {
        protected DatabaseAccess databaseAccess;
        protected final List<Operation<T>> operations = new LinkedList<>();

        public Builder<T> addOperation(Operation<T> operation) {
            operations.add(operation);
            return this;
        }

        DatabaseReadJob<T> build() {
            return new DatabaseReadJob<>(this);
        }

        public Async<T> executeAsync(DatabaseService service) {
            databaseAccess = service.getDatabaseAccess();
            return service.submitRead(this.<T>build());
        }
    };

    /**
     * The class argument is not read; it only fixes T for the returned builder.
     */
    public static <T> Builder<T> newBuilder(Class<T> _class) {
        return new Builder<>();
    }

    private final DatabaseAccess databaseAccess;
    private final List<Operation<T>> operations;

    DatabaseReadJob(Builder<T> builder) {
        databaseAccess = builder.databaseAccess;
        // The list is copied, so operations added to the builder afterwards do not change this
        // job.
        operations = new LinkedList<>(builder.operations);
    }

    @Override
    public void execute(final ResultReceiver<T> receiver) {
        final SQLiteDatabase db = databaseAccess.getDatabase();
        try {
            T result = null;
            for (final Operation<T> operation : operations) {
                // Each result replaces the previous one, so only the last operation's value is
                // reported; a null last result completes without setting one.
                result = operation.apply(db);
            }
            if (result != null) {
                receiver.setResult(result);
            }
            receiver.complete();
        } catch (Throwable t) {
            receiver.setError(t);
        } finally {
            db.close();
        }
    }

    public interface Operation<T> {
        T apply(SQLiteDatabase db) throws Throwable;
    }
}
