package de.dorlatix.picturenotes.helper;

import java.util.List;

/**
 * String utilities.
 */
public class StringHelper {

    /**
     * Joins the entries with the separator between them and none at the end. ["a", "b"] with ","
     * gives "a,b", and an empty list gives "".
     */
    public static String join(List<String> list, String separator) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                stringBuilder.append(separator);
            }
            stringBuilder.append(list.get(i));
        }
        return stringBuilder.toString();
    }

    /**
     * Cuts the text to its first maxLength characters. Shorter text is returned unchanged.
     */
    public static String truncate(String text, int maxLength) {
        if (text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength);
    }
}
