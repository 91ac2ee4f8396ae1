/*
 * Holds the CREATE TABLE IF NOT EXISTS statements for cache tables with composite keys, each built
 * once as a static string from a literal column list plus primary and foreign key clauses produced
 * by DatabaseStatement. The foreign keys tie the tables together: CaseRecord is the parent of
 * custom fields, feeds and feed elements, and CaseLayout and CaseLayoutField are the parents of
 * layout fields and pick list options.
 */
package com.salesforce.android.cases.core.internal.local;

import com.salesforce.android.database.DatabaseStatement;

/**
 * Database contract holding the create statements of the local cache tables.
 */
final class DbContract {

    /**
     * Empty holder, since the Community table is created by CommunityOperation.createTable.
     */
    static final class Community {}


    static final class Case {}

    static final class CaseCustomField {
        /**
         * Keyed on case and key together, so each case holds at most one value per custom field
         * key, and the same key can repeat across cases.
         */
        static final String createStatement = "CREATE TABLE IF NOT EXISTS CaseCustomField (case_id_fk TEXT NOT NULL, key TEXT NOT NULL, value TEXT, cached_on TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
                + DatabaseStatement.primaryKey("case_id_fk", "key") + ","
                + DatabaseStatement.foreignKey("case_id_fk")
                        .references("CaseRecord", "id") + ");";
    }

    static final class Actor {}

    static final class CaseFeed {
        /**
         * The key pairs the case with the community, so one case can have a separate cached feed,
         * with its own page URLs, for each community. community_id_fk is declared without NOT
         * NULL.
         */
        static final String createStatement = "CREATE TABLE IF NOT EXISTS CaseFeed (case_id_fk TEXT NOT NULL, community_id_fk TEXT, current_page_url TEXT, next_page_url TEXT, updates_url TEXT, cached_on TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
                + DatabaseStatement.primaryKey("case_id_fk", "community_id_fk") + ","
                + DatabaseStatement.foreignKey("case_id_fk")
                        .references("CaseRecord", "id") + ","
                + DatabaseStatement.foreignKey("community_id_fk")
                        .references("Community", "id") + ");";
    }


    static final class CaseFeedElement {
        /**
         * An element id is unique only within a case and community, so the same element cached
         * under two communities gives two rows. is_rich_text defaults to 0 when no value is
         * written.
         */
        static final String createStatement = "CREATE TABLE IF NOT EXISTS CaseFeedElement (id TEXT NOT NULL, case_id_fk TEXT NOT NULL, community_id_fk TEXT, actor_id_fk TEXT, type TEXT, body_text TEXT, is_rich_text INTEGER DEFAULT 0 NOT NULL,visibility TEXT, url TEXT, photo_url TEXT, created_on INTEGER, last_modified_on INTEGER, cached_on TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
                + DatabaseStatement.primaryKey("id", "case_id_fk", "community_id_fk") + ","
                + DatabaseStatement.foreignKey("case_id_fk")
                        .references("CaseRecord", "id") + ","
                + DatabaseStatement.foreignKey("community_id_fk")
                        .references("Community", "id") + ","
                + DatabaseStatement.foreignKey("actor_id_fk")
                        .references("Actor", "id") + ");";
    }

    static final class CaseLayout {}

    static final class CaseLayoutField {
        /**
         * The is_required, is_read_only and is_hidden flags are stored as integers defaulting to
         * 0, and a field name only has to be unique within one quick action layout.
         */
        static final String createStatement = "CREATE TABLE IF NOT EXISTS CaseLayoutField (case_layout_quick_action_name_fk TEXT NOT NULL, name TEXT NOT NULL, label TEXT, type TEXT, is_required INTEGER DEFAULT 0 NOT NULL,is_read_only INTEGER DEFAULT 0 NOT NULL,is_hidden INTEGER DEFAULT 0 NOT NULL,max_length INTEGER,default_value TEXT,cached_on TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"
                + DatabaseStatement.primaryKey("case_layout_quick_action_name_fk", "name") + ","
                + DatabaseStatement.foreignKey("case_layout_quick_action_name_fk")
                        .references("CaseLayout", "quickActionName") + ");";
    }

    static final class CaseLayoutPickListOption {
        /**
         * Label and value are both part of the key, so options are distinct per layout, field,
         * label and value combination. The field reference names only CaseLayoutField.name, not
         * the layout column with it.
         */
        static final String createStatement = "CREATE TABLE IF NOT EXISTS CaseLayoutPickListOption (case_layout_quick_action_name_fk TEXT NOT NULL, case_layout_field_name_fk TEXT NOT NULL, label TEXT, value TEXT, cached_on TIMESTAMP DEFAULT CURRENT_TIMESTAMP,"
                + DatabaseStatement.primaryKey("case_layout_quick_action_name_fk",
                        "case_layout_field_name_fk",
                        "label",
                        "value") + ","
                + DatabaseStatement.foreignKey("case_layout_quick_action_name_fk")
                        .references("CaseLayout", "quickActionName") + ","
                + DatabaseStatement.foreignKey("case_layout_field_name_fk")
                        .references("CaseLayoutField", "name") + ");";
    }

    /**
     * Empty holder, since the ListView table is created by ListViewOperation.createTable.
     */
    static final class ListView {}
}
