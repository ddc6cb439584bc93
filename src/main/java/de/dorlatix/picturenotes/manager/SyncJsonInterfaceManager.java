package de.dorlatix.picturenotes.manager;

import android.content.Context;
import android.util.Log;

import de.dorlatix.picturenotes.Category;
import de.dorlatix.picturenotes.CategoryDao;
import de.dorlatix.picturenotes.CustomFieldAssignment;
import de.dorlatix.picturenotes.CustomFieldAssignmentDao;
import de.dorlatix.picturenotes.CustomFieldDao;
import de.dorlatix.picturenotes.Picture;
import de.dorlatix.picturenotes.PictureDao;
import de.dorlatix.picturenotes.Tag;
import de.dorlatix.picturenotes.TagAssignmentDao;
import de.dorlatix.picturenotes.TagDao;
import de.dorlatix.picturenotes.helper.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @todo eventuell alle Strings in resource - Datei auslagern
 *
 * Please keep in mind: JSON does not support date objects, therefore all dates are converted into longs
 *
 * Version: 1
 *
 * The PNINFO Category JSON Interface
 *
 * <pre>
 * {
 *      version: number,
 *      last_sync: long (core sync date),
 *      category: string (category name),
 *      pictures: {
 *          filename: string,
 *          uuid: string
 *      }[]
 * }
 * </pre>
 *
 * The PNINFO Picture JSON Interface
 * <pre>
 * {
 *      uuid: string,
 *      name: string,
 *      filename: string,
 *      description: string,
 *      added: long (timestamp),
 *      last_edit: long (timestamp),
 *      category: string (category name),
 *      tags: string[]
 *      custom_fields: {
 *          name: string,
 *          value: string
 *      }[]
 * }
 * </pre>
 */
public class SyncJsonInterfaceManager {

    private static final String TAG = "SJIM";

    private Context mContext;

    // sync diff
    public static final int SYNC_DIFF_CATEGORIES_NEEDED = 0;
    /**
     * Together with SYNC_DIFF_CATEGORIES_NEEDED these are the keys of the map returned by
     * getSyncDiffByPninfo. Their values 0, 1, 2 and 9 do not collide with the picture states 3 to
     * 8 below.
     */
    public static final int SYNC_DIFF_PICTURE_MISSING_LOCAL = 1;
    public static final int SYNC_DIFF_PICTURE_EXISTING_LOCAL = 2;
    public static final int SYNC_DIFF_PICTURE_MISSING_REMOTE = 9;

    // picture sync states
    public static final int PICTURE_NOT_EXISTING_LOCAL = 3;
    /**
     * These are the return values of checkPictureSyncNeeded, though PICTURE_NOT_EXISTING_REMOTE is
     * not returned there.
     */
    public static final int PICTURE_NOT_EXISTING_REMOTE = 8;
    public static final int PICTURE_IN_SYNC = 4;
    public static final int PICTURE_OUT_OF_SYNC_LOCAL = 5;
    public static final int PICTURE_OUT_OF_SYNC_REMOTE = 6;
    public static final int PICTURE_UNKNOWN_STATE = 7;

    public SyncJsonInterfaceManager(Context context) {
        this.mContext = context;
    }

    /**
     * Generates a new PNINFO file by a given category
     * @param category
     * @param lastSync
     * @return
     */
    public String getPninfoFileByCategory(Category category, Date lastSync) {
        // Builds the category PNINFO; lastSync must not be null. Timestamps are whole seconds, so
        // a lastSync of 1,700,000,123,456 ms is written as 1,700,000,123. On a JSONException the
        // partly built object is still returned as text.
        JSONObject fileJson = new JSONObject();
        try {
            fileJson.put("version", 1);
            fileJson.put("last_sync", lastSync.getTime() / 1000);
            fileJson.put("category", category.getName());

            final PictureManagement pictureManagement = new PictureManagement(mContext);
            List<Picture> categoryPictures = pictureManagement.getAllPicturesFromDbByCategoryId(
                    category.getId());
            JSONArray pictureArray = new JSONArray();
            for (Picture picture : categoryPictures) {
                JSONObject pictureJson = new JSONObject();
                // Only the last path segment is stored, e.g. "dir/sub/a.jpg" gives "a.jpg".
                // Pictures are matched by uuid, not by this name.
                String[] filename = picture.getPath().split("/");
                pictureJson.put("filename", filename[filename.length - 1]);
                pictureJson.put("uuid", picture.getUuid());
                pictureArray.put(pictureJson);
            }
            fileJson.put("pictures", pictureArray);

        }catch (JSONException e) {
            Log.e(TAG, "JSON Exception: " + e.toString());
        }
        return fileJson.toString();
    }

    /**
     * Generates a new PNINFO file for a given picture
     * @param picture
     * @return
     */
    public String getPicturePninfoFileByPicture(Picture picture) {
        // Builds the picture PNINFO that checkPictureSyncNeeded and createPictureFromJson read
        // back.
        JSONObject fileJson = new JSONObject();
        try {
            fileJson.put("uuid", picture.getUuid());
            fileJson.put("name", picture.getName());
            String[] filename = picture.getPath().split("/");
            fileJson.put("filename", filename[filename.length - 1]);
            fileJson.put("description", picture.getDescription());
            fileJson.put("added", picture.getAdded().getTime() / 1000);
            // last_edit is always written, falling back to added, because checkPictureSyncNeeded
            // reads it with getLong and would otherwise return PICTURE_UNKNOWN_STATE.
            fileJson.put("last_edit", (picture.getLastEdit() != null) ?
                    picture.getLastEdit().getTime() / 1000
                    : picture.getAdded().getTime() / 1000); // Dirty hack to ensure the last edit is written in json
            // org.json drops a key whose value is null. A picture without category therefore has
            // no "category" entry, and createPictureFromJson skips the category lookup.
            fileJson.put("category", (picture.getCategoryId() != null) ?
                    picture.getCategory().getName() : null);

            // append tags
            JSONArray tagArray = new JSONArray();
            for (Tag tag : picture.getTagList()) {
                tagArray.put(tag.getName());
            }
            fileJson.put("tags", tagArray);

            // append custom fields as array
            JSONArray customFieldJsonArray = new JSONArray();
            // Custom fields are written as name/value objects because a picture may have several;
            // the name comes from the linked custom field.
            for (CustomFieldAssignment assignment: picture.getCustomFieldAssignmentList()) {
                JSONObject assignmentJson = new JSONObject();
                assignmentJson.put("name", assignment.getCustomField().getName());
                assignmentJson.put("value", assignment.getValue());

                customFieldJsonArray.put(assignmentJson);
            }
            fileJson.put("custom_fields", customFieldJsonArray);



        }catch (JSONException e) {
            Log.e(TAG, "JSON Exception: " + e.toString());
        }
        return fileJson.toString();
    }


    /**
     * Compares given pninfo file with database entities and returns all differences between them.
     * Keys:
     *      0 - Missing local categories (type string)
     *      1 - Missing local pictures (uuids)
     *      2 - Existing local pictures (uuids)
     *      9 - Missing remote pictures (uuids)
     *
     *      In this context "Missing remote pictures" are pictures which are MISSING in pninfo but
     *      ARE PRESENT on the smartphone. In other words all local pictures which aren't known or need
     *      to be synchronized with pninfo file.
     *
     * @param pninfo
     * @return
     */
    public HashMap<Integer, ArrayList<String>> getSyncDiffByPninfo(String pninfo) {
        // All four keys are always present in the result, possibly with empty lists. After a
        // JSONException the lists hold whatever was collected before it.
        ArrayList<String> missingCategories = new ArrayList<>();
        ArrayList<String> missingLocalPictures = new ArrayList<>();
        ArrayList<String> existingLocalPictures = new ArrayList<>();
        ArrayList<String> missingRemotePictures = new ArrayList<>();
        List<Picture> localCategoryPictures = new ArrayList<>();
        HashMap<String, Picture> localPictureHashMap = new HashMap<>();

        // json stuff around here
        try {
            JSONObject fileJson = new JSONObject(pninfo);

            // first get the category
            String categoryName = fileJson.getString("category");
            CategoryManagement categoryManagement = new CategoryManagement(mContext);
            Category category = categoryManagement.getCategoryByName(categoryName);

            // is category locally present?
            if (category == null) {
                // the category has to be at least created locally... the user will have to restart sync
                missingCategories.add(categoryName);
            } else {
                final PictureManagement pictureManagement = new PictureManagement(mContext);
                localCategoryPictures = pictureManagement.getAllPicturesFromDbByCategoryId(
                        category.getId());

                // and store them in our picture hashmap to search faster
                // (picture database could get pretty large)
                for (Picture localPicture : localCategoryPictures) {
                    localPictureHashMap.put(localPicture.getUuid(), localPicture);
                }
            }

            // now check which pictures are locally available or not by uuid
            JSONArray remotePictureArray = fileJson.getJSONArray("pictures");
            for (int i = 0; i < remotePictureArray.length(); i++) {
                String remotePictureUuid = remotePictureArray.getJSONObject(i).getString("uuid");

                // Membership is decided by uuid only; filenames are not compared.
                if (localPictureHashMap.containsKey(remotePictureUuid)) {
                    existingLocalPictures.add(remotePictureUuid);
                } else {
                    missingLocalPictures.add(remotePictureUuid);
                }

                // remove pictures known to pninfo from the local list
                for (int j = 0; j < localCategoryPictures.size(); j++) {
                    if (localCategoryPictures.get(j).getUuid().equals(remotePictureUuid)) {
                        localCategoryPictures.remove(j);
                    }
                }
            }

        } catch (JSONException e) {
            Log.e(TAG, "JSON Exception in SyncDiff: " + e.toString());
        }

        // return results to caller
        HashMap<Integer, ArrayList<String>> finalResult = new HashMap<>();
        finalResult.put(SYNC_DIFF_CATEGORIES_NEEDED, missingCategories);
        finalResult.put(SYNC_DIFF_PICTURE_MISSING_LOCAL, missingLocalPictures);
        finalResult.put(SYNC_DIFF_PICTURE_EXISTING_LOCAL, existingLocalPictures);

        // These are local pictures of the category that the pninfo did not list.
        for (Picture rPicture : localCategoryPictures) {
            missingRemotePictures.add(rPicture.getUuid());
        }
        finalResult.put(SYNC_DIFF_PICTURE_MISSING_REMOTE, missingRemotePictures);
        return finalResult;
    }


    /**
     * @param pninfo
     * @param pictureUuid
     * @return
     */
    public String getFileNameByPninfoUuid(String pninfo, String pictureUuid) {
        // Returns the filename of the first entry with this uuid, or null when none matches or
        // parsing fails. An entry lacking "uuid" or "filename" throws and ends the search with
        // null.
        try {
            JSONObject pninfoJson = new JSONObject(pninfo);
            JSONArray pictureArray = pninfoJson.getJSONArray("pictures");
            for (int i = 0; i < pictureArray.length(); i++) {
                JSONObject pictureJson = pictureArray.getJSONObject(i);
                String currentUuid = pictureJson.getString("uuid");
                String currentFileName = pictureJson.getString("filename");

                if (currentUuid.equals(pictureUuid)) {
                    return currentFileName;
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSON Exception in getFileNameByPninfoUuid: " + e.toString());
        }

        return null;
    }


    /**
     * Checks if a picture has to be updated, either on local or remote device
     * @param pninfo
     * @return
     */
    public int checkPictureSyncNeeded(String pninfo, String filename) {

        // Last edits are compared in whole seconds on both sides, so sub-second differences do not
        // count: local 5,000,999 ms equals remote 5,000.
        try {
            JSONObject pictureJson = new JSONObject(pninfo);
            String uuid = pictureJson.getString("uuid");

            final PictureManagement pictureManagement = new PictureManagement(mContext);
            Picture localPicture = pictureManagement.getPictureByUuid(uuid);

            // does picture exist locally at all?
            if (localPicture != null) {
                // check if picture has to be updated either on local or remote device
                long lastEditLocal = (localPicture.getLastEdit() != null ?
                        localPicture.getLastEdit() : localPicture.getAdded()).getTime() / 1000;
                long lastEditRemote = pictureJson.getLong("last_edit");

                // A newer local copy means the remote one needs updating; a newer remote copy
                // means the local one does.
                if (lastEditLocal > lastEditRemote) {
                    return PICTURE_OUT_OF_SYNC_REMOTE;
                } else if (lastEditLocal < lastEditRemote) {
                    return PICTURE_OUT_OF_SYNC_LOCAL;
                } else {
                    return PICTURE_IN_SYNC;
                }
            } else {
                return PICTURE_NOT_EXISTING_LOCAL;
            }
            
        } catch (JSONException e) {
            Log.e(TAG, "JSON Exception in PictureSyncCheck: " + e.toString());
        }
        // Reached only when the pninfo cannot be parsed or lacks a field read above.
        return PICTURE_UNKNOWN_STATE;
    }



    /**
     * Generates a new picture or even updates an existing out of a given pninfo file and referenced picture
     * @param context
     * @param pninfo
     */
    public static Picture createPictureFromJson(Context context, String pninfo, String filepath) {
        // Creates or updates the picture row from a picture PNINFO. Returns null only if parsing
        // fails before a Picture is chosen. A later failure returns the picture with whatever was
        // set so far, possibly not stored.
        final DatabaseHelper databaseHelper = new DatabaseHelper(context);
        PictureDao pictureDao = databaseHelper.getPictureDao();
        CategoryDao categoryDao = databaseHelper.getCategoryDao();
        TagDao tagDao = databaseHelper.getTagDao();
        TagAssignmentDao tagAssignmentDao = databaseHelper.getTagAssignmentDao();
        CustomFieldDao customFieldDao = databaseHelper.getCustomFieldDao();
        CustomFieldAssignmentDao customFieldAssignmentDao = databaseHelper.getCustomFieldAssignmentDao();

        Picture newPicture = null;

        PictureState state = PictureState.NEW;

        try {
            JSONObject pictureJson = new JSONObject(pninfo);

            // detect if we have to create a new picture or if an existing should be updated
            List<Picture> pictures = pictureDao.queryBuilder()
                    .where(PictureDao.Properties.Path.eq(filepath),
                            PictureDao.Properties.Uuid.eq(pictureJson.getString("uuid")))
                    .list();
            // An existing row must match both path and uuid; the same uuid under another path
            // yields a new row.
            if (pictures.size() > 0) {
                state = PictureState.UPDATE;
                // Old tag and custom-field assignments are deleted before the pninfo's are added
                // again. assignTag always inserts a new row, so repeated syncs would otherwise
                // pile up assignments.
                newPicture = pictures.get(0);
                // remove all tag- and custom_field assignments because we probably create new ones
                // or aren't able to delete in some way... means we probably add 2 tags with the even names into database
                // wehich ist a pretty shitty approach but it works for the moment...
                // @todo better algorithm? diff on assignments?
                tagAssignmentDao.queryBuilder()
                        .where(TagAssignmentDao.Properties.PictureId.eq(newPicture.getId()))
                        .buildDelete()
                        .executeDeleteWithoutDetachingEntities();
                customFieldAssignmentDao.queryBuilder()
                        .where(CustomFieldAssignmentDao.Properties.PictureId.eq(newPicture.getId()))
                        .buildDelete()
                        .executeDeleteWithoutDetachingEntities();
            } else {
                state = PictureState.NEW;
                newPicture = new Picture();
            }

            // first insert all simple data into database
            newPicture.setPath(filepath);
            newPicture.setUuid(pictureJson.getString("uuid")); // we should definitely handle default cases here
            newPicture.setName(pictureJson.getString("name"));
            if (pictureJson.has("description"))
                newPicture.setDescription(pictureJson.getString("description"));
            // added is set to the import time, also when an existing row is updated.
            newPicture.setAdded(new Date());
            if (pictureJson.has("last_edit")) {
                // Converts seconds back to milliseconds, e.g. 1,700,000,123 becomes
                // 1,700,000,123,000, matching the seconds written by
                // getPicturePninfoFileByPicture.
                long lastEdit = pictureJson.getLong("last_edit") * 1000;
                newPicture.setLastEdit(new Date(lastEdit));
            } else {
                newPicture.setLastEdit(new Date());
            }

            // Try to assign category by name
            if (pictureJson.has("category")) {
                // Only the first category with that exact name is used. With no match the category
                // id is left as it was, so an updated picture keeps its old category.
                List<Category> categories = categoryDao.queryBuilder()
                        .where(CategoryDao.Properties.Name.eq(pictureJson.getString("category"))).list();
                if (categories.size() > 0) {
                    newPicture.setCategoryId(categories.get(0).getId());
                }
            }

            // now insert or update everything to store remaining data
            switch (state) {
                // NEW has no break, so an inserted picture also runs through update().
                case NEW:
                pictureDao.insert(newPicture);
                case UPDATE:
                newPicture.update();
                break;
            }

            // if we have tags and or custom fields in pninfo we should add them
            // Tags are identified by their names - therefore they need to be unique.
            // On synchronisation we just check if a tag has to be created or can be assigned (it exists)
            if (pictureJson.has("tags")) {
                // Tags are assigned after the insert because the picture id only exists from then
                // on. TagManagement reuses or creates each tag by name.
                JSONArray tagArray = pictureJson.getJSONArray("tags");
                for (int i = 0; i < tagArray.length(); i++) {
                    String tagName = tagArray.getString(i);
                    TagManagement.assignTag(tagDao, tagAssignmentDao, newPicture.getId(), tagName);
                }
            }

            // custom fields work like tags but contain a value so we need a key-value array in pninfo
            /**
             * @todo make custom field array really atomic... therefore we need to restructure the json file
             */
            if (pictureJson.has("custom_fields")) {
                JSONArray customFieldArray = pictureJson.getJSONArray("custom_fields");
                for (int i = 0; i < customFieldArray.length(); i++) {
                    // Both "name" and "value" are required; a missing one throws and skips the
                    // remaining fields.
                    JSONObject customFieldJson = customFieldArray.getJSONObject(i);
                    String key = customFieldJson.getString("name");
                    String value = customFieldJson.getString("value");

                    CustomFieldManagement.assignCustomField(customFieldDao, customFieldAssignmentDao, newPicture.getId(), key, value);
                }
            }

        } catch (JSONException e) {
            Log.e(TAG, "JSON Exception in PictureSyncCheck: " + e.toString());
        }

        return newPicture;
    }


    enum PictureState {
        NEW, UPDATE
    }
}
