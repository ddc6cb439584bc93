package de.dorlatix.picturenotes.helper;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extracts information from file names with regular expressions.
 */
public class RegexHelper {

    /**
     * WhatsApp names its pictures IMG-yyyyMMdd-WAnnnn, e.g. IMG-20180523-WA0004.jpg.
     */
    private static final Pattern WHATSAPP_PICTURE_PATTERN = Pattern.compile("^IMG-(\\d{8})-WA\\d+");

    /**
     * Returns the day (at midnight, local time) from a WhatsApp picture's file name. The path may
     * be a plain file name or a full path. Returns null when the name does not follow the pattern
     * or the digits are no valid date.
     */
    public static Date extractWhatsAppPictureDate(String path) {
        String fileName = new File(path).getName();
        Matcher matcher = WHATSAPP_PICTURE_PATTERN.matcher(fileName);
        if (!matcher.find()) {
            return null;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Without lenient parsing 20181345 is refused instead of rolling over into the next year.
        simpleDateFormat.setLenient(false);
        try {
            return simpleDateFormat.parse(matcher.group(1));
        } catch (ParseException e) {
            return null;
        }
    }
}
