/*
 * Builds a tree of deployable components from a WebLogic configuration element and predeploys it
 * to JEUS. An Application element becomes the root, and each of its EJBComponent and
 * WebAppComponent children becomes a leaf that takes the root's path, EAR flag and
 * DeployUnitManager. deployToJeus on the root first opens an EAR into that shared manager, so the
 * leaves can find their modules in it by path. It then predeploys each leaf through WLEJBToJeus or
 * WLWEBToJeus, collects the client jar names that the EJB leaves record, and passes them to
 * WLClientJarToJeus. fillEJBList and fillWEBList walk the same tree to collect module names.
 */
package jeus.tool.converter.weblogicxslt.descriptor;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.descriptor.tool.EJBModuleDescriptor;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.converter.common.StringUtil;
import jeus.tool.converter.weblogicxslt.wltojeus.WLClientJarToJeus;
import jeus.tool.converter.weblogicxslt.wltojeus.WLEJBToJeus;
import jeus.tool.converter.weblogicxslt.wltojeus.WLParameter;
import jeus.tool.converter.weblogicxslt.wltojeus.WLWEBToJeus;
import jeus.tool.deployment.Application;
import jeus.tool.deployment.EJBModule;
import jeus.tool.deployment.WEBModule;
import jeus.tool.manager.admindb.DeployUnitManager;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;

public class WLAppComponent {
    /**
     * Values stored in type. An element whose name matches none of APPLICATION, EJB_COMPONENT and
     * WEB_COMPONENT keeps the initial -1, the same as UNDEFINED.
     */
    public static int APP_TYPE = 1;
    public static int EJB_TYPE = 2;
    public static int WEB_TYPE = 3;
    public static int UNDEFINED = -1;
    public static String APPLICATION = "Application";
    public static String PATH = "Path";
    public static String URI = "URI";
    public static String EJB_COMPONENT = "EJBComponent";
    public static String WEB_COMPONENT = "WebAppComponent";
    public static String NAME = "Name";
    public static String CONTEXT_GROUP_PREFIX = "CtxGrp_";
    public static String CONTEXT_GROUP_DOC_PREFIX = "GroupDoc_";
    /**
     * Separator used when normalizing paths and when joining module paths; taken from WLParameter.
     */
    public static String FS = WLParameter.FS;
    int type = -1;
    String path;
    String appName;
    String uri;
    /**
     * Children of an Application node: EJB components first, then web components, each group in
     * the order getElements returns them.
     */
    Vector subList = new Vector();
    /**
     * For a root, true when path names a regular file ending in .ear; a leaf receives its parent's
     * value through the constructor.
     */
    public boolean isEAR = false;
    /**
     * Each root creates its own manager and gives the same instance to its children, so a unit
     * opened by one is visible to the others through getDeployUnit.
     */
    DeployUnitManager moduleRepository = new DeployUnitManager();
    /**
     * Maps an EJB client jar name to the name of the module that declares it; a root merges its
     * children's maps into its own.
     */
    Hashtable possibleClientJarList = new Hashtable();

    /**
     * A null tree or a null name leaves a bare component with type -1. The three name checks are
     * separate ifs, but an element has only one name, so at most one branch runs.
     */
    public WLAppComponent(XMLTree appTree, boolean isEARSubelement) {
        if (appTree == null)
            return;
        if (appTree.getName() == null)
            return;
        if (appTree.getName().equals(APPLICATION)) {
            path = appTree.getAttribute(PATH);
            type = APP_TYPE;
            // Without a path, or when the path does not exist, the node keeps APP_TYPE but gets no
            // name and no children.
            if (path == null)
                return;
            // Both kinds of slash are mapped to FS, so File and the later string joins see a
            // single separator.
            path = path.replace('/', FS.charAt(0));
            path = path.replace('\\', FS.charAt(0));
            File pathFile = new File(path);
            if (!pathFile.exists())
                return;

            String[] dirAndFile = StringUtil.separatePath(path);
            // Example: a file path ending in shop.ear gives isEAR true and appName "shop"; for a
            // directory, appName comes unchanged from the second part returned by
            // StringUtil.separatePath.
            if (pathFile.isFile() && path.endsWith(".ear")) {
                isEAR = true;
                appName = dirAndFile[1].substring(0, dirAndFile[1].length() - ".ear".length());
            } else {
                isEAR = false;
                appName = dirAndFile[1];
            }

            Vector allSubList = appTree.getElements(EJB_COMPONENT);
            Enumeration enumeration = allSubList.elements();

            // loop all the subelement
            while (enumeration.hasMoreElements()) {
                XMLTree subElement = (XMLTree) enumeration.nextElement();
                // isEAR is already set above, so each child gets the parent's EAR flag. Its path
                // is then set to the parent's, because the child element supplies only Name and
                // URI.
                WLAppComponent subComp = new WLAppComponent(subElement, isEAR);
                subComp.setPath(path);
                subComp.moduleRepository = moduleRepository;

                subList.add(subComp);
            }

            allSubList = appTree.getElements(WEB_COMPONENT);
            enumeration = allSubList.elements();

            // loop all the subelement
            while (enumeration.hasMoreElements()) {
                XMLTree subElement = (XMLTree) enumeration.nextElement();
                WLAppComponent subComp = new WLAppComponent(subElement, isEAR);
                subComp.setPath(path);
                subComp.moduleRepository = moduleRepository;

                subList.add(subComp);
            }
        }
        if (appTree.getName().equals(EJB_COMPONENT)) {
            uri = appTree.getAttribute(URI);
            String tmpName = appTree.getAttribute(NAME);
            appName = tmpName;

            // Drops a trailing .jar, e.g. "orders.jar" becomes "orders"; a name that is exactly
            // ".jar" is kept as it is.
            if (tmpName.endsWith(".jar") && tmpName.length() > ".jar".length()) {
                appName = tmpName.substring(0, tmpName.length() - ".jar".length());
            }

            // These steps read tmpName rather than the stripped name, and keep only the text after
            // the last FS or slash; the slash check runs last, so it decides when both occur.
            if (tmpName.indexOf(FS) >= 0) {
                int slashIndex = tmpName.lastIndexOf(FS);
                appName = tmpName.substring(slashIndex + 1);
            }

            if (tmpName.indexOf("/") >= 0) {
                int slashIndex = tmpName.lastIndexOf("/");
                appName = tmpName.substring(slashIndex + 1);
            }

            type = EJB_TYPE;
            isEAR = isEARSubelement;
        }
        if (appTree.getName().equals(WEB_COMPONENT)) {
            uri = appTree.getAttribute(URI);
            String tmpName = appTree.getAttribute(NAME);
            appName = tmpName;

            // Same naming steps as for EJB components, with .war in place of .jar.
            if (tmpName.endsWith(".war") && tmpName.length() > ".war".length()) {
                appName = tmpName.substring(0, tmpName.length() - ".war".length());
            }

            if (tmpName.indexOf(FS) >= 0) {
                int slashIndex = tmpName.lastIndexOf(FS);
                appName = tmpName.substring(slashIndex + 1);
            }

            if (tmpName.indexOf("/") >= 0) {
                int slashIndex = tmpName.lastIndexOf("/");
                appName = tmpName.substring(slashIndex + 1);
            }

            type = WEB_TYPE;
            isEAR = isEARSubelement;
        }
    }

    public void setType(int val) {
        this.type = val;
    }

    public int getType() {
        return type;
    }

    public Hashtable getClientJarList() {
        return possibleClientJarList;
    }

    /**
     * A root predeploys its children and then its client jars; a leaf goes straight to its own
     * predeploy method; a component of undefined type does nothing.
     */
    public void deployToJeus(String nodeName, String domainName) throws JeusException, Exception {
        if (type == APP_TYPE) {
            // The EAR must be opened into the shared manager before the children run, because
            // their EAR branches read it back by path.
            if (isEAR) {
                // Checked first, before anything is opened.
                File jwFile = new File(WLParameter.JEUS_WORKING_PATH);
                if (!jwFile.exists()) {
                    System.out.println("Working directory does not exist");
                    throw new Exception("Working directory does not exist");
                }

                String earPath = path;
                try {
                    moduleRepository.openDeployUnit(earPath);
                } catch (JeusException je) {
                    String msg = ErrorMsgManager.getLocalizedString(je);
                    System.out.println(msg);
                    throw new Exception(msg);
                }
            }

            Enumeration subEnum = subList.elements();
            WLAppComponent subComp;
            while (subEnum.hasMoreElements()) {
                subComp = (WLAppComponent) subEnum.nextElement();
                // A child's failure is printed and not rethrown, so the remaining children are
                // still tried; a child's client jar entries are merged only when its deploy
                // returned normally.
                try {
                    subComp.deployToJeus(nodeName, domainName);
                    if ((subComp.getClientJarList() != null) && (subComp.getClientJarList().size() > 0)) {
                        possibleClientJarList.putAll(subComp.getClientJarList());
                    }
                } catch (JeusException je) {
                    System.out.println("ERROR : " + ErrorMsgManager.getLocalizedString(je));
                    je.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // instanceof is false for null, so client jars are deployed only when the manager
            // holds an Application under the root path, as it does after an EAR is opened.
            Object deployObject = moduleRepository.getDeployUnit(path);
            if (deployObject instanceof Application) {
                Application appUnit = (Application) moduleRepository.getDeployUnit(path);
                WLClientJarToJeus appClientManager = new WLClientJarToJeus();

                appClientManager.deployClientJarOfEarToJeus(nodeName, domainName, appUnit, possibleClientJarList);
            }
        } else if (type == EJB_TYPE) {
            deployEJBToJeus(nodeName, domainName);
        } else if (type == WEB_TYPE) {
            deployWEBToJeus(nodeName, domainName);
        }
    }

    /**
     * Needs path and uri; a component gets path from its parent Application. Either one
     * being null throws before any predeploy. The engine name is node, "_servlet_", domain, e.g.
     * "n1_servlet_d1".
     */
    public void deployWEBToJeus(String nodeName, String domainName) throws JeusException, Exception {
        WLWEBToJeus webManager = new WLWEBToJeus();

        Hashtable nodeEngineList = new Hashtable();
        Vector engList = new Vector();
        // Each call uses a fresh manager whose engine list maps the node to a single engine name.
        engList.add(nodeName + "_servlet_" + domainName);
        nodeEngineList.put(nodeName, engList);
        webManager.setDomainName(domainName);
        webManager.setEngineList(nodeEngineList);

        WEBModule webUnit = null;

        // check validility
        if (path == null) {
            System.out.println("EAR path is not set");
            throw new Exception("EAR path is not set");
        }

        if (uri == null) {
            System.out.println("URI is not set");
            throw new Exception("URI is not set");
        }

        if (isEAR) {
            Application appUnit = (Application) moduleRepository.getDeployUnit(path);

            // In an EAR the module is looked up under the opened Application's root joined with
            // the URI, whose slashes are turned into FS; this branch makes no file-existence
            // check.
            String webModulePath = appUnit.getRoot() + FS + uri.replace('/', FS.charAt(0));
            webUnit = (WEBModule) moduleRepository.getDeployUnit(webModulePath);
        } else {
            String webModulePath = path + FS + uri.replace('/', FS.charAt(0));

            // A path that already ends in .war is the module itself, and the URI is then ignored.
            if (path != null && path.endsWith(".war")) {
                webModulePath = path;
            }

            File webModulePathFile = new File(webModulePath);
            if (!webModulePathFile.exists()) {
                System.out.println("can't find the path = " + webModulePath);
                throw new Exception("can't find the path = " + webModulePath);
            } else {
                // An unpacked directory is loaded and packed into the working directory as the
                // module name plus ".jar", and that archive is opened; a file is opened in place.
                if (webModulePathFile.isDirectory()) {
                    WEBModule webTmpUnit = new WEBModule(webModulePath);

                    webTmpUnit.setRoot(webModulePath);
                    webTmpUnit.loadFileContents();
                    webTmpUnit.loadDescriptorWIO();

                    String tmpPath = WLParameter.JEUS_WORKING_PATH + FS + webTmpUnit.getModuleName() + ".jar";
                    webTmpUnit.createJarWIO(tmpPath);
                    try {
                        webUnit = (WEBModule) moduleRepository.openDeployUnit(tmpPath);
                    } catch (JeusException je) {
                        String msg = ErrorMsgManager.getLocalizedString(je);
                        System.out.println(msg);
                        throw new Exception(msg);
                    }
                } else {
                    try {
                        webUnit = (WEBModule) moduleRepository.openDeployUnit(webModulePath);
                    } catch (JeusException je) {
                        String msg = ErrorMsgManager.getLocalizedString(je);
                        System.out.println(msg);
                        throw new Exception(msg);
                    }
                }
            }
        }

        boolean success = true;

        // A null unit from either branch ends the call with an exception before predeploy runs.
        if (webUnit == null) {
            System.out.println("WEB Module  creation fail for Module = " + appName);
            throw new Exception("WEB Module creation fail for Module = " + appName);
        }

        // Predeploy errors are printed and reported as a failure but not thrown, so the caller
        // sees a normal return.
        try {
            webManager.predeploy(webUnit, appName, false);
        } catch (JeusException je) {
            success = false;
            String msg = ErrorMsgManager.getLocalizedString(je);

            System.out.println("Error : " + msg);
            je.printStackTrace();
        } catch (Exception e) {
            success = false;

            if (e.getMessage() != null) {
                System.out.println(e.getMessage());
            }
            e.printStackTrace();
        }

        if (success) {
            System.out.println("PRE DEPLOY for WEB Module ( " + appName + " ) success!!");
            System.out.println(" ");
        } else {
            System.out.println("PRE DEPLOY for WEB Module ( " + appName + " ) fail!!");
            System.out.println(" ");
        }
    }

    /**
     * Same flow as deployWEBToJeus, with the engine name made of node, "_ejb_" and domain, e.g.
     * "n1_ejb_d1", and .jar in place of .war; the EAR branch also records the module's client jar.
     */
    public void deployEJBToJeus(String nodeName, String domainName) throws JeusException, Exception {
        WLEJBToJeus ejbManager = new WLEJBToJeus();

        Hashtable nodeEngineList = new Hashtable();
        Vector engList = new Vector();
        engList.add(nodeName + "_ejb_" + domainName);
        nodeEngineList.put(nodeName, engList);
        ejbManager.setEngineList(nodeEngineList);

        EJBModule ejbUnit = null;

        // check validility
        if (path == null) {
            System.out.println("EAR path is not set");
            throw new Exception("EAR path is not set");
        }

        if (uri == null) {
            System.out.println("URI is not set");
            throw new Exception("URI is not set");
        }

        if (isEAR) {
            Application appUnit = (Application) moduleRepository.getDeployUnit(path);
            String ejbModulePath = appUnit.getRoot() + FS + uri.replace('/', FS.charAt(0));
            ejbUnit = (EJBModule) moduleRepository.getDeployUnit(ejbModulePath);

            // Only modules inside an EAR record a client jar, and a missing or blank name is
            // skipped; the entry maps the client jar name to this module's name.
            if (ejbUnit != null && ejbUnit.getDescriptor() != null) {
                EJBModuleDescriptor moduleDesc = (EJBModuleDescriptor) ejbUnit.getDescriptor();
                if (moduleDesc.getEJBClientJar() != null && !moduleDesc.getEJBClientJar().trim().equals("")) {
                    possibleClientJarList.put(moduleDesc.getEJBClientJar(), ejbUnit.getModuleName());
                }
            }
        } else {
            String ejbModulePath = path + FS + uri.replace('/', FS.charAt(0));

            if (path != null && path.endsWith(".jar")) {
                ejbModulePath = path;
            }

            File ejbModulePathFile = new File(ejbModulePath);
            if (!ejbModulePathFile.exists()) {
                System.out.println("can't find the path = " + ejbModulePath);
                throw new Exception("can't find the path = " + ejbModulePath);
            } else {
                if (ejbModulePathFile.isDirectory()) {
                    EJBModule ejbTmpUnit = new EJBModule(ejbModulePath);
                    ejbTmpUnit.setRoot(ejbModulePath);
                    ejbTmpUnit.loadFileContents();
                    ejbTmpUnit.loadDescriptorWIO();

                    String tmpPath = WLParameter.JEUS_WORKING_PATH + FS + ejbTmpUnit.getModuleName() + ".jar";
                    ejbTmpUnit.createJarWIO(tmpPath);
                    try {
                        ejbUnit = (EJBModule) moduleRepository.openDeployUnit(tmpPath);
                    } catch (JeusException je) {
                        String msg = ErrorMsgManager.getLocalizedString(je);
                        System.out.println(msg);
                        throw new Exception(msg);
                    }
                } else {
                    try {
                        ejbUnit = (EJBModule) moduleRepository.openDeployUnit(ejbModulePath);
                    } catch (JeusException je) {
                        String msg = ErrorMsgManager.getLocalizedString(je);
                        System.out.println(msg);
                        throw new Exception(msg);
                    }
                }
            }
        }

        if (ejbUnit == null) {
            System.out.println("EJB Module creation fail for Module = " + appName);
            throw new Exception("EJB Module creation fail for Module = " + appName);
        }

        boolean success = true;
        try {
            ejbManager.predeploy(ejbUnit, appName, false);
        } catch (JeusException je) {
            success = false;
            String msg = ErrorMsgManager.getLocalizedString(je);
            System.out.println("Error : " + msg);
            je.printStackTrace();
        } catch (Exception e) {
            success = false;
            if (e.getMessage() != null) {
                System.out.println(e.getMessage());
            }
            e.printStackTrace();
        }

        if (success) {
            System.out.println("PRE DEPLOY for EJB Module ( " + appName + " ) success!!");
            System.out.println(" ");
        } else {
            System.out.println("PRE DEPLOY for EJB Module ( " + appName + " ) fail!!");
            System.out.println(" ");
        }
    }

    public void setPath(String val) {
        this.path = val;
    }

    public String getPath() {
        return path;
    }

    public void setName(String val) {
        this.appName = val;
    }

    public String getName() {
        return appName;
    }

    public void setSubList(Vector val) {
        this.subList = val;
    }

    public Vector getSubList() {
        return subList;
    }

    /**
     * Creates the vector first, because setSubList may have set it to null.
     */
    public void addToSubList(WLAppComponent one) {
        if (subList == null) {
            subList = new Vector();
        }
        subList.add(one);
    }

    /**
     * Depth-first walk: a root recurses into its children in subList order, and an EJB leaf adds
     * its name when that name is not null; other types add nothing. Duplicate names are added
     * again, and the given list is appended to, not cleared.
     */
    public void fillEJBList(Vector list) {
        if (type == APP_TYPE) {
            if (subList == null)
                return;

            Enumeration enumeration = subList.elements();
            WLAppComponent subElement;

            while (enumeration.hasMoreElements()) {
                subElement = (WLAppComponent) enumeration.nextElement();
                subElement.fillEJBList(list);
            }
        } else if (type == EJB_TYPE) {
            if (appName != null) {
                list.add(appName);
            }
        }
    }

    /**
     * Same walk as fillEJBList, collecting the names of web components instead.
     */
    public void fillWEBList(Vector list) {
        if (type == APP_TYPE) {
            if (subList == null)
                return;

            Enumeration enumeration = subList.elements();
            WLAppComponent subElement;

            while (enumeration.hasMoreElements()) {
                subElement = (WLAppComponent) enumeration.nextElement();
                subElement.fillWEBList(list);
            }
        } else if (type == WEB_TYPE) {
            if (appName != null) {
                list.add(appName);
            }
        }
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
