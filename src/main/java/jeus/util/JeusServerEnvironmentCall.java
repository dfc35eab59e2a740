/*
 * Server variant installed by JeusEnvironmentCall when it loads this class by name. Inside a
 * client container it defers to the parent's client contexts. Otherwise it builds server URL
 * contexts, and it returns a CSI server interceptor for the given codec instead of null.
 */
package jeus.util;

import java.util.Hashtable;

import javax.naming.Context;

import jeus.ejb.interop.csi.ServerSideRequestInterceptorFor5;
import jeus.jndi.jns.url.java.JavaServerURLContext;
import jeus.server.JeusEnvironment;

import org.omg.IOP.Codec;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

public class JeusServerEnvironmentCall extends JeusEnvironmentCall {

    @Override
    protected Context createJavaURLContextInternal(Hashtable env) {
        if (JeusEnvironment.isClientContainer())
            return super.createJavaURLContextInternal(env);
        return new JavaServerURLContext(env);
    }

    @Override
    protected Context createJavaURLContextInternal(String nameInNamespace, Hashtable env) {
        if (JeusEnvironment.isClientContainer())
            return super.createJavaURLContextInternal(nameInNamespace, env);
        return new JavaServerURLContext(nameInNamespace, env);
    }

    @Override
    protected ServerRequestInterceptor createCSIServerRequestInterceptorInternal(Codec codec) {
        return new ServerSideRequestInterceptorFor5(codec);
    }
}
