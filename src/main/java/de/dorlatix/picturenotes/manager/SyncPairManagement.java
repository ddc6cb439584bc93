package de.dorlatix.picturenotes.manager;

import de.dorlatix.picturenotes.SyncPair;
import de.dorlatix.picturenotes.SyncPairDao;

import java.util.List;

/**
 * Provides all functions to administrate SyncSettings in Database with GreenDao
 */
public class SyncPairManagement {

    private SyncPairDao syncPairDao;

    public SyncPairManagement(SyncPairDao syncPairDao) {
        this.syncPairDao = syncPairDao;
    }

    public List<SyncPair> getSyncSettingList() {
        return syncPairDao.queryBuilder().list();
    }

    /**
     * Shortcut for creating a new pair; the same rules as addOrEditSyncSetting apply.
     */
    public SyncPair addSyncSetting(String name, int type, Long categoryId, String host, String username, String password, String remotePath, boolean recursive, boolean pictureDownloadDisabled, boolean pictureDiscoveryEnabled, boolean syncEnabled) {
        return addOrEditSyncSetting(null, name, type, categoryId, host, username, password, remotePath, recursive, pictureDownloadDisabled, pictureDiscoveryEnabled, syncEnabled);
    }

    /*
     *  @todo documentation
     */
    public SyncPair addOrEditSyncSetting(SyncPair existingSyncPair, String name, int type, Long categoryId, String host, String username, String password, String remotePath, boolean recursive, boolean pictureDownloadDisabled, boolean pictureDiscoveryEnabled, boolean syncEnabled) {

        // With a null existingSyncPair a new row is inserted; otherwise the given pair is changed
        // in place and updated.
        SyncPair syncPair;
        if (existingSyncPair == null) {
            syncPair = new SyncPair();
        } else {
            syncPair = existingSyncPair;
        }
        syncPair.setName(name);
        syncPair.setType(type);
        syncPair.setCategoryId(categoryId);
        syncPair.setHost(host);

        // only set username and password when they were enabled by user (display manual credentials option)
        // otherwise we will overwrite all stored passwords each time we click on save
        if (!username.equals("")) {
            syncPair.setUsername(username);
        }
        if (!password.equals("")) {
            syncPair.setPassword(password);
        }
        // The path is shown for editing, so an empty one is meant: the root.
        syncPair.setRemotePath(remotePath);

        syncPair.setRecursive(recursive);
        syncPair.setPictureDownloadDisabled(pictureDownloadDisabled);
        syncPair.setPictureDiscoveryEnabled(pictureDiscoveryEnabled);
        syncPair.setEnabled(syncEnabled);

        if (existingSyncPair == null) { // no sync setting given... insert a new one, else update the existing one
            syncPairDao.insert(syncPair);
        } else {
            syncPair.update();
        }

        return syncPair;
    }

    public boolean removeSyncSettingById(Long id) {
        // Returns true if at least one row with this id was deleted.
        List<SyncPair> syncPairs = syncPairDao.queryBuilder().where(SyncPairDao.Properties.Id.eq(id)).list();
        if (syncPairs.size() > 0) {
            for (SyncPair syncPair : syncPairs) {
                syncPair.delete();
            }
            return true;
        }
        return false;
    }

    public SyncPair getSyncPairById(long id) {
        List<SyncPair> syncPairList = syncPairDao
                .queryBuilder()
                .where(SyncPairDao.Properties.Id.eq(id))
                .list();

        // Returns null both when no row and when more than one row matches.
        if (syncPairList.size() == 1) {
            return syncPairList.get(0);
        }

        return null;
    }
}
