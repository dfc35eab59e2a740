/*
 * Registers a schedule with the default scheduler, passing false as the second argument. A remote
 * failure has its stack trace printed and is rethrown as a JeusSchedulerException that keeps only
 * the message, not the cause.
 */
package jeus.schedule.server;

import java.rmi.RemoteException;

import jeus.schedule.JeusSchedulerException;
import jeus.schedule.Schedule;
import jeus.schedule.ScheduleController;
import jeus.schedule.Scheduler;
import jeus.schedule.SchedulerFactory;

public class SchedulerManager {
  
  public static ScheduleController registerSchedule(Schedule s) throws JeusSchedulerException {
    try {
      Scheduler scheduler = SchedulerFactory.getDefaultScheduler();
      return scheduler.registerSchedule(s, false);
    } catch (RemoteException ex) {
      ex.printStackTrace();
      throw new JeusSchedulerException(ex.getMessage());
    }
  }
}
