/*
 * Fires progress events for a command and maps deployment descriptors or object names to module
 * types. Each fire method builds a DeploymentStatusImpl from a state and the command's type, wraps
 * it in a ProgressEvent whose source is the command and whose module is its target module ID, and
 * hands it to the command's progress object. getJ2EEServerTargets turns a deployment target list
 * into server names for one node.
 */
package jeus.deploy.command;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.enterprise.deploy.shared.ModuleType;
import javax.enterprise.deploy.shared.StateType;
import javax.enterprise.deploy.spi.status.ProgressEvent;
import javax.management.ObjectName;

import jeus.deploy.status.DeploymentStatusImpl;
import jeus.management.j2ee.EJBModule;
import jeus.management.j2ee.J2EEApplication;
import jeus.management.j2ee.ResourceAdapterModule;
import jeus.management.j2ee.WebModule;
import jeus.xml.binding.jeusDD.AllTargetsType;
import jeus.xml.binding.jeusDD.AppTargetType;
import jeus.xml.binding.jeusDD.ApplicationType;
import jeus.xml.binding.jeusDD.DeploymentTargetType;

/**
 * The Class CommandUtils.
 */
public class CommandUtils {

    /**
     * Fire completed event.
     * 
     * @param c
     *            the command
     */
    public static void fireCompletedEvent(ICommand c) {

        // A command without a progress object has no listeners, so nothing is built or fired.
        if (c == null || c.getJeusProgressObject() == null) {
            return;
        }

        DeploymentStatusImpl status = new DeploymentStatusImpl(
                StateType.COMPLETED, c.getCommandType());

        ProgressEvent event = new ProgressEvent(c, c.getTargetModuleID(), status);

        c.getJeusProgressObject().fireProgressEvent(event);

    }

    /**
     * Fire running event.
     * 
     * @param c
     *            the command
     */
    public static void fireRunningEvent(ICommand c) {

        if (c == null || c.getJeusProgressObject() == null) {
            return;
        }

        DeploymentStatusImpl status = new DeploymentStatusImpl(
                StateType.RUNNING, c.getCommandType());

        ProgressEvent event = new ProgressEvent(c, c.getTargetModuleID(), status);

        c.getJeusProgressObject().fireProgressEvent(event);
    }

    /**
     * Fire failed event.
     * 
     * @param c
     *            the command
     * @param e
     *            the failure cause
     */
    public static void fireFailedEvent(ICommand c, Exception e) {

        if (c == null || c.getJeusProgressObject() == null) {
            return;
        }

        DeploymentStatusImpl status = new DeploymentStatusImpl(StateType.FAILED,
                c.getCommandType());

        // Only failure events carry the exception and target; CommandBarrier casts the status back
        // to DeploymentStatusImpl to read this exception.
        status.setFailException(e);
        status.setTarget(c.getTarget());
        ProgressEvent event = new ProgressEvent(c, c.getTargetModuleID(), status);

        c.getJeusProgressObject().fireProgressEvent(event);

    }

    /**
     * This method is useful when a deployable module is given as a ApplicationType
     * @param appType
     * @return ModuleType
     */
    public static ModuleType whatType(ApplicationType appType){
        // The checks run in order and the first match wins, so an application with both EJB and
        // web components is reported as EJB, and one with no components of any listed kind gives
        // null.
        if(appType.getDeploymentType().equals("EAR")){
            return ModuleType.EAR;
        } else if(!appType.getEjbComponent().isEmpty()){
            return ModuleType.EJB;
        } else if(!appType.getWebComponent().isEmpty()){
            return ModuleType.WAR;
        } else if(!appType.getConnectorComponent().isEmpty()){
            return ModuleType.RAR;
        } else if(!appType.getClientComponent().isEmpty()){
            return ModuleType.CAR;
        }else{
            return null;
        }
    }
    
    /**
     * Gets the deployable unit type
     * @param objectName
     * @return ModuleType
     */
    public static ModuleType whatType(ObjectName objectName){
        String j2eeType = objectName.getKeyProperty("j2eeType");
        if(j2eeType.equals(J2EEApplication.J2EE_TYPE)){
            return ModuleType.EAR;
        } else if(j2eeType.equals(EJBModule.J2EE_TYPE)){
            return ModuleType.EJB;
        } else if(j2eeType.equals(WebModule.J2EE_TYPE)){
            return ModuleType.WAR;
        } else if(j2eeType.equals(ResourceAdapterModule.J2EE_TYPE)){
            return ModuleType.RAR;
        } else if(j2eeType.equals("AppClientModule")){
            return ModuleType.CAR;
        } else{
            return null;
        }
    }

    /**
     * Walks the targets in order: an all-targets entry, or an entry whose node name equals
     * nodeName, adds the names of every given server and stops the walk. Any other entry adds its
     * engine container name when that name starts with nodeName. For node "n1" and targets
     * [container "n1_c1", node "n1"], the result is "n1_c1" followed by every server name.
     */
    public static String[] getJ2EEServerTargets(String nodeName, String[] j2eeServers, DeploymentTargetType deploymentTarget) {
        List result = new ArrayList();
        
        for (Iterator it = deploymentTarget.getAllTargetsOrTarget().iterator(); 
            it.hasNext();) {
            Object o = it.next();
            if (o instanceof AllTargetsType) {
                for (int i = 0; i < j2eeServers.length; i++) {
                    result.add(getJ2EEServerName(j2eeServers[i]));
                }
                // Names added by earlier entries stay in the result, ahead of the server names
                // added here.
                break;
            }
            
            AppTargetType target = (AppTargetType) o;
            if (target.isSetNodeName() 
                && target.getNodeName().equals(nodeName)) {                
                for (int i = 0; i < j2eeServers.length; i++) {
                    result.add(getJ2EEServerName(j2eeServers[i]));
                }
                break;
            }
            
            if (target.isSetEngineContainerName()
                && target.getEngineContainerName().startsWith(nodeName))
                result.add(target.getEngineContainerName());
        }
        return (String[]) result.toArray(new String[result.size()]);
    }

    /**
     * Gives the name key property of the parsed object name; a string that does not parse yields
     * null, and that null is added to the result as is.
     */
    private static String getJ2EEServerName(String j2eeServer) {
        try {
            ObjectName objectName = new ObjectName(j2eeServer);
            return objectName.getKeyProperty("name");
        }
        catch (Exception e) {
            return null;
        }
    }
}
