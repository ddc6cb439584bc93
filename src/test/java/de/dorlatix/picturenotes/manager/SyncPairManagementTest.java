/*
 * Checks that SyncPairManagement adds, edits, lists and removes sync pairs, reading every result
 * back through management(). The arguments of addSyncSetting run name, type, category id, host,
 * user, password, remote path, then the four flags, in the same order describe prints them.
 */
package de.dorlatix.picturenotes.manager;

import de.dorlatix.picturenotes.SyncPair;
import de.dorlatix.picturenotes.helper.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SyncPairManagementTest {

    /** A management on a new session, so what it reads comes from the database. */
    public static SyncPairManagement management() {
        return new SyncPairManagement(new DatabaseHelper(RuntimeEnvironment.getApplication()).getSyncPairDao());
    }

    /** All stored values of the pair in one line. */
    public static String describe(SyncPair p) {
        return p.getName() + " " + p.getType() + " " + p.getCategoryId() + " " + p.getHost() + " " + p.getUsername()
                + " " + p.getPassword() + " " + p.getRemotePath() + " " + p.getRecursive() + " "
                + p.getPictureDownloadDisabled() + " " + p.getPictureDiscoveryEnabled() + " " + p.getEnabled();
    }

    @Test
    public void addEditWithoutOverwritingCredentialsListAndRemove() {
        SyncPairManagement spm = management();
        // Created not recursive, with downloads on, discovery off and the pair enabled.
        SyncPair ftp = spm.addSyncSetting("Holiday", 1, 4L, "localhost", "pnsync", "secret", "pics", false, false, false, true);
        // A null category id is stored and read back as null.
        SyncPair dav = spm.addSyncSetting("Cloud", 3, null, "dav.local", "u", "p", "webdav", false, false, true, false);

        // The edit screen leaves user and password empty when they are not to change; an emptied path is the root
        spm.addOrEditSyncSetting(ftp, "Holiday 2", 2, 7L, "nas", "", "", "", true, true, true, false);
        SyncPair stored = management().getSyncPairById(ftp.getId());
        // The doubled space is the emptied remote path, while user and password keep their earlier
        // values.
        assertEquals("Holiday 2 2 7 nas pnsync secret  true true true false", describe(stored));
        // Non-empty user and password do overwrite.
        spm.addOrEditSyncSetting(stored, "Holiday 2", 2, 7L, "nas", "other", "changed", "pics", true, true, true, false);
        assertEquals("Holiday 2 2 7 nas other changed pics true true true false", describe(management().getSyncPairById(ftp.getId())));

        assertEquals(2, management().getSyncSettingList().size());
        assertEquals("Cloud 3 null dav.local u p webdav false false true false", describe(management().getSyncPairById(dav.getId())));

        assertTrue(spm.removeSyncSettingById(dav.getId()));
        // Removing an id already gone reports false.
        assertFalse(spm.removeSyncSettingById(dav.getId()));
        assertNull(management().getSyncPairById(dav.getId()));
        assertEquals(1, management().getSyncSettingList().size());
    }
}
