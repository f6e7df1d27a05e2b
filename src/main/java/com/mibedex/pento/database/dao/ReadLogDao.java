/*
 * Stores and reads ReadLog rows in the read_log table through one writable SQLiteDatabase, which
 * the constructor takes from PentoDBHelper and every method then shares. Rows are inserted whole,
 * rewritten or removed by matching the id column, and read back with getAll; the column names used
 * here match those DBVersion1 adds.
 */
package com.mibedex.pento.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mibedex.pento.database.migration.PentoDBHelper;
import com.mibedex.pento.model.ReadLog;

import java.util.ArrayList;
import java.util.List;

public class ReadLogDao {
    SQLiteDatabase db;

    public ReadLogDao(){
        db = PentoDBHelper.getInstance().getWritableDatabase();
    }

    /**
     * insert returns -1 instead of throwing when a row fails, and that result is not checked, so a
     * failed row is dropped silently. The boolean click is stored as 1 or 0.
     */
    public void save(ReadLog readLog) {
        ContentValues values = new ContentValues();
        values.put("id", readLog.id);
        values.put("type", readLog.type);
        values.put("time", readLog.time);
        values.put("click", readLog.click);

        db.insert("read_log", null, values);
    }

    /**
     * Each row goes through its own insert with no surrounding transaction, so rows before a
     * failing one stay saved.
     */
    public void saveReadLogs(List<ReadLog> readlogs) {
        for (ReadLog readLog : readlogs) {
            save(readLog);
        }
    }

    /**
     * get all read logs
     * @return return ReadLog list
     */
    public List<ReadLog> getAll() {
        String[] columns = new String[] {
                "id",
                "type",
                "time",
                "click"
        };

        // There is no ORDER BY, so rows come back in whatever order SQLite returns; an empty table
        // yields an empty list.
        String sql = "SELECT " + TextUtils.join(",", columns) + " FROM read_log";

        Cursor cursor = db.rawQuery(sql, null);
        List<ReadLog> readLogs = new ArrayList<ReadLog>();
        while (cursor.moveToNext()) {
            ReadLog readLog = new ReadLog();
            readLog.id = cursor.getLong(cursor.getColumnIndex("id"));
            readLog.type = cursor.getString(cursor.getColumnIndex("type"));
            // click was written as 1 or 0, so any positive value reads back as true.
            readLog.click = cursor.getShort(cursor.getColumnIndex("click")) > 0 ? true : false;
            readLog.time = cursor.getLong(cursor.getColumnIndex("time"));
            readLogs.add(readLog);
        }
        cursor.close();
        return readLogs;
    }

    public void update(ReadLog readLog) {
        ContentValues values = new ContentValues();
        values.put("type", readLog.type);
        values.put("time", readLog.time);
        values.put("click", readLog.click);

        // Every row whose id column matches is changed; the id itself is never rewritten.
        db.update("read_log", values, "id=?", new String[] {"" + readLog.id});
    }

    public void clear() {
        String sql = "DELETE FROM read_log";
        db.execSQL(sql);
    }

    public void delete(ReadLog readLog) {
        db.delete("read_log", "id=?", new String[] {"" + readLog.id});
    }
}
