/*
 * Base type for admin control messages. Each subclass sets switchID in its constructor to one of
 * the byte codes below. When serialized, that code is written as the first byte, ahead of the
 * inherited DelivableMessage fields, and it is read back first on the other side. A JMSException
 * can be attached and fetched later. toString names the transaction-related codes and prints any
 * other code by number.
 */
package jeus.jms.common.admin;

import java.io.IOException;

import javax.jms.JMSException;

import jeus.jms.common.message.DataIO;
import jeus.jms.common.message.DelivableMessage;

public class AdminMessage extends DelivableMessage {

    /**
     * Request kind code. Subclass constructors assign it, and JreadExternal overwrites it with the
     * byte read from the stream.
     */
    protected byte switchID;

    /**
     * Codes 80 through 127 are taken in order, and 127 is the largest value a Java byte can hold.
     */
    public static final byte CREATE_CONNECTION = 80;
    public static final byte CLOSE_CONNECTION = 81;
    public static final byte SET_CLIENTID = 82;
    public static final byte START_CONNECTION = 83;
    public static final byte STOP_CONNECTION = 84;
    public static final byte CREATE_SESSION = 85;
    public static final byte CLOSE_SESSION = 86;
    public static final byte CREATE_QUEUE_RECEIVER = 87;
    public static final byte CREATE_NON_DURABLE_SUBSCRIBER = 88;
    public static final byte CREATE_DURABLE_SUBSCRIBER = 89;
    public static final byte START_SESSION = 90;
    public static final byte STOP_SESSION = 91;
    public static final byte RECOVER = 92;
    public static final byte ACKNOWLEDGE = 93;
    public static final byte SYNCHRONOUS_RECEIVE = 94;
    public static final byte ASYNCHRONOUS_RECEIVE = 95;
    public static final byte CLOSE_CONSUMER = 96;
    public static final byte SYNCHRONOUS_REQUEST = 97;
    public static final byte CREATE_QUEUE_CONNECTION_CONSUMER = 98;
    public static final byte CREATE_TOPIC_CONNECTION_CONSUMER = 99;
    public static final byte CREATE_DURABLE_CONNECTION_CONSUMER = 100;
    public static final byte STOP_CONNECTION_CONSUMER = 101;
    public static final byte CLOSE_CONNECTION_CONSUMER = 102;
    public static final byte CHECK_DESTINATION = 103;
    public static final byte SET_SERVER_SESSION = 104;
    public static final byte PERSISTENT_RECEIVED = 105;
    public static final byte BROWSE_QUEUE = 106;
    public static final byte CREATE_TEMPORARY_QUEUE = 107;
    public static final byte CREATE_TEMPORARY_TOPIC = 108;
    public static final byte DELETE_TEMPORARY_DESTINATION = 109;
    public static final byte UNSUBSCRIBE = 110;
    public static final byte MESSAGE_ENTRY = 111;
    public static final byte CHECK_QUEUE = 112;
    public static final byte CALLBACK_ADDRESS = 113;
    public static final byte RECONNECT_CONNECTION = 114;
    public static final byte LOCAL_TRANSACTION_COMMIT = 115;
    public static final byte GLOBAL_TRANSACTION_END = 116;
    public static final byte ADMIN_INFO = 117;
    public static final byte ADMIN_INFO_TX_END_SUCESS = 118;
    public static final byte ADMIN_INFO_TX_END_FAIL = 119;
    public static final byte GLOBAL_TRANSACTION_PREPARE = 120;
    public static final byte ADMIN_INFO_TX_PREPARE_SUCESS = 121;
    public static final byte GLOBAL_TRANSACTION_COMMIT = 122;
    public static final byte GLOBAL_TRANSACTION_ROLLBACK = 123;
    public static final byte GLOBAL_TRANSACTION_RECOVER = 124;
    public static final byte GLOBAL_TRANSACTION_FORGET = 125;

//  For Cluster
    public static final byte CLUSTER_CHECK_DATA_INITIALIZATION = 126;
    public static final byte CLUSTER_END_NEGOTIATION = 127;

    /**
     * These cluster codes count downward from 79 to 67, below the 80 to 127 block, so no two codes
     * share a value.
     */
    public static final byte CLUSTER_SERVER_META_DATA_1 = 79;
    public static final byte CLUSTER_SERVER_META_DATA_2 = 78;
    public static final byte CLUSTER_SERVER_META_DATA_3 = 77;
    public static final byte CLUSTER_CALL_BACK_ADDRESS = 76;
    public static final byte CLUSTER_DATA_PROVIDER_INIT = 75;
    public static final byte CLUSTER_CALL_BACK_ADDRESS_REMOVE = 74;

    public static final byte CLUSTER_MESSAGE_ARRIVED = 73;
    public static final byte CLUSTER_GET_MESSAGEID = 72;
    public static final byte CLUSTER_ACKNOWLEDGE = 71;
    public static final byte CLUSTER_REDELIVERSET = 70;

    public static final byte CLUSTER_RECOVER = 69;
    public static final byte CLUSTER_CREATE_DURABLE = 68;
    public static final byte CLUSTER_UNSUBSCRIBE_DURABLE = 67;

    /**
     * Target kinds for acknowledge and recover handling, separate from the switchID codes: 1 for
     * queues, 2 for non-durable and 3 for durable subscriptions.
     */
    public static final byte AckRecover_QueueType = 1;

    public static final byte AckRecover_NonDurableType = 2;
    public static final byte AckRecover_DurableType = 3;


    /**
     * Error attached by setException. JwriteExternal does not write it, so it is not part of the
     * serialized form.
     */
    private JMSException ex;

    /**
     * Public client entry identifier that defaults to -1 until assigned. It is also not written by
     * JwriteExternal.
     */
    public int ClientEntryID = -1;


    /**
     * Constructor
     */
    public AdminMessage() {

    }

    /**
     * [internal]
     **/
    public byte getSwitchID() {
        return this.switchID;
    }


    public void setException(JMSException ex) {
            this.ex = ex;
    }


    public JMSException getException() {
        return this.ex;
    }

    /**
     * The switch code is written before the superclass fields. JreadExternal must consume it in
     * the same position, or every later field would be read from the wrong offset.
     */
    public void JwriteExternal(DataIO dio) throws IOException {
        dio.writeByte(switchID);
        super.JwriteExternal(dio);
    }

    /**
     * Reads the code byte first, mirroring JwriteExternal, and then lets the superclass read its
     * own fields.
     */
    public void JreadExternal(DataIO dio) throws IOException {
        switchID = dio.getByte();
        super.JreadExternal(dio);
    }

    /**
     * Only the transaction and admin-info codes get names. Any other code, such as CREATE_SESSION
     * (85), prints as " .. other .. 85" followed by ";" and the superclass string.
     */
    public String toString() {
        String tpKind;
        switch (switchID) {

        case GLOBAL_TRANSACTION_END:
            tpKind = "GLOBAL_TRANSACTION_END";
            break;

        case ADMIN_INFO:
            tpKind = "ADMIN_INFO";
            break;

        case ADMIN_INFO_TX_END_SUCESS:
            tpKind = "ADMIN_INFO_TX_END_SUCESS";
            break;

        case ADMIN_INFO_TX_END_FAIL:
            tpKind = "ADMIN_INFO_TX_END_FAIL";
            break;

        case GLOBAL_TRANSACTION_PREPARE:
            tpKind = "GLOBAL_TRANSACTION_PREPARE";
            break;

        case ADMIN_INFO_TX_PREPARE_SUCESS:
            tpKind = "ADMIN_INFO_TX_PREPARE_SUCESS";
            break;

        case GLOBAL_TRANSACTION_COMMIT:
            tpKind = "GLOBAL_TRANSACTION_COMMIT";
            break;
        case GLOBAL_TRANSACTION_ROLLBACK:
            tpKind = "GLOBAL_TRANSACTION_ROLLBACK";
            break;
        case GLOBAL_TRANSACTION_RECOVER:
            tpKind = "GLOBAL_TRANSACTION_RECOVER";
            break;
        case GLOBAL_TRANSACTION_FORGET:
            tpKind = "GLOBAL_TRANSACTION_FORGET";
            break;

        default:
            tpKind = " .. other .. " + switchID;
        }
        return tpKind + ";" + super.toString();
    }
}
