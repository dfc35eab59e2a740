/*
 * Hands out the shared default scheduler, creating it on first request.
 */
package jeus.schedule;

public class SchedulerFactory {
  private SchedulerFactory() {}

  public static Scheduler getDefaultScheduler(){
    return JEUS5Scheduler.getDefaultInstance();
  }
}
