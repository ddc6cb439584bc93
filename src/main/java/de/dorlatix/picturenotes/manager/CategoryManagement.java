/*
 * Reads and edits the category tree and the pictures filed under it through greenDAO. Root
 * categories have a null parent id, and callers pass -1 to mean the root level. A category must be
 * chosen with setCategoryById before deleteCategory can act on it. Deletion either removes the
 * whole subtree with its pictures or first moves the children and pictures up one level.
 */
package de.dorlatix.picturenotes.manager;

import android.content.Context;

import de.dorlatix.picturenotes.Category;
import de.dorlatix.picturenotes.CategoryDao;
import de.dorlatix.picturenotes.Picture;
import de.dorlatix.picturenotes.PictureDao;
import de.dorlatix.picturenotes.helper.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class CategoryManagement {

    private PictureDao pictureDao;
    private CategoryDao categoryDao;

    private Category mCategory;
    private Context mContext;

    public CategoryManagement(Context context) {
        this.mContext = context;
        initDao();
    }

    public List<Category> getAllRootCategoriesFromDb() {
        return categoryDao.queryBuilder().where(CategoryDao.Properties.ParentId.isNull()).orderAsc(CategoryDao.Properties.Name).list();
    }

    public List<Category> getAllCategoriesFromDbByCategoryId(long categoryId) {
        return categoryDao.queryBuilder().where(CategoryDao.Properties.ParentId.eq(categoryId)).orderAsc(CategoryDao.Properties.Name).list();
    }

    /**
     * Selects the category that deleteCategory works on. If no row matches, the previous selection
     * is kept.
     */
    public void setCategoryById(long id) {

        List<Category> category = categoryDao.queryBuilder().where(CategoryDao.Properties.Id.eq(id)).list();

        if (category.size() == 1)
            mCategory = category.get(0);
    }

    /**
     * Returns false when no category was selected. With deleteWithChildren, every descendant
     * category and every picture in the subtree is deleted. Without it, the direct children and
     * pictures are re-parented first, and then the category itself is deleted.
     */
    public boolean deleteCategory(boolean deleteWithChildren) {
        if (mCategory != null) {
            if (deleteWithChildren) {
                for (Category child : mCategory.getChildren())
                    deleteChildren(child);
                for (Picture picture : mCategory.getPictures())
                    picture.delete();
            } else
                moveUp(mCategory);
            mCategory.delete();
            return true;
        }
        return false;
    }

    /**
     * Works depth-first, deleting descendants and their pictures before the category that holds
     * them.
     */
    private void deleteChildren(Category child) {
        for (Category newChild : child.getChildren())
            deleteChildren(newChild);
        for (Picture picture : child.getPictures())
            picture.delete();
        child.delete();
    }

    /**
     * Children and pictures move to the parent of the removed category, or to the root (null) when
     * it had none; both branches amount to copying its parent id.
     */
    private void moveUp(Category category) {
        for (Category child : category.getChildren()) {
            if (category.getParentId() != null)
                child.setParentId(category.getParentId());
            else
                child.setParentId(null);
            child.update();
        }
        for (Picture picture : category.getPictures()) {
            if (category.getParentId() != null)
                picture.setCategoryId(category.getParentId());
            else
                picture.setCategoryId(null);
            picture.update();
        }
    }

    /**
     * Returns the subtree below id in pre-order, with each category followed directly by its own
     * descendants; -1 starts from all root categories. Example: root A with child B, plus root C,
     * gives A, B and C for -1, with B right after A, and gives [B] for A's id.
     */
    public List<Category> getSubCategoriesRecursivelyById(long id) {
        List<Category> categories;
        // -1 stands for the root level
        if (id == -1L)
            categories = categoryDao.queryBuilder().where(CategoryDao.Properties.ParentId.isNull()).list();
        else
            categories = categoryDao.queryBuilder().where(CategoryDao.Properties.ParentId.eq(id)).list();

        ArrayList<Category> retList = new ArrayList<>();
        for (Category category : categories) {
            retList.add(category);
            List<Category> subCategories = getSubCategoriesRecursivelyById(category.getId());
            if (subCategories != null) {
                retList.addAll(subCategories);
            }
        }
        return retList;
    }

    public Category getCategoryById(long id) {

        List<Category> category = categoryDao.queryBuilder().where(CategoryDao.Properties.Id.eq(id)).list();

        if (category.size() == 1)
            return category.get(0);
        else
            return null;
    }

    /**
     * Moves each listed category under parentId, or to the root when parentId is -1. An empty list
     * changes nothing and returns false.
     */
    public boolean setParentByCategoryIds(List<Long> categoryIds, long parentId) {

        if (categoryIds.size() < 1)
            return false;
        for (Long categoryId : categoryIds) {
            Category toChange = categoryDao.queryBuilder().where(CategoryDao.Properties.Id.eq(categoryId)).unique();
            if (parentId == -1L)
                toChange.setParentId(null);
            else
                toChange.setParentId(parentId);
            toChange.update();
        }
        return true;
    }

    public Category getCategoryByName(String name) {

        List<Category> category = categoryDao.queryBuilder().where(CategoryDao.Properties.Name.eq(name)).list();

        if (category.size() == 1)
            return category.get(0);
        else
            return null;
    }

    /**
     * Takes the DAO to use as a parameter. When several categories share the name, the first one
     * the query returns is used; when none does, a new category with no parent is inserted.
     */
    public static Category findOrCreateByName(CategoryDao categoryDao, String categoryName) {
        Category returnedCat;

        List<Category> categoryArrayList = categoryDao.queryBuilder().where(CategoryDao.Properties.Name.eq(categoryName)).list();
        if (categoryArrayList.size() > 0)
            returnedCat = categoryArrayList.get(0);
        else {
            returnedCat = new Category();
            returnedCat.setName(categoryName);
            categoryDao.insert(returnedCat);
        }

        return returnedCat;
    }


    /**
     * Picks up to four distinct pictures of the category at random. A position is drawn again
     * until it is unused, which always ends because no more than pictureCount positions are taken.
     * Example: 2 pictures are both returned in random order, and none gives an empty list.
     */
    public List<Picture> getLeadPictures(Category category) {
        PictureManagement pictureManagement = new PictureManagement(mContext);
        List<Picture> allPictures = pictureManagement.getAllPicturesFromDbByCategoryId(category.getId());
        int pictureCount = allPictures.size();
        List<Picture> retPictures = new ArrayList<>();
        int takenPic = Math.min(4, pictureCount);
        int position;
        List<Integer> takenPositions = new ArrayList<>();
        for (int i = 0; i < takenPic; i++) {
            do {
                position = (int) Math.floor(Math.random() * pictureCount);
            } while (takenPositions.contains(position));
            takenPositions.add(position);
            retPictures.add(allPictures.get(position));
        }
        return retPictures;
    }

    /**
     * Returns the newest picture by Added, or null when the category has none.
     */
    public Picture getLatestPicture(Category category) {
        List<Picture> pictures = pictureDao.queryBuilder()
                .where(PictureDao.Properties.CategoryId.eq(category.getId()))
                .orderDesc(PictureDao.Properties.Added).list();

        if (pictures.size() > 0) {
            return pictures.get(0);
        } else {
            return null;
        }
    }

    /**
     * A null parentId leaves the parent unset, so the new category is a root. The returned object
     * is the entity that was inserted.
     */
    public Category addCategory(String categoryName, Long parentId) {
        Category cat = new Category();
        cat.setName(categoryName);
        if (parentId != null)
            cat.setParentId(parentId);
        categoryDao.insert(cat);
        return cat;
    }

    public Category addCategory(String categoryName) {
        return this.addCategory(categoryName, null);
    }

    /**
     * Each CategoryManagement opens its own DatabaseHelper and, with it, a separate DAO session.
     */
    private void initDao() {
        DatabaseHelper helper = new DatabaseHelper(this.mContext);
        pictureDao = helper.getPictureDao();
        categoryDao = helper.getCategoryDao();
    }
}
