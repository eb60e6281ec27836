/*
 * Thin wrappers over one SQLiteDatabase for the stores that extend this class, such as
 * GroupListTimeStore, LoginStateStore and SyncTimeStore. Every query, write and transaction call
 * passes straight to the database opened in the constructor. Each Cursor returned must be closed
 * by the caller, as the stores here do after reading.
 */
package com.meltalia.duanqu.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meltalia.duanqu.index.DatabaseHelper;

/**
 * Base of the local caches. Each instance opens the app's database (created from
 * assets/schema/schema.sql by DatabaseHelper) and keeps it open until close().
 */
public class BaseCache {

    /**
     * The file name given to DatabaseHelper, so every cache instance opens the same database file.
     */
    public static final String DATABASE_NAME = "duanqu.db";

    private final Context context;

    private final DatabaseHelper helper;

    private final SQLiteDatabase db;

    public BaseCache(Context context) {
        this.context = context;
        helper = new DatabaseHelper(context, DATABASE_NAME);
        // The database is opened in the constructor, so building any store does disk work at once;
        // getWritableDatabase throws if the file cannot be opened.
        db = helper.getWritableDatabase();
    }

    public final Context getContext() {
        return context;
    }

    public final Cursor query(String table, String[] columns, String selection, String[] selectionArgs) {
        // Passes no groupBy, having or orderBy, so rows come back in whatever order SQLite returns
        // them.
        return db.query(table, columns, selection, selectionArgs, null, null, null);
    }

    public final Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String orderBy) {
        return db.query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

    public final Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public final long insert(String table, ContentValues values) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails rather than
        // throwing.
        return db.insert(table, null, values);
    }

    public final int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // Returns the number of rows changed; a null whereClause changes every row, which
        // LoginStateStore uses to update its single user row.
        return db.update(table, values, whereClause, whereArgs);
    }

    public final int delete(String table, String whereClause, String[] whereArgs) {
        // Returns the number of rows removed; a null whereClause clears the whole table, as the
        // single-row stores do before each insert.
        return db.delete(table, whereClause, whereArgs);
    }

    public final void beginTransaction() {
        db.beginTransaction();
    }

    public final void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    /**
     * Commits only if setTransactionSuccessful was called after beginTransaction, otherwise rolls
     * back.
     */
    public final void endTransaction() {
        db.endTransaction();
    }

    /**
     * Closing the helper closes the database, so this instance must not be used afterwards.
     */
    public void close() {
        helper.close();
    }
}
