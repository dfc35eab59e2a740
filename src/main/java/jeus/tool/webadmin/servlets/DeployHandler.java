/*
 * Takes one multipart deployment form, stores its uploaded files in the workspace directory, and
 * passes the module to the matching deploy manager. The constructor parses the request once and
 * caches the common fields. A caller then invokes deploy, earDeployFromSource or dispathToEARHome.
 * The first two return message text and record success in a field that isDeployedSuccessfully
 * reads. Targets come either from a single engine parameter or from checkbox parameters named
 * node__container__check, which are grouped into a table that maps each node name to a list of
 * container names. Manager messages are collected in a Vector and joined into one
 * newline-separated string.
 */
package jeus.tool.webadmin.servlets;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import jeus.server.NodeControllerStub;
import jeus.tool.common.Parameters;
import jeus.tool.deployment.AppCliDeployManager;
import jeus.tool.deployment.ApplicationDeployManager;
import jeus.tool.deployment.EJBDeployManager;
import jeus.tool.deployment.WEBDeployManager;
import jeus.tool.manager.WIOParameters;
import jeus.tool.webadmin.servlets.multipart.MultipartRequest;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusProperties;

import tool.util.DebugUtil;

/** Deploy Handler
 */

public class DeployHandler {

    /**
     * Values parsed from a single request by the constructor; the deploy methods later overwrite
     * targetEngine or targetEngineContainer with a space-separated node list.
     */
    HttpServletRequest req         = null;
    String node            = null;
    String subtitle        = null;
    String targetEngine    = null;
    String contextGroupName= null;
    String contextPath     = null;
    MultipartRequest multi = null;
    String targetEngineContainer = null;
    String targetEAREJBEngine = null;
    String targetEARWEBEngine = null;
    String clMode          = null;
    String appType          = null;

    String command         = null;
    // preloading options
    boolean registration = false;
    boolean fast_deploy = false;


    /**
     * Platform path separator, used both to build EAR home paths and to cut the file name off an
     * upload path.
     */
    public static final String FS = System.getProperty("file.separator");
    /** constructor to read upload file and set property value
    */
    public DeployHandler(HttpServletRequest req) throws Exception {
      try {
        // Error messages are loaded once per JVM; a failure is printed and does not stop the
        // handler from being built.
        if (!ErrorMsgManager.inited) ErrorMsgManager.init();
      } catch (Exception e) {
        e.printStackTrace();
      }
        this.req = req;
        // Parsing the multipart body stores uploaded files under the workspace directory; every
        // parameter below is read through multi because the form is multipart.
        multi = new MultipartRequest(req,Parameters.WORKSPACE_DIR);
        subtitle = multi.getParameter("subtitle");
        node = multi.getParameter("node");
        targetEngine = multi.getParameter("engine");
        targetEngineContainer = multi.getParameter("engineContainer");
        // for EAR deployment
        appType = multi.getParameter("appType");
        contextGroupName = multi.getParameter("context_group_name");
        contextPath = multi.getParameter("context_path");

        command = multi.getParameter("command");
        
        // preloading settings
        String isRegist = multi.getParameter("registration");
        String isFastDeploy = multi.getParameter("fast_deploy");
        // Boolean.valueOf gives true only for "true" in any letter case, so an absent option means
        // false.
        registration = Boolean.valueOf(isRegist).booleanValue();
        fast_deploy = Boolean.valueOf(isFastDeploy).booleanValue();

    }
    public String getNode(){
        return node;
    }
    public String getSubtitle(){
        return subtitle;
    }
    public String targetEngine(){
        return targetEngine;
    }
    public String getCommand() {
     return command;
    }
         public String targetEngineContainer(){
        return targetEngineContainer;
    }

    /**
    * Returns the value of the specified multipart parameter
    * @return the value of the specified multipart parameter
    */
    public String getPropertyValue(String pName) {
        // Returns null when no multipart data is held; otherwise returns whatever the parsed form
        // holds for pName, which can itself be null.
        if (multi == null) {
            return null;
        } else {
            return multi.getParameter(pName);
        }
    }

    /**
     * EAR Deploy
     * @return true if the EAR archive is successfully copied to the EAR home directory
     */
    public boolean dispathToEARHome() throws Exception {

        // The upload in the jar_path field is the EAR source; with no upload, an exception is
        // thrown before any connection is made.
        File    sourceFile  = multi.getFile("jar_path");
        String  sourcePath  = null;
        if (sourceFile != null) sourcePath = sourceFile.getPath();
        if (sourcePath == null) throw new Exception("No module is specified");
        // Strips the directories and the last extension: an upload path ending in shop.v2.zip
        // gives shop.v2, which is sent as ear:/shop.v2.ear. A name with no dot is kept whole.
        String  earName = sourcePath.substring(sourcePath.lastIndexOf(FS)+1);
        int index = earName.lastIndexOf('.');
        if(index>=0) {
            earName = earName.substring(0,index);
        }
        NodeControllerStub nodeController= new NodeControllerStub();
        String   earTargetPath = "ear:/"+earName+".ear";

        // Connects to the host named in the shared WIOParameters.HOST_NAME and copies the file;
        // the copy's boolean is returned as is, and isDeploySuccess is left untouched.
        nodeController.connectTo( WIOParameters.HOST_NAME );
        boolean result = nodeController.ftp(sourcePath, earTargetPath, false);

        return result;
    }


    /**
     * EAR Deploy from specified jar name in EAR Home
     * @param sourceName the source file name in the EAR home
     * @return  the message of deploy works
     */
     public String earDeployFromSource(String sourceName) {

        String errMessage = null;
        // sourceName comes from the caller and is joined to the EAR home. The containment check
        // rejects names that resolve outside that directory, such as ones climbing out with "..",
        // before anything is deployed.
        String srcFullPath = JeusProperties.JEUS_EAR_HOME+FS+sourceName;
        if (!isInsideEarHome(srcFullPath)) {
            isDeploySuccess = false;
            return "Invalid source name: " + sourceName + "\n";
        }

        StringBuffer stdEc = new StringBuffer();
        Vector results = new Vector();
        Enumeration penum = multi.getParameterNames();
        Hashtable  nodeECMap = new Hashtable();
        boolean targetFound = false;

        // Each parameter named node__container__check marks a chosen target. For "n1__c1__check",
        // the first "__" is at index 2, so the node is "n1", and the container runs from index 4
        // up to the start of "__check", giving "c1". Both names are trimmed. A repeated container
        // for the same node is added only once, and each new node is appended to stdEc followed by
        // a space.
        while (penum.hasMoreElements()) {
            String pNames = (String)penum.nextElement();
            if (pNames.endsWith("__check")) {
                targetFound = true;
                String nodeName = pNames.substring(0,pNames.indexOf("__"));
                String ecName = pNames.substring(pNames.indexOf("__")+"__".length(),pNames.lastIndexOf("__check"));
                nodeName = nodeName.trim();
                ecName = ecName.trim();
                if (nodeECMap.get(nodeName)==null) {
                    Vector newVector = new Vector();
                    newVector.add(ecName);
                    nodeECMap.put(nodeName,newVector);
                    stdEc.append(nodeName+" ");
                } else {
                    Vector newVector = (Vector)nodeECMap.get(nodeName);
                    if (!newVector.contains(ecName)) {
                        newVector.add(ecName);
                        nodeECMap.put(nodeName,newVector);
                    }
                }
            }
        }
        // The container field becomes the node list, for example "n1 n2 ", replacing the value
        // read in the constructor.
        targetEngineContainer = stdEc.toString();
        if (!targetFound) {
            isDeploySuccess = false;
            return "No deploy target is specified\n";
        }

        // Any exception from the manager becomes a stack-trace message and a false result, so a
        // manager failure comes back as text rather than being thrown.
        ApplicationDeployManager apManager=new ApplicationDeployManager();
        try {
            isDeploySuccess =
                apManager.executeTongDeploy(nodeECMap, srcFullPath, contextGroupName,registration, fast_deploy, results);
        } catch (Exception ex) {
            results.add(DebugUtil.getStackTraceMessage(ex));
            isDeploySuccess = false;
        }

        return getDebugMessage(results);
    }

    /**
     * Compares canonical paths, which resolve "..", "." and symbolic links, against the EAR home
     * with a trailing separator added. The separator stops a sibling such as ear-home-old from
     * passing as a prefix match of ear-home. If either path cannot be made canonical, the answer
     * is false.
     */
    private static boolean isInsideEarHome(String path) {
        try {
            String base = new File(JeusProperties.JEUS_EAR_HOME + FS).getCanonicalPath();
            if (!base.endsWith(FS)) base = base + FS;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Adds a newline after each message, the last one included; an empty Vector gives an empty
     * string. Each element is cast to String, so any other object added to results throws
     * ClassCastException.
     */
    private String getDebugMessage(Vector results) {
         StringBuffer sbError = new StringBuffer();
        for (int k = 0 ; k < results.size() ; k++) {
            sbError.append((String)results.elementAt(k)+"\n");
        }
        return sbError.toString();
    }

    /**
     * Result of the latest deploy call on this handler; it is false on a new handler and is read
     * through isDeployedSuccessfully.
     */
    private boolean isDeploySuccess = false;

    public boolean isDeployedSuccessfully() {
        return isDeploySuccess;
    }



    /**
     * Deploying
     * @return  error message for deploying
     */
    public String deploy() {
      Vector results = new Vector();

      try {


          // A deployMode of "run_deploy" selects the full deploy for EJB and web modules; any
          // other value, or none, selects the pre-deploy call.
          String deployMode = multi.getParameter("deployMode");
          multi.getParameter("jar_path");

          Enumeration files = multi.getFileNames();
          while(files.hasMoreElements()) {
            String name = (String) files.nextElement();
            multi.getFile(name);
          }

          // Either upload can be absent, leaving its path null; only the old-style EAR branch
          // checks for that before calling a manager.
          File    sourceFile  = multi.getFile("jar_path");
          File    jeusDDFile  = multi.getFile("jeus_dd_path");

          String  sourcePath  =  null;
          if (sourceFile != null) {

          sourcePath = sourceFile.getPath();
         }

          String  jeusDDPath =  null;
          if (jeusDDFile != null) {
            jeusDDPath = jeusDDFile.getPath();
          }

          Hashtable nodeEGMap = null;

          // A null subtitle makes the first equals call below throw, and the catch at the end
          // reports it as a failure with a stack trace.
          String targetEngineList =null;

          // 1. EAR Deploy
          if (subtitle.equals("application")) {
              // An appType of "old", in any letter case, deploys to the single node and engine
              // container from the form; any other value reads the checkbox targets the same way
              // earDeployFromSource does.
              if (appType!=null && appType.equalsIgnoreCase("old")) {
                  if(sourcePath == null) {
                      results.add("No module is specified");
                  }
                  else {
                      ApplicationDeployManager apManager =
                          new ApplicationDeployManager(node,targetEngineContainer,"internalPass");

                       isDeploySuccess  = apManager.executeDeploy(sourcePath,results);

                  }
              } else {
                  StringBuffer stdEc = new StringBuffer();
                  Enumeration penum = multi.getParameterNames();
                  Hashtable  nodeECMap = new Hashtable();
                  boolean targetFound = false;

                  while (penum.hasMoreElements()) {
                      String pNames = (String)penum.nextElement();
                      if (pNames.endsWith("__check")) {
                          targetFound = true;
                          String nodeName = pNames.substring(0,pNames.indexOf("__"));
                          String ecName = pNames.substring(pNames.indexOf("__")+"__".length(),pNames.lastIndexOf("__check"));
                          nodeName = nodeName.trim();
                          ecName = ecName.trim();
                          if (nodeECMap.get(nodeName)==null) {
                              Vector newVector = new Vector();
                              newVector.add(ecName);
                              nodeECMap.put(nodeName,newVector);
                              stdEc.append(nodeName+" ");
                          } else {
                              Vector newVector = (Vector)nodeECMap.get(nodeName);
                              if (!newVector.contains(ecName)) {
                                  newVector.add(ecName);
                                  nodeECMap.put(nodeName,newVector);
                              }
                          }
                      }
                  }
                  targetEngineContainer = stdEc.toString();
                  if (!targetFound) {
                      results.add("No deploy target is specified");
                  } else {
                      ApplicationDeployManager apManager=null;
                      apManager = new ApplicationDeployManager();
                      isDeploySuccess =
                          apManager.executeTongDeploy(nodeECMap, sourcePath, contextGroupName,registration, fast_deploy, results);
                  }
              }
          }
          else
          {
              // Without an engine parameter, targets come from the checkboxes and nodeEGMap is
              // built. With one, nodeEGMap stays null, and the ejb and servlet branches fall back
              // to the constructors that take a single node and engine.
              if (targetEngine==null) {

                  StringBuffer stdEc = new StringBuffer();
                  Enumeration penum = multi.getParameterNames();
                  nodeEGMap = new Hashtable();
                  boolean targetFound = false;

                  while (penum.hasMoreElements()) {
                      // node__eg__check

                      String pNames = (String)penum.nextElement();
                      if (pNames.endsWith("__check")) {
                          targetFound = true;
                          String nodeName = pNames.substring(0,pNames.indexOf("__"));
                          String ecName = pNames.substring(pNames.indexOf("__")+"__".length(),pNames.lastIndexOf("__check"));
                          nodeName = nodeName.trim();
                          ecName = ecName.trim();
                          if (nodeEGMap.get(nodeName)==null) {
                              Vector newVector = new Vector();
                              newVector.add(ecName);
                              nodeEGMap.put(nodeName,newVector);
                              stdEc.append(nodeName+" ");
                          } else {
                              Vector newVector = (Vector)nodeEGMap.get(nodeName);
                              if (!newVector.contains(ecName)) {
                                  newVector.add(ecName);
                                  nodeEGMap.put(nodeName,newVector);
                              }
                          }
                      }
                  }

                  // 2.  Use engine list
                  // 2.1 get targetEnginList
                  targetEngineList = stdEc.toString();
                  // targetEngine is overwritten with the node list, for example "n1 n2 ".
                  targetEngine = targetEngineList;


                  if (!targetFound) {
                      // Returned directly, without a trailing newline and without touching
                      // isDeploySuccess.
                      return ("No deploy target is specified");
                  }
              }


              if (subtitle.equals("ejb")) {

                      EJBDeployManager ejbManager=null;

                      // 3. EJB deploy

                  if (nodeEGMap != null) {

                         ejbManager= new EJBDeployManager(nodeEGMap);

                         // Both the table-based and the single-engine branches below choose
                         // between the full deploy and the pre-deploy in the same way.
                         if ( deployMode != null && deployMode.equals("run_deploy") ) {

                              isDeploySuccess  = ejbManager.executeDeploy(sourcePath, jeusDDPath,registration,results);
                         }
                         else
                         {
                              isDeploySuccess  = ejbManager.executePreDeploy(sourcePath,jeusDDPath,registration,results);
                         }
                  }
                  else { // for compatibility with old webadmin

                         ejbManager=new EJBDeployManager(node,targetEngine,"internalPass");

                         if ( deployMode != null && deployMode.equals("run_deploy") ) {

                              isDeploySuccess  = ejbManager.executeDeploy(sourcePath, jeusDDPath,registration,results);
                         }
                         else
                         {
                              isDeploySuccess  = ejbManager.executePreDeploy(sourcePath,jeusDDPath,registration,results);
                         }
                  }
              }
              else if (subtitle.equals("servlet")) {

                         WEBDeployManager webManager=null;

                      // 3.  WEB deploy

                  if (nodeEGMap != null) {
                         webManager = new WEBDeployManager(nodeEGMap);

                         if ( deployMode != null && deployMode.equals("run_deploy") ) {

                              isDeploySuccess  =  webManager.executeDeploy(sourcePath,jeusDDPath,
                                                                             contextGroupName,contextPath, registration, results);
                         }
                         else
                         {
                              isDeploySuccess  =  webManager.executePreDeploy(sourcePath,jeusDDPath,
                                                                                contextGroupName,contextPath, registration,results);
                         }
                  }
                  else { // for compatibility with old webadmin
                         webManager = new WEBDeployManager(node,targetEngine,"internalPass");

                         if ( deployMode != null && deployMode.equals("run_deploy") ) {

                              isDeploySuccess  =  webManager.executeDeploy(sourcePath,jeusDDPath,
                                                                             contextGroupName,contextPath, registration,results);
                         }
                         else
                         {
                              isDeploySuccess  =  webManager.executePreDeploy(sourcePath,jeusDDPath,
                                                                                contextGroupName,contextPath, registration,results);
                         }
                  }
              }
              else if (subtitle.equals("appclient") && nodeEGMap != null) {
                  // Application-client deploys run only with checkbox targets, once per node. A
                  // subtitle that matches no branch, or appclient sent with an engine parameter,
                  // deploys nothing and returns an empty string.
                  Enumeration nEnum = nodeEGMap.keys();
                  StringBuffer sb = new StringBuffer();
                  while (nEnum.hasMoreElements()) {
                      String nodeName = (String)nEnum.nextElement();
                      AppCliDeployManager cliManager=new AppCliDeployManager(nodeName,"internalPass");
                      boolean isTempDeploySuccess  = cliManager.executeDeploy(sourcePath,jeusDDPath, results);

                      // The non-short-circuit OR starts from the field's current value, which is
                      // false on a new handler. With n1 failing and n2 succeeding, it gives false
                      // | false and then false | true, so one successful node marks the whole
                      // deploy successful, and every node is still tried.
                      isDeploySuccess = isDeploySuccess |  isTempDeploySuccess;
                      
                  }
              }
          }
      } catch (Exception ex) {
          // Any exception ends the deploy as a failure; its stack trace is added after the
          // messages already collected and is returned with them.
          isDeploySuccess = false;
          results.add(DebugUtil.getStackTraceMessage(ex));
      }

      return getDebugMessage(results);
   }


} // DeployHandler
