/*
 * Creates and opens the local storiesMin.db database that keeps per-story user state: a reading
 * state, a favourite flag and a voted flag, each an integer column keyed by the story id in _id.
 * The Android framework calls onCreate the first time the file is opened and onUpgrade when the
 * version passed to the constructor is higher than the stored one.
 */
package ru.melvomex.goodapps1.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import np.NPFog;

public class StoriesStateDatabaseOpenHelper extends SQLiteOpenHelper {
    public static final String COLUMN_ID="_id";
    public static final String COLUMN_STATE="readingState";
    public static final String COLUMN_FAVOURITE="favourite";
    public static final String COLUMN_VOTED="voted";
    public static final String TABLE_STORIESMIN="StoriesMin";
    private static final String DATABASE_NAME = "storiesMin.db";
    private static final int DATABASE_VERSION = NPFog.d(14078015);
    /**
     * Every state column is NOT NULL DEFAULT(0), so inserting only an _id gives a row with all
     * three values at 0.
     */
    private static final String DATABASE_CREATE=
    "create table " +
            TABLE_STORIESMIN +
            "("+COLUMN_ID+" integer primary key, "+
            COLUMN_STATE+" integer NOT NULL DEFAULT(0), "+
            COLUMN_FAVOURITE+" integer NOT NULL DEFAULT(0),"+
            COLUMN_VOTED+" integer NOT NULL DEFAULT(0) );";

    public StoriesStateDatabaseOpenHelper(Context context) {
        // The schema version is 1; raising it makes onUpgrade run on existing installs.
        super(context, DATABASE_NAME, null, 1);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(StoriesStateDatabaseOpenHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to " + newVersion
                        + ", which will destroy all old data");
        // Dropping and recreating loses every saved reading, favourite and vote state; reusing
        // onCreate keeps the new table identical to DATABASE_CREATE.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STORIESMIN);
        onCreate(db);
    }
}
