/*
 * Holds the transaction manager's JTA statistics as process-wide static counters plus one
 * execution-time statistic, which callers change through increment and decrement methods as
 * transactions move between states. update passes these same instances to a JTAResource, and the
 * getters hand out the same shared objects. Nothing here ties the counters together: callers must
 * update related ones, such as a per-phase timeout and the overall timeout count, themselves.
 */
package jeus.transaction;

import jeus.management.j2ee.JTAResource;
import jeus.management.j2ee.statistics.CountStatisticImpl;
import jeus.management.j2ee.statistics.TimeStatisticImpl;

public final class JTAStatisticsProvider {
  // For transactions
  private static final CountStatisticImpl activeCount = new CountStatisticImpl("ActiveCount", "transaction", "the number of active transactions");
  private static final CountStatisticImpl committedCount = new CountStatisticImpl("CommittedCount", "transaction", "the number of committed transactions");
  private static final CountStatisticImpl rolledbackCount = new CountStatisticImpl("RolledbackCount", "transaction", "the number of rolled-back transactions");
  /**
   * Only ever increased by this class; unlike the other transaction counters it has no decrement
   * method.
   */
  private static final CountStatisticImpl incompleteCommitCount = new CountStatisticImpl("IncompleteCommitCount", "transaction", "the number of incompletely committed transactions");

  // For timeout
  private static final CountStatisticImpl timeoutRolledbackCount = new CountStatisticImpl("TimeoutRolledbackCount", "transaction", "the number of rolled-back transactions due to timeout");

  /**
   * Not derived from the four phase counters, since incrementActiveTimeOutCount and its siblings
   * leave it untouched. A caller recording a prepare timeout must also call incrementTimeOutCount
   * to keep this total right.
   */
  private static final CountStatisticImpl timeoutCount = new CountStatisticImpl("TimeoutCount", "transaction", "the number of all timeouts");   // Total of all below

  /**
   * Each phase counter below is changed only by its own pair of methods.
   */
  private static final CountStatisticImpl activeTimeoutCount = new CountStatisticImpl("ActiveTimeoutCount", "transaction", "the number of active timeout"); // Active
  private static final CountStatisticImpl prepareTimeoutCount = new CountStatisticImpl("PrepareTimeoutCount", "transaction", "the number of prepare timeout");   // Preparing
  private static final CountStatisticImpl preparedTimeoutCount = new CountStatisticImpl("PreparedTimeoutCount", "transaction", "the number of prepared timeout");  // Prepared
  private static final CountStatisticImpl commitTimeoutCount = new CountStatisticImpl("CommitTimeoutCount", "transaction", "the number of commit timeout"); // Committing

  // execution time
  private static final TimeStatisticImpl excutionTime = new TimeStatisticImpl("ExecutionTime", "transaction", "the amount of time for a transaction");

  /**
   * Registers every statistic field on the resource; a statistic added to this class is not
   * reported until it is also set here.
   */
  public static void update(JTAResource jtaResource) {
    jtaResource.setStatistic(activeCount);
    jtaResource.setStatistic(committedCount);
    jtaResource.setStatistic(rolledbackCount);
    jtaResource.setStatistic(incompleteCommitCount);
    jtaResource.setStatistic(timeoutRolledbackCount);
    jtaResource.setStatistic(timeoutCount);
    jtaResource.setStatistic(activeTimeoutCount);
    jtaResource.setStatistic(prepareTimeoutCount);
    jtaResource.setStatistic(preparedTimeoutCount);
    jtaResource.setStatistic(commitTimeoutCount);
    jtaResource.setStatistic(excutionTime);
  }

  /**
   * Paired with decrementActiveCount, so the value tracks active transactions only if every
   * increase is matched by one decrease.
   */
  public static void incrementActiveCount() {
    activeCount.increase();
  }

  public static void decrementActiveCount() {
    activeCount.decrease();
  }

  public static void incrementCommittedCount() {
    committedCount.increase();
  }

  /**
   * No lower bound is applied here; whether the value can go below zero depends on
   * CountStatisticImpl.
   */
  public static void decrementCommittedCount() {
    committedCount.decrease();
  }

  public static void incrementRolledbackCount() {
    rolledbackCount.increase();
  }

  public static void decrementRolledbackCount() {
    rolledbackCount.decrease();
  }

  public static void incrementIncompleteCommitCount() {
    incompleteCommitCount.increase();
  }

  public static void incrementTimeOutRolledbackCount() {
    timeoutRolledbackCount.increase();
  }

  public static void decrementTimeOutRolledbackCount() {
    timeoutRolledbackCount.decrease();
  }

  public static void incrementTimeOutCount() {
    timeoutCount.increase();
  }

  public static void decrementTimeOutCount() {
    timeoutCount.decrease();
  }

  public static void incrementActiveTimeOutCount() {
    activeTimeoutCount.increase();
  }

  public static void decrementActiveTimeOutCount() {
    activeTimeoutCount.decrease();
  }

  public static void incrementPrepareTimeOutCount() {
    prepareTimeoutCount.increase();
  }

  public static void decrementPrepareTimeOutCount() {
    prepareTimeoutCount.decrease();
  }

  public static void incrementPreparedTimeOutCount() {
    preparedTimeoutCount.increase();
  }

  public static void decrementPreparedTimeOutCount() {
    preparedTimeoutCount.decrease();
  }

  public static void incrementCommitTimeOutCount() {
    commitTimeoutCount.increase();
  }

  public static void decrementCommitTimeOutCount() {
    commitTimeoutCount.decrease();
  }

  /**
   * Adds one sample to the execution-time statistic; nothing here converts units, so the value is
   * in whatever unit the caller measured.
   */
  public static void addExecutionTime(long time) {
    excutionTime.addData(time);
  }

  /**
   * Getters return the live shared field, not a snapshot, so later increments are visible through
   * an object obtained earlier.
   */
  public static CountStatisticImpl getActiveCount() {
    return activeCount;
  }

  public static CountStatisticImpl getCommittedCount() {
    return committedCount;
  }

  public static CountStatisticImpl getRolledbackCount() {
    return rolledbackCount;
  }

  public static CountStatisticImpl getIncompleteCommitCount() {
    return incompleteCommitCount;
  }

  public static CountStatisticImpl getTimeoutRolledbackCount() {
    return timeoutRolledbackCount;
  }

  public static CountStatisticImpl getTimeoutCount() {
    return timeoutCount;
  }

  public static CountStatisticImpl getActiveTimeoutCount() {
    return activeTimeoutCount;
  }

  public static CountStatisticImpl getPrepareTimeoutCount() {
    return prepareTimeoutCount;
  }

  public static CountStatisticImpl getPreparedTimeoutCount() {
    return preparedTimeoutCount;
  }

  public static CountStatisticImpl getCommitTimeoutCount() {
    return commitTimeoutCount;
  }

  public static TimeStatisticImpl getExcutionTime() {
    return excutionTime;
  }
}
