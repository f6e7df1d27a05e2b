/*
 * Each constant carries the SQL type word that MigrationColumn writes after a column name, spelled
 * the same as the constant.
 */
package com.mibedex.pento.database.migration;

public enum MigrationColumnType {
    INTEGER("INTEGER"), LONG("LONG"), TEXT("TEXT"),
    BOOLEAN("BOOLEAN");

    private String typeName;

    MigrationColumnType(String name) {
        this.typeName = name;
    }

    public String getTypeName() {
        return typeName;
    }
}
