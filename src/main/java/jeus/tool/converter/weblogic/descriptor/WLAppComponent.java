/*
 * Models an application descriptor tree as a tree of components and pre-deploys each module to
 * JEUS. The constructor reads an XMLTree element. An Application element becomes a parent whose
 * children are built from its EJBComponent and WebAppComponent elements. Each of those becomes a
 * leaf holding a URI and a name taken from its Name attribute. deployToJeus must run on the
 * parent, because it opens an EAR in the repository and gives each child the parent's path and
 * repository before the child resolves its module through them. Leaves inside an EAR record EJB
 * client jars from their descriptors, and the parent merges these and hands them with the
 * Application unit to WLClientJarToJeus; fillEJBList and fillWEBList walk the same tree to collect
 * module names.
 */
package jeus.tool.converter.weblogic.descriptor;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jeus.descriptor.tool.EJBModuleDescriptor;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.converter.common.StringUtil;
import jeus.tool.converter.weblogic.wltojeus.WLClientJarToJeus;
import jeus.tool.converter.weblogic.wltojeus.WLEJBToJeus;
import jeus.tool.converter.weblogic.wltojeus.WLParameter;
import jeus.tool.converter.weblogic.wltojeus.WLWEBToJeus;
import jeus.tool.deployment.Application;
import jeus.tool.deployment.EJBModule;
import jeus.tool.deployment.WEBModule;
import jeus.tool.manager.admindb.DeployUnitManager;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;

public class WLAppComponent {
    /* type info */
    public static int APP_TYPE = 1, EJB_TYPE = 2, WEB_TYPE = 3, UNDEFINED = -1;
    /**
     * Element and attribute names matched against the XMLTree: APPLICATION, EJB_COMPONENT and
     * WEB_COMPONENT choose the constructor branch, and PATH, URI and NAME are attribute keys.
     */
    public static String APPLICATION = "Application";
    public static String PATH = "Path";
    public static String URI = "URI";
    public static String EJB_COMPONENT = "EJBComponent";
    public static String WEB_COMPONENT = "WebAppComponent";
    public static String NAME = "Name";

    public static String CONTEXT_GROUP_PREFIX = "CtxGrp_";
    public static String CONTEXT_GROUP_DOC_PREFIX = "GroupDoc_";

    /**
     * Only its first character is used when rewriting separators inside a path or URI, while the
     * whole string is inserted when joining a root with a URI.
     */
    public static String FS = WLParameter.FS;

    /* member */
    int type = -1;
    /**
     * For an application, the Path attribute with both slash styles turned into FS; for a child it
     * stays null until the parent's deployToJeus calls setPath with the application path.
     */
    String path;
    /**
     * Name passed to predeploy, printed in messages and collected by the fill methods.
     */
    String appName;
    /**
     * Module location relative to the application, read only for EJB and web children and required
     * by both single-module deploy methods.
     */
    String uri;

    /**
     * Children of an application: EJB components first, then web components, each group in
     * document order; other types leave it empty.
     */
    Vector subList = new Vector();

    /**
     * True for an application whose Path names an existing file ending in .ear; each child copies
     * the parent's value through the constructor argument.
     */
    public boolean isEAR = false;

    /**
     * Each component creates its own repository, and deploy units are looked up in it by path.
     * An application hands its path and repository to its modules before deploying them.
     */
    DeployUnitManager moduleRepository = new DeployUnitManager();

    /**
     * Maps an EJB client jar name from a module descriptor to that module's name; leaves fill it
     * and an application merges its children's maps into its own.
     */
    Hashtable possibleClientJarList = new Hashtable();


    /**
     * constructor
     * @param appTree
     * @param isEARSubelement whether this component is a module inside an EAR
     */
    public WLAppComponent(XMLTree appTree, boolean isEARSubelement) {
        Vector allSubList;
        Enumeration enumeration;
        XMLTree subElement;
        WLAppComponent subComp;

        int slashIndex;
        String tmpName;
        String[] dirAndFile;
        File pathFile;

        // A null tree or an unnamed element leaves type at -1, so deployToJeus does nothing and
        // the fill methods add nothing.
        if (appTree == null)
            return;

        if (appTree.getName() == null)
            return;

        if (appTree.getName().equals(APPLICATION)) {
            path = appTree.getAttribute(PATH);

            // Type is set before the checks below, so an application with no Path or with a
            // missing file still reports APP_TYPE but keeps an empty child list.
            type = APP_TYPE;

            /* if there is no path element, it's impossible */
            if (path == null)
                return;

            // Both slash styles become the first character of FS, so a Path written with either
            // one resolves; with FS "/" the value "apps\shop.ear" becomes "apps/shop.ear".
            path = path.replace('/', FS.charAt(0));
            path = path.replace('\\', FS.charAt(0));

            pathFile = new File(path);
            /* file not found */
            if (!pathFile.exists())
                return;

            /* if the application exist, but it a single w/eb or ejb, there is no sub tree */
            /* define standalone or isEAR */
            dirAndFile = StringUtil.separatePath(path);

            // Only an existing file ending in .ear counts as an EAR; a directory takes the else
            // branch. For an EAR the last four characters are cut from the second element of
            // separatePath, so "shop.ear" gives "shop".
            if ((pathFile.isFile()) && (path.endsWith(".ear"))) {
                isEAR = true;
                appName = dirAndFile[1].substring(0, dirAndFile[1].length() - 4);
            } else {
                isEAR = false;
                appName = dirAndFile[1];
            }

            // EJB COmpoonet fill
            allSubList = appTree.getElements(EJB_COMPONENT);
            enumeration = allSubList.elements();
            while (enumeration.hasMoreElements()) {
                subElement = (XMLTree) enumeration.nextElement();

                // The child inherits this application's isEAR, which later decides whether it
                // finds its module inside the opened EAR or on disk.
                subComp = new WLAppComponent(subElement, isEAR);
                subList.add(subComp);
            }

            // WEB Component fill            
            allSubList = appTree.getElements(WEB_COMPONENT);
            enumeration = allSubList.elements();
            while (enumeration.hasMoreElements()) {
                subElement = (XMLTree) enumeration.nextElement();
                subComp = new WLAppComponent(subElement, isEAR);
                subList.add(subComp);
            }
        }

        if (appTree.getName().equals(EJB_COMPONENT)) {
            uri = appTree.getAttribute(URI);

            // Each step below starts again from tmpName: "orders.jar" gives "orders", but
            // "ejbs/orders.jar" first gives "ejbs/orders" and then the slash step replaces it with
            // "orders.jar".
            tmpName = appTree.getAttribute(NAME);
            appName = tmpName;
            // in ear type application it should be jar extension
            if (tmpName.endsWith(".jar"))
                if (tmpName.length() > 4) // name is more than the bare extension
                    appName = tmpName.substring(0, tmpName.length() - 4);

            /* check whether it contains a path information */
            /* if it contain path info, extract acutal name */
            if (tmpName.indexOf(FS) >= 0) {
                slashIndex = tmpName.lastIndexOf(FS);
                appName = tmpName.substring(slashIndex + 1);
            }
            // Checked after FS, so a forward slash is handled even when FS is another separator;
            // when both kinds occur, the part after the last '/' is kept.
            if (tmpName.indexOf("/") >= 0) {
                slashIndex = tmpName.lastIndexOf("/");
                appName = tmpName.substring(slashIndex + 1);
            }

            type = EJB_TYPE;
            // A leaf takes isEAR from its parent rather than from its own name.
            isEAR = isEARSubelement;
        }

        // Same name handling as the EJB branch, with .war as the extension that is cut.
        if (appTree.getName().equals(WEB_COMPONENT)) {
            uri = appTree.getAttribute(URI);

            tmpName = appTree.getAttribute(NAME);
            appName = tmpName;
            if (tmpName.endsWith(".war"))
                if (tmpName.length() > 4) // name is more than the bare extension
                    appName = tmpName.substring(0, tmpName.length() - 4);

            /* check whether it contains a path information */
            /* if it contain path info, extract acutal name */
            if (tmpName.indexOf(FS) >= 0) {
                slashIndex = tmpName.lastIndexOf(FS);
                appName = tmpName.substring(slashIndex + 1);
            }
            if (tmpName.indexOf("/") >= 0) {
                slashIndex = tmpName.lastIndexOf("/");
                appName = tmpName.substring(slashIndex + 1);
            }

            type = WEB_TYPE;
            isEAR = isEARSubelement;
        }
    }

    /**
     * @param val
     */
    public void setType(int val) {
        type = val;
    }

    public int getType() {
        return type;
    }

    /**
     * @return Hashtable any possible client jar list
     */
    public Hashtable getClientJarList() {
        return possibleClientJarList;
    }

    /**
     * it jeus deploy this w/ejb tree to Jeus
     * corresponding Jeus engine
     * @param nodeName server name for running jeus
     */
    public void deployToJeus(String nodeName, String domainName) throws JeusException, Exception {
        Enumeration subEnum;
        Object deployObject;
        Application appUnit;
        String msg, earPath;
        File jwFile;
        WLAppComponent subComp;

        WLClientJarToJeus appClientManager;

        // An application opens its EAR if it is one, deploys each child, then deploys client jars;
        // EJB and web types go to the single-module methods, and any other type does nothing.
        if (type == APP_TYPE) {

            /* parent deploy unit */
            if (isEAR) {
                // confirm the working directory jw
                jwFile = new File(WLParameter.JEUS_WORKING_PATH);
                // The working directory must exist for an EAR; this check aborts the whole
                // application before any child is deployed.
                if(!(jwFile.exists())) {
                    System.out.println("Working directory does not exist");
                    throw new Exception("Working directory does not exist");
                }

                /* if it's EAR file, key is full path */
                earPath = path;

                try {
                    // The EAR is opened under its full path, the same key the children later pass
                    // to getDeployUnit(path).
                    moduleRepository.openDeployUnit(earPath);
                } catch (JeusException je) {
                    msg = ErrorMsgManager.getLocalizedString(je);
                    System.out.println(msg);
                    throw new Exception(msg);
                }
            }

            subEnum = subList.elements();
            while (subEnum.hasMoreElements()) {
                subComp = (WLAppComponent) subEnum.nextElement();
                // Path and repository must be handed over before the child deploys, because a
                // child built by the constructor has a null path and an empty repository of its
                // own.
                subComp.setPath(path);
                subComp.moduleRepository = moduleRepository;

                try {
                    subComp.deployToJeus(nodeName, domainName);
                    // A child's client jars are merged only when its deploy returns without an
                    // exception.
                    if ((subComp.getClientJarList() != null) && (subComp.getClientJarList().size() > 0))
                        possibleClientJarList.putAll(subComp.getClientJarList());
                } catch (JeusException je) {
                    // A failing child is printed and skipped, so the remaining children still
                    // deploy and the client jar step still runs.
                    System.out.println("ERROR : " + ErrorMsgManager.getLocalizedString(je));
                    je.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

		/*
		 * generate client jar and deploy it manually.
		 */
            deployObject = moduleRepository.getDeployUnit(path);
            // Client jars are deployed only when the repository returns an Application for this
            // path; otherwise the merged client jar map is left unused.
            if (deployObject instanceof Application) {
                appUnit = (Application) moduleRepository.getDeployUnit(path);
                appClientManager = new WLClientJarToJeus();
                appClientManager.deployClientJarOfEarToJeus(nodeName, domainName, appUnit, possibleClientJarList);
            }
        } else if (type == EJB_TYPE) {
            deployEJBToJeus(nodeName, domainName);
        } else if (type == WEB_TYPE) {
            deployWEBToJeus(nodeName, domainName);
        }
    }

    /**
     * it jeus deploy this w/ejb tree to Jeus
     * corresponding Jeus engine
     * @param nodeName server name for running jeus
     */
    public void deployWEBToJeus(String nodeName, String domainName) throws JeusException, Exception {
        WLWEBToJeus webManager = new WLWEBToJeus();

        boolean success = true;

        // make engine list
        Hashtable nodeEngineList = new Hashtable();
        Vector engList = new Vector();

        // The engine list maps the node to one engine name, node plus "_servlet_" plus domain;
        // node "n1" and domain "d1" give "n1_servlet_d1".
        engList.add(new StringBuffer().append(nodeName).append("_servlet_").append(domainName).toString());
        nodeEngineList.put(nodeName, engList);

        webManager.setDomainName(domainName);
        webManager.setEngineList(nodeEngineList);

        /* fill information */ /* make abstraction path */
        WEBModule webUnit = null;

        Application appUnit;
        String webModulePath, msg, tmpPath;
        File webModulePathFile;

        // Both checks throw before any repository access, so a component deployed without its
        // parent's setPath stops here.
        if (path == null) {
            System.out.println("EAR path is not set");
            throw new Exception("EAR path is not set");
        }
        if (uri == null) {
            System.out.println("URI is not set");
            throw new Exception("URI is not set");
        }
        /* if it's EAR, open ear, get web module there */
        if (isEAR) {
            /* if it's EAR file, key is full path */
            appUnit = (Application) moduleRepository.getDeployUnit(path);
            // Inside an EAR the module key is the application root plus the URI with '/' turned
            // into FS; root "/w/shop", FS "/" and URI "web/a.war" give "/w/shop/web/a.war". This
            // depends on the parent having opened the EAR in the shared repository.
            webModulePath = new StringBuffer().append(appUnit.getRoot()).append(FS).append(uri.replace('/', FS.charAt(0))).toString();
            webUnit = (WEBModule) moduleRepository.getDeployUnit(webModulePath);
        }
        /* otherwise, it should be standalone WEB module */
        /* or exploded ear (directory) */
        else {
            // Outside an EAR the module is found on disk under the application path plus URI,
            // except that a path ending in .war is taken as the module itself.
            webModulePath = new StringBuffer().append(path).append(FS).append(uri.replace('/', FS.charAt(0))).toString();
            if ((path != null) && (path.endsWith(".war")))
                webModulePath = path;

            /* file not found */
            webModulePathFile = new File(webModulePath);
            // A missing module is both printed and thrown, so the parent's loop reports it and
            // moves on.
            if (!webModulePathFile.exists()) {
                System.out.println(new StringBuffer().append("can't find the path = ").append(webModulePath).toString());
                throw new Exception(new StringBuffer().append("can't find the path = ").append(webModulePath).toString());
            }

            // if exploded ear, standalone tempararily create jar file
            if (webModulePathFile.isDirectory()) {
                // A directory module is packed into a jar named after the module under the JEUS
                // working path, and that jar rather than the directory is opened.
                WEBModule webTmpUnit = new WEBModule(webModulePath);
                webTmpUnit.setRoot(webModulePath);
                webTmpUnit.loadFileContents();
                webTmpUnit.loadDescriptorWIO();

                tmpPath = new StringBuffer().append(WLParameter.JEUS_WORKING_PATH).append(FS).append(webTmpUnit.getModuleName()).append(".jar").toString();
                webTmpUnit.createJarWIO(tmpPath);

                try {
                    webUnit = (WEBModule) moduleRepository.openDeployUnit(tmpPath);
                } catch (JeusException je) {
                    msg = ErrorMsgManager.getLocalizedString(je);
                    System.out.println(msg);
                    throw new Exception(msg);
                }
            }
            /* standalone jar file */
            else {
                try {
                    // A single file is opened directly; a JeusException is turned into a plain
                    // Exception that carries the localized message.
                    webUnit = (WEBModule) moduleRepository.openDeployUnit(webModulePath);
                } catch (JeusException je) {
                    msg = ErrorMsgManager.getLocalizedString(je);
                    System.out.println(msg);
                    throw new Exception(msg);
                }
            }
        }

        /* error check */
        if (webUnit == null) {
            System.out.println(new StringBuffer().append("WEB Module  creation fail for Module = ").append(appName).toString());
            throw new Exception(new StringBuffer().append("WEB Module creation fail for Module = ").append(appName).toString());
        }

        try {
            // Predeploy errors are caught and only printed, so this method returns normally and
            // the parent still merges this component's client jar map.
            webManager.predeploy(webUnit, appName, false);
        } catch (JeusException je) {
            success = false;
            msg = ErrorMsgManager.getLocalizedString(je);
            System.out.println(new StringBuffer().append("Error : ").append(msg).toString());
            je.printStackTrace();
        } catch (Exception e) {
            success = false;
            if (e.getMessage() != null)
                System.out.println(e.getMessage());
            e.printStackTrace();
        }

        /* if predeploy process success print message */
        if (success) {
            // The outcome is reported only on standard output; success reflects the predeploy call
            // alone.
            System.out.println(new StringBuffer().append("PRE DEPLOY for WEB Module ( ").append(appName).append(" ) success!!").toString());
            System.out.println(" ");
        } else {
            System.out.println(new StringBuffer().append("PRE DEPLOY for WEB Module ( ").append(appName).append(" ) fail!!").toString());
            System.out.println(" ");
        }
    }

    /**
     * it jeus deploy this w/ejb tree to Jeus
     * corresponding Jeus engine
     * @param nodeName server name for running jeus
     */
    public void deployEJBToJeus(String nodeName, String domainName) throws JeusException, Exception {
        WLEJBToJeus ejbManager = new WLEJBToJeus();
        EJBModule ejbUnit;
        Vector engList;
        Application appUnit;
        String ejbModulePath, msg, tmpPath;
        File ejbModulePathFile;
        Hashtable nodeEngineList;
        boolean success = true;

        EJBModuleDescriptor moduleDesc;

        // make engine list
        nodeEngineList = new Hashtable();
        engList = new Vector();
        // Same engine list scheme as the web method, with "_ejb_" in the middle: node "n1" and
        // domain "d1" give "n1_ejb_d1".
        engList.add(new StringBuffer().append(nodeName).append("_ejb_").append(domainName).toString());
        nodeEngineList.put(nodeName, engList);
        ejbManager.setEngineList(nodeEngineList);

        /* fill information */ /* make abstraction path */
        ejbUnit = null;
        // Both checks throw before any repository access, so the parent must have set the path
        // first.
        if (path == null) {
            System.out.println("EAR path is not set");
            throw new Exception("EAR path is not set");
        }
        if (uri == null) {
            System.out.println("URI is not set");
            throw new Exception("URI is not set");
        }
        /* if it's EAR, open ear, get ejb module there */
        if (isEAR) {
            /* if it's EAR file, key is full path */
            appUnit = (Application) moduleRepository.getDeployUnit(path);
            // Module key is the EAR root plus the URI in FS form, looked up in the repository the
            // parent opened.
            ejbModulePath = new StringBuffer().append(appUnit.getRoot()).append(FS).append(uri.replace('/', FS.charAt(0))).toString();
            ejbUnit = (EJBModule) moduleRepository.getDeployUnit(ejbModulePath);
            // Only an EAR member records a client jar: a non-blank client jar value from the
            // descriptor becomes a key mapped to the module name, and modules deployed outside an
            // EAR never add entries.
            if (ejbUnit != null && ejbUnit.getDescriptor() != null) {
                moduleDesc = (EJBModuleDescriptor) ejbUnit.getDescriptor();
                if ((moduleDesc.getEJBClientJar() != null) && (!(moduleDesc.getEJBClientJar().trim().equals("")))) {
                    possibleClientJarList.put(moduleDesc.getEJBClientJar(), ejbUnit.getModuleName());
                }
            }
        }
        /* otherwise, it should be standalone EJB module */
        /* or exploded ear (directory) */
        else {
            // Outside an EAR the module is found under the application path plus URI, unless the
            // path itself ends in .jar.
            ejbModulePath = new StringBuffer().append(path).append(FS).append(uri.replace('/', FS.charAt(0))).toString();
            if ((path != null) && (path.endsWith(".jar")))
                ejbModulePath = path;

            /* file not found */
            ejbModulePathFile = new File(ejbModulePath);
            if (!ejbModulePathFile.exists()) {
                System.out.println(new StringBuffer().append("can't find the path = ").append(ejbModulePath).toString());
                throw new Exception(new StringBuffer().append("can't find the path = ").append(ejbModulePath).toString());
            }

            // if it's exploded ear, standalone tempararily create jar file
            if (ejbModulePathFile.isDirectory()) {
                // A directory module is packed into a jar under the JEUS working path named after
                // the module, and the repository opens that jar.
                EJBModule ejbTmpUnit = new EJBModule(ejbModulePath);

                ejbTmpUnit.setRoot(ejbModulePath);
                ejbTmpUnit.loadFileContents();
                ejbTmpUnit.loadDescriptorWIO();
                tmpPath = new StringBuffer().append(WLParameter.JEUS_WORKING_PATH).append(FS).append(ejbTmpUnit.getModuleName()).append(".jar").toString();
                ejbTmpUnit.createJarWIO(tmpPath);

                try {
                    ejbUnit = (EJBModule) moduleRepository.openDeployUnit(tmpPath);
                } catch (JeusException je) {
                    msg = ErrorMsgManager.getLocalizedString(je);
                    System.out.println(msg);
                    throw new Exception(msg);
                }
            }
            /* standalone jar file */
            else {
                try {
                    // A single jar is opened directly; a JeusException becomes a plain Exception
                    // with the localized message.
                    ejbUnit = (EJBModule) moduleRepository.openDeployUnit(ejbModulePath);
                } catch (JeusException je) {
                    msg = ErrorMsgManager.getLocalizedString(je);
                    System.out.println(msg);
                    throw new Exception(msg);
                }
            }
        }
        /* error check */
        if (ejbUnit == null) {
            // A null unit from the EAR lookup or from opening ends the method with an exception
            // naming the module.
            System.out.println(new StringBuffer().append("EJB Module creation fail for Module = ").append(appName).toString());
            throw new Exception(new StringBuffer().append("EJB Module creation fail for Module = ").append(appName).toString());
        }

        try {
            // Predeploy errors are printed and swallowed, so the parent's loop sees a normal
            // return.
            ejbManager.predeploy(ejbUnit, appName, false);
        } catch (JeusException je) {
            success = false;
            msg = ErrorMsgManager.getLocalizedString(je);
            System.out.println(new StringBuffer().append("Error : ").append(msg).toString());
            je.printStackTrace();
        } catch (Exception e) {
            success = false;
            if (e.getMessage() != null)
                System.out.println(e.getMessage());
            e.printStackTrace();
        }

        /* if predeploy process success print message */
        if (success) {
            System.out.println(new StringBuffer().append("PRE DEPLOY for EJB Module ( ").append(appName).append(" ) success!!").toString());
            System.out.println(" ");
        } else {
            System.out.println(new StringBuffer().append("PRE DEPLOY for EJB Module ( ").append(appName).append(" ) fail!!").toString());
            System.out.println(" ");
        }
    }

    /**
     * @param val
     */
    public void setPath(String val) {
        // The parent calls this before deployment; the value serves as the repository key and as
        // the base directory for the module path.
        path = val;
    }

    public String getPath() {
        return path;
    }

    /**
     * @param val
     */
    public void setName(String val) {
        // Changes the name used for predeploy, messages and the fill lists.
        appName = val;
    }

    public String getName() {
        return appName;
    }

    /**
     * @param val
     */
    public void setSubList(Vector val) {
        // Accepts null; addToSubList and the fill methods handle a null list.
        subList = val;
    }

    public Vector getSubList() {
        return subList;
    }

    /**
     * @param one
     */
    public void addToSubList(WLAppComponent one) {
        // Recreates the list when setSubList was given null.
        if (subList == null)
            subList = new Vector();

        subList.add(one);
    }


    /**
     * Collects EJB module names depth first into list in child order; an application adds only its
     * children's names, web and undefined components add nothing, and duplicates are kept.
     */
    public void fillEJBList(Vector list) {
        Enumeration enumeration;
        WLAppComponent subElement;

        if (type == APP_TYPE) {
            if (subList == null)
                return;

            enumeration = subList.elements();
            while (enumeration.hasMoreElements()) {
                subElement = (WLAppComponent) enumeration.nextElement();
                subElement.fillEJBList(list);
            }
        } else if (type == EJB_TYPE) {
            if (appName != null)
                list.add(appName);
        }
    }

    /**
     * Same walk as fillEJBList, but only web components add their names.
     */
    public void fillWEBList(Vector list) {
        Enumeration enumeration;
        WLAppComponent subElement;

        if (type == APP_TYPE) {
            if (subList == null)
                return;

            enumeration = subList.elements();
            while (enumeration.hasMoreElements()) {
                subElement = (WLAppComponent) enumeration.nextElement();
                subElement.fillWEBList(list);
            }
        } else if (type == WEB_TYPE) {
            if (appName != null)
                list.add(appName);
        }
    }

    public String getUri() {
        return uri;
    }

    /**
     * @param uri
     */
    public void setUri(String uri) {
        // Overrides the URI read from the Name-bearing element; both single-module deploy methods
        // throw if it is null.
        this.uri = uri;
    }

}
