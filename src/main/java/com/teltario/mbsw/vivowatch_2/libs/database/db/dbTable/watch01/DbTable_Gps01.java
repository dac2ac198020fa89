/*
 * Holds only the GPS table name constant and has no other behavior.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch01;

public class DbTable_Gps01 {

    public static final String TABLE_NAME_GPS = "_TableName01_GPS";

    public DbTable_Gps01() { }
}
