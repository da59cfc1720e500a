/*
 * Pure helpers: one masks a phone number, and two read the current year and month from the default
 * Calendar.
 */
package com.letv.lepaysdk.utils;

import java.util.Calendar;

/** Text helpers of the card forms. */
public class StringUtil {
    /** A phone number with its middle four digits hidden (13800138000 → 138****8000); short ones as they are. */
    public static String dealPhoneNo(String phone) {
        if (phone == null || phone.length() < 11) return phone == null ? "" : phone;
        // Keeps the first three and the last four characters, so a longer number has more digits
        // hidden behind the same four stars.
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** This year's last two digits (a card's expiry year is typed as YY). */
    public static int getSuffixYear() {
        // Returns an int, so a year ending in 07 gives 7, not "07".
        return Calendar.getInstance().get(Calendar.YEAR) % 100;
    }

    /** This month, 1 to 12. */
    public static int getSuffixMonth() {
        // Calendar.MONTH counts from 0, hence the + 1.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }
}
