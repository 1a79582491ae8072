package com.my.mcsocial;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Дата. По завестам соц. сети может быть указана не пооная (день + месяц или только день) и
 * используется int вместо Date.
 */
public class MCSDate {
    /**
     * 0 marks a missing component. The two-argument form stores year 0.
     */
    private int mDay;
    private int mMonth;
    private int mYear;

    MCSDate(int day, int month) {
        setDate(day, month);
    }

    MCSDate(int day, int month, int year) {
        setDate(day, month, year);
    }

    public int day()   {
        return mDay;
    }

    public int month() {
        return mMonth;
    }

    public int year()  {
        return mYear;
    }

    /**
     * Возвращает индикатор полноты. Если не все параметры инициализированы, то false.
     */
    public boolean isComplete() {
        // A date counts as complete only when day, month and year are all positive.
        return month() > 0 && day() > 0 && year() > 0;
    }

    public Date toDate() {
        // The month here is 1-based while the calendar counts from 0. For example, 15.3.1990 uses
        // month index 2.
        GregorianCalendar calendar = new GregorianCalendar(mYear, mMonth - 1, mDay);
        return calendar.getTime();
    }

    void setDate(int day, int month) {
        setDate(day, month, 0);
    }

    void setDate(int day, int month, int year) {
        mDay    = day;
        mMonth  = month;
        mYear   = year;
    }

    @Override
    public String toString() {
        // A date without a year prints like "5.7.0".
        return String.format("%d.%d.%d", mDay, mMonth, mYear);
    }
}
