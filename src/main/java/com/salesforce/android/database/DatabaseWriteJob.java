package com.salesforce.android.database;

import com.salesforce.android.service.common.utilities.control.Async;
import com.salesforce.android.service.common.utilities.control.ResultReceiver;
import com.salesforce.android.service.common.utilities.threading.Job;

import java.util.LinkedList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * This Job is where jobs are queued in order to write to the database.
 * The entries are wrapped inside a transaction. If any execption is thrown
 * while the queue of entires is processed. All operations are undone.
 */
public class DatabaseWriteJob implements Job<Void>, OperationCollection<DatabaseWriteJob.Operation> {

    /**
     * Collection of operations to perform.
     */
    private final List<Operation> operations;

    /**
     * Reference to the database used to fulfill the operations
     */
    private final DatabaseAccess databaseAccess;

    DatabaseWriteJob(Builder builder) {
        // The list is copied, so operations added to the builder after this point do not change
        // this job.
        this.operations = new LinkedList<>(builder.operations);
        this.databaseAccess = builder.databaseAccess;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void execute(ResultReceiver<Void> resultReceiver) {
        // This call sits outside the try, so a failure to obtain the database reaches the caller
        // instead of the result receiver.
        SQLiteDatabase database = databaseAccess.getDatabase();
        try {
            // Begin transaction
            database.beginTransaction();

            // Run the operations
            for(Operation operation : operations) {
                // Operations run in the order they were added; the first one that throws stops the
                // loop, so later operations never run and complete() is never called.
                operation.apply(database);
            }

            // Mark the transaction
            database.setTransactionSuccessful();

            // Completed successfully
            resultReceiver.complete();
        } catch (Throwable throwable) {
            // Catching Throwable sends Errors to the receiver as well; execute never rethrows.
            resultReceiver.setError(throwable);
        } finally {
            // These calls run on both the success and the error path.
            database.endTransaction();
            database.close();
        }
    }

    /** Database operation interface */
    public interface Operation {
        void apply(SQLiteDatabase database);
    }

    /** Builds a database write job */
    public static class Builder {
        /**
         * Actions to run
         */
        protected final List<Operation> operations = new LinkedList<>();


        /**
         * Submits all operations as a single job
         * @param databaseService Service to use to submit
         * @return A result
         */
        public Async<Void> submit(DatabaseService databaseService) {
            // This must be assigned before build(), because the job copies databaseAccess when it
            // is constructed.
            databaseAccess = databaseService.getDatabaseAccess();
            return databaseService.submitWrite(build());
        }

        /** Used to pass the database reference to the job */
        protected DatabaseAccess databaseAccess;

        /**
         * Adds a operation to write.
         * @param operation Add Operation to a database
         */
        public Builder addOperation(Operation operation) {
            // Null or repeated operations are not rejected; a repeated operation is applied once
            // per add.
            operations.add(operation);
            return this;
        }

        /**
         * Builds all operations as a single job
         */
        DatabaseWriteJob build() {
            return new DatabaseWriteJob(this);
        }
    }

}
