/*
 * Maps CustomField objects to the two-column CUSTOM_FIELD table for greenDAO. createTable and
 * dropTable manage the table, the bindValues pair writes Id and name to a statement, and
 * readEntity and readKey read them back from a cursor at a given offset. It keeps no session and
 * does not override attachEntity, since CustomField has no relations to resolve.
 * CustomFieldAssignment reaches it through the session's getCustomFieldDao and load.
 */
package de.dorlatix.picturenotes;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CUSTOM_FIELD".
 */
public class CustomFieldDao extends AbstractDao<CustomField, Long> {

    public static final String TABLENAME = "CUSTOM_FIELD";

    /**
     * Properties of entity CustomField.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and 1 are the cursor offsets; the statement indexes are 1 and 2.
         */
        public final static Property Id = new Property(0, Long.class, "Id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
    }


    /**
     * The session only goes to the superclass, because no entity of this type needs it.
     */
    public CustomFieldDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from reusing the id of a deleted field for a new one.
        db.execSQL("CREATE TABLE " + constraint + "\"CUSTOM_FIELD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: Id
                "\"NAME\" TEXT);"); // 1: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CUSTOM_FIELD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CustomField entity) {
        // Clearing first leaves a null name as NULL instead of the previous entity's bound name,
        // because the statement is reused.
        stmt.clearBindings();
 
        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CustomField entity) {
        // Same binding for a plain Android SQLiteStatement; keep both overloads in step.
        stmt.clearBindings();
 
        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at offset + 0, the first column of this entity in the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CustomField readEntity(Cursor cursor, int offset) {
        // With offset 2, for example, Id comes from column 2 and name from column 3; NULL columns
        // give null fields.
        CustomField entity = new CustomField( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // name
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CustomField entity, int offset) {
        // Overwrites an existing instance in place, so every reference to it sees the reloaded
        // name.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(CustomField entity, long rowId) {
        // SQLite's rowid equals the INTEGER PRIMARY KEY _id, so it becomes the new Id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CustomField entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(CustomField entity) {
        // A null Id means the field has not been stored yet; a null entity is not allowed here.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
