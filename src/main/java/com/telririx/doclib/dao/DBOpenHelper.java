/*
 * A thin subclass of DaoMaster.OpenHelper that only forwards the context, database name and cursor
 * factory, leaving all schema work to the parent.
 */
package com.telririx.doclib.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库打开类：首次打开时由 DaoMaster.OpenHelper 建表（数据库版本 1）。
 * 本包其余实体、XxxDao、DaoMaster、DaoSession 由 greendao-generator 3.3.0 生成。
 */
public class DBOpenHelper extends DaoMaster.OpenHelper {

    public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }
}
