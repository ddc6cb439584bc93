/*
 * Checks the JSON side of syncing: the category index from getPninfoFileByCategory, the
 * per-picture data from getPicturePninfoFileByPicture, the diff between a remote index and local
 * pictures, the state decision of checkPictureSyncNeeded, and createPictureFromJson, which creates
 * or updates a local picture from remote data. Times in the JSON are whole seconds while Picture
 * dates carry milliseconds, and several expected values trace that conversion.
 */
package de.dorlatix.picturenotes.manager;

import android.content.Context;

import de.dorlatix.picturenotes.*;
import de.dorlatix.picturenotes.helper.database.DatabaseHelper;

import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

import static de.dorlatix.picturenotes.manager.SyncJsonInterfaceManager.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SyncJsonInterfaceManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SyncJsonInterfaceManager sjif = new SyncJsonInterfaceManager(context);
    /**
     * Built per test instance, so every test starts with this category, which pndata and the index
     * JSON refer to by name.
     */
    private final Category trip = new CategoryManagement(context).addCategory("Trip");

    private Picture addPicture(String name, String path, long categoryId) {
        String uuid = new PictureManagement(context).addPictureToDb(name, path, categoryId).getUuid();
        // Re-reading by uuid from a new manager gives the picture as stored, with its generated
        // uuid and added date.
        return new PictureManagement(context).getPictureByUuid(uuid);
    }

    private static String pndata(String uuid, long lastEditSeconds, String tags, String place) throws Exception {
        // tags is split on commas, so "sun,sea" becomes ["sun","sea"]; the name carries the edit
        // second so an update can be told apart.
        return new JSONObject().put("uuid", uuid).put("name", "Beach " + lastEditSeconds).put("last_edit", lastEditSeconds)
                .put("category", "Trip").put("tags", new JSONArray(Arrays.asList(tags.split(","))))
                .put("custom_fields", new JSONArray().put(new JSONObject().put("name", "Place").put("value", place))).toString();
    }

    /** Sorted tag names and the custom fields of the picture as stored. */
    public static String tagsAndFields(Picture picture) {
        List<String> tags = new ArrayList<>();
        for (Tag tag : picture.getTagList())
            tags.add(tag.getName());
        // Sorted so the order of assignment does not matter; custom fields keep the order they are
        // stored in.
        Collections.sort(tags);
        List<String> fields = new ArrayList<>();
        for (CustomFieldAssignment assignment : picture.getCustomFieldAssignmentList())
            fields.add(assignment.getCustomField().getName() + "=" + assignment.getValue());
        return tags + " " + fields;
    }

    @Test
    public void pninfoOfCategoryAndOfPicture() throws Exception {
        Picture beach = addPicture("Beach", "/storage/DCIM/Camera/beach.jpg", trip.getId());
        addPicture("Elsewhere", "/storage/DCIM/Camera/root.jpg", -1);
        DatabaseHelper db = new DatabaseHelper(context);
        beach.setDescription("Evening");
        beach.setLastEdit(new Date(1_700_000_500_999L));
        beach.update();
        TagManagement.assignTag(db.getTagDao(), db.getTagAssignmentDao(), beach.getId(), "sun");
        CustomFieldManagement.assignCustomField(db.getCustomFieldDao(), db.getCustomFieldAssignmentDao(), beach.getId(), "Place", "Lisbon");

        // Only Beach is listed, as Elsewhere has no category; last_sync drops the milliseconds,
        // 1_700_000_123_456 ms giving 1700000123, and filename is the last path segment.
        assertEquals("{\"version\":1,\"last_sync\":1700000123,\"category\":\"Trip\",\"pictures\":[{\"filename\":\"beach.jpg\",\"uuid\":\""
                + beach.getUuid() + "\"}]}", sjif.getPninfoFileByCategory(trip, new Date(1_700_000_123_456L)));

        Picture stored = new PictureManagement(context).getPictureByUuid(beach.getUuid());
        // The whole string is compared, so key order counts too; last_edit 1_700_000_500_999 ms
        // becomes 1700000500, cut rather than rounded up by the 999 ms.
        assertEquals("{\"uuid\":\"" + beach.getUuid() + "\",\"name\":\"Beach\",\"filename\":\"beach.jpg\",\"description\":\"Evening\",\"added\":"
                + stored.getAdded().getTime() / 1000 + ",\"last_edit\":1700000500,\"category\":\"Trip\",\"tags\":[\"sun\"],"
                + "\"custom_fields\":[{\"name\":\"Place\",\"value\":\"Lisbon\"}]}", sjif.getPicturePninfoFileByPicture(stored));

        // Without a category there is no category entry; without an edit date the added date stands in
        Picture root = new PictureManagement(context).getAllRootPicturesFromDb().get(0);
        // Changed only on this object, not in the database, so the data is built from the instance
        // itself.
        root.setLastEdit(null);
        JSONObject data = new JSONObject(sjif.getPicturePninfoFileByPicture(root));
        assertEquals(root.getAdded().getTime() / 1000 + " false", data.getLong("last_edit") + " " + data.has("category"));
    }

    @Test
    public void syncDiffAgainstPninfo() throws Exception {
        Picture known = addPicture("Known", "/p/known.jpg", trip.getId());
        Picture localOnly = addPicture("Local", "/p/local.jpg", trip.getId());
        addPicture("Root", "/p/root.jpg", -1);
        JSONArray remote = new JSONArray()
                .put(new JSONObject().put("filename", "known.jpg").put("uuid", known.getUuid()))
                .put(new JSONObject().put("filename", "remote.jpg").put("uuid", "remote-uuid"));
        String pninfo = new JSONObject().put("category", "Trip").put("pictures", remote).toString();

        // The local Trip category exists, so no category is needed; remote-uuid is missing here,
        // known is on both sides, local is missing remotely, and Root is left out because it is
        // not in Trip.
        HashMap<Integer, ArrayList<String>> diff = sjif.getSyncDiffByPninfo(pninfo);
        assertEquals("[] [remote-uuid] [" + known.getUuid() + "] [" + localOnly.getUuid() + "]",
                diff.get(SYNC_DIFF_CATEGORIES_NEEDED) + " " + diff.get(SYNC_DIFF_PICTURE_MISSING_LOCAL) + " "
                        + diff.get(SYNC_DIFF_PICTURE_EXISTING_LOCAL) + " " + diff.get(SYNC_DIFF_PICTURE_MISSING_REMOTE));
        assertEquals("remote.jpg", sjif.getFileNameByPninfoUuid(pninfo, "remote-uuid"));

        // An unknown category is reported and all its pictures count as missing locally
        diff = sjif.getSyncDiffByPninfo(new JSONObject().put("category", "Nowhere").put("pictures", remote).toString());
        // With no local category to compare against, nothing counts as missing remotely.
        assertEquals("[Nowhere] [" + known.getUuid() + ", remote-uuid] []", diff.get(SYNC_DIFF_CATEGORIES_NEEDED) + " "
                + diff.get(SYNC_DIFF_PICTURE_MISSING_LOCAL) + " " + diff.get(SYNC_DIFF_PICTURE_MISSING_REMOTE));
    }

    @Test
    public void checkPictureSyncNeededForEachOutcome() throws Exception {
        Picture picture = addPicture("Beach", "/p/beach.jpg", trip.getId());
        // 5_000_999 ms is 5000 whole seconds, the local value each case compares against.
        picture.setLastEdit(new Date(5_000_999L));
        picture.update();
        String uuid = picture.getUuid();

        // Equal seconds mean in sync, so the 999 ms are dropped before comparing.
        assertEquals(PICTURE_IN_SYNC, sjif.checkPictureSyncNeeded(pndata(uuid, 5_000, "a", "x"), "beach.jpg"));
        // The outcome names the side that is behind: remote 4999 is older than local 5000, remote
        // 5001 below is newer.
        assertEquals(PICTURE_OUT_OF_SYNC_REMOTE, sjif.checkPictureSyncNeeded(pndata(uuid, 4_999, "a", "x"), "beach.jpg"));
        assertEquals(PICTURE_OUT_OF_SYNC_LOCAL, sjif.checkPictureSyncNeeded(pndata(uuid, 5_001, "a", "x"), "beach.jpg"));
        // An unknown uuid means the picture does not exist locally.
        assertEquals(PICTURE_NOT_EXISTING_LOCAL, sjif.checkPictureSyncNeeded(pndata("other", 5_000, "a", "x"), "x.jpg"));
        // Data without last_edit, or text that is not JSON, gives the unknown state instead of an
        // exception.
        assertEquals(PICTURE_UNKNOWN_STATE, sjif.checkPictureSyncNeeded(new JSONObject().put("uuid", uuid).toString(), "beach.jpg"));
        assertEquals(PICTURE_UNKNOWN_STATE, sjif.checkPictureSyncNeeded("no json", "beach.jpg"));
    }

    @Test
    public void createPictureFromJsonNewAndKnown() throws Exception {
        String path = "/storage/DCIM/Camera/beach.jpg";
        // A new uuid creates the picture at the given path in the category named Trip, and
        // last_edit 1700000000 s is stored as 1700000000000 ms.
        Picture created = createPictureFromJson(context, pndata("u-1", 1_700_000_000L, "sun,sea", "Lisbon"), path);
        Picture stored = new PictureManagement(context).getPictureByUuid("u-1");
        assertEquals("Beach 1700000000 " + path + " " + trip.getId() + " 1700000000000 [sea, sun] [Place=Lisbon]",
                stored.getName() + " " + stored.getPath() + " " + stored.getCategoryId() + " "
                        + stored.getLastEdit().getTime() + " " + tagsAndFields(stored));

        // The same uuid updates the existing picture: tags are replaced, so sea is gone and moon
        // added, the Place value changes, and no second picture appears in Trip.
        Picture updated = createPictureFromJson(context, pndata("u-1", 1_700_000_100L, "sun,moon", "Porto"), path);
        assertEquals(created.getId(), updated.getId());
        stored = new PictureManagement(context).getPictureByUuid("u-1");
        assertEquals("Beach 1700000100 1700000100000 [moon, sun] [Place=Porto]",
                stored.getName() + " " + stored.getLastEdit().getTime() + " " + tagsAndFields(stored));
        assertEquals(1, new PictureManagement(context).getAllPicturesFromDbByCategoryId(trip.getId()).size());
    }
}
