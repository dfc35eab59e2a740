/*
 * Asks whether a queue with the given name exists. The name is fixed at construction, and the
 * exists flag stays false until setExists is called.
 */
package jeus.jms.common.admin;

public class CheckQueueMessage extends AdminMessage {

    private String queueName;
    private boolean isExists;

    /**
     * Constructor
     */
    public CheckQueueMessage(String name){
        switchID = CHECK_QUEUE;
        queueName = name;
    }

    public String getQueueName(){
        return queueName;
    }

    public void setExists(boolean isExists){
        this.isExists = isExists;
    }

    public boolean isExists(){
        return isExists;
    }
}
