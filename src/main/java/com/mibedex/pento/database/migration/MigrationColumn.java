/*
 * Describes one column for a migration and renders it as SQL text; sqlDefinition joins the name
 * and the type word, so ("time", LONG) gives "time LONG" for ALTER TABLE ADD COLUMN.
 */
package com.mibedex.pento.database.migration;

public class MigrationColumn {
    public String columnName;
    public MigrationColumnType columnType;
    
    public MigrationColumn(String columnName, MigrationColumnType columnType) {
        this.columnName = columnName;
        this.columnType = columnType;
    }
    
    public String sqlDefinition() {
        return String.format("%s %s", columnName, columnTypeDefinition());
    }
    
    public String columnTypeDefinition() {
        return String.format("%s", columnType.getTypeName());
    }
}
