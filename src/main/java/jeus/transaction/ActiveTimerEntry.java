/*
 * Timer task that calls activeTimeout on its coordinator when fired and prints any Throwable, so
 * one failure does not end the Timer thread.
 */
package jeus.transaction;

import java.util.TimerTask;

final class ActiveTimerEntry extends TimerTask {
  private final Coordinator coord;

  public ActiveTimerEntry(Coordinator c) {
    coord = c;
  }

  public String toString() {
    return new StringBuffer().append(coord).append(" : ").append("ActiveTimer").toString();
  }

  public void run() {
    try {
      coord.activeTimeout();
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }
}
