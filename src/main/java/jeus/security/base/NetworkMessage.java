package jeus.security.base;

import java.io.Serializable;

/**
 * A request or reply of the security network protocol: an operation code, the subject the
 * operation runs as and its arguments. Requests use the opcodes of
 * jeus.security.util.NetworkUtil; a reply carries a subject (opcode 64) or data (opcode 65), or
 * is {@link #NULL_REPLY}. A broadcast message is sent on to the masters (broadcast type 1) or
 * the slaves (2) of the receiving node.
 */
public class NetworkMessage implements Serializable {
    /** The reply of an operation that returns nothing. */
    public static final NetworkMessage NULL_REPLY = new NetworkMessage((byte) 0, null, null);

    private final byte opcode;

    private final Subject subject;

    private boolean broadcasted;

    private int broadcastType;

    private final Serializable[] arguments;

    public NetworkMessage(byte opcode, Subject subject, Serializable[] arguments) {
        this(opcode, subject, false, 0, arguments);
    }

    public NetworkMessage(byte opcode, Subject subject, int broadcastType, Serializable[] arguments) {
        this(opcode, subject, false, broadcastType, arguments);
    }

    public NetworkMessage(byte opcode, Subject subject, boolean broadcasted, int broadcastType, Serializable[] arguments) {
        this.opcode = opcode;
        this.subject = subject;
        this.broadcasted = broadcasted;
        this.broadcastType = broadcastType;
        this.arguments = arguments;
    }

    public byte getOpcode() {
        return opcode;
    }

    public Subject getSubject() {
        return subject;
    }

    public Serializable[] getArguments() {
        return arguments;
    }

    public boolean isBroadcasted() {
        return broadcasted;
    }

    public void setBroadcasted(boolean broadcasted) {
        this.broadcasted = broadcasted;
    }

    public int getBroadcastType() {
        return broadcastType;
    }

    public void setBroadcastType(int broadcastType) {
        this.broadcastType = broadcastType;
    }

    private Object readResolve() {
        return opcode == 0 && subject == null && arguments == null ? NULL_REPLY : this;
    }

    public String toString() {
        return "NetworkMessage[opcode=" + opcode + ", subject=" + (subject == null ? null : subject.getPrincipal())
                + ", broadcast=" + broadcasted + "/" + broadcastType + "]";
    }
}
