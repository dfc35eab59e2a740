/*
 * Creates JNDI java: URL contexts and a CSI server request interceptor through one shared
 * instance, whose protected methods subclasses override. Class loading tries to swap in the server
 * subclass by name. If that throws an Exception, the base behaviour remains: client or plain
 * contexts and a null interceptor.
 */
package jeus.util;

import java.util.Hashtable;

import javax.naming.Context;

import jeus.jndi.jns.url.java.JavaClientURLContext;
import jeus.jndi.jns.url.java.JavaURLContext;
import jeus.server.JeusEnvironment;

import org.omg.IOP.Codec;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

public class JeusEnvironmentCall {
	private static JeusEnvironmentCall call = new JeusEnvironmentCall();

	static {
		try {
			// Looked up by name at run time; a failure is swallowed and the base instance is kept.
			Class c = JeusEnvironmentCall.class.getClassLoader().loadClass("jeus.util.JeusServerEnvironmentCall");
			call = (JeusEnvironmentCall) c.newInstance();
  		} catch (Exception ex) {
  		}
	}

	public static Context createJavaURLContext(Hashtable env) {
		return call.createJavaURLContextInternal(env);
	}

	public static Context createJavaURLContext(String nameInNamespace, Hashtable env) {
		return call.createJavaURLContextInternal(nameInNamespace, env);
	}

	protected Context createJavaURLContextInternal(Hashtable env) {
		if (JeusEnvironment.isClientContainer()) {
			return new JavaClientURLContext(env);
		} else {
			return new JavaURLContext(env);
		}
	}

	protected Context createJavaURLContextInternal(String nameInNamespace, Hashtable env) {
		if (JeusEnvironment.isClientContainer()) {
			return new JavaClientURLContext(nameInNamespace, env);
		} else {
			return new JavaURLContext(nameInNamespace, env);
		}
	}

	public static ServerRequestInterceptor createCSIServerRequestInterceptor(Codec codec) {
		return call.createCSIServerRequestInterceptorInternal(codec);
	}

	/**
	 * The base returns no interceptor, so callers get null unless the server subclass was
	 * installed.
	 */
	protected ServerRequestInterceptor createCSIServerRequestInterceptorInternal(Codec codec) {
		return null;
	}
}
