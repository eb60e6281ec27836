package com.meltalia.duanqu.index;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/*
 * 数据库，建表及升级脚本位于assets的schema/目录下：schema.sql 和 update[旧版本]_[新版本].sql。
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    private Context context;

    /**
     * The schema version is fixed at 8. Raising it makes onUpgrade run the update scripts between
     * the stored version and the new one.
     */
    public DatabaseHelper(Context context, String dbName) {
        super(context, dbName, null, 8);
        this.context = context;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Builds the whole schema from assets/schema/schema.sql. A fresh install runs no update
        // scripts.
        executeSqlFile(db, "schema.sql");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        if (newVersion > oldVersion) {
            // This runs only when the target version is exactly 6, and it runs before any update
            // script.
            if (newVersion == 6) { // 清空聊天记录
                db.delete("message", null, null);
                db.delete("message_list_last_update_time", null, null);
            }

            // 依次执行 update[版本]_[版本+1].sql
            if (oldVersion == 1) {
                // From version 1 the table is dropped and schema.sql is run again, so the loop
                // starts at i = 1 and skips update1_2.sql. For 1 to 8 it runs update2_3.sql
                // through update7_8.sql.
                db.execSQL("DROP TABLE IF EXISTS titles");
                executeSqlFile(db, "schema.sql");
                final int versionDifference = newVersion - oldVersion;
                for (int i = 1; i < versionDifference; i++) {
                    executeSqlFile(db, "update" + (oldVersion + i) + "_"
                            + (oldVersion + i + 1) + ".sql");
                }
            } else {
                final int versionDifference = newVersion - oldVersion;
                // One script runs per version step, in order. For 3 to 8 it runs update3_4.sql
                // through update7_8.sql.
                for (int i = 0; i < versionDifference; i++) {
                    executeSqlFile(db, "update" + (oldVersion + i) + "_"
                            + (oldVersion + i + 1) + ".sql");
                }
            }

            // Any install older than 8 has these four tables emptied after its scripts have run.
            if (oldVersion < 8) {
                // 清除所有趋势信息
                db.delete("dynamic_content", null, null);
                db.delete("group_content", null, null);
                db.delete("find_content", null, null);
                db.delete("side_content", null, null);
            }
        }
    }

    /**
     * Lines are joined with no separator. A statement is executed each time a trimmed line ends
     * with ';', and every ';' in it is removed first. Text after the last ';' is never executed. A
     * missing asset is skipped (no update script ships for a step); a read error throws, so the
     * open fails and the version is not updated.
     */
    private void executeSqlFile(SQLiteDatabase db, String fileName) {
        BufferedReader buffer = null;

        try {
            buffer = new BufferedReader(new InputStreamReader(context
                    .getAssets().open("schema/" + fileName)));

            String line = null;
            StringBuilder sql = new StringBuilder();

            while ((line = buffer.readLine()) != null) {
                sql.append(line);

                if (line.trim().endsWith(";")) {
                    db.execSQL(sql.toString().replace(";", ""));

                    sql = new StringBuilder();
                }
            }

        } catch (FileNotFoundException fnf) {
            // No script for this step.
        } catch (IOException ioe) {
            throw new RuntimeException("Cannot read schema/" + fileName, ioe);
        } finally {
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
