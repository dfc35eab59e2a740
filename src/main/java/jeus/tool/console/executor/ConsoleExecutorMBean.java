package jeus.tool.console.executor;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.Properties;

import jeus.server.service.JEUSServiceMBean;

/**
 * This interface is a management interface for ConsoleExecutor MBean.
 * This interface has not any notification types and attributes.
 * So a client can call only functions, including from this interface
 * and super interfaces.
 */
public interface ConsoleExecutorMBean extends JEUSServiceMBean {
	/* MBean type */
	final static public String J2EE_TYPE = "Console";

	public Object runCommand(String ca, Properties p) throws IllegalArgumentException,
        IllegalAccessException, InvocationTargetException,
        SecurityException, NoSuchMethodException,
        ClassNotFoundException, InstantiationException;

    public Object runCommand(String[] ca, Properties p) throws IllegalArgumentException,
        IllegalAccessException, InvocationTargetException,
        SecurityException, NoSuchMethodException,
        ClassNotFoundException, InstantiationException;
    
	public Object runCommand(String ca, Properties p, Locale locale) throws IllegalArgumentException,
    	IllegalAccessException, InvocationTargetException,
    	SecurityException, NoSuchMethodException,
    	ClassNotFoundException, InstantiationException;
	
	public Object runCommand(String[] ca, Properties p, Locale locale) throws IllegalArgumentException,
		IllegalAccessException, InvocationTargetException,
		SecurityException, NoSuchMethodException,
		ClassNotFoundException, InstantiationException;    
}
