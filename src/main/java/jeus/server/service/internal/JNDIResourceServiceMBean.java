/*
 * Lists and looks up names in this server's local naming service for console views; each method
 * may throw NamingException.
 */
package jeus.server.service.internal;

import java.util.List;

import javax.naming.NamingException;

import jeus.jndi.jns.common.JeusNameClassPair;
import jeus.jndi.jns.local.JNDILocalInfo;
import jeus.server.service.JEUSServiceMBean;

/**
 * The naming service of this server: what is bound in it, for the consoles.
 */
public interface JNDIResourceServiceMBean extends JEUSServiceMBean {
    JNDILocalInfo localList(String name) throws NamingException;

    JeusNameClassPair localLookup(String name) throws NamingException;

    Object getJndiInfo(String jndiName) throws NamingException;

    List<JeusNameClassPair> getJndiListInfo(String jndiName) throws NamingException;

    /**
     * Narrows the listing to one java: namespace context, picked by application id, context name,
     * and application, module and component names.
     */
    List<JeusNameClassPair> getJavaNamespaceJndiList(String applicationID, String jndiContextName, String applicationName,
            String moduleName, String componentName) throws NamingException;
}
