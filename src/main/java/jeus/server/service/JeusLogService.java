/*
 * Exposes the server's logger tree as a JMX managed object, so that remote consoles can read and
 * change logger levels, handlers and the use-parent-handlers flag at runtime. Most operations
 * first build a resource permission named after the logger, with the "control" action, and check
 * it before touching the logger. That name is the shared permissionNamePrefix plus the logger
 * name, and the prefix is only set in initPermissionName, so that method must run before any
 * operation. Reads walk the logger hierarchy and turn live Handler objects into JAXB binding
 * types. Writes either change the live loggers directly or hand a binding type to
 * JeusLoggerConfiguration.
 */
package jeus.server.service;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.xml.bind.JAXBException;

import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.security.resource.ResourcePermission;
import jeus.security.util.LoginUtil;
import jeus.security.util.PermissionMaker;
import jeus.util.JeusRuntimeException;
import jeus.util.logging.AccessLogger;
import jeus.util.logging.ConsoleHandler;
import jeus.util.logging.FileHandler;
import jeus.util.logging.FileHandlerView;
import jeus.util.logging.JeusHandler;
import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;
import jeus.util.logging.JeusLoggerConfiguration;
import jeus.util.logging.SimpleFormatter;
import jeus.util.logging.SmtpHandler;
import jeus.util.logging.SocketHandler;
import jeus.xml.binding.jeusDD.HandlerType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.SystemLoggingType;
import jeus.xml.binding.util.JeusBinding;

/**
 * One instance is registered per server under the J2EE type "JeusService". The
 * permissionNamePrefix field is its only instance state, and every logger operation reads it.
 */
public class JeusLogService extends J2EEManagedObjectSupport implements JeusLogServiceMBean {
    public static final String J2EE_TYPE         = "JeusService";
    public static final String JEUS_TYPE         = "JeusLogService";
    /**
     * Keys used for the parent's entries when the object name is built; createMBean passes this
     * array to the support class.
     */
    protected static String[]  parentKeyMap      = {"JeusManager", "J2EEServer"};
    private String             permissionNamePrefix;

    /**
     * Factory used when the server registers its MBeans. It creates a fresh instance and delegates
     * naming and registration to the inherited createMBean, which throws
     * InstanceAlreadyExistsException if that name is already registered.
     */
    public static J2EEManagedObject createMBean(String srvName, ObjectName parent, Object server)
            throws InstanceAlreadyExistsException {
        JeusLogService mo = new JeusLogService();
        return mo.createMBean(srvName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
    }

    /** The log service of the node itself is named with J2EEServer=null, as the consoles look for it. */
    protected void setAdditionalNameProperties(Hashtable prop) {
        // An explicit server key is kept as is; only a missing one is filled with the literal
        // string "null".
        if (!prop.containsKey(JMXUtility.SERVER)) {
            prop.put(JMXUtility.SERVER, "null");
        }
    }

    /**
     * Derives both names from the parent MBean's permission name, fetched through a proxy. For
     * example, a parent permission name of "P" yields the returned name "P.logger" and the prefix
     * "P.logger.". With that prefix, logger "jeus.web" is checked against "P.logger.jeus.web".
     */
    protected String initPermissionName() {
        J2EEManagedObjectMBean module = JMXUtility
                .getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
        this.permissionNamePrefix = module.getPermissionName() + ".logger.";
        return module.getPermissionName() + ".logger";
    }

    /**
     * Returns the effective level as a string, or null when neither the logger nor any ancestor
     * has a level set.
     */
    public String getLogLevel(String loggerName) {
        ResourcePermission permission = PermissionMaker
                .makeResourcePermission(permissionNamePrefix + loggerName, "control");
        LoginUtil.checkPermissionWithRuntimeException(permission);
        String strLevel = null;
        Logger logger = JeusLogger.getLogger(loggerName);
        if (logger == null) {
            throw new RuntimeException(" Logger[" + loggerName + "] dose not exist");
        }
        Level level;
        level = logger.getLevel();

        // without an own level, the nearest ancestor's level applies
        boolean foundParentLevel = false;

        // Example: "jeus.web" has no level and its parent "jeus" has INFO, so the loop stops at
        // "jeus" and "INFO" is returned. Reaching a null parent ends the loop with level still
        // null.
        if (level == null) {
            while (!foundParentLevel) {
                logger = logger.getParent();
                if (logger == null) {
                    break;
                }

                level = logger.getLevel();
                if (level != null) {
                    foundParentLevel = true;
                }
            }
        }

        if (level != null)
            strLevel = level.toString();

        return strLevel;
    }

    /**
     * The level string is parsed by JeusLevel before any logger is touched, so a bad level string
     * fails before children are reset.
     */
    public void setLogLevel(String loggerName, String level, boolean forcedChildset) {
        ResourcePermission permission = PermissionMaker
                .makeResourcePermission(permissionNamePrefix + loggerName, "control");
        LoginUtil.checkPermissionWithRuntimeException(permission);
        Level logLevel = JeusLevel.parse(level);
        // Each child logger returned by getChilden gets resetLevelSetting before the new level is
        // applied to the named logger, so this order is kept.
        if (forcedChildset) {
            JeusLogger[] loggers = JeusLogger.getChilden(loggerName);
            for (int i = 0; i < loggers.length; i++) {
                JeusLogger jeusLogger = loggers[i];
                jeusLogger.resetLevelSetting();
            }
        }
        JeusLogger.getLogger(loggerName).setLevel(logLevel);
    }

    /**
     * Loads a handler class by name and attaches it to the logger. The class must be loadable and
     * have a public no-argument constructor. Reflection failures propagate as the declared
     * Exception before the logger is changed.
     */
    public void setLogHandler(String loggerName, String handlerName, boolean append) throws Exception {
        ResourcePermission permission = PermissionMaker
                .makeResourcePermission(permissionNamePrefix + loggerName, "control");
        LoginUtil.checkPermissionWithRuntimeException(permission);
        Handler handler = (Handler) (Class.forName(handlerName).newInstance());
        // The formatter is set before the handler is attached, so the first record it sees is
        // already formatted by SimpleFormatter.
        handler.setFormatter(new SimpleFormatter(Collections.emptyMap()));
        Logger logger = JeusLogger.getLogger(loggerName);
        // With append false the new handler replaces every existing one; with append true it is
        // added beside them.
        if (!append) {
            Handler[] handlers = logger.getHandlers();
            for (int i = 0; i < handlers.length; i++) {
                // handlers are only detached from the logger, not closed
                logger.removeHandler(handlers[i]);
            }
        }
        logger.addHandler(handler);
    }

    /**
     * Unlike the sibling methods, this builds the permission with the ResourcePermission
     * constructor; the name and the "control" action are the same.
     */
    public boolean getUseParentHandlers(String loggerName) {
        ResourcePermission permission = new ResourcePermission(permissionNamePrefix + loggerName, "control");
        LoginUtil.checkPermissionWithRuntimeException(permission);
        Logger logger = JeusLogger.getLogger(loggerName);
        if (logger == null) {
            throw new RuntimeException(" Logger[" + loggerName + "] dose not exist");
        }
        return logger.getUseParentHandlers();
    }

    public void setUseParentHandlers(String loggerName, boolean useParentHandlers) {
        ResourcePermission permission = new ResourcePermission(permissionNamePrefix + loggerName, "control");
        LoginUtil.checkPermissionWithRuntimeException(permission);
        JeusLogger.getLogger(loggerName).setUseParentHandlers(useParentHandlers);
    }

    /**
     * Builds a JAXB snapshot of one logger: its own level, filter class, useParentHandlers flag
     * and handlers. When the flag is set, it also gathers the handlers of its dotted-name
     * ancestors into the binding's info map.
     */
    public SystemLoggingType getSystemLogging(String loggerName) throws JAXBException, UnsupportedEncodingException {
        ResourcePermission permission = PermissionMaker
                .makeResourcePermission(permissionNamePrefix + loggerName, "control");
        LoginUtil.checkPermissionWithRuntimeException(permission);
        ObjectFactory obj = new ObjectFactory();
        SystemLoggingType systemLogging = obj.createSystemLoggingType();

        Logger logger = JeusLogger.getLogger(loggerName);
        // A logger without its own level leaves the level element unset rather than reporting an
        // inherited one.
        if (logger.getLevel() != null) {
            systemLogging.setLevel(logger.getLevel().toString());
        }

        if (logger.getFilter() != null) {
            systemLogging.setFilterClass(logger.getFilter().getClass().getName());
        }

        boolean useParentHandlers = logger.getUseParentHandlers();
        systemLogging.setUseParentHandlers(useParentHandlers);

        Handler[] handlers = logger.getHandlers();
        // The handler element is only created when the logger has at least one handler, so a
        // logger without handlers yields no empty handler element.
        if (handlers != null && handlers.length > 0) {
            HandlerType handlerType = obj.createHandlerType();
            systemLogging.setHandler(handlerType);
            List handlerList = handlerType.getConsoleHandlerOrFileHandlerOrSmtpHandler();
            createHandlerType(handlers, obj, handlerList);
        }

        // collect the handlers of the ancestor loggers, keyed by the ancestor's name
        if (useParentHandlers) {
            // The cast requires the generated SystemLoggingType to be a JeusBinding; its info map
            // carries the ancestor handlers outside the schema-defined fields.
            JeusBinding binding = (JeusBinding) systemLogging;
            // Walks ancestor names by cutting at each dot after position 1. For "jeus.web.session"
            // this visits "jeus" (dot at 4) and then "jeus.web" (dot at 8), then breaks. Neither
            // the logger itself nor the root is visited.
            for (int ix = 1;;) {
                int ix2 = loggerName.indexOf(".", ix);
                if (ix2 < 0) break;

                String pname = loggerName.substring(0, ix2);
                // Ancestors are fetched with the JDK Logger.getLogger, by name only, not through
                // the logger's parent links.
                Logger parentLogger = Logger.getLogger(pname);
                if (!parentLogger.getUseParentHandlers()) {
                    // this ancestor does not forward to its own parents,
                    // so the handlers collected from above it do not apply.
                    binding.getInfoMap().clear();
                }
                // After a clear, the current ancestor's own handlers are still added, so the map
                // then starts from the nearest ancestor that does not forward. Ancestors without
                // handlers put no entry.
                Handler[] parentHandlers = parentLogger.getHandlers();
                if (parentHandlers != null && parentHandlers.length > 0) {
                    HandlerType handlerType = obj.createHandlerType();
                    List handlerList = handlerType.getConsoleHandlerOrFileHandlerOrSmtpHandler();
                    createHandlerType(parentHandlers, obj, handlerList);
                    binding.getInfoMap().put(pname, handlerType);
                }
                ix = ix2 + 1;
            }
        }

        return systemLogging;
    }

    /**
     * Copies each live handler into the matching JAXB handler element and appends it to
     * handlerList in the same order. Every handler is cast to JeusHandler first, so a handler of
     * another class raises ClassCastException. A JeusHandler that matches none of the five
     * branches adds nothing.
     */
    private void createHandlerType(Handler[] handlers, ObjectFactory obj, List handlerList) throws JAXBException {
        for (int i = 0; i < handlers.length; i++) {
            JeusHandler handler = (JeusHandler) handlers[i];
            if (handler instanceof ConsoleHandler) {
                ConsoleHandler consoleObject = (ConsoleHandler) handler;
                HandlerType.ConsoleHandler consoleHandler = obj.createHandlerTypeConsoleHandler();
                consoleHandler.setName(consoleObject.getName());
                // getLevel().toString() requires each handler to have a level set; this holds for
                // every branch except the user-handler one.
                consoleHandler.setLevel(consoleObject.getLevel().toString());
                consoleHandler.setEncoding(consoleObject.getEncoding());
                if (consoleObject.getFilter() != null) {
                    consoleHandler.setFilterClass(consoleObject.getFilter().getClass().getName());
                }
                handlerList.add(consoleHandler);
            } else if (handler instanceof FileHandler) {
                FileHandler fileObject = (FileHandler) handler;
                HandlerType.FileHandler fileHandler = obj.createHandlerTypeFileHandler();
                fileHandler.setName(fileObject.getName());
                fileHandler.setLevel(fileObject.getLevel().toString());
                fileHandler.setEncoding(fileObject.getEncoding());
                if (fileObject.getFilter() != null) {
                    fileHandler.setFilterClass(fileObject.getFilter().getClass().getName());
                }
                // The stored file name is derived by JeusLoggerConfiguration from the handler's
                // file pattern together with its validDay and validHour values.
                String fileName = JeusLoggerConfiguration
                        .detachTimePattern(fileObject.getValidDay(), fileObject.getFilePattern(),
                                fileObject.getValidHour());
                fileHandler.setFileName(fileName);
                // Zero or negative validDay and validHour are left unset in the element, so only
                // positive rotation values are written out.
                if (fileObject.getValidDay() > 0)
                    fileHandler.setValidDay(fileObject.getValidDay());
                if (fileObject.getValidHour() > 0)
                    fileHandler.setValidHour(fileObject.getValidHour());
                fileHandler.setBufferSize(fileObject.getBufferSize());
                fileHandler.setAppend(fileObject.isAppend());
                handlerList.add(fileHandler);
            } else if (handler instanceof SmtpHandler) {
                SmtpHandler smtpObject = (SmtpHandler) handler;
                HandlerType.SmtpHandler smtpHandler = obj.createHandlerTypeSmtpHandler();
                smtpHandler.setName(smtpObject.getName());
                smtpHandler.setLevel(smtpObject.getLevel().toString());
                smtpHandler.setEncoding(smtpObject.getEncoding());
                if (smtpObject.getFilter() != null) {
                    smtpHandler.setFilterClass(smtpObject.getFilter().getClass().getName());
                }
                handlerList.add(smtpHandler);
            } else if (handler instanceof SocketHandler) {
                SocketHandler socketObject = (SocketHandler) handler;
                HandlerType.SocketHandler socketHandler = obj.createHandlerTypeSocketHandler();
                socketHandler.setName(socketObject.getName());
                socketHandler.setLevel(socketObject.getLevel().toString());
                socketHandler.setEncoding(socketObject.getEncoding());
                if (socketObject.getFilter() != null) {
                    socketHandler.setFilterClass(socketObject.getFilter().getClass().getName());
                }
                handlerList.add(socketHandler);
            } else if (handler instanceof HandlerType.UserHandler) {
                HandlerType.UserHandler userObject = (HandlerType.UserHandler) handler;
                HandlerType.UserHandler userHandler = obj.createHandlerTypeUserHandler();
                userHandler.setName(userObject.getName());
                userHandler.setLevel(userObject.getLevel());
                userHandler.setEncoding(userObject.getEncoding());
                userHandler.setFilterClass(userObject.getFilterClass());
                userHandler.setFormatterClass(userObject.getFormatterClass());
                handlerList.add(userHandler);
            }
        }
    }

    /**
     * Lists the names of the handlers attached directly to this logger, in the logger's order.
     * Inherited handlers are excluded, and every handler must be a JeusHandler for the cast.
     */
    public String[] getHandlerList(String loggerName) {
        ResourcePermission permission = PermissionMaker
                .makeResourcePermission(permissionNamePrefix + loggerName, "control");
        LoginUtil.checkPermissionWithRuntimeException(permission);
        ArrayList list = new ArrayList();
        Handler[] handers = JeusLogger.getLogger(loggerName).getHandlers();
        for (int i = 0; i < handers.length; i++) {
            JeusHandler handler = (JeusHandler) handers[i];
            list.add(handler.getName());
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * Returns the names of the handlers the logger writes to, including those inherited from its parents.
     */
    public String[] getFinalHandlerList(String loggerName) {
        ResourcePermission permission = PermissionMaker
                .makeResourcePermission(permissionNamePrefix + loggerName, "control");
        LoginUtil.checkPermissionWithRuntimeException(permission);
        ArrayList list = new ArrayList();
        Logger logger = JeusLogger.getLogger(loggerName);
        Handler[] handers = logger.getHandlers();
        for (int i = 0; i < handers.length; i++) {
            JeusHandler handler = (JeusHandler) handers[i];
            list.add(handler.getName());
        }
        // Climbs while the current logger forwards to its parent. A parent whose flag is false
        // still has its own handlers added, and then the climb stops. Example: "a.b" forwards and
        // "a" does not, so the result holds the handlers of "a.b" and then those of "a".
        while (logger.getUseParentHandlers() && logger.getParent() != null) {
            logger = logger.getParent();
            handers = logger.getHandlers();
            // The root logger may hold a JDK handler, which has no JEUS name and is skipped.
            for (int i = 0; i < handers.length; i++) {
                if (handers[i] instanceof JeusHandler)
                    list.add(((JeusHandler) handers[i]).getName());
            }
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * Same climb as getFinalHandlerList, but it keeps only FileHandler instances and wraps each in
     * a view.
     */
    public FileHandlerView[] getFinalFileHandlerList(String loggerName) {
        ResourcePermission permission = PermissionMaker
                .makeResourcePermission(permissionNamePrefix + loggerName, "control");
        LoginUtil.checkPermissionWithRuntimeException(permission);
        ArrayList list = new ArrayList();
        Logger logger = JeusLogger.getLogger(loggerName);
        Handler[] handers = logger.getHandlers();
        for (int i = 0; i < handers.length; i++) {
            JeusHandler handler = (JeusHandler) handers[i];
            if (handler instanceof FileHandler) {
                list.add(new FileHandlerView((FileHandler) handler, loggerName));
            }
        }
        while (logger.getUseParentHandlers() && logger.getParent() != null) {
            logger = logger.getParent();
            // loggerName is reused, so each view records the logger that actually owns the
            // handler, not the logger first asked for.
            loggerName = logger.getName();
            handers = logger.getHandlers();
            for (int i = 0; i < handers.length; i++) {
                Handler handler = handers[i];
                if (handler instanceof FileHandler) {
                    list.add(new FileHandlerView((FileHandler) handler, loggerName));
                }
            }
        }
        return (FileHandlerView[]) list.toArray(new FileHandlerView[list.size()]);
    }

    /**
     * Attaches a new file handler built from the binding type, the directory and the file name,
     * with a new SimpleFormatter. Construction and validation happen inside
     * JeusLoggerConfiguration, and its failures propagate.
     */
    public void addFileHanlder(String loggerName, HandlerType.FileHandler handler, String directory, String fileName)
            throws Exception {
        ResourcePermission permission = PermissionMaker
                .makeResourcePermission(permissionNamePrefix + loggerName, "control");
        LoginUtil.checkPermissionWithRuntimeException(permission);
        // The cast requires JeusLogger.getLogger to return a JeusLogger for this name.
        JeusLoggerConfiguration
                .addFileHandler((JeusLogger) JeusLogger.getLogger(loggerName), handler, directory, fileName,
                        new SimpleFormatter());
    }

    public void addConsoleHandler(String loggerName, HandlerType.ConsoleHandler handler) throws Exception {
        ResourcePermission permission = PermissionMaker
                .makeResourcePermission(permissionNamePrefix + loggerName, "control");
        LoginUtil.checkPermissionWithRuntimeException(permission);
        JeusLoggerConfiguration
                .addConsoleHandler((JeusLogger) JeusLogger.getLogger(loggerName), handler, new SimpleFormatter());
    }

    /**
     * No formatter is passed here, unlike the file and console variants; the user handler's own
     * settings are forwarded as given.
     */
    public void addUserHandler(String loggerName, HandlerType.UserHandler handler) throws Exception {
        ResourcePermission permission = PermissionMaker
                .makeResourcePermission(permissionNamePrefix + loggerName, "control");
        LoginUtil.checkPermissionWithRuntimeException(permission);
        JeusLoggerConfiguration.addUserHandler((JeusLogger) JeusLogger.getLogger(loggerName), handler);
    }

    /**
     * Finds the live handler by the name carried in handlerType and reconfigures it in place,
     * using the new directory and file name. If no handler on this logger has that name,
     * getHandler throws JeusRuntimeException.
     */
    public void updateFileHanlder(String loggerName, HandlerType.FileHandler handlerType, String directory,
            String fileName) throws Exception {
        ResourcePermission permission = PermissionMaker
                .makeResourcePermission(permissionNamePrefix + loggerName, "control");
        LoginUtil.checkPermissionWithRuntimeException(permission);
        Logger logger = JeusLogger.getLogger(loggerName);
        Handler handler = getHandler(logger, handlerType.getName());
        if (handler != null) {
            JeusLoggerConfiguration
                    .setFileHandler(handlerType, directory, fileName, handler, new SimpleFormatter());
        }
    }

    /**
     * Reconfigures an existing console handler in place, matched by handlerType's name, and gives
     * it a new SimpleFormatter.
     */
    public void updateConsoleHandler(String loggerName, HandlerType.ConsoleHandler handlerType) throws Exception {
        ResourcePermission permission = PermissionMaker
                .makeResourcePermission(permissionNamePrefix + loggerName, "control");
        LoginUtil.checkPermissionWithRuntimeException(permission);
        Logger logger = JeusLogger.getLogger(loggerName);
        Handler handler = getHandler(logger, handlerType.getName());
        if (handler != null) {
            JeusLoggerConfiguration.setConsoleHandler(handlerType, handler, new SimpleFormatter());
        }
    }

    public void updateUserHandler(String loggerName, HandlerType.UserHandler handlerType) throws Exception {
        ResourcePermission permission = PermissionMaker
                .makeResourcePermission(permissionNamePrefix + loggerName, "control");
        LoginUtil.checkPermissionWithRuntimeException(permission);
        Logger logger = JeusLogger.getLogger(loggerName);
        Handler handler = getHandler(logger, handlerType.getName());
        if (handler != null) {
            JeusLoggerConfiguration.setUserHandler(handlerType, handler);
        }
    }

    /**
     * Same lookup-and-reconfigure pattern for SMTP handlers, with the permission built by the
     * ResourcePermission constructor.
     */
    public void updateSmtpHandler(String loggerName, HandlerType.SmtpHandler handlerType) throws Exception {
        ResourcePermission permission = new ResourcePermission(permissionNamePrefix + loggerName, "control");
        LoginUtil.checkPermissionWithRuntimeException(permission);
        Logger logger = JeusLogger.getLogger(loggerName);
        Handler handler = getHandler(logger, handlerType.getName());
        if (handler != null) {
            JeusLoggerConfiguration.setSmtpHandler(handlerType, handler, new SimpleFormatter());
        }
    }

    /**
     * Same lookup-and-reconfigure pattern for socket handlers, with the permission built by the
     * ResourcePermission constructor.
     */
    public void updateSocketHandler(String loggerName, HandlerType.SocketHandler handlerType) throws Exception {
        ResourcePermission permission = new ResourcePermission(permissionNamePrefix + loggerName, "control");
        LoginUtil.checkPermissionWithRuntimeException(permission);
        Logger logger = JeusLogger.getLogger(loggerName);
        Handler handler = getHandler(logger, handlerType.getName());
        if (handler != null) {
            JeusLoggerConfiguration.setSocketHandler(handlerType, handler, new SimpleFormatter());
        }
    }

    /**
     * Detaches the handler whose name equals handlerId and returns true. A name not attached to
     * this logger comes back as a JeusRuntimeException from getHandler.
     */
    public boolean removeHandler(String loggerName, String handlerId) {
        ResourcePermission permission = PermissionMaker
                .makeResourcePermission(permissionNamePrefix + loggerName, "control");
        LoginUtil.checkPermissionWithRuntimeException(permission);
        //삭제할 핸들러를 구함.
        Logger logger = JeusLogger.getLogger(loggerName);
        Handler handler = getHandler(logger, handlerId);
        if (handler != null) {
            // The handler is only detached here, not closed.
            logger.removeHandler(handler);
            return true;
        }
        return false;
    }

    public void setHandlerLevel(String loggerName, String handlerId, String level) {
        ResourcePermission permission = PermissionMaker
                .makeResourcePermission(permissionNamePrefix + loggerName, "control");
        LoginUtil.checkPermissionWithRuntimeException(permission);
        Logger logger = JeusLogger.getLogger(loggerName);
        Handler handler = getHandler(logger, handlerId);
        if (handler != null) {
            // The level string is parsed only after the handler has been found, so an unknown
            // handler is reported before a bad level is.
            Level logLevel = JeusLevel.parse(level);
            handler.setLevel(logLevel);
        } else {
            throw new JeusRuntimeException(
                    "There is no handler for the name " + handlerId + " in the logger " + loggerName);
        }
    }

    public String[] getLoggerList() {
        return JeusLogger.getLoggerNames();
    }

    /**
     * Applies a whole SystemLoggingType to the logger through
     * JeusLoggerConfiguration.configLogger; whatever that call throws propagates unchanged.
     */
    public void configureLogger(String loggerName, SystemLoggingType loggingType) throws Throwable,
            IllegalAccessException {
        ResourcePermission permission = PermissionMaker
                .makeResourcePermission(permissionNamePrefix + loggerName, "control");
        LoginUtil.checkPermissionWithRuntimeException(permission);
        JeusLogger logger = (JeusLogger) JeusLogger.getLogger(loggerName);
        JeusLoggerConfiguration.configLogger(logger, loggingType);
    }

    /**
     * Reports the handler's own level; the handler must have a non-null level, or toString fails.
     */
    public String getHandlerLevel(String loggerName, String handlerId) {
        ResourcePermission permission = PermissionMaker
                .makeResourcePermission(permissionNamePrefix + loggerName, "control");
        LoginUtil.checkPermissionWithRuntimeException(permission);
        Logger logger = JeusLogger.getLogger(loggerName);
        Handler handler = getHandler(logger, handlerId);
        return handler.getLevel().toString();
    }

    public boolean isUseParentHandler(String loggerName) {
        ResourcePermission permission = PermissionMaker
                .makeResourcePermission(permissionNamePrefix + loggerName, "control");
        LoginUtil.checkPermissionWithRuntimeException(permission);
        Logger logger = JeusLogger.getLogger(loggerName);
        return logger.getUseParentHandlers();
    }

    /**
     * Returns the parent's name, or null when the logger has no parent.
     */
    public String getParentLogger(String loggerName) {
        ResourcePermission permission = PermissionMaker
                .makeResourcePermission(permissionNamePrefix + loggerName, "control");
        LoginUtil.checkPermissionWithRuntimeException(permission);
        Logger logger = JeusLogger.getLogger(loggerName);
        if (logger.getParent() != null) {
            return logger.getParent().getName();
        }
        return null;
    }

    /**
     * The named handler must be a FileHandler; any other handler type fails the cast with
     * ClassCastException.
     */
    public String getFileHandlerPattern(String loggerName, String fileHandlerName) {
        ResourcePermission permission = PermissionMaker
                .makeResourcePermission(permissionNamePrefix + loggerName, "control");
        LoginUtil.checkPermissionWithRuntimeException(permission);
        Logger logger = JeusLogger.getLogger(loggerName);
        FileHandler handler = (FileHandler) getHandler(logger, fileHandlerName);
        return handler.getFilePattern();
    }

    public String getHandlerClassName(String loggerName, String handlerId) {
        ResourcePermission permission = PermissionMaker
                .makeResourcePermission(permissionNamePrefix + loggerName, "control");
        LoginUtil.checkPermissionWithRuntimeException(permission);
        Logger logger = JeusLogger.getLogger(loggerName);
        Handler handler = getHandler(logger, handlerId);
        return handler.getClass().getName();
    }

    /**
     * Reports the formatter class of a file handler; as with getFileHandlerPattern, the named
     * handler must be a FileHandler.
     */
    public String getFormatterClassName(String loggerName, String fileHandlerName) {
        ResourcePermission permission = PermissionMaker
                .makeResourcePermission(permissionNamePrefix + loggerName, "control");
        LoginUtil.checkPermissionWithRuntimeException(permission);
        Logger logger = JeusLogger.getLogger(loggerName);
        FileHandler handler = (FileHandler) getHandler(logger, fileHandlerName);
        return handler.getFormatter().getClass().getName();
    }

    /**
     * Switches web access logging by level alone: enabled uses INFO, and disabled uses SEVERE so
     * only severe records pass. A null group targets "jeus.webaccess"; group "g1" targets
     * "jeus.webaccess.g1", and the permission is built from that same name.
     */
    public void setAccessLoggerEnable(String contextGroupName, boolean isEnabled) {
        String accessLoggerName = "jeus.webaccess";
        if (contextGroupName != null) {
            accessLoggerName += ("." + contextGroupName);
        }
        ResourcePermission permission = PermissionMaker
                .makeResourcePermission(permissionNamePrefix + accessLoggerName, "control");
        LoginUtil.checkPermissionWithRuntimeException(permission);
        // The logger comes from AccessLogger rather than JeusLogger and must be a JeusLogger for
        // the cast.
        JeusLogger logger = (JeusLogger) AccessLogger.getLogger(accessLoggerName);
        if (isEnabled) {
            logger.setLevel(Level.INFO);
        } else {
            logger.setLevel(Level.SEVERE);
        }
    }

    /**
     * Linear scan that returns the first handler whose name equals handlerName exactly. Every
     * handler on the logger must be a JeusHandler, and when none matches it throws
     * JeusRuntimeException naming the handler and the logger.
     */
    private Handler getHandler(Logger logger, String handlerName) {
        Handler[] handers = logger.getHandlers();
        for (int i = 0; i < handers.length; i++) {
            Handler handler = handers[i];
            if (((JeusHandler) handler).getName().equals(handlerName)) {
                return handler;
            }
        }
        throw new JeusRuntimeException(
                "There is no handler for the name " + handlerName + " in the logger " + logger.getName());
    }

    /**
     * check whether the log is configurable
     */
    public boolean isConfigurable(String loggerName) {
        // "jeus" counts as configurable regardless of the configured set. Any other name must
        // appear in JeusLogger.getConfigurableLoggers exactly, with no prefix or ancestor
        // matching.
        if (loggerName.equals("jeus")) {
            return true;
        }

        HashSet configurableLoggers = JeusLogger.getConfigurableLoggers();
        Iterator itr = configurableLoggers.iterator();
        while (itr.hasNext()) {
            String confLoggerName = (String) itr.next();
            if (confLoggerName.equals(loggerName)) {
                return true;
            }
        }
        return false;
    }
}
