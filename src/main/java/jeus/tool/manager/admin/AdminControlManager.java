/*
 * Runs administrative control commands (boot, down, start, reload, enable and the like) against
 * nodes, engines, modules, connection pools and connectors shown in the manager tool's tree.
 * getControlList picks the commands offered for a tree entry from its context type and domain.
 * invoke checks access to a remote node and then starts an InvokeThread. That thread, holding the
 * manager's lock, clears the shared result fields, calls runInvocation to dispatch on the context
 * type, and queues the redraw callback and a result dialog on the Swing event thread unless the
 * user cancelled a dialog. Handlers report through the shared message and detail fields rather
 * than through return values.
 */
package jeus.tool.manager.admin;

import java.security.Principal;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import jeus.jdbc.datasource.DBDSBindInfo;
import jeus.security.JeusSecurityManager;
import jeus.security.acl.Resource;
import jeus.server.JeusServerSecurityException;
import jeus.server.NodeControllerStub;
import jeus.tool.common.ConfigDialog;
import jeus.tool.common.TableRowInputDialog;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.manager.WIOContext;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.admindb.ConfigContainerDB;
import jeus.tool.manager.adminui.DataSourcePanel;
import jeus.tool.manager.common.AnyMessageShowDialog;
import jeus.tool.manager.common.LoginDialog;
import jeus.tool.manager.monitor.EJBEngineMonitor;
import jeus.tool.manager.monitor.EngineContainerMonitor;
import jeus.tool.manager.monitor.HowToGet;
import jeus.tool.manager.monitor.WEBEngineMonitor;
import jeus.tool.manager.monitor.WIOMonitorManager;
import jeus.tool.manager.xml.WIOCommonXMLConverter;
import jeus.tool.util.GUIUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;

/**
 * One instance carries the result state of the invocation in progress. InvokeThread locks on the
 * instance, so invocations through the same manager run one after another and cannot overwrite
 * each other's message, detail or cancel flags.
 */
public class AdminControlManager {
    /**
     * Command names shown in the menus. The handlers test a command against these same constants.
     */
    public static String BOOT = "boot";
    public static String DOWN = "down";
    public static String EXIT = "exit";
    public static String BIND_DS = "bind datasource";

    public static String START = "start";
    public static String RELOAD = "reload";
    public static String RESTART = "restart";
    public static String RESUME = "resume";
    public static String SUSPEND = "suspend";
    public static String UNDEPLOY = "undeploy";
    public static String TERMINATE = "terminate";

    public static String ENABLE = "enable";
    public static String DISABLE = "disable";
    public static String SHRINK = "shrink";
    public static String RESYNC = "resync";
    public static String UPDATE = "update";


    /**
     * getControlList returns these arrays directly, not copies, so writing an element changes the
     * menu for every later caller.
     */
    static String[] NODE_ADMIN_LIST = new String[]{BOOT, DOWN, EXIT, BIND_DS};
    static String[] ENGINE_GROUP_ADMIN_LIST = new String[]{DOWN};
    static String[] ENGINE_CONTAINER_ADMIN_LIST = new String[]{START, DOWN};
    static String[] EJB_ENGINE_ADMIN_LIST = new String[]{START, DOWN};
    static String[] WEB_ENGINE_ADMIN_LIST = new String[]{START, DOWN};
    static String[] JMS_ENGINE_ADMIN_LIST = new String[]{START, DOWN};
    static String[] WS_ENGINE_ADMIN_LIST = new String[]{START, DOWN};
    static String[] EJB_MODULE_ADMIN_LIST = new String[]{RELOAD, RESUME, SUSPEND, UNDEPLOY};
    static String[] WEB_CONTEXT_GROUP_ADMIN_LIST = new String[]{RELOAD, RESTART, RESUME, SUSPEND, TERMINATE};
    static String[] WEB_CONTEXT_ADMIN_LIST = new String[]{RELOAD, RESTART, RESUME, SUSPEND, TERMINATE, UNDEPLOY};
    static String[] WEB_SERVLET_ADMIN_LIST = new String[]{RELOAD, RESTART, RESUME, SUSPEND, TERMINATE};
    /**
     * UPDATE appears only in this list. cpjInvoke treats it specially by asking for a user and
     * password instead of calling controlCP.
     */
    static String[] DB_J_ADMIN_LIST = new String[]{ENABLE, DISABLE, SHRINK, RESYNC, UPDATE};
    static String[] CM_ADMIN_LIST = new String[]{ENABLE, DISABLE, SHRINK, RESYNC};

    /**
     * Splash image shown while a node controller call or the datasource bind is running. It is
     * loaded from the classpath once for each manager.
     */
    ImageIcon PROGRESS_ICON = new ImageIcon(this.getClass().getResource("/jeus/tool/manager/image/boot.gif"));

    /**
     * Result text and localized error detail written by the handlers and read by InvokeThread for
     * the result dialog. detail is set only when a JeusException is caught, so for other failures
     * it keeps the null that InvokeThread set.
     */
    String message = "";
    String detail = "";

    boolean result = true;

    /**
     * Supplies config container 12, which backs the datasource panel built in the constructor.
     */
    ConfigContainerDB schemaRepository = new ConfigContainerDB();

    DataSourcePanel dsPane = null;
    ConfigDialog dsdlg = null;
    /**
     * Set when the user dismisses the datasource bind dialog or the DB update dialog. InvokeThread
     * resets both before each run and skips the redraw and result dialog if either one is set
     * afterwards.
     */
    boolean bindDSCanceled = false;
    boolean dbUpdateCanceled = false;

    /**
     * Builds the datasource panel and dialog once; invokeBindDS reuses them on every bind. Any
     * exception is swallowed so the manager can still be created, and dsPane is then reset to
     * null.
     */
    public AdminControlManager() {
        try {
            dsPane = new DataSourcePanel(schemaRepository.getConfigContainer(12));
            dsdlg = new ConfigDialog(dsPane);
        } catch (Exception e) {
            dsPane = null;
        }
    }

    /**
     * Returns null when the domain is not "domain_admin" or the type has no commands: a
     * CONTEXT_TYPE_DB_CONN_POOL_W pool, an EJB bean, or an unlisted type. Callers must handle
     * null. For example, a web context yields six commands, one more than a web context group
     * (UNDEPLOY).
     */
    public static String[] getControlList(WIOContext context) {
        if (context.getDomain() != null &&
                context.getDomain() == "domain_admin") {
            if (context.getType() == WIOParameters.CONTEXT_TYPE_NODE) {
                return NODE_ADMIN_LIST;
            }
            if (context.getType() == WIOParameters.CONTEXT_TYPE_ENGINE_GROUP) {
                return ENGINE_GROUP_ADMIN_LIST;
            }
            if (context.getType() == WIOParameters.CONTEXT_TYPE_ENGINE_CONTAINER) {
                return ENGINE_CONTAINER_ADMIN_LIST;
            }
            if (context.getType() == WIOParameters.CONTEXT_TYPE_EJB_ENGINE) {
                return EJB_ENGINE_ADMIN_LIST;
            }
            if (context.getType() == WIOParameters.CONTEXT_TYPE_WEB_ENGINE) {
                return WEB_ENGINE_ADMIN_LIST;
            }
            if (context.getType() == WIOParameters.CONTEXT_TYPE_JMS_ENGINE) {
                return JMS_ENGINE_ADMIN_LIST;
            }
            if (context.getType() == WIOParameters.CONTEXT_TYPE_WS_ENGINE) {
                return WS_ENGINE_ADMIN_LIST;
            }
            if (context.getType() == WIOParameters.CONTEXT_TYPE_DB_CONN_POOL_J) {
                return DB_J_ADMIN_LIST;
            }
            if (context.getType() == WIOParameters.CONTEXT_TYPE_DB_CONN_POOL_W) {
                return null;
            }
            if (context.getType() == WIOParameters.CONTEXT_TYPE_CONNECTOR_INFO) {
                return CM_ADMIN_LIST;
            }
            if (context.getType() == WIOParameters.CONTEXT_TYPE_EJB_MODULE) {
                return EJB_MODULE_ADMIN_LIST;
            }
            if (context.getType() == WIOParameters.CONTEXT_TYPE_EJB_BEAN) {
                return null;
            }
            if (context.getType() == WIOParameters.CONTEXT_TYPE_WEB_CONTEXT_GROUP) {
                return WEB_CONTEXT_GROUP_ADMIN_LIST;
            }
            if (context.getType() == WIOParameters.CONTEXT_TYPE_WEB_CONTEXT) {
                return WEB_CONTEXT_ADMIN_LIST;
            }
            if (context.getType() == WIOParameters.CONTEXT_TYPE_WEB_SERVLET) {
                return WEB_SERVLET_ADMIN_LIST;
            }
        }
        return null;

    }

    /**
     * Returns at once, and the result appears later through a dialog. The access check is skipped
     * when the machine name is null or equals WIOParameters.HOST_NAME ignoring case. If a remote
     * node refuses access, only a message is shown and no thread is started. drawer may be null.
     */
    public void invoke(String command, WIOContext context, Runnable drawer) {
        String accessnode = context.getMachineName();
        if (accessnode != null && !accessnode.equalsIgnoreCase(WIOParameters.HOST_NAME)) {
            if (!checkIfAccessAllowed(accessnode)) {
                String msg = "You do not have access to [node:" + accessnode + "]";
                AnyMessageShowDialog.showMessage(msg, null);
                return;
            }
        }
        InvokeThread ex = new InvokeThread(this, command, context, drawer);
        ex.start();

    }


    /**
     * Installs the remote security manager for the node, takes the run-as principal, looks up that
     * principal's password and authenticates it against the node. Any exception, including a null
     * principal, yields false.
     */
    public boolean checkIfAccessAllowed(String accessnode) {
        boolean isok = false;
        try {
            JeusSecurityManager.installRemoteJSM(accessnode);
            Principal user = JeusSecurityManager.getRunAsPrincipal();
            String password = JeusSecurityManager.getPassword(user.getName());
            isok = JeusSecurityManager.authenticate(user.getName(), password, accessnode);

        } catch (Exception e) {
            isok = false;
        }
        return isok;
    }


    /**
     * Types with no handler here, such as CONTEXT_TYPE_DB_CONN_POOL_W or CONTEXT_TYPE_EJB_BEAN, do
     * nothing. message and detail then stay null, as InvokeThread set them.
     */
    public void runInvocation(String command, WIOContext context) {
        if (context.getType() == WIOParameters.CONTEXT_TYPE_NODE) {
            nodeInvoke(command, context);
        }
        if (context.getType() == WIOParameters.CONTEXT_TYPE_ENGINE_GROUP) {
            engineGroupInvoke(command, context);
        }
        if (context.getType() == WIOParameters.CONTEXT_TYPE_ENGINE_CONTAINER) {
            engineContainerInvoke(command, context);
        }
        if (context.getType() == WIOParameters.CONTEXT_TYPE_EJB_ENGINE) {
            engineInvoke(command, context);
        }
        if (context.getType() == WIOParameters.CONTEXT_TYPE_WEB_ENGINE) {
            engineInvoke(command, context);
        }
        if (context.getType() == WIOParameters.CONTEXT_TYPE_JMS_ENGINE) {
            engineInvoke(command, context);
        }
        if (context.getType() == WIOParameters.CONTEXT_TYPE_WS_ENGINE) {
            engineInvoke(command, context);
        }
        if (context.getType() == WIOParameters.CONTEXT_TYPE_DB_CONN_POOL_J) {
            cpjInvoke(command, context);
        }
        if (context.getType() == WIOParameters.CONTEXT_TYPE_CONNECTOR_INFO) {
            cmInvoke(command, context);
        }
        if (context.getType() == WIOParameters.CONTEXT_TYPE_EJB_MODULE) {
            ejbModuleInvoke(command, context);
        }
        // All three web levels go to one handler. The target is identified by the HowToGet name
        // path, not by the context value alone.
        if (context.getType() == WIOParameters.CONTEXT_TYPE_WEB_CONTEXT_GROUP
                || context.getType() == WIOParameters.CONTEXT_TYPE_WEB_CONTEXT
                || context.getType() == WIOParameters.CONTEXT_TYPE_WEB_SERVLET) {
            webModuleInvoke(command, context);
        }
    }

    /**
     * Finds the engine container monitor named by the context's HowToGet and applies the command
     * to the connector named by the context value. A null HowToGet returns and leaves message
     * null. A monitor of another class throws ClassCastException, which the generic catch turns
     * into the fail message. Example: command "shrink" on "cm1" gives "shrink SUCCESS" or "shrink
     * for cm1 : fail..".
     */
    public void cmInvoke(String command, WIOContext context) {
        try {
            HowToGet htg = context.howToGet();
            if (htg == null) {
                return;
            }
            int type = htg.getMonitorType();
            String containerName = htg.getMonitorName();
            String myName = context.getValue();
            // A new WIOMonitorManager is created for each call; the monitor is looked up by the
            // type and name taken from HowToGet.
            WIOMonitorManager repository = new WIOMonitorManager();
            EngineContainerMonitor containerMonitor =
                    (EngineContainerMonitor) repository.getMonitor(type, containerName);
            containerMonitor.controlCM(command, myName);
            message = command + " SUCCESS";
        } catch (JeusException je) {
            message = command + " for " + context.getValue() + " : fail..";
            detail = ErrorMsgManager.getLocalizedString(je);
        } catch (Exception e) {
            message = command + " for " + context.getValue() + " : fail..";
        }
    }

    /**
     * Same lookup as cmInvoke, applied to a JDBC connection pool. UPDATE takes its own path that
     * asks for credentials.
     */
    public void cpjInvoke(String command, WIOContext context) {
        try {
            HowToGet htg = context.howToGet();
            if (htg == null) {
                return;
            }
            int type = htg.getMonitorType();
            String containerName = htg.getMonitorName();
            String myName = context.getValue();
            WIOMonitorManager repository = new WIOMonitorManager();
            EngineContainerMonitor containerMonitor =
                    (EngineContainerMonitor) repository.getMonitor(type, containerName);

            if (command != null && command.equals(UPDATE)) {
                Hashtable dbUpdateInfo = new Hashtable();
                String[] columnNames = new String[]{"User", "Password"};
                TableRowInputDialog dlg = new TableRowInputDialog(columnNames);
                dlg.setTitle("Update DB Info");
                dlg.showDialog();
                // Cancelling sets dbUpdateCanceled. InvokeThread then shows no result dialog, and
                // message stays null.
                if (!dlg.getOk()) {
                    dbUpdateCanceled = true;
                    return;
                }

                // Values come back in column order, so vals[0] is the user and vals[1] is the
                // password, matching the keys put into the Hashtable.
                String[] vals = dlg.getAllInputData();

                dbUpdateInfo.put("User", vals[0]);
                dbUpdateInfo.put("Password", vals[1]);
                containerMonitor.updateCP(myName, dbUpdateInfo);
            } else {
                containerMonitor.controlCP(command, myName);
            }
            message = command + " SUCCESS";
        } catch (JeusException je) {
            message = command + " for " + context.getValue() + " : fail..";
            detail = ErrorMsgManager.getLocalizedString(je);
        } catch (Exception e) {
            message = command + " for " + context.getValue() + " : fail..";
        }
    }


    /**
     * Unlike the connector, pool and EJB handlers, this one checks the boolean from execCommand:
     * false gives "<command> FAIL" even though no exception was thrown.
     */
    public void webModuleInvoke(String command, WIOContext context) {
        try {
            HowToGet htg = context.howToGet();
            if (htg == null) {
                return;
            }
            int type = htg.getMonitorType();
            String webEngineName = htg.getMonitorName();
            String[] myNames = htg.getMyNames();
            WIOMonitorManager repository = new WIOMonitorManager();
            WEBEngineMonitor webengMonitor =
                    (WEBEngineMonitor) repository.getMonitor(type, webEngineName);
            boolean val = webengMonitor.execCommand(command, myNames);
            if (val) message = command + " SUCCESS";
            else message = command + " FAIL";
        } catch (JeusException je) {
            message = command + " for " + context.getValue() + " : fail..";
            detail = ErrorMsgManager.getLocalizedString(je);
        } catch (Exception e) {
            message = command + " for " + context.getValue() + " : fail..";
        }
    }


    /**
     * The EJB module is named by the context value. SUCCESS is reported whenever execCommand
     * returns without throwing.
     */
    public void ejbModuleInvoke(String command, WIOContext context) {
        try {
            HowToGet htg = context.howToGet();
            if (htg == null) {
                return;
            }
            int type = htg.getMonitorType();
            String ejbEngineName = htg.getMonitorName();
            String myName = context.getValue();
            WIOMonitorManager repository = new WIOMonitorManager();
            EJBEngineMonitor ejbengMonitor =
                    (EJBEngineMonitor) repository.getMonitor(type, ejbEngineName);
            ejbengMonitor.execCommand(command, myName);
            message = command + " SUCCESS";
        } catch (JeusException je) {
            message = command + " for " + context.getValue() + " : fail..";
            detail = ErrorMsgManager.getLocalizedString(je);
        } catch (Exception e) {
            message = command + " for " + context.getValue() + " : fail..";
        }
    }

    /**
     * The node to connect to is the context's machine name, and the engine is the context value. A
     * null machine name returns before the splash is shown. A command other than START or DOWN
     * does nothing, but the closing hideSplashPanel still runs.
     */
    public void engineInvoke(String command, WIOContext context) {
        try {
            String nodeName = context.getMachineName();
            if (nodeName == null) {
                return;
            }
            if (command == START) {
                // The splash is shown before connectTo, so a connection failure still reaches the
                // catch blocks and the hideSplashPanel call after them.
                GUIUtil.showSplashPanel(PROGRESS_ICON);
                NodeControllerStub nodeController = new NodeControllerStub();
                nodeController.setAdminCotrol(LoginDialog.IsAdmin);
                nodeController.connectTo(nodeName);
                boolean val;
                try {
                    // The finally disconnects even when startEngine throws. The exception then
                    // reaches the outer catch, which builds the fail message.
                    val = nodeController.startEngine(context.getValue());
                } finally {
                    nodeController.disconnect();
                }
                if (val) {
                    message = "START SUCCESS";
                } else {
                    message = "START FAIL";
                }

            }
            if (command == DOWN) {
                GUIUtil.showSplashPanel(PROGRESS_ICON);
                NodeControllerStub nodeController = new NodeControllerStub();
                nodeController.setAdminCotrol(LoginDialog.IsAdmin);
                nodeController.connectTo(nodeName);
                boolean val;
                try {
                    val = nodeController.downEngine(context.getValue());
                } finally {
                    nodeController.disconnect();
                }
                // Example: downEngine returning false for engine "e1" gives "DOWN FAIL", not the
                // "DOWN for e1 : fail.." text used for exceptions.
                if (val) {
                    message = "DOWN SUCCESS";
                } else {
                    message = "DOWN FAIL";
                }
            }
        } catch (JeusException je) {
            message = command + " for " + context.getValue() + " : fail..";
            detail = ErrorMsgManager.getLocalizedString(je);
        } catch (Exception e) {
            message = command + " for " + context.getValue() + " : fail..";
        }
        GUIUtil.hideSplashPanel();
    }

    /**
     * Same connect, call and disconnect pattern as engineInvoke, but it starts or downs the engine
     * container named by the context value on the node given by the machine name.
     */
    public void engineContainerInvoke(String command, WIOContext context) {
        try {
            String nodeName = context.getMachineName();
            if (nodeName == null) {
                return;
            }
            if (command == START) {
                GUIUtil.showSplashPanel(PROGRESS_ICON);
                NodeControllerStub nodeController = new NodeControllerStub();
                nodeController.setAdminCotrol(LoginDialog.IsAdmin);
                nodeController.connectTo(nodeName);
                boolean val;
                try {
                    val = nodeController.startContainer(context.getValue());
                } finally {
                    nodeController.disconnect();
                }
                if (val) {
                    message = "START SUCCESS";
                } else {
                    message = "START FAIL";
                }

            }
            if (command == DOWN) {
                GUIUtil.showSplashPanel(PROGRESS_ICON);
                NodeControllerStub nodeController = new NodeControllerStub();
                nodeController.setAdminCotrol(LoginDialog.IsAdmin);
                nodeController.connectTo(nodeName);
                boolean val;
                try {
                    val = nodeController.downContainer(context.getValue());
                } finally {
                    nodeController.disconnect();
                }
                if (val) {
                    message = "DOWN SUCCESS";
                } else {
                    message = "DOWN FAIL";
                }
            }
        } catch (JeusException je) {
            message = command + " for " + context.getValue() + " : fail..";
            detail = ErrorMsgManager.getLocalizedString(je);
        } catch (Exception e) {
            message = command + " for " + context.getValue() + " : fail..";
        }
        GUIUtil.hideSplashPanel();
    }

    /**
     * Only DOWN is handled. Here connectTo runs before the splash is shown, so a connection
     * failure goes to the outer catch with no splash shown; hideSplashPanel is still called at the
     * end.
     */
    public void engineGroupInvoke(String command, WIOContext context) {
        try {
            String nodeName = context.getMachineName();
            if (nodeName == null) {
                return;
            }
            if (command == DOWN) {
                NodeControllerStub nodeController = new NodeControllerStub();
                nodeController.setAdminCotrol(LoginDialog.IsAdmin);
                nodeController.connectTo(nodeName);
                boolean val = false;
                // A permission refusal returns early with detail cleared, so the splash is hidden
                // before returning.
                GUIUtil.showSplashPanel(PROGRESS_ICON);
                try {
                    val = nodeController.downEngineGroup(context.getValue());
                } catch (JeusServerSecurityException e) {
                    message = "You have no permission to down this engine group";
                    detail = null;
                    GUIUtil.hideSplashPanel();
                    return;
                } finally {
                    nodeController.disconnect();
                }
                if (val) {
                    message = "DOWN SUCCESS";
                } else {
                    message = "DOWN FAIL";
                }
            }
        } catch (JeusException je) {
            message = command + " for " + context.getValue() + " : fail..";
            detail = ErrorMsgManager.getLocalizedString(je);
        } catch (Exception e) {
            message = command + " for " + context.getValue() + " : fail..";
        }
        GUIUtil.hideSplashPanel();
    }

    /**
     * Here the node name is the context value itself, not the machine name as in the engine
     * handlers. exitCalled records whether exit() was reached, so the catch blocks can tell
     * failures from the end of the session.
     */
    public void nodeInvoke(String command, WIOContext context) {
        boolean exitCalled = false;
        try {
            String nodeName = context.getValue();

            if (command == BOOT) {

                NodeControllerStub nodeController = new NodeControllerStub();
                nodeController.setAdminCotrol(LoginDialog.IsAdmin);

                nodeController.connectTo(nodeName);
                Vector activeEngines = new Vector();

                // A permission refusal returns early. The hideSplashPanel call at the end is
                // skipped on this path, so the splash is hidden before returning.
                GUIUtil.showSplashPanel(PROGRESS_ICON);
                try {
                    // boot returns the engines now active; a null Vector counts as zero. Example:
                    // three entries give "BOOT SUCCESS : Booted EngineContainer Count=3".
                    activeEngines = nodeController.boot(WIOParameters.IS_DYNAMIC_BOOT, WIOParameters.IS_XML_BOOT);
                } catch (JeusServerSecurityException e) {
                    message = "You have no permission to boot this node";
                    GUIUtil.hideSplashPanel();
                    return;
                } finally {
                    nodeController.disconnect();
                }

                int engineSize = 0;
                if (activeEngines != null) {
                    engineSize = activeEngines.size();
                }
                message = "BOOT SUCCESS : Booted EngineContainer Count=" + engineSize;
            } else if (command == DOWN) {
                NodeControllerStub nodeController = new NodeControllerStub();
                nodeController.setAdminCotrol(LoginDialog.IsAdmin);
                nodeController.connectTo(nodeName);
                boolean val = false;
                GUIUtil.showSplashPanel(PROGRESS_ICON);
                try {
                    val = nodeController.down();
                } catch (JeusServerSecurityException e) {
                    // detail is not cleared here, unlike the engine group refusal, but
                    // InvokeThread already set it to null before the run.
                    message = "You have no permission to down this node";
                    GUIUtil.hideSplashPanel();
                    return;
                } finally {
                    nodeController.disconnect();
                }
                if (val) {
                    message = "DOWN SUCCESS";
                } else {
                    message = "DOWN FAIL";
                }
            } else if (command == EXIT) {
                NodeControllerStub nodeController = new NodeControllerStub();
                nodeController.setAdminCotrol(LoginDialog.IsAdmin);
                nodeController.connectTo(nodeName);
                // Non-admin users must be authorized for the "jeusadmin.exit" resource. With no
                // finally block on this path, the refusal branch disconnects itself before
                // returning.
                if (!LoginDialog.IsAdmin) {
                    Resource rs = new Resource(1,
                            "admin",
                            "jeusadmin.exit");
                    if (!JeusSecurityManager.authorize(rs)) {
                        message = "You have no permission to exit this node";
                        nodeController.disconnect();
                        return;
                    }
                }
                // EXIT is refused while the node reports it is working, so a node must be downed
                // first.
                if (nodeController.isWorking()) {
                    message = "FAIL : Down the node before executing Exit";
                } else {
                    exitCalled = true;
                    nodeController.exit();
                    message = "EXIT SUCCESS";
                }

                // Reached only when nothing threw. An exception from authorize or exit skips this
                // disconnect and goes straight to the catch blocks.
                nodeController.disconnect();

            } else if (command == BIND_DS) {
                // The splash stays up during the bind dialog and the bind call, and is hidden by
                // the hideSplashPanel at the end of nodeInvoke.
                GUIUtil.showSplashPanel(PROGRESS_ICON);
                invokeBindDS(command, context);
            }
        } catch (JeusException je) {
            // During EXIT, an exception once exit has been called is reported as SUCCESS, and
            // detail is not set.
            if (command == EXIT && exitCalled) {
                message = "SUCCESS";
            } else {
                message = command + " for " + context.getValue() + " : fail..";
                detail = ErrorMsgManager.getLocalizedString(je);
            }
        } catch (Exception e) {
            if (command == EXIT && exitCalled) {
                message = "SUCCESS";
            } else {
                message = command + " for " + context.getValue() + " : fail..";
            }
        }
        GUIUtil.hideSplashPanel();
    }


    /**
     * Shows the reused datasource dialog, converts the entered XML tree to a DBDSBindInfo and
     * binds it on the node named by the context value. The bind arguments go in a Vector whose
     * only structure is element order, so adding or moving an element shifts every later position.
     */
    public void invokeBindDS(String command, WIOContext context) {
        dsdlg.setTitle("Bind Datasource Info");
        dsdlg.setCustomizeErrorDlg();
        // Reset here as well as in InvokeThread, so the flag reflects only this dialog's outcome.
        bindDSCanceled = false;
        dsdlg.showDialog();

        if (!dsdlg.getOk()) {
            bindDSCanceled = true;
            return;
        }

        XMLTree dbTree = (XMLTree) dsdlg.getConfig();

        try {
            DBDSBindInfo dbInfo = WIOCommonXMLConverter.getDBDSBindInfo(dbTree);
            // Position 0 holds the raw properties and position 1 the datasource type as an
            // Integer.
            Vector properties = new Vector();
            properties.add(dbInfo.properties);
            properties.addElement(new Integer(dbInfo.getDataSourceType()));
            // A plain DS type sends just those two elements. Any other type appends 17 more, for
            // 19 in all, running from min through fetch size.
            if (dbInfo.getDataSourceType() != DBDSBindInfo.DS) {
                properties.addElement(new Integer(dbInfo.getMin()));
                properties.addElement(new Integer(dbInfo.getMax()));
                properties.addElement(new Integer(dbInfo.getStep()));
                properties.addElement(new Long(dbInfo.getResizingPeriod()));

                boolean waiting = dbInfo.getWaiting();
                properties.addElement(new Boolean(waiting));
                // When waiting is off, the fixed value 10000 still fills the wait-time slot so
                // later positions keep their places.
                if (waiting) {
                    properties.addElement(new Long(dbInfo.getWaitingTime()));
                } else {
                    properties.addElement(new Long("10000"));
                }

                properties.addElement(new Integer(dbInfo.getOperationTO()));
                boolean isDelegation = dbInfo.isDelegationRequired();
                properties.addElement(new Boolean(isDelegation));
                // Empty strings fill the delegate slots when delegation is off, again to keep the
                // positions fixed.
                if (isDelegation) {
                    properties.addElement(dbInfo.getNullTxDelegate());
                } else {
                    properties.addElement(new String(""));
                }
                properties.addElement(new Integer(dbInfo.getMaxUseCount()));

                boolean isDBADelegation = dbInfo.isDBARequired();
                properties.addElement(new Boolean(isDBADelegation));
                if (isDBADelegation) {
                    properties.addElement(dbInfo.getDBADelegate());
                } else {
                    properties.addElement(new String(""));
                }

                // A null, empty or whitespace-only check query is sent as an empty string. A
                // non-blank query is sent untrimmed.
                if (dbInfo.getCheckQuery() != null && !dbInfo.getCheckQuery().trim().equals("")) {
                    properties.addElement(dbInfo.getCheckQuery());
                } else {
                    properties.addElement(new String(""));
                }
                properties.addElement(new Integer(dbInfo.getDbaTO()));
                // The backup delegate is added as returned, with no blank check, unlike the other
                // delegate and query fields.
                properties.addElement(dbInfo.getBackupDelegate());

                properties.addElement(new Integer(dbInfo.getStmtCachingSize()));

                properties.addElement(new Integer(dbInfo.getFetchSize()));

            }
            NodeControllerStub nodeController = new NodeControllerStub();
            nodeController.setAdminCotrol(LoginDialog.IsAdmin);
            // Connects to the node named by the context value, which is the node selected in the
            // tree.
            nodeController.connectTo(context.getValue());
            boolean val;
            try {
                val = nodeController.bindDBDS(dbInfo.getVendor(),
                        dbInfo.getExportName(),
                        dbInfo.getDataSourceClassName(),
                        properties);
            } finally {
                nodeController.disconnect();
            }
            if (val) {
                message = "SUCCESS";
            } else {
                message = "FAIL";
            }
        } catch (JeusException je) {
            // Unlike the other handlers, this failure text adds " node" after the name, e.g. "bind
            // datasource for n1 node : fail..".
            message = command + " for " + context.getValue() + " node : fail..";
            detail = ErrorMsgManager.getLocalizedString(je);
        } catch (Exception e) {
            message = command + " for " + context.getValue() + " node : fail..";
        }

    }


    /**
     * Runs one invocation off the Swing event thread so the network calls and modal dialogs do not
     * block the UI.
     */
    static class InvokeThread extends Thread {
        String command;
        WIOContext context;
        Runnable drawer;
        private final AdminControlManager manager;
        public InvokeThread( AdminControlManager manager , String command, WIOContext context, Runnable drawer) {
            this.manager = manager;
            this.command = command;
            this.context = context;
            this.drawer = drawer;
        }

        public void run() {
            // The lock covers the reset, the invocation and the reading of message and detail. The
            // result dialog is given the values as they stand before another invocation can start.
            synchronized (manager) {
            try {
                manager.message = null;
                manager.detail = null;
                // a cancel only suppresses the result of its own invocation
                manager.bindDSCanceled = false;
                manager.dbUpdateCanceled = false;
                manager.runInvocation(command, context);
                if (!manager.bindDSCanceled && !manager.dbUpdateCanceled) {
                    // The drawer is queued before the result dialog, so the tree redraw runs first
                    // on the event thread.
                    if (drawer != null) SwingUtilities.invokeLater(drawer);
                    AnyMessageShowDialog resultDlg = new AnyMessageShowDialog(manager.message, manager.detail);
                    SwingUtilities.invokeLater(resultDlg);
                }
            } catch (Exception ee) {
                // Any exception escaping the handlers is only printed; no result dialog or redraw
                // is queued.
                ee.printStackTrace();
            }
            }
        }
    }
}
