/*
 * Upgrades an existing greenDAO database by running hand-written schema migrations. onUpgrade
 * collects the migrations and sorts them by version. It then runs each one whose version is above
 * the database's old version, whatever newVersion is, so a database several versions behind gets
 * every step in sequence.
 */
package de.dorlatix.picturenotes.helper.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.dorlatix.picturenotes.DaoMaster;
import de.dorlatix.picturenotes.PictureDao;
import de.dorlatix.picturenotes.SyncPairDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.greendao.database.Database;

public class PnirisDbOpenHelper extends DaoMaster.OpenHelper {

    private static final String TAG = "DbOH";

    public PnirisDbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory)
    {
        super(context, name, factory);
    }

    /**
     * Example: oldVersion 2 runs MigrationV3 and then MigrationV4, while oldVersion 4 or higher
     * runs nothing. A migration that throws ends the loop, and the later ones do not run.
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // run every migration newer than the old schema version, in ascending order
        for (Migration migration : getMigrations()) {
            if (oldVersion < migration.getVersion())
            {
                Log.i(TAG, "Updating from oldVersion " + String.valueOf(oldVersion) + " to newVersion " + String.valueOf(newVersion) + " using migration " + migration.getVersion());
                migration.runMigration(db);
            }
        }
    }

    /**
     * One schema step: getVersion is the schema version the step produces, and runMigration
     * applies it to the given database.
     */
    private interface Migration {
        Integer getVersion();
        void runMigration(Database db);
    }

    private List<Migration> getMigrations() {
        List<Migration> migrations = new ArrayList<>();
        migrations.add(new MigrationV2());
        migrations.add(new MigrationV3());
        migrations.add(new MigrationV4());
        // Ascending order matters because later steps build on earlier ones; MigrationV4, for
        // example, alters the SYNC_PAIR table that MigrationV2 creates.
        Collections.sort(migrations, new Comparator<Migration>() {
            @Override
            public int compare(Migration m1, Migration m2) {
                return m1.getVersion().compareTo(m2.getVersion());
            }
        });
        return migrations;
    }

    private static class MigrationV2 implements Migration {

        @Override
        public Integer getVersion() {
            return 2;
        }

        @Override
        public void runMigration(Database db) {
            // SYNC_PAIR as version 2 had it: MigrationV4 adds PICTURE_DISCOVERY_ENABLED and ENABLED.
            db.execSQL("CREATE TABLE \"SYNC_PAIR\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"NAME\" TEXT,"
                    + "\"TYPE\" INTEGER NOT NULL ,\"CATEGORY_ID\" INTEGER,\"HOST\" TEXT,\"USERNAME\" TEXT,\"PASSWORD\" TEXT,"
                    + "\"REMOTE_PATH\" TEXT,\"RECURSIVE\" INTEGER NOT NULL ,\"PICTURE_DOWNLOAD_DISABLED\" INTEGER NOT NULL );");
        }
    }

    private static class MigrationV3 implements Migration {

        @Override
        public Integer getVersion() {
            return 3;
        }

        @Override
        public void runMigration(Database db) {
            // The column name comes from the generated PictureDao properties, so it matches the
            // name the DAO reads and writes. Existing rows hold NULL in the new column.
            db.execSQL("ALTER TABLE PICTURE ADD COLUMN " + PictureDao.Properties.ExifDateTimeOriginal.columnName + " INTEGER");
        }
    }

    private static class MigrationV4 implements Migration {

        @Override
        public Integer getVersion() {
            return 4;
        }

        @Override
        public void runMigration(Database db) {
            // Both columns are added as nullable INTEGER, so rows already in SYNC_PAIR hold NULL
            // for them after the upgrade.
            db.execSQL("ALTER TABLE SYNC_PAIR ADD COLUMN " + SyncPairDao.Properties.PictureDiscoveryEnabled.columnName + " INTEGER");
            db.execSQL("ALTER TABLE SYNC_PAIR ADD COLUMN " + SyncPairDao.Properties.Enabled.columnName + " INTEGER");
        }
    }

}
