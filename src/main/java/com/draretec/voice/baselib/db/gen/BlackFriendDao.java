// DAO for table "black_friend" (entity BlackFriend), in the form greenDAO 3 generates.
package com.draretec.voice.baselib.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.draretec.voice.baselib.models.BlackFriend;

/**
 * Maps black_friend rows to BlackFriend entities keyed by the autoincremented id.
 */
public class BlackFriendDao extends AbstractDao<BlackFriend, Long> {

    public static final String TABLENAME = "black_friend";

    /**
     * Each Property's ordinal, 0 to 2, is its column offset in readEntity and its bind position
     * minus one in bindValues.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
        /**
         * A primitive long, hence NOT NULL in the table and read without a null check.
         */
        public final static Property Time = new Property(2, long.class, "time", false, "time");
    }


    public BlackFriendDao(DaoConfig config) {
        super(config);
    }

    public BlackFriendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set to true the statement becomes CREATE TABLE IF NOT EXISTS, the form
        // DistrictOpenHelper relies on to add only missing tables.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"black_friend\" (" +
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"name\" TEXT," +
                "\"time\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"black_friend\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BlackFriend entity) {
        // Statements are reused, so clearing comes first. A null id or name then stays unbound and
        // is written as NULL, and with a null id SQLite assigns the next id.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // time is always bound, because it cannot be null.
        stmt.bindLong(3, entity.getTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BlackFriend entity) {
        // Same binding for the platform SQLiteStatement; the two overloads must stay in step with
        // each other and with the columns.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the columns need not begin
        // at 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public BlackFriend readEntity(Cursor cursor, int offset) {
        // The argument order must match the Properties ordinals: id at offset, name at offset + 1,
        // time at offset + 2.
        BlackFriend entity = new BlackFriend(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.getLong(offset + 2)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BlackFriend entity, int offset) {
        // Fills an existing entity in place instead of creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTime(cursor.getLong(offset + 2));
     }

    @Override
    protected final Long updateKeyAfterInsert(BlackFriend entity, long rowId) {
        // After an insert with a null id, the row id SQLite assigned, for example 42, becomes the
        // entity's id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BlackFriend entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BlackFriend entity) {
        // Unlike getKey, this dereferences the entity, so a null entity throws.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
