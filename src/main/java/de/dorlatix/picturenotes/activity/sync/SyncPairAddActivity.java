/*
 * Form for creating a new sync pair or editing one passed in by id. onCreate wires up the type
 * spinner, the text fields, the checkboxes and a button that opens CategoryChooser; a pair_id
 * extra makes populate load that pair from the database into the form. The chosen category comes
 * back in onActivityResult and is written into the category field as text. The floating button
 * calls save, which parses that field, hands every value plus the loaded pair, or null for a new
 * one, to SyncPairManagement, and closes with RESULT_OK only when a pair comes back.
 */
package de.dorlatix.picturenotes.activity.sync;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import de.dorlatix.picturenotes.R;
import de.dorlatix.picturenotes.SyncPair;
import de.dorlatix.picturenotes.SyncPairDao;
import de.dorlatix.picturenotes.activity.CategoryChooser;
import de.dorlatix.picturenotes.helper.database.DatabaseHelper;
import de.dorlatix.picturenotes.manager.SyncPairManagement;

public class SyncPairAddActivity extends AppCompatActivity {
    private final static int REQUEST_CODE_CATEGORY_CHOOSER = 1;
    /**
     * The stored type is 1-based: onItemSelected adds one to the spinner position, and the default
     * of 1 matches the first entry.
     */
    private int internalSpinnerPos = 1;
    EditText name;
    EditText host;
    EditText username;
    private EditText categoryId;
    /**
     * Filled from the chooser result, but save reads the category from the text field instead.
     */
    private long internalCategoryId;
    EditText password;
    EditText path;
    CheckBox recursive;
    CheckBox downloadDisabled;
    CheckBox discoverEnabled;
    CheckBox enabled;
    private Spinner spinner;

    /**
     * -1 means no pair was passed in, so the form starts empty and populate does nothing.
     */
    private long pairId = -1L;
    /**
     * Stays null for a new pair; save passes it to addOrEditSyncSetting as the pair being edited.
     */
    private SyncPair activeSyncPair = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_pair_add);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        spinner = findViewById(R.id.ss_new_type_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.sync_setting_types, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example the third entry, position 2, is saved as type 3; populate subtracts
                // one again when loading.
                internalSpinnerPos = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        name = findViewById(R.id.ss_new_sync_name);
        categoryId = findViewById(R.id.ss_new_category);
        host = findViewById(R.id.ss_new_host);
        username = findViewById(R.id.ss_new_username);
        password = findViewById(R.id.ss_new_password);
        path = findViewById(R.id.ss_new_path);
        downloadDisabled = findViewById(R.id.ss_download_disabled);
        recursive = findViewById(R.id.ss_recursive);
        discoverEnabled = findViewById(R.id.ss_discover);
        enabled = findViewById(R.id.ss_enabled);

        Button button_select = findViewById(R.id.button_select);

        button_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startCategoryChooser = new Intent(SyncPairAddActivity.this, CategoryChooser.class);
                startActivityForResult(startCategoryChooser, REQUEST_CODE_CATEGORY_CHOOSER);

            }
        });

        // The recursive box is disabled, so the user cannot change the value save sends for it.
        findViewById(R.id.ss_recursive).setEnabled(false);

        Bundle extras = getIntent().getExtras();
        if (extras!=null) {
            if (extras.containsKey("pair_id")) {
                pairId = extras.getLong("pair_id");
                populate();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode==REQUEST_CODE_CATEGORY_CHOOSER)
        {
            if (resultCode==RESULT_OK)
            {
                Bundle extras = data.getExtras();
                if (extras!=null) {
                    if (extras.containsKey("new_category_id")) {
                        // Falls back to -1 if the key holds no long value.
                        internalCategoryId = extras.getLong("new_category_id", -1);
                        String text = String.valueOf(internalCategoryId);
                        // The id goes into the text field because save parses the category from
                        // there.
                        categoryId.setText(text);
                    }
                }
            }
        }
    }

    private void populate()
    {
        if (pairId!=-1L)
        {
            DatabaseHelper helper = new DatabaseHelper(this);
            activeSyncPair = helper.getSyncPairDao().queryBuilder().where(SyncPairDao.Properties.Id.eq(pairId)).unique();

            name.setText(activeSyncPair.getName());
            categoryId.setText(String.valueOf(activeSyncPair.getCategoryId()));
            host.setText(activeSyncPair.getHost());
            username.setText(activeSyncPair.getUsername());
            // The stored password is never put into the field; only a bracketed hint shows, so
            // save gets an empty password unless the user types a new one.
            password.setHint("["+getString(R.string.sync_setting_password_hint)+"]");
            path.setText(activeSyncPair.getRemotePath());
            // Selects the stored type minus one only if it fits the list; for example type 4 with
            // three entries keeps the current selection.
            if ((activeSyncPair.getType()-1) <spinner.getAdapter().getCount())
                spinner.setSelection(activeSyncPair.getType()-1);
            downloadDisabled.setChecked(activeSyncPair.getPictureDownloadDisabled());
            discoverEnabled.setChecked(activeSyncPair.getPictureDiscoveryEnabled());
            enabled.setChecked(activeSyncPair.getEnabled());
        }
    }

    private void save()
    {
        DatabaseHelper helper = new DatabaseHelper(this);
        SyncPairManagement syncPairManagement = new SyncPairManagement(helper.getSyncPairDao());

        // Stays null when the field does not parse as a long, for example when it is empty; that
        // null is then passed on.
        Long catId = null;
        try {
            catId = Long.valueOf(categoryId.getText().toString());
        } catch (Exception e)
        {
            Log.e("SSAA", "Error while converting categoryId: " + e.toString());
            // Do nothing!
        }

        SyncPair newSet= syncPairManagement.addOrEditSyncSetting(activeSyncPair, name.getText().toString(), internalSpinnerPos, catId,
                host.getText().toString(), username.getText().toString(), password.getText().toString(), path.getText().toString(),
                recursive.isChecked(), downloadDisabled.isChecked(), discoverEnabled.isChecked(), enabled.isChecked());

        // A null result keeps the form open with its input.
        if (newSet!=null)
        {
            setResult(RESULT_OK);
            finish();
        }
    }

}
