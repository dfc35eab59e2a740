/*
 * Defines the one-byte operation codes that AdminMessage writes as its first byte and that
 * getAdminMessageName labels, grouped by purpose into separate hexadecimal ranges. Interface
 * fields are implicitly public static final, so AdminMessage, by implementing this interface, uses
 * the names unqualified.
 */
package jeus.jms.common.message.admin;

public interface AdminMessageContant {
    // Primitive message type
    byte USER_MESSAGE = 0x00;
    byte ADMIN_MESSAGE = 0x01;
    byte PING_MESSAGE = 0x02;

    byte START_FACILITY = 0x04;
    byte STOP_FACILITY = 0x05;
    byte CLOSE_FACILITY = 0x06;

    byte UNSUBSCRIBE = 0x07;
    // Connection requests.
    byte CREATE_CONNECTION = 0x08;
    byte CREATE_SESSION = 0x09;
    byte CREATE_PRODUCER = 0x0A;
    byte CREATE_CONSUMER = 0x0B;
    byte CREATE_DURABLE_CONSUMER = 0x0C;

    // Server Admin Message
    byte CREATE_CLIENT_ENTRY = 0x0D;
    byte CREATE_SERVER_ENTRY = 0x0E;
    byte CREATE_ENTRY_DENIED = 0x0F;
    byte CREATE_ENTRY_ACK = 0x10;
    byte CREATE_DESTINATION = 0x11;
    byte CREATE_REMOTE_DESTINATION = 0x12;

    // Entry Information
    byte ROUTING_INFORAMTION = 0x13;
    byte CALLBACK_ADDRESS = 0x14;
    byte CHECK_DESTINATION = 0x15;
    byte BROWSE_DESTINATION = 0x16;
    byte SET_CLIENTID = 0x17;
    byte REQUEST_CONSUMER_COUNT = 0x18;
    byte DELIVERY_COUNT = 0x19;

    byte SUSPEND_CONSUMERS = 0x1A;

    byte SYNC_MESSAGE_REQUEST = 0x20;
    byte ASYNC_MESSAGE_REQUEST = 0x21;

    byte MESSAGE_SUSPEND = 0x22;
    byte MESSAGE_RESUME = 0x23;
    byte MESSAGE_RETURN = 0x30;
    byte MESSAGE_RECOVER = 0x31;
    byte MESSAGE_ACKNOWLEDGE = 0x32;
    byte MESSAGE_NACKNOWLEDGE = 0x33;
    byte MESSAGE_POISONED = 0x34;

    /**
     * Each M_MESSAGES_ code is its single-message code with this bit added: MESSAGE_RETURN 0x30 |
     * 0x10 gives M_MESSAGES_RETURN 0x40. Its value is the same as CREATE_ENTRY_ACK.
     */
    byte MULTIPLE_FLAG = 0x10;

    byte M_MESSAGES_RETURN = 0x40;
    byte M_MESSAGES_RECOVER = 0x41;
    byte M_MESSAGES_ACKNOWLEDGE = 0x42;
    byte M_MESSAGES_NACKNOWLEDGE = 0x43;
    byte M_MESSAGES_POISONED = 0x44;

    byte LOCAL_TRANSACTION_COMMIT = 0x50;
    byte LOCAL_TRANSACTION_ROLLBACK = 0x51;

    byte GLOBAL_TRANSACTION_START = 0x60;
    byte GLOBAL_TRANSACTION_END = 0x61;
    byte GLOBAL_TRANSACTION_PREPARE = 0x62;
    byte GLOBAL_TRANSACTION_COMMIT = 0x63;
    byte GLOBAL_TRANSACTION_ROLLBACK = 0x64;
    byte GLOBAL_TRANSACTION_FORGET = 0x65;
    byte GLOBAL_TRANSACTION_RECOVER = 0x66;

    byte REGISTER_CALLBACK = 0x70;
}
