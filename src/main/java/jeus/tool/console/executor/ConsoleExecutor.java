package jeus.tool.console.executor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.management.JMXManagerException;
import jeus.server.Server;
import jeus.server.service.JEUSService;

/**
 * This class is used for execute command in console platform.
 * 
 * @see jeus.server.service.JEUSService
 */
public class ConsoleExecutor extends JEUSService implements ConsoleExecutorMBean {
	static private final ConsoleExecutor instance = new ConsoleExecutor();

    static public ConsoleExecutor getInstance() {
    	// parent type: 2 outside the admin server, 1 inside it
    	if (!Server.getInstance().isAdminServer())
    		instance.setParentType(2);
    	else
    		instance.setParentType(1);
        return instance;
    }
	
	/**
	 * This method creates ConsoleExecutor MBean.
	 * 
	 * @param name - MBean NAME
	 * @param parent - Parent NAME
	 * @throws InstanceAlreadyExistsException
	 */
	public void createMBean(String name, ObjectName parent) throws InstanceAlreadyExistsException {
		instance.createMBean(name, ConsoleExecutorMBean.J2EE_TYPE, parent, null, null);
	}

	
    public final static String REMOTE_COMMAND_EXECUTOR =  "jeus.tool.console.executor.RemoteCommandExecutor";

    private Class commandExecutor;
    private Map<String,Method> executeMethods = new HashMap<String,Method>();
    private Object commandExecutorInstance;

    /**
     * This class can be ran in both JEUSAdminServer, JEUSServer.<br>
     * And the method runs the remote-command-execution.<br> 
     * Therefore, it doesn't need a permission now.
     * So, the method returns null.
     * 
     * @see jeus.server.service.JEUSService#initPermissionName()
     */
	@Override
	protected String initPermissionName() throws JMXManagerException {
		return null;
	}
    
    private synchronized Class getCommandExecutor() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
    	if(commandExecutor == null){
    		commandExecutor = Class.forName(REMOTE_COMMAND_EXECUTOR);
    		commandExecutorInstance = commandExecutor.newInstance();
    	}
    	return commandExecutor;
    }
    
    /**
     * This method returns a execution method of {@link jeus.tool.console.executor.RemoteCommandExecutor}.
     * 
     * @param firstParamType - method parameter type
     * @return A execution method. {@link java.lang.reflect.Method}
     * @throws SecurityException
     * @throws NoSuchMethodException
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    private synchronized Method getExecuteMethod(Class firstParamType)
    throws SecurityException, NoSuchMethodException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        Method execute = executeMethods.get(firstParamType.getName());
        if (execute == null) {
            execute = getCommandExecutor().getDeclaredMethod("execute",
                                               new Class[]{firstParamType,
                                                           Properties.class});
        }
        return execute;
    }

    /**
     * This method returns a execution method of {@link jeus.tool.console.executor.RemoteCommandExecutor}.
     * The method is correspond with <code>Locale</code>, unlike {@link #getExecuteMethod(Class)}.
     * 
     * @param firstParamType - method parameter type
     * @return A execution method. {@link java.lang.reflect.Method}
     * @throws SecurityException
     * @throws NoSuchMethodException
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    private synchronized Method getLocalizedExecuteMethod(Class firstParamType)
    throws SecurityException, NoSuchMethodException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        Method execute = executeMethods.get(firstParamType.getName());
        if (execute == null) {
            execute = getCommandExecutor().getDeclaredMethod("execute",
                                               new Class[]{firstParamType,
                                                           Properties.class, Locale.class});
        }
        return execute;
    }    
    
    public Object runCommand(String ca, Properties p) throws IllegalArgumentException,
        IllegalAccessException, InvocationTargetException,
        SecurityException, NoSuchMethodException,
        ClassNotFoundException, InstantiationException {
        Method executeMethod = getExecuteMethod(String.class);
        Object result = null;
        result = executeMethod.invoke(commandExecutorInstance, new Object[] {ca, p});
        return result;
    }

    public Object runCommand(String[] ca, Properties p) throws IllegalArgumentException,
        IllegalAccessException, InvocationTargetException,
        SecurityException, NoSuchMethodException,
        ClassNotFoundException, InstantiationException {
        Method executeMethod = getExecuteMethod(String[].class);
        Object result = null;
        result = executeMethod.invoke(commandExecutorInstance, new Object[] {ca, p});
        return result;
    }
    
    public Object runCommand(String ca, Properties p, Locale locale) throws IllegalArgumentException,
    	IllegalAccessException, InvocationTargetException,
    	SecurityException, NoSuchMethodException,
    	ClassNotFoundException, InstantiationException {
    	Method executeMethod = getLocalizedExecuteMethod(String.class);
    	Object result = null;	
    	result = executeMethod.invoke(commandExecutorInstance, new Object[] {ca, p, locale});
    	return result;
    }

	public Object runCommand(String[] ca, Properties p, Locale locale) throws IllegalArgumentException,
		IllegalAccessException, InvocationTargetException,
		SecurityException, NoSuchMethodException,
		ClassNotFoundException, InstantiationException{
		
    	Method executeMethod = getLocalizedExecuteMethod(String[].class);
    	Object result = null;	
    	result = executeMethod.invoke(commandExecutorInstance, new Object[] {ca, p, locale});
    	return result;
    }
}
