package jeus.deploy.command;

import java.util.Map;

import javax.enterprise.deploy.spi.TargetModuleID;

import jeus.deploy.ObjectNameTarget;
import jeus.deploy.status.JeusProgressObject;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.security.base.Subject;
import jeus.security.spi.LoginService;
import jeus.util.JeusRuntimeException;

/**
 * The Class AbstractCommand.
 * 
 * <p>
 * If you desire to create a sub command class, you must extend
 * <code>AbstractCommand</code>. The template of subclass is below:
 * 
 * <pre>
 * ...
 * 
 * public void doCommand() throws Exception
 * {
 *   System.out.println(&quot;I'm doing a sub command.&quot;);
 * }
 * </pre>
 */
public abstract class AbstractCommand implements ICommand {

    private MEJBUtility msFacade;

    private JeusProgressObject po;

    private ObjectNameTarget target;

    private TargetModuleID targetModuleID;

    private Subject currentSubject = null;

    /**
     * Sets the parameters.
     * 
     * @param paramsMap
     *            the new parameters
     */
    public void setParameters(Map paramsMap) {
        // The keys must match the spelling used by whoever fills the map, character for character.
        // A missing key leaves its field null.
        po = (JeusProgressObject) paramsMap
                .get("jeus.deploy.commmand.ICommand.ProgressObject");
        target = (ObjectNameTarget) paramsMap
                .get("jeus.deploy.commmand.ICommand.Target");
        targetModuleID = (TargetModuleID) paramsMap
                .get("jeus.deploy.commmand.ICommand.TargetModuleID");

        msFacade = (MEJBUtility) paramsMap.get("jeus.deploy.commmand.ICommand.MEJBUtiltiy");
        currentSubject= (Subject) paramsMap.get("jeus.deploy.commmand.ICommand.Subject");
    }

    /**
     * Gets the targetModuleID.
     * 
     * @return Returns the targetModuleID.
     */
    public TargetModuleID getTargetModuleID() {
        return targetModuleID;
    }

    /**
     * Sets the targetModuleID.
     * 
     * @param targetModuleID
     *            The targetModuleID to set.
     */
    public void setTargetModuleID(TargetModuleID targetModuleID) {
        this.targetModuleID = targetModuleID;
    }

    /**
     * Gets the target.
     * 
     * @return Returns the target.
     */
    public ObjectNameTarget getTarget() {
        return target;
    }

    /**
     * Gets the jeus progress object.
     * 
     * @return Returns the jeus progress object.
     */
    public JeusProgressObject getJeusProgressObject() {
        return po;
    }

    public Subject getSubject() {
        return currentSubject;
    }

    /**
     * Order: log in, report running, run the command, then log out before the final event.
     * Listeners therefore see completion or failure only after cleanup.
     */
    public void run() {

        try {

            this.prepareBeforeCommand();

            /**
             * Fires running event.
             */

            CommandUtils.fireRunningEvent(this);

            // run job corresponding to the command type.
            this.doCommand();

        } catch (Throwable e) {

            // Every Throwable is reported as a failure. Errors are wrapped in CommandException
            // because the failure event only carries an Exception.
            System.err.println("Deployment Exception Occurred:" + e.getMessage());
            // cleanup
            cleanupAfterCommand();
            // fire failed event
            if (e instanceof Exception) 
                CommandUtils.fireFailedEvent(this, (Exception) e);
            else
                CommandUtils.fireFailedEvent(this, new CommandException(e));

            // This return keeps a failed command from also firing a completed event.
            return;
        }

        // cleanup
        cleanupAfterCommand();
        // fire completion event
        CommandUtils.fireCompletedEvent(this);

    }

    /**
     * This method call a login service before execute command. Each class
     * extended from this class can add more work in addition to this default
     * logic.
     */
    protected void prepareBeforeCommand() {

        try {

            LoginService.login(currentSubject);
            
            // A facade passed in the parameters is kept. Otherwise it is looked up after login.
            if (msFacade == null)
            {
                msFacade = MEJBUtility.getMEJBUtility();
            }
        } catch (Exception e) {
            // Wrapping keeps the failure inside run's catch, so it is reported as a failed event.
            throw new CommandException(e);
        }

    }

    public MEJBUtility getMBeanServerFacade() {
        return this.msFacade;

    }

    /**
     * This method may be overrided in a subclass to fullfill the particular
     * work.
     * 
     * @exception Exception
     */
    protected abstract void doCommand() throws Exception;

    /**
     * This method call a logout service after execute command. Each class
     * extended from this class can add more work in addition to this default
     * logic.
     */
    protected void cleanupAfterCommand() {

        try {
            // A logout failure is rethrown unchecked. When raised from run, it escapes before any
            // final event is fired.
            LoginService.logout();
        } catch (Throwable e) {
            throw new JeusRuntimeException("Exception occurred", e);
        }

    }

}
