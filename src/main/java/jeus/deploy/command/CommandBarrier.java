package jeus.deploy.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import javax.enterprise.deploy.shared.StateType;
import javax.enterprise.deploy.spi.status.ProgressEvent;
import javax.enterprise.deploy.spi.status.ProgressListener;
import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanException;

import jeus.deploy.status.DeploymentStatusImpl;
import jeus.util.logging.JeusLogger;

/**
 * A barrier for ICommand. It counts the progress events which report a
 * completed or failed state and is marked completed once the given number
 * of parties has reported, notifying any waiting threads.
 * The target module IDs of successful and failed parties are accumulated.
 */
public class CommandBarrier implements ProgressListener{
    private int parties;
    private int count;
    private boolean completed;
    // accumulate targetModuleID of successful
    private List completed_list = new ArrayList();
    // accumulate targetModuleID of failure
    private List failed_list = new ArrayList();
    private static JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus");

    /**
     * @param parties
     */
    public CommandBarrier(int parties) {
        super();
        this.parties = parties;
        // Zero or negative parties means complete from the start, and every event is then ignored.
        if(parties<=0) 
            completed = true;
    }
    /* (non-Javadoc)
     * @see javax.enterprise.deploy.spi.status.ProgressListener#
     * handleProgressEvent(javax.enterprise.deploy.spi.status.ProgressEvent)
     */
    public synchronized void handleProgressEvent(ProgressEvent event){
        StateType state = event.getDeploymentStatus().getState();
        // Events that arrive after completion are not recorded in either list.
        if( completed ) return;
        // Only completed and failed states count toward parties. Running events are ignored.
        if(StateType.COMPLETED.equals(state)||StateType.FAILED.equals(state)){
            this.count++;
            if(count==parties) {
                completed = true;
                // Waiters must wait on this barrier's monitor. The lists are updated under the
                // same lock, so a woken thread sees the last result too.
                notifyAll();
            }
            if (StateType.COMPLETED.equals(state)){
                this.completed_list.add(event.getTargetModuleID());
            } 
            else {
                this.failed_list.add(event.getTargetModuleID());
                
                // Failed statuses are assumed to be DeploymentStatusImpl instances, which carry
                // the exception.
                Exception e = ((DeploymentStatusImpl) event.getDeploymentStatus())
                    .getFailException();
                if(e instanceof MBeanException) {
                    Exception targetEx = ((MBeanException) e).getTargetException();
                    if(targetEx instanceof InstanceAlreadyExistsException){
                        String message = targetEx.getMessage();
                        // From "...j2eeType=EJBModule,name=foo,...", the offsets 9 and 5 skip
                        // "j2eeType=" and "name=", giving "EJBModule" and "foo". A value with no
                        // following comma runs to the end of the message.
                        int index = message.indexOf("j2eeType=");
                        int lastIndex = message.indexOf(',',index);                       
                        if (lastIndex < 0) lastIndex = message.length();
                        String j2eeType = message.substring(index+9, lastIndex);
                        index = message.indexOf("name=");
                        lastIndex = message.indexOf(',',index);
                        if (lastIndex < 0) lastIndex = message.length();
                        String name = message.substring(index+5, lastIndex);
                        logger.log(Level.WARNING, 
                            new StringBuffer()
                                .append("[Detail] the ")
                                .append(j2eeType).append(" ")
                                .append(name).append(" is already deployed").toString());
                    } else{
                        logger.log(Level.WARNING, "Exception occurred during deployment",e);
                    }
                } else {
                    logger.log(Level.WARNING, "Exception occurred during deployment",e);
                }
            }
        }
    }
    /**
     * @return completed list.
     */
    public synchronized List getCompletedList() {
        // The result is a read-only view of the live list, not a copy, so later events show
        // through it.
        return Collections.unmodifiableList(this.completed_list);
    }
    /**
     * @return failed list.
     */
    public synchronized List getFailedList() {
        return Collections.unmodifiableList(this.failed_list);
    }
    /**
     * whether completed or not.
     * @return true if all the tasks are done.
     */
    public synchronized boolean isCompleted() {
        return this.completed;
    }
}
