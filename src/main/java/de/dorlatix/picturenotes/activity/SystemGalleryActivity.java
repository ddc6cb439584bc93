/*
 * Shows the device gallery as a three-column grid that switches between two views sharing one item
 * list and one adapter: the albums (type 4 entries) and the images of one album (type 5 entries).
 * onCreate builds the grid and loads the albums at once if reading storage is already permitted.
 * Otherwise they load in onRequestPermissionsResult once the permission is granted. The albums map
 * holds the images of each album name, and openAlbum records which view is on screen, which back
 * navigation reads.
 */
package de.dorlatix.picturenotes.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import de.dorlatix.picturenotes.R;
import de.dorlatix.picturenotes.adapter.PictureListAdapterItem;
import de.dorlatix.picturenotes.manager.PictureManagement;
import de.dorlatix.picturenotes.object.GalleryObject;
import de.dorlatix.picturenotes.object.PictureListItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Browses the device's gallery: its albums in name order, then the images of one album. A tap on
 * an image opens it in PictureDetailActivity's system-gallery mode.
 */
public class SystemGalleryActivity extends AppCompatActivity implements FlexibleAdapter.OnItemClickListener {
    private static final int REQUEST_CODE_PERMISSION_READ_EXT_STORAGE = 1;
    private static final int SPAN_COUNT = 3;

    private FlexibleAdapter<PictureListAdapterItem> mAdapter;
    private List<PictureListAdapterItem> mItemList = new ArrayList<>();
    /**
     * Starts empty, so showing the albums before they are loaded yields an empty grid.
     */
    private TreeMap<String, List<GalleryObject>> albums = new TreeMap<>();
    // The album whose images are shown; null while the albums are shown.
    private String openAlbum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_gallery);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.gallery_recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        mAdapter = new FlexibleAdapter<>(mItemList);
        recyclerView.setAdapter(mAdapter);
        mAdapter.addListener(this);

        // Without the permission the gallery reads as empty, so it is asked for first and the
        // albums are loaded once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION_READ_EXT_STORAGE);
        } else {
            loadAlbums();
        }
        // Runs even while the permission request is pending; albums is still empty then, so the
        // grid stays empty and only the title is set.
        showAlbums();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A refusal, or an empty grantResults array from a cancelled request, leaves the empty
        // album view in place.
        if (requestCode == REQUEST_CODE_PERMISSION_READ_EXT_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadAlbums();
            showAlbums();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow takes the same path as back, so inside an album it returns to the
        // albums instead of finishing the activity.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back from an album returns to the albums.
        if (openAlbum != null) {
            showAlbums();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onItemClick(View view, int position) {
        PictureListItem item = mAdapter.getItem(position).pictureListItem;
        // Entries of any type other than 4 or 5 are ignored.
        if (item.getType() == 4) {
            showAlbum(item.getGalleryAlbumName());
        } else if (item.getType() == 5) {
            Intent detailIntent = new Intent(this, PictureDetailActivity.class);
            detailIntent.putExtra(PictureDetailActivity.PIC_ID_CODE, PictureDetailActivity.PIC_ID_SYS_GALLERY);
            detailIntent.putExtra(PictureDetailActivity.PIC_SYS_GALLERY_CODE, item.getGalleryObject().getPath());
            startActivity(detailIntent);
        }
        return false;
    }

    private void loadAlbums() {
        // Copying into a TreeMap sorts the album names by String order, which is case-sensitive:
        // "Zoo" comes before "apple".
        albums = new TreeMap<>(new PictureManagement(this).getAllMediaStoreGalleryImages());
    }

    private void showAlbums() {
        openAlbum = null;
        setTitle(R.string.main_menu_gallery);
        // The same list object serves both views, so it is emptied before it is rebuilt; otherwise
        // entries of the previous view would remain.
        mItemList.clear();
        for (String name : albums.keySet()) {
            PictureListItem item = new PictureListItem(4);
            item.setGalleryAlbumName(name);
            // Each entry is laid out as a grid cell, with the same column count as the layout
            // manager.
            mItemList.add(new PictureListAdapterItem(this, item, getContentResolver(), PictureListAdapterItem.ItemType.GRID, false, SPAN_COUNT));
        }
        mAdapter.updateDataSet(mItemList);
    }

    private void showAlbum(String name) {
        openAlbum = name;
        setTitle(name);
        mItemList.clear();
        // The name comes from a key that showAlbums listed, so get finds that album's list.
        for (GalleryObject object : albums.get(name)) {
            PictureListItem item = new PictureListItem(5);
            item.setGalleryObject(object);
            mItemList.add(new PictureListAdapterItem(this, item, getContentResolver(), PictureListAdapterItem.ItemType.GRID, false, SPAN_COUNT));
        }
        mAdapter.updateDataSet(mItemList);
    }
}
