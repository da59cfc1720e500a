// Opens the prepared districts database and only creates missing tables, never dropping the district data.
package com.draretec.voice.baselib.db;

import android.content.Context;
import android.util.Log;

import com.draretec.voice.baselib.db.gen.DaoMaster;

import org.greenrobot.greendao.database.Database;

public class DistrictOpenHelper extends DaoMaster.OpenHelper {

    public DistrictOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onCreate(Database db) {
        Log.i("greenDAO", "Creating missing tables for schema version " + DaoMaster.SCHEMA_VERSION);
        // With ifNotExists set to true, only tables that are absent get created, so a database
        // that already holds district rows keeps them.
        DaoMaster.createAllTables(db, true);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by creating missing tables");
        // Unlike DaoMaster.DevOpenHelper, which drops every table on upgrade, this keeps the
        // existing tables and their data and only adds new tables. Column changes to an existing
        // table are not applied.
        DaoMaster.createAllTables(db, true);
    }
}
