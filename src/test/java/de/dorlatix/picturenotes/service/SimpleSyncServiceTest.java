/*
 * Runs SimpleSyncService end to end against servers on this machine, with one Remote per protocol
 * that creates, reads, writes and removes the test folder outside the app. A test builds a Remote,
 * adds a category, a sync pair pointing at remote.path and pictures, then calls syncAll, which
 * handles the started intents one by one on the test thread. It then checks the remote files, a
 * hidden data file per picture plus a .pninfo.json index, or the local database after freshDevice
 * empties it. The @After hook removes the folder, so each test can create it anew under the same
 * name.
 */
package de.dorlatix.picturenotes.service;

import android.content.*;
import android.graphics.Bitmap;
import android.graphics.Color;

import de.dorlatix.picturenotes.Category;
import de.dorlatix.picturenotes.Picture;
import de.dorlatix.picturenotes.helper.database.DatabaseHelper;
import de.dorlatix.picturenotes.manager.*;

import org.apache.commons.io.*;
import org.apache.commons.net.ftp.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import jcifs.smb.*;

import okhttp3.*;

import static de.dorlatix.picturenotes.manager.SyncJsonInterfaceManagerTest.tagsAndFields;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Syncs with the FTP, CIFS and WebDAV servers that .ci/servers.sh runs on this machine, each test
 * in a folder of its own that it creates through the protocol and removes afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleSyncServiceTest {

    private static final String USER = "pnsync";
    /**
     * Static, so every test in a run uses the same name; nanoTime keeps runs apart, and the folder
     * must be removed after each test for the next to create it again.
     */
    private static final String FOLDER = "synctest-" + System.nanoTime();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by each test; stays null if a Remote constructor fails, and then nothing is removed.
     */
    private Remote remote;

    /** The test folder on a server and its remote path for the pair; read gives null for a missing file. */
    abstract static class Remote {
        /**
         * What the pair gets as its remote path: the bare folder for FTP, prefixed by the share or
         * WebDAV path for the others.
         */
        final String path;

        Remote(String path) {
            this.path = path;
        }

        abstract byte[] read(String name) throws Exception;

        abstract void write(String name, byte[] data) throws Exception;

        abstract void remove() throws Exception;
    }

    static class FtpRemote extends Remote {
        private final FTPClient ftp = new FTPClient();

        FtpRemote() throws Exception {
            super(FOLDER);
            ftp.connect("localhost");
            assertTrue(ftp.login(USER, USER));
            // Binary mode keeps the JPEG bytes unchanged; passive mode makes the client open the
            // data connections.
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            ftp.enterLocalPassiveMode();
            assertTrue(ftp.makeDirectory(FOLDER));
        }

        byte[] read(String name) throws Exception {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // retrieveFile reports false for a missing file, which becomes null.
            return ftp.retrieveFile(FOLDER + "/" + name, out) ? out.toByteArray() : null;
        }

        void write(String name, byte[] data) throws Exception {
            assertTrue(ftp.storeFile(FOLDER + "/" + name, new ByteArrayInputStream(data)));
        }

        void remove() throws Exception {
            ftp.changeWorkingDirectory(FOLDER);
            // The "-a" argument asks the server to include dot-prefixed files such as the index
            // and data files, since removeDirectory needs the folder empty.
            for (FTPFile file : ftp.listFiles("-a"))
                ftp.deleteFile(file.getName());
            ftp.changeToParentDirectory();
            assertTrue(ftp.removeDirectory(FOLDER));
        }
    }

    static class CifsRemote extends Remote {
        private final NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(null, USER, USER);
        private final String url = "smb://localhost/pnshare/" + FOLDER + "/";

        CifsRemote() throws Exception {
            super("pnshare/" + FOLDER);
            // The trailing slash of url marks a directory for jcifs.
            new SmbFile(url, auth).mkdir();
        }

        byte[] read(String name) throws Exception {
            SmbFile file = new SmbFile(url + name, auth);
            // Checked first so a missing file gives null as Remote promises.
            if (!file.exists())
                return null;
            try (SmbFileInputStream in = new SmbFileInputStream(file)) {
                return IOUtils.toByteArray(in);
            }
        }

        void write(String name, byte[] data) throws Exception {
            try (SmbFileOutputStream out = new SmbFileOutputStream(new SmbFile(url + name, auth))) {
                out.write(data);
            }
        }

        /** Through the share's folder on this machine, subfolders and all. */
        void remove() throws Exception {
            FileUtils.deleteDirectory(new File("/srv/pnshare", FOLDER));
        }
    }

    static class WebDavRemote extends Remote {
        private final OkHttpClient client = new OkHttpClient();
        private final String url = "https://localhost/webdav/" + FOLDER + "/";

        WebDavRemote() throws Exception {
            super("webdav/" + FOLDER);
            // MKCOL on the folder URL itself, with an empty name, creates the collection.
            assertNotNull(call("MKCOL", "", null));
        }

        /** The response body of a successful call, else null. */
        private byte[] call(String method, String name, byte[] data) throws Exception {
            // GET, MKCOL and DELETE send no body; PUT sends the bytes as an octet stream.
            RequestBody body = data == null ? null : RequestBody.create(MediaType.parse("application/octet-stream"), data);
            Request request = new Request.Builder().url(url + name).method(method, body)
                    .header("Authorization", Credentials.basic(USER, USER)).build();
            // try-with-resources closes the response; a successful call with an empty body gives
            // an empty array, not null, so write and remove can assert non-null.
            try (Response response = client.newCall(request).execute()) {
                return response.isSuccessful() ? response.body().bytes() : null;
            }
        }

        byte[] read(String name) throws Exception {
            return call("GET", name, null);
        }

        void write(String name, byte[] data) throws Exception {
            assertNotNull(call("PUT", name, data));
        }

        void remove() throws Exception {
            // DELETE on the folder URL removes the collection together with its files.
            assertNotNull(call("DELETE", "", null));
        }
    }

    @After
    public void removeRemoteFolder() throws Exception {
        if (remote != null)
            remote.remove();
    }

    /**
     * Handles the intent on the calling thread, on the given service or, for null, on a new one.
     */
    public static SimpleSyncService handle(SimpleSyncService service, Intent intent) {
        if (service == null)
            service = Robolectric.buildIntentService(SimpleSyncService.class, intent).create().get();
        service.onHandleIntent(intent);
        return service;
    }

    /** "Sync now": SYNC_ALL and the pair actions it queues, on one service as the IntentService runs them. */
    private static void syncAll() {
        SimpleSyncService.startActionSyncAll(RuntimeEnvironment.getApplication());
        SimpleSyncService service = null;
        Intent intent;
        // Robolectric records started services instead of running them; the loop takes them in
        // order until none remain, including pair actions queued while earlier intents were
        // handled.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            service = handle(service, intent);
    }

    private Category addPair(int type, boolean discovery) {
        Category trip = new CategoryManagement(context).addCategory("Trip");
        // Enabled, not recursive and with downloads on; the tests pair type 1 with FTP, 2 with
        // CIFS and 3 with WebDAV.
        SyncPairManagementTest.management().addSyncSetting("Pair", type, trip.getId(), "localhost", USER, USER,
                remote.path, false, false, discovery, true);
        return trip;
    }

    private static byte[] jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        // A plain colour is enough; the bytes only need to be a valid JPEG.
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private Picture addPicture(String fileName, String name, long categoryId) throws Exception {
        File file = new File(PictureManagement.getStorageDir(context), fileName);
        // A real file under the app's storage dir, so the upload has something to send.
        FileUtils.writeByteArrayToFile(file, jpeg());
        return new PictureManagement(context).addPictureToDb(name, file.getAbsolutePath(), categoryId);
    }

    private JSONObject remoteJson(String name) throws Exception {
        return new JSONObject(new String(remote.read(name), StandardCharsets.UTF_8));
    }

    /** The database and the picture storage of a newly installed app. */
    private void freshDevice() throws Exception {
        context.deleteDatabase("picture-db");
        // Both are emptied so the next sync can only restore pictures from the server.
        FileUtils.cleanDirectory(PictureManagement.getStorageDir(context));
    }

    /** Upload, download onto a fresh device, then a newer local and a newer remote edit. */
    private void syncBothWays(int type) throws Exception {
        Picture beach = addPicture("beach.jpg", "Beach", addPair(type, false).getId());
        addPicture("home.jpg", "Home", -1);
        DatabaseHelper db = new DatabaseHelper(context);
        TagManagement.assignTag(db.getTagDao(), db.getTagAssignmentDao(), beach.getId(), "sun");
        TagManagement.assignTag(db.getTagDao(), db.getTagAssignmentDao(), beach.getId(), "sea");
        CustomFieldManagement.assignCustomField(db.getCustomFieldDao(), db.getCustomFieldAssignmentDao(), beach.getId(), "Place", "Lisbon");

        syncAll();
        // Only the Trip picture is uploaded; home has no category and the pair covers Trip.
        assertNotNull(remote.read("beach.jpg"));
        assertNull(remote.read("home.jpg"));
        // The data file is the picture's file name with a leading dot and .pndata.json appended.
        assertEquals("Beach", remoteJson(".beach.jpg.pndata.json").getString("name"));
        assertEquals("[{\"filename\":\"beach.jpg\",\"uuid\":\"" + beach.getUuid() + "\"}]",
                remoteJson(".pninfo.json").getJSONArray("pictures").toString());

        freshDevice();
        // A new Trip category and pair on the emptied database; the downloaded picture's category
        // is then matched by name.
        addPair(type, false);
        syncAll();
        Picture back = new PictureManagement(context).getPictureByUuid(beach.getUuid());
        // uuid, name, category, tags and fields all come back from the server's files, and the
        // image file is downloaded too.
        assertEquals("Beach Trip [sea, sun] [Place=Lisbon]", back.getName() + " " + back.getCategory().getName() + " " + tagsAndFields(back));
        assertTrue(new File(back.getPath()).isFile());

        back.setName("Edited here");
        // One minute later locally, in milliseconds, makes the local copy newer so the next sync
        // uploads it.
        back.setLastEdit(new Date(back.getLastEdit().getTime() + 60_000));
        back.update();
        syncAll();
        JSONObject data = remoteJson(".beach.jpg.pndata.json");
        assertEquals("Edited here", data.getString("name"));

        // last_edit in the JSON is in seconds, so +60 is one minute, making the remote copy newer
        // so the next sync downloads it.
        data.put("name", "Edited there").put("description", "At dusk").put("last_edit", data.getLong("last_edit") + 60);
        remote.write(".beach.jpg.pndata.json", data.toString().getBytes(StandardCharsets.UTF_8));
        syncAll();
        back = new PictureManagement(context).getPictureByUuid(beach.getUuid());
        assertEquals("Edited there At dusk", back.getName() + " " + back.getDescription());
    }

    @Test
    public void ftpSyncsBothWays() throws Exception {
        remote = new FtpRemote();
        syncBothWays(1);
    }

    @Test
    public void ftpPairAtTheRootUploadsItsPictures() throws Exception {
        remote = new FtpRemote();
        // Category -1L makes the pair cover pictures without a category.
        SyncPairManagementTest.management().addSyncSetting("Root", 1, -1L, "localhost", USER, USER, remote.path, false, false, false, true);
        Picture home = addPicture("home.jpg", "Home", -1);

        syncAll();
        assertNotNull(remote.read("home.jpg"));
        assertEquals(home.getUuid(), remoteJson(".home.jpg.pndata.json").getString("uuid"));
    }

    @Test
    public void cifsSyncsBothWays() throws Exception {
        remote = new CifsRemote();
        syncBothWays(2);
    }

    @Test
    public void webDavSyncsBothWays() throws Exception {
        remote = new WebDavRemote();
        syncBothWays(3);
    }

    @Test
    public void cifsDiscoveryAddsSharePictureToPairCategory() throws Exception {
        remote = new CifsRemote();
        Category trip = addPair(2, true);
        // Written straight to the share, with no data file or index entry.
        remote.write("found.jpg", jpeg());
        // A second discovery pair, synced after it by the same service, on an empty folder of its own
        new SmbFile("smb://localhost/pnshare/" + FOLDER + "/other/", new NtlmPasswordAuthentication(null, USER, USER)).mkdir();
        SyncPairManagementTest.management().addSyncSetting("Other", 2, new CategoryManagement(context).addCategory("Other").getId(),
                "localhost", USER, USER, remote.path + "/other", false, false, true, true);

        syncAll();
        // The second pair's folder gains no data file for found.jpg, which lies in its parent
        // folder.
        assertNull(remote.read("other/.found.jpg.pndata.json"));
        List<Picture> pictures = new PictureManagement(context).getAllPicturesFromDbByCategoryId(trip.getId());
        assertEquals(1, pictures.size());
        String uuid = pictures.get(0).getUuid();
        // The discovered picture is copied into local storage under its own file name.
        assertTrue(pictures.get(0).getPath().endsWith("/found.jpg") && new File(pictures.get(0).getPath()).isFile());
        assertEquals(uuid, remoteJson(".found.jpg.pndata.json").getString("uuid"));
        // After discovery the picture has a data file and an index entry carrying its new uuid.
        assertEquals(uuid, remoteJson(".pninfo.json").getJSONArray("pictures").getJSONObject(0).getString("uuid"));
    }

    @Test
    public void cifsDiscoveryOnFreshDeviceDownloadsIndexedPicturesAndAddsOnlyNewOnes() throws Exception {
        remote = new CifsRemote();
        Picture beach = addPicture("beach.jpg", "Beach", addPair(2, false).getId());
        syncAll();

        freshDevice();
        // Discovery is on this time; beach.jpg is already in the index, while new.jpg has neither
        // data file nor index entry.
        Category trip = addPair(2, true);
        remote.write("new.jpg", jpeg());
        syncAll();
        List<Picture> pictures = new PictureManagement(context).getAllPicturesFromDbByCategoryId(trip.getId());
        // Two pictures, not three: beach.jpg is restored from its data file instead of being
        // discovered again.
        assertEquals(2, pictures.size());
        assertEquals("Beach", new PictureManagement(context).getPictureByUuid(beach.getUuid()).getName());
        // The list order is not fixed, so the added picture is the one whose uuid differs from
        // Beach's.
        Picture added = pictures.get(0).getUuid().equals(beach.getUuid()) ? pictures.get(1) : pictures.get(0);
        assertEquals("new.jpg", new File(added.getPath()).getName());
        assertEquals(added.getUuid(), remoteJson(".new.jpg.pndata.json").getString("uuid"));
    }
}
