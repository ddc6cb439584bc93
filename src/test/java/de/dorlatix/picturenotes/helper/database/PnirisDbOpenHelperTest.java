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

    @Test
    public void upgradesVersion3DatabaseTo4KeepingRows() {
        Context context = RuntimeEnvironment.getApplication();
        context.getDatabasePath("picture-db").getParentFile().mkdirs();
        SQLiteDatabase v3 = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("picture-db"), null);
        // the version 3 schema: every table, SYNC_PAIR without PICTURE_DISCOVERY_ENABLED and ENABLED
        DaoMaster.createAllTables(new StandardDatabase(v3), false);
        v3.execSQL("DROP TABLE SYNC_PAIR");
        v3.execSQL("CREATE TABLE \"SYNC_PAIR\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"NAME\" TEXT,\"TYPE\" INTEGER NOT NULL ,\"CATEGORY_ID\" INTEGER,"
                + "\"HOST\" TEXT,\"USERNAME\" TEXT,\"PASSWORD\" TEXT,\"REMOTE_PATH\" TEXT,\"RECURSIVE\" INTEGER NOT NULL ,\"PICTURE_DOWNLOAD_DISABLED\" INTEGER NOT NULL );");
        ContentValues picture = new ContentValues();
        picture.put("NAME", "kept");
        picture.put("PATH", "/none/kept.jpg");
        picture.put("EXIF_DATE_TIME_ORIGINAL", 1000L);
        v3.insert("PICTURE", null, picture);
        ContentValues pair = new ContentValues();
        pair.put("TYPE", 1);
        pair.put("HOST", "localhost");
        pair.put("RECURSIVE", 1);
        pair.put("PICTURE_DOWNLOAD_DISABLED", 0);
        v3.insert("SYNC_PAIR", null, pair);
        v3.setVersion(3);
        v3.close();

        DatabaseHelper helper = new DatabaseHelper(context);
        assertEquals(4, helper.getDb().getVersion());
        Picture kept = helper.getPictureDao().loadAll().get(0);
        assertEquals("kept", kept.getName());
        assertEquals(new Date(1000L), kept.getExifDateTimeOriginal());
        SyncPair syncPair = helper.getSyncPairDao().loadAll().get(0);
        assertEquals("localhost", syncPair.getHost());
        assertNull(syncPair.getPictureDiscoveryEnabled());
        assertNull(syncPair.getEnabled());
    }
}
