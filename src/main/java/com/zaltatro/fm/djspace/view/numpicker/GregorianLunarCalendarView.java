/*
 * Builds a three-column date picker (year, month, day) from NumberPickerView instances inflated
 * from a layout, showing Gregorian or lunar values for a year range from the current year to 100
 * years later. refresh applies the colours and resets the pickers to today in Gregorian mode.
 * setDate clamps the date into range, wraps it in a LunarCalendar and hands it to updatePickers,
 * which fills the display strings and sets each picker's range and value in year, month, day
 * order. When the user scrolls the year or month column, onValueChange re-fits the columns below
 * it so the day cannot exceed the month's length. The isSolar flag set by setDate decides which
 * arrays and day counts those later syncs use, and getSelectedDate reads the three raw picker
 * values back into a SelectedDate.
 */
package com.zaltatro.fm.djspace.view.numpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.fm.R;

import java.util.Calendar;

/**
 * 阳历和农历日期选择组件。<br>
 * <p>
 * 修改属性后调用 {@link #refresh()} 刷新界面；通过 {@link #getSelectedDate()} 获取选择的日期。
 * </p>
 * @see NumberPickerView
 * @see SelectedDate
 */
public class GregorianLunarCalendarView extends LinearLayout implements NumberPickerView.OnValueChangeListener {
    /**
     * Default colours used when no XML attribute overrides them; readAttributes falls back to
     * these same values.
     */
    private int selectedTextColor = 0xFF3388FF;
    private int dividerColor = 0xFFEE5544;
    private int unselectedTextColor = 0xFF555555;


    private NumberPickerView yearPicker;
    private NumberPickerView monthPicker;
    private NumberPickerView dayPicker;

    

    /**
     * Computed once when the class is first loaded, so every view in the process shares the same
     * year. Both ends are inclusive: minYear to minYear+100 gives yearCount 101, one display
     * string per year.
     */
    private static final int minYear = Calendar.getInstance().get(Calendar.YEAR);
    private static final int maxYear = Calendar.getInstance().get(Calendar.YEAR)+100;
    private static final int yearCount = maxYear - minYear + 1;
    

    /**
     * Built lazily by initDisplayValues and kept for the view's lifetime. The solar arrays hold 12
     * months and 31 days and the lunar arrays 12 months and 30 days; a picker shows only as many
     * entries as its current range spans.
     */
    private String[] solarYears;
    private String[] solarMonths;
    private String[] solarDays;

    private String[] lunarYears;
    private String[] lunarMonths;
    private String[] lunarDays;
    /**
     * Month names including a leap month, rebuilt by syncMonthAndDay when the newly picked lunar
     * year has a different leap month than the previous one.
     */
    private String[] leapMonths;

    /**
     * Calendar mode last applied by setDate; onValueChange and getSelectedDate read it.
     */
    private boolean isSolar = true;

    /**
     * 是否启用不同 NumberPickerView 之间 value 改变后的动画联动效果
     */
    private boolean animationEnabled = true;

    /**
     * Without an AttributeSet, the colour and animation fields keep their initial values.
     */
    public GregorianLunarCalendarView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * readAttributes runs before initView so the fields are set before the pickers exist; the
     * pickers get their ranges and values only once refresh runs.
     */
    public GregorianLunarCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initView(context);
    }

    public GregorianLunarCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initView(context);
    }

    /**
     * Inflates the layout with this view as parent and registers this view as the value-change
     * listener of all three pickers, which is what drives onValueChange.
     */
    private void initView(Context context) {
        View contentView = inflate(context, R.layout.view_gregorian_lunar_calendar, this);
        yearPicker = (NumberPickerView) contentView.findViewById(R.id.picker_year);
        monthPicker = (NumberPickerView) contentView.findViewById(R.id.picker_month);
        dayPicker = (NumberPickerView) contentView.findViewById(R.id.picker_day);
        yearPicker.setOnValueChangedListener(this);
        monthPicker.setOnValueChangedListener(this);
        dayPicker.setOnValueChangedListener(this);
    }

    /**
     * Only attributes present in the XML are returned by getIndexCount, so absent ones leave their
     * fields at the initial values. The TypedArray is recycled once the loop ends.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GregorianLunarCalendarView);
            int n = a.getIndexCount();
            for (int i = 0; i < n; i++) {
                int attr = a.getIndex(i);
                // 属性索引：0 动画联动开关，1 启用状态文字颜色，2 分割线颜色，3 禁用状态文字颜色
                if (attr == 0) {
                    animationEnabled = a.getBoolean(attr, true);
                } else if (attr == 1) {
                    selectedTextColor = a.getColor(attr, 0xFF3388FF);
                }
                if (attr == 2) {
                    dividerColor = a.getColor(attr, 0xFFEE5544);
                }
                if (attr == 3) {
                    unselectedTextColor = a.getColor(attr, 0xFF555555);
                }
            }
            a.recycle();
        }
    }

    /**
     * 刷新界面，通常在改变了属性后需要调用这个方法才能生效
     */
    public void refresh() {
        // Hands the current colour fields to the pickers, then resets the selection to today's
        // Gregorian date with no scroll animation.
        setPickerColors(selectedTextColor, unselectedTextColor);
        setDate(Calendar.getInstance(), true, false);
    }

    /**
     * 设置选择的日期，按照指定格式
     * @param calendar Calendar
     * @param isSolar 是否为阳历 true:阳历 false：农历
     * @param animationEnabled 是否启用动画
     */
    private void setDate(Calendar calendar, boolean isSolar, boolean animationEnabled) {
        // A null calendar becomes the current time.
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        // The year picker can only show minYear to maxYear, so an out-of-range date is pulled to
        // an end of the range before the pickers are updated.
        if (!isWithinRange(calendar, minYear, maxYear, isSolar)) {
            calendar = clampCalendar(calendar, minYear, maxYear, isSolar);
        }
        this.isSolar = isSolar;
        LunarCalendar lunarCalendar;
        // A LunarCalendar is used as is; any other Calendar is wrapped so that the lunar fields
        // can be read from it.
        if (calendar instanceof LunarCalendar) {
            lunarCalendar = (LunarCalendar) calendar;
        } else {
            lunarCalendar = new LunarCalendar(calendar);
        }
        updatePickers(lunarCalendar, this.isSolar, animationEnabled);
    }

    /**
     * {@link #setDate}的辅助方法。
     * 将超出年份范围的日期限制到最小或最大年份。
     * @param calendar 要设置的新日期
     * @param minYear 最小年份
     * @param maxYear 最大年份
     * @param isSolar 是否为阳历
     * @return 限制后的Calendar对象
     */
    private Calendar clampCalendar(Calendar calendar, int minYear, int maxYear, boolean isSolar) {
        // In Gregorian mode the passed calendar is modified in place. A year below the range
        // becomes 1 January of minYear, and a year above becomes the last day of December of
        // maxYear, taken from getSolarMonthDays. In lunar mode a new LunarCalendar is built at the
        // nearer end of the range, and a tie goes to maxYear. For example, with range 2024 to
        // 2124, year 2010 is 14 from minYear and 114 from maxYear, so the result is month 1 day 1
        // of 2024.
        int year = calendar.get(Calendar.YEAR);
        if (isSolar) {
            if (year < minYear) {
                calendar.set(Calendar.YEAR, minYear);
                calendar.set(Calendar.MONTH, 0);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
            }
            if (year > maxYear) {
                calendar.set(Calendar.YEAR, maxYear);
                calendar.set(Calendar.MONTH, 11);
                calendar.set(Calendar.DAY_OF_MONTH, LunarUtil.getSolarMonthDays(maxYear, 12));
            }
        } else {
            if (Math.abs(year - minYear) < Math.abs(year - maxYear)) {
                calendar = new LunarCalendar(true, minYear, 1, 1);
            } else {
                int day = LunarUtil.getLunarMonthDays(maxYear, 12);
                calendar = new LunarCalendar(true, maxYear, 12, day);
            }
        }
        return calendar;
    }

    /**
     * 设置年、月、日选择器的启用和禁用两种状态的颜色
     * @param enabledTextColor 启用状态颜色
     * @param disabledTextColor 禁用状态颜色
     */
    public void setPickerColors(int enabledTextColor, int disabledTextColor) {
        setEnabledColors(enabledTextColor);
        setDisabledColors(disabledTextColor);
    }

    /**
     * 设置年、月、日选择器的启用状态的颜色，颜色取自资源，参数未被使用
     * @param enabledTextColor 启用状态颜色
     */
    public void setEnabledColors(int enabledTextColor) {
        yearPicker.setSelectedTextColor(getResources().getColor(R.color.dialog_can_clickable));
        yearPicker.setHintTextColor(getResources().getColor(R.color.dialog_can_clickable));
        yearPicker.setDividerColor(getResources().getColor(R.color.play_tabs_menu_spility));

        monthPicker.setSelectedTextColor(getResources().getColor(R.color.dialog_can_clickable));
        monthPicker.setHintTextColor(getResources().getColor(R.color.dialog_can_clickable));
        monthPicker.setDividerColor(getResources().getColor(R.color.play_tabs_menu_spility));

        dayPicker.setSelectedTextColor(getResources().getColor(R.color.dialog_can_clickable));
        dayPicker.setHintTextColor(getResources().getColor(R.color.dialog_can_clickable));
        dayPicker.setDividerColor(getResources().getColor(R.color.play_tabs_menu_spility));
    }

    /**
     * 设置年、月、日选择器的禁用状态的颜色，颜色取自资源，参数未被使用
     * @param disabledTextColor 禁用状态颜色
     */
    public void setDisabledColors(int disabledTextColor) {
    	yearPicker.setNormalTextColor(getResources().getColor(R.color.dialog_not_clickable));
    	monthPicker.setNormalTextColor(getResources().getColor(R.color.dialog_not_clickable));
    	dayPicker.setNormalTextColor(getResources().getColor(R.color.dialog_not_clickable));
    }

    /**
     * The display arrays must be filled first because setupPicker throws on a null array.
     */
    private void updatePickers(LunarCalendar lunarCalendar, boolean isSolar, boolean needAnimator) {
        initDisplayValues(isSolar);
        updateYearPicker(lunarCalendar, isSolar, needAnimator);
        updateMonthPicker(lunarCalendar, isSolar, needAnimator);
        updateDayPicker(lunarCalendar, isSolar, needAnimator);
    }

    /**
     * Only the arrays for the requested mode are built, each only once. Index i holds the label
     * for value minYear+i, or for month or day i+1.
     */
    private void initDisplayValues(boolean isSolar) {
        if (isSolar) {
            if (solarYears == null) {
                solarYears = new String[yearCount];
                for (int i = 0; i < yearCount; i++) {
                    solarYears[i] = String.valueOf(minYear + i);
                }
            }
            if (solarMonths == null) {
                solarMonths = new String[12];
                for (int i = 0; i < 12; i++) {
                    solarMonths[i] = String.valueOf(i + 1);
                }
            }
            if (solarDays == null) {
                solarDays = new String[31];
                for (int i = 0; i < 31; i++) {
                    solarDays[i] = String.valueOf(i + 1);
                }
            }
        } else {
            if (lunarYears == null) {
                lunarYears = new String[yearCount];
                for (int i = 0; i < yearCount; i++) {
                    lunarYears[i] = LunarUtil.getLunarYearName(minYear + i);
                }
            }
            if (lunarMonths == null) {
                lunarMonths = new String[12];
                for (int i = 0; i < 12; i++) {
                    lunarMonths[i] = LunarUtil.getLunarMonthName(i + 1);
                }
            }
            if (lunarDays == null) {
                lunarDays = new String[30];
                for (int i = 0; i < 30; i++) {
                    lunarDays[i] = LunarUtil.getLunarDayName(i + 1);
                }
            }
        }
    }

    // 农历字段：801 年，802 月，803 日
    private void updateYearPicker(LunarCalendar lunarCalendar, boolean isSolar, boolean needAnimation) {
        // The picker's value is the year itself within minYear to maxYear, so value minYear shows
        // array entry 0.
        if (isSolar) {
            int year = lunarCalendar.get(Calendar.YEAR);
            setupPicker(yearPicker, year, minYear, maxYear, solarYears, false, needAnimation);
        } else {
            int year = lunarCalendar.get(801);
            setupPicker(yearPicker, year, minYear, maxYear, lunarYears, false, needAnimation);
        }
    }

    /**
     * In Gregorian mode, Calendar.MONTH is 0-based and is shifted to 1 to 12. In lunar mode, a
     * year with a leap month gets 13 entries and its month is turned into a picker position by
     * convertMonthToValue; a year without one uses the lunar month directly with 12 entries.
     */
    private void updateMonthPicker(LunarCalendar lunarCalendar, boolean isSolar, boolean needAnimation) {
        String[] finalDisplayedMonths;
        int value;
        int elementCount;
        if (isSolar) {
            value = lunarCalendar.get(Calendar.MONTH) + 1;
            elementCount = 12;
            finalDisplayedMonths = solarMonths;
        } else {
            int leapMonth = LunarUtil.getLeapMonth(lunarCalendar.get(801));
            if (leapMonth == 0) {
                value = lunarCalendar.get(802);
                elementCount = 12;
                finalDisplayedMonths = lunarMonths;
            } else {
                elementCount = 13;
                value = LunarUtil.convertMonthToValue(lunarCalendar.get(802), leapMonth);
                finalDisplayedMonths = LunarUtil.getLunarMonthNamesWithLeap(leapMonth);
            }
        }
        setupPicker(monthPicker, value, 1, elementCount, finalDisplayedMonths, false, needAnimation);
    }

    /**
     * The day span is the month's length: Gregorian from getSolarMonthDays with the 1-based month,
     * lunar from getLunarMonthDays. Only Gregorian mode shows the day hint text.
     */
    private void updateDayPicker(LunarCalendar lunarCalendar, boolean isSolar, boolean needAnimation) {
        int elementCount;
        int value;
        if (isSolar) {
            int maxMonthDayCount = LunarUtil.getSolarMonthDays(lunarCalendar.get(Calendar.YEAR), lunarCalendar.get(Calendar.MONTH)+1);
            elementCount = maxMonthDayCount;
            value = lunarCalendar.get(Calendar.DAY_OF_MONTH);
            dayPicker.setHintText(getContext().getResources().getString(R.string.day));
            setupPicker(dayPicker, value, 1, elementCount, solarDays, false, needAnimation);
        } else {
            int maxMonthDayCount = LunarUtil.getLunarMonthDays(lunarCalendar.get(801),
                    lunarCalendar.get(802));
            elementCount = maxMonthDayCount;
            value = lunarCalendar.get(803);
            dayPicker.setHintText("");
            setupPicker(dayPicker, value, 1, elementCount, lunarDays, false, needAnimation);
        }
    }

    /**
     * Resets a picker's range and labels, then moves it to currentValue. The array must cover
     * newMaxValue-newMinValue+1 entries: for example, a 13-month lunar year needs at least 13
     * names, otherwise IllegalArgumentException is thrown.
     */
    private void setupPicker(NumberPickerView picker, int currentValue, int newMinValue, int newMaxValue,
                             String[] newDisplayedVales, boolean postChangeAnimation, boolean needAnimation) {
        if (newDisplayedVales == null) {
            throw new IllegalArgumentException("newDisplayedVales should not be null.");
        }
        if (newDisplayedVales.length == 0) {
            throw new IllegalArgumentException("newDisplayedVales's length should not be 0.");
        }
        int newSpan = newMaxValue - newMinValue + 1;
        if (newDisplayedVales.length < newSpan) {
            throw new IllegalArgumentException("newDisplayedVales's length should not be less than newSpan.");
        }
        int originalSpan = picker.getMaxValue() - picker.getMinValue() + 1;
        int originalValue = picker.getValue();
        picker.setMinValue(newMinValue);
        // When the span grows, the longer array is set before the max is raised; otherwise the max
        // is lowered first. This way the displayed array is at least as long as the picker's
        // current range at every step.
        if (newSpan > originalSpan) {
            picker.setDisplayedValues(newDisplayedVales);
            picker.setMaxValue(newMaxValue);
        } else {
            picker.setMaxValue(newMaxValue);
            picker.setDisplayedValues(newDisplayedVales);
        }
        // Animation requires both the view-wide animationEnabled flag and the caller's request.
        // The scroll starts from the previous value, raised to newMinValue if it lies below the
        // new range (an old 0 with a new min of 1 starts at 1). Otherwise the value is set
        // directly.
        if (animationEnabled && needAnimation) {
            int startValue = originalValue >= newMinValue ? originalValue : newMinValue;
            int endValue = currentValue;
            picker.smoothScrollToValue(startValue, endValue, postChangeAnimation);
        } else {
            picker.setValue(currentValue);
        }
    }

    /**
     * A year change re-fits month and day using the old and new year. A month change re-fits only
     * the day, with the current year on both sides. A day change needs nothing.
     */
    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
        if (picker != null) {
            if (picker == yearPicker) {
                syncMonthAndDay(oldVal, newVal, isSolar);
            } else if (picker == monthPicker) {
                int newYear = yearPicker.getValue();
                int oldYear = newYear;
                syncDayAfterMonth(oldYear, newYear, oldVal, newVal, isSolar);
            } else if (picker == dayPicker) {
            }
        }
    }

    /**
     * Gregorian mode compares the current month's length in the old and new year and rebuilds the
     * day picker only when they differ, clamping the day to the new length: day 31 with a new
     * maximum of 30 becomes 30.
     */
    private void syncMonthAndDay(int year1, int year2, boolean isSolar) {
        int month = monthPicker.getValue();
        int day = dayPicker.getValue();
        if (isSolar) {
            int maxDay1 = LunarUtil.getMonthDays(year1, month, true);
            int maxDay2 = LunarUtil.getMonthDays(year2, month, true);
            if (maxDay1 != maxDay2) {
                int newDay = day > maxDay2 ? maxDay2 : day;
                setupPicker(dayPicker, newDay, 1, maxDay2, solarDays, true, true);
            }
        } else {
            // When both lunar years have the same leap month, the picker position maps to a month
            // in each year, and only the day column may need clamping.
            int leapMonth1 = LunarUtil.getLeapMonth(year1);
            int leapMonth2 = LunarUtil.getLeapMonth(year2);
            boolean isSameLeapMonth = leapMonth1 == leapMonth2;
            if (isSameLeapMonth) {
                int index1 = LunarUtil.convertValueToMonth(month, leapMonth1);
                int index2 = LunarUtil.convertValueToMonth(month, leapMonth2);
                int maxDay1 = LunarUtil.getLunarMonthDays(year1, index1);
                int maxDay2 = LunarUtil.getLunarMonthDays(year2, index2);
                if (maxDay1 != maxDay2) {
                    int newDay = day > maxDay2 ? maxDay2 : day;
                    setupPicker(dayPicker, newDay, 1, maxDay2, lunarDays, true, true);
                }
            } else {
                // When the leap months differ, the month picker is rebuilt with the new year's
                // names and 12 or 13 entries. The old position is turned into a month number using
                // the old leap month, made non-negative by Math.abs, then converted back to a
                // position with the new leap month.
                leapMonths = LunarUtil.getLunarMonthNamesWithLeap(leapMonth2);

                int newMonth = Math.abs(LunarUtil.convertValueToMonth(month, leapMonth1));
                newMonth = LunarUtil.convertMonthToValue(newMonth, leapMonth2);
                setupPicker(monthPicker, newMonth, 1, leapMonth2 == 0?12:13, leapMonths, false, true);
                // maxDay1 uses the old picker position and maxDay2 the converted one; the day is
                // clamped only when they differ.
                int maxDay1 = LunarUtil.getMonthDays(year1, month, false);
                int maxDay2 = LunarUtil.getMonthDays(year2, newMonth, false);
                if (maxDay1 != maxDay2) {
                    int newDay = day > maxDay2 ? maxDay2 : day;
                    setupPicker(dayPicker, newDay, 1, maxDay2, lunarDays, true, true);
                }
            }
        }
    }

    /**
     * Re-fits the day column after a month change, clamping the day only when the two month
     * lengths differ; the label array follows the current mode.
     */
    private void syncDayAfterMonth(int year1, int year2, int month1, int month2, boolean isSolar) {
        int day = dayPicker.getValue();
        int maxDay1 = LunarUtil.getMonthDays(year1, month1, isSolar);
        int maxDay2 = LunarUtil.getMonthDays(year2, month2, isSolar);
        if (maxDay1 != maxDay2) {
            int newDay = day > maxDay2 ? maxDay2 : day;
            String[] newDays = isSolar ? solarDays : lunarDays;
            setupPicker(dayPicker, newDay, 1, maxDay2, newDays, true, true);
        }
    }

    /**
     * Gregorian mode checks Calendar.YEAR, while lunar mode casts to LunarCalendar and checks the
     * lunar year field; both ends of the range are inclusive.
     */
    private boolean isWithinRange(Calendar calendar, int minYear, int maxYear, boolean isSolar) {
        boolean withinRange = true;
        int year;
        if (isSolar) {
            year = calendar.get(Calendar.YEAR);
        } else {
            year = ((LunarCalendar)calendar).get(801);
        }
        if (minYear > year ||
                year > maxYear) {
            withinRange = false;
        }
        return withinRange;
    }

    /**
     * 获取当前选择的日期
     * @return 选择的日期
     */
    public SelectedDate getSelectedDate() {
        // Returns the raw picker values. In lunar mode the month is a picker position, which
        // SelectedDate maps back with convertValueToLunarMonth.
        int year = yearPicker.getValue();
        int month = monthPicker.getValue();
        int day = dayPicker.getValue();
        return new SelectedDate(year, month, day, isSolar);
    }

    /**
     * 选择的阳历或者农历日期
     */
    public static class SelectedDate {
        /**
         * The public fields hold the values as given. calendar is built once in the constructor,
         * so changing year, month or day later leaves calendar as it was.
         */
        public int year;
        public int month;
        public int day;
        public boolean isSolar = false;
        public LunarCalendar calendar;

        public SelectedDate(int year, int month, int day, boolean isSolar) {
            this.year = year;
            this.month = month;
            this.day = day;
            this.isSolar = isSolar;
            buildCalendar();
        }

        /**
         * Gregorian mode passes the month minus one (month 3 is passed as 2). Lunar mode maps the
         * picker position to a lunar month for the selected year before building the calendar.
         */
        private void buildCalendar() {
            if (isSolar) {
                calendar = new LunarCalendar(this.year, this.month-1, this.day);
            } else {
                int lunarMonth = LunarUtil.convertValueToLunarMonth(month, this.year);
				calendar = new LunarCalendar(true, year, lunarMonth, this.day);
			}
        }

        /**
         * Returns the LunarCalendar built at construction, typed as Calendar.
         */
        public Calendar toCalendar() {
            return calendar;
        }
    }
}
