/*
 * Checks that the date helpers follow the dateDisplayFormat string in the UserDB preferences by
 * naming one fixed instant in the western, Persian, Islamic and Hebrew calendars. It also checks
 * that formatDate produces month, day and year.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarSeatingHelperTest {
    // Wednesday 20 March 2024, noon: 1 Farvardin 1403, 10 Ramadan 1445, 10 Adar II 5784.
    private final long date = new GregorianCalendar(2024, 2, 20, 12, 0).getTimeInMillis();
    private final CalendarSeatingHelper helper = new CalendarSeatingHelper();
    private final Context context = RuntimeEnvironment.getApplication();

    private String show(String format) {
        // The format is committed before the reads, so all five helper calls in one string see the
        // same calendar choice.
        context.getSharedPreferences("UserDB", Context.MODE_PRIVATE).edit().putString("dateDisplayFormat", format).commit();
        return helper.getDayOfWeekName(context, date) + "|" + helper.getMonthName(context, date) + "|"
                + helper.getDayOfMonth(context, date) + "|" + helper.getYearString(context, date) + "|"
                + helper.getMonthIndex(context, date);
    }

    @Test
    public void namesTheDateInTheChosenCalendar() {
        // The fields are weekday, month name, day, year and month index; western March gives 2,
        // the same zero-based month passed to GregorianCalendar above.
        assertEquals("Wed|Mar|20|2024|2", show("western"));
        assertEquals("چهارشنبه|فروردین|1|1403|1", show("persian"));
        assertEquals("الأربعاء|رمضان|10|1445|9", show("islamic"));
        assertEquals("רביעי|אדר|10|5784|6", show("hebrew"));
    }

    @Test
    public void formatDateJoinsMonthDayAndYear() {
        // Non-breaking spaces from the locale formatter become plain spaces, and only the first 12
        // characters are compared, so anything after the year is ignored.
        assertEquals("Mar 20, 2024", helper.formatDate(context, date) .replace("\u00a0", " ").substring(0, 12));
    }
}
