/*
 * Maps Category objects to the three-column CATEGORY table for greenDAO. createTable and dropTable
 * manage the table; the bindValues pair writes an entity's fields into a prepared statement; the
 * readEntity pair and readKey read them back from a cursor. attachEntity hands each loaded or
 * inserted Category the session, so its lazy getChildren and getPictures can run.
 * _queryCategory_Children answers getChildren with one compiled query that is built on first use
 * and given a new parameter on each call.
 */
package de.dorlatix.picturenotes;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "CATEGORY".
 */
public class CategoryDao extends AbstractDao<Category, Long> {

    public static final String TABLENAME = "CATEGORY";

    /**
     * Properties of entity Category.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals 0 to 2 are the cursor offsets read in readEntity and are one less than the
         * statement indexes used in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "Id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property ParentId = new Property(2, Long.class, "parentId", false, "PARENT_ID");
    }

    /**
     * Kept so attachEntity can pass the session on to each Category; the superclass receives the
     * same session in the constructor.
     */
    private DaoSession daoSession;


    public CategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement gets "IF NOT EXISTS ", so running it against an
        // existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // A NULL PARENT_ID marks a root category.
        db.execSQL("CREATE TABLE " + constraint + "\"CATEGORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: Id
                "\"NAME\" TEXT," + // 1: name
                "\"PARENT_ID\" INTEGER);"); // 2: parentId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CATEGORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Category entity) {
        // The statement is reused across entities, so its bindings are cleared first. A null field
        // then stays unbound and is written as NULL. For example, a root category with a null
        // parentId bound after a category with parentId 7 would otherwise still get 7.
        stmt.clearBindings();
 
        Long Id = entity.getId();
        if (Id != null) {
            // Statement indexes start at 1, so Id, name and parentId go to 1, 2 and 3 in CREATE
            // TABLE column order. A null Id stays NULL, and SQLite then assigns the next
            // AUTOINCREMENT value on insert.
            stmt.bindLong(1, Id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(3, parentId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Category entity) {
        // Same binding as the DatabaseStatement overload, but for a plain Android SQLiteStatement.
        // Both must change together when a column is added.
        stmt.clearBindings();
 
        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(3, parentId);
        }
    }

    @Override
    protected final void attachEntity(Category entity) {
        super.attachEntity(entity);
        // Without this session the entity's getChildren, getPictures, delete and update throw
        // DaoException.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the first column of this entity in the cursor row. It is above zero when the
        // row also carries other entities' columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Category readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal; for example, offset 3 reads Id from 3,
        // name from 4 and parentId from 5. SQL NULL becomes a null field, so a NULL PARENT_ID
        // gives a root category.
        Category entity = new Category( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // parentId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Category entity, int offset) {
        // Overwrites an existing instance in place, so every reference to that object sees the
        // reloaded values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setParentId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Category entity, long rowId) {
        // For an INTEGER PRIMARY KEY column SQLite's rowid is the _id value itself, so the row id
        // returned by the insert becomes the entity's Id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Category entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Category entity) {
        // A null Id means the entity has no row yet. The entity itself must not be null here,
        // unlike in getKey.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "children" to-many relationship of Category. */
    public List<Category> _queryCategory_Children(Long parentId) {
        // Built once; every call sets parameter 0 again, as in TagDao._queryPicture_TagList.
        synchronized (this) {
            // The query is built only while the cache is null, inside the lock so two threads
            // cannot both build it. The first caller's parentId only fills the placeholder; later
            // calls replace it.
            if (category_ChildrenQuery == null) {
                QueryBuilder<Category> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ParentId.eq(parentId));
                category_ChildrenQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query object, so setting the parameter here
        // does not change a value another thread is running with.
        Query<Category> query = category_ChildrenQuery.forCurrentThread();
        query.setParameter(0, parentId);
        // Returns the categories whose PARENT_ID equals parentId, or an empty list when there are
        // none.
        return query.list();
    }

    /**
     * Held per DAO, and so per session; it stays null until the first child lookup.
     */
    private Query<Category> category_ChildrenQuery;

}
