/*
 * Represents a calendar date as year, month (1–12) and day. It converts to and from "yyyy-mm-dd"
 * text and Calendar, orders dates and finds the preceding Saturday. The nested Range covers an
 * inclusive span of whole weeks and maps dates to day offsets and back. Its static helpers treat
 * an array of ranges as one run of days laid end to end in array order.
 */
package com.dranevan.SabbathSchool.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class DateTime implements Serializable, Comparable<DateTime>, Parcelable
{
    /**
     * Stored in short and byte, so the constructors truncate larger values without checking.
     */
    private final short year;
    private final byte day;
    private final byte month;

    public static Creator<DateTime> CREATOR = new Creator<DateTime>()
    {
        @Override
        public DateTime createFromParcel(Parcel source)
        {
            // Parcels carry the string form, which the String constructor parses back.
            return new DateTime(source.readString());
        }

        @Override
        public DateTime[] newArray(int size)
        {
            return new DateTime[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(toString());
    }

    protected DateTime()
    {
        year = 0;
        month = 0;
        day = 0;
    }

    public DateTime(String s)
    {
        this(s.split("-"));
    }

    public DateTime(int year, int month, int day)
    {
        this.year = (short) year;
        this.month = (byte) month;
        this.day = (byte) day;
    }

    public DateTime(Calendar cal)
    {
        // Calendar months start at 0, hence the +1; toCalendar subtracts it again.
        this(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH));
    }

    private DateTime(String[] split)
    {
        // Anything but exactly three dash-separated parts throws an Error; non-numeric parts throw
        // NumberFormatException.
        if (split.length != 3) {
            throw new Error("BAD DATE");
        }

        year = (short) Integer.parseInt(split[0]);
        month = (byte) Integer.parseInt(split[1]);
        day = (byte) Integer.parseInt(split[2]);
    }

    private Calendar toCalendar()
    {
        Calendar c = Calendar.getInstance();

        c.set(year, month - 1, day);

        return c;
    }

    @Override
    public String toString()
    {
        // Month and day are padded to two digits, so 2014, 1, 5 prints as 2014-01-05; the year is
        // not padded.
        return "" + year + "-" + (month < 10 ? "0"+month : month) + "-" + (day < 10 ? "0"+day : day);
    }

    /**
     * Steps back one day at a time until it reaches a Saturday, so a Wednesday takes four steps. A
     * date that is already a Saturday returns this same instance.
     */
    public DateTime getSaturday()
    {
        DateTime saturday = this;

        Calendar c = toCalendar();
        boolean changed = false;

        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
            c.add(Calendar.DAY_OF_MONTH, -1);
            changed = true;
        }

        if (changed) {
            saturday = new DateTime(c);
        }

        return saturday;
    }

    public int getYear()
    {
        return year;
    }

    public int getMonth()
    {
        return month;
    }

    public int getDay()
    {
        return day;
    }

    @Override
    public int compareTo(DateTime dateTime)
    {
        // Compares year, then month, then day; only the sign of the result is meaningful.
        int i = getYear() - dateTime.getYear();

        if (i == 0) {
            i = getMonth() - dateTime.getMonth();
        }

        if (i == 0) {
            i = getDay() - dateTime.getDay();
        }

        return i;
    }

    public int compareTo(Calendar c)
    {
        int i = getYear() - c.get(Calendar.YEAR);

        if (i == 0) {
            i = getMonth() - (c.get(Calendar.MONTH) + 1);
        }

        if (i == 0) {
            i = getDay() - c.get(Calendar.DAY_OF_MONTH);
        }

        return i;
    }

    public static class Range implements Comparable<Range>
    {
        public final DateTime start;
        public final DateTime end;
        public final int weeks;

        public Range(JSONObject obj) throws JSONException
        {
            this.start = new DateTime(obj.getString("start"));
            this.end = new DateTime(obj.getString("end"));
            this.weeks = obj.getInt("weeks");
        }

        @Override
        public int compareTo(Range another)
        {
            // Orders ranges by start date only, so two ranges with the same start compare equal.
            return start.compareTo(another.start);
        }

        public boolean contains(DateTime dt)
        {
            return ((start.compareTo(dt) <= 0) && (dt.compareTo(end) <= 0));
        }

        public int count()
        {
            return weeks * 7;
        }

        public static int count(Range[] ranges)
        {
            int c = 0;

            for (Range range : ranges) {
                c += range.count();
            }

            return c;
        }

        /**
         * Walks day by day from start for at most 98 days (fourteen weeks), and returns -1 if dt
         * is not reached.
         */
        public int indexOf(DateTime dt)
        {
            int i = 0;
            Calendar c = start.toCalendar();

            for (; i < 7*14; i++) {
                if (dt.compareTo(c) == 0) {
                    return i;
                } else {
                    c.add(Calendar.DAY_OF_MONTH, 1);
                }
            }

            return -1;
        }

        /**
         * Adds the day counts of earlier ranges to dt's offset within the first range that
         * contains it. With two 13-week ranges, the third day of the second range gives 91 + 2 =
         * 93.
         */
        public static int indexOf(Range[] ranges, DateTime dt)
        {
            int i = 0;

            for (Range range : ranges) {
                if (range.contains(dt)) {
                    return i + range.indexOf(dt);
                } else {
                    i += range.count();
                }
            }

            return -1;
        }

        public DateTime get(int i)
        {
            Calendar c = start.toCalendar();
            c.add(Calendar.DAY_OF_MONTH, i);
            return new DateTime(c);
        }

        /**
         * Subtracts each range's count until i falls inside one, so with counts 91 and 91, i = 100
         * gives day 9 of the second range. Negative i, or i at or past the total, returns null.
         */
        public static DateTime get(Range[] ranges, int i)
        {
            DateTime result = null;

            if (i >= 0) {
                for (Range range : ranges) {
                    if (i < range.count()) {
                        result = range.get(i);
                        break;
                    } else {
                        i -= range.count();
                    }
                }
            }

            return result;
        }

        /**
         * Uses the first element's start, so the array must be non-empty and in time order for
         * this to be the day before all the ranges.
         */
        public static DateTime before(Range[] ranges)
        {
            DateTime first = ranges[0].start;
            Calendar c = first.toCalendar();

            c.add(Calendar.DAY_OF_MONTH, -1);

            return new DateTime(c);
        }

        public static DateTime after(Range[] ranges)
        {
            DateTime last = ranges[ranges.length - 1].end;
            Calendar c = last.toCalendar();

            c.add(Calendar.DAY_OF_MONTH, 1);

            return new DateTime(c);
        }
    }
}
