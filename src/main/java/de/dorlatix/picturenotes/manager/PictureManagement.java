/*
 * Manages Picture rows through greenDAO. It inserts new pictures with a capture date and
 * description taken from EXIF or the file name, looks pictures up by id, uuid, path or category,
 * and moves pictures between categories. The category list queries share one sort order, read from
 * preferences when the object is built. setPictureById selects the picture that deletePicture then
 * removes. It also lists MediaStore images and imports them, creating an "Album: " category per
 * folder and reporting progress through runningActionStatus.
 */
package de.dorlatix.picturenotes.manager;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import de.dorlatix.picturenotes.Category;
import de.dorlatix.picturenotes.Picture;
import de.dorlatix.picturenotes.PictureDao;
import de.dorlatix.picturenotes.R;
import de.dorlatix.picturenotes.helper.RegexHelper;
import de.dorlatix.picturenotes.helper.database.DatabaseHelper;
import de.dorlatix.picturenotes.object.GalleryObject;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;

public class PictureManagement {

    private int sortingType = SORT_BY_NAME;
    private int sortingDirection = SORT_ASCENDING;
    /**
     * Null until loadSortingPrefs maps the sort type to a column; sortPictureQuery orders by it.
     */
    private Property sortingProperty = null;

    private Context mContext;
    private PictureDao pictureDao;
    /**
     * The picture chosen by setPictureById; deletePicture acts on it.
     */
    private Picture mPicture;

    /**
     * Import progress in percent; -1 until importAllGalleryPictures has handled its first image.
     */
    private int runningActionStatus = -1;

    /**
     * Sorting preferences are read once here, so a changed preference only affects managers
     * created afterwards.
     */
    public PictureManagement(Context ctx) {
        mContext = ctx;
        initDao();
        loadSortingPrefs(mContext);
    }

    public int getRunningActionStatus() {
        return runningActionStatus;
    }

    /**
     * Splits the stored key into a column and a direction. Example: "added_descending" gives
     * SORT_BY_ADDED_DATE and SORT_DESCENDING, so lists are ordered by the Added column, newest
     * first. Unknown keys fall back to name ascending.
     */
    private void loadSortingPrefs(Context context) {
        String prefSortingKey = PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.pref_key_pl_sorting),
                "name_ascending"
        );

        switch (prefSortingKey) {
            case "name_ascending":
                sortingType = SORT_BY_NAME;
                sortingDirection = SORT_ASCENDING;
                break;
            case "name_descending":
                sortingType = SORT_BY_NAME;
                sortingDirection = SORT_DESCENDING;
                break;
            case "exif_0x9003_ascending":
                sortingType = SORT_BY_EXIF_DATE_TIME_ORIGINAL;
                sortingDirection = SORT_ASCENDING;
                break;
            case "exif_0x9003_descending":
                sortingType = SORT_BY_EXIF_DATE_TIME_ORIGINAL;
                sortingDirection = SORT_DESCENDING;
                break;
            case "added_ascending":
                sortingType = SORT_BY_ADDED_DATE;
                sortingDirection = SORT_ASCENDING;
                break;
            case "added_descending":
                sortingType = SORT_BY_ADDED_DATE;
                sortingDirection = SORT_DESCENDING;
                break;
            default:
                sortingType = SORT_BY_NAME;
                sortingDirection = SORT_ASCENDING;
                break;
        }

        // Every branch of the first switch sets one of these three types, so sortingProperty
        // always gets a column.
        switch (sortingType) {
            case SORT_BY_NAME:
                sortingProperty = PictureDao.Properties.Name;
                break;

            case SORT_BY_ADDED_DATE:
                sortingProperty = PictureDao.Properties.Added;
                break;

            case SORT_BY_EXIF_DATE_TIME_ORIGINAL:
                sortingProperty = PictureDao.Properties.ExifDateTimeOriginal;
                break;
        }
    }

    /**
     * Changes the selection only when exactly one row matches; for an unknown id the earlier
     * selection, possibly null, remains.
     */
    public void setPictureById(long id) {
        List<Picture> pictures = pictureDao.queryBuilder().where(PictureDao.Properties.Id.eq(id)).list();

        if (pictures.size() == 1) {
            mPicture = pictures.get(0);
        }
    }

    public boolean deletePicture() {
        if (mPicture == null) {
            return false;
        } else {
            mPicture.delete();
            return true;
        }
    }

    /**
     * Add new picture to the database.
     *
     * @param name Name of the new picture. Can also be null.
     * @param path Path of the new picture. If no path is given, the method returns without any action.
     * @param categoryId ID of the category the picture should belong. Set -1 if you don't want to set a category.
     * @return Returns the new picture object if added successfully, NULL by given errors. (e.g. already in database)
     */
    public Picture addPictureToDb(String name, String path, long categoryId)
    {
        if (path == null)
            return null;

        /*
         * Check whether picture already exists in database
         */
        final List<Picture> pictures = pictureDao.queryBuilder().where(PictureDao.Properties.Path.eq(path)).list();
        // Refusing a path that is already stored also keeps a repeated import from adding the same
        // file twice.
        if (pictures.size() > 0) {
            return null;
        }

        Picture picture = new Picture();
        picture.setPath(path);
        picture.setAdded(new Date());
        picture.setLastEdit(new Date());
        // The random UUID gives each picture an identifier apart from its row id, as used by
        // getPictureByUuid.
        picture.setUuid(UUID.randomUUID().toString());

        // Without a name, the alternative-name string followed by the current time in "dd.MM.yy
        // HH:mm" form becomes the name.
        if (name == null) {
            final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.US);
            Date curDate = new Date();
            String strDate = sdf.format(curDate);
            String prefix = mContext.getString(R.string.photo_name_alt);
            picture.setName(prefix + " " + strDate);
        } else {
            picture.setName(name);
        }

        if (categoryId != -1)
            picture.setCategoryId(categoryId);

        // read EXIF data
        try {
            // Any failure reading or parsing EXIF is only logged; the picture is still inserted,
            // just without an EXIF date.
            final ExifInterface exifInterface = new ExifInterface(path);
            String datetime_original = null;

            // The original capture tag and the image description are read only on Android N and
            // later, through the helpers annotated for that level.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                datetime_original = getDateTimeOriginal(exifInterface);

                // Fills the description only when none is set, so existing text is kept.
                if (picture.getDescription() == null || picture.getDescription().equals("")) {
                    picture.setDescription(getDescriptionFromExif(exifInterface));
                }
            }

            // fall back to TAG_DATETIME
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N || datetime_original == null) {
                // On older releases, or when the capture tag is absent, the general DateTime tag
                // is used instead.
                datetime_original = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            }

            // EXIF stores dates as "yyyy:MM:dd HH:mm:ss"; a string in another form throws
            // ParseException and leaves the date unset.
            SimpleDateFormat exifDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
            if (datetime_original != null) {
                picture.setExifDateTimeOriginal(exifDateFormat.parse(datetime_original));
            }
        } catch (IOException ex) {
            Log.e(TAG_PMGMT, "IOException while getting EXIF data: " + ex.toString());
        } catch (ParseException pe) {
            Log.e(TAG_PMGMT, "ParserException while parsing EXIF date: " + pe.toString());
        } catch (ClassCastException cce) {
            Log.e(TAG_PMGMT, "ClassCastException: " + cce.toString());
        }

        // Without an EXIF date, use the date from a WhatsApp file name.
        Date dateFromFileName = RegexHelper.extractWhatsAppPictureDate(path);
        if (dateFromFileName != null) {
            if (picture.getExifDateTimeOriginal() == null) {
                picture.setExifDateTimeOriginal(dateFromFileName);
            }
        }

        // greenDAO's insert assigns the new row id to the entity, so the log line and callers can
        // use getId() right away.
        pictureDao.insert(picture);
        Log.d(TAG_PMGMT, "Inserted new photo with ID " + picture.getId());
        return picture;
    }

    /**
     * Callers invoke this only after checking that SDK_INT is at least N.
     */
    @TargetApi(android.os.Build.VERSION_CODES.N)
    private String getDateTimeOriginal(ExifInterface exifInterface) {
        return exifInterface.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
    }

    @TargetApi(android.os.Build.VERSION_CODES.N)
    private String getDescriptionFromExif(ExifInterface exifInterface) {
        return exifInterface.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION);
    }

    /**
     * Returns false for an empty list and true after updating every picture. Each id must have a
     * row, since list().get(0) throws for an id with none. A categoryId of -1 clears the category,
     * moving the picture into the root list.
     */
    public boolean setPictureCategoryByPictureIds(List<Long> pictureIds, long categoryId) {
        if (pictureIds.size() < 1)
            return false;

        for (Long pictureId : pictureIds) {
            Picture picture = pictureDao.queryBuilder().where(
                    PictureDao.Properties.Id.eq(pictureId)
            ).list().get(0);

            if (categoryId == -1)
                picture.setCategoryId(null);
            else
                picture.setCategoryId(categoryId);

            // Each picture is written back by its own update call.
            picture.update();
        }

        return true;
    }

    private void initDao() {
        DatabaseHelper databaseHelper = new DatabaseHelper(mContext);
        pictureDao = databaseHelper.getPictureDao();
    }

    /**
     * Picks the picture folder from a preference: "pn_default" gives a PictureNotes folder at the
     * external storage root, anything else, including a missing value, gives the Camera folder
     * under DCIM. A failed or refused mkdirs is only logged and the File is returned anyway, so
     * the directory may not exist.
     */
    public static File getStorageDir(Context ctx) {
        /*
         * Determine storage path
         * Valid values for storagePrefSetting:
         * pn_default => <external storage>/PictureNotes/
         * dcim => <DCIM>/Camera/
         */
        String storagePrefSetting = PreferenceManager.getDefaultSharedPreferences(ctx).getString(
                ctx.getString(R.string.pref_key_storage_path_picture_default),
                "dcim"
        );
        boolean useDcim;
        switch (storagePrefSetting) {
            case "pn_default":
                useDcim = false;
                break;
            case "dcim":
                useDcim = true;
                break;
            default:
                useDcim = true;
                break;
        }

        String externalRootDir;
        if (!useDcim) {
            externalRootDir = Environment.getExternalStorageDirectory() + "/PictureNotes";
        } else {
            externalRootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera";
        }
        /*
         * get file object of storage directory
         */
        File picFile = new File(externalRootDir);

        /*
         * create storage directory if not exist
         */
        if (!picFile.exists()) {
            boolean success = false;
            try {
                success = picFile.mkdirs();
            } catch (SecurityException e) {
                Log.e(TAG_PMGMT, "Security Exception: " + e.toString());
            }
            if (success) {
                Log.d(TAG_PMGMT, "Successfully created directory: " + externalRootDir);
            }
        }

        return picFile;
    }

    /**
     * Root pictures are those without a category, in the configured sort order.
     */
    public List<Picture> getAllRootPicturesFromDb() {
        return sortPictureQuery(pictureDao.queryBuilder().where(
                PictureDao.Properties.CategoryId.isNull()
        )).list();
    }

    public List<Picture> getAllPicturesFromDbByCategoryId(long categoryId) {
        return sortPictureQuery(pictureDao.queryBuilder().where(
                PictureDao.Properties.CategoryId.eq(categoryId)
        )).list();
    }

    /**
     * Collects the pictures of a category and all its subcategories, grouped by category and
     * without the configured sort. For -1, only the categories that
     * getSubCategoriesRecursivelyById returns are searched.
     */
    public List<Picture> getAllPicturesRecursively(long categoryId) {
        CategoryManagement categoryManagement = new CategoryManagement(mContext);
        List<Category> categories = categoryManagement.getSubCategoriesRecursivelyById(categoryId);

        // The category itself is added to the list returned for its subcategories.
        if (categoryId != -1)
            categories.add(
                    categoryManagement.getCategoryById(categoryId)
            );

        List<Picture> pictures = new ArrayList<>();

        for (Category category : categories) {
            pictures.addAll(pictureDao.queryBuilder().where(
                    PictureDao.Properties.CategoryId.eq(category.getId())
            ).list());
        }

        return pictures;
    }

    /**
     * Null for no match and also for more than one match.
     */
    public Picture getPictureByUuid(String uuid) {
        List<Picture> pictures = pictureDao.queryBuilder().where(
                PictureDao.Properties.Uuid.eq(uuid)
        ).list();

        if (pictures.size() == 1)
            return pictures.get(0);
        else
            return null;
    }

    /**
     * Null for no match and also for more than one match.
     */
    public Picture getPictureByPath(String path) {
        List<Picture> pictures = pictureDao.queryBuilder().where(
                PictureDao.Properties.Path.eq(path)
        ).list();

        if (pictures.size() == 1)
            return pictures.get(0);
        else
            return null;
    }

    /**
     * Adds the configured order to the builder and returns it for chaining; any direction other
     * than descending sorts ascending.
     */
    private QueryBuilder<Picture> sortPictureQuery(QueryBuilder<Picture> queryBuilder) {
        switch (sortingDirection) {
            case SORT_ASCENDING:
                return queryBuilder.orderAsc(sortingProperty);
            case SORT_DESCENDING:
                return queryBuilder.orderDesc(sortingProperty);
            default:
                return queryBuilder.orderAsc(sortingProperty);
        }
    }

    // Import
    public static final String IMPORT_PREFIX = "Album: ";

    /**
     * Returns an empty list without asking when read permission is missing. Each entry pairs the
     * file path from the DATA column with its folder's display name, in the provider's order.
     */
    public List<GalleryObject> listAllMediaStoreGalleryImages()
    {
        ArrayList<GalleryObject> list = new ArrayList<>();

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = { MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME };

        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, null);

            // Without a media provider there is no cursor and no image.
            if (cursor != null) {
                try {
                    // getColumnIndexOrThrow throws if a column is missing; the finally block still
                    // closes the cursor.
                    int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    int column_index_folder_name = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    while (cursor.moveToNext()) {
                        String absolutePathOfImage = cursor.getString(column_index_data);
                        String nameOfFolder = cursor.getString(column_index_folder_name);

                        list.add(new GalleryObject(absolutePathOfImage, nameOfFolder));
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        return list;
    }

    // Importing
    public void importAllGalleryPictures(String parentCategoryName) {
        // Puts every MediaStore image into a category named IMPORT_PREFIX plus its folder. With a
        // parent name, that parent is found by name or created, and new folder categories go under
        // it; otherwise they get no parent. Categories are matched by name only, so an existing
        // "Album: X" is reused wherever it sits. addPictureToDb skips stored paths, so a second
        // run adds only new files.
        List<GalleryObject> allImages = listAllMediaStoreGalleryImages();
        ArrayList<String> allFolders = new ArrayList<>();

        // Builds the distinct folder list, each folder once.
        for (GalleryObject o : allImages) {
            if (!allFolders.contains(o.getFolder()))
                allFolders.add(o.getFolder());
        }

        int counter = 0;

        CategoryManagement categoryManagement = new CategoryManagement(mContext);
        Category parentCategory = null;

        if (parentCategoryName != null) {
            parentCategory = categoryManagement.getCategoryByName(parentCategoryName);

            if (parentCategory == null) {
                parentCategory = categoryManagement.addCategory(parentCategoryName);
            }
        }

        HashMap<String, Category> folderFound = new HashMap<>();

        for (String s : allFolders)
        {
            // Example: the folder "Camera" maps to the category "Album: Camera".
            String name = IMPORT_PREFIX + s;
            Category category = categoryManagement.getCategoryByName(name);

            if (category == null) {
                category = categoryManagement.addCategory(name, parentCategory != null ? parentCategory.getId() : null);
            }

            folderFound.put(name, category);
        }

        for (GalleryObject object : allImages) {
            ++counter;
            // Integer percent after each image: 3 of 8 gives 300 / 8 = 37. With no images the loop
            // never runs, so nothing is divided by zero.
            runningActionStatus = (counter * 100) / allImages.size();
            Log.i(TAG_PMGMT, "Importing picture " + object.getFolder() + " / " + object.getPath());
            // A null name makes addPictureToDb build one from the current time; the folder lookup
            // always hits because every folder was put in folderFound above.
            addPictureToDb(
                    null,
                    object.getPath(),
                    folderFound.get(IMPORT_PREFIX + object.getFolder()).getId()
            );
        }
    }

    /**
     * Groups the MediaStore images by folder name; each list keeps the provider's order.
     */
    public HashMap<String, List<GalleryObject>> getAllMediaStoreGalleryImages() {
        HashMap<String, List<GalleryObject>> folders = new HashMap<>();
        List<GalleryObject> all = listAllMediaStoreGalleryImages();

        for (GalleryObject object : all) {
            if (!folders.containsKey(object.getFolder())) {
                folders.put(object.getFolder(), new ArrayList<GalleryObject>());
            }

            folders.get(object.getFolder()).add(object);
        }

        return folders;
    }

    private static final String TAG_PMGMT = "PMGMT";
    /**
     * Sort types and directions are separate sets that both use the values 1 and 2.
     */
    private static final int SORT_BY_NAME = 1;
    private static final int SORT_BY_ADDED_DATE = 2;
    private static final int SORT_BY_EXIF_DATE_TIME_ORIGINAL = 3;
    private static final int SORT_ASCENDING = 1;
    private static final int SORT_DESCENDING = 2;
}
