/*
 * Checks how PictureListAdapterItem binds the different kinds of PictureListItem into list and
 * grid rows, and that gallery items stay distinct in a set. setUp builds an activity and a
 * database with a tagged picture, an untagged picture, a Holiday category holding one picture and
 * an empty category, then fills the six items from them. bind wraps every item in a
 * PictureListAdapterItem, hands them to a FlexibleAdapter, and creates and binds one holder per
 * position. The tests then read the bound views directly, with no layout pass.
 */
package de.dorlatix.picturenotes.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import de.dorlatix.picturenotes.Category;
import de.dorlatix.picturenotes.R;
import de.dorlatix.picturenotes.helper.database.DatabaseHelper;
import de.dorlatix.picturenotes.manager.CategoryManagement;
import de.dorlatix.picturenotes.manager.PictureManagement;
import de.dorlatix.picturenotes.manager.TagManagement;
import de.dorlatix.picturenotes.object.GalleryObject;
import de.dorlatix.picturenotes.object.PictureListItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PictureListAdapterItemTest {

    private Activity activity;
    /**
     * Six items filled in setUp: positions 0 and 1 get pictures, 2 and 3 get categories, 4 a
     * gallery album name and 5 a gallery object.
     */
    private final PictureListItem[] items = {new PictureListItem(1), new PictureListItem(1), new PictureListItem(2),
            new PictureListItem(2), new PictureListItem(4), new PictureListItem(5)};

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PictureManagement pm = new PictureManagement(activity);
        CategoryManagement cm = new CategoryManagement(activity);
        Category holiday = cm.addCategory("Holiday");
        long tagged = pm.addPictureToDb("Sunset", "/none/sunset.jpg", -1L).getId();
        long untagged = pm.addPictureToDb("Dawn", "/none/IMG-20180523-WA0004.jpg", -1L).getId();
        // Beach is the only picture given a category, which makes Holiday the non-empty category
        // and Empty, added later, the empty one.
        pm.addPictureToDb("Beach", "/none/beach.jpg", holiday.getId());
        DatabaseHelper db = new DatabaseHelper(activity);
        // Two tags on Sunset give the list subtitle "Tags: sun, sea", in assignment order.
        TagManagement.assignTag(db.getTagDao(), db.getTagAssignmentDao(), tagged, "sun");
        TagManagement.assignTag(db.getTagDao(), db.getTagAssignmentDao(), tagged, "sea");
        // Items hold the entities as loaded back through the DAO, tags assigned.
        items[0].setPicture(db.getPictureDao().load(tagged));
        items[1].setPicture(db.getPictureDao().load(untagged));
        items[2].setCategory(holiday);
        items[3].setCategory(cm.addCategory("Empty"));
        items[4].setGalleryAlbumName("Camera");
        items[5].setGalleryObject(new GalleryObject("/none/gallery.jpg", "Camera"));
    }

    /** Creates and binds a holder for each item as the RecyclerView does. */
    private List<PictureListAdapterItem.LIViewHolder> bind(PictureListAdapterItem.ItemType type, boolean disableInfo) {
        List<IFlexible> flexibles = new ArrayList<>();
        // Type and disableInfo are the same for every item, so one call binds a single form.
        for (PictureListItem item : items)
            flexibles.add(new PictureListAdapterItem(activity, item, activity.getContentResolver(), type, disableInfo, 3));
        FlexibleAdapter<IFlexible> adapter = new FlexibleAdapter<>(flexibles);
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        List<PictureListAdapterItem.LIViewHolder> holders = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            // The view type at each position decides which layout the holder is inflated from;
            // binding then fills it from that position's item.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            holders.add((PictureListAdapterItem.LIViewHolder) holder);
        }
        return holders;
    }

    private void assertFolderDrawable(PictureListAdapterItem.LIViewHolder holder) {
        // Drawables are compared by constant state, since each getDrawable call returns a new
        // object that shares the resource's underlying state.
        assertEquals(activity.getResources().getDrawable(R.drawable.ic_picture_folder_big).getConstantState(),
                holder.mImageView.getDrawable().getConstantState());
    }

    @Test
    public void bindsEachKindInListForm() {
        List<PictureListAdapterItem.LIViewHolder> h = bind(PictureListAdapterItem.ItemType.LIST, true);
        assertEquals("Sunset", h.get(0).mTitle.getText().toString());
        assertEquals("Tags: sun, sea", h.get(0).mSubText.getText().toString());
        assertEquals(GONE, h.get(0).mImageViewCategoryIcon.getVisibility());
        // The untagged picture shows the date 5/23/18 as its subtitle instead of a tags line; that
        // is the date in its file name.
        assertEquals("5/23/18", h.get(1).mSubText.getText().toString());
        assertEquals("Holiday", h.get(2).mTitle.getText().toString());
        assertEquals("Category", h.get(2).mSubText.getText().toString());
        // Holiday, which holds a picture, shows the category icon. Empty shows the folder drawable
        // and no icon, and so does the album at position 4.
        assertEquals(VISIBLE, h.get(2).mImageViewCategoryIcon.getVisibility());
        assertEquals("Empty", h.get(3).mTitle.getText().toString());
        assertEquals(GONE, h.get(3).mImageViewCategoryIcon.getVisibility());
        assertFolderDrawable(h.get(3));
        assertEquals("Camera", h.get(4).mTitle.getText().toString());
        assertFolderDrawable(h.get(4));
        // With disableInfo true, the gallery object's info layout is hidden.
        assertEquals(GONE, h.get(5).mPictureInfoLayout.getVisibility());
    }

    @Test
    public void bindsEachKindInGridFormWithoutPictureInfo() {
        List<PictureListAdapterItem.LIViewHolder> h = bind(PictureListAdapterItem.ItemType.GRID, true);
        // Grid form inflates a FrameLayout root, and with disableInfo true the picture info layout
        // is hidden here too.
        assertTrue(h.get(0).itemView instanceof FrameLayout);
        assertEquals(GONE, h.get(0).mPictureInfoLayout.getVisibility());
        // subList(2, 5) covers positions 2 to 4, meaning both categories and the album; in grid
        // form they show a title and no subtitle.
        for (PictureListAdapterItem.LIViewHolder category : h.subList(2, 5)) {
            assertEquals(VISIBLE, category.mTitle.getVisibility());
            assertEquals(GONE, category.mSubText.getVisibility());
        }
        assertEquals(VISIBLE, h.get(2).mImageViewCategoryIcon.getVisibility());
        assertEquals(GONE, h.get(5).mPictureInfoLayout.getVisibility());
    }

    @Test
    public void galleryItemsOfALongListStayDistinct() {
        Set<PictureListAdapterItem> distinct = new HashSet<>();
        // 500 gallery items that differ only in path must not collide in the HashSet, so equals
        // and hashCode have to tell them apart. A null content resolver is enough to construct
        // them.
        for (int i = 0; i < 500; i++) {
            PictureListItem image = new PictureListItem(5);
            image.setGalleryObject(new GalleryObject("/none/" + i + ".jpg", "Camera"));
            distinct.add(new PictureListAdapterItem(activity, image, null, PictureListAdapterItem.ItemType.GRID, true, 3));
        }
        assertEquals(500, distinct.size());
    }
}
