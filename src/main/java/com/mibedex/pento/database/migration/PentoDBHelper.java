package com.mibedex.pento.database.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mibedex.pento.database.migration.version.DBVersion1;
import com.mibedex.pento.utils.L;

/**
 * The app's single database. Its schema version is the number of migrations; a new install runs
 * them all, an upgrade runs those after the stored version, each in order.
 */
public class PentoDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "pento.db";

    private static PentoDBHelper mInstance;

    /**
     * Migration i brings the schema to version i + 1.
     */
    private static AbstractMigration[] createMigrations() {
        return new AbstractMigration[] {
                new DBVersion1()
        };
    }

    /**
     * The version is the number of migrations, so adding one to createMigrations raises the
     * version and triggers onUpgrade. One migration gives version 1.
     */
    private static final int DB_VERSION = createMigrations().length;

    /**
     * Called once from the Application before any dao is built.
     */
    public static void init(Context context) {
        // getInstance returns null until this has run.
        mInstance = new PentoDBHelper(context);
    }

    public static PentoDBHelper getInstance() {
        return mInstance;
    }

    private PentoDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new database runs every migration from index 0.
        migrate(db, 0, DB_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For example, a stored version of 1 and a new version of 3 runs migrations[1] and then
        // migrations[2].
        migrate(db, oldVersion, newVersion);
    }

    private void migrate(SQLiteDatabase db, int fromVersion, int toVersion) {
        AbstractMigration[] migrations = createMigrations();
        for (int version = fromVersion; version < toVersion; version++) {
            // Index version holds the step to version + 1, so toVersion must not exceed the array
            // length.
            AbstractMigration migration = migrations[version];
            migration.setDatabase(db);
            migration.up();
            L.d("database migrated to version " + (version + 1));
        }
    }
}
