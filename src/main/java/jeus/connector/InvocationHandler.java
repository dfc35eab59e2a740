/*
 * Acts as the dynamic-proxy handler for one connection handle, answering some calls locally and
 * forwarding the rest to the wrapped object con. equals, hashCode and toString are answered by
 * this handler, and any method declared by the ConnectionHandler interface returns con itself.
 * Every other call is first passed through the handler's checkStatus with the proxy, then invoked
 * reflectively.
 */
package jeus.connector;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import jeus.util.logging.JeusLevel;
import jeus.util.logging.JeusLogger;

/**
 *
 * This class is used to intercept method calls on connection handles
 * through a dynamic proxy.
 * To generate dynamic proxy, a class must implement java.lang.reflect.InvocationHandler interface.
 *
 */
public class InvocationHandler implements java.lang.reflect.InvocationHandler {
    private JeusLogger logger = (JeusLogger)JeusLogger.getLogger(InvocationHandler.class.getName());

    private final ManagedConnectionHandler mch;
    private final Object con;

    /**
     * Any method declared by this interface yields the raw con, whatever its name or arguments.
     */
    final static String CONNECTION_HANDLE_INTERFACE_NAME = "jeus.connector.ConnectionHandler";
    private final static String JAVA_LANG_OBJECT = "java.lang.Object";

    public InvocationHandler(ManagedConnectionHandler mch, Object con) {
        this.mch = mch;
        this.con = con;
    }

    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
        if (logger.isLoggable(JeusLevel.DEV)) {
            logger.dev("---[NAVIS/InvocationHandler] invoking.. : " + m.getName());
        }

        Object result = null;
        String klass = m.getDeclaringClass().getName();

        if (klass.equals(JAVA_LANG_OBJECT)) {
            // Object methods return before checkStatus, so they bypass the status check.
            return invokeJavaObjectMethod(this, m, args);
        }

        if (klass.equals(CONNECTION_HANDLE_INTERFACE_NAME)) {
            return con;
        }

        mch.checkStatus(proxy);

        try {
            result = m.invoke(con, args);
        } catch (InvocationTargetException ite) {
            if (logger.isLoggable(JeusLevel.DEV)) {
                logger.dev("---[NAVIS/InvocationHandler] ERROR invoking.. : " + m.getName() + "/" + con + "---");
            }
            // Unwrapping lets the proxy's caller see the exception the connection itself threw
            // rather than the reflection wrapper.
            throw ite.getTargetException();
        } catch (Throwable t) {
            if (logger.isLoggable(JeusLevel.DEV)) {
                logger.dev("---[NAVIS/InvocationHandler] ERROR invoking.. : " + m.getName() + "/" + con + "---");
                t.printStackTrace();
            }
            RuntimeException re = new RuntimeException();
            re.initCause(t);
            throw re;
        }

        return result;
    }


    private Object invokeJavaObjectMethod(java.lang.reflect.InvocationHandler h, Method m, Object[] args)
       throws RuntimeException 
    {
        Object result = null;
    
        // Only equals, hashCode and toString of Object reach a proxy's handler, so the first
        // letter tells them apart.
        switch (m.getName().charAt(0)) {
            case 'e':
                // A proxy argument is replaced by its handler, so two proxies compare equal only
                // when they share one handler instance; equals(null) yields false.
                Object other = args[0] != null && Proxy.isProxyClass(args[0].getClass()) ?
                                   Proxy.getInvocationHandler(args[0]) : args[0];
                result = Boolean.valueOf(h.equals(other));
                break;
            case 'h':
                result = new Integer(h.hashCode());
                break;
            case 't':
                result = h.toString();
                break;
            default:
                throw new RuntimeException(m.getName());
        }
    
        return result;
    }

}
