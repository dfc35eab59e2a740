package jeus.jms.common.comm;

/**
 * This is to handle the current status of NIO Connection for operation such as the suspension of I/O according to the events generated on a socket or change
 * the status according to the change of the status of a current socket.
 *
 */
public class StatusHandler {
    private ChannelStatus status;

    public StatusHandler() {
        status = ChannelStatus.ACTIVE;
    }

    public synchronized void setStatus(ChannelStatus status) {
        this.status = status;
    }
    
    public synchronized boolean isStatus(ChannelStatus status) {
        return this.status == status;
    }

    public synchronized boolean isStatus(ChannelStatus status1,
        ChannelStatus status2) {
        return (status == status1 || status == status2);
    }

    public synchronized boolean isStatus(ChannelStatus[] status) {
        for (int i = 0; i < status.length; i++)
            if (this.status == status[i]) return true;
        return false;
    }

    public synchronized boolean chageStatus(ChannelStatus change) {
        if (status.isChangeableTo(change)) {
            status = change;
            return true;
        } else {
            return false;
        }
    }
}
