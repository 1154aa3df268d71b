/*
 * Reads and writes the favoriteinfo table through an SQLiteDatabase handed in by the
 * package-private constructor. insert turns a DBFavorite into column values and stores the new row
 * id back on the bean, queryAll rebuilds beans from the id and name columns, and delete removes
 * one row by id. Only the name is taken from the bean; the reserve columns are filled with fixed
 * placeholders.
 */
package com.ixnomex.dinox.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ixnomex.dinox.database.bean.DBFavorite;

import java.util.ArrayList;

public class FavoriteTable {

    public static final String   TABLE_NAME               = "favoriteinfo";

    public static final String   ID                       = "nFavoriteID";

    public static final String   FAVORITENAME             = "chFavoriteName";

    public static final String   RESERVE1                 = "nReserve1";
    public static final String   RESERVE2                 = "nReserve2";
    public static final String   RESERVECHAR1             = "chReserve1";
    public static final String   RESERVECHAR2             = "chReserve2";

    /**
     * Column order here fixes the cursor indexes queryAll reads: index 0 is the id and index 1 the
     * name, so reordering this array changes what those getLong and getString calls return.
     */
    private String[]             mTableHeader             = { ID, FAVORITENAME, RESERVE1, RESERVE2,
            RESERVECHAR1, RESERVECHAR2 };

    private SQLiteDatabase       mDb                      = null;

    FavoriteTable(SQLiteDatabase db) {
        this.mDb = db;
    }

    public long insert(DBFavorite favorite) {

        ContentValues initialValues = createFavoriteDbValues(favorite);

        // Stays -1 if insert throws, and setDBId is skipped then; SQLiteDatabase.insert also
        // returns -1 on its own failure, in which case -1 is written to the bean.
        long id = -1;
        try {
            id = mDb.insert(TABLE_NAME, null, initialValues);
            favorite.setDBId(id);

        } catch (Exception e) {
            e.printStackTrace();

        }

        return id;
    }

    private ContentValues createFavoriteDbValues(DBFavorite favorite) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(FAVORITENAME, favorite.getName());
        initialValues.put(RESERVE1, 0);
        initialValues.put(RESERVE2, 0);
        initialValues.put(RESERVECHAR1, "");
        initialValues.put(RESERVECHAR2, "");
        return initialValues;
    }

    public ArrayList<DBFavorite> queryAll() {
        Cursor dbCursor = null;
        try {
            dbCursor = mDb.query(TABLE_NAME, mTableHeader, null, null, null, null, null);

            if (null == dbCursor) {
                return null;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            return null;
        }

        // Created before the cursor is walked, so an empty table yields an empty list, while a
        // failed query yields null.
        ArrayList<DBFavorite> mFavoriteList = new ArrayList<DBFavorite>();

        if (dbCursor.moveToFirst()) {

            do {
                DBFavorite item = new DBFavorite();

                Long id = dbCursor.getLong(0);
                String name = dbCursor.getString(1);

                item.setDBId(id);
                item.setName(name);

                mFavoriteList.add(item);
            } while (dbCursor.moveToNext());
        }

        dbCursor.close();

        return mFavoriteList;
    }

    public boolean delete(long id) {

        boolean isSuccess = false;
        int row = -1;
        try {
            row = mDb.delete(TABLE_NAME, ID + "=" + id, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only a delete that removed at least one row counts as success; a missing id or a thrown
        // exception both leave false.
        if (row > 0) {
            isSuccess = true;

        }

        return isSuccess;
    }

}
