/*
 * Lets the user walk down the category tree and pick a target category, then returns it to the
 * caller with setResult. The caller can pass picture and category ids as string lists. These are
 * parsed into Long lists and, when picture ids were given, sent back unchanged beside the chosen
 * category id. loadPictureList fills the shared item list with the child categories of
 * mActiveCategoryId, or the root categories, and a tap on a category item moves one level down and
 * reloads it. The apply menu item finishes the activity with RESULT_OK.
 */
package de.dorlatix.picturenotes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import de.dorlatix.picturenotes.Category;
import de.dorlatix.picturenotes.CategoryDao;
import de.dorlatix.picturenotes.PictureDao;
import de.dorlatix.picturenotes.R;
import de.dorlatix.picturenotes.adapter.PictureListAdapter;
import de.dorlatix.picturenotes.helper.ConsentHelper;
import de.dorlatix.picturenotes.helper.DividerItemDecoration;
import de.dorlatix.picturenotes.helper.database.DatabaseHelper;
import de.dorlatix.picturenotes.object.PictureListItem;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

public class CategoryChooser extends AppCompatActivity {

    /**
     * Result extra holding the chosen category id, a long that is -1 when the root level is
     * chosen.
     */
    public static final String EXTRA_NEW_CATEGORY_ID = "new_category_id";
    public static final String EXTRA_SELECTION_PICTURE_IDS = "selection_picture_ids";
    public static final String EXTRA_SELECTION_CATEGORY_IDS = "selection_category_ids";

    private static final String TAG = "PicNotes/CatChooser";
    /**
     * Sentinel for the top level, where categories have a null ParentId.
     */
    private static final int ROOT_CATEGORY = -1;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private PictureListAdapter mAdapter;

    private CategoryDao categoryDao;
    private PictureDao pictureDao;
    private DatabaseHelper databaseHelper;

    /**
     * Parsed from and written back as string lists, so the caller receives the ids in the same
     * form it sent.
     */
    private List<Long> pictureIds = new ArrayList<>();
    private List<Long> categoryIds = new ArrayList<>();
    /**
     * Handed to the adapter at construction; loadPictureList clears and refills this same object,
     * and clicks index into it by position.
     */
    private List<PictureListItem> mItemList = new ArrayList<>();
    /**
     * Starts at the root and moves down one level on each category tap; there is no way back up on
     * this screen.
     */
    private long mActiveCategoryId = ROOT_CATEGORY;

    private List<Category> mCategoryList = new ArrayList<>();
    /**
     * Set only when the picture id extra is present, and it decides whether applyCategory echoes
     * both id lists back.
     */
    private boolean calledWithPictureList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_chooser);
        setSupportActionBar(findViewById(R.id.toolbar));
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        // The floating button is wired up but hidden at once, so its placeholder action is never
        // reachable.
        fab.hide();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /**
         * Initiate dao
         */
        initDao();


        /**
         * Obtain bundle.
         */
        Intent intent = getIntent();
        Bundle data = getIntent().getExtras();

        if (data != null) {
            try {
                if (data.containsKey(EXTRA_SELECTION_PICTURE_IDS)) {
                    calledWithPictureList = true;
                    // A missing or null list throws NullPointerException, which is caught below;
                    // ids parsed before the failure stay in the lists.
                    List<String> tmpBundleIds = data.getStringArrayList(EXTRA_SELECTION_PICTURE_IDS);
                    for (String id : tmpBundleIds) {
                        pictureIds.add(Long.valueOf(id));
                    }
                }
                // Category ids are read regardless, but they are returned only when picture ids
                // were also passed.
                if (data.containsKey(EXTRA_SELECTION_CATEGORY_IDS)) {
                    List<String> tmpBundleIds = data.getStringArrayList(EXTRA_SELECTION_CATEGORY_IDS);
                    for (String id : tmpBundleIds) {
                        categoryIds.add(Long.valueOf(id));
                    }
                }
            }
            catch (NullPointerException e) {
                Log.e(TAG, "NullPointerException while parsing selection list: " + e.toString());
                Toast.makeText(this, "Internal Error", Toast.LENGTH_SHORT).show();
            }
        }


        mRecyclerView = findViewById(R.id.recycler_category_chooser);
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(CategoryChooser.this);
        mRecyclerView.setLayoutManager(mLayoutManager);


        /**
         * Init PictureList Adapter
         */
        loadPictureList();
        mAdapter = new PictureListAdapter(mItemList, getContentResolver(), CategoryChooser.this, getMenuInflater(), false, PictureListAdapter.PARENT_CATEGORY_CHOOSER);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(CategoryChooser.this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);

        /**
         * OnClick
         */
        mRecyclerView.addOnItemTouchListener(
                new PictureListAdapter.RecyclerTouchListener(CategoryChooser.this, mRecyclerView, new PictureListAdapter.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        PictureListItem item = mItemList.get(position);
                        // Type 2 is a category item
                        if (item.getType() == 2) {
                            Category category = item.getCategory();
                            // Set title to category name
                            setTitle(category.getName());
                            // Set active category and reload item list
                            mActiveCategoryId = category.getId();
                            // Descends into the tapped category: its children replace the list and
                            // its name becomes the title.
                            loadPictureList();
                        }
                    }
                 })
        );
    }


    @Override
    public void onStart() {
        super.onStart();
        if ((ConsentHelper.checkAnalyticsConsent(this) == 1)) {
            Countly.sharedInstance().onStart(this);
        }
    }

    @Override
    public void onStop() {
        if ((ConsentHelper.checkAnalyticsConsent(this) == 1)) {
            Countly.sharedInstance().onStop();
        }
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_category_chooser, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.apply_category) {
            // Finishes the activity, yet the call still falls through to the default menu handling
            // below.
            applyCategory();
        }
        return super.onOptionsItemSelected(item);
    }


    private void applyCategory() {
        Intent intent = new Intent();
        // Whatever level is open when apply is pressed is the result, with -1 if the user never
        // left the root.
        intent.putExtra(EXTRA_NEW_CATEGORY_ID, mActiveCategoryId);
        if (calledWithPictureList) {
            /**
             * Also set picture ID's in bundle as Strings
             */
            ArrayList<String> tmpIdList = new ArrayList<>();
            // Converted back to strings to mirror the list extras read in onCreate.
            ArrayList<String> tmpCatIdList = new ArrayList<>();
            for (Long id : pictureIds) {
                tmpIdList.add(String.valueOf(id));
            }
            for (Long id : categoryIds) {
                tmpCatIdList.add(String.valueOf(id));
            }
            intent.putStringArrayListExtra(EXTRA_SELECTION_PICTURE_IDS, tmpIdList);
            intent.putStringArrayListExtra(EXTRA_SELECTION_CATEGORY_IDS, tmpCatIdList);
        }
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Function for loading picture/category list
     */
    private void loadPictureList() {
        /**
         * Update DAOs.
         */
        databaseHelper.refreshDao();
        categoryDao = databaseHelper.getCategoryDao();
        mItemList.clear();

        // At the root the list holds categories with no parent; otherwise it holds the direct
        // children of the active category.
        if (mActiveCategoryId == ROOT_CATEGORY) {
            mCategoryList = getAllRootCategoriesFromDb();
        }
        else {
            mCategoryList = getAllCategoriesFromDbByCategoryId(mActiveCategoryId);
        }

        /**
         * Add category elements
         */
        for (int i = 0 ; i < mCategoryList.size(); i++) {
            // Type 2 is the category item type that the click handler checks for.
            PictureListItem tmpItem = new PictureListItem(2);
            tmpItem.setCategory(mCategoryList.get(i));
            mItemList.add(tmpItem);
        }

        /**
         * Check if mAdapter has already been initialized (if yes, call notifyDatasetChanged)
         */
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }


    ////////////////////// DB STUFF /////////////////////////////

    private void initDao() {
        databaseHelper = new DatabaseHelper(this);
        pictureDao = databaseHelper.getPictureDao();
        categoryDao = databaseHelper.getCategoryDao();
    }


    private List<Category> getAllRootCategoriesFromDb() {
        // Root categories are those with a null ParentId, sorted by name ascending.
        return categoryDao.queryBuilder()
                .where(CategoryDao.Properties.ParentId.isNull())
                .orderAsc(CategoryDao.Properties.Name)
                .list();
    }

    private List<Category> getAllCategoriesFromDbByCategoryId(long categoryId) {
        // Direct children only, sorted by name ascending; a category with no children yields an
        // empty list and an empty screen.
        return categoryDao.queryBuilder()
                .where(CategoryDao.Properties.ParentId.eq(categoryId))
                .orderAsc(CategoryDao.Properties.Name)
                .list();
    }

}
