/*
 * Gives every admin request and reply a shared envelope: a one-byte operation code, a 64-bit flag
 * word and an optional JMSException. writeExternal writes the opcode and then calls writeBody.
 * Subclasses override writeBody by calling super first and then appending their own fields, so
 * each subclass's readBody must read the same fields in the same order. Several typed views share
 * the flag word: bit 63 holds the boolean, and the byte, int and long views all read the low bits
 * of that same word.
 */
package jeus.jms.common.message.admin;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.jms.JMSException;

import jeus.jms.common.message.MessageContainer;
import jeus.jms.common.message.MetaHeader;
import jeus.jms.common.util.ProtocolUtil;

public class AdminMessage extends MessageContainer implements AdminMessageContant {

    // markers telling whether an exception follows in the body.
    private static final byte NO_EXIST_EXCEPTION = 0;
    private static final byte EXIST_EXCEPTION = 1;

    /**
     * Operation code from AdminMessageContant; getAdminMessageName turns it into the label that
     * toString prints.
     */
    private byte opcode;
    /**
     * The typed setters only OR bits in, so setIntegerFlag(5) followed by setIntegerFlag(2) reads
     * back as 7; apart from readBody, the only step that clears anything is setBooleanFlag(false),
     * and it clears only bit 63.
     */
    private long flag;
    private JMSException ex;

    /**
     * Each constructor installs a new WirePacketHandler and marks the meta header as admin; the
     * MetaHeader-only form defaults the opcode to ADMIN_MESSAGE.
     */
    public AdminMessage(byte opCode) {
        this.opcode = opCode;
        wired = new WirePacketHandler();
        metaHeader.setAdmin();
    }

    public AdminMessage(MetaHeader metaHeader, byte opCode) {
        super(metaHeader);
        this.opcode = opCode;
        wired = new WirePacketHandler();
        metaHeader.setAdmin();
    }

    public AdminMessage(MetaHeader metaHeader) {
        super(metaHeader);
        opcode = ADMIN_MESSAGE;
        wired = new WirePacketHandler();
        metaHeader.setAdmin();
    }

    /**
     * Reverse of writeExternal: the opcode byte first, then the body.
     */
    public void readExternal(DataInput in) throws IOException {
        opcode = in.readByte();

        // read the body;
        readBody(in);
    }

    public void writeExternal(DataOutput out) throws IOException {
        out.writeByte(opcode);

        writeBody(out);
    }

    public void readBody(DataInput in) throws IOException {
        flag = in.readLong();
        // Any non-zero marker counts as an exception being present, not just EXIST_EXCEPTION.
        if (in.readByte() != NO_EXIST_EXCEPTION)
            ex = (JMSException) ProtocolUtil.readObject(in);
    }

    public void writeBody(DataOutput out) throws IOException {
        out.writeLong(flag);
        if (ex != null) {
            out.writeByte(EXIST_EXCEPTION);
            // The linked cause is dropped on the exception object held here, so after a write
            // getException() still returns it, but with a null linked exception.
            ex.setLinkedException(null);
            ProtocolUtil.writeObject(ex, out);
        }
        else
            out.writeByte(NO_EXIST_EXCEPTION);
    }

    public byte getOperationID() {
        return opcode;
    }

    public void setOperationID(byte switchID) {
        this.opcode = switchID;
    }

    public void setException(JMSException e) {
        ex = e;
    }

    public JMSException getException() {
        return ex;
    }

    /**
     * Returns the low 8 bits as a signed byte, so setByteFlag((byte) -1) stores 255 but reads back
     * as -1.
     */
    public byte getByteFlag() {
        return (byte) flag;
    }

    public void setByteFlag(byte v) {
        // The 0xFF mask stops sign extension; without it a negative byte would set every bit of
        // the word, including the boolean bit 63.
        flag |= (v & 0xFFL);
    }

    public boolean getBooleanFlag() {
        return ((flag & 0x8000000000000000L) != 0);
    }

    public void setBooleanFlag(boolean v) {
        if (v) {
            flag |= 0x8000000000000000L;
        } else {
            flag &= 0x7FFFFFFFFFFFFFFFL;
        }
    }

    /**
     * Low 32 bits cast to int, so the result also includes low bits set through setByteFlag or
     * setLongFlag.
     */
    public int getIntegerFlag() {
        return (int) flag;
    }

    public void setIntegerFlag(int v) {
        // Masking to 32 bits keeps a negative int such as -1 from spilling into the upper half and
        // the boolean bit.
        flag |= (v & 0xFFFFFFFFL);
    }

    public long getLongFlag() {
        // exclude the boolean flag bit
        return (flag & 0x7FFFFFFFFFFFFFFFL);
    }

    public void setLongFlag(long v) {
        // Bit 63 is masked off so a long value cannot change the boolean flag.
        flag |= (v & 0x7FFFFFFFFFFFFFFFL);
    }

    public String toString() {
        StringBuffer b = new StringBuffer("{A:");

        // Append the header
        b.append(getAdminMessageName(opcode)).append(':');
        // Prints the boolean as T or F and then the int view; a CHECK_DESTINATION message with
        // only the boolean set starts "{A:CHECK_DESTINATION:T0:".
        b.append(getBooleanFlag() ? "T" : "F").append(getIntegerFlag()).append(':');
        if (ex != null) {
            b.append(ex.getMessage());
            b.append(':');
        }
        // Append the super type.
        b.append(super.toString());

        b.append('}');

        return b.toString();
    }

    /**
     * Maps an opcode to a log label. Each multiple-message opcode shares the label of its
     * single-message counterpart, and some labels differ from the constant names, such as
     * BROWSE_DESTINATION printing as BROWSE_QUEUE.
     */
    public static String getAdminMessageName(byte switchID) {
        switch (switchID) {
            case ADMIN_MESSAGE :
                return "ADMIN_MESSAGE";
            case START_FACILITY :
                return "START_FACILITY";
            case STOP_FACILITY :
                return "STOP_FACILITY";
            case CLOSE_FACILITY :
                return "CLOSE_FACILITY";
            case UNSUBSCRIBE :
                return "UNSUBSCRIBE";
            case CREATE_CONNECTION :
                return "CREATE_CONNECTION";
            case CREATE_SESSION :
                return "CREATE_SESSION";
            case CREATE_PRODUCER :
                return "CREATE_PRODUCER";
            case CREATE_CONSUMER :
                return "CREATE_CONSUMER";
            case CREATE_DURABLE_CONSUMER :
                return "CREATE_DURABLE_CONSUMER";
            case CREATE_CLIENT_ENTRY :
                return "CREATE_CLIENT_ENTRY";
            case CREATE_SERVER_ENTRY :
                return "CREATE_SERVER_ENTRY";
            case CREATE_ENTRY_DENIED :
                return "CREATE_ENTRY_DENIED";
            case CREATE_ENTRY_ACK :
                return "CREATE_ENTRY_ACK";
            case CREATE_DESTINATION :
                return "CREATE_DESTINATION";
            case CREATE_REMOTE_DESTINATION :
                return "CREATE_DESTINATION_REMOTE";
            case ROUTING_INFORAMTION :
                return "ROUTING_INFO";
            case CALLBACK_ADDRESS :
                return "CALLBACK_ADDRESS";
            case CHECK_DESTINATION :
                return "CHECK_DESTINATION";
            case BROWSE_DESTINATION :
                return "BROWSE_QUEUE";
            case SET_CLIENTID :
                return "SET_CLIENTID";
            case REQUEST_CONSUMER_COUNT :
                return "REQ_CONSUMER_COUNT";
            case DELIVERY_COUNT :
                return "REQ_DELIVERY_COUNT";
            case SUSPEND_CONSUMERS :
                return "SUSPEND_CONSUMERS";

            case SYNC_MESSAGE_REQUEST :
                return "SYNC_MESSAGE_REQUEST";
            case ASYNC_MESSAGE_REQUEST :
                return "ASYNC_MESSAGE_REQUEST";
            case MESSAGE_SUSPEND :
                return "MESSAGE_SUSPEND";
            case MESSAGE_RESUME :
                return "MESSAGE_RESUME";

            case MESSAGE_RETURN :
            case M_MESSAGES_RETURN :
                return "MESSAGE_RETURN";
            case MESSAGE_RECOVER :
            case M_MESSAGES_RECOVER :
                return "MESSAGE_RECOVER";
            case MESSAGE_ACKNOWLEDGE :
            case M_MESSAGES_ACKNOWLEDGE :
                return "MESSAGE_ACK";
            case MESSAGE_NACKNOWLEDGE :
            case M_MESSAGES_NACKNOWLEDGE :
                return "MESSAGE_NACK";
            case MESSAGE_POISONED :
            case M_MESSAGES_POISONED :
                return "MESSAGE_POISONED";

            case LOCAL_TRANSACTION_COMMIT :
                return "LOCAL_TRANSACTION_COMMIT";
            case LOCAL_TRANSACTION_ROLLBACK :
                return "LOCAL_TRANSACTION_ROLLBACK";
            case GLOBAL_TRANSACTION_START :
                return "GLOBAL_TRANSACTION_START";
            case GLOBAL_TRANSACTION_END :
                return "GLOBAL_TRANSACTION_END";
            case GLOBAL_TRANSACTION_PREPARE :
                return "GLOBAL_TRANSACTION_PREPARE";
            case GLOBAL_TRANSACTION_COMMIT :
                return "GLOBAL_TRANSACTION_COMMIT";
            case GLOBAL_TRANSACTION_ROLLBACK :
                return "GLOBAL_TRANSACTION_ROLLBACK";
            case GLOBAL_TRANSACTION_FORGET :
                return "GLOBAL_TRANSACTION_FORGET";
            case GLOBAL_TRANSACTION_RECOVER :
                return "GLOBAL_TRANSACTION_RECOVER";
            case REGISTER_CALLBACK :
                return "REGISTER_CALLBACK";
            default : {
                // Codes with no case, including USER_MESSAGE and PING_MESSAGE, print in hex; the &
                // 0xFF makes (byte) 0x80 show as "INVALID[0x80]" instead of a sign-extended
                // ffffff80.
                return new StringBuffer().append("INVALID[0x").append(Integer.toHexString(switchID & 0xFF)).append("]")
                        .toString();
            }
        }
    }
}
