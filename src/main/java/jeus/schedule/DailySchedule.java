/*
 * Runs a job once a day at a set hour: the first nextTime call aims at the next time that hour
 * comes round, and every later call adds a full day.
 */
package jeus.schedule;

import java.util.Calendar;
import java.util.Date;

public abstract class DailySchedule extends Schedule {

  private boolean threaded = false;
  private boolean flag = false;

  private int hour = 0;

  public void setHour(int hour) {
    this.hour = hour;
  }

  public long nextTime(long currentTime) {
    // The hour only counts before this first call. With hour 2 at 03:00, period is minus one hour,
    // so the wait is 23 hours.
    if(!flag){
      flag = true;
      Calendar cal = Calendar.getInstance();
      cal.set(Calendar.HOUR_OF_DAY, hour);
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND, 0);
      Date wanttime = cal.getTime();
      long time = wanttime.getTime();
      long period = time - System.currentTimeMillis();
      if(period > 0)
        return currentTime + period;
      else if(period < 0){ // 86400000L은 24시간을 밀리세컨으로 표현한 것.
        period = 86400000L + period;
        return currentTime + period;
      } else
        return currentTime + 1L;
    }

    return currentTime + 86400000L;
  }
}
