package de.dorlatix.picturenotes.object;

import de.dorlatix.picturenotes.Category;
import de.dorlatix.picturenotes.Picture;

/**
 * One row of a picture list. The type says which field it carries: 1 a picture, 2 a category,
 * 3 a step back to the previous level (no field), 4 a gallery album (its name) and 5 a gallery
 * image (its GalleryObject).
 */
public class PictureListItem {

    private int type;
    private Picture picture;
    private Category category;
    private String galleryAlbumName;
    private GalleryObject galleryObject;

    public PictureListItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public Picture getPicture() {
        return picture;
    }

    public void setPicture(Picture picture) {
        this.picture = picture;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public String getGalleryAlbumName() {
        return galleryAlbumName;
    }

    public void setGalleryAlbumName(String galleryAlbumName) {
        this.galleryAlbumName = galleryAlbumName;
    }

    public GalleryObject getGalleryObject() {
        return galleryObject;
    }

    public void setGalleryObject(GalleryObject galleryObject) {
        this.galleryObject = galleryObject;
    }
}
