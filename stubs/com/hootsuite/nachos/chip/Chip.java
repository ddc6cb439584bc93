// Stand-in for the nachos library's (com.hootsuite.nachos) Chip, as this app calls it; written from
// the app's callers (activity/PictureEditActivity.java).
package com.hootsuite.nachos.chip;

/**
 * One chip of a NachoTextView: one entry of its text.
 */
public interface Chip {

    CharSequence getText();
}
