/*
 * Checks that DatabaseHelper upgrades an older "picture-db" to schema version 4 without losing
 * rows. oldDatabase builds the file directly: it creates the current tables through DaoMaster,
 * drops SYNC_PAIR, and inserts one picture, with or without the EXIF date column. Each test then
 * sets the old version number and closes the file. A new DatabaseHelper opens it afterwards, and
 * the upgrade runs at that point.
 */
package de.dorlatix.picturenotes.helper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.dorlatix.picturenotes.DaoMaster;
import de.dorlatix.picturenotes.Picture;
import de.dorlatix.picturenotes.SyncPair;

import java.util.Date;

import org.greenrobot.greendao.database.StandardDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PnirisDbOpenHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** "picture-db" with every table but SYNC_PAIR and a picture row; the caller sets the version. */
    private SQLiteDatabase oldDatabase(boolean exifColumn) {
        // Creates the databases directory first, so openOrCreateDatabase can create the file.
        context.getDatabasePath("picture-db").getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("picture-db"), null);
        // false creates the tables without IF NOT EXISTS, which suits a fresh file.
        DaoMaster.createAllTables(new StandardDatabase(db), false);
        db.execSQL("DROP TABLE SYNC_PAIR");
        ContentValues picture = new ContentValues();
        picture.put("NAME", "kept");
        picture.put("PATH", "/none/kept.jpg");
        // With the EXIF column the picture gets the value 1000; without it the column is dropped,
        // which matches the version 1 picture table.
        if (exifColumn)
            picture.put("EXIF_DATE_TIME_ORIGINAL", 1000L);
        else
            db.execSQL("ALTER TABLE PICTURE DROP COLUMN EXIF_DATE_TIME_ORIGINAL");
        db.insert("PICTURE", null, picture);
        return db;
    }

    @Test
    public void upgradesVersion1DatabaseTo4KeepingRows() {
        SQLiteDatabase v1 = oldDatabase(false);
        // Version 1 here means a PICTURE table without EXIF_DATE_TIME_ORIGINAL and no SYNC_PAIR
        // table.
        v1.setVersion(1);
        v1.close();

        DatabaseHelper helper = new DatabaseHelper(context);
        // Opening runs the upgrade from 1 to 4: the picture survives with a null EXIF date, and an
        // empty SYNC_PAIR table now exists.
        assertEquals(4, helper.getDb().getVersion());
        Picture kept = helper.getPictureDao().loadAll().get(0);
        assertEquals("kept", kept.getName());
        assertNull(kept.getExifDateTimeOriginal());
        assertEquals(0, helper.getSyncPairDao().count());
    }

    @Test
    public void upgradesVersion3DatabaseTo4KeepingRows() {
        // the version 3 schema: SYNC_PAIR without PICTURE_DISCOVERY_ENABLED and ENABLED
        SQLiteDatabase v3 = oldDatabase(true);
        // SYNC_PAIR is recreated with the version 3 columns and holds one pair with only its
        // required columns and host set.
        v3.execSQL("CREATE TABLE \"SYNC_PAIR\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"NAME\" TEXT,\"TYPE\" INTEGER NOT NULL ,\"CATEGORY_ID\" INTEGER,"
                + "\"HOST\" TEXT,\"USERNAME\" TEXT,\"PASSWORD\" TEXT,\"REMOTE_PATH\" TEXT,\"RECURSIVE\" INTEGER NOT NULL ,\"PICTURE_DOWNLOAD_DISABLED\" INTEGER NOT NULL );");
        ContentValues pair = new ContentValues();
        pair.put("TYPE", 1);
        pair.put("HOST", "localhost");
        pair.put("RECURSIVE", 1);
        pair.put("PICTURE_DOWNLOAD_DISABLED", 0);
        v3.insert("SYNC_PAIR", null, pair);
        v3.setVersion(3);
        v3.close();

        // After the upgrade from 3, the stored EXIF value 1000 reads back as new Date(1000). The
        // pair keeps its host, and the two added flag columns read as false.
        DatabaseHelper helper = new DatabaseHelper(context);
        assertEquals(4, helper.getDb().getVersion());
        Picture kept = helper.getPictureDao().loadAll().get(0);
        assertEquals("kept", kept.getName());
        assertEquals(new Date(1000L), kept.getExifDateTimeOriginal());
        SyncPair syncPair = helper.getSyncPairDao().loadAll().get(0);
        assertEquals("localhost", syncPair.getHost());
        assertEquals(false, syncPair.getPictureDiscoveryEnabled());
        assertEquals(false, syncPair.getEnabled());
    }
}
