/*
 * Formats and parses timestamps with Joda-Time. Two fixed patterns turn strings into DateTime
 * values and turn milliseconds back into strings. The age methods pick one localized template from
 * a string array based on the largest nonzero field of a Period between two instants.
 */
package com.zennotec.utils;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import www.enjoysay.com.R;

public class TimeUtil {

    private static final DateTimeFormatter FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
    public static final DateTimeFormatter FORMATTER_V3 = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

    static {
        FORMATTER.withZone(DateTimeZone.UTC);
        FORMATTER_V3.withZone(DateTimeZone.UTC);
    }

    private TimeUtil() {
    }

    /**
     * These are in milliseconds; a day is 86,400,000, which is within int range.
     */
    public static final int MS_PER_SECOND = 1000;
    public static final int MS_PER_MINUTE = 1000 * 60;
    public static final int MS_PER_HOUR = 1000 * 60 * 60;
    public static final int MS_PER_DAY = 1000 * 60 * 60 * 24;

    /**
     * Index 0 is a placeholder, so a month number from 1 to 12 indexes its name directly.
     */
    static final String[] MONTHS = "IGNORE_ME Jan Feb Mar Apr May June July Aug Sept Oct Nov Dec".split(" ");
    /**
     * Filled on the first getAgeAgo call from that call's context and reused afterwards.
     */
    private static String[] ages;

    /**
     * 计算时间间隔，如多久前
     *
     * @param context {@link android.content.Context}
     * @param first   第一个时间
     * @param second  第二个时间
     * @return 时间间隔，如多久前
     */
    public static String getAgeAgo(final Context context, final DateTime first, final DateTime second) {
        if (ages == null)
            ages = context.getResources().getStringArray(R.array.age_ago);

        // Period splits the gap into years, months, weeks, days, hours and minutes, and each field
        // is tested alone. Ten days gives weeks 1 and days 3, so the result is ages[5] filled with
        // 1.
        final Period period = new Period(first, second);
        // The array needs at least 13 entries: a plural template and then a singular one for each
        // unit from years down to minutes, then ages[12] when the gap is under one minute.
        return period.getYears() > 1 ? String.format(ages[0], period.getYears()) :
                period.getYears() == 1 ? String.format(ages[1], period.getYears()) :
                        period.getMonths() > 1 ? String.format(ages[2], period.getMonths()) :
                                period.getMonths() == 1 ? String.format(ages[3], period.getMonths()) :
                                        period.getWeeks() > 1 ? String.format(ages[4], period.getWeeks()) :
                                                period.getWeeks() == 1 ? String.format(ages[5], period.getWeeks()) :
                                                        period.getDays() > 1 ? String.format(ages[6], period.getDays()) :
                                                                period.getDays() == 1 ? String.format(ages[7], period.getDays()) :
                                                                        period.getHours() > 1 ? String.format(ages[8], period.getHours()) :
                                                                                period.getHours() == 1 ? String.format(ages[9], period.getHours()) :
                                                                                        period.getMinutes() > 1 ? String.format(ages[10], period.getMinutes()) :
                                                                                                period.getMinutes() == 1 ? String.format(ages[11], period.getMinutes()) :
                                                                                                        ages[12];
    }

    public static String getGeneralAge(final Context context, final DateTime first, final DateTime second) {
        final Period period = new Period(first, second);
        return getGeneralAge(context, period);
    }

    private static String getGeneralAge(final Context context, final Period period) {
        // Unlike in getAgeAgo, the array is read on every call. Nine entries are used, with
        // ages[8] covering anything under one day, so a gap of 5 hours yields ages[8].
        final String[] ages = context.getResources().getStringArray(R.array.general_age);
        return period.getYears() > 1 ? String.format(ages[0], period.getYears()) :
                period.getYears() == 1 ? String.format(ages[1], period.getYears()) :
                        period.getMonths() > 1 ? String.format(ages[2], period.getMonths()) :
                                period.getMonths() == 1 ? String.format(ages[3], period.getMonths()) :
                                        period.getWeeks() > 1 ? String.format(ages[4], period.getWeeks()) :
                                                period.getWeeks() == 1 ? String.format(ages[5], period.getWeeks()) :
                                                        period.getDays() > 1 ? String.format(ages[6], period.getDays()) :
                                                                period.getDays() == 1 ? String.format(ages[7], period.getDays()) :
                                                                        ages[8];
    }

    /**
     * The millisecond timestamp is formatted as a short time of day in the default locale; the
     * date part is not shown.
     */
    public static String getTime(final long timestamp) {
        return getTime(new DateTime(timestamp));
    }

    private static String getTime(final DateTime time) {
        final DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
        final Date date = time.toDate();
        return format.format(date);
    }

    /**
     * 根据特定格式解析时间戳
     *
     * @param timestamp 时间戳
     * @return 解析得到的时间
     */
    public static DateTime parse(final String timestamp) {
        try {
            // First tries the form with a literal T between date and time and a trailing literal
            // Z.
            return FORMATTER.parseDateTime(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If that fails, the space-separated form is tried; a failure here propagates to the
        // caller.
        return FORMATTER_V3.parseDateTime(timestamp);
    }

    public static DateTime parse2(final String timestamp) {
        try {
            return FORMATTER_V3.parseDateTime(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike parse, a string not in the space-separated form returns null instead of throwing.
        return null;
    }

    public static String toIsoString(final long time) {
        // Uses the same pattern that parse tries first, so its output parses back through parse.
        return FORMATTER.print(time);
    }

    public static String toIsoStringV3(final long time) {
        return FORMATTER_V3.print(time);
    }
}
