package jeus.deploy.command;

import java.util.Map;

import javax.enterprise.deploy.shared.CommandType;
import javax.enterprise.deploy.spi.TargetModuleID;

import jeus.deploy.ObjectNameTarget;
import jeus.deploy.status.JeusProgressObject;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.security.base.Subject;

/**
 * The <b>ICommand</b> interface is used as an interface to perform the utility methods such as distribute, start,
 * stop, undeploy. According to the <b>Command Pattern</b>,
 * The deployer can easily register, monitor, cancel jobs using the ICommand type.
 *
 * @see DeploymentCommander
 */
public interface ICommand extends Runnable {

    /**
     * It is the key about DeployerMBean's connection information needed by most
     * of the commands like status, put parameters.
     */
    public static final String MBEANSERVER_FACADE_KEY =
            "jeus.deploy.commmand.ICommand.MEJBUtiltiy";

    /**
     * It is the key about deploy target information used on distribute
     * command, put parameters.
     */
    public static final String TARGET_KEY =
            "jeus.deploy.commmand.ICommand.Target";

    /**
     * It is the key about target module information needed on general command,
     * put parameters.
     */
    public static final String TARGET_MODULE_ID_KEY =
            "jeus.deploy.commmand.ICommand.TargetModuleID";

    /**
     * It is the key about Jeusprogressobject information needed on general command,
     * put parameters.
     */
    public static final String JEUS_PROGRESS_OBJECT_KEY =
            "jeus.deploy.commmand.ICommand.ProgressObject";

    /**
     * It is the key about CommandType needed on general command,
     * put parameters.
     */
    public static final String COMMAND_TYPE_KEY =
            "jeus.deploy.commmand.ICommand.CommandType";

    /**
     * It is the key storing JEUS Server's current subject.
     */
    public static final String SUBJECT_KEY =
            "jeus.deploy.commmand.ICommand.Subject";

    /**
     * @param paramsMap Map for command's parameters.
     */
    void setParameters(Map paramsMap);

    /**
     * Used as a method of connecting to the MBeanServer of remote DeployerMBean.
     *
     * @return the current MBeanServer Facade.
     */
    MEJBUtility getMBeanServerFacade();

    /**
     * Use as an identification number of ProgressObject.
     *
     * @return TargetModuleID id related with job.
     */
    TargetModuleID getTargetModuleID();

    /**
     * ObjectNameTarget is used on distribute.
     *
     * @return ObjectNameTarget holding server's objectName,
     * <code>null</code> if command is not distribute.
     */
    ObjectNameTarget getTarget();

    /**
     * Need to status monitoring of job.
     *
     * @return <code>JeusProgressobject</code> object for representing progress and result of remote DeploySession.
     * @see jeus.deploy.status.JeusProgressObject
     */
    JeusProgressObject getJeusProgressObject();

    /**
     * To identify the command is distribute or undeploy like Action Object.
     *
     * @see javax.enterprise.deploy.shared.CommandType
     */
    CommandType getCommandType();

    /**
     * @return the subject the command runs as.
     */
    Subject getSubject();

    /**
     * Sets the id received from the JEUS server.
     */
    void setTargetModuleID(TargetModuleID id);
}
