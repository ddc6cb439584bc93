package de.dorlatix.picturenotes.object;

import de.dorlatix.picturenotes.Picture;

/**
 * One row of a picture's detail properties: a name and its value. The type picks the row's
 * icon: 2 custom field, 3 tags, 4 name, 5 description, 6 category, 8 date; -1 is a row without
 * text or icon. The picture is the one the value belongs to.
 */
public class PictureDetailProperty {

    private int type;
    private String name;
    private String value;
    private Picture picture;

    public PictureDetailProperty(int type, String name, String value) {
        this.type = type;
        this.name = name;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setPicture(Picture picture) {
        this.picture = picture;
    }
}
