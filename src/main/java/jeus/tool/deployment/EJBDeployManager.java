/*
 * Deploys, redeploys, undeploys and reloads an EJB module on engines grouped by node, collecting a
 * status line for each step in a caller-supplied results Vector. Each constructor decides
 * authorization and builds selectedEngines, which maps a node name to a Vector of engine names;
 * two of them also rewrite the static WIOParameters host fields, which later decide between a
 * local or remote JNDI context. The deploy paths are chains of the form fillBasicInfo, then
 * handleFileTransfer, then optionally handleModuleRegist, then handleRuntimeDeploy or
 * handleRedeploy. fillBasicInfo must run first because it fills the path, client-jar and
 * moduleName fields that every later step reads. Each step returns false on its first failure,
 * which stops the chain. Undeploy, reload and bean listing go through EJBMonitor for the single
 * node and engine given to the constructor.
 */
package jeus.tool.deployment;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.naming.InitialContext;

import jeus.descriptor.ejb.EJBModDescriptor;
import jeus.descriptor.tool.EJBModuleDescriptor;
import jeus.ejb.ejbserver.EJBServerController;
import jeus.security.JeusSecurityManager;
import jeus.security.acl.Resource;
import jeus.server.JeusServerException;
import jeus.server.NodeControllerStub;
import jeus.tool.admin.EJBMonitor;
import jeus.tool.common.Parameters;
import jeus.tool.common.SecurityCheckUtil;
import jeus.tool.common.xml.EJBDescriptorConverter;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.common.DistributeHandler;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;

import tool.util.DebugUtil;

public class EJBDeployManager {

    private Object object = null;

    /**
     * Keys are node names and values are Vectors of engine name Strings; every handle* method
     * walks this map node by node and, within a node, engine by engine.
     */
    private Hashtable selectedEngines = null;

    /**
     * Set only by the single-engine constructors; stays null with the Hashtable constructor, and
     * is what EJBMonitor receives in executeEJBNames, executeUnDeploy and executeReload.
     */
    private String selectedEngineName = null;

    /**
     * Derived by fillBasicInfo, or set directly by executeDeploy(String, Vector); it names the
     * transfer targets and is passed to register, deploy and reload calls.
     */
    String moduleName = new String("");

    /**
     * The module source as given by the caller; it is uploaded unchanged in both modes.
     */
    String sourcePath = new String("");

    String sourceFileName = new String("");

    /**
     * Client jar name read from the ejb-jar descriptor; may be null when the descriptor declares
     * none.
     */
    String clientJar = new String("");

    /**
     * Local path of the client jar resolved by the module; it is used only in jar mode, and only
     * when that file exists.
     */
    String clientJarPath = new String("");

    String ejbDDPath = new String("");

    String jeusDDPath = new String("");

    /**
     * Holds the JEUS descriptor loaded by EJBDescriptorConverter; it is the fallback source of the
     * module name.
     */
    EJBModDescriptor modDescriptor = null;

    EJBModule ejbModule = null;

    String nodeName;

    /**
     * Checked by every execute* method except executeEJBNames; when false, those methods only add
     * "Authorization failed" and do nothing else.
     */
    private boolean isAuthorized = false; // default : false

    /**
     * True unless WIOParameters.DEPLOY_MODE equals "JAR" ignoring case; it chooses between one
     * ejbftp upload and separate ftp uploads in handleFileTransfer.
     */
    boolean DIR_MODE = true; // default : directory mode

    /**
     * Logs in with the given credentials and grants authorization only if the login leads to admin
     * rights on the jeus admin resource.
     */
    public EJBDeployManager(String nodeName, String engineName,
                            String loginName, String passWd) {
        // Changes the static WIOParameters fields, so the choice affects every later instance and
        // handleRuntimeDeploy/handleRedeploy. A null node, or one equal to LOCAL_HOST_NAME, leaves
        // them as they are, and "localhost" in any case is treated as local.
        if (nodeName != null
                && !nodeName.equalsIgnoreCase(WIOParameters.LOCAL_HOST_NAME)) {
            if (nodeName.equalsIgnoreCase("localhost")) {
                WIOParameters.HOST_NAME = WIOParameters.LOCAL_HOST_NAME;
                WIOParameters.IS_LOCAL = true;
            } else {
                WIOParameters.HOST_NAME = nodeName;
                WIOParameters.IS_LOCAL = false;
            }
        }

        // Security check
        try {
            // Local runs install the security manager through SecurityCheckUtil; remote runs
            // install a remote one bound to HOST_NAME. Login can only follow one of these.
            if (WIOParameters.IS_LOCAL) {
                SecurityCheckUtil smUtil = new SecurityCheckUtil();
                smUtil.installJSMUtil();
            } else {
                JeusSecurityManager.installRemoteJSM(WIOParameters.HOST_NAME);
            }
            JeusSecurityManager.login(loginName, passWd);
        } catch (Exception e) {
            // A failed install or login is only printed here; the authorize call below still runs
            // and decides the final value.
            e.printStackTrace();
            isAuthorized = false; // unauthorized
        }

        // This call alone sets isAuthorized, overriding whatever the catch block assigned.
        if (JeusSecurityManager.authorize(new Resource("jeus", "admin",
                "jadmin"))) {
            isAuthorized = true;
        } else {
            isAuthorized = false;
        }

        this.nodeName = nodeName;
        // For a module, user can specify single engine name.(currently)
        selectedEngines = new Hashtable();
        Vector engines = new Vector();
        engines.addElement(engineName);
        this.selectedEngineName = engineName;
        // Results in a one-entry map, keyed by the node name or, when that is null, by the current
        // static HOST_NAME.
        selectedEngines.put(nodeName != null ? nodeName : WIOParameters.HOST_NAME, engines);

        // set directory mode
        if (WIOParameters.DEPLOY_MODE != null
                && WIOParameters.DEPLOY_MODE.equalsIgnoreCase("JAR"))
            DIR_MODE = false; // jar mode
        else
            DIR_MODE = true; // DIR_MODE
    }

    // multiple engine selection
    public EJBDeployManager(Hashtable nodeMap) {
        // The caller's map must follow the node-to-Vector-of-engine-names layout. Authorization is
        // granted without a login, and nodeName and selectedEngineName stay null.
        this.selectedEngines = nodeMap;
        this.isAuthorized = true;

        // set directory mode
        if (WIOParameters.DEPLOY_MODE != null
                && WIOParameters.DEPLOY_MODE.equalsIgnoreCase("JAR"))
            DIR_MODE = false; // jar mode
        else
            DIR_MODE = true; // DIR_MODE
    }

    /**
     * Grants authorization only when internalPass equals a fixed string, with no security manager
     * install or login. Node and engine handling matches the first constructor.
     */
    public EJBDeployManager(String nodeName, String engineName,
                            String internalPass) {
        if (internalPass != null && internalPass.equals("internalPass"))
            this.isAuthorized = true;
        else
            this.isAuthorized = false;

        this.nodeName = nodeName;
        // Uses the same host mapping as the first constructor: null or LOCAL_HOST_NAME leaves the
        // statics alone, and "localhost" means local.
        if (nodeName != null
                && !nodeName.equalsIgnoreCase(WIOParameters.LOCAL_HOST_NAME)) {
            if (nodeName.equalsIgnoreCase("localhost")) {
                WIOParameters.HOST_NAME = WIOParameters.LOCAL_HOST_NAME;
                WIOParameters.IS_LOCAL = true;
            } else {
                WIOParameters.HOST_NAME = nodeName;
                WIOParameters.IS_LOCAL = false;
            }
        }

        // For a module, user can specify single engine name.(currently)
        selectedEngines = new Hashtable();
        Vector engines = new Vector();
        engines.addElement(engineName);
        this.selectedEngineName = engineName;
        selectedEngines.put(nodeName != null ? nodeName : WIOParameters.HOST_NAME, engines);

        // set directory mode
        if (WIOParameters.DEPLOY_MODE != null
                && WIOParameters.DEPLOY_MODE.equalsIgnoreCase("JAR"))
            DIR_MODE = false; // jar mode
        else
            DIR_MODE = true; // DIR_MODE
    }

    /**
     * Unregisters the module from every selected engine through one NodeControllerStub. It
     * connects per node, unregisters per engine and disconnects before the next node. The first
     * false return or exception adds a failure line and returns false at once, so later engines
     * are left untouched. Connection-level exceptions are reported with a stack trace, and the
     * finally block closes the stub on every path.
     */
    public boolean handleModuleDeregist(String moduleName, Vector results) {
        String msg = "Unregisteration of module(" + moduleName + ")";
        NodeControllerStub nodeController = new NodeControllerStub();
        Enumeration ne;

        try {
            String nodeName;
            String engineName;

            // Hashtable key order is not defined, so the order in which nodes are processed is
            // unspecified.
            ne = selectedEngines.keys();
            while (ne.hasMoreElements()) {
                nodeName = (String) ne.nextElement();
                nodeController.connectTo(nodeName);
                Vector engineList = (Vector) selectedEngines.get(nodeName);
                Enumeration egEnum = engineList.elements();
                while (egEnum.hasMoreElements()) {
                    engineName = (String) egEnum.nextElement();
                    String msg2 = "Module Unregistration(node:" + nodeName
                            + ",engine:" + engineName + ")";
                    try {
                        // Per-engine failures are reported without a stack trace, unlike the
                        // node-level failures caught below.
                        if (!nodeController.unregisterEJBModule(engineName,
                                moduleName)) {
                            results.add(msg2 + "...Failed");
                            return false;
                        }
                    } catch (Exception ex) {
                        results.add(msg2 + "...Failed");
                        return false;
                    }
                }
                nodeController.disconnect();
            }
        } catch (JeusException je) {
            results.add(msg + "...Failed\n"
                    + DebugUtil.getStackTraceMessage(je));
            return false;
        } catch (Exception ex) {
            results.add(msg + "...Failed\n"
                    + DebugUtil.getStackTraceMessage(ex));
            return false;
        } finally {
            if (nodeController != null)
                nodeController.close();
        }
        return true;
    }

    /**
     * Registers moduleName, which fillBasicInfo must already have set, with each selected engine.
     * It follows the same connect, per-engine, disconnect pattern as handleModuleDeregist. It
     * stops at the first engine that returns false, and any exception, including one from
     * connectTo, becomes a failure line with a stack trace.
     */
    public boolean handleModuleRegist(Vector results) {
        String msg0;
        msg0 = "Module Registration(" + moduleName + ".jar)";

        NodeControllerStub nodeController = new NodeControllerStub();

        try {
            Enumeration ne = selectedEngines.keys();
            Enumeration egEnum;

            String nodeName;
            String engineName;

            String msg = null;

            while (ne.hasMoreElements()) {
                nodeName = (String) ne.nextElement();
                nodeController.connectTo(nodeName);
                Vector engineList = (Vector) selectedEngines.get(nodeName);
                egEnum = engineList.elements();

                while (egEnum.hasMoreElements()) {
                    engineName = (String) egEnum.nextElement();
                    msg = "Module Registration(node:" + nodeName + ", engine:"
                            + engineName;
                    if (!nodeController.registerEJBModule(engineName,
                            moduleName)) {
                        results.add(msg + "....Failed ");
                        return false;
                    }
                }
                nodeController.disconnect();
            }
        } catch (JeusException je) {
            results.add(msg0 + "...Failed\n"
                    + DebugUtil.getStackTraceMessage(je));
            return false;
        } catch (Exception ex) {
            results.add(msg0 + "...Failed\n"
                    + DebugUtil.getStackTraceMessage(ex));
            return false;
        } finally {
            if (nodeController != null)
                nodeController.close();
        }
        return true;
    }

    /**
     * Uploads the module, its client jar and both descriptors to every selected node, and relies
     * on the fields filled by fillBasicInfo. Module files go once per node, while descriptor files
     * go once per engine under that engine's config directory. Any failure adds a line and returns
     * false immediately, so nodes later in the iteration receive nothing.
     */
    public boolean handleFileTransfer(Vector results) {
        String msg0 = "Transferring files related to the module(" + moduleName + ".jar)";
        NodeControllerStub nodeController = new NodeControllerStub();

        String nodeName;
        String engineName;
        Enumeration egEnum;

        Enumeration ne = selectedEngines.keys();

        String msg = null;
        File clientJarFileCheck;
        while (ne.hasMoreElements()) {
            nodeName = (String) ne.nextElement();
            // check connection state
            try {
                // This first connect only probes whether the node is reachable. The finally block
                // closes the stub again, and the real session opens below, so an unreachable node
                // fails before any file is sent to it.
                nodeController.connectTo(nodeName);
            } catch (Exception ex) {
                results.add("Connection fail to node [" + nodeName + "]\n" + DebugUtil.getStackTraceMessage(ex));
                return false;
            } finally {
                if (nodeController != null)
                    nodeController.close();
            }

            try {
                nodeController.connectTo(nodeName);
                Vector engineNames = (Vector) selectedEngines.get(nodeName);
                egEnum = engineNames.elements();

                // Directory mode sends sourcePath with one ejbftp call to the fixed target
                // ejb:/sourceJar.jar. The extra argument packs the module and client-jar names:
                // module "hello" with client jar "hc.jar" gives "hello,hc.jar", and a null
                // clientJar gives "hello,null".
                if (DIR_MODE) { // directory mode to upload a dir type of a
                    // deployment

                    // src /module
                    // src /setting/clientjar/clientjar.jar
                    String tmp = moduleName.trim() + "," + clientJar;
                    String src = null;
                    String target = null;

                    src = sourcePath;
                    target = "ejb:/sourceJar.jar";
                    msg = "Transferring " + src + " to " + nodeName + " : "
                            + target;

                    try {
                        if (!nodeController.ejbftp(sourcePath, target, tmp)) {
                            results.add(msg + "...Failed");
                            return false;
                        }
                    } catch (Exception ex) {
                        results.add(msg + "...Failed\n" + DebugUtil.getStackTraceMessage(ex));
                        return false;
                    }

                } else { // jar mode
                    // load module
                    String target = "ejb:/" + moduleName + ".jar";
                    msg = "Transferring" + sourcePath + " to " + nodeName + " : " + target;
                    try {
                        if (!nodeController.ftp(sourcePath, target, false)) {
                            results.add(msg + "...Failed");
                            return false;
                        }
                    } catch (Exception ex) {
                        results.add(msg + "...Failed\n" + DebugUtil.getStackTraceMessage(ex));
                        return false;
                    }

                    // 2. client jar
                    if (clientJar != null && !clientJar.trim().equals("")
                            && clientJarPath != null
                            && !clientJarPath.trim().equals("")) {
                        clientJarFileCheck = new File(clientJarPath);

                        if (clientJarFileCheck.exists()) {
                            // load module
                            target = "ejb:/" + clientJar;
                            msg = "Transferring" + clientJarPath + " to "
                                    + nodeName + " : " + target;

                            try {
                                if (!nodeController.ftp(clientJarPath, target, false)) {
                                    results.add(msg + "...Failed");
                                    return false;
                                }
                            } catch (Exception ex) {
                                results.add(msg + "...Failed\n" + DebugUtil.getStackTraceMessage(ex));
                                return false;
                            }
                        }
                    }
                }
                // 3. ejb dd files for each engine
                while (egEnum.hasMoreElements()) {
                    engineName = (String) egEnum.nextElement();

                    String groupName = DistributeHandler.getGroupName(engineName);
                    // With group "g" from DistributeHandler, engine "e1" and module "hello", this
                    // gives jeus:/config/g/e1/ejb-jar_hello.xml, and the next target gives
                    // jeus:/config/g/e1/jeus-ejb-dd_hello.xml.
                    String target = "jeus:/config/" + groupName + "/" + engineName + "/ejb-jar_" + moduleName + ".xml";
                    msg = "Transferring " + ejbDDPath + " to " + nodeName + " : " + target;
                    try {
                        if (!nodeController.ftp(ejbDDPath, target, false)) {
                            results.add(msg + "...Failed");
                            return false;
                        }
                    } catch (Exception ex) {
                        results.add(msg + "...Failed\n" + DebugUtil.getStackTraceMessage(ex));
                        return false;
                    }

                    target = "jeus:/config/" + groupName + "/" + engineName + "/jeus-ejb-dd_" + moduleName + ".xml";
                    msg = "Transferring " + jeusDDPath + " to " + nodeName + " : " + target;
                    // This call has no inner try, so an exception from it is reported by the outer
                    // handlers with the generic message.
                    if (!nodeController.ftp(jeusDDPath, target, false)) {
                        results.add(msg + "...Failed");
                        return false;
                    }
                }
            } catch (JeusServerException ex) {
                // any node connection failed
                results.add(msg0 + "...Failed\n"
                        + DebugUtil.getStackTraceMessage(ex));
                return false;
            } catch (Exception ee) {
                results.add(msg0 + "...Failed\n"
                        + DebugUtil.getStackTraceMessage(ee));
                return false;
            } finally {
                if (nodeController != null)
                    nodeController.close();
            }
        }
        return true;
    }

    /**
     * Starts the module on every selected engine through JNDI, opening one context per node. A
     * local run uses the default InitialContext, while a remote run points the provider URL at the
     * node name. Each engine name is looked up as an EJBServerController and deploy is called with
     * moduleName. The first failure, including Errors caught as Throwable, returns false. One
     * success line is added only after all nodes finish.
     */
    public boolean handleRuntimeDeploy(Vector results) {
        String nodeName;
        String engineName;

        String msg = "Runtime Deploy of " + moduleName + ".jar";

        Enumeration ne = selectedEngines.keys();

        while (ne.hasMoreElements()) {
            InitialContext ctx = null;
            try {
                nodeName = (String) ne.nextElement();
                if (WIOParameters.IS_LOCAL) {
                    ctx = new InitialContext();
                } else {
                    Properties props;
                    props = new Properties();
                    try {
                        // Keeps a JNSContextFactory already set as a system property; any other
                        // setting is replaced with JEUSContextFactory for this context only.
                        if (!"jeus.jndi.JNSContextFactory".equals(System
                                .getProperty("java.naming.factory.initial"))) {
                            props.put("java.naming.factory.initial",
                                    "jeus.jndi.JEUSContextFactory");
                        }
                        props.put("java.naming.provider.url",
                                nodeName);
                    } catch (Throwable t) {
                        // Used when reading the system property throws, for example a
                        // SecurityException; the factory is set but no provider URL is added.
                        props.put("java.naming.factory.initial",
                                "jeus.jndi.JEUSContextFactory");
                    }
                    ctx = new InitialContext(props);
                }

                Vector engineNames = (Vector) selectedEngines.get(nodeName);
                Enumeration enumeration = engineNames.elements();

                while (enumeration.hasMoreElements()) {
                    engineName = (String) enumeration.nextElement();
                    EJBServerController controller = (EJBServerController) ctx
                            .lookup(engineName);

                    String msg2 = "RuntimeDeploy(node:" + nodeName + ", engine:" + engineName + ")";
                    try {
                        controller.deploy(moduleName, false, false);
                    } catch (Exception ex) {
                        results.add(msg2 + "...Failed");
                        return false;
                    }
                }
            } catch (Exception ex) {
                results.add(msg + "...Failed\n"
                        + DebugUtil.getStackTraceMessage(ex));
                return false;
            } catch (Throwable t) {
                results.add(msg + "...Failed\n"
                        + DebugUtil.getStackTraceMessage(t));
                return false;
            } finally {
                // Closing is best effort: close errors are ignored, so they can't replace the
                // result already decided.
                if (ctx != null) {
                    try {
                        ctx.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        results.add(msg + "was completed successfully");
        return true;

    }

    /**
     * Reads the module package and fills the fields the later steps share: the source path and
     * file name, the ejb-jar descriptor path, the client jar name and path, the JEUS descriptor
     * path and descriptor, and moduleName. jdPath overrides the JEUS descriptor found inside the
     * module. Every failure adds a message and returns false, leaving the fields only partly
     * updated.
     */
    public boolean fillBasicInfo(String sourcePath, String jdPath, Vector results) {
        String msg0, errMessage;

        msg0 = "Getting the information related to ejb-jar or jeus-ejb-dd";
        errMessage = null;

        try {
            this.sourcePath = sourcePath;
            // Keeps the text after the last Parameters.FSC: with "/" as separator,
            // "/tmp/app/hello.jar" becomes "hello.jar". Without a separator, lastIndexOf gives -1
            // and the whole path is kept.
            this.sourceFileName = sourcePath.substring(sourcePath
                    .lastIndexOf(Parameters.FSC) + 1);

            ejbModule = new EJBModule(sourcePath);
            ejbModule.openPackage();

            ejbDDPath = ejbModule.getDescriptorPath();
            clientJar = ((EJBModuleDescriptor) ejbModule.getDescriptor())
                    .getEJBClientJar();

            if (clientJar != null) {
                clientJarPath = ejbModule.getClientJarPath(clientJar);
            }

            // get JEUS EJB DD
            jeusDDPath = jdPath;
            // Only without an explicit path is the descriptor taken from the module. The
            // descriptor fetched here is replaced by the converter load that follows.
            if (jdPath == null) {
                modDescriptor = ejbModule.getJeusDescriptor();
                jeusDDPath = ejbModule.getJeusDescriptorPath();
            }

            if (jeusDDPath == null) {
                results.add("JEUS EJB DD is not available");
                return false;
            } else {
                File jeusDDFile = new File(jeusDDPath);
                // convert to JEUS EJB DD
                EJBDescriptorConverter converter = new EJBDescriptorConverter();
                try {
                    // The descriptor file is reloaded through the converter whichever way its path
                    // was found, so modDescriptor always comes from this load.
                    modDescriptor = (EJBModDescriptor) converter
                            .load(jeusDDFile);
                } catch (JeusException je) {
                    je.printStackTrace();
                    errMessage = ErrorMsgManager.getLocalizedString(je);
                    results
                            .add("JEUS EJB DD desriptor conversion error\n"
                                    + DebugUtil.getStackTraceMessage(je));
                    return false;
                } catch (Exception ex) {
                    results
                            .add("JEUS EJB DD desriptor conversion error\n"
                                    + DebugUtil.getStackTraceMessage(ex));
                    return false;
                }
            }

            // resolve moduleName for later use
            try {
                // a file named jeus-ejb-dd_xxxx.xml gives the module name xxxx
                if (jeusDDPath.indexOf("jeus-ejb-dd_") >= 0)
                    moduleName = jeusDDPath.substring(jeusDDPath
                            .lastIndexOf("jeus-ejb-dd_")
                            + "jeus-ejb-dd_".length(), jeusDDPath
                            .lastIndexOf('.'));
                else {
                    // Used when the path lacks the marker. With the marker, the name is the text
                    // between the last "jeus-ejb-dd_" and the last dot, so
                    // /x/jeus-ejb-dd_hello.xml gives "hello".
                    moduleName = modDescriptor.getModuleName();
                }
            } catch (Exception e) {
                // Reached by any exception from deriving the name, such as a path whose last dot
                // comes before the marker, which makes substring throw.
                errMessage = "Jeus EJB DD File format mismatch: module name must be set\n"
                        + DebugUtil.getStackTraceMessage(e);
                results.add(errMessage);
                return false;
            }

            // Hands the resolved name back to the module object so its later use matches the name
            // used for transfers.
            ejbModule.setModuleName(moduleName);

        } catch (Exception ex) {
            results.add(msg0 + "... Failed\n"
                    + DebugUtil.getStackTraceMessage(ex));
            return false;
        }

        return true;
    }

    /**
     * Prints the fields filled by the constructor and fillBasicInfo to standard output for
     * inspection.
     */
    public void printAllInformation() {
        System.out.println("nodeName= " + nodeName);
        System.out.println("DIR_MODE= " + DIR_MODE);
        System.out.println("moduleName = " + moduleName);
        System.out.println("sourcePath = " + sourcePath);
        System.out.println("sourceFileName = " + sourceFileName);
        System.out.println("clientJar = " + clientJar);
        System.out.println("clientJarPath = " + clientJarPath);
        System.out.println("ejbDDPath = " + ejbDDPath);
        System.out.println("jeusDDPath= " + jeusDDPath);
    }

    /**
     * Full deploy. The order matters, because fillBasicInfo populates the fields that transfer,
     * registration and runtime deploy read. Registration runs only when moduleRegist is true, and
     * each step's own messages explain a false return.
     */
    public boolean executeDeploy(String sourcePath, String jeusDDPath,
                                 boolean moduleRegist, Vector results) {

        if (!isAuthorized) {
            results.add("Authorization failed");
            return false;
        }

        if (!fillBasicInfo(sourcePath, jeusDDPath, results))
            return false;

        if (!handleFileTransfer(results))
            return false;

        if (moduleRegist && !handleModuleRegist(results))
            return false;

        if (!handleRuntimeDeploy(results))
            return false;

        return true;
    }

    /**
     * Redeploy replaces already deployed files: it reads and uploads as deploy does, skips
     * registration, and reloads instead of deploying.
     */
    public boolean executeReDeploy(String sourcePath, String jeusDDPath,
                                   Vector results) {

        if (!isAuthorized) {
            results.add("Authorization failed");
            return false;
        }

        if (!fillBasicInfo(sourcePath, jeusDDPath, results))
            return false;

        if (!handleFileTransfer(results))
            return false;

        if (!handleRedeploy(results))
            return false;

        return true;
    }

    /**
     * Same per-node context setup and engine lookup as handleRuntimeDeploy, but it calls
     * reload(moduleName, false). It catches Exception only and adds no success line when
     * everything works.
     */
    public boolean handleRedeploy(Vector results) {
        String msg;
        msg = "ReDeploy(" + moduleName + ".jar begins...";

        String nodeName;
        String engineName;

        Enumeration ne = selectedEngines.keys();

        while (ne.hasMoreElements()) {
            InitialContext ctx = null;
            try {
                nodeName = (String) ne.nextElement();
                if (WIOParameters.IS_LOCAL) {
                    ctx = new InitialContext();
                } else {
                    Properties props;
                    props = new Properties();
                    try {
                        if (!"jeus.jndi.JNSContextFactory".equals(System
                                .getProperty("java.naming.factory.initial"))) {
                            props.put("java.naming.factory.initial",
                                    "jeus.jndi.JEUSContextFactory");
                        }
                        props.put("java.naming.provider.url",
                                nodeName);
                    } catch (Throwable t) {
                        props.put("java.naming.factory.initial",
                                "jeus.jndi.JEUSContextFactory");
                    }
                    ctx = new InitialContext(props);
                }

                Vector engineNames = (Vector) selectedEngines.get(nodeName);
                Enumeration enumeration = engineNames.elements();

                while (enumeration.hasMoreElements()) {
                    engineName = (String) enumeration.nextElement();
                    EJBServerController controller = (EJBServerController) ctx
                            .lookup(engineName);
                    String msg2 = "RuntimeDeploy(node:" + nodeName + ", engine:" + engineName + ")";
                    try {
                        controller.reload(moduleName, false);
                    } catch (Exception ex) {
                        results.add(msg2 + "...Failed");
                        return false;
                    }
                }
            } catch (Exception ex) {
                results.add(msg + "...Failed\n"
                        + DebugUtil.getStackTraceMessage(ex));
                return false;
            } finally {
                if (ctx != null) {
                    try {
                        ctx.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return true;
    }

    /**
     * Prepares a module without starting it: it reads, uploads and optionally registers, but never
     * calls runtime deploy.
     */
    public boolean executePreDeploy(String sourcePath, String jeusDDPath,
                                    boolean moduleRegist, Vector results) {
        String msg;
        msg = "PreDeploy(" + moduleName + ".jar) begins";

        if (!isAuthorized) {
            results.add("Authorization failed");
            return false;
        }

        if (!fillBasicInfo(sourcePath, jeusDDPath, results))
            return false;

        if (!handleFileTransfer(results))
            return false;

        if (moduleRegist && !handleModuleRegist(results))
            return false;

        return true;
    }

    /**
     * Performs no authorization check. On failure the exception message is stored under "FAIL" in
     * the results table and null is returned instead of a name array.
     */
    public String[] executeEJBNames(String moduleName, Hashtable results) {

        EJBMonitor ejbmonitor = new EJBMonitor(nodeName, selectedEngineName,
                false);

        try {
            return ejbmonitor.getBeanNameList(moduleName);
        } catch (Exception e) {
            results.put("FAIL", e.getMessage());
            return null;
        }
    }

    /**
     * Undeploys through EJBMonitor on the single constructor-given node and engine, where only an
     * exact "SUCCESS" reply counts. Deregistration runs only when asked, and it walks every entry
     * in selectedEngines.
     */
    public boolean executeUnDeploy(String modulename, boolean deregist,
                                   Vector results) {
        String msg2 = "UnDeploy(" + modulename + ".jar)";

        if (!isAuthorized) {
            results.add("Authorization failed");
            return false;
        }

        EJBMonitor ejbmonitor = new EJBMonitor(nodeName, selectedEngineName,
                false);
        String execResult = ejbmonitor.execCommand("Undeploy", modulename, true);

        msg2 = "UnDeploy(node:" + nodeName + ", engine:" + selectedEngineName + ")";
        if (execResult.equals("SUCCESS")) {
            if (deregist && !handleModuleDeregist(modulename, results))
                return false;
            return true;
        }
        results.add(msg2 + "...Failed");
        return false;
    }

    /**
     * Reload also goes through EJBMonitor on the single node and engine; the outcome is reported
     * as "Reload...OK" or "Reload...Failed".
     */
    public boolean executeReload(String modulename, Vector results) {
        if (!isAuthorized) {
            results.add("Authorization failed");
            return false;
        }

        EJBMonitor ejbmonitor = new EJBMonitor(nodeName, selectedEngineName,
                false);
        String execResult = ejbmonitor.execCommand("Reload", modulename, true);

        if (execResult.equals("SUCCESS")) {
            results.add("Reload...OK");
            return true;
        } else {
            results.add("Reload...Failed");
            return false;
        }
    }

    /**
     * Runtime deploy of a module whose files are already in place.
     */
    public boolean executeDeploy(String moduleName, Vector results) {
        // fillBasicInfo is skipped here, so the module name is set directly; it is assigned even
        // when authorization then fails.
        this.moduleName = moduleName;

        if (!isAuthorized) {
            results.add("Authorization failed");
            return false;
        }

        if (!handleRuntimeDeploy(results))
            return false;

        return true;
    }
}
