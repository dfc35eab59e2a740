/*
 * Scheduler service MBean interface that adds no members to ContainerServiceMBean.
 */
package jeus.server.service;

public interface SchedulerServiceMBean extends ContainerServiceMBean
{
}
