/*
 * Parses a string against three strict date patterns in a fixed order and returns the date from
 * the first pattern that accepts it, or null when none does.
 */
package de.dorlatix.picturenotes.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SearchStringDateHelper {
    public static Date findDateInString(String input) {
        // The order settles ambiguous input: a string whose middle and last fields are both 12 or
        // less parses as year-month-day. Only a middle field above 12 falls through to
        // year-day-month.
        String[] dateFormatsToTest = {"yyyy-MM-dd", "dd.MM.yyyy", "yyyy-dd-MM"};
        List<SimpleDateFormat> sdfs = new ArrayList<>();
        for (String format : dateFormatsToTest) {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
            // A strict parse refuses a month of 23, so "yyyy-dd-MM" input is not read as "yyyy-MM-dd".
            sdf.setLenient(false);
            sdfs.add(sdf);
        }
        List<Date> parsedDates = new ArrayList<>();
        for (SimpleDateFormat sdf : sdfs) {
            Date dateProbe;
            try {
                // parse reads from the start of the string and ignores any trailing text, so a
                // date is found only when it begins the input.
                dateProbe = sdf.parse(input);
                if (dateProbe == null)
                    continue;
            } catch (ParseException e) {
                continue;
            }
            parsedDates.add(dateProbe);
        }
        if (parsedDates.size() > 0)
            return parsedDates.get(0);
        return null;
    }
}
