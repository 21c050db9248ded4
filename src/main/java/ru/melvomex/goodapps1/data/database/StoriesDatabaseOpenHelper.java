/*
 * Opens the SQLite database named "st", shipped with the app, through SQLiteAssetHelper at version
 * 24; setForcedUpgrade(24) makes an older installed copy be replaced by the asset on upgrade.
 */
package ru.melvomex.goodapps1.data.database;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import np.NPFog;

public class StoriesDatabaseOpenHelper extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "st";
    private static final int DATABASE_VERSION = NPFog.d(14077990);

    public StoriesDatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, 24);
        setForcedUpgrade(24);
    }
}
