/*
 * Manages a single SQLite database, VoluteUpload.db, holding the UploadList and MyList tables
 * behind a process-wide singleton. The helper and database handle are static, so getInstance, open
 * and db(Context) all share them. Whichever call first finds the helper null creates it and opens
 * a writable database, and every query or modify method then uses that static handle. close
 * releases the helper so that the next open builds it again. Multi-column filters join each name
 * with " = ?" and "and", and values are bound in array order.
 */
package com.jalmeren.volute.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBManager {

    /**
     * Kept only so that open() can build the helper.
     */
    private Context mContext = null;

    private static SQLiteDatabase db = null;
    private static DatabaseHelper dbHelper = null;
    private static DBManager dbConn = null;

    /**
     * Raising DB_VERSION makes onUpgrade drop and recreate both tables.
     */
    private static final String DB_NAME = "VoluteUpload.db";
    private static final int DB_VERSION = 1;

    private DBManager(Context context) {
        super();
        mContext = context;
    }

    /**
     * Only the first caller's context is kept; contexts passed later are ignored.
     */
    public static DBManager getInstance(Context context) {
        if (dbConn == null) {
            dbConn = new DBManager(context);
        }
        return dbConn;
    }

    /**
     * Static access that needs no instance; it shares the same helper and handle as open().
     */
    public static SQLiteDatabase db(Context context) {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
            db = dbHelper.getWritableDatabase();
        }
        return db;
    }

    public void open() {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(mContext);
            db = dbHelper.getWritableDatabase();
        }
    }

    public void close() {
        // Only the helper is cleared. The db field keeps its old reference until the next open or
        // db call replaces it.
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS UploadList (id integer primary key autoincrement, " +
                    "userid varchar(100), " +
                    "path varchar(100), " +
                    "likes INTEGER, " +
                    "browse INTEGER, " +
                    "width INTEGER, " +
                    "height INTEGER, " +
                    "angle INTEGER, " +
                    "type INTEGER, " +
                    "progress INTEGER);"
            );
            db.execSQL("CREATE TABLE IF NOT EXISTS MyList (id integer primary key autoincrement, " +
                    "userid varchar(100), " +
                    "imgid varchar(100), " +
                    "img varchar(100), " +
                    "path varchar(100), " +
                    "imgurl varchar(100), " +
                    "likes INTEGER, " +
                    "pv INTEGER, " +
                    "comment_num INTEGER, " +
                    "share varchar(100), " +
                    "width INTEGER, " +
                    "height INTEGER, " +
                    "isliked INTEGER, " +
                    "date INTEGER);"
            );
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS UploadList");
            db.execSQL("DROP TABLE IF EXISTS MyList");
            onCreate(db);
        }
    }

    public  boolean insert(String table, String nullColumnHack, ContentValues initialValues) throws Exception {
        // SQLite returns the new row id, or -1 on failure, so a positive id means success.
        return db.insert(table, nullColumnHack, initialValues) > 0;
    }

    public boolean delete(String table, String whereName, int whereValue) throws Exception {
        // The value is placed in the clause as a number literal. For example, delete("MyList",
        // "id", 5) removes rows where id = 5.
        return db.delete(table, whereName + " = " + whereValue, null) > 0;
    }

    /**
     * Names {"userid","path"} give "userid = ? and path = ?", and whereValue must give one value
     * per name in the same order. Null names delete every row.
     */
    public boolean delete(String table, String[] whereName, String[]  whereValue) {
        StringBuffer where = null;
        if (whereName != null) {
            where = new StringBuffer();
            for (int i = 0; i < whereName.length; i++) {
                where.append(whereName[i]);
                where.append(" = ?");
                if (i != whereName.length - 1) {
                    where.append(" and ");
                }
            }
        }
        return db.delete(table, where == null?null:where.toString(), whereValue) > 0;
    }

    public boolean delete(String table, String where, String[] whereValue) {
        // Uses LIKE matching, so any wildcards must come from the caller's value.
        return db.delete(table, where + " LIKE ?", whereValue) > 0;
    }

    /**
     * Clears the whole table; the result is false when it was already empty.
     */
    public boolean delete(String table) {
        return db.delete(table, null, null) > 0;
    }

    /**
     * Returned cursors are left open for the caller to close.
     */
    public Cursor findAll(String table) throws Exception {
        return db.query(table, null, null, null, null, null, null);
    }

    public Cursor findAll(String table, String orderBy) throws Exception {
        return db.query(table, null, null, null, null, null, orderBy);
    }

    /**
     * Returns a one-row cursor holding the table's total row count.
     */
    public Cursor findPart(String table, String columns) throws Exception {
        return db.rawQuery("Select count(*) from " + table +" ", null);
    }

    public Cursor findById(String table, String whereName, int whereValue, String[] columns) throws Exception {
        return db.query(table, columns, whereName + " = " + whereValue, null, null, null, null);
    }

    public Cursor find(String table, String[] whereName, String[] whereValue,
                       String[] columns, String groupBy, String having) throws Exception {
        StringBuffer where = null;
        if (whereName != null) {
            where = new StringBuffer();
            for (int i = 0; i < whereName.length; i++) {
                where.append(whereName[i]);
                where.append(" = ?");
                if (i != whereName.length - 1) {
                    where.append(" and ");
                }
            }
        }
        // Runs as a DISTINCT query with the given groupBy and having, and with no ordering or
        // limit.
        return  db.query(true, table, columns, where == null?null:where.toString(), whereValue, null, null, groupBy, having);
    }


    public Cursor find(String table, String[] whereName, String[] whereValue) throws Exception {
        StringBuffer where = null;
        if (whereName != null) {
            where = new StringBuffer();
            for (int i = 0; i < whereName.length; i++) {
                where.append(whereName[i]);
                where.append(" = ?");
                if (i != whereName.length - 1) {
                    where.append(" and ");
                }
            }
        }
        // Builds the same clause as raw SQL; null names select every row.
        return db.rawQuery("select * from "+table+(where == null?"":" where "+where.toString()), whereValue);
    }

    public Cursor size(String table) throws Exception {
        return db.rawQuery("Select count(*) from " + table + ";", null);
    }

    public boolean update(String table, String[] whereName, String[] whereValue, ContentValues update) {
        // The clause starts empty, so null names leave no WHERE and every row is updated. The
        // result is true when at least one row changed.
        StringBuffer where = new StringBuffer();
        if (whereName != null) {
            for (int i = 0; i < whereName.length; i++) {
                where.append(whereName[i]);
                where.append(" = ?");
                if (i != whereName.length - 1) {
                    where.append(" and ");
                }
            }
        }
        return db.update(table, update, where.toString(), whereValue) > 0;
    }

    /**
     * Runs the given SQL as a query and returns its cursor.
     */
    public Cursor executeSql(String sql) {
        return db.rawQuery(sql, null);
    }

}
