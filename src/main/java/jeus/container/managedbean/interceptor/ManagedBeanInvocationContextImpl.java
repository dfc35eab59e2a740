/*
 * Implements javax.interceptor.InvocationContext for a business call as it walks an around-invoke
 * chain. Each proceed call runs the chain entry at pos against the bean (index -1) or an
 * interceptor instance, passing this context. When that method calls proceed again, the walk
 * advances to the next entry. After the last entry, control goes to the system invocation when one
 * exists, and otherwise the business method is invoked on the bean with the current parameters.
 * Context data is the system invocation's message context, or a new map created on demand.
 */
package jeus.container.managedbean.interceptor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJBException;
import javax.interceptor.InvocationContext;

import jeus.container.managedbean.ManagedBeanObject;
import jeus.ejb.EJBLoggers;
import jeus.util.ClassUtil;
import jeus.util.ReflectionUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB12;

/**
 * 
 * Invocation context class for managed bean interceptor 
 */
public class ManagedBeanInvocationContextImpl implements InvocationContext {
    /** The logger */
    protected static JeusLogger logger = EJBLoggers.logger;

    /** target (managed bean or EJB ) object */
    protected Object bean;

    /** Business invoked by client or involved lifecycle callback method */
    protected Method method;

    /** Parameters for the invoked business method */
    protected Object[] parameters;

    /**
     * Shared with the system invocation when one is given, so entries added by interceptors are
     * visible to it.
     */
    protected Map<String,Object> contextData;

    protected ManagedBeanInvocationChain invChain;
    /**
     * The chain size captured at construction; proceed compares pos against it.
     */
    protected int invocationLength;

    /** actual interceptor instances **/
    protected Object[] interceptorInstances;

    /** current internal position **/
    protected int pos;

    /** System interceptor information **/
    protected ManagedBeanInvocation systemInvocation;

    private Object timerObject;

    /**
     * Constructor for use by subclasses
     */
    protected ManagedBeanInvocationContextImpl ()
    {
    }

    /**
     * The bean and the interceptor instances are read once from the managed bean object, so the
     * context works on that object's instances for the whole call.
     */
    public ManagedBeanInvocationContextImpl(ManagedBeanInvocationChain theChain,
                                            ManagedBeanInvocation si,
                                            ManagedBeanObject managedBeanObject,
                                            Method method,
                                            Object[] params)
    {
        bean = managedBeanObject.getManagedBeanInstance();
        this.method = method;
        parameters = params;
        invChain = theChain;
        systemInvocation = si;
        if (si != null){
            contextData = si.getMessageContext();
        }   
        this.invocationLength = theChain.size();
        this.interceptorInstances = managedBeanObject.getInterceptorInstances();
    }

    public Object getTarget()
    {
        return bean;
    }

    public Object getTimer()
    {
        return timerObject;
    }

    public Method getMethod()
    {
        return method;
    }

    public Object[] getParameters()
    {
        return parameters;
    }

    /**
     * Checks the count, and then each element against its declared type, before replacing the
     * parameters; a failed check leaves the old parameters in place. Example: for (int, String),
     * {5, null} passes, but {null, "x"} fails at index 0 because int cannot be null.
     */
    public void setParameters(Object[] params)
    {
        Class[] paramsBizMethod = method.getParameterTypes();
        if (params == null && paramsBizMethod.length != 0)
            throw new IllegalArgumentException("Wrong number of parameters [method : " + method.getName() + "]");

        if (params != null && params.length != paramsBizMethod.length)
            throw new IllegalArgumentException("Wrong number of parameters [method : " + method.getName() + "]");

        int index = 0;
        for (Class typeBizMethod : paramsBizMethod)
        {
            // params is not null here: a null array passes the checks above only when there are no
            // declared parameters, and then the loop body never runs.
            if (params[index] == null)
            {
                if (typeBizMethod.isPrimitive())
                    throw new IllegalArgumentException("Parameter type mismatch [method : " + method.getName() + "] : params[" + index + "] is null. but the expected type is " + typeBizMethod.getName());
            }
            else
            {
                Class actual = params[index].getClass();

                // getClass on an object never returns a primitive class, so a primitive declared
                // type has to be matched through the boxed type.
                assert (!actual.isPrimitive());

                if (typeBizMethod.isPrimitive())
                {
                    // check safe primitive type conversion
                    if (!ClassUtil.checkSafePrimitiveTypeConversion(actual, typeBizMethod))
                    {
                        String err = "Parameter type mismatch [method : " + method.getName() + "] : params[" + index + "] is " +
                                actual.getName() + ", but the expected type is " + typeBizMethod.getName();

                        throw new IllegalArgumentException ( err );

                    }
                }
                else if (!typeBizMethod.isAssignableFrom(actual))
                {
                    String err = "Parameter type mismatch [method : " + method.getName() + "] : params[" + index + "] is " +
                            actual.getName() + ", but the expected type is " + typeBizMethod.getName();

                    throw new IllegalArgumentException ( err );
                }
            }
            index++;
        }
        this.parameters = params;
    }

    public Map<String,Object> getContextData()
    {
        if (contextData == null) {
            // If no message interceptor to set the context data, we will create a new map.
            contextData = new HashMap<String,Object>();
        }

        return contextData;
    }

    public Object proceed() throws Exception
    {
        Object interceptor;

        if (pos < invocationLength)
        {
            // An index of -1 marks the bean class's own around-invoke method, which runs on the
            // bean itself.
            int index = invChain.getInterceptorIndex(pos);
            if( index == -1 ) {
                interceptor = bean;
            }
            else {
                interceptor = interceptorInstances[index];
            }
            assert (interceptor != null);

            Method method = invChain.getMethod(pos);
            try
            {
                // pos is advanced before the call so that a nested proceed reaches the next entry.
                // The finally block restores it after a return or a throw, so an interceptor can
                // call proceed again.
                pos++;

                if (!method.isAccessible())
                    ReflectionUtils.setAccessible(method, true);

                if (logger.isLoggable(JeusMessage_EJB12._9064_LEVEL))
                    logger.log(JeusMessage_EJB12._9064_LEVEL, JeusMessage_EJB12._9064, method.toString());

                return method.invoke(interceptor, this);

            }
            catch (InvocationTargetException ex)
            {
                // Exceptions and Errors from the interceptor are rethrown as they are, so callers
                // see the interceptor's own exception.
                Throwable th = ex.getTargetException();

                if (th instanceof Exception)
                {
                    throw (Exception)th;
                } else if (th instanceof Error)
                {
                    throw (Error)th;
                }
                else
                {
                    th.printStackTrace();
                    return null;
                }
            }
            catch (Exception ex)
            {
                // This catches only reflective failures, such as illegal access or bad arguments,
                // which become an EJBException.
                throw new EJBException("System exception in calling interceptor method", ex );
            }
            finally {
                pos--;
            }
        }
        else if( systemInvocation != null ) {
            // Passes on any parameters that interceptors replaced through setParameters.
            systemInvocation.setParameters(parameters);
            return systemInvocation.invokeNext();
        }

        // call bean instance method
        try
        {
            if (logger.isLoggable(JeusMessage_EJB12._9065_LEVEL))
                logger.log(JeusMessage_EJB12._9065_LEVEL, JeusMessage_EJB12._9065, this.method.toString());

            return this.method.invoke(bean, parameters);
        }
        catch (InvocationTargetException ex) {
            // Unwraps the business method's exception; anything that is neither an Exception nor
            // an Error is wrapped in a RuntimeException.
            Throwable t = ex.getTargetException();

            if (t instanceof Exception)
                throw (Exception) t;
            else if (t instanceof Error)
                throw (Error)t;
            else
                t.printStackTrace();

            throw new RuntimeException(t);
        }
    }
}
