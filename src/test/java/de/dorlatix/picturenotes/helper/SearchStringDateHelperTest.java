/*
 * Checks that SearchStringDateHelper.findDateInString reads 23 May 2018 from the year-month-day,
 * day.month.year and year-day-month forms alike. It must return null for plain text and for the
 * slash-separated form.
 */
package de.dorlatix.picturenotes.helper;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SearchStringDateHelperTest {

    @Test
    public void findsADateInEachFormatAndNoneInOtherText() throws Exception {
        // The expected value is midnight of that day in the default time zone, as SimpleDateFormat
        // parses it.
        java.util.Date expected = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2018-05-23");
        assertEquals(expected, SearchStringDateHelper.findDateInString("2018-05-23"));
        assertEquals(expected, SearchStringDateHelper.findDateInString("23.05.2018"));
        assertEquals(expected, SearchStringDateHelper.findDateInString("2018-23-05"));
        assertNull(SearchStringDateHelper.findDateInString("holiday at the sea"));
        assertNull(SearchStringDateHelper.findDateInString("23/05/2018"));
    }
}
