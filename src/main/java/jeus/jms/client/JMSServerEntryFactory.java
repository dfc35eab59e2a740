/*
 * Builds the JMSServerEntry a client uses. When the server-side local entry classes load and the
 * ChannelManager reports a local address, it creates an in-process entry pair by reflection;
 * otherwise it creates a socket-based JMSServerEntryRemote. Once class lookup or local creation
 * fails, the static error flag turns off the local path for every later call.
 */
package jeus.jms.client;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Set;

import javax.jms.JMSException;

import jeus.jms.client.comm.ChannelManager;
import jeus.jms.common.MessageExchange;
import jeus.jms.common.logger.JMSLogger;
import jeus.util.logging.JeusLogger;

public class JMSServerEntryFactory {
    private static boolean error;

    private static Constructor cons;
    private static Constructor cons2;
    private static Method change;

    private static JeusLogger logger = JMSLogger.getLogger(JMSServerEntryFactory.class);
    
    static {
    		// Stops records from the jeus.jms logger being passed to parent handlers.
    		JeusLogger.getLogger("jeus.jms").setUseParentHandlers(false);
        // Looks up the local client entry's constructor taking a MessageExchange, the local server
        // entry's constructor taking a ChannelManager, and its setMessagePeer method. Any failure
        // sets error.
        try {
            Class clazz = Class.forName("jeus.jms.server.JMSClientEntryLocal");
            Class clazz2 = Class.forName("jeus.jms.server.JMSServerEntryLocal");
            cons = clazz.getConstructor(new Class[] {MessageExchange.class});
            cons2 = clazz2.getConstructor(new Class[] {ChannelManager.class});
            change = clazz2.getMethod("setMessagePeer", new Class[] {MessageExchange.class});
        } catch (Exception e) {
        	logger.debug(" ---- [JMSClientEntryFactory/<static init>] failed to get local interface");
            error = true;
        }
    }

    public static JMSServerEntry createJMSServerEntry(Set addresses, int readThread) throws JMSException {
    		ChannelManager manager = new ChannelManager(addresses, readThread);
        if (!error && manager.hasLocalAddress()) {
            return createJMSServerEntryLocal(manager);
        }
        else {
            return createJMSServerEntryRemote(manager);
        }
    }

    /**
     * The server entry is built first and passed as the exchange to the client entry, which is
     * then set back on the server entry as its peer. Both are started only after they are linked.
     * Any failure sets error and falls back to a remote entry on the same manager.
     */
    private static JMSServerEntry createJMSServerEntryLocal(ChannelManager manager) throws JMSException {
        try {
            JMSServerEntry entry = (JMSServerEntry) cons2.newInstance(new Object[] {manager});
            MessageExchange client = (MessageExchange) cons.newInstance(new Object[] {entry});
            change.invoke(entry, new Object[] {client});
            entry.start();
            client.start();
            return entry;
        }
        catch (Throwable e) {
            e.printStackTrace();
            error = true;
            return createJMSServerEntryRemote(manager);
        }
    }
    
    /**
     * An IOException while connecting is rethrown as a JMSException. start is called before the
     * entry is returned.
     */
    private static JMSServerEntry createJMSServerEntryRemote(ChannelManager manager) throws JMSException  {
        try {
	        JMSServerEntryRemote entry = new JMSServerEntryRemote(manager);
	        entry.start(); 
	        return entry;
        }
        catch (IOException e) {
             e.printStackTrace();
             throw new JMSException("exception occurred connecting to server");
        }
    }
}
