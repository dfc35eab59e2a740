/*
 * Writes security events to an audit log file, one line per event. doCreate reads the audit.level
 * and filename-audit-log properties, opens the file for appending and keeps the stream and its
 * writer in fields. A new file first gets a header message stamped with the current date.
 * doHandlesEvent filters events, doHandleEvent writes the accepted ones, and doDestroy closes the
 * writer and then the stream. doCreate must run before any event arrives, because the writer stays
 * null until then.
 */
package jeus.security.impl.auditlog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Date;

import javax.management.ObjectName;

import jeus.security.base.Event;
import jeus.security.base.ServiceException;
import jeus.security.spi.EventHandlingService;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.LoggerUtil;
import jeus.security.util.NameAndPathUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security;
import jeus.util.message.JeusMessage_Security_Exception;

public class BasicAuditLogFileService extends EventHandlingService {

  private FileOutputStream out;
  private PrintWriter pw;
  /**
   * Threshold for doHandlesEvent; WARNING unless an audit.level property replaces it in doCreate.
   */
  private Event.Level level = Event.WARNING;

  protected void doCreate() throws ServiceException, jeus.security.base.SecurityException {
    try {
      String level = getProperty("audit.level");
      if (level!=null)
        this.level = new Event.Level(level);
      String filename = getProperty("filename-audit-log");

      String baseDir = NameAndPathUtil.getPathWithEndingSeparator(SecurityInstaller.getEnvironment().baseSecurityConfigurationDirectory);
      if(filename==null) {
        // Without filename-audit-log, the path is built from the base security configuration
        // directory, then the domain name, then audit.log.
        filename = baseDir+ NameAndPathUtil.getPathWithEndingSeparator(getDomain().getName())+"audit.log";
      }

      File theLogFile = new File(filename);

      if (!theLogFile.exists()) {
        theLogFile.createNewFile();

        // Opening with append true keeps earlier audit lines when the service is created again.
        out = new FileOutputStream(theLogFile, true);
        // The writer auto-flushes on each println, so every line reaches the file as it is written.
        pw = new PrintWriter(out, true);
        pw.println(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security._88, new Date().toString()));
      } else {
        out = new FileOutputStream(theLogFile, true);
        pw = new PrintWriter(out, true);
      }
    } catch (Exception e) {
      throw new ServiceException(
          ErrorMsgManager.getErrorStringMessage(
              JeusMessage_Security_Exception._32,
              getClass().getName()), e);
    }
  }

  /**
   * Each close has its own try, so a failure closing the writer is logged and the stream is still
   * closed.
   */
  protected void doDestroy() {
    try {
      pw.close();
    } catch(Exception e) { if (LoggerUtil.logger.isLoggable(JeusMessage_Security._15_LEVEL)) LoggerUtil.logger.log(JeusMessage_Security._15_LEVEL, JeusMessage_Security._15, e);}
    try {
      out.close();
    } catch(Exception e) { if (LoggerUtil.logger.isLoggable(JeusMessage_Security._16_LEVEL)) LoggerUtil.logger.log(JeusMessage_Security._16_LEVEL, JeusMessage_Security._16, e);}
  }

  public void doRegisterMBean(ObjectName parent) {
  }

  // actually do handle available events
  protected void doHandleEvent(Event event) {
    pw.println(event.toString());

    // A successful install also writes the environment on the line after the event.
    if(event.getType().equals("security.install.successful")) {
      pw.println(event.getEnvironment().toString());
    }
  }

  // does this event handling service want to handle this event
  protected boolean doHandlesEvent(Event event) {
    // Passes only events whose type starts with "security" and whose level ranks at or above the
    // configured threshold.
    return event.getType().startsWith("security")&&(event.getLevel().hasHigherOrSamePriorityAs(level));
  }
}
