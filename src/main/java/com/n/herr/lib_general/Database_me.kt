/*
 * Manages one SQLite table with name, unit, date and picture columns keyed by an integer _ID. The
 * save method updates or inserts by _ID, getData passes rows newest-first to a callback, and
 * removeRow deletes by a where clause. Each of these opens its own database and closes it before
 * returning, so callers never hold a handle. On upgrade, checkColumnExist and addCulmn add the
 * date column when it is missing.
 */
package com.n.herr.lib_general

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The database name and version come from the companion object and are read when the helper is
 * constructed.
 */
class Database_me(val context:Context): SQLiteOpenHelper(context, nameDB, null,Database_me.version){
    object TableA{
        val table:String = "tableA"
        val name:String = "name"
        val unit: String = "unit"
        val date: String = "date"
        val picture: String = "picture"
    }


    override fun onCreate(db: SQLiteDatabase?) {
        // The table is created only when sqlite_master has no table of that name.
        if (!checkExistTable(db!!, TableA.table)) {
            db.execSQL("CREATE TABLE ${TableA.table}(_ID INTEGER PRIMARY KEY,${TableA.name} TEXT, ${TableA.unit} REAL, ${TableA.date} INTEGER, ${TableA.picture} BLOB)")
        }
    }
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

        // This holds for every version number from 1 up.
        if (newVersion >= 1) {
            if (!checkColumnExist(db, TableA.table, TableA.date)) {
                addCulmn(db, TableA.table, TableA.date, "REAL")
            }
        }
    }

    fun checkColumnExist(db: SQLiteDatabase?,table:String, checkCol: String): Boolean {
        // All rows are selected only so the cursor reports the column names, and the cursor is
        // closed right away.
        val cursor = db?.rawQuery("SELECT * From $table", null)
        val columnNames = cursor?.columnNames
        cursor?.close()
        val columnList = columnNames?.indexOf(checkCol)
        // indexOf gives -1 for a missing column, and the `!!` throws when db was null.
        return columnList!! > -1
    }
    fun checkExistTable(db: SQLiteDatabase, tablename: String): Boolean {
        val c = db.rawQuery("SELECT name  FROM sqlite_master WHERE type='table' AND name=?;", arrayOf(tablename))
        // The `use` call closes the cursor, and a count above 0 means a table row with that name
        // exists.
        return c.use { it.count > 0 }
    }
    /**
     * The `were` value is passed as a raw where clause with no arguments, and a null clause would
     * delete every row.
     */
    fun removeRow(table:String,were:String,){val db = writableDatabase;db.delete(table,were,null);db.close()}
    fun addCulmn(db: SQLiteDatabase?, table:String, colName: String, type: String) {
        db?.execSQL("ALTER TABLE $table ADD $colName $type")
    }

    companion object{
        var nameDB="YOUR_DB_NAME"
            private set
        var  version=1
            private  set
    }

    // Updates the row with this _ID, or inserts it when none was updated
    fun save(table:String, id:Long, content:ContentValues):Long{
        var id=id
        val db = writableDatabase;
        // update returns the number of rows changed; for example, id 5 with no matching row gives
        // 0, so the code falls through to insert.
        var up=db.update(table,content,"_ID ='$id'",null);
        if(up<1){
            // The return value is the new row id from insert, or -1 if the insert fails.
            id= db.insert(table,null,content);
        }
        db.close();
        return id
    }


    data class A(
            var name:String,
            var id:Long?=null,
            var unit:Float?=null,
            var date:Long?=null,
            var piture:ByteArray?=null
    )
    /**
     * `f` is called once per row with the cursor already positioned, and the cursor is closed
     * right after the last call.
     */
    fun getData(table:String,f:(Cursor)->Unit,):Unit{
        val db = readableDatabase
        val c=db.rawQuery("SELECT * FROM $table ORDER BY _ID DESC", null);
        /**
         * An empty result skips the do-while, which would otherwise call `f` once on an
         * unpositioned cursor.
         */
        if(c.count>0){
            c.moveToFirst()
            do {
                f(c)
            }while(c.moveToNext())
        }
        c.close();db.close();
    }













}
