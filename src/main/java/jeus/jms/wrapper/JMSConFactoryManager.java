/*
 * Caches one connection factory wrapper per export name, creating it from a JNDI Reference on
 * first request and registering the XA types with the transaction manager. getFactory is the entry
 * used by ConFactoryWrapperFactory; getControlConnection opens a new XA connection straight from
 * the vendor factory in the Reference; resyncJMSServer finds or creates the cached wrapper and
 * starts a daemon recovery thread for XA types. All three read the same layout: export name at
 * position 1, resource type at 2, vendor at 3.
 */
package jeus.jms.wrapper;

import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.XAConnection;
import javax.jms.XAQueueConnectionFactory;
import javax.jms.XATopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Reference;

import jeus.jms.common.logger.JMSLogger;
import jeus.transaction.RecoveryThread;
import jeus.transaction.TMService;
import jeus.transaction.logging.JEUSXAResourceFactory;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusException;
import jeus.util.JeusRuntimeException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMS;

/**
 *
 *
 *  JMSConFactoryManager keeps one ConnectionFactory wrapper per export name.
  */

public class JMSConFactoryManager 
{
    /**
     * Maps export name to wrapper; written only inside the synchronized block of getFactory and
     * read without that lock elsewhere.
     */
    private static Hashtable conFactories = new Hashtable();
    private static JeusLogger logger = JMSLogger.getLogger(JMSConFactoryManager.class);

    public JMSConFactoryManager()
    { }

    public static Object getFactory(Reference ref)
    {
        String exportName = (String)ref.get(1).getContent();
        String vendor = (String)ref.get(3).getContent();

        // A hit here returns without locking. The second get inside the block covers two threads
        // missing at once, so only the first of them creates the wrapper.
        Object conFactory = conFactories.get(exportName);

        if (conFactory != null)
            return conFactory;

        synchronized (conFactories)
        {
            conFactory = conFactories.get(exportName);
            if (conFactory != null)
                return conFactory;

            // Types 5 and 6 are the XA queue and topic wrappers, 7 and 8 the same classes with
            // isLocalTransaction set. A non-numeric value throws NumberFormatException here,
            // before the try, so it reaches the caller unwrapped and unlogged.
            int resourceType = Integer.parseInt((String)ref.get(2).getContent());

            try
            {
                switch(resourceType)
                {
                    case 5 :
                        conFactory = new XAQueueConnectionFactoryWrapper(ref ,exportName, false, 5, vendor);
                        break;
                    case 6 :
                        conFactory = new XATopicConnectionFactoryWrapper(ref, exportName, false, 6, vendor);
                        break;
                    case 7 :
                        conFactory = new XAQueueConnectionFactoryWrapper(ref, exportName, true, 7, vendor);
                        break;
                    case 8 :
                        conFactory = new XATopicConnectionFactoryWrapper(ref, exportName, true, 8, vendor);
                        break;
                    default:
                        // An unknown type, e.g. 4, throws here and lands in the catch below, so
                        // nothing is cached and the caller gets a JeusRuntimeException.
                        throw new JMSException(ErrorMsgManager.getLocalizedString(JeusMessage_JMS._13016, exportName));
                }

                // only the XA (non-local) types are registered with the transaction manager
                if (resourceType == 5 || resourceType == 6)
                {
                    try
                    {
                        TMService.registerDataSource(ref, exportName);
                    }
                    catch(Throwable ex)
                    {
                        throw new JeusRuntimeException(JeusMessage_JMS._13018, exportName, ex);
                    }
                }
                // The wrapper is stored only after registration with the transaction manager
                // succeeded, so a failed registration is attempted again on a later call.
                conFactories.put(exportName, conFactory);
            }
            catch (Throwable t)
            {
                // Every failure in creation or registration is logged and rethrown as
                // JeusRuntimeException, so a registration failure arrives wrapped twice.
                if(logger.isLoggable(JeusMessage_JMS._13017_LEVEL))
                    logger.log(JeusMessage_JMS._13017_LEVEL, JeusMessage_JMS._13017, exportName, t);

                throw new JeusRuntimeException(JeusMessage_JMS._13017, exportName, t);
            }
        }
        return conFactory;
    }

    public static XAConnection getControlConnection(Reference ref)
            throws JMSException
    {
        // Type 5 yields a queue connection; every other value, including the local types 7 and 8,
        // is treated as a topic. The vendor factory is rebuilt from the Reference on each call
        // rather than taken from the cache.
        int resourceType = Integer.parseInt((String)ref.get(2).getContent());
        String exportName = (String)ref.get(1).getContent();

        if (resourceType == 5)
        {
            XAQueueConnectionFactory tempQcf = (XAQueueConnectionFactory)XAQueueConnectionFactoryWrapper.getFactoryFromReference(ref, exportName);
            return tempQcf.createXAQueueConnection();
        }
        else
        {
            XATopicConnectionFactory tempTcf = (XATopicConnectionFactory)XATopicConnectionFactoryWrapper.getFactoryFromReference(ref, exportName);
            return tempTcf.createXATopicConnection();
        }
    }

    public static void resyncJMSServer(String exportName)
        throws JeusException
    {
        ConnectionFactoryWrapper conFactory = (ConnectionFactoryWrapper)conFactories.get(exportName);
        Reference ref =  null;

        try
        {
            // Check if there is already in Map. if not, make it.
            if (conFactory == null)
            {
                // The lookup is relied on to resolve the bound Reference through getFactory and so
                // fill conFactories; if it does not, the second get returns null, getReference
                // throws, and the catch reports it as JeusException.
                Context context = new InitialContext();
                try
                {
                    context.lookup(exportName);
                }
                finally
                {
                    context.close();
                }
                conFactory = (ConnectionFactoryWrapper)conFactories.get(exportName);
                ref = conFactory.getReference();
            }
            else 
                ref = conFactory.getReference();
                
            // Only the XA types 5 and 6 get a recovery thread; for 7 and 8 the method returns
            // quietly once the wrapper exists.
            if (conFactory.getResourceType() != 5 
                && conFactory.getResourceType() != 6)
                return;

            // A thread for resync JMS resources
            RecoveryThread t = new RecoveryThread(new JEUSXAResourceFactory(ref));
            // As a daemon the thread does not keep the JVM alive; the method does not wait for
            // recovery, so the success log only means the thread was started.
            t.setDaemon(true);
            t.start();

            if(logger.isLoggable(JeusMessage_JMS._13019_LEVEL))
                logger.log(JeusMessage_JMS._13019_LEVEL, JeusMessage_JMS._13019, exportName);
        }
        catch (Throwable t)
        {
            if(logger.isLoggable(JeusMessage_JMS._13020_LEVEL))
                logger.log(JeusMessage_JMS._13020_LEVEL, JeusMessage_JMS._13020, exportName);

            throw new JeusException(JeusMessage_JMS._13020, exportName, t);
        }
    }
}
