/*
 * Lists all sync pairs and is the entry point for adding, editing, deleting and syncing them.
 * Pairs come from SyncPairManagement and are wrapped one-to-one into list items, so syncPairList
 * and mItemList share indexes, which the click handlers use to find a pair's id. A tap opens
 * SyncPairAddActivity for that pair, the floating button opens it empty, and a RESULT_OK return
 * reloads the list; a long press asks before deleting. Analytics start and stop with the screen
 * only when consent is given, and the menu can start a sync of all pairs.
 */
package de.dorlatix.picturenotes.activity.sync;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import de.dorlatix.picturenotes.R;
import de.dorlatix.picturenotes.SyncPair;
import de.dorlatix.picturenotes.SyncPairDao;
import de.dorlatix.picturenotes.adapter.SyncSettingListAdapterItem;
import de.dorlatix.picturenotes.helper.ConsentHelper;
import de.dorlatix.picturenotes.helper.DividerItemDecoration;
import de.dorlatix.picturenotes.helper.database.DatabaseHelper;
import de.dorlatix.picturenotes.manager.SyncPairManagement;
import de.dorlatix.picturenotes.notifications.NotificationChannelSync;
import de.dorlatix.picturenotes.service.SimpleSyncService;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

public class SyncPairsActivity extends AppCompatActivity implements FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnItemLongClickListener {
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private FlexibleAdapter<IFlexible> mAdapter;
    /**
     * The adapter is built on this list; loadSyncPairs clears and refills it in place.
     */
    private List<IFlexible> mItemList = new ArrayList<>();
    private final static int REQUEST_CODE_ADD = 1;

    private DatabaseHelper databaseHelper;
    private SyncPairDao syncPairDao;
    /**
     * Same order as mItemList, so a list position maps directly to a pair here.
     */
    private List<SyncPair> syncPairList;
    private SyncPairManagement syncPairManagement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_pairs);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final SyncPairsActivity mContext = this;

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sspiAddIntent = new Intent(mContext, SyncPairAddActivity.class);
                startActivityForResult(sspiAddIntent, REQUEST_CODE_ADD);
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Notification channels exist only from Android O, so older versions skip the
        // registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            new NotificationChannelSync(this).register();
        }

        // Must run before SyncPairManagement is built, since it supplies the DAO.
        initDao();

        syncPairManagement = new SyncPairManagement(syncPairDao);

        mRecyclerView = findViewById(R.id.ssi_recycler);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Runs while mAdapter is still null, filling mItemList for the adapter built next;
        // refreshList checks mAdapter for null.
        loadSyncPairs();

        mAdapter = new FlexibleAdapter<>(mItemList);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.addListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tracking starts only when consent returns 1; onStop checks the same value so start and
        // stop calls pair up.
        if (ConsentHelper.checkAnalyticsConsent(this) == 1)
        {
            Countly.sharedInstance().onStart(this);
        }
    }

    @Override
    public void onStop() {
        if (ConsentHelper.checkAnalyticsConsent(this) == 1) {
            // Stopped before super.onStop, the reverse of the order in onStart.
            Countly.sharedInstance().onStop();
        }
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode==REQUEST_CODE_ADD)
        {
            if (resultCode==RESULT_OK)
                refreshList();
        }
    }

    private void initDao() {
        databaseHelper = new DatabaseHelper(this);
        syncPairDao = databaseHelper.getSyncPairDao();
    }

    private void refreshList() {
        // Clears the session's cache, so pairs edited in SyncPairAddActivity are read anew.
        databaseHelper.refreshDao();
        loadSyncPairs();
        if (mAdapter != null)
            mAdapter.updateDataSet(mItemList);
    }

    private void loadSyncPairs()
    {
        // Clearing first keeps a reload from duplicating entries.
        mItemList.clear();

        syncPairList = syncPairManagement.getSyncSettingList();
        for (SyncPair sp : syncPairList) {
            mItemList.add(new SyncSettingListAdapterItem(this, sp));
        }
    }

    @Override
    public boolean onItemClick(View view, int position) {

        // Positions outside the list are ignored.
        if ((position < mItemList.size()) && (position >= 0)) {
            // Started for a result like the FAB, so onActivityResult refreshes after an edit too.
            Intent sspiAddIntent = new Intent(this, SyncPairAddActivity.class);
            sspiAddIntent.putExtra("pair_id", syncPairList.get(position).getId());
            startActivityForResult(sspiAddIntent, REQUEST_CODE_ADD);
        }

        return false;
    }

    @Override
    public void onItemLongClick(int position) {
        if ((position < mItemList.size()) && (position >= 0))
            removeConfirm(syncPairList.get(position).getId());
    }

    private void removeConfirm(final Long id)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Delete Sync Pair?");
        dialog.setMessage("Do you want to delete this sync pair?");
        dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Deletes by the id captured at the long press, then reloads so the row
                // disappears.
                syncPairManagement.removeSyncSettingById(id);
                refreshList();
            }
        });
        // A null listener just closes the dialog.
        dialog.setNegativeButton(R.string.no, null);
        dialog.create().show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sync_pairs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id= item.getItemId();

        if (id == R.id.action_sync_now) {

            // Starts a sync of all pairs; every item, this one included, is then passed on to the
            // default handling below.
            SimpleSyncService.startActionSyncAll(this);

        }

        return super.onOptionsItemSelected(item);
    }
}
