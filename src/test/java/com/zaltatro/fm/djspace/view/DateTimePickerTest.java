/*
 * Builds a DateTimePicker on a plain Activity, moves its year, month and day NumberPickerViews
 * with smoothScrollToValue, and reads back getDate and the day wheel's maximum. The first argument
 * to smoothScrollToValue is the wheel's current value and the second is the target. The lunar test
 * uses no views and checks LunarCalendar and LunarUtil against fixed values. In that test a leap
 * month is written as the negative of its month number.
 */
package com.zaltatro.fm.djspace.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zaltatro.fm.R;
import com.zaltatro.fm.djspace.view.numpicker.LunarCalendar;
import com.zaltatro.fm.djspace.view.numpicker.LunarUtil;
import com.zaltatro.fm.djspace.view.numpicker.NumberPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.GregorianCalendar;

/** The start-time dialog's date wheels: month lengths follow the year, and the lunar reckoning. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DateTimePickerTest {

    @Test
    public void theDayWheelFollowsTheMonthLengthOfThePickedYear() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DateTimePicker picker = new DateTimePicker(activity);
        NumberPickerView year = (NumberPickerView) picker.findViewById(R.id.picker_year);
        NumberPickerView month = (NumberPickerView) picker.findViewById(R.id.picker_month);
        NumberPickerView day = (NumberPickerView) picker.findViewById(R.id.picker_day);
        // 2028 is a leap year, so February 29 is a valid pick and getDate reports it.
        year.smoothScrollToValue(year.getValue(), 2028, true);
        month.smoothScrollToValue(month.getValue(), 2, true);
        day.smoothScrollToValue(day.getValue(), 29, true);
        assertEquals("2028-02-29", picker.getDate());
        // Moving to 2029, a non-leap year, pulls the picked day 29 down to 28, and the day wheel's
        // maximum shrinks to match.
        year.smoothScrollToValue(2028, 2029, true);
        assertEquals("2029-02-28", picker.getDate());
        assertEquals(28, day.getMaxValue());
        // Switching to March widens the day wheel to 31.
        month.smoothScrollToValue(2, 3, true);
        assertEquals(31, day.getMaxValue());
    }

    @Test
    public void lunarDatesAndLeapMonths() {
        // The result is read back as lunar year 2024, month 1, day 1.
        LunarCalendar newYear = new LunarCalendar(2024, 1, 10);
        assertEquals(2024, newYear.get(LunarCalendar.LUNAR_YEAR));
        assertEquals(1, newYear.get(LunarCalendar.LUNAR_MONTH));
        assertEquals(1, newYear.get(LunarCalendar.LUNAR_DAY));
        // 2025 has a leap sixth month; 2024 reports 0, meaning no leap month.
        assertEquals(6, LunarUtil.getLeapMonth(2025));
        assertEquals(0, LunarUtil.getLeapMonth(2024));
        // With the leading true the ints are read as lunar fields, and -6 selects the leap sixth
        // month. Its time must equal a GregorianCalendar with month index 6, which is the seventh
        // month because GregorianCalendar counts months from 0.
        LunarCalendar leap = new LunarCalendar(true, 2025, -6, 1);
        assertEquals(-6, leap.get(LunarCalendar.LUNAR_MONTH));
        assertEquals(new GregorianCalendar(2025, 6, 25).getTimeInMillis(), leap.getTimeInMillis());
        // With leap month 6 the leap name is placed right after the sixth month: indexes 0 to 5
        // hold the regular months one to six, so index 6 holds "闰六月".
        assertEquals("闰六月", LunarUtil.getLunarMonthNamesWithLeap(6)[6]);
        // The year name is checked for 2024.
        assertEquals("甲辰年", LunarUtil.getLunarYearName(2024));
    }
}
