/*
 * Prepares the Web Admin content frame and the tool-setting pages by reading request parameters,
 * walking the system configuration tree and forwarding to JSP pages. For the "Init" title, doGet
 * asks WIOAdminDB for the system configuration, and getElement walks it recursively to fill the
 * instance fields with the first engine container, the first engine of each type, and the first
 * context group and context it finds. Those fields then become request attributes for
 * content_frame.jsp. The fields live on the servlet instance and are shared by all requests: node
 * and groupName are reassigned on every Init, but the other names are written only while still
 * empty, so values found once are kept for later requests. Other titles forward to tool-setting or
 * JNDI pages, and "Control" also writes option cookies and static tool options.
 */
package jeus.tool.webadmin.servlets;

import java.io.IOException;
import java.util.Enumeration;

import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jeus.servlet.common.WebContainerAdminConstants;
import jeus.tool.common.xml.XMLTree;
import jeus.tool.common.xml.XMLUtil;
import jeus.tool.configui.XMLOptionParameter;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.admindb.WIOAdminDB;
import jeus.tool.manager.xml.ToolOptionConverter;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusProperties;

/**
* This class is to store the engine names
* as request attributes at the first time of the Web Admin.
*/

public class ContentInitServlet extends HttpServlet implements WebContainerAdminConstants {

    public static final String CONFIG = "Config";
    public static final String MONITOR = "Monitor";

    /**
     * State shared by every request to this servlet instance; getElement and the Init branch fill
     * it, and the Init branch copies it into request attributes.
     */
    String node = "";
    String groupName = "";
    String engineContainerName = "";
    String ejbEngineName = "";
    String webEngineName = "";
    String wsEngineName = "";
    String jmsEngineName = "";
    String ctxGroupName = "";
    String ctxName = "";
    String ctxGroupDocBase = "";
    String ejbModuleName = "";

    /**
     * One admin database object serves every request; each fetch in the Init branch refreshes its
     * system configuration before reading it.
     */
    WIOAdminDB repository = new WIOAdminDB();

    private String localhost = null;

    /** Initializes the short local host name, turns off XML validation
    * and loads the error messages.
    */
    
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        try {                 
            localhost = JeusProperties.getLocalInetAddress().getHostName();
            // Keeps only the part of the host name before the first dot, so "alpha.beta" gives
            // "alpha"; a name with no dot, or with its first dot at index 0, is kept whole.
            int index = localhost.indexOf('.');
            if (index > 0) localhost=localhost.substring(0,index);
            // This is a static flag, so turning validation off applies to every user of
            // WIOParameters in the JVM, not only this servlet.
            WIOParameters.XML_VALIDATION=false;
        } catch (Exception ex) {
            // Any failure resolving the local host aborts servlet initialization; only the
            // exception's text is carried into the ServletException.
            throw new ServletException(ex.toString());
        }
        try {
            // Error messages are loaded once per JVM, guarded by the shared inited flag; a failure
            // is swallowed so the servlet still starts.
            if (!ErrorMsgManager.inited)
                ErrorMsgManager.init();
        } catch (Exception e) {
            // error messages are optional
        }
    }

    static int count = 0;
    private static void subContext(Context ctx, String str) throws NamingException {
        NamingEnumeration nl = ctx.list("");
        while(nl.hasMoreElements()) {
            NameClassPair nc = (NameClassPair)nl.next();
            Object obj = ctx.lookup(nc.getName());
            if (obj instanceof Context)
                subContext((Context)obj, new StringBuffer().append(str).append("|--").toString());
        }
    }

    public void doGet (HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {
        // 0. Menu Loading or Loading Components

        String title = req.getParameter("title");
        // A missing title gets 400 Bad Request; a title that matches none of the branches below
        // falls through, and the method returns without writing anything.
        if (title == null) {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }
        // 1. When the engine names in panel drop-down menus are initialized.
        if (title.equals("Init")) {
            XMLTree parentTree = new XMLTree();
            repository.refreshSystemConfig();
            parentTree = repository.getConfig(1, "JEUS System");

            Enumeration enumeration = parentTree.elements();
            // Only the first child of the configuration read for "JEUS System" is used;
            // nextElement throws if that tree has no child. Its name subtree becomes the node
            // name, which also serves as the engine group name.
            XMLTree currentTree = (XMLTree)enumeration.nextElement();
            node = XMLUtil.getSubtreeValue(currentTree, "name");

            groupName = node;
            // node must already be set here, because getElement prefixes every engine and
            // container name with it.
            getElement(currentTree);

            // The servlet engine's own configuration is fetched and walked only when a servlet
            // engine was found, and that walk can fill the context group and context names. A
            // failed fetch is ignored, leaving the freshly created tree in place.
            if (!webEngineName.equals("")) {
                XMLTree containerTree = new XMLTree();
                try {
                    repository.refreshSystemConfig();
                    containerTree =
                        repository.getConfig(node, 4, webEngineName);
                } catch (Exception e) { }
                getElement(containerTree);
            }

            if (!ejbEngineName.equals("")) {
                XMLTree ejbModuleTree = new XMLTree();
                try {
                    repository.refreshSystemConfig();
                    ejbModuleTree =
                        repository.getConfig(node, 2, ejbEngineName);
                } catch (Exception e) { }
                // The module list is looked up only while the field is still empty, so a value
                // from an earlier Init is kept. If an earlier lookup stored null, the null check
                // skips the lookup instead of calling equals on null.
                if (ejbModuleName != null) {
                    if (ejbModuleName.equals("")) {
                        ejbModuleName =
                            XMLUtil.getSubtreeValue(ejbModuleTree, "module-list");
                    }
                }
            }

            // 1.1. Refreshing
            req.setAttribute("node", node);
            // Every name is published, empty strings included, for content_frame.jsp to build its
            // drop-down menus.
            req.setAttribute("engineGroupName", groupName);
            req.setAttribute("engineContainerName", engineContainerName);
            req.setAttribute("webEngineName", webEngineName);
            req.setAttribute("wsEngineName", wsEngineName);
            req.setAttribute("ejbEngineName", ejbEngineName);
            req.setAttribute("jmsEngineName", jmsEngineName);
            req.setAttribute("contextGroupName", ctxGroupName);
            req.setAttribute("contextName", ctxName);
            req.setAttribute("ejbModuleName", ejbModuleName);

            // 1.2. Forwarding
            String jspPage = "/node/content_frame.jsp";
            RequestDispatcher rd = getServletContext ().getRequestDispatcher(jspPage);
            rd.forward(req, res);
            return;
        } else if (title.equals("toolversion")) {
            String language = "";
            // cookie
            Cookie[] cookielist = req.getCookies();
            if (cookielist != null) {
                // If several cookies are named language, the last one wins; with none, the value
                // stays an empty string.
                for (int i=0; i<cookielist.length; i++) {
                    if (cookielist[i].getName() != null) {
                        if (cookielist[i].getName().equals("language"))
                            language = cookielist[i].getValue();
                    }
                }
            }
            // The language cookie is sent back with no max age, so the browser keeps it only for
            // the session.
            Cookie cookie = new Cookie("language", language);
            res.addCookie(cookie);
            
            String jspPage = "/node/tool_setting_form.jsp";
            req.setAttribute("subtitle", "version");
            RequestDispatcher rd = getServletContext ().getRequestDispatcher(jspPage);
            rd.forward(req, res);
            return;
        } else if (title.equals("toolsetting")) {
            String jspPage = "/node/tool_setting_form.jsp";
            req.setAttribute("subtitle", "setting");
            RequestDispatcher rd = getServletContext ().getRequestDispatcher(jspPage);
            rd.forward(req, res);
            return;
        } else if (title.equals("jndiSystemTree")) {
            String jspPage = "JNDITreeInfo.jsp";
            RequestDispatcher rd = getServletContext ().getRequestDispatcher(jspPage);
            rd.forward(req, res);
            return;
        } else if (title.equals("jndiTree")) {
          String jndiName = req.getParameter("jndiName");
          System.out.println("jndiName = " + jndiName);
          req.setAttribute("jndiName", jndiName);
          
          String jspPage = "/node/jndi_info.jsp";
          RequestDispatcher rd = getServletContext ().getRequestDispatcher(jspPage);
          rd.forward(req, res);
          return;
        } else if (title.equals("Control")) {
            String subtitle = req.getParameter("subtitle");
            String language = req.getParameter("language");
            String interval = req.getParameter("interval");
            String configBackup = req.getParameter("configBackup");
            String showDefault = req.getParameter("showDefault");
            String jspPage = "/node/tool_setting_form.jsp";
            //setting options
            req.setAttribute("language", language);
            // Both options reach the JSP even when nothing is saved.
            req.setAttribute("interval", interval);

            // Any subtitle other than "setting", including none, only redisplays the form; the
            // cookies, static flags and saved options below are touched only for "setting".
            if (subtitle == null || !subtitle.equals("setting")) {
                RequestDispatcher rd = getServletContext ().getRequestDispatcher(jspPage);
                rd.forward(req, res);
                return;
            }
            if (language != null) {
                Cookie cookie = new Cookie("language", language);
                // 24*60*60 = 86400 seconds, so the language choice lasts one day; the interval
                // cookie below has no max age and lasts only for the session.
                cookie.setMaxAge(24*60*60);
                res.addCookie(cookie);
            }
            if (interval != null) {
                Cookie cookie = new Cookie("interval", interval);
                res.addCookie(cookie);
            }
            // Boolean.valueOf gives true only for "true" in any letter case, and a missing
            // parameter sets false. Both flags are static, so the choice applies to every admin
            // user.
            if (configBackup!=null)
                WIOParameters.GENERATE_SAVE_BACKUP = Boolean.valueOf(configBackup);
            else WIOParameters.GENERATE_SAVE_BACKUP = false;
            if (showDefault!=null)
                XMLOptionParameter.SHOW_DEFAULT_XML = Boolean.valueOf(showDefault);
            else XMLOptionParameter.SHOW_DEFAULT_XML = false;

            // Called only after both static flags have been assigned.
            ToolOptionConverter.saveToolOption();
            RequestDispatcher rd = getServletContext ().getRequestDispatcher(jspPage);
            rd.forward(req, res);
            return;
        }
    }

    /**
     * Depth-first walk over every descendant of tree. An engine-container sets engineContainerName
     * to node, "_" and its name if the field is still empty. An engine-command builds
     * node_type_name for the first servlet, ejb, jms or ws engine seen, so node "host1", type
     * "ejb" and name "e1" give "host1_ejb_e1". The first context-group and the first context
     * supply their names. Later matches never overwrite a non-empty field.
     */
    public void getElement(XMLTree tree) {
        Enumeration e1 = tree.elements();
        String name="";
        String type="";
        while (e1.hasMoreElements()) {
            XMLTree currentTree = (XMLTree)e1.nextElement();
            if (engineContainerName.equals("")
                && currentTree.getName().equals("engine-container")) {
                engineContainerName =
                    new StringBuffer().append(node).append("_").append(
                        XMLUtil.getSubtreeValue(currentTree, "name")).toString();
            } else if (currentTree.getName().equals("engine-command")) {
                type = XMLUtil.getSubtreeValue(currentTree, "type");
                name = XMLUtil.getSubtreeValue(currentTree, "name");
                if (webEngineName.equals("") && type.equals("servlet")) {
                    webEngineName = node+"_"+type+"_"+name;
                } else if (ejbEngineName.equals("") && type.equals("ejb")) {
                    ejbEngineName = node+"_"+type+"_"+name;
                } else if (jmsEngineName.equals("") && type.equals("jms")) {
                    jmsEngineName = node+"_"+type+"_"+name;
                } else if (wsEngineName.equals("") && type.equals("ws")) {
                    wsEngineName = node+"_"+type+"_"+name;
                }

            } else if (ctxGroupName.equals("") && currentTree.getName().equals("context-group")) {
                ctxGroupName = XMLUtil.getSubtreeValue(currentTree, "group-name");
            } else if (ctxName.equals("") && currentTree.getName().equals("context")) {
                ctxName = XMLUtil.getSubtreeValue(currentTree, "context-name");
            }

            getElement(currentTree);
        }
    }

}// ContentInitServlet
