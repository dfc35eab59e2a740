package jeus.jms.common.admin;

public class AdminInfoMessage extends AdminMessage {
    /**
     [public] any info. This could be vary for admin message.
     */
    public byte info;

    /**
     * Constructor
     */
    public AdminInfoMessage() {
        // info has no fixed meaning in this class; each use decides how to read it.
        switchID = ADMIN_INFO;
    }


}
