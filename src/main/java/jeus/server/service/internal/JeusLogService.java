/*
 * Applies runtime logging changes to named loggers of this server: level, parent-handler use, and
 * adding or removing handlers. One shared instance from getInstance serves all callers. Each
 * method fetches the logger by name through JeusLogger.getLogger and changes it in place.
 */
package jeus.server.service.internal;

import java.util.logging.Handler;
import java.util.logging.Logger;

import jeus.util.JeusProperties;
import jeus.xml.binding.jeusDD.FileHandlerType;
import jeus.util.logging.JeusHandler;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.JeusLoggerConfiguration;
import jeus.util.logging.SimpleFormatter;
import jeus.util.logging.SmtpHandler;
import jeus.util.logging.SocketHandler;
import jeus.xml.binding.jeusDD.CommonHandlerType;
import jeus.xml.binding.jeusDD.HandlerType;
import jeus.xml.binding.jeusDD.SmtpHandlerType;

/**
 * Changes the loggers of this server while it runs (for the activated logging configuration).
 */
public class JeusLogService implements JeusLogServiceMBean {
    private static final JeusLogService instance = new JeusLogService();

    public static JeusLogService getInstance() {
        return instance;
    }

    public void setLogLevel(String loggerName, String level) {
        // A non-null level is parsed by JeusLevel.parse, which decides the accepted spellings; a
        // null level is passed on without parsing.
        JeusLogger.getLogger(loggerName).setLevel(level == null ? null : JeusLevel.parse(level));
    }

    public void setUseParentHandlers(String loggerName, boolean useParentHandlers) {
        JeusLogger.getLogger(loggerName).setUseParentHandlers(useParentHandlers);
    }

    public void addHandler(String loggerName, CommonHandlerType type) throws Exception {
        // The cast requires getLogger to return a JeusLogger here, otherwise ClassCastException. A
        // file handler writes the logger name plus ".log" under JEUS_LOG_HOME: logger jeus.ejb
        // gives jeus.ejb.log.
        JeusLogger logger = (JeusLogger) JeusLogger.getLogger(loggerName);
        if (type instanceof FileHandlerType) {
            JeusLoggerConfiguration.addFileHandler(logger, (FileHandlerType) type, JeusProperties.JEUS_LOG_HOME,
                    loggerName + ".log", new SimpleFormatter());
        } else if (type instanceof SmtpHandlerType) {
            // SMTP and socket handlers are created, configured and added by this method; file,
            // console and user handlers instead pass the logger to a JeusLoggerConfiguration add
            // method. Every kind except the user handler gets a new SimpleFormatter.
            SmtpHandler handler = new SmtpHandler();
            JeusLoggerConfiguration.setSmtpHandler((SmtpHandlerType) type, handler, new SimpleFormatter());
            logger.addHandler(handler);
        } else if (type instanceof HandlerType.SocketHandler) {
            SocketHandler handler = new SocketHandler();
            JeusLoggerConfiguration.setSocketHandler((HandlerType.SocketHandler) type, handler, new SimpleFormatter());
            logger.addHandler(handler);
        } else if (type instanceof HandlerType.ConsoleHandler) {
            JeusLoggerConfiguration.addConsoleHandler(logger, (HandlerType.ConsoleHandler) type, new SimpleFormatter());
        } else if (type instanceof HandlerType.UserHandler) {
            JeusLoggerConfiguration.addUserHandler(logger, (HandlerType.UserHandler) type);
        } else {
            // Any other element type ends here, including null, since instanceof is false for
            // null.
            throw new IllegalArgumentException("unknown handler " + type);
        }
    }

    public boolean removeHandler(String loggerName, String handlerName) {
        Logger logger = JeusLogger.getLogger(loggerName);
        for (Handler handler : logger.getHandlers()) {
            // Only JeusHandler instances have names to match. The first match is removed, closed
            // and the loop stops, so a second handler of the same name stays attached.
            if (handler instanceof JeusHandler && handlerName.equals(((JeusHandler) handler).getName())) {
                logger.removeHandler(handler);
                handler.close();
                return true;
            }
        }
        return false;
    }
}
