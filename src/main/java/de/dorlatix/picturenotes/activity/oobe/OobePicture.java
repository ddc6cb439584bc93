/*
 * Plain holder for one sample picture: its source url, name, description, category id, tags and
 * custom-field values, all public and set at once by the constructor.
 */
package de.dorlatix.picturenotes.activity.oobe;

import de.dorlatix.picturenotes.CustomField;
import de.dorlatix.picturenotes.Tag;

import java.util.ArrayList;
import java.util.HashMap;

public class OobePicture {
  public String url;
  public String name;
  public String description;
  public int categoryId;
  public ArrayList<Tag> tags = new ArrayList<>();
  /**
   * The constructor replaces this default, so a null argument leaves the field null.
   */
  public HashMap<CustomField, String> cfas = new HashMap<>();

  public OobePicture(String url, String name, String description, int categoryId, ArrayList<Tag> tags, HashMap<CustomField, String> cfas) {
    this.url = url;
    this.name = name;
    this.description = description;
    this.categoryId = categoryId;
    this.tags = tags;
    this.cfas = cfas;
  }
}
