/*
 * Wraps one Schedule as a Timer task. start chooses fixed-rate firing when an interval is set, a
 * single firing at the start time, or a firing at the time the schedule itself supplies. Each
 * firing hands the work to the scheduler's executor. Without an interval, every run builds a
 * successor task for the next time, and the chain shares the first task through master. Runs stop
 * once maxcount runs are done, finishTime passes or no next time remains.
 */
package jeus.schedule;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

class ScheduleTask extends TimerTask {
	
	private JEUSScheduler scheduler;
	private Schedule schedule;
	private long startTime;
	private long finishTime;
	private long interval;
	private long maxcount;
	private long executedCount;
	/**
	 * Written by executor threads and read by the Timer thread in run, so it is volatile.
	 */
	private volatile boolean finished;
	private boolean daemon;
	/**
	 * master is the first task of a chain, and last is kept up to date on the master as each
	 * successor is built.
	 */
	private ScheduleTask master;
	private ScheduleTask last;
	/**
	 * Refers to this task from inside the anonymous worker; it is also the lock that guards the
	 * run count.
	 */
	private ScheduleTask myself;
	
	ScheduleTask(JEUSScheduler scheduler, Schedule sched, long start, long finish, long interval, long maxcount, boolean daemon) {
		
		this.scheduler = scheduler;
		this.schedule = sched;
		this.startTime = start;
		this.finishTime = finish;
		this.interval = interval;
		this.maxcount = maxcount;
		this.finished = false;
		this.executedCount = 0;
		this.daemon = daemon;
		
		master = this;
		last = this;
		myself = this;
	}
	
	/**
	 * Carries executedCount forward so maxcount counts runs across the whole chain, and records
	 * the new task as the master's last.
	 */
	private ScheduleTask(ScheduleTask task, long nextTime) {
		this.scheduler = task.scheduler;
		this.schedule = task.schedule;
		startTime = nextTime;
		finishTime = task.finishTime;
		this.interval = task.interval;
		this.maxcount = task.maxcount;
		executedCount = task.executedCount;
		finished = false;
		this.daemon = task.daemon;
		master = task.master;
		master.last = this;
		myself = this;
	}

	void start() {
		// The order of start and finish is only checked when both are positive.
		if (startTime > 0 && finishTime > 0) {
			if (startTime > finishTime) {
				scheduler.log("schedule job " + schedule + " is completed");
				return;
			}
		}
		// A maxcount of zero runs nothing; a negative maxcount is unbounded, because every count
		// check requires maxcount > 0.
		if (maxcount == 0) { 
			scheduler.log("schedule job " + schedule + " is completed");
			return;
		}
		Timer timer = scheduler.getTimer();
		Date now = new Date();
		long currentTime = now.getTime();
		// Catches up to the interval grid. Example: start 1000, interval 300, now 1700 gives diff
		// 700, 700 % 300 = 100, and the first run at 1900 = 1000 + 2100 - 1000... that is, 1000 +
		// 3*300.
		if (startTime > 0 && interval > 0) {
			Date firstDate = null;
			if (startTime < currentTime) {
				long diff = currentTime - startTime;
				long nextTime = currentTime + (interval - (diff%interval));
				firstDate = new Date(nextTime);
			} else {
				firstDate = new Date(startTime);
			}
			timer.scheduleAtFixedRate(this, firstDate, interval);	
		} else if (startTime > 0) { 
			timer.schedule(this, new Date(startTime));	
		} else if (startTime <= 0 && interval > 0) { 
			timer.scheduleAtFixedRate(this, 0, interval);
		} else {
			// A negative time from the schedule means it has no more runs, so the task is marked
			// finished without being scheduled.
			long nextTime = schedule.nextTime(currentTime);
			if (nextTime < 0) {
				finished = true;
				scheduler.log("schedule job " + schedule + " is completed");
				return;
			}
			timer.schedule(this, new Date(nextTime));
		}			
	}

	public boolean cancel() {
		scheduler.log("schedule job " + schedule + " is canceled");
		return super.cancel();
	}

	Schedule getSchedule() {
		return schedule;
	}

	ScheduleTask getMasterTask() {
		return master;
	}

	ScheduleTask getLastTask() {
		return last;
	}

	boolean isFinished() {
		return finished;
	}

		boolean isDaemon() {
		return daemon;
	}

	/**
	 * Runs on the Timer thread, so it only hands work off; the schedule's own code runs on the
	 * executor.
	 */
	public void run() {
		if (finished) {
			cancel();
			return;
		}
		try {
				Runnable worker = new Runnable() {
				public void run() {
					boolean lastRun;
					synchronized (myself) {
						// Checking and counting under one lock keeps overlapping workers from
						// running more than maxcount times; with maxcount 3, the third run sets
						// lastRun.
						if (finished || (maxcount > 0 && executedCount >= maxcount)) {
							return;
						}
						lastRun = maxcount > 0 && ++executedCount >= maxcount;
					}
					// onTime runs outside the lock, so a slow job does not block the count check
					// of a later firing.
					schedule.onTime();
					long currentTime = System.currentTimeMillis();
					synchronized (myself) {
						if (finishTime > 0 && currentTime >= finishTime) {
							finished = true;
						}
						if (lastRun) {
							finished = true;
						}
					}
					// Interval-less tasks run only once, so the next run needs a new task; a next
					// time of zero or less ends the chain.
					if (!finished && interval <= 0) {
						long nextTime = schedule.nextTime(currentTime);
						if (nextTime <= 0) {
							finished = true;
						} else {
							ScheduleTask task = new ScheduleTask(myself, nextTime);
							task.start();
						}
					}
					if (finished) {
						scheduler.log("schedule job " + schedule + " is completed"); 
						// Cancels this task, which also logs it as canceled right after the
						// completion message.
						myself.cancel();
					}
				}
			};
			// If the executor refuses the work, the error is printed and the Timer keeps running.
			scheduler.getExecutor().execute(worker);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
}
