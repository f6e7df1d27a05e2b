/*
 * Defines the string names used by migration code: type labels, column names and migration names.
 * All are compile-time constants, so callers compiled against them hold copies of the values and
 * must be recompiled when a value changes.
 */
package com.mibedex.pento.constants;

public class DBConstants {
    public static final String MIGRATION_TYPE_INTEGER = "integer";
    public static final String MIGRATION_TYPE_BOOL = "bool";
    /**
     * The VARCHAR constant holds "string", so code that matches type labels by value sees
     * "string", not "varchar".
     */
    public static final String MIGRATION_TYPE_VARCHAR = "string";
    public static final String MIGRATION_TYPE_LONG = "long";

    public static final String MIGRATION_COLUMN_URL = "url";
    public static final String MIGRATION_COLUMN_SYCN_STATE = "sync_state";
    public static final String MIGRATION_COLUMN_PIN_ID = "pin_id";

    public static final String MIGRATION_NAME_REPIN = "repin";
    public static final String MIGRATION_NAME_REPIN_OFFLINE = "repin_offline";
    public static final String MIGRATION_NAME_SUBSCRIPTION = "subscription";
    public static final String MIGRATION_NAME_TIMELINE = "timeline";
    public static final String MIGRATION_NAME_READ_LOG = "read_log";
    /**
     * The MINE_BOARDS name holds the value repin_boards, so the stored name differs from the field
     * name.
     */
    public static final String MIGRATION_NAME_MINE_BOARDS = "repin_boards";

    /**
     * Unlike the lowercase names above, these three values are their own field names in upper
     * case.
     */
    public static final String MIGRATION_NAME_SUBS_UNREAD = "MIGRATION_NAME_SUBS_UNREAD";
    public static final String MIGRATION_NAME_SUBS_PINS = "MIGRATION_NAME_SUBS_PINS";
    public static final String MIGRATION_NAME_SUBS_BOARDS = "MIGRATION_NAME_SUBS_BOARDS";

    public static final String MIGRATION_COLUMN_IS_SYNCING = "is_syncing";

    public static final String MIGRATION_COLUMN_IMAGE_DOWNLOADED = "image_downloaded";
    public static final String MIGRATION_COLUMN_BOARD_ID = "board_id";

    public static final String MIGRATION_COLUMN_IS_READ = "is_read";
    public static final String MIGRATION_COLUMN_CLICK = "click";
    public static final String MIGRATION_COLUMN_VISIBLE = "visible";
    public static final String MIGRATION_COLUMN_ID = "id";
    public static final String MIGRATION_COLUMN_TYPE = "type";
    public static final String MIGRATION_COLUMN_DATA_ID = "data_id";
    public static final String MIGRATION_COLUMN_UN_READ = "unread";
    public static final String MIGRATION_COLUMN_TEXT = "text";
    public static final String MIGRATION_COLUMN_TIME = "time";

}
