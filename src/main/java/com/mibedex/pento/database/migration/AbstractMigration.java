package com.mibedex.pento.database.migration;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mibedex.pento.utils.L;

import java.util.List;

/**
 * Base for one schema step: setDatabase must be called before up or down, since every helper
 * writes through the stored database.
 */
public abstract class AbstractMigration {
    protected SQLiteDatabase database;

    /**
     * set the database the migration runs on
     * 
     * @param database
     */
    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * exec a single sql command
     * 
     * @param sql single sql command
     */
    protected void execSQL(String sql) {
        database.execSQL(sql);
    }

    /**
     * create a table with following columns
     * 
     * @param tableName table name
     * @param columns columns list
     */
    public void createTable(String tableName, List<MigrationColumn> columns) {
        createTable(tableName);

        for (MigrationColumn column : columns) {
            addColumn(column, tableName);
        }
    }

    /**
     * create a table
     * 
     * @param tableName table name
     */
    public void createTable(String tableName) {
        // Every table gets the surrogate key __id, which is separate from any "id" column a
        // migration adds later.
        String sql = String.format("CREATE TABLE IF NOT EXISTS %s (__id integer primary key autoincrement)", tableName);
        execSQL(sql);
    }

    /**
     * drop a table
     * 
     * @param tableName table name
     */
    public void dropTable(String tableName) {
        String sql = String.format("DROP TABLE IF EXISTS %s", tableName);
        execSQL(sql);
    }

    /**
     * add a column to table
     * 
     * @param column a MigrtionColumn object
     * @param tableName table name
     */
    public void addColumn(MigrationColumn column, String tableName) {
        // Each column is added by its own ALTER TABLE, so a table built from n columns runs n + 1
        // statements.
        String sql = String.format("ALTER TABLE %s ADD COLUMN %s", tableName, column.sqlDefinition());
        execSQL(sql);
        L.d("add column " + column.sqlDefinition());
    }

    /**
     * clear all data of the table
     * 
     * @param tableName table name
     */
    public void clearTableForName(String tableName) {
        String sql = String.format("DELETE FROM %s", tableName);
        execSQL(sql);
    }

    /**
     * create index to a table
     * 
     * @param column column name
     * @param tableName table name
     * @param unique is unique index or not
     */
    public void createIndex(String column, String tableName, boolean unique) {
        // The index name is table_column, so adding the same column to the same table twice fails
        // because the name already exists.
        String sql = String.format("CREATE %s INDEX %s_%s ON %s (%s)",
                unique ? "UNIQUE" : "", tableName, column, tableName, column);
        execSQL(sql);
    }

    /**
     * create combination index to a table
     * 
     * @param columns column list 
     * @param tableName table name
     * @param unique is unique index or not
     */
    public void createCombineIndex(List<String> columns, String tableName, boolean unique) {
        // For columns [a, b] on table t this builds the index name t_a_b over the list "a,b".
        String name1 = TextUtils.join("_", columns);
        String name2 = TextUtils.join(",", columns);

        String sql = String.format("CREATE %s INDEX %s_%s ON %s (%s)",
                unique ? "UNIQUE" : "", tableName, name1, tableName, name2);
        execSQL(sql);
    }

    /**
     * drop index
     * 
     * @param column column name
     * @param tableName table name
     */
    public void dropIndex(String column, String tableName) {
        String sql = String.format("DROP INDEX %s_%s", tableName, column);
        execSQL(sql);
    }
    
    /**
     * apply the migration.
     */
    public abstract void up();

    /**
     * revert the migration.
     */
    public abstract void down();
}
