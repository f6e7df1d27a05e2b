/*
 * First schema migration: up creates read_log, which starts with an autoincrement __id primary
 * key, then adds id, type, time and click with one ALTER TABLE each, in list order; down drops the
 * table. setDatabase must be called before either, because every statement runs on that field.
 */
package com.mibedex.pento.database.migration.version;

import com.mibedex.pento.database.migration.AbstractMigration;
import com.mibedex.pento.database.migration.MigrationColumn;
import com.mibedex.pento.database.migration.MigrationColumnType;

import java.util.ArrayList;
import java.util.List;

public class DBVersion1 extends AbstractMigration {

    @Override
    public void up() {
        List<MigrationColumn> columns = new ArrayList<MigrationColumn>();
        MigrationColumn columnId = new MigrationColumn("id", MigrationColumnType.LONG);
        columns.add(columnId);

        MigrationColumn columnType = new MigrationColumn("type", MigrationColumnType.TEXT);
        columns.add(columnType);

        MigrationColumn columnTime = new MigrationColumn("time", MigrationColumnType.LONG);
        columns.add(columnTime);

        MigrationColumn columnClick = new MigrationColumn("click", MigrationColumnType.BOOLEAN);
        columns.add(columnClick);
        createTable("read_log", columns);
    }

    @Override
    public void down() {
        dropTable("read_log");
    }
}
