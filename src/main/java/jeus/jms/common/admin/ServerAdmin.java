/*
 * Contract for admin messages that report and set an acknowledged flag.
 */
package jeus.jms.common.admin;

public interface ServerAdmin {
    boolean isAcked();

    void setAck(boolean isAcked);
}
