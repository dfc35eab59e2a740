/*
 * Builds a container whose context groups are set up for batch JSP compilation, and routes compile
 * requests to them. startContainer creates one CompileContextGroup per configured group name, may
 * add a compile option to each group's JSP config, sends all logs to standard output, initializes
 * the group and registers it in contextGroups. The startCompile overloads must run afterwards
 * because they only look groups up there. Each overload checks the group name, printing 2821 for
 * null or 2822 for an unknown group, then delegates to the matching preCompile.
 */
package jeus.servlet.jspclassic.compiler.batch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;

import jeus.servlet.common.WebContainerManager;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ContextGroupDescriptor;
import jeus.servlet.deployment.descriptor.LoggerDescriptor;
import jeus.servlet.loader.ClassLoadManager;
import jeus.servlet.util.Debugger;
import jeus.servlet.util.URLResolver;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusProperties;
import jeus.util.Runner;

public class CompileManager extends WebContainerManager {

    /**
     * When non-null, this value is stored in every group's JSP config under "CompileOption" before
     * the group is built.
     */
    private String compileOption = null;

    CompileManager() {
        super(Runner.BASE);
        compileOption = null;
    }

    CompileManager(String compileOption) {
        super(Runner.BASE);
        this.compileOption = compileOption;
    }

    public void startContainer(boolean isWebAdmin) throws StartingException {
        Class sunJavac = null;

        try {
            sunJavac = Class.forName("sun.tools.javac.Main");
        } catch (ClassNotFoundException cnfe) {  // ignored
        }

        try {
            // The class load manager is rooted at this class's loader and the resolved JEUS_HOME
            // location; a home path that cannot form a URL becomes StartingException 2014.
            this.classLoadManager = new ClassLoadManager(getClass().getClassLoader(), URLResolver.resolve(JeusProperties.JEUS_HOME), ENGINE_NAME, true);
        } catch (MalformedURLException mue) {
            throw new StartingException(2014, JeusProperties.JEUS_HOME, mue);
        }

        boolean setDefaultLogger = false;

        Hashtable descs = webContainerDesc.getContextGroupDescriptor();
        Enumeration names;
        ctxGroupNames = webContainerDesc.getContextGroupNames();

        names = ctxGroupNames.elements();
        String groupName = null;
        ContextGroupDescriptor ctxGroupDesc = null;
        CompileContextGroup contextGroup = null;

        LoggerDescriptor logDesc;

        while (names.hasMoreElements()) {
            groupName = (String) names.nextElement();
            ctxGroupDesc = (ContextGroupDescriptor) descs.get(groupName);

            // A group without a JSP config gets a fresh table so the option is still applied, and
            // setJspConfig stores the table back in case it was newly created.
            if (compileOption != null) {
                Hashtable jspconf = ctxGroupDesc.getJspConfig();
                if (jspconf == null)
                    jspconf = new Hashtable();
                jspconf.put("CompileOption", compileOption);
                
                ctxGroupDesc.setJspConfig(jspconf);
            }

            contextGroup = new CompileContextGroup(ctxGroupDesc, this, isWebAdmin);

            logDesc = ctxGroupDesc.getLoggerDescriptor();
            // The error, access and user log targets are all redirected to standard output before
            // initLogger runs, so logger setup sees the redirected targets.
            logDesc.setErrorLogTarget("stdout");
            logDesc.setAccessLogTarget("stdout");
            logDesc.setUserLogTarget("stdout");

            contextGroup.setConfigByXML(configByXML);
            contextGroup.initLogger();

            // Only the first group's error logger becomes the container default and the Debugger's
            // output.
            if (!setDefaultLogger) {
                defaultLogger = contextGroup.getErrorLogger();
                Debugger.setDebugger(defaultLogger);
                setDefaultLogger = true;
            }

            // A group is registered only after init returns; if init throws, the loop stops and
            // later groups are never created.
            contextGroup.init();
            contextGroups.put(groupName, contextGroup);
        }
    }

    /**
     * Compiles every registered group, in the Hashtable's unspecified order.
     */
    void startCompile() throws FileNotFoundException, ServletException {
        Enumeration enumeration = contextGroups.elements();
        CompileContextGroup contextGroup;

        while (enumeration.hasMoreElements()) {
            contextGroup = (CompileContextGroup) enumeration.nextElement();
            contextGroup.preCompile();
        }
    }

    void startCompile(String grpName) throws FileNotFoundException, ServletException {
        if (grpName == null) {
            System.out.println(ErrorMsgManager.getLocalizedString(2821, grpName));
            return;
        }

        CompileContextGroup group = (CompileContextGroup) contextGroups.get(grpName);
        if (group == null) {
            System.out.println(ErrorMsgManager.getLocalizedString(2822, grpName));
            return;
        }

        group.preCompile();
    }

    void startCompile(String grpName, String ctxName) throws FileNotFoundException, ServletException {
        if (grpName == null) {
            System.out.println(ErrorMsgManager.getLocalizedString(2821, grpName));
            return;
        }

        CompileContextGroup group = (CompileContextGroup) contextGroups.get(grpName);
        if (group == null) {
            System.out.println(ErrorMsgManager.getLocalizedString(2822, grpName));
            return;
        }

        group.preCompile(ctxName);
    }

    void startCompile(String grpName, String ctxName, PrintWriter writer) throws FileNotFoundException, ServletException {
        if (grpName == null) {
            System.out.println(ErrorMsgManager.getLocalizedString(2821, grpName));
            return;
        }

        CompileContextGroup group = (CompileContextGroup) contextGroups.get(grpName);
        if (group == null) {
            System.out.println(ErrorMsgManager.getLocalizedString(2822, grpName));
            return;
        }

        group.preCompile(ctxName, writer);
    }

    /**
     * The group name comes from the target, so there is no null check here; CompileTarget itself
     * returns a constant.
     */
    void startCompile(CompileTarget target) throws FileNotFoundException, ServletException {
        CompileContextGroup group = (CompileContextGroup) contextGroups.get(target.getContextGroupName());

        if (group == null) {
            System.out.println(ErrorMsgManager.getLocalizedString(2822, target.getContextGroupName()));
            return;
        }

        group.preCompile(target);
    }

    /**
     * srcRoot is passed through so compilation starts below that path of the context instead of at
     * "/".
     */
    void startCompile(String grpName, String ctxName, PrintWriter writer, String srcRoot) throws FileNotFoundException, ServletException {
        if (grpName == null) {
            System.out.println(ErrorMsgManager.getLocalizedString(2821, grpName));
            return;
        }

        CompileContextGroup group = (CompileContextGroup) contextGroups.get(grpName);
        if (group == null) {
            System.out.println(ErrorMsgManager.getLocalizedString(2822, grpName));
            return;
        }

        group.preCompile(ctxName, writer, srcRoot);
    }

    /**
     * listFile is passed through so the context compiles only the files it lists.
     */
    void startCompile(String grpName, String ctxName, PrintWriter writer, File listFile) throws FileNotFoundException, ServletException {
        if (grpName == null) {
            System.out.println(ErrorMsgManager.getLocalizedString(2821, grpName));
            return;
        }

        CompileContextGroup group = (CompileContextGroup) contextGroups.get(grpName);
        if (group == null) {
            System.out.println(ErrorMsgManager.getLocalizedString(2822, grpName));
            return;
        }

        group.preCompile(ctxName, writer, listFile);
    }
}
