package de.dorlatix.picturenotes.helper;

import android.content.Context;

/**
 * Divider between the rows of a RecyclerView. The support library draws it; the orientation is
 * 0 for horizontal and 1 for vertical lists.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
