// Stand-in for the nachos library's (com.hootsuite.nachos) NachoTextView, as this app calls it;
// written from the app's callers (activity/PictureEditActivity.java,
// activity/SavePictureActivity.java). Chips are not drawn: they are the comma-separated entries
// of the text.
package com.hootsuite.nachos;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import com.hootsuite.nachos.chip.Chip;

import java.util.ArrayList;
import java.util.List;

/**
 * A text field holding a list of chips. Suggestions from the adapter complete the entry under the
 * cursor and end it with a comma.
 */
public class NachoTextView extends MultiAutoCompleteTextView {

    public NachoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTokenizer(new CommaTokenizer());
    }

    /**
     * The app makes only the comma a terminator, and the comma always is one here.
     */
    public void addChipTerminator(char character, int behavior) {
    }

    /**
     * Replaces the text with one chip per entry of the list.
     */
    public void setText(List<String> chipValues) {
        setText(TextUtils.join(", ", chipValues));
    }

    /**
     * The chips of the current text, in order.
     */
    public List<Chip> getAllChips() {
        List<Chip> chips = new ArrayList<>();
        for (final String value : getChipValues()) {
            chips.add(new Chip() {
                @Override
                public CharSequence getText() {
                    return value;
                }
            });
        }
        return chips;
    }

    /**
     * The texts of the chips, in order: each non-blank entry between commas, trimmed.
     */
    public List<String> getChipValues() {
        List<String> values = new ArrayList<>();
        for (String value : getText().toString().split(",")) {
            if (value.trim().length() > 0) {
                values.add(value.trim());
            }
        }
        return values;
    }
}
