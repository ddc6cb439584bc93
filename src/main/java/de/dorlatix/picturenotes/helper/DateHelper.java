package de.dorlatix.picturenotes.helper;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * Formats dates for display.
 */
public class DateHelper {

    private Context mContext;

    public DateHelper(Context context) {
        mContext = context;
    }

    /**
     * Returns the date as text in the device's locale and date format settings, e.g. "5/23/18"
     * for US English or "23.05.18" for German.
     */
    public String calculateDate(Date date) {
        return DateFormat.getDateFormat(mContext).format(date);
    }
}
