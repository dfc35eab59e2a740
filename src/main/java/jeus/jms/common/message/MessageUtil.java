/*
 * Static factories that build CreateEntryMessage, AdminMessage and message-handle event objects,
 * setting the type byte, opcode, target, header or exception for each case. The establish
 * factories differ only in the type byte and request ID they pass to CreateEntryMessage. The event
 * factories choose between a single-message and a multiple-message event from the size of the list
 * they are given.
 */
package jeus.jms.common.message;

import java.util.LinkedList;
import java.util.List;

import javax.jms.JMSException;

import jeus.jms.common.message.admin.AdminMessage;
import jeus.jms.common.message.admin.CreateEntryMessage;
import jeus.jms.common.message.admin.MessageHandleEvent;
import jeus.jms.common.message.admin.MultipleMessageHandleEvent;
import jeus.jms.common.message.admin.SingleMessageHandleEvent;

public class MessageUtil {
    public static CreateEntryMessage createEstablishMessage(byte msgType, String brokerName, long requestID) {
        return new CreateEntryMessage(msgType, brokerName, requestID);
    }

    public static CreateEntryMessage createClientEstablishMessage(String brokerName, long requestID) {
        return new CreateEntryMessage((byte) 13, brokerName, requestID);
    }

    public static CreateEntryMessage createServerEstablishMessage(String brokerName, long requestID) {
        return new CreateEntryMessage((byte) 14, brokerName, requestID);
    }

    /**
     * Uses -1 as the request ID when the caller supplies none.
     */
    public static CreateEntryMessage createServerEstablishMessage(String brokerName) {
        return new CreateEntryMessage((byte) 14, brokerName, -1L);
    }

    public static AdminMessage createEstablishAckMessage(String brokerName, long responseID) {
        return new CreateEntryMessage((byte) 16, brokerName, responseID);
    }

    public static AdminMessage createEstablishNackMessage(String brokerName, long responseID) {
        return new CreateEntryMessage((byte) 15, brokerName, responseID);
    }

    public static AdminMessage createAdminMessage(byte opcode) {
        return new AdminMessage(opcode);
    }

    public static AdminMessage createAdminMessage(byte targetID, byte opcode) {
        AdminMessage message = new AdminMessage(opcode);
        message.setTargetID(targetID);
        return message;
    }

    public static AdminMessage createAdminMessage(MetaHeader metaHeader) {
        return new AdminMessage(metaHeader);
    }

    public static AdminMessage createAdminMessage(MetaHeader metaHeader, JMSException ex) {
        AdminMessage message = new AdminMessage(metaHeader);
        message.setException(ex);
        return message;
    }

    public static MessageHandleEvent createEventMessage(byte opcode, MessageID messageID) {
        return new SingleMessageHandleEvent(opcode, messageID);
    }

    public static MessageHandleEvent createEventMessage(byte opcode, MetaHeader metaHeader, MessageID messageID) {
        SingleMessageHandleEvent event = new SingleMessageHandleEvent(metaHeader, opcode);
        event.setMessageID(messageID);
        return event;
    }

    /**
     * Clones the message's MetaHeader, so changes to the event's header leave the message's own
     * header untouched.
     */
    public static MessageHandleEvent createEventMessage(byte opcode, UserMessage message) {
        MetaHeader metaHeader = message.getMetaHeader().getClone();
        SingleMessageHandleEvent event = new SingleMessageHandleEvent(metaHeader, opcode);
        event.setMessageID(message.getMessageID());
        return event;
    }

    /**
     * works must be non-empty and hold UserMessage objects, because get(0) fails on an empty list
     * and the cast fails on other types; a single element goes to the single-message form above,
     * which clones the header.
     */
    public static MessageHandleEvent createEventMessage(byte opcode, List works) {
        UserMessage message = (UserMessage)works.get(0);
        if (works.size() == 1)
            return createEventMessage(opcode, message);
        // multiple-message event opcodes are offset from the single-message ones
        opcode += 16;
        // The opcode sum is byte arithmetic, so an opcode of 3 becomes 19; the event uses the
        // first message's header without cloning it and copies the list into a new LinkedList, so
        // later changes to works do not reach the event.
        return new MultipleMessageHandleEvent(opcode, message.getMetaHeader(), new LinkedList(works));
    }
}
