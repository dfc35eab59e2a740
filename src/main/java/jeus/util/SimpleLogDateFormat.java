/*
 * Converts a Date into calendar fields with its own Gregorian arithmetic and passes them to
 * CalendarDate for formatting. format shifts the epoch time by the default zone's raw offset, and
 * getCalendarDate splits it into a day count and a time of day. The day count is rebased to fixed
 * dates, with 0001-01-01 as day 1, and getYear and getFixedDate derive year, month and day from
 * it. floorDivide and mod keep the arithmetic right for negative values.
 */
package jeus.util;

import java.util.Date;
import java.util.TimeZone;

/**
 * Formats a Date into a log time string
 */
public class SimpleLogDateFormat {

  /**
   * The raw offset excludes daylight-saving shifts and is read once, when the class loads.
   */
  static int tz = TimeZone.getDefault().getRawOffset();
  String form;

  public SimpleLogDateFormat() {
    form = "yyy.MM.dd HH:mm:ss";
  }

  public SimpleLogDateFormat(String form) {
    this.form = form;
  }

  public String format(Date d) {
    long time = d.getTime() + tz;
    CalendarDate cal = getCalendarDate(time);
    return cal.getLogTime(form);
  }

  public static CalendarDate getCalendarDate(long millis) {
    // 0x5265c00 = milliseconds per day
    long days = millis / 0x5265c00L;
    // Division truncates toward zero, so a time before the epoch gives a negative remainder. For
    // -1 ms, day 0 at -1 ms becomes day -1 at 86399999 ms.
    int timeOfDay = (int) (millis % 0x5265c00L);
    if (timeOfDay < 0) {
      timeOfDay += 0x5265c00;
      days--;
    }
    // fixed date of 1970-01-01
    days += 719163L;
    CalendarDate calendarDate = getCalendarDateFromFixedDate(days);
    calendarDate.setTimeOfDay(timeOfDay);
    return calendarDate;
  }

  /**
   * month is 0-based. (367*m - 362)/12 counts the days before 1-based month m as if February had
   * 30 days, so 1 or 2 days are taken off after February. For March, 739/12 = 61, minus 2 gives
   * 59. For 1970-01-01: 718685 + 492 - 19 + 4 + 0 + 1 = 719163.
   */
  public static final long getFixedDate(int year, int month, int dayOfMonth) {
    int prevYear = year - 1;
    month++;
    long fixedDate;
    if (prevYear >= 0)
      fixedDate = 365L * (long) prevYear + (long) (prevYear / 4) - (long) (prevYear / 100)
          + (long) (prevYear / 400) + (long) ((367 * month - 362) / 12) + (long) dayOfMonth;
    else
      fixedDate = 365L * (long) prevYear + (long) floorDivide(prevYear, 4) - (long) floorDivide(prevYear, 100)
          + (long) floorDivide(prevYear, 400) + (long) floorDivide(367 * month - 362, 12) + (long) dayOfMonth;
    if (month > 2)
      fixedDate -= isLeapYear(year) ? 1L : 2L;
    return fixedDate;
  }

  public static CalendarDate getCalendarDateFromFixedDate(long fixedDate) {
    int year = getYear(fixedDate);
    int priorDays;
    byte correction;
    long dayOfMonth;
    priorDays = (int) (fixedDate - getFixedDate(year, 0, 1));
    // correction makes February count as 30 days so the month formula holds. March 1 of a common
    // year has priorDays 59, and (12*61 + 373)/367 = 3.
    correction = 2;
    long marchFirst = getFixedDate(year, 2, 1);
    if (fixedDate < marchFirst)
      correction = 0;
    else if (isLeapYear(year))
      correction = 1;
    // getFixedDate takes a 0-based month, hence the - 1.
    dayOfMonth = fixedDate - getFixedDate(year, floorDivide(12 * (priorDays + correction) + 373, 367) - 1, 1) + 1L;
    // CalendarDate takes a 1-based month
    CalendarDate calendarDate = new CalendarDate(year, floorDivide(12 * (priorDays + correction) + 373, 367), (int) dayOfMonth);
    return calendarDate;
  }

  private static final int getYear(long fixedDate) {
    int n400;
    int n100;
    int n4;
    int n1;
    long day;
    // Splits the day count into 400-year (146097 days), 100-year, 4-year and 1-year cycles.
    // fixedDate 719163 gives n400 4, n100 3, n4 17 and n1 1, so 1969, then 1970 after the
    // increment.
    if (fixedDate >= 0L) {
      day = fixedDate - 1;
      n400 = (int) (day / 146097L);
      int d1 = (int) (day % 146097L);
      n100 = d1 / 36524;
      int d2 = d1 % 36524;
      n4 = d2 / 1461;
      int d3 = d2 % 1461;
      n1 = d3 / 365;
      int dayOfYear = d3 % 365 + 1;
    } else {
      day = fixedDate - 1;
      n400 = (int) floorDivide(day, 146097L);
      int d1 = (int) mod(day, 146097L);
      n100 = floorDivide(d1, 36524);
      int d2 = mod(d1, 36524);
      n4 = floorDivide(d2, 1461);
      int d3 = mod(d2, 1461);
      n1 = floorDivide(d3, 365);
      int dayOfYear = mod(d3, 365) + 1;
    }
    int year = 400 * n400 + 100 * n100 + 4 * n4 + n1;
    // the last day of a 4-year or 400-year cycle belongs to the previous year
    if (n100 != 4 && n1 != 4)
      year++;
    return year;
  }

  public static final boolean isLeapYear(int y) {
    boolean flg = false;
    if (y >= 0) {
      if ((y % 4) == 0 && ((y % 100) != 0 || (y % 400) == 0)) {
        flg = true;
      }
    } else {
      if (mod(y, 4) == 0 && (mod(y, 100) != 0 || mod(y, 400) == 0)) {
        flg = true;
      }
    }
    return flg;
  }

  /**
   * Rounds toward negative infinity: floorDivide(-1, 4) is -1 where / gives 0, and mod(-1, 4) is
   * then 3.
   */
  private static final long floorDivide(long dividend, long divisor) {
    if (dividend < 0)
      return (dividend + 1L) / divisor - 1L;
    else
      return dividend / divisor;
  }

  private static final int floorDivide(int dividend, int divisor) {
    if (dividend < 0)
      return (dividend + 1) / divisor - 1;
    else
      return dividend / divisor;
  }

  private static final long mod(long dividend, long divisor) {
    return dividend - divisor * floorDivide(dividend, divisor);
  }

  private static final int mod(int dividend, int divisor) {
    return dividend - divisor * floorDivide(dividend, divisor);
  }
}
