/*
 * Management interface for inspecting and changing loggers at run time; most operations take a
 * logger name string. It covers levels, the parent-handler flag, listing handlers, and adding,
 * updating or removing console, file, user, SMTP and socket handlers. It also reads or applies a
 * whole logging configuration as the JAXB SystemLoggingType.
 */
package jeus.server.service;

import java.io.UnsupportedEncodingException;

import javax.xml.bind.JAXBException;

import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.util.logging.FileHandlerView;
import jeus.xml.binding.jeusDD.HandlerType;
import jeus.xml.binding.jeusDD.SystemLoggingType;

public interface JeusLogServiceMBean extends J2EEManagedObjectMBean {
    public String getLogLevel(String loggerName);

    public void setHandlerLevel(String loggerName, String handlerName, String levelName) ;

    public boolean getUseParentHandlers(String loggerName);

    public void setUseParentHandlers(String loggerName, boolean useParentHandlers);

    /**
     * The all flag is part of the contract and is passed as given; its effect is defined by the
     * implementation.
     */
    public void setLogLevel(String loggerName, String levelName, boolean all);

    /**
     * Declares both ClassNotFoundException and Exception, so callers must handle the general
     * Exception.
     */
    public void setLogHandler(String loggerName, String loggerHandler, boolean all) throws ClassNotFoundException, Exception;

    public String[] getHandlerList(String loggerName);

    public String[] getFinalHandlerList(String loggerName);

    /**
     * Returns FileHandlerView objects rather than the handler-name strings the two list methods
     * above return.
     */
    public FileHandlerView[] getFinalFileHandlerList(String loggerName);

    /**
     * The method name is spelled as shown, and callers must match it exactly; the update
     * counterpart below uses the same spelling.
     */
    public void addFileHanlder(String loggerName, HandlerType.FileHandler fileHandler, String fileHandlerName, String formatterClassName) throws Exception;

    public void addConsoleHandler(String loggerName, HandlerType.ConsoleHandler consoleHandler) throws Exception;

    public void addUserHandler(String loggerName, HandlerType.UserHandler userHandler) throws Exception;
    
    public void updateFileHanlder(String loggerName, HandlerType.FileHandler fileHandler, String fileHandlerName, String formatterClassName) throws Exception ;

    public void updateConsoleHandler(String loggerName, HandlerType.ConsoleHandler consoleHandler) throws Exception ;
    
    public void updateUserHandler(String loggerName, HandlerType.UserHandler userHandler) throws Exception ;
    
    public void updateSmtpHandler(String loggerName, HandlerType.SmtpHandler smtpHandler) throws Exception ;
    
    public void updateSocketHandler(String loggerName, HandlerType.SocketHandler socketHandler) throws Exception ;
    
    /**
     * Reports its outcome as a boolean rather than declaring an exception.
     */
    public boolean removeHandler(String loggerName, String loggerHandlerName);

    /**
     * The only operation here that takes no logger name.
     */
    public String[] getLoggerList();

    /**
     * Declares Throwable, so callers must catch or rethrow Throwable, not just Exception.
     */
    public void configureLogger(String loggerName, SystemLoggingType loggingType) throws Throwable;

    public String getHandlerLevel(String loggerName, String handlerName) ;

    public boolean isUseParentHandler(String loggerName);

    public String getParentLogger(String loggerName);

    public String getFileHandlerPattern(String loggerName, String handlerName);

    public String getHandlerClassName(String loggerName, String handlerName);

    public String getFormatterClassName(String loggerName, String handlerName);

    public void setAccessLoggerEnable(String loggerName, boolean enable);

    /**
     * Returns the configuration as a JAXB binding type and may throw JAXBException or
     * UnsupportedEncodingException.
     */
    public SystemLoggingType getSystemLogging(String loggerName) throws JAXBException, UnsupportedEncodingException;

    public boolean isConfigurable(String loggerName);
}
