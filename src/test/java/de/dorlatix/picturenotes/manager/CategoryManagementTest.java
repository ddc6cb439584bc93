/*
 * Exercises category storage through CategoryManagement: adding at the root or under a parent,
 * listing, moving, deleting with or without the subtree, and finding a category's newest and lead
 * pictures. Pictures come from PictureManagement with paths under /none that are never read as
 * files, and stored() finds them again by rebuilding the same path. Most checks read through a new
 * CategoryManagement, so they see what reached the database rather than what one instance holds.
 * The assertions assume the database holds only what the test itself added.
 */
package de.dorlatix.picturenotes.manager;

import android.content.Context;

import de.dorlatix.picturenotes.Category;
import de.dorlatix.picturenotes.Picture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CategoryManagementTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shared by the steps of one test; deleteCategory acts on whatever setCategoryById selected on
     * this same instance.
     */
    private final CategoryManagement cm = new CategoryManagement(context);

    /**
     * Joins the names in list order into "[A, B]" form, so each comparison also checks the order
     * the manager returned.
     */
    private static String names(List<Category> categories) {
        List<String> names = new ArrayList<>();
        for (Category c : categories)
            names.add(c.getName());
        return names.toString();
    }

    private Picture picture(String name, Category category) {
        // A null category becomes -1L, the id these tests use for the root; the path only has to
        // be unique, so picture names must not repeat within a test.
        return new PictureManagement(context).addPictureToDb(name, "/none/" + name + ".jpg", category == null ? -1L : category.getId());
    }

    private Picture stored(String name) {
        return new PictureManagement(context).getPictureByPath("/none/" + name + ".jpg");
    }

    @Test
    public void addsAtRootAndUnderParent() {
        cm.addCategory("B");
        Category a = cm.addCategory("A", null);
        cm.addCategory("A1", a.getId());
        CategoryManagement fresh = new CategoryManagement(context);
        // B was added before A yet is listed second, so root categories come back sorted by name,
        // not by insertion.
        assertEquals("[A, B]", names(fresh.getAllRootCategoriesFromDb()));
        assertEquals("[A1]", names(fresh.getAllCategoriesFromDbByCategoryId(a.getId())));
    }

    @Test
    public void listsSubCategoriesRecursively() {
        Category a = cm.addCategory("A");
        cm.addCategory("A1x", cm.addCategory("A1", a.getId()).getId());
        cm.addCategory("A2", a.getId());
        cm.addCategory("B");
        // Depth-first: A1x follows its parent A1 before the sibling A2, and A is not part of its
        // own list; -1L lists all five categories, roots included.
        assertEquals("[A1, A1x, A2]", names(cm.getSubCategoriesRecursivelyById(a.getId())));
        assertEquals("[A, A1, A1x, A2, B]", names(cm.getSubCategoriesRecursivelyById(-1L)));
    }

    @Test
    public void deletesWithChildrenAndPictures() {
        Category a = cm.addCategory("A");
        Category a1 = cm.addCategory("A1", a.getId());
        picture("inA", a);
        picture("inA1", a1);
        picture("inA1x", cm.addCategory("A1x", a1.getId()));
        picture("root", null);
        cm.setCategoryById(a.getId());
        assertTrue(cm.deleteCategory(true));

        assertTrue(new CategoryManagement(context).getSubCategoriesRecursivelyById(-1L).isEmpty());
        for (String gone : new String[]{"inA", "inA1", "inA1x"})
            assertNull(stored(gone));
        assertEquals("root", stored("root").getName());
        // A new instance has no category selected, so there is nothing to delete and the call
        // reports false.
        assertFalse(new CategoryManagement(context).deleteCategory(true));
    }

    @Test
    public void deleteMovesChildrenAndPicturesUp() {
        Category top = cm.addCategory("Top");
        Category a = cm.addCategory("A", top.getId());
        Category a1 = cm.addCategory("A1", a.getId());
        picture("inA", a);
        picture("inTop", top);
        cm.setCategoryById(a.getId());
        cm.setCategoryById(4711L); // no such category: A stays selected
        // With false the subtree survives: A's child A1 and A's picture move up one level to Top.
        assertTrue(cm.deleteCategory(false));
        assertEquals(top.getId(), new CategoryManagement(context).getCategoryById(a1.getId()).getParentId());
        assertEquals(top.getId(), stored("inA").getCategoryId());

        CategoryManagement second = new CategoryManagement(context);
        second.setCategoryById(top.getId());
        assertTrue(second.deleteCategory(false));
        assertEquals("[A1]", names(new CategoryManagement(context).getAllRootCategoriesFromDb()));
        // Deleting a root category moves its children to the root, and its pictures, including inA
        // moved there before, end with a null category id rather than -1.
        assertNull(stored("inA").getCategoryId());
        assertNull(stored("inTop").getCategoryId());
    }

    @Test
    public void movesCategoriesUnderParentAndToRoot() {
        Category a = cm.addCategory("A");
        Category b = cm.addCategory("B");
        Category c = cm.addCategory("C");
        assertTrue(cm.setParentByCategoryIds(Arrays.asList(b.getId(), c.getId()), a.getId()));
        assertTrue(cm.setParentByCategoryIds(Arrays.asList(c.getId()), -1L));
        CategoryManagement fresh = new CategoryManagement(context);
        assertEquals("[A, C]", names(fresh.getAllRootCategoriesFromDb()));
        assertEquals("[B]", names(fresh.getAllCategoriesFromDbByCategoryId(a.getId())));
        // An empty id list changes nothing and reports false.
        assertFalse(cm.setParentByCategoryIds(new ArrayList<Long>(), a.getId()));
    }

    @Test
    public void latestPictureIsTheNewestAdded() {
        Category a = cm.addCategory("A");
        long now = System.currentTimeMillis();
        String[] names = {"old", "newest", "middle", "elsewhere"};
        long[] offsets = {0, 2000, 1000, 5000};
        // Insertion order old, newest, middle differs from the added-date order 0, 1000, 2000 ms,
        // so the result proves the pick is by date; elsewhere has the latest date (+5000 ms) but
        // sits at the root and must not win.
        for (int i = 0; i < names.length; i++) {
            Picture p = picture(names[i], i < 3 ? a : null);
            p.setAdded(new Date(now + offsets[i]));
            p.update();
        }
        assertEquals("newest", cm.getLatestPicture(a).getName());
        assertNull(cm.getLatestPicture(cm.addCategory("Empty")));
    }

    /** The distinct ids of the lead pictures that belong to the category. */
    private HashSet<Long> leadIds(Category category) {
        HashSet<Long> ids = new HashSet<>();
        // Long.equals keeps only pictures of this category, a null category id never matching, and
        // the set folds any repeats.
        for (Picture p : cm.getLeadPictures(category))
            if (category.getId().equals(p.getCategoryId()))
                ids.add(p.getId());
        return ids;
    }

    @Test
    public void leadPicturesAreUpToFourDistinctOfTheCategory() {
        Category a = cm.addCategory("A");
        Category two = cm.addCategory("Two");
        picture("other", null);
        for (int i = 0; i < 6; i++)
            picture("a" + i, a);
        picture("t0", two);
        picture("t1", two);
        // Six pictures in A are capped at four distinct ones, while Two with only two pictures
        // gives both.
        assertEquals(4, leadIds(a).size());
        assertEquals(2, leadIds(two).size());
    }
}
