/*
 * Holds a message listener type and its activation spec class name, both starting as empty strings
 * rather than null, plus a public vector of activation spec properties.
 */
package jeus.descriptor.jeusserver;

import java.util.Vector;


public class MessageListenerDescriptor {
    private String lsntrType = new String("");
    private String activationspecClassName = new String("");
    public Vector asProperties = new Vector();
 

    public MessageListenerDescriptor() {
        super();
    }
 
    public String getLsntrType() {
        return lsntrType;
    }

    public void setLsntrType(String lsntrType) {
        this.lsntrType= lsntrType;
    }

    public String getActivationspecClass() {
        return activationspecClassName;
    }

    public void setActivationspecClass(String activationspecClassName) {
        this.activationspecClassName = activationspecClassName;
    }

}
