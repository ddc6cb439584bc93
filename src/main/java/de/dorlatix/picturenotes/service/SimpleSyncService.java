/*
 * Synchronises pictures between the local picture database and remote folders over FTP, SMB/CIFS
 * or WebDAV. Each sync pair is handled by its own queued intent on the IntentService worker
 * thread. A sync-all request reads the enabled pairs, shows a progress notification and queues one
 * protocol-specific intent per pair. Each handler loads its pair, collects the local pictures,
 * reads the remote hidden index file and asks SyncJsonInterfaceManager for a diff that sorts
 * picture UUIDs into uploads, downloads and per-picture comparisons against each remote JSON
 * sidecar. Downloads run before uploads, and the upload step finishes by writing the remote index.
 * The counters and the notification builder live on the service instance and are shared across
 * intents, as is the CIFS discovery list between its download and upload passes.
 */
package de.dorlatix.picturenotes.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.thegrizzlylabs.sardineandroid.Sardine;
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine;

import de.dorlatix.picturenotes.Picture;
import de.dorlatix.picturenotes.R;
import de.dorlatix.picturenotes.SyncPair;
import de.dorlatix.picturenotes.SyncPairDao;
import de.dorlatix.picturenotes.helper.ImageHelper;
import de.dorlatix.picturenotes.helper.database.DatabaseHelper;
import de.dorlatix.picturenotes.manager.PictureManagement;
import de.dorlatix.picturenotes.manager.SyncJsonInterfaceManager;
import de.dorlatix.picturenotes.manager.SyncPairManagement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p>
 * Currently only synchronises pictures.
 */
public class SimpleSyncService extends IntentService {

    /**
     * Log tag used for every message from this service.
     */
    private static final String TAG = "SimpleSyncService";

    /**
     * Intent actions routed by onHandleIntent; the three protocol actions carry a pair id in
     * EXTRA_PAIR_ID, the sync-all action carries none.
     */
    private static final String ACTION_SYNC_FTP = "de.dorlatix.picturenotes.service.action.SYNC_FTP";
    private static final String ACTION_SYNC_CIFS = "de.dorlatix.picturenotes.service.action.SYNC_CIFS";
    private static final String ACTION_SYNC_WEBDAV = "de.dorlatix.picturenotes.service.action.SYNC_WEBDAV";
    private static final String ACTION_SYNC_ALL = "de.dorlatix.picturenotes.service.action.SYNC_ALL";

    /**
     * Extra holding the database id of the sync pair as a long; onHandleIntent reads it with -1 as
     * the value when it is absent.
     */
    private static final String EXTRA_PAIR_ID = "de.dorlatix.picturenotes.service.extra.PAIR_ID";

    /**
     * Remote index name; it is only used with FILENAME_DOT in front, so on the server the index is
     * the hidden file ".pninfo.json".
     */
    private static final String FILENAME_PNINFO = "pninfo.json";
    private static final String FILENAME_DOT = ".";
    /**
     * Suffix of the per-picture sidecar. With FILENAME_DOT in front and the picture file name in
     * between, "img.jpg" gets the sidecar ".img.jpg.pndata.json" next to it.
     */
    private static final String PNDATA_EXTENSION=".pndata.json";
    /**
     * Every notify call passes this same id, so start, update and done replace one notification
     * instead of stacking new ones.
     */
    private static final int NOTIFICATION_ID_SYNC_PROGRESS = 1;

    // Notification
    private NotificationCompat.Builder mBuilder;
    /**
     * Number of pairs from the last sync-all that have not reported back yet; set in
     * handleActionSyncAll and decremented in updateProgress. Both counters are fields, read and
     * written by separate intents.
     */
    private int runningSyncs = 0;
    /**
     * Used as the progress bar maximum; set equal to runningSyncs when sync-all starts.
     */
    private int runningSyncMax = 0;

    // Pictures added by discovery whose pndata still has to be uploaded
    private List<Picture> picturesCreatedByDiscovery = new ArrayList<>();

    /**
     * IntentService takes the worker thread name here; intents are handled one at a time in
     * arrival order on that thread.
     */
    public SimpleSyncService() {
        super("SimpleSyncService");
    }

    /**
     * Starts this service to sync all enabled sync pairs. If the service is
     * already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionSyncAll(Context context) {
        // Explicit intent to this service; startService queues it behind any intent still being
        // handled.
        Intent intent = new Intent(context, SimpleSyncService.class);
        intent.setAction(ACTION_SYNC_ALL);
        context.startService(intent);
    }
    /**
     * Queues an FTP sync for one pair; the handler returns without syncing if the pair is unknown
     * or is not of type 1.
     */
    public static void startActionSyncFTP(Context context, long pairId) {
        Intent intent = new Intent(context, SimpleSyncService.class);
        intent.setAction(ACTION_SYNC_FTP);
        intent.putExtra(EXTRA_PAIR_ID, pairId);
        context.startService(intent);
    }
    /**
     * Same as startActionSyncFTP for a CIFS pair, which must be of type 2.
     */
    public static void startActionSyncCIFS(Context context, long pairId) {
        Intent intent = new Intent(context, SimpleSyncService.class);
        intent.setAction(ACTION_SYNC_CIFS);
        intent.putExtra(EXTRA_PAIR_ID, pairId);
        context.startService(intent);
    }
    /**
     * Same for a WebDAV pair, which must be of type 3.
     */
    public static void startActionSyncWebDAV(Context context, long pairId) {
        Intent intent = new Intent(context, SimpleSyncService.class);
        intent.setAction(ACTION_SYNC_WEBDAV);
        intent.putExtra(EXTRA_PAIR_ID, pairId);
        context.startService(intent);
    }

    /**
     * Called with true once per finished pair sync. runningSyncMax holds the number of pairs that
     * sync-all queued: with 3 queued pairs, the first to finish leaves 2 remaining and shows 1 of
     * 3. At 0 the notification switches to finished.
     */
    private void updateProgress(boolean done) {
        if (done) {
            runningSyncs--;
            // runningSyncs only shrinks here after sync-all has set both counters equal, so this
            // max keeps the total at its starting value.
            runningSyncMax = Math.max(runningSyncs, runningSyncMax);
        }

        // The last pair to finish swaps the bar for the finished text; earlier ones redraw the bar
        // with the new count.
        if (runningSyncs == 0)
            notifyDone();
        else
            notifyUpdate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored, as is one without an action.
        if (intent != null) {
            final String action = intent.getAction();
            if (action == null) {
                return;
            }
            // Actions not listed match no case and do nothing.
            switch (action) {
                case ACTION_SYNC_FTP:
                    // The -1 fallback is passed on to getSyncPairById if the extra is missing; a
                    // null result there makes the handler return early.
                    final long pairId = intent.getLongExtra(EXTRA_PAIR_ID, -1);
                    handleActionSyncFTP(pairId);
                    break;
                case ACTION_SYNC_CIFS:
                    final long pairIdCifs = intent.getLongExtra(EXTRA_PAIR_ID, -1);
                    handleActionSyncCIFS(pairIdCifs);
                    break;
                case ACTION_SYNC_WEBDAV:
                    final long pairIdWebdav = intent.getLongExtra(EXTRA_PAIR_ID, -1);
                    handleActionSyncWebDAV(pairIdWebdav);
                    break;
                case ACTION_SYNC_ALL:
                    handleActionSyncAll();
                    break;
            }
        }
    }

    private void handleActionSyncAll() {
        // Only enabled pairs are queried; disabled pairs are neither counted nor synced.
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        List<SyncPair> syncPairs = databaseHelper
                .getSyncPairDao()
                .queryBuilder()
                .where(SyncPairDao.Properties.Enabled.eq(true))
                .list();

        // Counters are set before the per-pair intents are queued, so the first of them already
        // finds the full count when it reports back. Example: two enabled pairs give runningSyncs
        // = runningSyncMax = 2.
        runningSyncs = syncPairs.size();
        runningSyncMax = runningSyncs;
        // With no enabled pairs no notification is shown at all.
        if ( runningSyncs > 0 )
            notifyStart();

        // Types: 1 = FTP, 2 = CIFS, 3 = WebDAV
        for (SyncPair sp: syncPairs) {
            // Each pair becomes a separate intent, handled only after this one returns because the
            // worker runs one intent at a time.
            if (sp.getType() == 1)
                startActionSyncFTP(this, sp.getId());
            if (sp.getType() == 2)
                startActionSyncCIFS(this, sp.getId());
            if (sp.getType() == 3)
                startActionSyncWebDAV(this, sp.getId());
        }
    }

    /**
     * Syncs the pictures of the given FTP sync pair in the provided background
     * thread.
     */
    private void handleActionSyncFTP(long pairId) {
        // The pair is read from the database when the intent runs, so the handler uses the
        // settings stored at that moment.
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        SyncPairManagement spm = new SyncPairManagement(databaseHelper.getSyncPairDao());
        SyncPair syncPair = spm.getSyncPairById(pairId);
        if (syncPair == null)
            return;
        // The type check keeps the id of a pair of another protocol from being handled here.
        if (syncPair.getType() != 1)
            return;
        PictureManagement pictureManagement = new PictureManagement(this);

        // Category id -1 stands for the root category
        List<Picture> localPictures;
        // The recursive flag decides whether sub-categories are included. Example: a recursive
        // pair whose category id is null calls getAllPicturesRecursively(-1L).
        if(syncPair.getRecursive()) {
            if (syncPair.getCategoryId() == null || syncPair.getCategoryId() == -1L)
                localPictures = pictureManagement.getAllPicturesRecursively(-1L);
            else
                localPictures = pictureManagement.getAllPicturesRecursively(syncPair.getCategoryId());
        }
        else {
            if (syncPair.getCategoryId() == null || syncPair.getCategoryId() == -1L)
                localPictures = pictureManagement.getAllRootPicturesFromDb();
            else
                localPictures = pictureManagement.getAllPicturesFromDbByCategoryId(syncPair.getCategoryId());
        }

        // One client carries the whole sync; the fetch, download and upload steps below all reuse
        // its session and working directory.
        FTPClient mFtpClient = new FTPClient();
        try {
            Log.i(TAG, "Connecting to " + syncPair.getHost() + "...");
            mFtpClient.connect(syncPair.getHost());
            Log.i(TAG, "Logging in with user " + syncPair.getUsername());
            // login returns false rather than throwing when refused, so it is turned into an
            // IOException to share the failure path below.
            if (!mFtpClient.login(syncPair.getUsername(), syncPair.getPassword()))
                throw new IOException("FTP login refused");
            // An empty remote path leaves the client in the login directory; every later file name
            // is relative to the resulting working directory.
            if(!"".equals(syncPair.getRemotePath()))
                mFtpClient.changeWorkingDirectory(syncPair.getRemotePath());
            // Binary type keeps image bytes unaltered, and passive mode has the client open the
            // data connections; both are set before any transfer below.
            mFtpClient.setFileType(FTP.BINARY_FILE_TYPE);
            mFtpClient.enterLocalPassiveMode();
        } catch (IOException e) {
            Log.e(TAG, "I/O Exception: " + e.toString());
            // Without a connection nothing is synced; the pair still counts as finished.
            disconnectQuietly(mFtpClient);
            updateProgress(true);
            return;
        }
        // uploadList holds Picture rows, while downloadList holds remote file names as the index
        // lists them.
        List<Picture> uploadList = new ArrayList<>();
        List<String> downloadList = new ArrayList<>();
        // null means the index could not be retrieved, either because the server refused the file
        // or because the transfer threw.
        String pninfo = fetchMetadataFromFTP(mFtpClient);
        if (pninfo != null) {
            SyncJsonInterfaceManager sjif = new SyncJsonInterfaceManager(this);
            // The diff maps each category constant to a list of UUIDs; the containsKey checks let
            // a category be absent from the map.
            HashMap<Integer, ArrayList<String>> syncdiff = sjif.getSyncDiffByPninfo(pninfo);
            // Upload...
            if (syncdiff.containsKey(SyncJsonInterfaceManager.SYNC_DIFF_PICTURE_MISSING_REMOTE)) {
                // UUIDs from the upload category are looked up as local pictures and queued for
                // upload.
                for (String uuid : syncdiff.get(SyncJsonInterfaceManager.SYNC_DIFF_PICTURE_MISSING_REMOTE))
                    uploadList.add(pictureManagement.getPictureByUuid(uuid));
            }
            // Download...
            if (syncdiff.containsKey(SyncJsonInterfaceManager.SYNC_DIFF_PICTURE_MISSING_LOCAL)) {
                // UUIDs from the download category are turned into remote file names through the
                // index.
                for (String uuid : syncdiff.get(SyncJsonInterfaceManager.SYNC_DIFF_PICTURE_MISSING_LOCAL))
                    downloadList.add(sjif.getFileNameByPninfoUuid(pninfo, uuid));
            }
            // Sync needed...
            if (syncdiff.containsKey(SyncJsonInterfaceManager.SYNC_DIFF_PICTURE_EXISTING_LOCAL)) {
                // For pictures on both sides the remote sidecar is fetched and compared with the
                // local copy; a sidecar that cannot be read skips the picture.
                for (String uuid : syncdiff.get(SyncJsonInterfaceManager.SYNC_DIFF_PICTURE_EXISTING_LOCAL)) {
                    String pndata = fetchPndataFromFTP(mFtpClient, sjif, pninfo, uuid);
                    if (pndata == null)
                        continue;
                    // Results without a case leave the picture alone.
                    switch (sjif.checkPictureSyncNeeded(pndata, sjif.getFileNameByPninfoUuid(pninfo, uuid))) {
                        // A missing or out-of-sync local copy is queued for download under its
                        // remote file name.
                        case SyncJsonInterfaceManager.PICTURE_NOT_EXISTING_LOCAL:
                            downloadList.add(sjif.getFileNameByPninfoUuid(pninfo, uuid));
                            break;
                        case SyncJsonInterfaceManager.PICTURE_OUT_OF_SYNC_LOCAL:
                            downloadList.add(sjif.getFileNameByPninfoUuid(pninfo, uuid));
                            break;
                        // When the remote copy is the one out of sync, the local picture is queued
                        // for upload instead.
                        case SyncJsonInterfaceManager.PICTURE_OUT_OF_SYNC_REMOTE:
                            uploadList.add(pictureManagement.getPictureByUuid(uuid));
                            break;
                    }
                }
            }
        }
        else {
            // Without an index, every local picture selected above is uploaded.
            uploadList.addAll(localPictures);
            Log.d(TAG, "Sync Info: pninfo doesn't exist.");
        }
        // Download must come first: uploadToFTP logs out and disconnects when it finishes, so the
        // session is gone afterwards.
        downloadFromFTP(syncPair, mFtpClient, downloadList);
        uploadToFTP(syncPair, mFtpClient, uploadList);
        // Reached whatever the transfers did, since download and upload catch their own
        // IOExceptions.
        updateProgress(true);
    }

    /**
     * Returns the index as text using the platform default charset, or null when retrieveFile
     * reports failure or throws.
     */
    private String fetchMetadataFromFTP(FTPClient mFtpClient) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // retrieveFile returns false instead of throwing when the server refuses the transfer;
            // anything buffered is then discarded.
            if (mFtpClient.retrieveFile(FILENAME_DOT + FILENAME_PNINFO, outputStream)) {
                return outputStream.toString();
            }
        } catch (IOException e) {
            Log.e(TAG, "I/O Exception in FetchMetadata: " + e.toString());
        }
        return null;
    }

    /**
     * Same pattern as fetchMetadataFromFTP for one picture's sidecar, found through the file name
     * the index gives for the UUID.
     */
    private String fetchPndataFromFTP(FTPClient mFtpClient, SyncJsonInterfaceManager sjif, String pninfo, String uuid) {
        // Create an OutputStream for the file
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // Example: an index entry "img.jpg" makes this read ".img.jpg.pndata.json" from the
            // working directory.
            if (mFtpClient.retrieveFile(FILENAME_DOT + sjif.getFileNameByPninfoUuid(pninfo, uuid) + PNDATA_EXTENSION, outputStream)) {
                return outputStream.toString();
            }
        } catch (IOException e) {
            Log.e(TAG, "I/O Exception in check whether sync needed: " + e.toString());
        }
        return null;
    }

    /**
     * Uploads each picture with its pndata, then rewrites the index. An IOException on any picture
     * ends the method, so later pictures, the index and the logout are not reached; the connection
     * is still closed.
     */
    private void uploadToFTP(SyncPair syncPair, FTPClient mFtpClient, List<Picture> pictures) {
        try {

            SyncJsonInterfaceManager sjif = new SyncJsonInterfaceManager(this);
            for (Picture pic : pictures) {
                Log.i(TAG, "Uploading picture " + pic.getPath());

                File localPic = new File(pic.getPath());
                InputStream ipStream = new FileInputStream(localPic);
                // Only the last path segment is kept, since the loop runs once, for index length -
                // 1. Example: "/storage/pics/img.jpg" is stored as "img.jpg".
                String path[] = pic.getPath().split("/");
                String filename = "";
                for (int i = path.length - 1; i < path.length; i++)
                    filename += path[i];
                // The file goes to the working directory set after login in handleActionSyncFTP.
                mFtpClient.storeFile(filename, ipStream);
                ipStream.close();
                Log.i(TAG, "Uploading JSON for picture " + pic.getPath());
                // The sidecar JSON is built from the picture row and stored as UTF-8 bytes next to
                // the image.
                String pictureJSON = sjif.getPicturePninfoFileByPicture(pic);
                InputStream jsInputStream = new ByteArrayInputStream(pictureJSON.getBytes(StandardCharsets.UTF_8.name()));
                mFtpClient.storeFile(FILENAME_DOT + filename + PNDATA_EXTENSION, jsInputStream);
                // Logs the server reply code of the last store, which is the sidecar.
                Log.d(TAG, mFtpClient.getReplyCode() + "");
            }
            Log.i(TAG, "Uploading pninfo.json...");
            // The current time is passed to the index builder along with the pair's category.
            Date date = new Date();
            // The index is built from the pair's category after all pictures have been stored.
            // A pair at the root has no category and, as on CIFS and WebDAV, gets no index.
            try {
                String pninfo = sjif.getPninfoFileByCategory(syncPair.getCategory(), date);
                InputStream jsInputStream = new ByteArrayInputStream(pninfo.getBytes(StandardCharsets.UTF_8.name()));
                mFtpClient.storeFile(FILENAME_DOT + FILENAME_PNINFO, jsInputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i(TAG, "FTP logging out and disconnecting...");
            // Logout and disconnect end the session opened in handleActionSyncFTP; nothing uses
            // the client after this.
            mFtpClient.logout();
            mFtpClient.disconnect();
            Log.i(TAG, "FTP uploading finalized!");
        } catch (IOException e) {
            Log.e(TAG, "FTP IOExc.: " + e.toString());
            // On an IOException the session is dropped without a logout.
            disconnectQuietly(mFtpClient);
        }
    }

    /**
     * Catches and logs the IOException that disconnect can throw, so error paths can call it and
     * still reach their own remaining steps.
     */
    private static void disconnectQuietly(FTPClient mFtpClient) {
        try {
            mFtpClient.disconnect();
        } catch (IOException e) {
            Log.e(TAG, "FTP disconnect: " + e.toString());
        }
    }

    /**
     * Downloads each named picture and its sidecar and adds the picture locally; a file that fails
     * is logged and the loop moves on to the next.
     */
    private void downloadFromFTP(SyncPair syncPair, FTPClient mFtpClient, List<String> files) {
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        for (String file : files) {
            // Names come from the remote index; only a single plain entry name is accepted, as it
            // serves both as the remote path and as the local file name.
            if (!isPlainFileName(file)) {
                Log.e(TAG, "Skipping invalid file name " + file);
                continue;
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                // The picture bytes are buffered whole before decoding, so the same buffer can be
                // emptied and reused for the sidecar.
                if (mFtpClient.retrieveFile(file, outputStream)) {
                    byte[] data = outputStream.toByteArray();
                    Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                    // reset empties the buffer so the sidecar text is not appended after the image
                    // bytes.
                    outputStream.reset();
                    // A picture is created only when both files are retrieved and the image
                    // decodes to a bitmap; otherwise nothing is saved for this name.
                    if(mFtpClient.retrieveFile(FILENAME_DOT + file + PNDATA_EXTENSION, outputStream)) {
                        if (bitmap != null) {
                            String pndata = outputStream.toString();
                            // The image is saved under the remote file name, and the returned path
                            // is stored together with the sidecar data by createPictureFromJson.
                            String imgFile = ImageHelper.saveImageFileWithCustomName(bitmap, this, file);
                            if ( imgFile != null )
                                SyncJsonInterfaceManager.createPictureFromJson(this, pndata, imgFile);
                            else
                                Log.e(TAG, "No file found or created for file name " + file);
                        }
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "I/O Exception in FetchMetadata: " + e.toString());
            }
        }
    }

    /**
     * Syncs the pictures of the given CIFS sync pair in the provided background
     * thread.
     */
    private void handleActionSyncCIFS(long pairId) {
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        SyncPairManagement spm = new SyncPairManagement(databaseHelper.getSyncPairDao());
        SyncPair syncPair = spm.getSyncPairById(pairId);
        if (syncPair == null)
            return;
        if (syncPair.getType() != 2)
            return;

        PictureManagement pictureManagement = new PictureManagement(this);
        List<Picture> localPictures;
        // Only the pair's own category, or the root level when the id is null or -1, is collected
        // here; the recursive flag is not read.
        if (syncPair.getCategoryId() == null || syncPair.getCategoryId() == -1L)
            localPictures = pictureManagement.getAllRootPicturesFromDb();
        else
            localPictures = pictureManagement.getAllPicturesFromDbByCategoryId(syncPair.getCategoryId());

        String shareURL = "smb://" + syncPair.getHost()+"/"+syncPair.getRemotePath()+"/";

        // A null domain is passed along with the pair's user name and password; the same
        // authentication object serves every SMB access below.
        NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(null, syncPair.getUsername(), syncPair.getPassword());

        List<Picture> uploadList = new ArrayList<>();
        List<String> downloadList = new ArrayList<>();
        // Collects names of images on the share that the index does not account for; names handled
        // by the diff are removed from it below.
        List<String> discoveredPics = new ArrayList<>();

        String pninfo = null;
        // IOExceptions not handled inside fetchMetadataFromCifs land here and leave pninfo null,
        // which leads to uploading all local pictures.
        try {
            pninfo = fetchMetadataFromCifs(auth, shareURL);
        } catch (IOException e) {
            Log.e(TAG, "IO Exception: " + e.toString());
        }

        // Discovery lists jpg and png names in the share folder; with discovery off the list stays
        // empty and is never used.
        if (syncPair.getPictureDiscoveryEnabled())
            discoveredPics = listPicturesFromCifs(auth, shareURL);

        if(pninfo != null) {

            SyncJsonInterfaceManager sjif = new SyncJsonInterfaceManager(this);
            HashMap<Integer, ArrayList<String>> syncdiff = sjif.getSyncDiffByPninfo(pninfo);
            // Upload...
            if (syncdiff.containsKey(SyncJsonInterfaceManager.SYNC_DIFF_PICTURE_MISSING_REMOTE)) {
                for (String uuid : syncdiff.get(SyncJsonInterfaceManager.SYNC_DIFF_PICTURE_MISSING_REMOTE)) {
                    uploadList.add(pictureManagement.getPictureByUuid(uuid));
                    // Local pictures being uploaded are not discovered again: their file name
                    // leaves the discovery list. remove drops one matching entry and ignores a
                    // name not in the list.
                    if (syncPair.getPictureDiscoveryEnabled())
                        discoveredPics.remove(getFilename(pictureManagement.getPictureByUuid(uuid).getPath()));
                }
            }
            // Download...
            if (syncdiff.containsKey(SyncJsonInterfaceManager.SYNC_DIFF_PICTURE_MISSING_LOCAL)) {
                for (String uuid : syncdiff.get(SyncJsonInterfaceManager.SYNC_DIFF_PICTURE_MISSING_LOCAL)) {
                    downloadList.add(sjif.getFileNameByPninfoUuid(pninfo, uuid));
                    // Indexed names are downloaded through the normal path with their sidecar, not
                    // as new discoveries.
                    if (syncPair.getPictureDiscoveryEnabled())
                        discoveredPics.remove(sjif.getFileNameByPninfoUuid(pninfo, uuid));
                }
            }
            // Sync needed...
            if (syncdiff.containsKey(SyncJsonInterfaceManager.SYNC_DIFF_PICTURE_EXISTING_LOCAL)) {
                for (String uuid : syncdiff.get(SyncJsonInterfaceManager.SYNC_DIFF_PICTURE_EXISTING_LOCAL)) {
                    // The local picture's file name is what gets removed from the discovery list
                    // here.
                    if (syncPair.getPictureDiscoveryEnabled())
                        discoveredPics.remove(getFilename(pictureManagement.getPictureByUuid(uuid).getPath()));
                    String pndata;
                    try {
                        // fetchPndataFromCifs throws FileNotFoundException when the sidecar is
                        // absent and returns null after the SMB errors it catches; each case skips
                        // this UUID.
                        pndata = fetchPndataFromCifs(auth, sjif, shareURL, pninfo, uuid);
                        if (pndata == null)
                            continue;
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "File not found: " + e.toString());
                        continue;
                    } catch (IOException e) {
                        Log.e(TAG, "IOException: " + e.toString());
                        continue;
                    }
                    switch (sjif.checkPictureSyncNeeded(pndata, sjif.getFileNameByPninfoUuid(pninfo, uuid))) {
                        case SyncJsonInterfaceManager.PICTURE_NOT_EXISTING_LOCAL:
                            downloadList.add(sjif.getFileNameByPninfoUuid(pninfo, uuid));
                            break;
                        case SyncJsonInterfaceManager.PICTURE_OUT_OF_SYNC_LOCAL:
                            downloadList.add(sjif.getFileNameByPninfoUuid(pninfo, uuid));
                            break;
                        case SyncJsonInterfaceManager.PICTURE_OUT_OF_SYNC_REMOTE:
                            uploadList.add(pictureManagement.getPictureByUuid(uuid));
                            break;
                    }
                }
            }
        } else {
            // Without an index, all pictures of the pair's category or the root level are
            // uploaded.
            uploadList.addAll(localPictures);
            Log.d(TAG, "Sync Info: pninfo doesn't exist.");
        }
        try {
            // The indexed downloads run first; a FileNotFoundException from them ends this try, so
            // the discovery download is then skipped too.
            downloadFromCIFS(syncPair, auth, shareURL, downloadList, false);
            if (syncPair.getPictureDiscoveryEnabled()) {
                // The discovery pass saves images that have no sidecar as new pictures and fills
                // picturesCreatedByDiscovery for the upload step below.
                downloadFromCIFS(syncPair, auth, shareURL, discoveredPics, true);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "File not found while downloading pictures from Cifs: " + e.toString());
        } catch (IOException e) {
            Log.e(TAG, "IO Exception" + e.toString());
        }
        // Uploads run after downloads, the same order as for the other protocols.
        uploadToCIFS(syncPair, auth, shareURL, uploadList, false);
        if (syncPair.getPictureDiscoveryEnabled()) {
            // Discovered pictures already exist on the share, so only their sidecars are written,
            // followed by another index write.
            uploadToCIFS(syncPair, auth, shareURL, picturesCreatedByDiscovery, true);
            // The list is a field, so it is cleared before the next pair's intent can see this
            // pair's pictures.
            picturesCreatedByDiscovery.clear();
        }
        updateProgress(true);
    }

    /**
     * Last segment of a slash-separated path; split drops trailing empty strings, so "a/img.jpg/"
     * also gives "img.jpg", and a path without a slash is returned whole.
     */
    private String getFilename(String path) {
        String[] allSegments = path.split("/");
        return allSegments[allSegments.length - 1];
    }

    /**
     * Accepts a single entry name only. Example: "img.jpg" passes, while "..", "sub/img.jpg",
     * "a\b.png" and an empty or null name fail.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }

    /**
     * @param pictureDiscovery: Add pictures without pndata as new pictures
     */
    private void downloadFromCIFS(SyncPair pair, NtlmPasswordAuthentication auth, String shareURL, List<String> files, boolean pictureDiscovery) throws IOException {
        for(String file : files) {
            if (!isPlainFileName(file)) {
                Log.e(TAG, "Skipping invalid file name " + file);
                continue;
            }
            try {
                // Each file is addressed by appending its name to the share URL.
                SmbFile sFile = new SmbFile(shareURL + file, auth);
                // Does the file exist?
                if(!sFile.exists())
                    throw new FileNotFoundException();
                // Yes, it exists -> fetch file from Cifs
                Bitmap bitmap;
                // The image is decoded straight from the SMB stream; bitmap is null when the bytes
                // are not a decodable image.
                try (SmbFileInputStream in = new SmbFileInputStream(sFile)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                // Fetch pndata
                SmbFile sFilePndata = new SmbFile(shareURL + FILENAME_DOT + file + PNDATA_EXTENSION, auth);
                String pndata;
                // With a sidecar present the picture is created from it; an empty sidecar or an
                // undecodable image saves nothing.
                if(sFilePndata.exists()) {
                    try (SmbFileInputStream in = new SmbFileInputStream(sFilePndata)) {
                        pndata = IOUtils.toString(in, StandardCharsets.UTF_8);
                    }
                    if (bitmap != null && !pndata.equals("")) {
                        try {
                            String imgFile = ImageHelper.saveImageFileWithCustomName(bitmap, this, file);
                            if (imgFile != null)
                                SyncJsonInterfaceManager.createPictureFromJson(this, pndata, imgFile);
                            else
                                Log.e(TAG, "No file found or created for file name " + file);
                        } catch (IOException e) {
                            Log.e(TAG, "IO Exception while downloading from CIFS" + e.toString());
                        }
                    }
                } else if (pictureDiscovery) {
                        // Without a sidecar and with discovery on, the image is saved under its
                        // share name and added as a new picture in the pair's category;
                        // addPictureToDb gets null as its first argument.
                        String imgFile = ImageHelper.saveImageFileWithCustomName(bitmap, this, file);
                        if (imgFile != null) {
                            PictureManagement pm = new PictureManagement(this);
                            Picture created = pm.addPictureToDb(null, imgFile, pair.getCategoryId());
                            // Add pic to list of pictures that need to be uploaded
                            picturesCreatedByDiscovery.add(created);
                        } else
                            Log.e(TAG, "No file found or created for file name " + file);
                } else {
                    // Without a sidecar and without discovery the file counts as missing;
                    // FileNotFoundException is not among the catches below, so it leaves the
                    // method and ends the loop.
                    throw new FileNotFoundException();
                }
            } catch (MalformedURLException e) {
                // These three errors only skip the current file and the loop continues.
                Log.e(TAG, "Malformed URL: " + e.toString());
            } catch (SmbException e) {
                Log.e(TAG, "SMB Exception: " + e.toString());
            } catch (UnknownHostException e) {
                Log.e(TAG, "Unknown Host: " + e.toString());
            }
        }
    }

    /**
     * @param pictureDiscovery: Only upload the pndata, the pictures already exist on the share
     */
    private void uploadToCIFS(SyncPair pair, NtlmPasswordAuthentication auth, String shareURL, List<Picture> pictures, boolean pictureDiscovery) {
        SyncJsonInterfaceManager sjif = new SyncJsonInterfaceManager(this);
        // Each picture has its own try, so a failing picture is printed and the next one is still
        // tried.
        for (Picture pic : pictures) {
            try {
                String[] parts = pic.getPath().split("/");
                String filename = parts[parts.length-1];
                Log.i(TAG, "Uploading " + filename + " via CIFS to " + shareURL);
                if (!pictureDiscovery) {
                    SmbFile sFile = new SmbFile(shareURL + filename, auth);
                    // try-with-resources closes the picture stream even when reading the local
                    // file throws.
                    try (SmbFileOutputStream pictureOutputStream = new SmbFileOutputStream(sFile)) {
                        File input = new File(pic.getPath());
                        byte[] rawImage = FileUtils.readFileToByteArray(input);
                        pictureOutputStream.write(rawImage);
                        pictureOutputStream.flush();
                    }
                }
                // The sidecar is written in both modes; in discovery mode it is the only thing
                // written for the picture.
                String pndata = sjif.getPicturePninfoFileByPicture(pic);
                SmbFile sFile2 = new SmbFile(shareURL + FILENAME_DOT + filename + PNDATA_EXTENSION, auth);
                SmbFileOutputStream pndataOutputStream = new SmbFileOutputStream(sFile2);
                InputStream jsIStream = new ByteArrayInputStream(pndata.getBytes(StandardCharsets.UTF_8.name()));
                byte[] ba = IOUtils.toByteArray(jsIStream);
                pndataOutputStream.write(ba);
                pndataOutputStream.flush();
                pndataOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i(TAG, "Uploading pninfo.json...");
        Date date = new Date();
        // The index is written after the loop however many pictures failed; an exception while
        // building or writing it is printed and dropped.
        try {
            String pninfo = sjif.getPninfoFileByCategory(pair.getCategory(), date);
            InputStream jsonInputStream = new ByteArrayInputStream(pninfo.getBytes(StandardCharsets.UTF_8.name()));

            SmbFile remFile = new SmbFile(shareURL + FILENAME_DOT + FILENAME_PNINFO, auth);
            SmbFileOutputStream jsonStream = new SmbFileOutputStream(remFile);
            byte[] rawJson = IOUtils.toByteArray(jsonInputStream);
            jsonStream.write(rawJson);
            jsonStream.flush();
            jsonStream.close();
        } catch (Exception e) {
                e.printStackTrace();
        }
    }

    /**
     * Returns names of files whose last dot-separated part contains "jpg" or "png" in lower case,
     * kept in their original case. Example: "Photo.JPG" and "scan.png" are kept, ".pninfo.json"
     * and "notes.txt" are not. If listing throws, the list comes back empty.
     */
    private List<String> listPicturesFromCifs(NtlmPasswordAuthentication auth, String directory) {
        List<String> files = new ArrayList<>();
        try {
        SmbFile dir = new SmbFile(directory, auth);
        SmbFile[] matchedFiles = dir.listFiles();

        for (SmbFile file : matchedFiles) {
                String filename = file.getName();
                String[] filenameArray = filename.toLowerCase().split("\\.");
                String fileEnding = filenameArray[filenameArray.length -1];
                if (fileEnding.contains("jpg") || fileEnding.contains("png"))
                    files.add(filename);
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException while listing files: " + e.toString());
        }
        return files;
    }

    /**
     * Returns the index text, or null when the file is absent or on the three errors caught below;
     * other IOExceptions reach the caller.
     */
    private String fetchMetadataFromCifs(NtlmPasswordAuthentication auth, String directory) throws IOException {
        try {
            SmbFile sFile = new SmbFile(directory + FILENAME_DOT + FILENAME_PNINFO, auth);
            if (sFile.exists()) {
                try (SmbFileInputStream in = new SmbFileInputStream(sFile)) {
                    return IOUtils.toString(in, StandardCharsets.UTF_8);
                }
            } else
                return null;
        } catch (MalformedURLException e) {
            Log.e(TAG, "Malformed URL: " + e.toString());
        } catch (SmbException e) {
            Log.e(TAG, "SMB Exception: " + e.toString());
        } catch (UnknownHostException e) {
            Log.e(TAG, "Unknown Host: " + e.toString());
        }
        return null;
    }

    /**
     * An absent sidecar throws FileNotFoundException, which none of the catches below takes, so
     * the caller receives it and skips the UUID; the three caught errors return null.
     */
    private String fetchPndataFromCifs(NtlmPasswordAuthentication auth, SyncJsonInterfaceManager sjif, String directory, String pninfo, String uuid) throws IOException {
        try {
            SmbFile sFile = new SmbFile(directory + FILENAME_DOT + sjif.getFileNameByPninfoUuid(pninfo, uuid) + PNDATA_EXTENSION, auth);
            if (sFile.exists()) {
                try (SmbFileInputStream in = new SmbFileInputStream(sFile)) {
                    return IOUtils.toString(in, StandardCharsets.UTF_8);
                }
            } else
                throw new FileNotFoundException();
        } catch (MalformedURLException e) {
            Log.e(TAG, "Malformed URL: " + e.toString());
        } catch (SmbException e) {
            Log.e(TAG, "SMB Exception: " + e.toString());
        } catch (UnknownHostException e) {
            Log.e(TAG, "Unknown Host: " + e.toString());

        }
        return null;
    }

    private void handleActionSyncWebDAV(long pairId) {
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        SyncPairManagement spm = new SyncPairManagement(databaseHelper.getSyncPairDao());
        SyncPair syncPair = spm.getSyncPairById(pairId);
        if (syncPair == null)
            return;
        if (syncPair.getType() != 3)
            return;

        PictureManagement pictureManagement = new PictureManagement(this);
        List<Picture> localPictures;
        // Same local picture selection as the FTP handler, including the recursive flag and the
        // null or -1 root case.
        if(syncPair.getRecursive()) {
            if (syncPair.getCategoryId() == null || syncPair.getCategoryId() == -1L)
                localPictures = pictureManagement.getAllPicturesRecursively(-1L);
            else
                localPictures = pictureManagement.getAllPicturesRecursively(syncPair.getCategoryId());
        }
        else {
            if (syncPair.getCategoryId() == null || syncPair.getCategoryId() == -1L)
                localPictures = pictureManagement.getAllRootPicturesFromDb();
            else
                localPictures = pictureManagement.getAllPicturesFromDbByCategoryId(syncPair.getCategoryId());
        }
        // One Sardine client with the pair's credentials serves every request of this sync.
        Sardine sardine = new OkHttpSardine();
        sardine.setCredentials(syncPair.getUsername(), syncPair.getPassword());

        String webDAVURL = "https://" + syncPair.getHost() + "/" + syncPair.getRemotePath() + "/";
        List<Picture> uploadList = new ArrayList<>();
        List<String> downloadList = new ArrayList<>();

        String pninfo = null;
        try {
            // An IOException from the index fetch leaves pninfo null, so all local pictures are
            // uploaded.
            pninfo = fetchMetadataFromWebDAV(sardine, webDAVURL);
        } catch (IOException e) {
            Log.e(TAG, "IO Exception: " + e.toString());
        }
        if(pninfo != null) {
            SyncJsonInterfaceManager sjif = new SyncJsonInterfaceManager(this);
            HashMap<Integer, ArrayList<String>> syncdiff = sjif.getSyncDiffByPninfo(pninfo);
            // Upload...
            if (syncdiff.containsKey(SyncJsonInterfaceManager.SYNC_DIFF_PICTURE_MISSING_REMOTE)) {
                for (String uuid : syncdiff.get(SyncJsonInterfaceManager.SYNC_DIFF_PICTURE_MISSING_REMOTE))
                    uploadList.add(pictureManagement.getPictureByUuid(uuid));
            }
            // Download...
            if (syncdiff.containsKey(SyncJsonInterfaceManager.SYNC_DIFF_PICTURE_MISSING_LOCAL)) {
                for (String uuid : syncdiff.get(SyncJsonInterfaceManager.SYNC_DIFF_PICTURE_MISSING_LOCAL))
                    downloadList.add(sjif.getFileNameByPninfoUuid(pninfo, uuid));
            }
            // Sync needed...
            if (syncdiff.containsKey(SyncJsonInterfaceManager.SYNC_DIFF_PICTURE_EXISTING_LOCAL)) {
                for (String uuid : syncdiff.get(SyncJsonInterfaceManager.SYNC_DIFF_PICTURE_EXISTING_LOCAL)) {
                    String pndata;
                    try {
                        // fetchPndataFromWebDAV returns null when the sidecar is absent, and the
                        // catches take request failures; both skip this UUID.
                        pndata = fetchPndataFromWebDAV(sardine, sjif, webDAVURL, pninfo, uuid);
                        if (pndata == null)
                            continue;
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "File not found: " + e.toString());
                        continue;
                    } catch (IOException e) {
                        Log.e(TAG, "IOException: " + e.toString());
                        continue;
                    }
                    switch (sjif.checkPictureSyncNeeded(pndata, sjif.getFileNameByPninfoUuid(pninfo, uuid))) {
                        case SyncJsonInterfaceManager.PICTURE_NOT_EXISTING_LOCAL:
                            downloadList.add(sjif.getFileNameByPninfoUuid(pninfo, uuid));
                            break;
                        case SyncJsonInterfaceManager.PICTURE_OUT_OF_SYNC_LOCAL:
                            downloadList.add(sjif.getFileNameByPninfoUuid(pninfo, uuid));
                            break;
                        case SyncJsonInterfaceManager.PICTURE_OUT_OF_SYNC_REMOTE:
                            uploadList.add(pictureManagement.getPictureByUuid(uuid));
                            break;
                    }
                }
            }
        } else {
            uploadList.addAll(localPictures);
            Log.d(TAG, "Sync Info: pninfo doesn't exist.");
        }
        try {
            // A missing picture or sidecar throws FileNotFoundException out of downloadFromWebDAV,
            // which stops the remaining downloads; uploads still run.
            downloadFromWebDAV(sardine, webDAVURL, downloadList);
        } catch (IOException e) {
            Log.e(TAG, "IOException while downloading from WebDAV: " + e.toString());
        }
        // There is no discovery pass for WebDAV, so this one upload call covers all queued
        // pictures.
        uploadToWebDAV(syncPair, sardine, webDAVURL, uploadList);
        updateProgress(true);
    }

    /**
     * Checks existence first, then reads the whole response as UTF-8 text.
     */
    private String fetchMetadataFromWebDAV(Sardine sardine, String directory) throws IOException {
        if (sardine.exists(directory + FILENAME_DOT + FILENAME_PNINFO))
            return IOUtils.toString(sardine.get(directory + FILENAME_DOT + FILENAME_PNINFO), StandardCharsets.UTF_8);
        else
            return null;
    }

    /**
     * Returns null rather than throwing when the sidecar is absent; failures of exists or get
     * propagate as IOException.
     */
    private String fetchPndataFromWebDAV(Sardine sardine, SyncJsonInterfaceManager sjif, String directory, String pninfo, String uuid) throws IOException {
        String remotePath = directory + FILENAME_DOT + sjif.getFileNameByPninfoUuid(pninfo, uuid) + PNDATA_EXTENSION;
        if (sardine.exists(remotePath))
            return IOUtils.toString(sardine.get(remotePath), StandardCharsets.UTF_8);
        else
            return null;
    }

    /**
     * Per-picture failures are printed and skipped, and the index is written after all attempts.
     */
    private void uploadToWebDAV(SyncPair syncPair, Sardine sardine, String directory, List<Picture> pictures) {
        SyncJsonInterfaceManager sjif = new SyncJsonInterfaceManager(this);
        for (Picture pic : pictures) {
            try {
                String[] parts = pic.getPath().split("/");
                String filename = parts[parts.length-1];
                Log.i(TAG, "Uploading " + filename + " via WebDAV to " + directory);
                File input = new File(pic.getPath());
                byte[] rawImage = FileUtils.readFileToByteArray(input);
                // Image and sidecar are two separate PUTs; if the image PUT throws, the sidecar
                // for that picture is not written.
                sardine.put(directory + filename, rawImage);
                String pndata = sjif.getPicturePninfoFileByPicture(pic);
                sardine.put(directory + FILENAME_DOT + filename + PNDATA_EXTENSION, pndata.getBytes(StandardCharsets.UTF_8.name()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i(TAG, "Uploading pninfo.json...");
        Date date = new Date();
        try {
            // The index is built from the pair's category and stamped with the current time.
            String pninfo = sjif.getPninfoFileByCategory(syncPair.getCategory(), date);
            sardine.put(directory + FILENAME_DOT + FILENAME_PNINFO, pninfo.getBytes(StandardCharsets.UTF_8.name()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing image or sidecar throws FileNotFoundException and ends the loop for all later
     * files.
     */
    private void downloadFromWebDAV(Sardine sardine, String directory, List<String> files) throws IOException {
        for(String file : files) {
            if (!isPlainFileName(file)) {
                Log.e(TAG, "Skipping invalid file name " + file);
                continue;
            }
            String webDAVPicPath = directory + file;
            String webDAVPndataPath = directory + FILENAME_DOT + file + PNDATA_EXTENSION;
            if (!sardine.exists(webDAVPicPath))
                throw new FileNotFoundException();
            // bitmap is null when the bytes do not decode; the picture is then not saved even if a
            // sidecar exists.
            Bitmap bitmap = BitmapFactory.decodeStream(sardine.get(webDAVPicPath));
            String pndata;
            if(sardine.exists(webDAVPndataPath)) {
                pndata = IOUtils.toString(sardine.get(webDAVPndataPath), StandardCharsets.UTF_8);
                if (bitmap != null && !pndata.equals("")) {
                    try {
                        String imgFile = ImageHelper.saveImageFileWithCustomName(bitmap, this, file);
                        if (imgFile != null)
                            SyncJsonInterfaceManager.createPictureFromJson(this, pndata, imgFile);
                        else
                            Log.e(TAG, "No file found or created for file name " + file);
                    } catch (IOException e) {
                        Log.e(TAG, "IO Exception while downloading from WebDAV" + e.toString());
                    }
                }
            } else
                throw new FileNotFoundException();
        }
    }

    /**
     * Creates the shared builder on channel "sync_channel" with an indeterminate bar; notifyUpdate
     * and notifyDone modify this builder, so this runs first.
     */
    private void notifyStart() {
        mBuilder = new NotificationCompat.Builder(this, "sync_channel");
        mBuilder.setSmallIcon(R.drawable.ic_notifcation_sync)
                .setContentTitle(getString(R.string.notif_sync_title))
                .setContentText(getString(R.string.notif_sync_progress));

        mBuilder.setProgress(0, 0, true);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID_SYNC_PROGRESS, mBuilder.build());
        }
    }

    private void notifyUpdate() {
        // Determinate bar with the pair total as maximum and the number finished as value.
        // Example: 3 pairs with 1 left show 2 of 3.
        mBuilder.setProgress(runningSyncMax, runningSyncMax - runningSyncs, false);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID_SYNC_PROGRESS, mBuilder.build());
        }
    }

    private void notifyDone() {
        // Switches to the finished text and adds the default notification sound.
        mBuilder.setContentText(getString(R.string.notif_sync_finished))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setProgress(0, 100, false); // Remove progress bar
        // A maximum and value of 0 with indeterminate false removes the bar, and this later call
        // sets the final progress state.
        mBuilder.setProgress(0, 0, false);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID_SYNC_PROGRESS, mBuilder.build());
        }
    }
}
