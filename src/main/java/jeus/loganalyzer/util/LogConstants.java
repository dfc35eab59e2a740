/*
 * Shared constants and static helpers for the log analyzer: analysis-mode codes, label arrays for
 * months, hours and weekdays, column headers for report tables, time-scale codes, and key names.
 * getTimeScaleValue and getTimeScaleKey take a millisecond timestamp and a TIME_TYPE_* code and
 * pick the same date pattern for each code, so the numeric value and the string key of one period
 * always agree digit for digit. getWeekKey and getHourKey turn a calendar's weekday or an hour
 * token into display labels from the arrays. All members are static, and the formatters are shared
 * by every caller.
 */
package jeus.loganalyzer.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LogConstants
{
        /**
         * Codes for what a report groups requests by: date, client IP, resource URI, or hour of
         * day.
         */
        public static int ANA_MODE_DATE       = 0;  /* 날자별  */
        public static int ANA_MODE_CLIENTIP   = 1;  /* Client IP */
        public static int ANA_MODE_URI        = 2;  /* Resource URI */
        public static int ANA_MODE_TIME       = 3;  /* Time */

        /**
         * Two-digit month labels; index i holds month i+1, so January is at index 0.
         */
        public static String[] ITEMS$M     = {"01", "02", "03", "04", "05",
            "06", "07", "08", "09", "10",
            "11", "12"};
        /**
         * Holds 23 labels, "01" through "23", with no entry for hour zero, so index i labels hour
         * i+1, unlike timeTitle where index i is hour i.
         */
        public static String[] ITEM$HH24   = {"01", "02", "03", "04", "05",
            "06", "07", "08", "09", "10",
            "11", "12", "13", "14", "15",
            "16", "17", "18", "19", "20",
            "21", "22", "23"};
        /**
         * Weekday names in Calendar.DAY_OF_WEEK order starting at Sunday, so a name's index is
         * DAY_OF_WEEK minus 1; getWeekKey depends on this order.
         */
        public static String[] ITEM$W      = {"Sunday",    "Monday",    "Tuesday",
            "Wednesday", "Thursday", "Friday",
            "Saturaday"};
        
        /** 
         * Hour range titles, indexed by the hour of the day (0 to 23).
         */
        public static String[] timeTitle = {"00:00:00-00:59:59",
            "01:00:00-01:59:59",
            "02:00:00-02:59:59",
            "03:00:00-03:59:59",
            "04:00:00-04:59:59",
            "05:00:00-05:59:59",
            "06:00:00-06:59:59",
            "07:00:00-07:59:59",
            "08:00:00-08:59:59",
            "09:00:00-09:59:59",
            "10:00:00-10:59:59",
            "11:00:00-11:59:59",
            "12:00:00-12:59:59",
            "13:00:00-13:59:59",
            "14:00:00-14:59:59",
            "15:00:00-15:59:59",
            "16:00:00-16:59:59",
            "17:00:00-17:59:59",
            "18:00:00-18:59:59",
            "19:00:00-19:59:59",
            "20:00:00-20:59:59",
            "21:00:00-21:59:59",
            "22:00:00-22:59:59",
            "23:00:00-23:59:59"};

            /**
             * Header for the per-date table; the five columns after the first are the same in the
             * time, IP and URI tables, which differ only in their first column.
             */
            public static final String[] day_columnNames = {"Date",
                "Hits",
                "Hit Rate(%)",
                "Errors",
                "200OK Code Rate(%)",
                "Processiong Time Avg(ms)"};
            
            public static final String[] time_columnNames = {"Time",
                "Hits",
                "Hit Rate(%)",
                "Errors",
                "200OK Code Rate(%)",
                "Processiong Time Avg(ms)"};
            
            public static final String[] ip_columnNames = {"Client IP",
                "Hits",
                "Hit Rate(%)",
                "Errors",
                "200OK Code Rate(%)",
                "Processiong Time Avg(ms)"};
            
            public static final String[] uri_columnNames = {"Resource URI",
                "Hits",
                "Hit Rate(%)",
                "Errors",
                "200OK Code Rate(%)",
                "Processiong Time Avg(ms)"};

            /**
             * Three-column header for pattern results, where the second column holds either a hit
             * count or an average time.
             */
            public static final String[] pattern_columnNames = {"pattern value", "hits or average time", "percentage(%)"};
            
            public static final String[] contents = {"contents"};
        

            /**
             * Values for the type argument of getTimeScaleValue and getTimeScaleKey; any other
             * number falls back to the daily pattern.
             */
            public static final int TIME_TYPE_YEARLY = 0;
            public static final int TIME_TYPE_MONTHLY = 1;
            public static final int TIME_TYPE_WEEKLY = 2;
            public static final int TIME_TYPE_DAYLY = 3;
            public static final int TIME_TYPE_HOURLY = 4;        

            
    //Time scale types
    public static final String TIME_SCALE_TYPE$HOUR = "TIME";
    /**
     * The hour scale is named "TIME", not "HOUR"; the other names match their periods.
     */
    public static final String TIME_SCALE_TYPE$DAY = "DAY";
    public static final String TIME_SCALE_TYPE$WEEK = "WEEK";
    public static final String TIME_SCALE_TYPE$MONTH = "MONTH";
    public static final String TIME_SCALE_TYPE$YEAR = "YEAR";
    
    //Key types
    public static final String KEY_TYPE_IP = "CLIENTIP_STATISTICS";
    /**
     * Both key types end with KEY_ITEM_POSTFIX, "_STATISTICS".
     */
    public static final String KEY_TYPE_URI = "REQUESTURI_STATISTICS";
    public static final String KEY_ITEM_POSTFIX  = "_STATISTICS";
    
    //Process time keys
    public static final String KEY_WEEK_PROCTIME = "weekly_processTime";
    /**
     * One process-time key per grouping: week, date, hour, client IP and URI.
     */
    public static final String KEY_DATE_PROCTIME = "dayly_processTime";
    public static final String KEY_HOUR_PROCTIME = "hourly_processTime";
    public static final String KEY_IP_PROCTIME = "ip_processTime";
    public static final String KEY_URI_PROCTIME = "uri_processTime";
    //Exception markers
    public static final String EXCEPTION_PREFIX = "<<__Exception__>>";
    /**
     * Opening and closing markers; the closing one differs only by the "!" before the word.
     */
    public static final String EXCEPTION_POSTFIX= "<<__!Exception__>>";
    
    
      /**
       * Fourteen-digit timestamp pattern, from year down to seconds; public, unlike the period
       * formatters below.
       */
      public static final SimpleDateFormat yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");
      
      /**
       * Used only by the two time-scale methods; they format in the JVM's default time zone.
       */
      private static final SimpleDateFormat yyyyMMddHH = new SimpleDateFormat("yyyyMMddHH");
      private static final SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyyMMdd");
      private static final SimpleDateFormat yyyyMMW = new SimpleDateFormat("yyyyMMW");
      private static final SimpleDateFormat yyyyMM = new SimpleDateFormat("yyyyMM");
      private static final SimpleDateFormat yyyy = new SimpleDateFormat("yyyy");
      
    /**
     * Formats the timestamp with the pattern for type and parses the digits as a long; because
     * each pattern runs from year downward, a larger number means a later period of the same type.
     * Results have 4 digits yearly, 6 monthly, 7 weekly (the W field is the week within the
     * month), 8 daily and 10 hourly.
     */
    public static long getTimeScaleValue(long currentTime, int type)
    {
      long dateValue = 0L;
      // The cases are listed out of numeric order, with hourly before daily, but each code still
      // maps to its own pattern.
      switch(type) {
              case TIME_TYPE_YEARLY: // yearly
                      dateValue = Long.parseLong(yyyy.format(new Date(currentTime)));
                      break;
              case TIME_TYPE_MONTHLY: // monthly  
                      dateValue = Long.parseLong(yyyyMM.format(new Date(currentTime)));
                      break;
              case TIME_TYPE_WEEKLY: // weekly
                      dateValue = Long.parseLong(yyyyMMW.format(new Date(currentTime)));
                      break;
              case TIME_TYPE_HOURLY: // hourly
                      dateValue = Long.parseLong(yyyyMMddHH.format(new Date(currentTime)));
                      break;
              case TIME_TYPE_DAYLY: // daily
                      dateValue = Long.parseLong(yyyyMMdd.format(new Date(currentTime)));
                      break;
              // An unknown code, such as 7, gets the daily pattern, the same as TIME_TYPE_DAYLY.
              default:
                      dateValue = Long.parseLong(yyyyMMdd.format(new Date(currentTime)));
                      break;
            }
        
      return dateValue;
    }

    /**
     * Chooses the pattern exactly as getTimeScaleValue does but returns the formatted string,
     * which keeps leading zeros such as the month "03".
     */
    public static String getTimeScaleKey(long currentTime, int type)
        {
      String dateKey = null;
          switch(type) {
                  case TIME_TYPE_YEARLY: // yearly
                          dateKey = yyyy.format(new Date(currentTime));
                          break;
                  case TIME_TYPE_MONTHLY: // monthly
                          dateKey = yyyyMM.format(new Date(currentTime));
                          break;
                  case TIME_TYPE_WEEKLY: // weekly
                          dateKey = yyyyMMW.format(new Date(currentTime));
                          break;
                  case TIME_TYPE_HOURLY: // hourly
                          dateKey = yyyyMMddHH.format(new Date(currentTime));
                          break;
                  case TIME_TYPE_DAYLY: // dayly
                          dateKey = yyyyMMdd.format(new Date(currentTime));
                          break;
                  default:
                          dateKey = yyyyMMdd.format(new Date(currentTime));
                          break;
                }
          
      return dateKey;
        }

    /**
     * Reads DAY_OF_WEEK from the caller's calendar, which must already be set to the moment of
     * interest, and returns the matching ITEM$W name.
     */
    public static String getWeekKey(Calendar calendar) {

      // The Sunday entry set here is also the result if DAY_OF_WEEK is outside the seven listed
      // cases, since the default case changes nothing.
      String  weekDay = ITEM$W[0];
         int weekly = calendar.get( Calendar.DAY_OF_WEEK);
          switch(weekly) {
                  case Calendar.SUNDAY: // Sunday
                          weekDay = ITEM$W[0];
                          break;
                  case Calendar.MONDAY: // Monday
                          weekDay = ITEM$W[1];
                          break;
                  case Calendar.TUESDAY: // Tuesday
                          weekDay = ITEM$W[2];
                          break;
                  case Calendar.WEDNESDAY: // Wednesday
                          weekDay = ITEM$W[3];
                          break;
                  case Calendar.THURSDAY: // Thursday
                          weekDay = ITEM$W[4];
                          break;
                  case Calendar.FRIDAY: // Friday
                          weekDay = ITEM$W[5];
                          break;
                  case Calendar.SATURDAY: // Saturday
                          weekDay = ITEM$W[6];
            break;
                  default:
          break;
                }
          
    return weekDay;
    }


    /**
     * Turns an hour token into its range title, for example "07" parses to 7 and gives
     * "07:00:00-07:59:59"; a token that is not a number makes Long.parseLong throw
     * NumberFormatException.
     */
    public static String getHourKey(String tokenHour) {
      String timeKey = null;
          // The cast keeps only the low 32 bits of the parsed long, so the range check below sees
          // the truncated value.
          int hour = (int) Long.parseLong(tokenHour);
  
          if(hour >= 0 && hour < timeTitle.length) {
            timeKey = timeTitle[hour];

          } else {
           // Any hour outside 0 to 23, such as 24 or -1, is reported as the midnight slot.
           timeKey = timeTitle[0];
          }

      return timeKey;
        }

}
