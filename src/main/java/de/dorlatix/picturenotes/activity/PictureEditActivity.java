/*
 * Lets the user edit one stored picture's name, description, category, tags and custom field
 * values, read and written through greenDAO DAOs. onCreate builds the DAOs and views, then loads
 * the picture whose id arrives in the "editPicId" intent extra. Loading fills the inputs, records
 * the original text of four fields in compareBeforeAfter, fills the category and tag suggestion
 * lists, adds a card per existing custom field assignment, and decodes the image on a background
 * task. save writes name, description, category and tags only when their text differs from those
 * snapshots, writes or deletes every existing custom field value, optionally copies the
 * description into the file's EXIF data, stamps the edit time and returns RESULT_OK. The
 * name-to-entity maps built while loading decide at save time whether a category, tag or custom
 * field is reused or newly inserted.
 */
package de.dorlatix.picturenotes.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hootsuite.nachos.NachoTextView;
import com.hootsuite.nachos.chip.Chip;

import de.dorlatix.picturenotes.Category;
import de.dorlatix.picturenotes.CategoryDao;
import de.dorlatix.picturenotes.CustomField;
import de.dorlatix.picturenotes.CustomFieldAssignment;
import de.dorlatix.picturenotes.CustomFieldAssignmentDao;
import de.dorlatix.picturenotes.CustomFieldDao;
import de.dorlatix.picturenotes.Picture;
import de.dorlatix.picturenotes.PictureDao;
import de.dorlatix.picturenotes.R;
import de.dorlatix.picturenotes.Tag;
import de.dorlatix.picturenotes.TagAssignment;
import de.dorlatix.picturenotes.TagAssignmentDao;
import de.dorlatix.picturenotes.TagDao;
import de.dorlatix.picturenotes.helper.ConsentHelper;
import de.dorlatix.picturenotes.helper.ImageHelper;
import de.dorlatix.picturenotes.helper.StringHelper;
import de.dorlatix.picturenotes.helper.database.DatabaseHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import ly.count.android.sdk.Countly;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * All state lives in instance fields. The maps filled by the loading methods must be filled before
 * save runs, because save and its helpers look entities up by the names they hold.
 */
public class PictureEditActivity extends AppCompatActivity {
	private LinearLayout linearLayout;
	private EditText editTextName, editTextDescription;
	private AutoCompleteTextView actvCategory;
	private NachoTextView nachoTagView;
	private Button addCustFieldButton;
	private Picture mPicture;
	private ImageView iv;
	private DatabaseHelper databaseHelper;

	// Keys for the original values in compareBeforeAfter
	private final int ET_NAME = 1;
	private final int ET_DESCRIPTION = 2;
	private final int ET_CATEGORY = 3;
	private final int ET_TAGS = 4;

	private PictureDao pictureDao;
	private CategoryDao categoryDao;
	private TagDao tagDao;
	private TagAssignmentDao tagAssignmentDao;
	private CustomFieldAssignmentDao customFieldAssignmentDao;
	private CustomFieldDao customFieldDao;

	/**
	 * Original text per ET_ key. The category entry holds null when the picture had no category.
	 * The tags entry holds the sorted tag names joined with commas, e.g. "a,b".
	 */
	private HashMap<Integer, String> compareBeforeAfter;
	/**
	 * Every category name in the database, backing the category suggestions and consulted by
	 * saveCategory to choose between reuse and insert.
	 */
	private List<String> categoryStringList;
	/**
	 * Name-to-Category lookup. With duplicate names, the category read last wins.
	 */
	private HashMap<String, Category> categoryHashMap;
	/**
	 * Every tag name. saveTags appends each tag it inserts, so a later chip with the same new name
	 * finds it here.
	 */
	private List<String> tagStringList;
	private HashMap<String, Tag> tagHashMap;
	/**
	 * Filled only when addCustomField runs. It is empty if the user never adds a row, so
	 * getOrCreateCustomField then treats every name as new.
	 */
	private List<String> customFieldStringList;
	private HashMap<String, CustomField> customFieldHashMap;
	/**
	 * Each existing assignment of the loaded picture mapped to the EditText showing its value.
	 * save writes every entry back.
	 */
	private HashMap<CustomFieldAssignment, EditText> cfaEditTextHashMap;
	/**
	 * Rows added by addCustomField: name input mapped to value input.
	 */
	private HashMap<AutoCompleteTextView, EditText> newCustomFields;

	/**
	 * Collections are created here so they exist before any lifecycle callback touches them.
	 */
	public PictureEditActivity() {
		compareBeforeAfter = new HashMap<>();
		categoryStringList = new ArrayList<>();
		categoryHashMap = new HashMap<>();
		tagStringList = new ArrayList<>();
		tagHashMap = new HashMap<>();
		customFieldStringList = new ArrayList<>();
		customFieldHashMap = new HashMap<>();
		cfaEditTextHashMap = new HashMap<>();
		newCustomFields = new HashMap<>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_edit);
		Toolbar toolbar = findViewById(R.id.toolbar_edit);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		// -1 marks a missing extra. No picture is loaded then, and save just navigates back.
		long picId = getIntent().getLongExtra("editPicId", -1);
		// DAOs and views must exist before loadPictureObject, which queries and fills them.
		initDao();
		setupViews();
		if (picId != -1)
			loadPictureObject(picId);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The analytics session is started only when consent returns 1. onStop applies the same
		// check, so start and stop stay paired.
		if(ConsentHelper.checkAnalyticsConsent(this) == 1) {
			Countly.sharedInstance().onStart(this);
		}
	}

	@Override
	public void onStop()
	{
		if(ConsentHelper.checkAnalyticsConsent(this) == 1) {
			Countly.sharedInstance().onStop();
		}
		super.onStop();
	}

	/**
	 * Only a query returning exactly one row loads the screen. Otherwise mPicture stays null, the
	 * inputs stay empty, and save only goes back.
	 */
	private void loadPictureObject(long picId) {
		List<Picture> pictures = pictureDao.queryBuilder()
				.where(PictureDao.Properties.Id.eq(picId)).list();
		if (pictures.size() == 1) {
			mPicture = pictures.get(0);
			populateData();
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_edit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.menu_save) {
			save();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void setupViews() {
		linearLayout = findViewById(R.id.edit_linear_layout);
		editTextName = findViewById(R.id.et_name);
		editTextDescription = findViewById(R.id.et_description);
		actvCategory = findViewById(R.id.et_category);
		nachoTagView = findViewById(R.id.et_tags);
		// Typing a comma turns the text into a chip. saveTags later strips a comma left at the end
		// of a chip's text.
		nachoTagView.addChipTerminator(',', 0);
		addCustFieldButton = findViewById(R.id.bt_add_custom_field);
		iv = findViewById(R.id.backdrop);

		addCustFieldButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				addCustomField();
			}
		});
	}

	/**
	 * Text fields and snapshots come first, then suggestion lists, then custom field cards. The
	 * image is last because it is decoded asynchronously.
	 */
	private void populateData() {
		loadPictureData();
		loadUiData();
		loadCustomFieldData();
		loadImage();
	}

	private void loadPictureData() {
		if (mPicture == null)
			return;

		editTextName.setText(mPicture.getName());
		compareBeforeAfter.put(ET_NAME, mPicture.getName());

		editTextDescription.setText(mPicture.getDescription());
		compareBeforeAfter.put(ET_DESCRIPTION, mPicture.getDescription());

		Category category = mPicture.getCategory();
		if (category != null) {
			actvCategory.setText(category.getName());
			compareBeforeAfter.put(ET_CATEGORY, category.getName());
		} else {
			actvCategory.setText("");
			compareBeforeAfter.put(ET_CATEGORY, null);
		}

		// This local list shadows the field and holds only this picture's tags. Sorting makes the
		// snapshot independent of stored order, e.g. tags "b","a" give "a,b".
		List<String> tagStringList = new ArrayList<>();
		for (Tag tag : mPicture.getTagList()) {
			tagStringList.add(tag.getName());
		}
		Collections.sort(tagStringList);
		nachoTagView.setText(tagStringList);
		compareBeforeAfter.put(ET_TAGS, StringHelper.join(tagStringList,","));
	}

	private void loadImage() {
		String path = mPicture.getPath();
		// The decode runs off the UI thread, and the result is posted back by the task itself.
		new DrawableLoaderTask(this).execute(path);
	}

	private void loadUiData() {
		List<Category> categories = categoryDao.queryBuilder().list();
		for (int i = 0; i < categories.size(); i++) {
			categoryStringList.add(categories.get(i).getName());
			categoryHashMap.put(categories.get(i).getName(), categories.get(i));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>
				(this, android.R.layout.simple_list_item_1, categoryStringList);

		actvCategory.setAdapter(adapter);

		List<Tag> tags = tagDao.queryBuilder().list();
		for (int i = 0; i < tags.size(); i++) {
			tagStringList.add(tags.get(i).getName());
			tagHashMap.put(tags.get(i).getName(), tags.get(i));
		}
		ArrayAdapter<String> tagAdapter = new ArrayAdapter<>
				(this, android.R.layout.simple_dropdown_item_1line, tagStringList);
		nachoTagView.setAdapter(tagAdapter);
	}

	private void loadCustomFieldData() {
		if (mPicture == null)
			return;

		List<CustomFieldAssignment> customFieldAssignments = mPicture.getCustomFieldAssignmentList();

		// Each assignment becomes a card: a label TextView and, below it, an EditText prefilled
		// with the stored value.
		for (int i = 0; i < customFieldAssignments.size(); i++) {
			RelativeLayout relativeLayout = new RelativeLayout(this);
			relativeLayout.setLayoutParams(new RelativeLayout
					.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

			// A generated unique id lets the BELOW rule place the value input under this row's
			// label.
			int id = View.generateViewId();
			TextView textView = new TextView(this);
			textView.setText(customFieldAssignments.get(i).getCustomField().getName());
			textView.setId(id);
			relativeLayout.addView(textView);

			EditText editText = new EditText(this);
			editText.setText(customFieldAssignments.get(i).getValue());
			RelativeLayout.LayoutParams params = new RelativeLayout
					.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, id);
			editText.setLayoutParams(params);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout
					.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 10, 0, 20);

			relativeLayout.addView(editText);
			relativeLayout.setLayoutParams(layoutParams);
			relativeLayout.setBackground(getResources().getDrawable(R.drawable.shadow1));
			relativeLayout.setPadding(10, 10, 10, 10);
			linearLayout.addView(relativeLayout);
			// Keeping the assignment lets save write this input back to the matching field.
			cfaEditTextHashMap.put(customFieldAssignments.get(i), editText);
		}
	}

	/**
	 * Appends an empty card with a name input, which suggests existing custom field names, and a
	 * value input. The names are re-read from the database on every click. A name joins the list
	 * only if absent, while its map entry is overwritten each time.
	 */
	private void addCustomField() {
		RelativeLayout relativeLayout = new RelativeLayout(this);
		relativeLayout.setLayoutParams(new RelativeLayout
				.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		int id = View.generateViewId();
		List<CustomField> customFields = customFieldDao.queryBuilder().list();
		for (int i = 0; i < customFields.size(); i++) {
			if (!customFieldStringList.contains(customFields.get(i).getName()))
				customFieldStringList.add(customFields.get(i).getName());
			customFieldHashMap.put(customFields.get(i).getName(), customFields.get(i));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>
				(this, android.R.layout.simple_list_item_1, customFieldStringList);
		AutoCompleteTextView autoCompleteTextView = new AutoCompleteTextView(this);
		autoCompleteTextView.setAdapter(adapter);
		autoCompleteTextView.setId(id);
		autoCompleteTextView.setLayoutParams(new RelativeLayout
				.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		autoCompleteTextView.setHint(R.string.cust_field_name_hint);
		relativeLayout.addView(autoCompleteTextView);

		EditText editText = new EditText(this);
		editText.setHint(R.string.cust_field_value_hint);
		RelativeLayout.LayoutParams params = new RelativeLayout
				.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, id);
		editText.setLayoutParams(params);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout
				.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 10, 0, 20);

		relativeLayout.addView(editText);
		relativeLayout.setLayoutParams(layoutParams);
		relativeLayout.setBackground(getResources().getDrawable(R.drawable.shadow1));
		relativeLayout.setPadding(10, 10, 10, 10);
		linearLayout.addView(relativeLayout);
		newCustomFields.put(autoCompleteTextView, editText);
	}

	/**
	 * Changed fields are written one by one, each helper calling update itself. A final update
	 * then stores the edit time.
	 */
	public void save() {
		if (mPicture == null) {
			this.onBackPressed();
			return;
		}

		// Fields are written only when their text differs from the snapshot taken in
		// loadPictureData.
		if (!editTextName.getText().toString().equals(compareBeforeAfter.get(ET_NAME)))
			saveName();

		if (!editTextDescription.getText().toString().equals(compareBeforeAfter.get(ET_DESCRIPTION)))
			saveDescription();

		// For a picture loaded without a category the snapshot is null, so this comparison always
		// succeeds and saveCategory runs. With an empty input that just clears the id again.
		if (!actvCategory.getText().toString().equals(compareBeforeAfter.get(ET_CATEGORY)))
			saveCategory();

		// Chips are sorted and joined exactly like the snapshot, so reordering alone triggers no
		// rewrite. Loaded "a,b" against chips "b","a" gives "a,b", which is equal.
		List<String> tempList = new ArrayList<>();
		for (Chip chip : nachoTagView.getAllChips()) {
			tempList.add(chip.getText().toString());
		}
		Collections.sort(tempList);
		if (!StringHelper.join(tempList, ",").equals(compareBeforeAfter.get(ET_TAGS)))
			saveTags();

		// Existing values are written whether or not they changed. An emptied input deletes the
		// assignment inside saveCustomField.
		for (CustomFieldAssignment customFieldAssignment : cfaEditTextHashMap.keySet()) {
			EditText et = cfaEditTextHashMap.get(customFieldAssignment);
			saveCustomField(customFieldAssignment.getCustomField(), et);
		}

		// The name is checked after trimming but looked up and stored exactly as typed.
		for (AutoCompleteTextView actv : newCustomFields.keySet()) {
			EditText et = newCustomFields.get(actv);
			// A row left without a name stores no field.
			if (actv.getText().toString().trim().length() > 0)
				saveCustomField(getOrCreateCustomField(actv.getText().toString()), et);
		}

		// EXIF writing is opt-in through a preference that defaults to false. An IOException is
		// only logged, and the save still completes.
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);

		if (sp != null) {
			if (sp.getBoolean(getString(R.string.pref_key_exif_write), false)) {
				try {
					saveExifData();
				} catch (IOException e) {
					Log.e("PictureEditActivity", "Couldn't write Exif data: " + e.toString());
				}
			}
		}

		// The edit time is stored on every save that reaches this point, even when no field
		// differed.
		mPicture.setLastEdit(new Date());
		mPicture.update();

		// The caller receives RESULT_OK with a "status" extra of "saved".
		Intent intent = new Intent();
		intent.putExtra("status", "saved");
		setResult(RESULT_OK, intent);

		this.finish();
	}

	/**
	 * Compares against the entity's current name and persists only on a real difference.
	 */
	public void saveName() {
		String putText = editTextName.getText().toString();
		if (!putText.equals(mPicture.getName())) {
			mPicture.setName(putText);
			mPicture.update();
		}
	}

	public void saveDescription() {
		String putText = editTextDescription.getText().toString();
		if (!putText.equals(mPicture.getDescription())) {
			mPicture.setDescription(putText);
			mPicture.update();
		}
	}

	/**
	 * Blank or whitespace-only text clears the category. A known name reuses its Category, and an
	 * unknown one inserts a new Category whose id greenDAO sets during insert.
	 */
	public void saveCategory() {
		Category category;
		if (!(actvCategory.getText().toString().trim().length() > 0)) {
			mPicture.setCategoryId(null);
			mPicture.update();
		} else {
			if (categoryStringList.contains(actvCategory.getText().toString()))
				category = categoryHashMap.get(actvCategory.getText().toString());
			else {
				category = new Category();
				category.setName(actvCategory.getText().toString());
				categoryDao.insert(category);
			}
			mPicture.setCategoryId(category.getId());
			mPicture.update();
		}
	}

	/**
	 * Replaces the picture's tags entirely: every existing assignment for this picture is deleted,
	 * then one assignment is inserted per non-blank chip.
	 */
	public void saveTags() {
		QueryBuilder<TagAssignment> queryBuilder = tagAssignmentDao.queryBuilder();
		queryBuilder.where(TagAssignmentDao.Properties.PictureId.eq(mPicture.getId()));
		queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
		for (Chip chip : nachoTagView.getAllChips()) {
			String tag = chip.getText().toString();
			Tag tempTag;
			if (tag.trim().length() > 0) {
				// If Chip ends with comma remove it!
				String lastChar = tag.substring(Math.max(tag.length() - 1, 0));
				if (lastChar.equals(","))
					tag = tag.substring(0, tag.length() - 1);
				// An unknown name inserts a new Tag first so its generated id can be used in the
				// assignment.
				if (!tagStringList.contains(tag)) {
					tempTag = new Tag();
					tempTag.setName(tag);
					tagDao.insert(tempTag);
					// A second chip with the same new name reuses this tag.
					tagStringList.add(tag);
					tagHashMap.put(tag, tempTag);
				} else {
					tempTag = tagHashMap.get(tag);
				}
				TagAssignment tagAssignment = new TagAssignment();
				tagAssignment.setPictureId(mPicture.getId());
				tagAssignment.setTagId(tempTag.getId());
				tagAssignmentDao.insert(tagAssignment);
			}
		}
	}

	/**
	 * A non-blank value updates the first assignment found for this picture and field, or inserts
	 * one if none exists. A blank value deletes the assignment, looking the field's id up again by
	 * name and using the first match.
	 */
	private void saveCustomField(CustomField customField, EditText et) {
		if (et.getText().toString().trim().length() > 0) {
			//Stuff that updates or creates the entry
			QueryBuilder<CustomFieldAssignment> queryBuilder = customFieldAssignmentDao.queryBuilder();
			queryBuilder.where(queryBuilder.and(CustomFieldAssignmentDao.Properties.PictureId.eq(mPicture.getId()),
					CustomFieldAssignmentDao.Properties.CustomFieldId.eq(customField.getId())));
			List<CustomFieldAssignment> customFieldAssignmentList = queryBuilder.list();
			if (customFieldAssignmentList.size() > 0) {
				CustomFieldAssignment customFieldAssignment = customFieldAssignmentList.get(0);
				customFieldAssignment.setCustomFieldId(customField.getId());
				customFieldAssignment.setPictureId(mPicture.getId());
				customFieldAssignment.setValue(et.getText().toString());

				customFieldAssignmentDao.update(customFieldAssignment);
			} else {
				CustomFieldAssignment customFieldAssignment = new CustomFieldAssignment();
				customFieldAssignment.setCustomFieldId(customField.getId());
				customFieldAssignment.setPictureId(mPicture.getId());
				customFieldAssignment.setValue(et.getText().toString());
				customFieldAssignmentDao.insert(customFieldAssignment);
			}
		} else {
			//Delete the entry
			QueryBuilder<CustomFieldAssignment> queryBuilder = customFieldAssignmentDao.queryBuilder();
			// The id comes from a fresh query by name rather than customField.getId().
			Long cfdId = customFieldDao.queryBuilder()
					.where(CustomFieldDao.Properties.Name.eq(customField.getName())).list().get(0).getId();
			queryBuilder.where(queryBuilder.and(CustomFieldAssignmentDao.Properties.PictureId.eq(mPicture.getId()),
					CustomFieldAssignmentDao.Properties.CustomFieldId.eq(cfdId)));
			queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
		}
	}

	/**
	 * Runs after saveDescription, so the image file receives the description just stored.
	 * saveAttributes writes the changed tag into the file at the picture's path.
	 */
	@TargetApi(Build.VERSION_CODES.N)
	private void saveExifData() throws IOException {
		ExifInterface exifInterface = new ExifInterface(mPicture.getPath());
		exifInterface.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, mPicture.getDescription());
		exifInterface.saveAttributes();
	}

	/**
	 * Reuses the CustomField loaded by addCustomField when the name matches exactly. Otherwise it
	 * inserts a new one, which is not added to the name list.
	 */
	private CustomField getOrCreateCustomField(String name) {
		if (customFieldStringList == null)
			return null;

		CustomField customField;
		if (customFieldStringList.contains(name)) {
			customField = customFieldHashMap.get(name);
		} else {
			customField = new CustomField();
			customField.setName(name);
			customFieldDao.insert(customField);
		}
		return customField;
	}

	/**
	 * A single DatabaseHelper supplies every DAO this screen uses.
	 */
	private void initDao() {
		databaseHelper = new DatabaseHelper(this);
		pictureDao = databaseHelper.getPictureDao();
		categoryDao = databaseHelper.getCategoryDao();
		tagDao = databaseHelper.getTagDao();
		tagAssignmentDao = databaseHelper.getTagAssignmentDao();
		customFieldAssignmentDao = databaseHelper.getCustomFieldAssignmentDao();
		customFieldDao = databaseHelper.getCustomFieldDao();
	}

	/**
	 * Decodes the picture off the UI thread. It holds the activity only weakly, so a pending
	 * decode does not keep a closed screen alive.
	 */
	private static class DrawableLoaderTask extends AsyncTask<String, Void, Void> {
		private WeakReference<PictureEditActivity> activityReference;

		DrawableLoaderTask(PictureEditActivity context) {
			activityReference = new WeakReference<>(context);
		}

		@Override
		protected Void doInBackground(String... path) {
			// decode path into Bitmap, with rotation
			Bitmap bitmap = ImageHelper.getRotatedBitmap(path[0]);

			// convert bitmap to Drawable
			// Held until the drawable is set; a screen already gone gets nothing.
			final PictureEditActivity activity = activityReference.get();
			if (activity == null) return null;
			final Drawable drawable = new BitmapDrawable(activity.getResources(), bitmap);

			// update ImageView via the UI thread
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.iv.setImageDrawable(drawable);
				}
			});

			return null;
		}
	}
}
