/*
 * Caches support cases in an SQLCipher database and reads them back as model objects. Each nested
 * Read or Write class is one DatabaseReadJob or DatabaseWriteJob operation: it takes its ids and
 * data at construction and, in apply, calls the private static helpers below. Write helpers fill
 * ContentValues and upsert rows through DatabaseStatement.insertOrUpdate, matched on a primary or
 * composite key; query helpers run SELECTs and rebuild models from cursor columns. CaseRecord
 * holds one row per case, shared by the list, detail, hidden and last-read data; CaseCustomField,
 * CaseFeed, CaseFeedElement and Actor hold a case's extra fields, feed header, feed items and item
 * authors. createTables must run before any operation; the list, detail and feed reads throw
 * NoCachedResultsException when nothing is stored.
 */
package com.salesforce.android.cases.core.internal.local;

import android.content.ContentValues;
import android.database.Cursor;

import com.salesforce.android.cases.core.internal.model.CaseDetailRecordModel;
import com.salesforce.android.cases.core.internal.model.CaseFeedModel;
import com.salesforce.android.cases.core.internal.model.CaseListFeedRecordModel;
import com.salesforce.android.cases.core.internal.model.CaseListRecordModel;
import com.salesforce.android.cases.core.model.Actor;
import com.salesforce.android.cases.core.model.Body;
import com.salesforce.android.cases.core.model.CaseDetailRecord;
import com.salesforce.android.cases.core.model.CaseFeed;
import com.salesforce.android.cases.core.model.CaseListFeedRecord;
import com.salesforce.android.cases.core.model.CaseListRecord;
import com.salesforce.android.cases.core.model.Element;
import com.salesforce.android.cases.core.model.Photo;
import com.salesforce.android.cases.core.requests.CaseDetailRequest;
import com.salesforce.android.cases.core.requests.CaseFeedRequest;
import com.salesforce.android.database.DatabaseReadJob;
import com.salesforce.android.database.DatabaseStatement;
import com.salesforce.android.database.DatabaseUtil;
import com.salesforce.android.database.DatabaseWriteJob;
import com.salesforce.android.service.common.fetchsave.exceptions.NoCachedResultsException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Holds no state of its own; each operation carries only the values it was built with, and all SQL
 * lives in the shared static helpers.
 */
class CaseOperation {
    /**
     * Returns every cached CaseRecord row as a list record, newest last_modified_on first, and
     * reports an empty table as NoCachedResultsException rather than an empty list.
     */
    static class ReadCaseList implements DatabaseReadJob.Operation<List<CaseListRecord>> {
        @Override
        public List<CaseListRecord> apply(SQLiteDatabase db) throws ParseException {
            List<CaseListRecord> results = queryCaseList(db);
            // queryCaseList always returns an ArrayList, so in practice only the empty case
            // reaches the throw.
            if (results == null || results.isEmpty()) {
                throw new NoCachedResultsException();
            }
            return results;
        }
    }

	/**
	 * Upserts the is_hidden flag on the CaseRecord row whose id matches.
	 */
	static class WriteCaseHiddenStatus implements DatabaseWriteJob.Operation {
		private final String id;
		private final boolean hidden;

		WriteCaseHiddenStatus(String id, boolean hidden) {
			this.id = id;
			this.hidden = hidden;
		}

		@Override
		public void apply(SQLiteDatabase db) {
			writeHiddenStatus(db, id, hidden);
		}
	}

	/**
	 * Maps each CaseRecord id to its is_hidden flag; unlike the list read, an empty table yields
	 * an empty map, not an exception.
	 */
	static class ReadCaseHiddenStatus implements DatabaseReadJob.Operation<Map<String, Boolean>> {
		@Override
		public Map<String, Boolean> apply(SQLiteDatabase db) {
			return queryHiddenStatuses(db);
		}
	}

	/**
	 * Upserts last_read_on for one case, converting the date with DatabaseUtil.dateToMillis.
	 */
	static class WriteCaseLastReadDate implements DatabaseWriteJob.Operation {
		private final String id;
		private final Date lastRead;

		WriteCaseLastReadDate(String id, Date lastRead) {
			this.id = id;
			this.lastRead = lastRead;
		}

		@Override
		public void apply(SQLiteDatabase db) {
			writeLastReadDate(db, id, lastRead);
		}
	}

	/**
	 * Maps each CaseRecord id to its last_read_on date; returns an empty map when there are no
	 * rows.
	 */
	static class ReadCaseLastReadDates implements DatabaseReadJob.Operation<Map<String, Date>> {
		@Override
		public Map<String, Date> apply(SQLiteDatabase db) throws ParseException {
			return queryLastReadDates(db);
		}
	}

    /**
     * Writes the feed header first, then for each element its actor (when present) and the element
     * row, all keyed by the request's community and case ids.
     */
    static class WriteCaseFeed implements DatabaseWriteJob.Operation {
        private final String communityId;
        private final String caseId;
        private final CaseFeed feed;

	    /**
	     * Community id and case id together form the CaseFeed key and, with the element id, the
	     * CaseFeedElement key.
	     */
	    WriteCaseFeed(CaseFeedRequest request, CaseFeed feed) {
            communityId = request.getCommunityId();
            caseId = request.getCaseId();
            this.feed = feed;
	    }

        @Override
        public void apply(SQLiteDatabase db) {
            writeCaseFeed(db, communityId, caseId, feed);
            // An element with no actor gets no actor_id_fk, so the inner-join read in
            // queryFeedElements does not return it.
            for (Element element : feed.getElements()) {
                if ( element.getActor() != null) {
                    writeActor(db, element.getActor());
                }
                writeFeedElement(db, communityId, caseId, element);
            }
        }
    }

    /**
     * Reads the header and elements for one case; only the case id is used, so the community id
     * the feed was stored under is not matched.
     */
    static class ReadCaseFeed implements DatabaseReadJob.Operation<CaseFeed> {
        private final String caseId;

        ReadCaseFeed(CaseFeedRequest request) {
            caseId = request.getCaseId();
        }

        @Override
        public CaseFeed apply(SQLiteDatabase db) throws ParseException {
           // Null means no CaseFeed row for the case; an empty element list alone does not count
           // as missing.
           CaseFeed result = queryCaseFeed(db, caseId);

           if (result == null) {
               throw new NoCachedResultsException();
           }

           return result;
        }
    }

	/**
	 * Upserts each record into CaseRecord by id; nothing is deleted, so cases absent from this
	 * list stay cached until dropTables runs.
	 */
	static class WriteCaseList implements DatabaseWriteJob.Operation {
        private final List<CaseListRecord> records;

        WriteCaseList(List<CaseListRecord> records) {
            this.records = records;
        }

		@Override
		public void apply(SQLiteDatabase db) {
			for (CaseListRecord record : records) {
				writeListRecord(db, record);
			}
		}
	}

	/**
	 * Stores the case row and one CaseCustomField row per field entry; the id comes from the
	 * request, not from the record.
	 */
	static class WriteCaseDetail implements DatabaseWriteJob.Operation {
		private final String id;
		private final CaseDetailRecord record;

		WriteCaseDetail(CaseDetailRequest request, CaseDetailRecord record) {
			this.id = request.getCaseId();
			this.record = record;
		}

		@Override
		public void apply(SQLiteDatabase db) {
			writeCaseRecord(db, id, record);
			// Each field is upserted on (case id, key); keys no longer in the record are not
			// removed from the table.
			for (Map.Entry<String, String> entry : record.getFields().entrySet()) {
				writeCustomField(db, id, entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Rebuilds one case from its CaseRecord row plus its custom fields, throwing
	 * NoCachedResultsException when the row is missing.
	 */
	static class ReadCaseDetail implements DatabaseReadJob.Operation<CaseDetailRecord> {
		private final String caseId;

		ReadCaseDetail(CaseDetailRequest request) {
			this.caseId = request.getCaseId();
		}

		@Override
		public CaseDetailRecord apply(SQLiteDatabase db) throws ParseException {
			CaseDetailRecord detail = queryCaseDetail(db, caseId);

			if (detail == null) {
				throw new NoCachedResultsException();
			}

			return detail;
		}
	}

	/**
	 * IF NOT EXISTS lets this run on every open; CaseRecord and Actor are defined inline, the
	 * other three come from DbContract.
	 */
	static void createTables(SQLiteDatabase db) {
		// Flags are INTEGER columns defaulting to 0, dates are INTEGER columns filled from
		// dateToMillis, and cached_on is set by SQLite when a row is inserted.
		db.execSQL("CREATE TABLE IF NOT EXISTS CaseRecord (id TEXT NOT NULL PRIMARY KEY, case_number TEXT NOT NULL,subject TEXT,body TEXT,community_id TEXT,owner_id TEXT,is_read INTEGER DEFAULT 0 NOT NULL,last_read_on INTEGER,is_hidden INTEGER DEFAULT 0 NOT NULL,is_deleted INTEGER DEFAULT 0 NOT NULL,is_closed INTEGER DEFAULT 0 NOT NULL,closed_on INTEGER,is_escalated INTEGER DEFAULT 0 NOT NULL,contact_id TEXT,asset_id TEXT,feed_item_id TEXT,source_id TEXT,supplied_name TEXT,supplied_email TEXT,type TEXT,record_type_id TEXT,status TEXT,reason TEXT,priority TEXT,description TEXT,has_comments_unread_by_owner INTEGER DEFAULT 0 NOT NULL,has_self_service_comments INTEGER DEFAULT 0 NOT NULL,created_by TEXT,creator_name TEXT,creator_full_photo_url TEXT,creator_small_photo_url TEXT,created_on INTEGER,last_viewed_on INTEGER,last_referenced_on INTEGER,last_modified_by TEXT,last_modified_on INTEGER,cached_on TIMESTAMP DEFAULT CURRENT_TIMESTAMP);");
		db.execSQL(DbContract.CaseCustomField.createStatement);
		db.execSQL("CREATE TABLE IF NOT EXISTS Actor (id TEXT NOT NULL PRIMARY KEY, type TEXT, title TEXT, company_name TEXT, display_name TEXT, first_name TEXT, last_name TEXT, is_active INTEGER DEFAULT 0 NOT NULL,is_in_this_community INTEGER DEFAULT 0 NOT NULL,photo_url TEXT, photo_large_url TEXT, photo_small_url TEXT, photo_full_email_url TEXT, photo_standard_email_url TEXT, photo_version_id TEXT, cached_on TIMESTAMP DEFAULT CURRENT_TIMESTAMP);");
		db.execSQL(DbContract.CaseFeed.createStatement);
		db.execSQL(DbContract.CaseFeedElement.createStatement);
	}

	/**
	 * Calls DatabaseUtil.clearTable on the same five tables createTables makes; a table added
	 * there needs adding here too.
	 */
	static void dropTables(SQLiteDatabase db) {
		DatabaseUtil.clearTable(db, "CaseRecord");
		DatabaseUtil.clearTable(db, "CaseCustomField");
		DatabaseUtil.clearTable(db, "Actor");
		DatabaseUtil.clearTable(db, "CaseFeed");
		DatabaseUtil.clearTable(db, "CaseFeedElement");
	}

    /**
     * Upserts one Actor row keyed by its id; queryFeedElements later joins elements to it through
     * actor_id_fk.
     */
    private static void writeActor(SQLiteDatabase db, Actor actor) {
        ContentValues values = new ContentValues();
        values.put("id", actor.getId());
        values.put("type", actor.getType());
        values.put("title", actor.getTitle());
        values.put("company_name", actor.getFirstName());
        values.put("display_name", actor.getLastName());
        values.put("first_name", actor.getUsername());
        values.put("last_name", actor.getSubtitle());
        values.put("is_active", actor.isSystem());
        values.put("is_in_this_community", actor.isDeleted());
	    // With no photo the six photo columns are left out of the values rather than set to null.
	    if (actor.getPhoto() != null) {
		    values.put("photo_url", actor.getPhoto().getUrl());
		    values.put("photo_large_url", actor.getPhoto().getStandardUrl());
		    values.put("photo_small_url", actor.getPhoto().getThumbnailUrl());
		    values.put("photo_full_email_url", actor.getPhoto().getPhotoId());
		    values.put("photo_standard_email_url", actor.getPhoto().getSmallUrl());
		    values.put("photo_version_id", actor.getPhoto().getOriginalUrl());
	    }
        // The where clause is id = ? with the actor id as its only argument.
        DatabaseStatement.insertOrUpdate(db,
                "Actor",
                values,
                DatabaseStatement.placeholderAssignment("id"),
                actor.getId());
    }

	/**
	 * Upserts the detail fields into the same CaseRecord row the list write uses; is_read,
	 * is_hidden and last_read_on are not in these values.
	 */
	private static void writeCaseRecord(SQLiteDatabase db, String id, CaseDetailRecord record) {
		final String table = "CaseRecord";
		final ContentValues values = new ContentValues();
		values.put("id", id);                                            // id TEXT NOT NULL PRIMARY KEY
		// The row is shared with the case list: case_number holds the origin and created_on the
		// last-modified date, as the list reads them. The model's other fields have no column.
		values.put("case_number", record.getOrigin());                        // case_number TEXT NOT NULL
		values.put("owner_id", record.getOwnerId());                            // owner_id TEXT
		values.put("contact_id", record.getContactId());                      // contact_id TEXT
		values.put("status", record.getStatus());                                // status TEXT
		values.put("type", record.getType());                                  // type TEXT
		values.put("subject", record.getSubject());                            // subject TEXT
		values.put("priority", record.getPriority());                          // priority TEXT
		values.put("reason", record.getReason());                              // reason TEXT
		values.put("description", record.getDescription());        // description TEXT
		values.put("is_closed", record.isClosed());                      // is_closed INTEGER DEFAULT 0 NOT NULL
		// Dates go through DatabaseUtil.dateToMillis into INTEGER columns and come back via
		// DatabaseUtil.getDate.
		values.put("closed_on", DatabaseUtil.dateToMillis(record.getClosedDate()));                      // closed_on INTEGER
		values.put("is_escalated", record.isEscalated());                      // is_escalated INTEGER DEFAULT 0 NOT NULL
		values.put("created_on", DatabaseUtil.dateToMillis(record.getLastModifiedDate()));                    // created_on INTEGER
		DatabaseStatement.insertOrUpdate(db, table, values, DatabaseStatement.placeholderAssignment("id"), id);
	}

    /**
     * Upserts one custom field on the pair (case_id_fk, key): writing key "Severity" twice for
     * case "500A" matches the same row, so the table keeps only the last value for that pair.
     */
    private static void writeCustomField(SQLiteDatabase db, String caseId, String key, String value) {
        final String table = "CaseCustomField";
        final ContentValues values = new ContentValues();
        values.put("case_id_fk", caseId);
        values.put("key", key);
        values.put("value", value);
        DatabaseStatement.insertOrUpdate(db,
                table,
                values,
                DatabaseStatement.placeholderAssignment("case_id_fk") + " AND " + DatabaseStatement.placeholderAssignment("key"),
                caseId,
                key);
    }

    /**
     * Upserts one feed item on the triple (case, community, element id), so rewriting a feed
     * updates existing items instead of duplicating them.
     */
    private static void writeFeedElement(SQLiteDatabase db, String communityId, String caseId, Element
            element) {
        final String table = "CaseFeedElement";
        final ContentValues values = new ContentValues();
        values.put("case_id_fk", caseId);
        values.put("community_id_fk", communityId);

        // actor_id_fk is what the feed query joins on; without it the row is stored but not read
        // back.
        if (element.getActor() != null) {
            values.put("actor_id_fk", element.getActor().getId());
        }

        values.put("id", element.getId());
        values.put("type", element.getType());

        // Body columns are set only when the element has a body.
        if (element.getBody() != null) {
            values.put("body_text", element.getBody().getText());
            values.put("is_rich_text", element.getBody().isTruncated());
        }

        values.put("visibility", element.getVisibility());
        values.put("url", element.getUrl());
        values.put("photo_url", element.getElementUrl());
        values.put("created_on", DatabaseUtil.dateToMillis(element.getCreatedDate()));
        values.put("last_modified_on", DatabaseUtil.dateToMillis(element.getLastModifiedDate()));

        DatabaseStatement.insertOrUpdate(db,
                table,
                values,
                DatabaseStatement.placeholderAssignment("case_id_fk") + " AND " + DatabaseStatement
                        .placeholderAssignment("community_id_fk") + " AND " + DatabaseStatement
                        .placeholderAssignment("id"),
                caseId,
                communityId,
                element.getId());
    }

    /**
     * Upserts the single header row for a (case, community) pair; the elements are stored
     * separately by writeFeedElement.
     */
    private static void writeCaseFeed(SQLiteDatabase db, String communityId, String caseId, CaseFeed feed) {
        final String table = "CaseFeed";
        final ContentValues values = new ContentValues();
        values.put("case_id_fk", caseId);
        values.put("community_id_fk", communityId);
        values.put("current_page_url", feed.getId());
        values.put("next_page_url", feed.getName());
        values.put("updates_url", feed.getUrl());

        DatabaseStatement.insertOrUpdate(db,
                table,
                values,
                DatabaseStatement.placeholderAssignment("case_id_fk") + " AND " + DatabaseStatement
                        .placeholderAssignment("community_id_fk"),
                caseId,
                communityId);
    }

	/**
	 * Upserts the list fields into CaseRecord by id; buildListRecord reads back the same columns.
	 */
	private static void writeListRecord(SQLiteDatabase db, CaseListRecord record) {
		final String table = "CaseRecord";
		ContentValues cv = new ContentValues();
		cv.put("id", record.getId()); // id TEXT NOT NULL PRIMARY KEY
		cv.put("case_number", record.getOrigin());                 // case_number TEXT NOT NULL
		cv.put("subject", record.getSubject());                           // subject TEXT
		cv.put("created_on", DatabaseUtil.dateToMillis(record.getLastModifiedDate()));           // created_on INTEGER
		// last_modified_on also orders queryCaseList and is read back as the date of the list's
		// feed record in buildListFeedRecord.
		cv.put("last_modified_on", DatabaseUtil.dateToMillis(record.getClosedDate()));     // last_modified_on INTEGER
		// The column stores the opposite of isSelected (unread). An unread case is stored as
		// is_read 0, and buildListRecord negates it again when reading.
		cv.put("is_read", !record.isSelected());                     // is_read INTEGER DEFAULT 0 NOT NULL
		cv.put("is_hidden", record.isHidden());               // is_hidden INTEGER DEFAULT 0 NOT NULL
		// The feed record is optional; when absent, body and created_by are not in the values.
		CaseListFeedRecord feedRecord = record.getFeedRecord();
		if (feedRecord != null) {
			cv.put("body", feedRecord.getId());                         // body TEXT
			cv.put("created_by", feedRecord.getName());                   // created_by TEXT
		}
		DatabaseStatement.insertOrUpdate(db, table, cv, DatabaseStatement.placeholderAssignment("id"), record.getId());
	}

	/**
	 * Upserts only is_hidden; the key is the case id.
	 */
	private static void writeHiddenStatus(SQLiteDatabase db, String id, boolean hidden) {
		final String table = "CaseRecord";
		final ContentValues values = new ContentValues();
		values.put("is_hidden", hidden);
		DatabaseStatement.insertOrUpdate(db, table, values, DatabaseStatement.placeholderAssignment("id"), id);
	}

    /**
     * Upserts only last_read_on, stored through dateToMillis.
     */
    private static void writeLastReadDate(SQLiteDatabase db, String id, Date lastRead) {
        final String table = "CaseRecord";
        final ContentValues values = new ContentValues();
        values.put("last_read_on", DatabaseUtil.dateToMillis(lastRead));
        DatabaseStatement.insertOrUpdate(db, table, values, DatabaseStatement.placeholderAssignment("id"), id);
    }

	/**
	 * Builds a list record for every row, with no filter on is_hidden or is_deleted, ordered by
	 * last_modified_on descending.
	 */
	private static List<CaseListRecord> queryCaseList(SQLiteDatabase db) throws ParseException {
		List<CaseListRecord> records = new ArrayList<>();
		String query = "SELECT * FROM CaseRecord ORDER BY last_modified_on DESC;";

		try (Cursor cursor = DatabaseStatement.query(db, query)) {
			while (cursor.moveToNext()) {
				records.add(buildListRecord(cursor));
			}
		}
		return records;
	}

	/**
	 * Returns null when no CaseRecord row has the id; otherwise a detail record carrying that
	 * case's custom fields.
	 */
	private static CaseDetailRecord queryCaseDetail(SQLiteDatabase db, String id) throws ParseException {
		String query = "SELECT * FROM CaseRecord"
				+ " WHERE " + DatabaseStatement.placeholderAssignment("id") + ";";

		// Custom fields are read before the case cursor is opened, and are dropped when the row
		// turns out to be missing.
		Map<String, String> customFields = queryCustomFields(db, id);
		try (Cursor cursor = DatabaseStatement.query(db, query, id)) {
			if (cursor.getCount() == 0) {
				return null;
			}

			// id is the primary key, so the cursor holds at most one row and the first is the only
			// one.
			cursor.moveToFirst();
			return buildCaseDetailRecord(cursor, id, customFields);
		}
	}

    /**
     * Returns null when the case has no CaseFeed row; elements are read first and attached to the
     * header.
     */
    private static CaseFeed queryCaseFeed(SQLiteDatabase db, String id) throws ParseException {
        String query = "SELECT * FROM CaseFeed"
                + " WHERE " + DatabaseStatement.placeholderAssignment("case_id_fk") + ";";

        List<Element> elements = queryFeedElements(db, id);
        try (Cursor cursor = DatabaseStatement.query(db, query, id)) {
            if (cursor.getCount() == 0) {
                return null;
            }

            // Rows for the same case under other community ids can also match, and only the first
            // is used.
            cursor.moveToFirst();
            return buildCaseFeed(cursor, elements);
        }
    }

	/**
	 * Returns key to value for one case; the upsert key (case, key) keeps each key unique, so no
	 * entry overwrites another here.
	 */
	private static Map<String, String> queryCustomFields(SQLiteDatabase db, String id) {
		String query = "SELECT * FROM CaseCustomField"
				+ " WHERE " + DatabaseStatement.placeholderAssignment("case_id_fk") + ";";

		Map<String, String> customFields = new HashMap<>();
		try (Cursor cursor = DatabaseStatement.query(db, query, id)) {
			while (cursor.moveToNext()) {
				customFields.put(DatabaseUtil.getString(cursor, "key"), DatabaseUtil.getString(cursor, "value"));
			}
		}
		return customFields;
	}

    private static List<Element> queryFeedElements(SQLiteDatabase db, String caseId) throws ParseException {
	    // Feed elements joined with their actors, newest first
	    String query = "SELECT * FROM " +
			    DatabaseStatement.join("CaseFeedElement", "Actor") +
			    " WHERE " + DatabaseStatement.assignment(DatabaseStatement.qualify("CaseFeedElement", "actor_id_fk"), DatabaseStatement.qualify("Actor", "id")) +
			    " AND " + DatabaseStatement.placeholderAssignment(DatabaseStatement.qualify("CaseFeedElement", "case_id_fk")) +
			    " ORDER BY " + DatabaseStatement.qualify("CaseFeedElement", "created_on") + " DESC;";

        // Each result row holds the element's columns and its actor's, and yields one Element in
        // query order.
        List<Element> elements = new ArrayList<>();
        try (Cursor cursor = DatabaseStatement.query(db, query, caseId)) {
            while (cursor.moveToNext()) {
                // buildPhoto and buildActor take the last of a duplicated column name,
                // buildFeedElement the first, per columnIndex.
                Body body = buildBody(cursor);
                Actor actor = buildActor(cursor, buildPhoto(cursor));
                elements.add(buildFeedElement(cursor, actor, body));
            }
        }
        return elements;
    }

	/**
	 * Reads only id and is_hidden from every CaseRecord row into a HashMap, whose order is not
	 * kept.
	 */
	private static Map<String, Boolean> queryHiddenStatuses(SQLiteDatabase db) {
		String query = "SELECT " + DatabaseStatement.join("id", "is_hidden") + " FROM CaseRecord;";

		Map<String, Boolean> statuses = new HashMap<>();
		try (Cursor cursor = DatabaseStatement.query(db, query)) {
			while (cursor.moveToNext()) {
				statuses.put(DatabaseUtil.getString(cursor, "id"), DatabaseUtil.getBoolean(cursor, "is_hidden"));
			}
		}
		return statuses;
	}

	/**
	 * Reads only id and last_read_on from every CaseRecord row; each date comes from
	 * DatabaseUtil.getDate.
	 */
	private static Map<String, Date> queryLastReadDates(SQLiteDatabase db) throws ParseException {
		String query = "SELECT " + DatabaseStatement.join("id", "last_read_on") + " FROM CaseRecord;";

		Map<String, Date> read = new HashMap<>();
		try (Cursor cursor = DatabaseStatement.query(db, query)) {
			while (cursor.moveToNext()) {
				Date date = DatabaseUtil.getDate(cursor, "last_read_on");
				read.put(DatabaseUtil.getString(cursor, "id"), date);
			}
		}

		return read;
	}

    /**
     * Pairs body and created_by with last_modified_on, the same column buildListRecord passes as
     * its second date.
     */
    private static CaseListFeedRecord buildListFeedRecord(Cursor cursor) throws ParseException {
        return new CaseListFeedRecordModel(DatabaseUtil.getString(cursor, "body"), DatabaseUtil.getString(cursor, "created_by"), DatabaseUtil.getDate(cursor, "last_modified_on"));
    }

    /**
     * Always attaches a feed record, even when body and created_by were never written for the row.
     */
    private static CaseListRecord buildListRecord(Cursor cursor) throws ParseException {
        return new CaseListRecordModel(
                DatabaseUtil.getString(cursor, "subject"),
                DatabaseUtil.getString(cursor, "id"),
                DatabaseUtil.getString(cursor, "case_number"),
                DatabaseUtil.getDate(cursor, "created_on"),
                DatabaseUtil.getDate(cursor, "last_modified_on"),
                !DatabaseUtil.getBoolean(cursor, "is_read"),
                DatabaseUtil.getBoolean(cursor, "is_hidden"),
                buildListFeedRecord(cursor));
    }

    /**
     * Takes the header columns from the current CaseFeed row and attaches the element list built
     * beforehand.
     */
    private static CaseFeed buildCaseFeed(Cursor cursor, List<Element> elements) {
        return new CaseFeedModel(
                DatabaseUtil.getString(cursor, "current_page_url"),
                DatabaseUtil.getString(cursor, "next_page_url"),
                DatabaseUtil.getString(cursor, "updates_url"),
                elements
            );
    }

    /**
     * id, type and photo_url exist in both joined tables, so they are read by first position to
     * get the element's values; the other columns here exist only in CaseFeedElement.
     */
    private static Element buildFeedElement(Cursor cursor, Actor actor, Body body) throws
            ParseException {
        return new CaseFeedModel.ElementModel(
                cursor.getString(columnIndex(cursor, "id", false)),
                cursor.getString(columnIndex(cursor, "type", false)),
                body,
                actor,
                DatabaseUtil.getString(cursor, "visibility"),
                cursor.getString(columnIndex(cursor, "photo_url", false)),
                DatabaseUtil.getString(cursor, "url"),
                DatabaseUtil.getDate(cursor, "created_on"),
                DatabaseUtil.getDate(cursor, "last_modified_on")
        );
    }

    private static Body buildBody(Cursor cursor) {
        return new CaseFeedModel.BodyModel(
           DatabaseUtil.getString(cursor, "body_text"),
           DatabaseUtil.getBoolean(cursor, "is_rich_text")
        );
    }

    /**
     * id and type are read by last position to get the actor's values; the remaining columns exist
     * only in Actor.
     */
    private static Actor buildActor(Cursor cursor, Photo photo) {
        return new CaseFeedModel.ActorModel(
                cursor.getString(columnIndex(cursor, "id", true)),
                DatabaseUtil.getString(cursor, "first_name"),
                DatabaseUtil.getString(cursor, "last_name"),
                DatabaseUtil.getString(cursor, "display_name"),
                DatabaseUtil.getString(cursor, "title"),
                DatabaseUtil.getString(cursor, "company_name"),
                photo,
                cursor.getString(columnIndex(cursor, "type", true)),
                DatabaseUtil.getBoolean(cursor, "is_active"),
                DatabaseUtil.getBoolean(cursor, "is_in_this_community")
        );
    }

    /**
     * Fills only the model fields that writeCaseRecord stores; every other field is null or false,
     * and the id is the caller's rather than the column's.
     */
    private static CaseDetailRecord buildCaseDetailRecord(Cursor cursor, String id, Map<String, String> customFields) throws ParseException {
        return new CaseDetailRecordModel(
                id,
                false,
                DatabaseUtil.getString(cursor, "owner_id"),
                null,
                null,
                null,
                null,
                DatabaseUtil.getString(cursor, "contact_id"),
                DatabaseUtil.getString(cursor, "case_number"),
                DatabaseUtil.getString(cursor, "status"),
                DatabaseUtil.getString(cursor, "type"),
                DatabaseUtil.getString(cursor, "subject"),
                DatabaseUtil.getString(cursor, "priority"),
                DatabaseUtil.getString(cursor, "reason"),
                null,
                null,
                DatabaseUtil.getString(cursor, "description"),
                DatabaseUtil.getBoolean(cursor, "is_closed"),
                null,
                DatabaseUtil.getBoolean(cursor, "is_escalated"),
                false,
                false,
                null,
                DatabaseUtil.getDate(cursor, "created_on"),
                null,
                DatabaseUtil.getDate(cursor, "closed_on"),
                null,
                null,
                null,
                null,
                null,
                null,
                customFields);
    }

    /**
     * Takes photo_url by last position, the actor's copy; the other photo columns exist only in
     * Actor.
     */
    private static Photo buildPhoto(Cursor cursor) {
	    return new CaseFeedModel.PhotoModel(DatabaseUtil.getString(cursor, "photo_full_email_url"),
			    DatabaseUtil.getString(cursor, "photo_large_url"),
			    DatabaseUtil.getString(cursor, "photo_version_id"),
			    DatabaseUtil.getString(cursor, "photo_small_url"),
			    DatabaseUtil.getString(cursor, "photo_standard_email_url"),
			    cursor.getString(columnIndex(cursor, "photo_url", true)));
    }

    /**
     * The feed query selects CaseFeedElement's columns, then Actor's, and both tables have id,
     * type and photo_url: the element's is the first of a name, the actor's the last.
     */
    private static int columnIndex(Cursor cursor, String column, boolean last) {
        // Returns -1 when no column has the name; with last false the loop stops at the first
        // match. For names [id, type, body_text, id, type], "id" gives 0 with last false and 3
        // with last true.
        String[] names = cursor.getColumnNames();
        int index = -1;
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(column)) {
                index = i;
                if (!last) {
                    break;
                }
            }
        }
        return index;
    }
}
