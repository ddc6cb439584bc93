// Stand-in for the nachos library's (com.hootsuite.nachos) NachoTextView, as this app calls it;
// written from the app's callers (activity/PictureEditActivity.java,
// activity/SavePictureActivity.java). Chips are not drawn: they are the entries of the text
// between terminator characters (a comma always ends one).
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

    /**
     * Characters that end a chip. The comma is always one.
     */
    private final StringBuilder mTerminators = new StringBuilder(",");

    public NachoTextView(Context context) {
        this(context, null);
    }

    public NachoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTokenizer(new TerminatorTokenizer());
    }

    /**
     * Makes typing the character end the current chip. The behavior is not used: the character
     * stays in the text as the separator.
     */
    public void addChipTerminator(char character, int behavior) {
        if (mTerminators.indexOf(String.valueOf(character)) < 0) {
            mTerminators.append(character);
        }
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
        for (String value : getChipValues()) {
            chips.add(new TextChip(value));
        }
        return chips;
    }

    /**
     * The texts of the chips, in order: each non-blank entry between terminators, trimmed.
     */
    public List<String> getChipValues() {
        List<String> values = new ArrayList<>();
        CharSequence text = getText();
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || isTerminator(text.charAt(i))) {
                String value = text.subSequence(start, i).toString().trim();
                if (value.length() > 0) {
                    values.add(value);
                }
                start = i + 1;
            }
        }
        return values;
    }

    private boolean isTerminator(char c) {
        return mTerminators.indexOf(String.valueOf(c)) >= 0;
    }

    private static class TextChip implements Chip {
        private final String mText;

        TextChip(String text) {
            mText = text;
        }

        @Override
        public CharSequence getText() {
            return mText;
        }
    }

    /**
     * Splits the text at the terminators, so completion works on the entry under the cursor.
     */
    private class TerminatorTokenizer implements Tokenizer {

        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int i = cursor;
            while (i > 0 && !isTerminator(text.charAt(i - 1))) {
                i--;
            }
            while (i < cursor && text.charAt(i) == ' ') {
                i++;
            }
            return i;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            while (i < text.length() && !isTerminator(text.charAt(i))) {
                i++;
            }
            return i;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            return text + ", ";
        }
    }
}
