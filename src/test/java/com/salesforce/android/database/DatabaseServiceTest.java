/*
 * Exercises the encrypted database service under Robolectric, with an in-memory key store provider
 * installed and reset before each test. NotesHelper supplies the schema through onUpgrade and can
 * be told to fail its first opens. Jobs are built with DatabaseWriteJob or DatabaseReadJob, run on
 * a service, and awaited through Outcome, which gathers results and records either the error or
 * completion. The tests cover upserts, retry of a failed open, error delivery, write rollback,
 * clearing and removal of keys and database files, opening with no key store, and keeping names
 * separate.
 */
package com.salesforce.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.salesforce.android.service.common.utilities.control.Async;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.keystore.InMemoryKeyStoreProvider;

/** The encrypted database service, its jobs and its keys. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Makes one table "note"; fails its first creation when asked to. */
    static class NotesHelper implements DatabaseHelper {
        /**
         * Number of onUpgrade calls that still run broken SQL first. Because of the
         * post-decrement, a value of 1 fails exactly the first call and a value of 2 fails the
         * first two.
         */
        int failuresLeft;
        /**
         * Counts every onUpgrade call, failed or not, so tests can see how many open attempts
         * reached the schema hook.
         */
        int creations;

        /**
         * Creates nothing here; the note table comes from onUpgrade, and the retry test counts
         * those calls.
         */
        @Override public void onCreate(SQLiteDatabase db) { }
        @Override public String getName() { return "NOTES"; }
        @Override public int getVersion() { return 1; }

        @Override
        public void onUpgrade(SQLiteDatabase db) {
            creations++;
            // While failures remain, the incomplete CREATE statement throws before the real table
            // is made, so that open attempt fails.
            if (failuresLeft-- > 0) {
                db.execSQL("CREATE TABLE broken(");
            }
            // IF NOT EXISTS lets repeated onUpgrade calls on the same file succeed.
            db.execSQL("CREATE TABLE IF NOT EXISTS note (id INTEGER PRIMARY KEY, text TEXT)");
        }

        @Override public void onDowngrade(SQLiteDatabase db) { DatabaseUtil.clearTable(db, "note"); }
        /**
         * Every open empties note. This is why a reopened database counts zero rows, as
         * aFailingReadDeliversTheError expects.
         */
        @Override public void onOpen(SQLiteDatabase db) { DatabaseUtil.clearTable(db, "note"); }
    }

    /** The outcome of an Async once it ended. */
    static class Outcome<T> implements Async.Handler<T> {
        final List<T> results = new ArrayList<>();
        Throwable error;
        boolean complete;
        /**
         * Released by either h or d, so of returns after the first terminal callback; results that
         * l added before then are kept.
         */
        private final CountDownLatch done = new CountDownLatch(1);

        /**
         * Subscribes through q and blocks for up to ten seconds. If neither an error nor
         * completion arrives in time, the assertion fails the test.
         */
        static <T> Outcome<T> of(Async<T> async) throws InterruptedException {
            Outcome<T> outcome = new Outcome<>();
            async.q(outcome);
            assertTrue("async ended", outcome.done.await(10, TimeUnit.SECONDS));
            return outcome;
        }

        @Override public void l(Async<?> sender, T result) { results.add(result); }
        @Override public void h(Async<?> sender, Throwable e) { error = e; done.countDown(); }
        @Override public void d(Async<?> sender) { complete = true; done.countDown(); }
    }

    @Before
    public void setUp() {
        // Every test starts by installing the in-memory provider and then resetting it, which the
        // key and file assertions below depend on.
        InMemoryKeyStoreProvider.install();
        InMemoryKeyStoreProvider.reset();
    }

    /**
     * Each name gets its own database file and key, as eachUserGetsItsOwnDatabaseAndPassword
     * checks.
     */
    private DatabaseService service(DatabaseHelper helper, String name) {
        return DatabaseService.builder().setContext(context).setDatabaseHelper(helper).setName(name).build();
    }

    private Async<Void> insert(DatabaseService service, final int id, final String text) {
        return DatabaseWriteJob.builder().addOperation(db -> {
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("text", text);
            // Matching on id makes a second insert with the same id replace the text. For example,
            // inserting "first" and then "again" for id 1 leaves one row holding "again".
            DatabaseStatement.insertOrUpdate(db, "note", values, "id = ?", String.valueOf(id));
        }).submit(service);
    }

    private Outcome<Integer> count(DatabaseService service) throws InterruptedException {
        // Reads the single COUNT(*) value from the first column. Try-with-resources closes the
        // cursor before the value is returned.
        return Outcome.of(DatabaseReadJob.newBuilder(Integer.class).addOperation(db -> {
            try (Cursor cursor = DatabaseStatement.query(db, "SELECT COUNT(*) FROM note")) {
                cursor.moveToFirst();
                return cursor.getInt(0);
            }
        }).executeAsync(service));
    }

    @Test
    public void createsTheDatabaseWritesAndReadsBack() throws Exception {
        DatabaseService service = service(new NotesHelper(), "user1");
        assertTrue(Outcome.of(insert(service, 1, "first")).complete);
        assertTrue(Outcome.of(insert(service, 1, "again")).complete);

        // Two operations are added, but only the second one's value appears in results. A read job
        // is therefore expected to deliver only its last operation's result.
        Outcome<String> read = Outcome.of(DatabaseReadJob.newBuilder(String.class)
                .addOperation(db -> "unused")
                .addOperation(db -> {
                    try (Cursor cursor = DatabaseStatement.query(db, "SELECT text FROM note WHERE id = ?", "1")) {
                        return cursor.moveToFirst() ? cursor.getString(0) : null;
                    }
                }).executeAsync(service));
        assertEquals(List.of("again"), read.results);
        assertEquals(1, (int) count(service).results.get(0));
    }

    @Test
    public void aFailedOpenIsRetriedOnceWithTheMigrateHook() throws Exception {
        NotesHelper helper = new NotesHelper();
        // With one planned failure, the first onUpgrade throws and the retry succeeds, giving two
        // creations. With two failures the retry also fails, the SQLCipher SQLException reaches
        // the handler, and no third attempt is made.
        helper.failuresLeft = 1;
        DatabaseService service = service(helper, "retry");
        assertTrue(Outcome.of(insert(service, 1, "kept")).complete);
        assertEquals(2, helper.creations);

        NotesHelper broken = new NotesHelper();
        broken.failuresLeft = 2;
        Outcome<Integer> failed = count(service(broken, "broken"));
        assertTrue(failed.error instanceof net.sqlcipher.SQLException);
        assertEquals(2, broken.creations);
    }

    @Test
    public void aFailingReadDeliversTheError() throws Exception {
        DatabaseService service = service(new NotesHelper(), "reads");
        // The query fails on the unknown table before getCount runs, so only the error is
        // delivered and no result is added.
        Outcome<Integer> outcome = Outcome.of(DatabaseReadJob.newBuilder(Integer.class)
                .addOperation(db -> DatabaseStatement.query(db, "SELECT nothing FROM nowhere").getCount())
                .executeAsync(service));
        assertTrue(outcome.error instanceof android.database.SQLException);
        assertTrue(outcome.results.isEmpty());
        // the database was closed and opens again for the next job
        assertEquals(0, (int) count(service).results.get(0));
    }

    @Test
    public void aFailingWriteRollsBackEveryOperation() throws Exception {
        DatabaseService service = service(new NotesHelper(), "writes");
        // The second INSERT reuses primary key 1 and fails. The first insert must be rolled back
        // with it, leaving zero rows and complete unset.
        Outcome<Void> outcome = Outcome.of(DatabaseWriteJob.builder()
                .addOperation(db -> db.execSQL("INSERT INTO note VALUES (1, 'one')"))
                .addOperation(db -> db.execSQL("INSERT INTO note VALUES (1, 'same id')"))
                .submit(service));
        assertTrue(outcome.error instanceof android.database.SQLException);
        assertFalse(outcome.complete);
        assertEquals(0, (int) count(service).results.get(0));
    }

    @Test
    public void clearsRowsAndRemovesKeysAndDatabases() throws Exception {
        DatabaseService first = service(new NotesHelper(), "alice");
        DatabaseService second = service(new NotesHelper(), "bob");
        Outcome.of(insert(first, 1, "a"));
        Outcome.of(insert(second, 2, "b"));
        // Database files are named by the access object's hashedKey, not by the plain name given
        // to the builder.
        File firstFile = context.getDatabasePath(first.getDatabaseAccess().hashedKey);
        File secondFile = context.getDatabasePath(second.getDatabaseAccess().hashedKey);
        assertTrue(firstFile.exists() && secondFile.exists());

        // prepareDatabase empties the table but keeps the file.
        assertTrue(Outcome.of(first.prepareDatabase()).complete);
        assertEquals(0, (int) count(first).results.get(0));
        assertTrue(firstFile.exists());

        // removeCurrentKey deletes only this service's file. removeAllKeys, called on the other
        // service, then deletes both files, including the one recreated by the insert of row 3,
        // and leaves the database preferences empty.
        assertTrue(Outcome.of(first.removeCurrentKey()).complete);
        assertFalse(firstFile.exists());
        assertTrue(secondFile.exists());

        Outcome.of(insert(first, 3, "c"));
        assertTrue(Outcome.of(second.removeAllKeys()).complete);
        assertFalse(firstFile.exists());
        assertFalse(secondFile.exists());
        assertTrue(context.getSharedPreferences("com.salesforce.android.database", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void withoutItsKeyNoDatabaseIsOpened() throws Exception {
        // With the AndroidKeyStore provider removed, the job must fail with IllegalStateException
        // and no database file may exist. The finally block reinstalls the in-memory provider.
        Security.removeProvider("AndroidKeyStore");
        try {
            DatabaseService service = service(new NotesHelper(), "nokey");
            assertTrue(count(service).error instanceof IllegalStateException);
            assertFalse(context.getDatabasePath(service.getDatabaseAccess().hashedKey).exists());
        } finally {
            InMemoryKeyStoreProvider.install();
        }
    }

    @Test
    public void eachUserGetsItsOwnDatabaseAndPassword() {
        // Different names give different hashed file keys, and the device key begins with the name
        // given to the builder.
        DatabaseAccess alice = service(new NotesHelper(), "alice").getDatabaseAccess();
        DatabaseAccess bob = service(new NotesHelper(), "bob").getDatabaseAccess();
        assertNotEquals(alice.hashedKey, bob.hashedKey);
        assertTrue(alice.deviceKey.startsWith("alice"));
    }
}
