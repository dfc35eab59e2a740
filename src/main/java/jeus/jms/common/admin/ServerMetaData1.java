/*
 * Admin message with switchID 79 carrying parallel public arrays that describe clients and three
 * consumer groups (non-durable, receivers and durables), each by global consumer ID, client entry
 * ID, local consumer ID and destination name. It also carries the current message and global
 * consumer ID counters.
 */
package jeus.jms.common.admin;

public class ServerMetaData1 extends AdminMessage implements ServerAdmin {
    public String[] clientIDS;
    public boolean[] isActiveS;
    public int[] clientEntryIDS;
    public String[] ipAddressS;
    public int[] portS;

    public long[] NonDur_GConsumerIDS;
    public int[] NonDur_ClientEntryIDS;
    public int[] NonDur_LocalConsumerIDS;
    public String[] NonDur_DestNameS;
    public long[] Receiver_GConsumerIDS;
    public int[] Receiver_ClientEntryIDS;
    public int[] Receiver_LocalConsumerIDS;
    public String[] Receiver_DestNameS;
    public long[] Durable_GConsumerIDS;
    public int[] Durable_ClientEntryIDS;
    public int[] Durable_LocalConsumerIDS;
    public String[] Durable_DestNameS;
    public String[] Durable_ClientIDS;
    public String[] Durable_DurableNameS;

    public long currentMessageID;
    public long currentGConsumerID;

    public ServerMetaData1() {
        switchID = 79;
    }

    /**
     * Always returns false, and setAck ignores its argument, so this message keeps no acknowledged
     * state.
     */
    public boolean isAcked() {
        return false;
    }

    public void setAck(boolean _isAcked) {
    }
}
