package jeus.jndi.jns.common;

/**
 * The place where a reply is handed from the receiving thread to the thread that waits for it;
 * the two synchronize on this object.
 */
public class MsgSync {
    private Object object;

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
