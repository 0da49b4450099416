/*
 * Formats and splits times for programme listings, catch-up ranges, playback positions,
 * announcements and expiry dates, and computes local-day and EPG-window boundaries. All the
 * formatting methods share one lazily created SimpleDateFormat and re-apply their own pattern
 * before every format or parse. Because of this, the pattern left by the previous call is never
 * relied on, and every new formatting method must call applyPattern first. The Calendar-based
 * helpers work in the device's default time zone. Several helpers shift times by the zone's raw
 * offset so that wall-clock formatting shows UTC-based or elapsed values.
 */
package com.tordanor.android.core.utils;

import android.annotation.SuppressLint;
import androidx.core.util.Pair;

import com.crashlytics.android.Crashlytics;
import com.tordanor.android.core.data.CatchupHelper;
import com.tordanor.android.core.data.Programme;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateFormatUtils {

    public static final long ONE_HOUR = 3600_000;
    public static final long ONE_DAY = 86_400_000;
    public static final long EPG_TIME_LINE_PERIOD = ONE_HOUR * 2; // 2 hours

    /**
     * Shared by every formatting method and created on first use; each user overwrites its
     * pattern, so its state is only valid between its own applyPattern and format calls.
     */
    private static SimpleDateFormat serverDateFormat;

    private static final String PROGRAMME_TIME_PERIOD = "%s - %s";
    private static final String PROGRAMME_TIME_PERIOD_TWO_LINE = "%s\n%s";
    private static final String PROGRAMME_TIME_FORMAT = "hh:mm aa";
    private static final String CURR_PROGRAMME_DATE_FORMAT = "hh:mm aa";
    private static final String VIDEO_CURRENT_AND_ALL = " %s / %s ";
    private static final String VIDEO_SPEED_TIME_FORMAT = "m:ss";
    private static final String VIDEO_LENGTH_TIME_FORMAT = "HH:mm:ss";
    private static final String PROGRAMME_FULL_DATE_FORMAT = "dd MMMM yyyy - h:mm aa";
    private static final String Z_DATE_FORMAT_FOR_EPG_REQ = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    public static final String Z_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    public static final String Z_DATE_FORMAT_SHORT = "yyyy-MM-dd'T'HH:mm";
    private static final String SIMPLE_DATE_TIME_FORMAT = "yyyy-MM-dd_hh_mm";

    public static final String CLOCK_TIME_FORMAT = "h:mmaa";

    private static final String DAY_FORMAT = "dd";
    private static final String DAY_OF_WEEK_FORMAT = "EE";

    private static final String PROGRAMME_EPG_DATE_FORMAT = "dd MMM, h:mm aa";

    private static final String ANNOUNCEMENT_SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String ANNOUNCEMENT_SHOW_DATE_FORMAT = "yyyy-MM-dd' at 'HH:mm:ss";

    /**
     * Creates the shared formatter with the default locale and zone on the first call and returns
     * the same instance afterwards.
     */
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat getSimpleDateFormatInstance() {
        if (serverDateFormat == null) {
            serverDateFormat = new SimpleDateFormat();
        }
        return serverDateFormat;
    }

    public static String formProgrammeFullDateFormat(Date date) {
        SimpleDateFormat sdf = getSimpleDateFormatInstance();
        sdf.applyPattern(PROGRAMME_FULL_DATE_FORMAT);

        return sdf.format(date);
    }

    public static String formSimpleDate(Date date) {
        SimpleDateFormat sdf = getSimpleDateFormatInstance();
        sdf.applyPattern(SIMPLE_DATE_TIME_FORMAT);

        return sdf.format(date);
    }

    public static String formDateStringForEpgReq(Date date) {
        SimpleDateFormat sdf = getSimpleDateFormatInstance();
        sdf.applyPattern(Z_DATE_FORMAT_FOR_EPG_REQ);

        return sdf.format(date);
    }

    public static String formSpeedTimeString(Date date) {
        SimpleDateFormat sdf = getSimpleDateFormatInstance();
        sdf.applyPattern(VIDEO_SPEED_TIME_FORMAT);

        return sdf.format(date);
    }

    public static String formCurrProgrammeDateString(Date date) {
        SimpleDateFormat sdf = getSimpleDateFormatInstance();
        sdf.applyPattern(CURR_PROGRAMME_DATE_FORMAT);

        return sdf.format(date);
    }

    public static String formEpgDateString(Date date) {
        SimpleDateFormat sdf = getSimpleDateFormatInstance();
        sdf.applyPattern(PROGRAMME_EPG_DATE_FORMAT);

        return sdf.format(date);
    }

    /**
     * Formats a millisecond duration or position as HH:mm:ss. The raw zone offset is subtracted
     * first because formatting adds the local offset back. For example, in a zone two hours ahead
     * of UTC, 90,000 ms becomes 90,000 - 7,200,000, which formats as 00:01:30.
     */
    public static String formProgrammeTimeString(final long date) {
        long d = date - TimeZone.getDefault().getRawOffset();

        SimpleDateFormat sdf = getSimpleDateFormatInstance();
        sdf.applyPattern(VIDEO_LENGTH_TIME_FORMAT);


        return sdf.format(new Date(d));
    }

    /**
     * Builds " current / total " with spaces on both sides, using the duration formatter for both
     * values.
     */
    public static String formProgrammeTimeString(final long curr, final long duration) {
        return String.format(VIDEO_CURRENT_AND_ALL
                , formProgrammeTimeString(curr)
                , formProgrammeTimeString(duration));
    }

    /**
     * Wraps each catch-up bound in a new Date from its millisecond value and joins the start and
     * end clock times with " - ".
     */
    public static String formCatchUpTimeString(CatchupHelper catchupHelper) {
        SimpleDateFormat sdf = getSimpleDateFormatInstance();
        sdf.applyPattern(PROGRAMME_TIME_FORMAT);
        return String.format(PROGRAMME_TIME_PERIOD
                , sdf.format(new Date(catchupHelper.getStartDate().getTime()))
                , sdf.format(new Date(catchupHelper.getEndDate().getTime())));
    }

    /**
     * Same clock format as the single-line variant, but with a newline between the start and end
     * times.
     */
    public static String formCatchUpTwoLineTimeString(CatchupHelper catchupHelper) {
        SimpleDateFormat sdf = getSimpleDateFormatInstance();
        sdf.applyPattern(PROGRAMME_TIME_FORMAT);
        return String.format(PROGRAMME_TIME_PERIOD_TWO_LINE, sdf.format(catchupHelper.getStartDate())
                , sdf.format(catchupHelper.getEndDate()));
    }

    public static String formProgrammeTimeString(Programme programme) {
        SimpleDateFormat sdf = getSimpleDateFormatInstance();
        sdf.applyPattern(PROGRAMME_TIME_FORMAT);
        return String.format(PROGRAMME_TIME_PERIOD, sdf.format(programme.getStart())
                , sdf.format(programme.getStop()));
    }

    public static String formProgrammeTimeStringForPhone(Programme programme) {
        SimpleDateFormat sdf = getSimpleDateFormatInstance();
        sdf.applyPattern(PROGRAMME_TIME_FORMAT);
        return String.format(PROGRAMME_TIME_PERIOD, sdf.format(programme.getStart())
                , sdf.format(programme.getStop()));
    }

    /**
     * Truncates to local midnight of the same calendar day in the default zone.
     */
    private static long getDatePart(long datetime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(datetime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static String getDayStr(Date date) {
        SimpleDateFormat sdf = getSimpleDateFormatInstance();
        sdf.applyPattern(DAY_FORMAT);

        return sdf.format(date);
    }

    /**
     * Returns 1 to 31 in the default zone, unlike getDayStr, which returns the zero-padded text
     * such as "05".
     */
    public static int getDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        return c.get(Calendar.DAY_OF_MONTH);
    }

    public static String getDayOfWeekString(Date date) {
        SimpleDateFormat sdf = getSimpleDateFormatInstance();
        sdf.applyPattern(DAY_OF_WEEK_FORMAT);

        return sdf.format(date);
    }

    /**
     * Returns a Calendar constant, where Sunday is 1 and Saturday is 7.
     */
    public static int getDayOfWeek(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        return c.get(Calendar.DAY_OF_WEEK);
    }

    public static Date getDatePartAsDate(long datetime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(datetime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Gives the milliseconds elapsed since local midnight. For example, 09:15 gives 9 * 3,600,000
     * + 15 * 60,000 = 33,300,000.
     */
    public static long getTimePart(long datetime) {
        long datePart = getDatePart(datetime);
        return datetime - datePart;
    }

    /**
     * Relies on Calendar's default lenient mode, so out-of-range days roll into adjacent months.
     * For example, day 31 plus 1 becomes day 1 of the next month, and a negative dayDiff moves
     * backwards.
     */
    public static long getDayDifference(long time, int dayDiff) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, day + dayDiff);

        return calendar.getTimeInMillis();
    }

    /**
     * Drops minutes, seconds and milliseconds, which truncates down to the start of the hour
     * rather than rounding to the nearest hour.
     */
    public static long roundToHour(long time) {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(time);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);

        return start.getTimeInMillis();
    }

    /**
     * Subtracts the default zone's raw offset from the current instant, so that formatting the
     * result in the local zone shows the UTC wall-clock time.
     */
    public static long getCurrentTimeMillis() {
        long now = System.currentTimeMillis();

        return now - TimeZone.getDefault().getRawOffset();
    }

    /**
     * Same shifted instant as getCurrentTimeMillis, wrapped in a Date.
     */
    public static Date getCurrentTime() {
        long now = System.currentTimeMillis();

        return new Date(now - TimeZone.getDefault().getRawOffset());
    }

    /**
     * Mutates the Date that was passed in and returns that same instance, so every other holder of
     * that Date sees the change.
     */
    public static Date addLong(Date date, long period) {

        long prevTime = date.getTime();
        prevTime += period;
        date.setTime(prevTime);

        return date;
    }

    /**
     * Snaps the start down to the half hour and makes the window EPG_TIME_LINE_PERIOD long. For
     * example, 14:47:12 gives a window from 14:30:00 to 16:30:00, and 14:05 gives one from 14:00
     * to 16:00.
     */
    public static Pair<Long, Long> getPeriod(long time) {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(time);

        int hour = start.get(Calendar.HOUR_OF_DAY);
        int minute = start.get(Calendar.MINUTE);

        start.set(Calendar.MINUTE, minute < 30 ? 0 : 30);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Long timeFrom = start.getTimeInMillis();
        Long timeTo = timeFrom + EPG_TIME_LINE_PERIOD;

        return new Pair<>(timeFrom, timeTo);
    }

    private static String getExpirationDateFormat(Date date) {
        SimpleDateFormat sdf = getSimpleDateFormatInstance();
        sdf.applyPattern(EXPIRATION_DATE_FORMAT);

        return sdf.format(date);
    }

    /**
     * The boxed time must be non-null, because it is unboxed when the Date is built.
     */
    public static String getExpirationDateFormat(Long time) {
        Date date = new Date(time);
        return getExpirationDateFormat(date);
    }

    private static final String EXPIRATION_DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Parses the server token with the server pattern and re-formats the same instant with the
     * display pattern, so the 'T' separator becomes " at ". Both steps use the default zone, so
     * the clock fields stay unchanged. The order matters: the display pattern can only be applied
     * after parsing, since both steps share one formatter. If the token cannot be parsed, the
     * exception is logged to Crashlytics and the original token is returned unchanged.
     */
    static String reformatAnnouncementDateToken(String announcementDateToken) {
        String showDate;
        SimpleDateFormat serverDateFormat = getSimpleDateFormatInstance();
        serverDateFormat.applyPattern(ANNOUNCEMENT_SERVER_DATE_FORMAT);
        try {
            Date serverDate = serverDateFormat.parse(announcementDateToken);
            serverDateFormat.applyPattern(ANNOUNCEMENT_SHOW_DATE_FORMAT);
            showDate = serverDateFormat.format(serverDate);
        } catch (ParseException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            showDate = announcementDateToken;
        }
        return showDate;
    }

}
