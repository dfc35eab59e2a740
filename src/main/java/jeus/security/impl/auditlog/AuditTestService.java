/*
 * Accepts every offered event and prints the event's domain to standard output; creating,
 * destroying and MBean registration do nothing.
 */
package jeus.security.impl.auditlog;

import javax.management.ObjectName;

import jeus.security.base.Event;
import jeus.security.base.ServiceException;
import jeus.security.spi.EventHandlingService;

public class AuditTestService extends EventHandlingService {
  protected void doCreate() throws ServiceException, jeus.security.base.SecurityException {
  }

  protected void doDestroy() {
  }

  public void doRegisterMBean(ObjectName parent) {
  }

  protected void doHandleEvent(Event event) {
    System.out.println("Handled event from domain "+event.getDomain());
  }

  /**
   * Returning true claims every event, so doHandleEvent runs for each one.
   */
  protected boolean doHandlesEvent(Event event) {
    return true;
  }
}
