/*
 * Shows one picture in a swipeable pager, with a bottom sheet that lists the picture's properties.
 * The picture comes either from the app's database or from a media store gallery folder of the
 * device. onCreate reads the picture id or gallery path from the launching intent.
 * initGalleryInformation then fills mPicture, mPicturesInFolder and pictureIndex before the pager
 * adapter is created, so the pager starts on that picture. Page changes, edit results and onResume
 * all go through loadPictureData, which rebuilds propertyList in place and notifies the properties
 * adapter. Tapping the image toggles immersive fullscreen, and the floating button either edits a
 * stored picture or saves a gallery file to the database first.
 */
package de.dorlatix.picturenotes.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import de.dorlatix.picturenotes.Category;
import de.dorlatix.picturenotes.CustomFieldAssignment;
import de.dorlatix.picturenotes.Picture;
import de.dorlatix.picturenotes.PictureDao;
import de.dorlatix.picturenotes.R;
import de.dorlatix.picturenotes.Tag;
import de.dorlatix.picturenotes.adapter.PictureDetailPropertiesAdapter;
import de.dorlatix.picturenotes.fragment.PictureDisplayFragment;
import de.dorlatix.picturenotes.helper.ConsentHelper;
import de.dorlatix.picturenotes.helper.DateHelper;
import de.dorlatix.picturenotes.helper.database.DatabaseHelper;
import de.dorlatix.picturenotes.manager.PictureManagement;
import de.dorlatix.picturenotes.object.GalleryObject;
import de.dorlatix.picturenotes.object.PictureDetailProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ly.count.android.sdk.Countly;

public class PictureDetailActivity extends AppCompatActivity implements PictureDisplayFragment.OnFragmentInteractionListener {

    /**
     * Intent extra key for the database id of the picture to open; onCreate reads it with
     * PIC_ID_NOT_SET as the default.
     */
    public static final String PIC_ID_CODE = "picId";
    /**
     * Intent extra key for a media store file path; when present, the activity browses that file's
     * folder instead of a database category.
     */
    public static final String PIC_SYS_GALLERY_CODE = "picSysGalleryPath";
    /**
     * initGalleryInformation returns at once for this id, leaving mPicture null and the folder
     * list empty.
     */
    public static final Long PIC_ID_NOT_SET = -1L;
    /**
     * loadPictureData passes this to reload a gallery folder; it only has to differ from
     * PIC_ID_NOT_SET, because the gallery branch never queries by id.
     */
    public static final Long PIC_ID_SYS_GALLERY = -2L;
    /**
     * Extra key under which startEdit passes the picture id to PictureEditActivity.
     */
    public static final String EDIT_PIC_ID = "editPicId";
    /**
     * pictureStatus tells whether the current picture has a database row (standard) or is only a
     * file (sysgallery); it decides which property rows appear, whether the sheet shows and what
     * editing does.
     */
    private static final int PIC_STATUS_STANDARD = 1;
    private static final int PIC_STATUS_SYSGALLERY = 2;
    /**
     * galleryStatus is fixed in onCreate: standard browses one database category, sysgallery
     * browses one media store folder.
     */
    private static final int GAL_STATUS_STANDARD = 1;
    private static final int GAL_STATUS_SYSGALLERY = 2;
    /**
     * Request code for PictureEditActivity; a RESULT_OK reply reloads the property rows.
     */
    private static final int RQ_EDIT = 1;
    private static final String TAG = "PDA";
    private SharedPreferences sharedPreferences;
    private ViewPager viewPager;
    private PagerAdapter mPagerAdapter;
    private DatabaseHelper databaseHelper;
    private PictureDao pictureDao;

    private Toolbar mToolbar;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private FloatingActionButton fab;
    private BottomSheetBehavior mBottomSheetBehavior;
    private View mDecorView, mBottomSheet;
    /**
     * Path of the gallery picture on screen; changePictureByPosition keeps it in step with the
     * page, and initGalleryInformation uses it to find the folder and index.
     */
    private String picSysGalleryPath = null;


    private int pictureStatus = PIC_STATUS_STANDARD;
    private int galleryStatus = GAL_STATUS_STANDARD;


    private RecyclerView mRecyclerView;

    /**
     * Rows of the bottom sheet; PictureDetailPropertiesAdapter is given this same instance, so it
     * must be cleared and refilled rather than replaced.
     */
    private List<PictureDetailProperty> propertyList = new ArrayList<>();
    private Picture mPicture;
    // Stays empty when the picture to open is not found, so the pager shows no page.
    private List<Picture> mPicturesInFolder = new ArrayList<>();

    private long picId;
    /**
     * Index of mPicture within mPicturesInFolder; it is set before the pager is attached so
     * setCurrentItem opens the right page, and it is updated on each page change.
     */
    private int pictureIndex;

    private boolean darkThemeEnabled = false;
    /**
     * True while in fullscreen with toolbar, sheet and button hidden; click flips it.
     */
    private boolean additionalInfoHidden = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The theme has to be set before setContentView inflates the layout, so the preference is
        // read first; a missing key defaults to "light", and any value other than "dark" gives the
        // light theme.
        sharedPreferences = this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            //Theme
            if (sharedPreferences.getString(getString(R.string.pref_key_theme), "light").equals("dark")) {
                darkThemeEnabled = true;
            }
        }
        if (darkThemeEnabled) {
            setTheme(R.style.AppTheme_Dark_NoActionBar);
        } else {
            setTheme(R.style.AppTheme_NoActionBar);
        }


        setContentView(R.layout.activity_picture_detail);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        if (darkThemeEnabled) {
            // In the dark theme the overflow menu needs its own popup style.
            mToolbar.setPopupTheme(R.style.PopupMenuStyle);
        }


        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startEdit();
            }
        });

        // getSupportActionBar only returns the toolbar after setSupportActionBar above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The DAO must exist before initGalleryInformation queries it a few lines down.
        initDao();


        // Kept for hideSystemUi and showSystemUi, which return early while it is null.
        mDecorView = getWindow().getDecorView();

        Intent intent = getIntent();
        picId = intent.getLongExtra(PIC_ID_CODE, PIC_ID_NOT_SET);
        picSysGalleryPath = intent.getStringExtra(PIC_SYS_GALLERY_CODE);

        // A gallery path switches the mode whatever picId holds.
        if (picSysGalleryPath != null) {
            galleryStatus = GAL_STATUS_SYSGALLERY;
        }

        // This must run before the pager is built, so that getCount and setCurrentItem see the
        // loaded list and index. In gallery mode the launcher still has to pass a picId other than
        // PIC_ID_NOT_SET, or this returns before reading the folder.
        initGalleryInformation(picId);

        // Init ViewPager
        viewPager = findViewById(R.id.pager);
        // The pager adapter, which provides the pages to the view pager widget.
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mPagerAdapter);
        // Opens on the launched picture instead of page 0.
        viewPager.setCurrentItem(pictureIndex);
        // The listener is added after setCurrentItem, so the first positioning does not go through
        // changePictureByPosition; mPicture already came from initGalleryInformation.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Order matters: mPicture and pictureStatus must be switched before
                // loadPictureData reads them.
                changePictureByPosition(position);
                loadPictureData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        mBottomSheet = findViewById(R.id.bottomSheet);
        mBottomSheetBehavior = BottomSheetBehavior.from(mBottomSheet);

        // When no picture was found, the property list is never set up and mAdapter stays null.
        if (mPicture != null) {

            // mAdapter is still null here, so this call skips the reload and the notification and
            // only fills propertyList, which the adapter created below then shows.
            loadPictureData(); // Appends some data

            // Init properties list

            mRecyclerView = findViewById(R.id.recycler_properties);
            mRecyclerView.setHasFixedSize(true);

            // Use a linear layout manager
            mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);

            // Specify an adapter
            mAdapter = new PictureDetailPropertiesAdapter(propertyList, this);
            mRecyclerView.setAdapter(mAdapter);

        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The analytics session starts only when ConsentHelper returns 1; onStop applies the same
        // test before ending it.
        int analyticsPermission = ConsentHelper.checkAnalyticsConsent(this);
        if (analyticsPermission == 1) {
            Countly.sharedInstance().onStart(this);
        }
    }

    @Override
    public void onStop() {
        int analyticsPermission = ConsentHelper.checkAnalyticsConsent(this);
        if (analyticsPermission == 1) {
            Countly.sharedInstance().onStop();
        }
        super.onStop();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts like back and returns to whichever screen opened this one.
        onBackPressed();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful edit started by startEdit triggers a reload here.
        if (requestCode == RQ_EDIT) {
            if (resultCode == RESULT_OK) {
                loadPictureData();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_picture_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shares the current picture file as a JPEG content URI with a temporary read grant,
        // through a chooser.
        if (item.getItemId() == R.id.action_share) {
            if (mPicture != null) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                // Through the app's FileProvider, as openPictureInGallery hands pictures out.
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "de.dorlatix.pnfileprovider", new File(mPicture.getPath())));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.intent_share)));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onImageClicked() {
        // The fragment forwards taps on the image here to toggle fullscreen.
        click();
    }

    @Override
    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public List<Picture> getPictureList() {
        // Returns the field itself; initGalleryInformation can replace it, so a reference held
        // elsewhere can go stale.
        return mPicturesInFolder;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This also runs right after onCreate, so on first start loadPictureData runs twice; it
        // also refreshes after returning from PictureEditActivity or SavePictureActivity.
        loadPictureData(); // Refresh the displayed data
    }

    /**
     * Makes the page at position the current picture. One with a database id counts as standard,
     * one without as a bare gallery file. For example, swiping to a gallery file with no row sets
     * pictureStatus to sysgallery and, in gallery mode, picSysGalleryPath to its path, so a later
     * reload finds the same picture.
     */
    private void changePictureByPosition(int position) {
        pictureIndex = position;
        mPicture = mPicturesInFolder.get(position);
        if (mPicture.getId() != null) {
            pictureStatus = PIC_STATUS_STANDARD;
        } else {
            pictureStatus = PIC_STATUS_SYSGALLERY;
        }
        if (galleryStatus == GAL_STATUS_SYSGALLERY) {
            picSysGalleryPath = mPicture.getPath();
        }
    }


    /**
     * Switches between the normal view and immersive fullscreen, with additionalInfoHidden
     * recording the current state.
     */
    private void click() {
        if (additionalInfoHidden) {
            showSystemUi();
            // The sheet is restored only for database pictures, because loadPictureData keeps it
            // hidden for gallery files.
            if (pictureStatus == PIC_STATUS_STANDARD) {
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
            mToolbar.setVisibility(View.VISIBLE);
            toggleFAB(true);
            additionalInfoHidden = false;
        } else {
            hideSystemUi();
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            mToolbar.setVisibility(View.GONE);
            toggleFAB(false);
            additionalInfoHidden = true;
        }
    }

    /**
     * Hides both system bars; the layout flags keep content from jumping when the bars reappear,
     * and SYSTEM_UI_FLAG_IMMERSIVE keeps them hidden until the user swipes from an edge.
     */
    private void hideSystemUi() {
        if (mDecorView == null) {
            return;
        }
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE;

        mDecorView.setSystemUiVisibility(uiOptions);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The sheet view itself is also made GONE, on top of the hidden behavior state that click
        // sets.
        mBottomSheet.setVisibility(View.GONE);

    }

    private void showSystemUi() {
        if (mDecorView == null) {
            return;
        }
        // Only the stable-layout flag is kept, which drops the hide flags and brings both bars
        // back.
        mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mBottomSheet.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the toolbar when it is GONE or INVISIBLE and hides it when it is VISIBLE.
     */
    private void toggleToolbar() {
        switch (mToolbar.getVisibility()) {
            case View.GONE:
                mToolbar.setVisibility(View.VISIBLE);
                break;
            case View.VISIBLE:
                mToolbar.setVisibility(View.GONE);
                break;
            case View.INVISIBLE:
                mToolbar.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Moves the button's anchor: to the sheet's top end while the sheet shows, otherwise to the
     * image layout's bottom end. setLayoutParams is what makes the CoordinatorLayout apply the new
     * anchor, and the button is then shown or hidden to match.
     */
    private void toggleFAB(boolean bottomsheetVisible) {
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
        if (bottomsheetVisible) {
            layoutParams.setAnchorId(R.id.bottomSheet);
            layoutParams.anchorGravity = Gravity.TOP | GravityCompat.END;
        } else {
            layoutParams.setAnchorId(R.id.imageRelativeLayout);
            layoutParams.anchorGravity = Gravity.BOTTOM | GravityCompat.END;
        }
        fab.setLayoutParams(layoutParams);
        if (bottomsheetVisible) {
            fab.show();
        } else {
            fab.hide();
        }
    }

    /**
     * Rebuilds the sheet rows for mPicture in this order: name, date and description, then
     * category, tags and custom fields for database pictures only. It does nothing while no
     * picture is loaded.
     */
    public void loadPictureData() {

        if (mPicture == null) return;

        // The reload is skipped while mAdapter is null, which is the first call from onCreate,
        // where the data was just loaded.
        if (mAdapter != null) {
            // Refresh/get picture instance for updated information
            switch (pictureStatus) {
                case PIC_STATUS_STANDARD:
                    // The DAO and the entity are re-read so that values saved by another activity
                    // show up.
                    databaseHelper.refreshDao();
                    pictureDao = databaseHelper.getPictureDao();
                    mPicture.refresh();
                    break;
                case PIC_STATUS_SYSGALLERY:
                    // If the gallery file now has a row, for example after startEdit saved it, the
                    // whole folder is reloaded. mPicture then becomes the stored version, and
                    // pictureStatus becomes standard when that row has an id.
                    PictureManagement pictureManagement = new PictureManagement(this);
                    if (pictureManagement.getPictureByPath(mPicture.getPath()) != null) {
                        initGalleryInformation(PIC_ID_SYS_GALLERY);
                    }
                    break;
            }
        }

        setTitle(mPicture.getName());

        // Gallery files never show the sheet; database pictures start with it collapsed.
        switch (pictureStatus) {
            case PIC_STATUS_STANDARD:
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;
            case PIC_STATUS_SYSGALLERY:
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                break;
        }

        // Cleared and refilled in place, because the adapter holds this very list.
        propertyList.clear();

        PictureDetailProperty pictureNameProperty = new PictureDetailProperty(4, getString(R.string.picture_detail_name), mPicture.getName());
        pictureNameProperty.setPicture(mPicture);
        propertyList.add(pictureNameProperty);

        DateHelper dateHelper = new DateHelper(PictureDetailActivity.this);
        // Set creation/taken date
        if (mPicture.getExifDateTimeOriginal() != null) { // Use exif date if possible
            String date = dateHelper.calculateDate(mPicture.getExifDateTimeOriginal());
            propertyList.add(new PictureDetailProperty(8, getString(R.string.picture_detail_taken), date));

        } else if (mPicture.getAdded() != null) {
            String date = dateHelper.calculateDate(mPicture.getAdded());
            propertyList.add(new PictureDetailProperty(8, getString(R.string.picture_detail_added), date));
        }

        // A null or empty description adds no row.
        if (mPicture.getDescription() != null && !mPicture.getDescription().equals("")) {
            PictureDetailProperty pictureDescriptionProperty = new PictureDetailProperty(5, getString(R.string.picture_detail_description), mPicture.getDescription());
            pictureDescriptionProperty.setPicture(mPicture);
            propertyList.add(pictureDescriptionProperty);
        }

        // Category, tags and custom fields only exist for pictures with a database row.
        if(pictureStatus == PIC_STATUS_STANDARD) {
            Category category = mPicture.getCategory();
            if (category != null) {
                String categoryName = category.getName();
                PictureDetailProperty categoryProperty = new PictureDetailProperty(6, getString(R.string.picture_detail_category), categoryName);
                categoryProperty.setPicture(mPicture);
                propertyList.add(categoryProperty);
            }
        }

        if (pictureStatus == PIC_STATUS_STANDARD) {
            List<Tag> tags = mPicture.getTagList();
            StringBuilder tagNames = new StringBuilder();
            // Names are joined with ", " except after the last one, so tags A and B give "A, B";
            // no tags give an empty string and no row.
            for (int i = 0; i < tags.size(); i++) {
                tagNames.append(tags.get(i).getName()).append(i != tags.size() - 1 ? ", " : "");
            }
            if (!tagNames.toString().equals("")) {
                PictureDetailProperty tagsProperty = new PictureDetailProperty(3, getString(R.string.picture_detail_tags), tagNames.toString());
                tagsProperty.setPicture(mPicture);
                propertyList.add(tagsProperty);
            }
        }

        // Add all custom fields
        if (pictureStatus == PIC_STATUS_STANDARD) {
            // One row per custom field assignment, titled with the field's name and showing the
            // assigned value.
            List<CustomFieldAssignment> assignments = mPicture.getCustomFieldAssignmentList();
            for (int i = 0; i < assignments.size(); i++) {
                CustomFieldAssignment cfa = assignments.get(i);
                PictureDetailProperty customFieldProperty = new PictureDetailProperty(2, cfa.getCustomField().getName(), cfa.getValue());
                customFieldProperty.setPicture(mPicture);
                propertyList.add(customFieldProperty);
            }
        }

        // Before the adapter exists, the filled list is picked up when the adapter is created
        // instead.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Loads mPicture, mPicturesInFolder and pictureIndex for the current mode, then sets
     * pictureStatus from whether mPicture has an id. The pager adapter is notified only once it is
     * attached, that is, on reloads.
     */
    private void initGalleryInformation(Long picId) {
        if (picId.equals(PIC_ID_NOT_SET)) return;
        if (galleryStatus == GAL_STATUS_STANDARD) {
            List<Picture> qPictures;
            // Database mode uses the result only when exactly one row matches the id. The siblings
            // are all pictures of the same category, or all uncategorized pictures when it has
            // none.
            qPictures = pictureDao.queryBuilder().where(PictureDao.Properties.Id.eq(picId)).list();
            if (qPictures.size() == 1) {
                mPicture = qPictures.get(0);
                if (mPicture.getCategoryId() != null)
                    mPicturesInFolder = pictureDao.queryBuilder().where(PictureDao.Properties.CategoryId.eq(mPicture.getCategoryId())).list();
                else
                    mPicturesInFolder = pictureDao.queryBuilder().where(PictureDao.Properties.CategoryId.isNull()).list();
                // The pager adapter may not be set yet
                if (mPagerAdapter != null) {
                    mPagerAdapter.notifyDataSetChanged();
                }
                // There is no break, so the last match wins; with no match, pictureIndex keeps its
                // earlier value.
                for (int i = 0; i < mPicturesInFolder.size(); i++) {
                    if (mPicturesInFolder.get(i).getId().equals(mPicture.getId())) {
                        pictureIndex = i;
                    }
                }

                Log.d("PictureDetailActivity", "Loaded picture!");

            }
        }
        // Gallery mode first finds the folder of picSysGalleryPath in the flat media store list.
        // Each image in that folder's map entry then becomes a Picture: the stored row if its path
        // is in the database, otherwise a new unsaved Picture holding only the path.
        if (galleryStatus == GAL_STATUS_SYSGALLERY) {
            PictureManagement pictureManagement = new PictureManagement(this);
            HashMap<String, List<GalleryObject>> mediaStoreGalleryImages = pictureManagement.getAllMediaStoreGalleryImages();
            List<Picture> qPictures = new ArrayList<>();

            // Select correct folder (where selected picture is stored)
            String category = null;
            List<GalleryObject> allImageList = pictureManagement.listAllMediaStoreGalleryImages();
            for (GalleryObject galOb : allImageList) {
                if (picSysGalleryPath.equals(galOb.getPath())) {
                    // Current gallery object / picture
                    category = galOb.getFolder();
                    break;
                }
            }
            // When the path is not in the media store, category stays null and the list ends up
            // empty, so the pager shows no pages.
            if (mediaStoreGalleryImages.containsKey(category)) {
                if (category != null) {
                    List<GalleryObject> objects = mediaStoreGalleryImages.get(category);
                    for (GalleryObject galleryObject : objects) {
                        Picture picture = pictureManagement.getPictureByPath(galleryObject.getPath());
                        if (picture == null) {
                            picture = new Picture();
                            picture.setPath(galleryObject.getPath());
                        }
                        qPictures.add(picture);
                        if (picture.getPath().equals(picSysGalleryPath)) {
                            mPicture = picture;
                        }
                    }
                }
            }
            // The reference is replaced, so the pager must be notified before it reads getCount
            // again.
            mPicturesInFolder = qPictures;

            // The pager adapter may not be set yet
            if (mPagerAdapter != null) {
                mPagerAdapter.notifyDataSetChanged();
            }

            // Matched by path, because gallery-only pictures have no id.
            for (int i = 0; i < mPicturesInFolder.size(); i++) {
                if (mPicturesInFolder.get(i).getPath().equals(picSysGalleryPath)) {
                    pictureIndex = i;
                }
            }

            Log.d("PictureDetailActivity", "Loaded picture!");
        }
        // If nothing matched, mPicture may still be null, and pictureStatus then keeps its
        // previous value.
        if (mPicture == null) return;
        if (mPicture.getId() != null) {
            pictureStatus = PIC_STATUS_STANDARD;
        } else {
            pictureStatus = PIC_STATUS_SYSGALLERY;
        }
    }

    /**
     * A one-item dialog whose only entry, index 0, leads to the removal confirmation.
     */
    private void showExtraMenu() {
        final CharSequence[] elements = new CharSequence[]{getString(R.string.list_extra_remove)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.picture_extra));
        builder.setItems(elements, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Remove
                    removeConfirm();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Database pictures open PictureEditActivity for a result. A gallery file is first inserted
     * through addPictureToDb, and its new id goes to SavePictureActivity in a one-element array
     * without a request code, so the refresh afterwards comes from onResume.
     */
    private void startEdit() {
        if (mPicture == null) return;
        if (pictureStatus == PIC_STATUS_STANDARD) {
            Intent editIntent = new Intent(PictureDetailActivity.this, PictureEditActivity.class);
            editIntent.putExtra(EDIT_PIC_ID, mPicture.getId());
            startActivityForResult(editIntent, RQ_EDIT);
        }
        if (pictureStatus == PIC_STATUS_SYSGALLERY) {
            // Save picture first, then edit
            PictureManagement pictureManagement = new PictureManagement(this);
            Picture tmpPicture = pictureManagement.addPictureToDb(null, mPicture.getPath(), -1L);
            // If the insert returns null, no screen opens.
            if (tmpPicture != null) {
                long[] picIdArray = new long[]{tmpPicture.getId()};
                Intent singlePictureSaveIntent = new Intent(this, SavePictureActivity.class);
                singlePictureSaveIntent.putExtra("INTENT_EXTRA_PICTURE_ID_ARRAY", picIdArray);
                startActivity(singlePictureSaveIntent);
            }
        }
    }

    /**
     * Yes deletes the picture; no only cancels the dialog.
     */
    private void removeConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.list_extra_remove));
        builder.setMessage(getString(R.string.picture_remove_confirm_msg));
        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                removePicture();
            }
        });

        builder.create().show();
    }

    /**
     * Deletes the picture's database entity, then closes the screen so the pager is not left
     * showing it.
     */
    private void removePicture() {
        mPicture.delete();
        finish();
    }

    /**
     * Opens the file in an external viewer through the app's FileProvider URI with a read grant.
     * Paths the provider cannot map throw IllegalArgumentException, which is logged and shown as a
     * toast instead of starting the viewer.
     */
    private void openPictureInGallery() {
        if (mPicture == null) return;
        File fileAtPath = new File(mPicture.getPath());
        Uri pictureUri = null;
        boolean uriReady = false;
        try {
            pictureUri = FileProvider.getUriForFile(
                    this,
                    "de.dorlatix.pnfileprovider",
                    fileAtPath);
            uriReady = true;
        } catch (IllegalArgumentException e) {
            Log.e("PN/PDAct", "getUriForFile " + mPicture.getPath() + ": " + e.toString());
            Toast.makeText(this, "Unsupported picture location (probably SD card)", Toast.LENGTH_LONG).show();
        }
        if (uriReady) {
            Intent detailViewIntent = new Intent();
            detailViewIntent.setAction(Intent.ACTION_VIEW);
            detailViewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            detailViewIntent.setDataAndType(pictureUri, "image/*");
            startActivity(detailViewIntent);
        }
    }

    /**
     * Creates the helper and takes its DAO; loadPictureData later swaps in a fresh DAO after
     * refreshDao.
     */
    private void initDao() {
        databaseHelper = new DatabaseHelper(this);
        pictureDao = databaseHelper.getPictureDao();
    }

    /**
     * Each page is a PictureDisplayFragment created from its position alone, and the page count
     * follows the current size of mPicturesInFolder. That is why every replacement of the list is
     * followed by notifyDataSetChanged.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return PictureDisplayFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return mPicturesInFolder.size();
        }
    }
}
