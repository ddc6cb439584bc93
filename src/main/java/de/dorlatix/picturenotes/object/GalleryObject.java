package de.dorlatix.picturenotes.object;

/**
 * One image of the system gallery (MediaStore): its file path and the name of the folder it
 * sits in.
 */
public class GalleryObject {

    private String path;
    private String folder;

    public GalleryObject(String path, String folder) {
        this.path = path;
        this.folder = folder;
    }

    public String getPath() {
        return path;
    }

    public String getFolder() {
        return folder;
    }
}
