/*
 * Tests the system gallery browser: an album list, an image list for the tapped album, and the
 * hand-off of a tapped image to the detail screen in gallery mode. Before each test, setUpGallery
 * and addGalleryPictures from the import task tests fill the gallery with the albums Zoo and
 * Beach. The screen is read through the rows, tap and layout helpers. The second test starts
 * without the storage permission and checks that the list stays empty until the permission result
 * arrives.
 */
package de.dorlatix.picturenotes.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;

import de.dorlatix.picturenotes.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static de.dorlatix.picturenotes.activity.Screens.*;
import static de.dorlatix.picturenotes.asynctask.ImportTaskTest.addGalleryPictures;
import static de.dorlatix.picturenotes.asynctask.ImportTaskTest.setUpGallery;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemGalleryActivityTest {

    @Before
    public void gallery() throws Exception {
        setUpGallery();
        addGalleryPictures("Zoo", "z1.jpg");
        // Beach is added after Zoo but listed first, so albums are ordered by name, not by the
        // order they were added.
        addGalleryPictures("Beach", "b1.jpg", "b2.jpg");
    }

    @Test
    public void listsAlbumsThenTheirImagesAndOpensOneInTheDetailScreen() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SystemGalleryActivity gallery = Robolectric.buildActivity(SystemGalleryActivity.class).setup().get();
        layout(gallery);
        RecyclerView list = gallery.findViewById(R.id.gallery_recycler);
        assertEquals("Beach|Zoo", rows(list));

        // Tapping the first album switches the same list to its two images and the title to the
        // album name.
        tap(gallery, list, 0);
        assertEquals("Beach", gallery.getTitle().toString());
        assertEquals(2, list.getChildCount());
        tap(gallery, list, 1);
        Intent detail = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PictureDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The special gallery id tells the detail screen to use the path extra; the path points
        // into the cache directory where the gallery files were written.
        assertEquals((long) PictureDetailActivity.PIC_ID_SYS_GALLERY, detail.getLongExtra(PictureDetailActivity.PIC_ID_CODE, 0));
        assertEquals(new File(app().getCacheDir(), "gallery/Beach/b2.jpg").getAbsolutePath(),
                detail.getStringExtra(PictureDetailActivity.PIC_SYS_GALLERY_CODE));

        // Back from an album returns to the album list and the "Gallery" title, and a second back
        // finishes the screen.
        gallery.onBackPressed();
        layout(gallery);
        assertEquals("Gallery", gallery.getTitle().toString());
        assertEquals("Beach|Zoo", rows(list));
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void asksForTheStoragePermissionAndListsTheAlbumsOnceGranted() {
        SystemGalleryActivity gallery = Robolectric.buildActivity(SystemGalleryActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        RecyclerView list = gallery.findViewById(R.id.gallery_recycler);
        // Until the permission request is answered, the adapter holds no items.
        assertEquals(0, list.getAdapter().getItemCount());

        // The grant is recorded before the callback, so any permission check made while the result
        // is handled sees it.
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        layout(gallery);
        assertEquals("Beach|Zoo", rows(list));
    }
}
