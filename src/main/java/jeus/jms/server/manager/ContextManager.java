/*
 * Keeps one shared JNDI directory context for the JMS server and routes every lookup, bind, rebind
 * and unbind through it. init must run first, because every other method except shutdown
 * dereferences the static context directly. Each binding call first sets cluster, replication and
 * cache flags on the context's environment and then performs its operation. The environment
 * belongs to the one shared context, so the flags a call sets stay in effect for later calls that
 * do not set them. The methods are synchronized on the class so that setting the flags and using
 * them cannot interleave between threads.
 */
package jeus.jms.server.manager;

import com.sun.naming.internal.ResourceManager;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.logging.Level;

import javax.jms.JMSException;
import javax.jms.ResourceAllocationException;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.spi.NamingManager;

import jeus.jms.common.logger.JMSLogger;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMS1;

public class ContextManager {
    /**
     * Null until init succeeds; every synchronized method below reads it without a null check.
     */
    private static DirContext ctx; 
    
    private static final JeusLogger logger = JMSLogger.getLogger(ContextManager.class);
    
    public static void init () throws NamingException {
        Hashtable properties =  new Hashtable();
        properties.put("jeus.jndi.jns.forcedbindings", String.valueOf(true));
        // ResourceManager merges this map with the JNDI settings found in system properties and
        // resource files, so the forced-bindings flag travels with whatever factory settings the
        // environment supplies.
        properties = ResourceManager.getInitialEnvironment(properties);
        // The cast requires the configured initial context factory to return a DirContext; a plain
        // Context raises ClassCastException here.
        ctx = (DirContext) NamingManager.getInitialContext(properties);
    }

    public synchronized static Object lookup(String exportName) {
        try {
            // A failed lookup is reported as null rather than thrown, so callers must treat null
            // as "not bound".
            return ctx.lookup(exportName);
        } catch (NamingException e) {
			logger.log(Level.INFO, "failed to lookup [" + exportName + "]", e);
            return null;
        }
    }
    
    public synchronized static void rebind(String name, Object obj) throws JMSException {
		logger.debug(" ---- [ContextManager/rebind] start " + name + " to " + obj);
        
        try {
            // Plain bindings are kept local: not clustered, not replicated, and cached.
            ctx.addToEnvironment("jeus.jndi.jns.clusterbindings", String.valueOf(false));
            ctx.addToEnvironment("jeus.jndi.jns.replicatebindings", String.valueOf(false));
            ctx.addToEnvironment("jeus.jndi.enable.cache", String.valueOf(true));
            // rebind replaces any existing binding for the name, whereas bind below fails if the
            // name is already taken.
            ctx.rebind(name, obj);
        } catch (NamingException e) {
            logger.log(Level.SEVERE, " ---- [ContextManager/rebind] failed to rebind " + name, e);
            // The NamingException is only logged; the JMS exception carries a localized message
            // and no cause.
            throw new ResourceAllocationException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS1._5014));
        }

        logger.debug(" -- [ContextManager/rebind] end " + name + " -> " + obj);
    }
    
    public synchronized static void bind(String name, Object obj) throws JMSException {
		logger.debug(" ---- [ContextManager/bind] start " + name + " to " + obj);
        
        try {
            ctx.addToEnvironment("jeus.jndi.jns.clusterbindings", String.valueOf(false));
            ctx.addToEnvironment("jeus.jndi.jns.replicatebindings", String.valueOf(false));
            ctx.addToEnvironment("jeus.jndi.enable.cache", String.valueOf(true));
            ctx.bind(name, obj);
        } catch (NamingException e) {
            logger.log(Level.SEVERE, " ---- [ContextManager/bind] failed to bind " + name, e);
            throw new ResourceAllocationException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS1._5014));
        }

        logger.debug(" -- [ContextManager/bind] end " + name + " -> " + obj);
    }
    
    /**
     * Binds an object to name as a clustered, replicated binding carrying
     * the given broker addresses as an attribute.
     */
    public synchronized static void bind(String name, Object obj, HashSet addresses) throws JMSException {
		logger.debug(" ---- [ContextManager/bind] start " + name + " to " + obj + ":" + addresses);
        
        // BasicAttributes with a single value stores the whole HashSet as the one value of the
        // JMS_BROKER_ADDRESS attribute, not one value per address.
        Attributes attrs = new BasicAttributes("JMS_BROKER_ADDRESS", addresses);
        try {
            ctx.addToEnvironment("jeus.jndi.jns.clusterbindings", String.valueOf(true));
            ctx.addToEnvironment("jeus.jndi.jns.replicatebindings", String.valueOf(true));
            // Clustered bindings are replicated and switch caching off, the opposite of the local
            // bind and rebind.
            ctx.addToEnvironment("jeus.jndi.enable.cache", String.valueOf(false));
            ctx.bind(name, obj, attrs);
        } catch (NamingException e) {
            logger.log(Level.SEVERE, " ---- [ContextManager/bind] failed to rebind " + name, e);
            throw new ResourceAllocationException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS1._5014));
        }

        logger.debug(" -- [ContextManager/bind] end " + name + " -> " + obj);
    }
    
    public synchronized static void unbind(String name) throws JMSException {
		logger.debug(" ---- [ContextManager/unbind] start " + name);
        
        try {
            // The cache flag is not set here, so whatever value the previous call left on the
            // shared environment remains in effect.
            ctx.addToEnvironment("jeus.jndi.jns.clusterbindings", String.valueOf(false));
            ctx.addToEnvironment("jeus.jndi.jns.replicatebindings", String.valueOf(false));
            ctx.unbind(name);
        } catch (NamingException e) {
            logger.log(Level.SEVERE, " ---- [ContextManager/unbind] failed to unbind " + name, e);
            throw new JMSException("failed to unbind [" + name + "] by " + e.toString());
        }
        
		logger.debug(" -- [ContextManager/unbind] end " + name);
    }
    
    /**
     * Removes the given broker addresses from the clustered binding's attributes.
     */
    public synchronized static void unbind(String name, HashSet addresses) throws JMSException {
		logger.debug(" ---- [ContextManager/unbind] start " + name + ":" + addresses);
        
        Attributes attrs = new BasicAttributes("JMS_BROKER_ADDRESS", addresses);
        try {
            ctx.addToEnvironment("jeus.jndi.jns.clusterbindings", String.valueOf(true));
            ctx.addToEnvironment("jeus.jndi.jns.replicatebindings", String.valueOf(true));
            // REMOVE_ATTRIBUTE with a value removes only that value from JMS_BROKER_ADDRESS; the
            // binding itself stays in place.
            ctx.modifyAttributes(name, DirContext.REMOVE_ATTRIBUTE, attrs);
        } catch (NamingException e) {
            logger.log(Level.SEVERE, " ---- [ContextManager/unbind] failed to unbind " + name, e);
            throw new JMSException("failed to unbind [" + name + "] by " + e.toString());
        }
        
		logger.debug(" -- [ContextManager/unbind] end " + name);
    }
    
    public synchronized static void unbindForced(String name) {
		logger.debug(" ---- [ContextManager/unbindForced] " + name);

        try {
            // No environment flags are set, so the cluster and replication settings left by the
            // previous call apply; failures are logged at INFO and swallowed.
            ctx.unbind(name);
        }  catch (NamingException e) {
			logger.log(Level.INFO, "failed to unbind [" + name + "]", e);
        } 
    }

    /**
     * Not synchronized, and returns quietly when init never ran; any error from close is
     * discarded.
     */
    public static void shutdown () {
        if (ctx == null)
            return;

        try { 
            ctx.close(); 
        } catch (NamingException ex) {}
    }
}
