// DAO for table "district" (entity District), in the form greenDAO 3 generates.
package com.draretec.voice.baselib.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.draretec.voice.baselib.models.District;

/**
 * Maps District rows to and from the columns in Properties order. The key type is Long while
 * District keeps an int id, so keys are widened on read (getKey) and narrowed back on insert
 * (updateKeyAfterInsert).
 */
public class DistrictDao extends AbstractDao<District, Long> {

    public static final String TABLENAME = "district";

    /**
     * Ordinals 0 to 3 are the column positions that readKey and readEntity add to the cursor
     * offset; only id is the primary key.
     */
    public static class Properties {
        public final static Property Id = new Property(0, int.class, "id", true, "id");
        public final static Property ProvinceId = new Property(1, int.class, "provinceId", false, "province_id");
        public final static Property ProvinceName = new Property(2, String.class, "provinceName", false, "province_name");
        public final static Property Name = new Property(3, String.class, "name", false, "name");
    }


    public DistrictDao(DaoConfig config) {
        super(config);
    }

    public DistrictDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * ifNotExists adds IF NOT EXISTS, so a second call on an existing table does nothing instead
     * of failing. id is the primary key and province_id is NOT NULL, while the two name columns
     * may hold NULL.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"district\" (" +
                "\"id\" INTEGER PRIMARY KEY NOT NULL ," +
                "\"province_id\" INTEGER NOT NULL ," +
                "\"province_name\" TEXT," +
                "\"name\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"district\"";
        db.execSQL(sql);
    }

    /**
     * Bind indexes 1 to 4 follow the column order of createTable. clearBindings comes first
     * because a statement may be reused across rows: a null provinceName or name is then left
     * unbound and stored as NULL, instead of keeping the previous row's string.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, District entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getProvinceId());

        String provinceName = entity.getProvinceName();
        if (provinceName != null) {
            stmt.bindString(3, provinceName);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for a plain SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, District entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getProvinceId());

        String provinceName = entity.getProvinceName();
        if (provinceName != null) {
            stmt.bindString(3, provinceName);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    /**
     * offset is the cursor index of the id column, and the other three follow it. Columns 2 and 3
     * go through isNull so that a NULL reads as null rather than as a string.
     */
    @Override
    public District readEntity(Cursor cursor, int offset) {
        District entity = new District(
            cursor.getInt(offset + 0),
            cursor.getInt(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, District entity, int offset) {
        entity.setId(cursor.getInt(offset + 0));
        entity.setProvinceId(cursor.getInt(offset + 1));
        entity.setProvinceName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }

    /**
     * The SQLite rowid is a long. It is narrowed to int for District, while the full long is
     * returned as the key. Because bindValues always binds id, the rowid equals the id the entity
     * already had.
     */
    @Override
    protected final Long updateKeyAfterInsert(District entity, long rowId) {
        entity.setId((int) rowId);
        return rowId;
    }

    /**
     * A null entity gives a null key; otherwise the int id is widened, so id 42 becomes key 42L.
     */
    @Override
    public Long getKey(District entity) {
        if(entity != null) {
            return (long) entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(District entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
