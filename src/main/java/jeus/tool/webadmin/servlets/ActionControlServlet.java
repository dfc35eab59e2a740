/*
 * Turns admin-console form requests into control actions on nodes, engine groups, engine
 * containers, engines and applications. A multipart "deploy" POST stores a DeployHandler and a
 * "READY" flag under the session ID, then redirects to a waiting page whose URL carries
 * command=deploy and target=application; handleControl later takes the stored handler back out by
 * the same session ID and runs the deployment. The commands down, downall, remove and undeploy go
 * first to a confirmation page and run in handleConfirmableControl only when the request carries
 * confirm=true; undeploy parameters are saved per session in doPost for that second request. Each
 * remote action connects a NodeControllerStub to the named node, calls it, and disconnects in a
 * finally block. Failures go through handleError, which forwards to an error page with the message
 * as a request attribute.
 */
package jeus.tool.webadmin.servlets;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jeus.security.JeusSecurityManager;
import jeus.security.acl.Resource;
import jeus.server.JeusServerSecurityException;
import jeus.server.NodeControllerStub;
import jeus.tool.deployment.ApplicationDeployManager;
import jeus.tool.manager.WIOParameters;
import jeus.tool.manager.common.ConfigCloneHandler;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;
import jeus.util.JeusProperties;

/**This is the JEUSMain Tool Control handler.
 *It supports
 *     1. A Node Control
 *     2. A Node Listener Module Deploy
 **/
public class ActionControlServlet extends HttpServlet{
    /**
     * Command value placed in the redirect to NodeControlServlet after a successful deployment,
     * together with the engine, engine container and node taken from the DeployHandler.
     */
    public static final String DEPLOY_DISPLAY_CMD = "deploy_display";
    /**
     * Command value placed in the redirect after a failed deployment; that URL also carries the
     * URL-encoded error text as the msg parameter.
     */
    public static final String DEPLOY_ERR_DISPLAY_CMD = "deploy_err_display_cmd";
    /**
     * Host name of this server
     */
    private String localhost = null;
    /**
     * Maps a session ID to the DeployHandler built from that session's multipart deploy upload.
     * doPost writes it and handleControl reads it. The servlet instance serves concurrent
     * requests, and Hashtable methods are synchronized.
     */
    Hashtable deployTable = null;
    /**
     * Maps a session ID to a Hashtable copy of the undeploy request's parameters. doPost writes it
     * and handleConfirmableControl reads it, so the confirmed request needs only confirm=true and
     * the same session.
     */
    Hashtable undeployTable = null;
    /**
     * Maps a session ID to a status string. doPost stores "READY" next to the deploy handler, and
     * handleControl refuses to deploy until it reads "READY" for the session.
     */
    Hashtable readyToDeployTable = null;

    /**
     * Initialization method .
     * @exception ServletException
     */
    public void init(ServletConfig config) throws ServletException{
        // super.init must run first because it stores the config that getServletContext relies on
        // in every handler.
        super.init(config);
        try{
            // The tables are created fresh on each init, so per-session deploy and undeploy data
            // does not survive a servlet reload.
            deployTable = new Hashtable();
            undeployTable = new Hashtable();
            readyToDeployTable = new Hashtable();
            localhost = JeusProperties.LOCAL_HOSTADDRESS;
            // Keeps only the text before the first dot, so "alpha.beta" becomes "alpha". A value
            // without a dot, or one starting with a dot (index 0), is left unchanged.
            int index = localhost.indexOf('.');
            if(index>0) localhost = localhost.substring(0,index);
            // This is a static field, so turning validation off here affects every WIOParameters
            // user in the JVM, not just this servlet.
            WIOParameters.XML_VALIDATION=false;
        }catch(Exception ex){
            // Any failure in the setup above becomes a ServletException, so the container does not
            // put the servlet into service.
            throw new ServletException(ex.toString());
        }
        try{
            // Initialises the localized message source once. Its failure is swallowed so the
            // servlet still starts; the getLocalizedString calls in the handlers depend on it.
            if(!ErrorMsgManager.inited)ErrorMsgManager.init();
        }catch(Exception ex){}
    }
    /**
     * Servlet POST method handler
     * @param req request
     * @param res response
     * @exception ServletException
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

        // A content type containing "multi" anywhere, such as "multipart/form-data; boundary=x",
        // sends the request down the upload path.
        boolean isMultiPart = false;
        String cType = req.getContentType();
        if(cType != null && cType.indexOf("multi")>=0) isMultiPart = true;
        String command = req.getParameter("command");
        if(isMultiPart){
            // The session ID is the only key into the deploy tables, so an upload that cannot be
            // tied to a session is rejected before any parsing.
            if(req.getSession()==null || req.getSession().getId() == null){
                handleError("Can't deploy : unable to save session id..",req,res);
                return;
            }
            try{
                DeployHandler deployHandler = new DeployHandler(req);
                res.getWriter();
                // A deploy upload is not run here; it is stored and the browser is redirected. The
                // redirect URL's command=deploy&target=application matches the branch in
                // handleControl that uses the stored handler.
                if(deployHandler.getCommand()!=null && deployHandler.getCommand().equalsIgnoreCase("deploy") ){
                    deployTable.put(req.getSession().getId(),deployHandler);
                    readyToDeployTable.put(req.getSession().getId(),"READY");
                    // The URL is absolute, built from the request's server name and port, with the
                    // scheme fixed to http.
                    String site =
                        new StringBuffer().append("http://").append(req.getServerName()).append(":").append(req.getServerPort()).append("/webadmin/common/waitingImage.jsp?").append("command=deploy").append("&target=application").toString();
                    // A 302 redirect, and flushBuffer commits it at once.
                    res.setStatus(res.SC_MOVED_TEMPORARILY);
                    res.setHeader("Location", site);
                    res.flushBuffer();
                    return;
                }else if(deployHandler.getCommand()!=null && deployHandler.getCommand().equalsIgnoreCase("upload") ){
                    boolean result = deployHandler.dispathToEARHome();
                    if(!result){
                        handleError("Can't upload : ftp failed..",req,res);
                        return;
                    }
                    String site =
                        new StringBuffer().append("http://").append(req.getServerName()).append(":").append(req.getServerPort()).append("/webadmin/servlets/NodeControlServlet?title=Deploy&subtitle=application&target=node").toString();
                    res.setStatus(res.SC_MOVED_TEMPORARILY);
                    res.setHeader("Location", site);
                    return;
                }
            }catch(Exception e){
                handleError("Can't deploy : unable to create deploy handler..",req,res);
                return;
            }
        }
        // An undeploy POST saves every request parameter under the session ID (ear_name,
        // registration and the "<node>__<ec>__check" keys), so the confirmed request can act on
        // them, and then shows the confirmation page.
        if(command!=null && command.equalsIgnoreCase("undeploy") ){
            if(req.getSession()==null || req.getSession().getId() == null){
                handleError("Can't undeploy : unable to save session id..",req,res);
                return;
            }
            // fillPropertyTable copies the parameters into the table that is stored here for this
            // session.
            Hashtable myTable = fillPropertyTable(req);
            undeployTable.put(req.getSession().getId(),myTable);
            String jspPage = "/common/actionConfirm.jsp";
            RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage);
            rd.forward(req, res);
            String earName = req.getParameter("name");
            String site = new StringBuffer().append("http://").append(req.getServerName()).append(":").append(req.getServerPort()).append("/common/actionConfirm.jsp?")
                .append("command=undeploy&target=application&title=Control&subtitle=application&name=").append(earName)
                .toString();
            res.setStatus(res.SC_MOVED_TEMPORARILY);
            res.setHeader("Location", site);
            res.flushBuffer();
        }else{
            // Every other POST, including multipart requests whose command is neither deploy nor
            // upload, is handled exactly like a GET.
            doGet(req,res);
        }
    }
    /**
     * Copies each parameter's first value into a new Hashtable, so name=a&name=b stores only "a".
     * The null check matters because Hashtable rejects null values.
     */
    public Hashtable fillPropertyTable(HttpServletRequest req){
        Hashtable myTable = new Hashtable();
        Enumeration penum = req.getParameterNames();
        while(penum.hasMoreElements()){
            String pNames = (String)penum.nextElement();
            if(req.getParameter(pNames) != null) {
                myTable.put(pNames,req.getParameter(pNames));
            }
        }
        return myTable;
    }
    /**
     * Servlet GET method handler
     * @param req request
     * @param res response
     * @exception ServletException
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // These four commands change or stop running parts of the server, so they are gated by a
        // confirmation step and, for some targets, an authorization check.
        String command = req.getParameter("command");
        if (command !=null && (command.equalsIgnoreCase("down")||command.equalsIgnoreCase("undeploy")||command.equalsIgnoreCase("remove")||command.equalsIgnoreCase("downall"))) {
            HttpSession sessionID = req.getSession();
            // Boolean.valueOf on a missing attribute yields false, so a session without "isAdmin"
            // takes the non-admin path. The cast assumes the attribute is stored as a String.
            if (!Boolean.valueOf((String)sessionID.getAttribute("isAdmin"))) {
                // A non-admin must hold the jeusadmin.down permission to run down or downall on a
                // node. Here target is dereferenced directly, so these commands expect a target
                // parameter. The forward path has no leading slash, so it is resolved relative to
                // the current request.
                if(req.getParameter("target").equals("node")&&((command.equalsIgnoreCase("down")||command.equalsIgnoreCase("downAll"))
                                                               &&!JeusSecurityManager.authorize(new Resource("jeus","admin","jeusadmin.down")))){
                    RequestDispatcher rd = getServletContext().getRequestDispatcher("permissionError.jsp");
                    rd.forward(req, res); 
                    return;
                }
                // The same permission is needed to run down on an engine group. Other targets,
                // such as engineContainer, engines and application, pass without this extra check.
                if(req.getParameter("target").equals("engineGroup")&&(command.equalsIgnoreCase("down")&&!JeusSecurityManager.authorize(new Resource("jeus","admin","jeusadmin.down")))){
                    RequestDispatcher rd = getServletContext().getRequestDispatcher("permissionError.jsp");
                    rd.forward(req, res);                
                    return;
                }
            }
            // confirm=true marks the second request, sent after the user accepted the confirmation
            // page, so the action runs now. Without it the request is forwarded, with all its
            // parameters, to the confirmation page.
            String confirm = req.getParameter("confirm");
            if(confirm !=null && confirm.equalsIgnoreCase("true")){
                handleConfirmableControl(req,res);
                return;
            }
            String jspPage = "/common/actionConfirm.jsp";
            RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage);
            rd.forward(req, res);
        }else{
            // Commands that need no confirmation, such as boot, clone and deploy, are run
            // directly.
            handleControl(req,res);
        }
    }
    /**
     * Node request handler
     * @param req request
     * @param res response
     * @exception ServletException,IOException
     */
    public void handleControl(HttpServletRequest req, HttpServletResponse res) throws ServletException,
    IOException {
        // The default result page, forwarded at the end for every branch that does not return
        // early.
        String jspPage = "/common/actionResult.jsp";
        String errorMessage = null;
        String command = req.getParameter("command");
        String node = req.getParameter("node");
        String target = req.getParameter("target");
        // xml is always true when booting; dynamic becomes false only when bootMode is absent, so
        // any value, even an empty one, gives true.
        boolean dynamic = true;
        boolean xml = true;
        HttpSession sessionID = req.getSession();
        String bootMode = req.getParameter("bootMode");
        if (bootMode == null) {
            dynamic = false;
        }
        // target is checked before command, so a request missing both reports only the target.
        if (target == null) {
            handleError("Target is not set..",req,res);
            return;
        } else if (command == null) {
            handleError("Command is not set..",req,res);
            return;
        } else if (target.equals("node")) {
            if (command.equalsIgnoreCase("boot")) {
                // The errorLink attribute is set before the call so that handleError, which
                // forwards this same request, can offer a link back to the node config page.
                String errLink = new StringBuffer().append("/webadmin/servlets/NodeControlServlet?title=Config&target=node&node=").append(node).toString();
                req.setAttribute("errorLink", errLink);
                try {
                    NodeControllerStub nodeController = new NodeControllerStub();
                    nodeController.connectTo(node);
                    try {
                        nodeController.boot(dynamic, xml);
                    } catch (JeusServerSecurityException e){
                        RequestDispatcher rd = getServletContext().getRequestDispatcher("permissionError.jsp");
                        rd.forward(req, res);
                        return;
                    } finally {
                        nodeController.disconnect();
                    }
                } catch (JeusException je) {
                    String msg = ErrorMsgManager.getLocalizedString(je);
                    handleError(msg,req,res);
                    return;
                } catch (Exception e) {
                    String msg = new StringBuffer().append("Node Boot Fail :").append(e.toString()).toString();
                    e.printStackTrace();
                    handleError(msg,req,res);
                    return;
                }
            }
        }else if( target.equalsIgnoreCase("engineContainer")){
            if( command.equalsIgnoreCase("clone")){
                String targetEngineContainer = req.getParameter("targetEngineContainer");
                String sourceEngineContainer = req.getParameter("sourceEngineContainer");
                String targetEngine = req.getParameter("targetEngine");
                String isStart = req.getParameter("isStart");
                boolean startEC = false;
                // The three names are checked in this order and a value that is blank after
                // trimming counts as unset; only the first missing one is reported.
                if( targetEngine == null || targetEngine.trim().equals("") ) {
                    errorMessage = "Target Engine is not set";
                    handleError(errorMessage,req,res);
                    return;
                }
                if( targetEngineContainer == null || targetEngineContainer.trim().equals("") ) {
                    errorMessage = "Target Engine Container is not set";
                    handleError(errorMessage,req,res);
                    return;
                }
                if( sourceEngineContainer == null || sourceEngineContainer.trim().equals("")) {
                    errorMessage = "Source Engine Container is not set";
                    handleError(errorMessage,req,res);
                    return;
                }
                // The container's full name is node + "_" + container, so node "n1" and container
                // "ec2" give "n1_ec2". The result page receives it as the "name" attribute.
                String engineContainerFullName = new StringBuffer().append(node).append("_").append(targetEngineContainer).toString();
                req.setAttribute("name",engineContainerFullName);
                // Only "true" in any case starts the new container; any other value or none leaves
                // it stopped.
                if( isStart != null && isStart.equalsIgnoreCase("true") ){
                    startEC = true;
                }
                // For a node other than the local host (compared ignoring case), the clone runs
                // first on that node through the stub and then in the local configuration. For the
                // local host only the local configuration clone runs.
                if( !node.equalsIgnoreCase(WIOParameters.HOST_NAME)) {
                    try {
                        NodeControllerStub nodeController = new NodeControllerStub();
                        nodeController.connectTo(node);
                        boolean result;
                        try {
                            result = nodeController.cloneEngineContainer(sourceEngineContainer, targetEngineContainer, targetEngine);
                        } finally {
                            nodeController.disconnect();
                        }
                        // A false result from the remote clone stops the process before the local
                        // configuration is touched.
                        if( !result ){
                            errorMessage = "Engine Container Clone Fail..";
                            handleError(errorMessage,req,res);
                            return;
                        }
                        // The string returned by the local clone is passed to the result page as
                        // "hasServletOrJms".
                        String result2 = ConfigCloneHandler.cloneEngineContainer(sourceEngineContainer, targetEngineContainer, targetEngine);
                        req.setAttribute("hasServletOrJms", result2);
                        // The stub was disconnected in the finally block above, so it is connected
                        // again to start the container under the same full name.
                        if(startEC){
                            String startEngineContainerName = new StringBuffer().append(node).append("_").append(targetEngineContainer).toString();
                            nodeController.connectTo(node);
                            try {
                                nodeController.startContainer(startEngineContainerName);
                            } finally {
                                nodeController.disconnect();
                            }
                        }
                    } catch (JeusException je) {
                        errorMessage = ErrorMsgManager.getLocalizedString(je);
                        handleError(errorMessage,req,res);
                        return;
                    } catch (Exception e) {
                        errorMessage = e.toString();
                        e.printStackTrace();
                        handleError(errorMessage,req,res);
                        return;
                    }
                }else{
                    try{
	                    // The local clone is the whole operation here; the stub is used only if
	                    // the new container must be started.
	                    String result = ConfigCloneHandler.cloneEngineContainer(sourceEngineContainer, targetEngineContainer, targetEngine);
                        req.setAttribute("hasServletOrJms", result);
                        if(startEC){
                            NodeControllerStub nodeController = new NodeControllerStub();
                            nodeController.connectTo(node);
                            try {
                                nodeController.startContainer(engineContainerFullName);
                            } finally {
                                nodeController.disconnect();
                            }
                        }
		            } catch (JeusException je) {
                      errorMessage = ErrorMsgManager.getLocalizedString(je);
                      handleError(errorMessage,req,res);
		              return;
                    } catch (Exception e) {
                      errorMessage = e.toString();
                      e.printStackTrace();
                      handleError(errorMessage,req,res);
		               return;
		            }
                }
			}
        }else if(target.equalsIgnoreCase("application")){
            // check the Deploy Information is stored in hashtable
            if(command.equalsIgnoreCase("deploy")){
                // The flag exists only if a multipart deploy POST from the same session has stored
                // it. A direct deploy GET without one is rejected.
                String deployFlag = (String)readyToDeployTable.get(req.getSession().getId());
                if(deployFlag == null ){
                    handleError("Deployment Information is not set",req,res);
                    return;
                }

                // poll every 2 sec, at most totalTrial times
                // (default 20; jeus.tool.uploadtimeout gives the limit in seconds)
                int trial = 0;
                // With the property set, totalTrial is seconds/2: "60" gives 30 polls, about 60
                // seconds. A value that cannot be parsed keeps 40, giving 20 polls, and "1" gives
                // 0, which times out after the first sleep.
                int totalTrial = 20;
                String setTimeout = System.getProperty( "jeus.tool.uploadtimeout" );
                if( setTimeout != null ){
                    int setTimeoutInt = 40;
                    try{
                        setTimeoutInt = Integer.parseInt( setTimeout );
			        }catch(Exception e){
			        }
                    totalTrial = setTimeoutInt / 2;
			    }
                // Polling continues while a flag is present but is not yet "READY". If the entry
                // disappears, the loop ends and the handler lookup below decides what happens.
                while( deployFlag != null && !deployFlag.equals("READY") ){
                    try{
                        // An interrupted sleep ends the request with an error page rather than
                        // retrying.
                        Thread.sleep(2000);
			        }catch(Exception e){
                        handleError("Deployment Information check Error : "+e.toString(),req,res);
                        return;
			        }
                    deployFlag = (String)readyToDeployTable.get(req.getSession().getId());
                    trial++;
                    // trial is counted after each sleep, so with 20 trials the request gives up
                    // after about 40 seconds.
                    if( trial >= totalTrial ){
                        handleError("Deployment Information is not set( Timeout )",req,res);
                        return;
                    }
                }

                // The handler is stored under the same session ID as the flag. It is checked
                // separately because the flag alone does not guarantee the handler is present.
                DeployHandler deployHandler = (DeployHandler)deployTable.get(req.getSession().getId());
                if( deployHandler == null ){
                    handleError("Deployment Information is not set",req,res);
                    return;
                }
                // The error link returns to the deploy page for the node and subtitle that were
                // recorded by the handler.
                String errLink = new StringBuffer().append("/webadmin/servlets/NodeControlServlet?title=Deploy&subtitle=").append(deployHandler.getSubtitle()).append("&target=node&node=").append(deployHandler.getNode()).toString();
                req.setAttribute("errorLink", errLink);
                // earDeployFromSource returns an error message string. Without ear_name nothing is
                // deployed and the message is set here.
                String ear_name = deployHandler.getPropertyValue("ear_name");
                if(ear_name!=null) {
                    errorMessage = deployHandler.earDeployFromSource(ear_name);
                } else {
                    errorMessage = "EAR Name must be set..";
                }
                // Success is read from the handler's own flag, not from errorMessage, so the
                // redirect always follows the handler's outcome.
                boolean isSuccess = deployHandler.isDeployedSuccessfully();
                if( isSuccess ){	// success ==> move to success link page
                    // The success redirect tells NodeControlServlet which engine, engine container
                    // and node to show, using DEPLOY_DISPLAY_CMD.
                    String site =
                        new StringBuffer().append("http://").append(req.getServerName()).append(":").
                        append(req.getServerPort()).append("/webadmin/servlets/NodeControlServlet?title=Deploy&subtitle=").append(deployHandler.getSubtitle()).append("&engine=").
                        append(deployHandler.targetEngine()).append("&engineContainer=").
                        append(deployHandler.targetEngineContainer()).append("&target=node&command=").append(ActionControlServlet.DEPLOY_DISPLAY_CMD).
                        append("&node=").
                        append(deployHandler.getNode()).toString();
                    res.setStatus(res.SC_MOVED_TEMPORARILY);
                    res.setHeader("Location",site);
                    return;
                }else{	// error ==> move to error link page
                    // String.valueOf turns a null message into "null" before encoding. The
                    // one-argument URLEncoder.encode uses the platform's default charset.
                    String site =
                        new StringBuffer().append("http://").append(req.getServerName()).append(":").
                        append(req.getServerPort()).append("/webadmin/servlets/NodeControlServlet?title=Deploy&").
                        append("subtitle=").append(deployHandler.getSubtitle()).
                        append("&target=node&command=").
                        append(ActionControlServlet.DEPLOY_ERR_DISPLAY_CMD).
                        append("&msg=").
                        append(URLEncoder.encode(String.valueOf(errorMessage))).toString();
                    res.setStatus(res.SC_MOVED_TEMPORARILY);
                    res.setHeader("Location",site);
                    return;
                }
            }
        }
        // Reached after a successful boot, a successful clone, a node command other than boot, an
        // application command other than deploy, and any unrecognised target.
        RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage);
        rd.forward(req, res);
    }

/**
 *          Called when the user confirms a down, remove or undeploy action
 * @param req request
 * @param res response
 * @exception ServletException,IOException
 */
    public void handleConfirmableControl(HttpServletRequest req, HttpServletResponse res) throws ServletException,
    IOException {
        // Default page for confirmed actions that complete without their own forward or redirect.
        String jspPage = "/common/actionResult.jsp";
        String errorMsg = null;
        String command = req.getParameter("command");
        String node = req.getParameter("node");
        String engineContainer = req.getParameter("engineContainer");
        String name = req.getParameter("name");
        String title = req.getParameter("title");
        String target = req.getParameter("target");

        // Each branch sets errorLink to a URL that re-issues its command to this servlet, so the
        // error page can offer a retry.
        String errLink = "";
        String errMessage = null;
        if (target == null) {
            handleError("Target is not set..",req,res);
            return;
        } else if (command == null) {
            handleError("Command is not set..",req,res);
            return;
        } else if (target.equals("node")) {
            errMessage = null;
            errLink = new StringBuffer().append("/webadmin/servlets/ActionControlServlet?node=").append(node).append("&target=node&command=").append(command).append("&title=Control&name=").append(node).toString();
            req.setAttribute("errorLink", errLink);
            try {
                if(command.equalsIgnoreCase("down")){
                    NodeControllerStub nodeController = new NodeControllerStub();
                    nodeController.connectTo(node);
                    try {
                        nodeController.down();
                    } catch (JeusServerSecurityException e){
                        RequestDispatcher rd = getServletContext().getRequestDispatcher("permissionError.jsp");
                        rd.forward(req, res);
                        return;
                    } finally {
                        nodeController.disconnect();
                    }
                }else if (command.equalsIgnoreCase("downall")){
                    NodeControllerStub nodeController = new NodeControllerStub();
                    nodeController.connectTo(node);
                    try {
                        nodeController.downall();
                    } catch (JeusServerSecurityException e){
                        RequestDispatcher rd = getServletContext().getRequestDispatcher("permissionError.jsp");
                        rd.forward(req, res);
                        return;
                    } finally {
                        nodeController.disconnect();
                    }
                }
            } catch (JeusException je) {
                je.printStackTrace();
                errMessage = ErrorMsgManager.getLocalizedString(je);
            } catch (Exception e) {
                e.printStackTrace();
                errMessage = e.toString();
            }
            if (errMessage != null) {  // error ==> move to error link page
                handleError(errMessage,req,res);
                return;
            } else if (command.equalsIgnoreCase("remove")) {
                jspPage =
                    new StringBuffer().append("/NodeControlServlet?target=system&title=Control&command=delete&node=").append(
                        node).toString();
                RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage);
                rd.forward(req, res);
                return;
            }

        } else if (target.equals("engineGroup")) {
            errMessage = null;
            // Only down acts on an engine group, by calling downEngineGroup with the group name
            // from the name parameter. Any other command just shows the result page.
            errLink = new StringBuffer().append("/webadmin/servlets/ActionControlServlet?node=").append(node).append("&target=engineGroup&name=").append(
                name).append("&command=down&title=Control").toString();
            req.setAttribute("errorLink", errLink);
            if (command.equalsIgnoreCase("down")) {
                try {
                    NodeControllerStub nodeController = new NodeControllerStub();
                    nodeController.connectTo(node);
                    try {
                        nodeController.downEngineGroup(name);
                    } finally {
                        nodeController.disconnect();
                    }
                } catch (JeusException je) {
                    je.printStackTrace();
                    errMessage = ErrorMsgManager.getLocalizedString(je);
                } catch (Exception e) {
                    e.printStackTrace();
                    errMessage = e.toString();
                }
                if (errMessage != null) {
                    handleError(errMessage,req,res);
                    return;
                }
            }
        } else if (target.equals("engineContainer")) {
            errMessage = null;
            errLink =
                new StringBuffer().append("/webadmin/servlets/ActionControlServlet?node=").append(node).append(
                    "&target=engineContainer&name=").append(name).append("&command=").append(
                    command).append("&title=Control").toString();
            req.setAttribute("errorLink", errLink);
            // down and downall both call downContainer on the container given by name. remove
            // passes the node and container to NodeControlServlet with command=delete.
            if (command.equalsIgnoreCase("down") || command.equalsIgnoreCase("downall")) {
                try {
                    NodeControllerStub nodeController = new NodeControllerStub();
                    nodeController.connectTo(node);
                    try {
                        nodeController.downContainer(name);
                    } finally {
                        nodeController.disconnect();
                    }
                } catch (JeusException je) {
                    je.printStackTrace();
                    errMessage = ErrorMsgManager.getLocalizedString(je);
                } catch (Exception e) {
                    e.printStackTrace();
                    errMessage = e.toString();
                }
                if (errMessage != null) {
                    handleError(errMessage,req,res);
                    return;
                }
            } else if (command.equalsIgnoreCase("remove")) {
                jspPage =
                    new StringBuffer().append("/NodeControlServlet?target=node&subtitle=engineContainer&title=Control&command=delete&node=").append(
                        node).append("&engineContainer=").append(name).toString();
                RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage);
                rd.forward(req, res);
                return;
            }
            
        } else if (target.endsWith("_engine")) {
            errMessage = null;
            errLink =
                new StringBuffer().append("/webadmin/servlets/ActionControlServlet?node=").append(node).append("&target=").append(
                    target).append("&name=").append(name).append("&command=down&title=Control").toString();
            req.setAttribute("errorLink", errLink);
            if (command.equalsIgnoreCase("down")) {
                try {
                    NodeControllerStub nodeController = new NodeControllerStub();
                    nodeController.connectTo(node);
                    try {
                        nodeController.downEngine(name);
                    } finally {
                        nodeController.disconnect();
                    }
                } catch (JeusException je) {
                    je.printStackTrace();
                    errMessage = ErrorMsgManager.getLocalizedString(je);
                } catch (Exception e) {
                    e.printStackTrace();
                    errMessage = e.toString();
                }
                if (errMessage != null) {
                    handleError(errMessage,req,res);
                    return;
                }
            } else if (command.equalsIgnoreCase("remove")) {
                jspPage =
                    new StringBuffer().append("/EngineContainerControlServlet?target=engineContainer&subtitle=engine&title=Control&command=delete&node=").append(
                        node).append("&engineContainer=").append(engineContainer).append("&engine=").append(
                        name).toString();
                RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage);
                rd.forward(req, res);
                return;
            }
            
        } else if(target.equalsIgnoreCase("application")){
            if(command.equalsIgnoreCase("undeploy")){
                // Reads the parameters that doPost saved for this session. If none were saved, the
                // undeploy cannot proceed.
                Hashtable undeployValueTable = (Hashtable)undeployTable.get(req.getSession().getId());
                errLink = "/webadmin/servlets/NodeControlServlet?title=Control&target=application";
                req.setAttribute("errorLink", errLink);
                if( undeployValueTable == null ){
                    handleError("Undeploy Information is not set",req,res);
                    return;
                }
                String ear_name = (String)undeployValueTable.get("ear_name");
                // registration is true only for "true" in any case; a missing value gives false.
                String isRegist = (String)undeployValueTable.get("registration");
                // After the saved table is found, the error link is narrowed to the display page
                // for this EAR.
                errLink = new StringBuffer().append("/webadmin/servlets/EARModuleDisplayServlet?title=Control&target=application&ear_name=").append(ear_name).toString();
                req.setAttribute("errorLink", errLink);
                boolean registration = false;
                if( isRegist != null ){
                    registration = Boolean.valueOf(isRegist).booleanValue();
                }
                jspPage = "/node/result_undeploy.jsp";
                boolean result = true;
                errMessage = null;
                try {
                    // Deploy Table Scanning ...
                    // parameters named "<node>__<engineContainer>__check" select undeploy targets
                    StringBuffer stdEc = new StringBuffer();
                    Enumeration penum = undeployValueTable.keys();
                    Hashtable nodeECMap = new Hashtable();
                    boolean targetFound = false;
                    while(penum.hasMoreElements()){
                        // Key "n1__ec1__check" gives node "n1", the text before the first "__",
                        // and container "ec1", the text between that "__" and the last "__check".
                        // Each node maps to a Vector of distinct container names.
                        String pNames = (String)penum.nextElement();
                        if( pNames.endsWith("__check") == true ){
                        	targetFound = true;
                            String nodeName = pNames.substring(0,pNames.indexOf("__"));
                            String ecName = pNames.substring(pNames.indexOf("__")+2,pNames.lastIndexOf("__check"));
							nodeName = nodeName.trim();
							ecName = ecName.trim();
                            if( nodeECMap.get(nodeName) == null ){
                                Vector newVector = new Vector();
                                newVector.add(ecName);
                                nodeECMap.put(nodeName, newVector);
                                // Each node is added once, followed by a space, so two nodes give
                                // "n1 n2 ". Hashtable enumeration order is unspecified, so the
                                // order of names can vary.
                                stdEc.append(new StringBuffer().append(nodeName).append(" ").toString());
                            }else{
                                Vector newVector = (Vector)nodeECMap.get(nodeName);
                                if( !newVector.contains(ecName) ){
                                    newVector.add(ecName);
                                    nodeECMap.put(nodeName, newVector);
                                }
                            }
                        }
                    }
                    String targetNodes = stdEc.toString();
                    // targetString is set even when no target is found, before the error below is
                    // decided.
                    req.setAttribute("targetString",targetNodes);
					if( !targetFound ){
                        errMessage = "No undeploy target is specified";
                    }else{
                        Vector results = new Vector();
                        StringBuffer sbError = new StringBuffer();
                        ApplicationDeployManager apManager = new ApplicationDeployManager();
                        // On a false return, every message the manager put into results is joined
                        // with a newline to form the error text. On success, results is not used
                        // here.
                        if( !apManager.executeTongUndeploy(
                        		nodeECMap, ear_name,
                        		registration, results
                            ) ){
                            for(int k=0;k<results.size();k++) {
                                sbError.append(new StringBuffer().append((String)results.elementAt(k)).append("\n").toString());
                            }
                            errMessage = sbError.toString();
                        }
                    }
                } catch (JeusException je) {
                    je.printStackTrace();
                    errMessage = ErrorMsgManager.getLocalizedString(je);
                } catch (Exception e) {
                    e.printStackTrace();
                    errMessage = e.toString();
                }
                // Any error ends the request at the error page; otherwise the undeploy result page
                // is shown.
                if (errMessage != null) {
                    handleError(errMessage,req,res);
                    return;
                }
                RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage);
                rd.forward(req, res);
                return;
            }
        }else if (target.equals("ejb_module") || target.equals("context_group") || target.equals("context") || target.equals("servlet")) {
            // nothing to do for these targets
        }
        // Reached by confirmed actions that completed without forwarding elsewhere, and by any
        // target not matched above.
        RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage);
        rd.forward(req, res);
    }
    public void handleError(String msg, HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
        // Callers return immediately after this call, because the forward hands the response over
        // to the error page.
        req.setAttribute("error",msg);
        String jspPage = "/error/errorMessage.jsp";
        // The original query string is added to the error page path, so the forwarded request
        // receives those parameters again next to the "error" attribute.
        if(req.getQueryString()!=null){
            RequestDispatcher rd = getServletContext().getRequestDispatcher(new StringBuffer().append(jspPage).append("?").append(req.getQueryString()).toString());
            rd.forward(req, res);
        }else{
            RequestDispatcher rd = getServletContext().getRequestDispatcher(jspPage);
            rd.forward(req, res);
        }
    }
}
