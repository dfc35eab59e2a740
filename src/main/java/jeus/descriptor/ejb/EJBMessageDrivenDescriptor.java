/*
 * Adds message-driven settings to the common bean settings: connection factory and destination,
 * selector, durability, message count, acknowledge mode, external JMS provider details and
 * activation-spec values. Its validate runs the base checks first, where message-driven beans are
 * exempt from the interface-pair rule. It then requires a factory name, a destination and a
 * message count of at least one.
 */
package jeus.descriptor.ejb;

import java.util.HashMap;

import jeus.util.JeusException;

public class EJBMessageDrivenDescriptor extends EJBDescriptor {
    private boolean isContainerManagedTX;
    private String factoryName = new String("");
    private String destination = new String("");
    private String msgSelector = new String("");
    private boolean durable = false;
    /**
     * maxMsg defaults to 10 and must be at least 1; ackMode defaults to 1.
     */
    private int maxMsg = 10;
    private int ackMode = 1;

    // for external JMS server
    private String initialContextFactory = "jeus.jndi.JNSContextFactory";
    /**
     * Stays null until setProviderURL is called.
     */
    private String provider_url = null;

    private String vendor = null;
    private HashMap activationSpecValues;
    private String messageDestinationLink;
    private String messagingType;

    /**
     * Factory and destination are compared with equals(""), so neither may be null when validate
     * runs.
     */
    public void validate() throws JeusException {
        super.validate();

        if (factoryName.equals("")) {
            throw new JeusException(3031, new String[]{moduleName, beanName});
        }

        if (destination.equals("")) {
            throw new JeusException(3032, new String[]{moduleName, beanName});
        }

        if (maxMsg < 1) {
            throw new JeusException(3033, new String[]{moduleName, beanName, Integer.toString(maxMsg)});
        }
    }

    public boolean isContainerManagedTX() {
        return isContainerManagedTX;
    }

    public void setContainerManagedTX(boolean b) {
        isContainerManagedTX = b;
    }

    public String getFactoryName() {
        return factoryName;
    }

    public void setFactoryName(String s) {
        factoryName = s;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String s) {
        destination = s;
    }

    public String getMessageSelector() {
        return msgSelector;
    }

    public void setMessageSelector(String s) {
        msgSelector = s;
    }

    public boolean isDurable() {
        return durable;
    }

    public void setDurable(boolean b) {
        durable = b;
    }

    public int getMaxMessage() {
        return maxMsg;
    }

    public void setMaxMessage(int i) {
        maxMsg = i;
    }

    public int getAckMode() {
        return ackMode;
    }

    public void setAckMode(int i) {

        ackMode = i;
    }

    //for external JMS server
    public void setInitialContextFactory(String s) {
        initialContextFactory = s;
    }

    public String getInitialContextFactory() {
        return initialContextFactory;
    }

    public void setProviderURL(String s) {
        provider_url = s;
    }

    public String getProviderURL() {
        return provider_url;
    }

    // vendor name is stored in lower case
    public void setVendor(String s) {
        // A null vendor stays null instead of failing; "ABC" is stored as "abc".
        if (s != null)
            vendor = s.toLowerCase();
        else
            vendor = null;
    }

    public String getVendor() {
        return vendor;
    }

    /**
     * Stores the map as given, so the descriptor and the caller share the same map.
     */
    public void setActivationSpecValue(HashMap map) {
        activationSpecValues = map;
    }

    public HashMap getActivationSpecTable() {
        return activationSpecValues;
    }

    public void setMessageDestinationLink(String info) {
        messageDestinationLink = info;
    }

    public String getMessagingType() {
        return messagingType;
    }
}
