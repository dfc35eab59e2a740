package jeus.tool.manager;

import jeus.util.JeusException;

public class WIOToolException extends JeusException {
    String msg;

    public WIOToolException(String msg) {
        super(5500,msg);
        this.msg = msg;
    }

    /**
     * Only the one-argument constructor sets msg, so otherwise the superclass message is returned.
     */
    public String getMessage() {
        return msg != null ? msg : super.getMessage();
    }
    public WIOToolException(int msgID ,String[] args )
    {
        super(msgID,args);
    }

    public WIOToolException(String s, Throwable t) {
        super(5500, s, t);
    }

}
