package com.valtelio.blogmento;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Month view: the day grid for the current month, plus the previous and next month dates used for
 * navigation.
 */
public class Cal {
    private List calendarItems;
    private List days;
    private Date currentDate;
    private Date prev;
    private Date next;
    private Date today;
    private Date earliestDate;

    public void setCalendarItems(List l) { calendarItems = l; }
    
    public Date getCurrentDate() {
        return currentDate;
    }

    public Date getToday() {
        return today;
    }

    public void setToday(Date d) {
        today = d;
    }

    public void setEarliestDate(Date d) {
        earliestDate = d;
    }

    public void setCurrentDate(int year, int month, BlogState state) {
        // The month argument is 1-based and converted to Calendar's 0-based month, with the day
        // fixed at the 1st. For example, month 3 gives the 1st of March.
        Calendar c = new GregorianCalendar(year, month-1,1);
		setCurrentDate(c.getTime(), state);
    }

    public void setCurrentDate(String day, BlogState state) {
        // Expects eight digits: year, then month, then day. If parsing fails, the error is printed
        // and the current date is left unchanged.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            setCurrentDate(sdf.parse(day), state);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /* Sets current date and populates days, prev, next */
    public void setCurrentDate(Date d, BlogState state) {
        // A null date leaves days, prev and next unchanged.
        if (d != null) {
            currentDate = d;
            Calendar c = new GregorianCalendar();
            c.setTime(d);
            days = populateDays(c, c.get(Calendar.YEAR), c.get(Calendar.MONTH),state);
            // prev and next lie one month either side of d, and Calendar clamps the day, so the
            // 31st becomes the last day of a shorter month. c is reset to d first because add
            // changes c.
            c.add(Calendar.MONTH, -1);
            prev = c.getTime();
            c.setTime(d);
            c.add(Calendar.MONTH, 1);
            next = c.getTime();
        }
    }

    /**
     * Returns prev formatted, but when earliestDate is set, never a date earlier than that.
     */
    public String getPreviousDateAs(String format) {
        if (earliestDate != null) {
            Calendar earliestCal = new GregorianCalendar();
            Calendar prevCal = new GregorianCalendar();            
            earliestCal.setTime(earliestDate);
            prevCal.setTime(prev);
            if (prevCal.before(earliestCal)) {
                return getEarliestDateAs(format);
            }
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat();
        dateFormat.applyPattern(format);
        dateFormat.setLenient(false);
        return dateFormat.format(prev);
    }

    public String getCurrentDateAs(String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat();
        dateFormat.applyPattern(format);
        dateFormat.setLenient(false);
        return dateFormat.format(getCurrentDate());
    }

    public String getTodayAs(String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat();
        dateFormat.applyPattern(format);
        dateFormat.setLenient(false);
        return dateFormat.format(today);
    }

    public String getEarliestDateAs(String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat();
        dateFormat.applyPattern(format);
        dateFormat.setLenient(false);
        return dateFormat.format(earliestDate);
    }
    
    /**
     * Returns next formatted, capped at today: if next lies after today, today is returned
     * instead. today must be set before calling.
     */
    public String getNextDateAs(String format) {
        Calendar todayCal = new GregorianCalendar();
        Calendar nextCal = new GregorianCalendar();
        todayCal.setTime(today);
        nextCal.setTime(next);
        if (nextCal.after(todayCal)) {
            return getTodayAs(format);
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat();
        dateFormat.applyPattern(format);
        dateFormat.setLenient(false);
        return dateFormat.format(next);
    }

    public List getDays() {
        return days;
    }

    /**
     * Builds the month grid: blank leading cells so that day 1 falls in its weekday column with
     * Sunday first, then one entry per day.
     */
    private List populateDays(Calendar c, int year, int month, BlogState state) {
        List days = new ArrayList();
        Calendar firstOfMonth = new GregorianCalendar(year, month, 1);
        // c is in the same month as year and month, so its actual maximum is that month's length.
        int daysInMonth = c.getActualMaximum(Calendar.DATE);
        int offset = 0;
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so offset is DAY_OF_WEEK - 1. A month
        // starting on Wednesday gets 3 blanks.
        if (firstOfMonth.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            offset = 0;
        } else if (firstOfMonth.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
             offset = 1;
        } else if (firstOfMonth.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
             offset = 2;
        } else if (firstOfMonth.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
             offset = 3;
        } else if (firstOfMonth.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
             offset = 4;
        } else if (firstOfMonth.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
             offset = 5;
        }  else if (firstOfMonth.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
             offset = 6;
        } 
                
        // Blank cells carry an empty day number, which CalendarEntry renders as &nbsp;.
        for (int i = 0; i < offset; i++) {
            days.add(new CalendarEntry("", false, false));    
        }

        for (int i = 1; i <= daysInMonth; i++) {
            // Builds the yyyyMMdd key with zero padding to match entries. For example, month index
            // 2 and day 5 give the year followed by "0305".
            int realMonth = month + 1;
            String yearMonthDay;
            if (realMonth < 10) {
                if (i < 10) {
                    yearMonthDay = year + "0" + realMonth + "0" + i;
                } else {
                    yearMonthDay = year + "0" + realMonth + i;
                }
            } else {
                if (i < 10) {
                    yearMonthDay = "" + year + realMonth + "0" + i;
                } else {
                    yearMonthDay = "" + year + realMonth + i;
                }
            }

            boolean hasEntry = false;
            if (state.getEntries() != null) {
                hasEntry = state.getEntries().contains(yearMonthDay);
            }

            // No day is flagged as current here.
            days.add(new CalendarEntry(String.valueOf(i), false, hasEntry));
        }
        return days;
    }
}
