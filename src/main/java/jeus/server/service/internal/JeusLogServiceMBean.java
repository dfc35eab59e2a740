package jeus.server.service.internal;

import jeus.xml.binding.jeusDD.CommonHandlerType;

/**
 * The loggers of this server: their level, whether they use the parent's handlers, and their
 * handlers.
 */
public interface JeusLogServiceMBean {
    /** Sets the level of the logger; null leaves it to its parent. */
    void setLogLevel(String loggerName, String level);

    void setUseParentHandlers(String loggerName, boolean useParentHandlers);

    /** Adds a handler the element describes to the logger. */
    void addHandler(String loggerName, CommonHandlerType handlerType) throws Exception;

    /** Removes (and closes) the logger's handler of the name; false if it has none. */
    boolean removeHandler(String loggerName, String handlerName);
}
