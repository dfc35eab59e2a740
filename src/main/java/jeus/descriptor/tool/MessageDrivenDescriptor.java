/*
 * Holds a message-driven bean's transaction type, message selector, acknowledge mode, destination
 * type and durability, on top of what BeanDescriptor keeps. The public constants give the strings
 * these fields are compared against elsewhere. The setters take any string and check nothing.
 */
package jeus.descriptor.tool;

import java.io.Serializable;

public class MessageDrivenDescriptor extends BeanDescriptor implements Serializable {
    public static final String DURABLE = "Durable";
    public static final String NON_DURABLE = "NonDurable";
    public static final String BEAN = "Bean";
    public static final String CONTAINER = "Container";
    /**
     * The destination type strings are the fully qualified JMS interface names, not short labels.
     */
    public static final String TOPIC = "javax.jms.Topic";
    public static final String QUEUE = "javax.jms.Queue";
    public static final String AUTO_ACKNOWLEDGE = "Auto-acknowledge";
    public static final String DUPS_OK_ACKNOWLEDGE = "Dups-ok-acknowledge";
    private String transactionType = null;
    private String messageSelector = null;
    private String acknowledgeMode = null;
    private String destinationType = null;
    /**
     * Starts as a single space, not null, so getDurability returns a non-null value until
     * setDurability is called, even with null.
     */
    private String durability = " ";

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public void setMessageSelector(String messageSelector) {
        this.messageSelector = messageSelector;
    }

    public void setAcknowledgeMode(String acknowledgeMode) {
        this.acknowledgeMode = acknowledgeMode;
    }

    public void setDestinationType(String destinationType) {
        this.destinationType = destinationType;
    }

    public void setDurability(String durability) {
        this.durability = durability;
    }

    public String getTransactionType() {
        return this.transactionType;
    }

    public String getMessageSelector() {
        return this.messageSelector;
    }

    public String getAcknowledgeMode() {
        return this.acknowledgeMode;
    }

    public String getDestinationType() {
        return this.destinationType;
    }

    public String getDurability() {
        return this.durability;
    }
}
