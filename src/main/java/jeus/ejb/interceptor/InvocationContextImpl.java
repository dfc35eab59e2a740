/*
 * Runs one user interceptor chain for a single bean call. proceed walks the InvocationChain by
 * position and calls each interceptor method by reflection, passing this context. When the chain
 * is used up, it either hands the current parameters to the system Invocation's next step or calls
 * the target method on the bean directly. pos is raised before each nested call and lowered
 * afterwards, so it tracks how deep the chain has gone. Context data is borrowed from the system
 * invocation's message context when one is given, otherwise it is created on first use.
 */
package jeus.ejb.interceptor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJBException;
import javax.interceptor.InvocationContext;

import jeus.container.managedbean.ManagedBeanObject;
import jeus.ejb.EJBLoggers;
import jeus.ejb.baseimpl.EJBContextImpl;
import jeus.util.ClassUtil;
import jeus.util.ErrorMsgManager;
import jeus.util.ExecutionContext;
import jeus.util.ReflectionUtils;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB;
import jeus.util.message.JeusMessage_EJB12;

public class InvocationContextImpl implements InvocationContext {
	protected static JeusLogger logger = EJBLoggers.logger;

	/**
	 * Key under which this context registers itself in the ExecutionContext just before an
	 * interceptor method declared on the bean itself runs.
	 */
	public static final String CTX_INVOCATION_CTX_INSTANCE = "ejbInvocationContextImpl";
	/**
	 * Key used to read the timer object out of the system invocation's context.
	 */
	public static final String CTX_TIMER_INSTANCE = "ejbTimerImpl";

	/**
	 * Instance of bean class
	 */
	protected Object bean;

	protected Method method;

	protected Object[] parameters;

	/**
	 * The system invocation's message context when one was supplied, so interceptors share it with
	 * the system chain; otherwise null until getContextData allocates a private map.
	 */
	protected Map<String, Object> contextData;

	protected InvocationChain invChain;

	/**
	 * Cached chain.size(); proceed treats any pos below this value as an interceptor step and pos
	 * equal to it as the end of the chain.
	 */
	protected int invocationLength;

	protected EJBContextImpl beanContext;

	/**
	 * Indexed by InvocationChain.getInterceptorIndex; index -1 never reaches this array because it
	 * stands for the bean itself.
	 */
	protected Object[] interceptorInstances;

	/**
	 * This pos points to the next interceptor in the chain to be processed.
	 */
	protected int pos;

	/**
	 * Invocation of the system interceptor chain, continued after the last user interceptor.
	 */
	protected Invocation systemInvocation;

	/**
	 * Timer object taken from the invocation context, if any.
	 */
	private Object timerObject;

	/**
	 * Leaves every field null or zero, so a subclass must fill in at least invChain, bean and
	 * method before proceed can run.
	 */
	protected InvocationContextImpl() {
	}

	/**
	 * The chain must be non-null because its size is read. The timer and context data are taken
	 * only when a system invocation is given; with a null invocation both stay null.
	 */
	public InvocationContextImpl(InvocationChain chain, Invocation invocation, EJBContextImpl ejbContext, Method method,
								Object[] params) {
		assert ejbContext != null;

		this.beanContext = ejbContext;
		this.bean = ejbContext.getBean();
		this.method = method;
		this.parameters = params;
		this.invChain = chain;
		this.systemInvocation = invocation;
		if (invocation != null) {
			this.contextData = invocation.getMessageContext();
			this.timerObject = invocation.getContext(CTX_TIMER_INSTANCE);
		}
		this.invocationLength = chain.size();
		this.interceptorInstances = ejbContext.getInterceptorInstances();
	}
	
	/**
	 * Managed-bean variant: beanContext and timerObject are never set, so getTimer always returns
	 * null for contexts built here.
	 */
	public InvocationContextImpl(InvocationChain chain, Invocation invocation, ManagedBeanObject managedBeanObject, Method method, Object[] params) {
		this.bean = managedBeanObject.getManagedBeanInstance();
		this.method = method;
		this.parameters = params;
		this.invChain = chain;
		this.systemInvocation = invocation;
		if (invocation != null) {
			this.contextData = invocation.getMessageContext();
		}
		this.invocationLength = chain.size();
		this.interceptorInstances = managedBeanObject.getInterceptorInstances();
	}

	public Object getTarget() {
		return bean;
	}

	public Object getTimer() {
		return timerObject;
	}

	public Method getMethod() {
		return method;
	}

	public Object[] getParameters() {
		return parameters;
	}

	/**
	 * Checks replacement arguments against the method's declared types before storing them. A null
	 * array is allowed only for a method with no parameters, and the count must match. A null
	 * element is rejected for a primitive parameter. A boxed value for a primitive parameter must
	 * pass ClassUtil.checkSafePrimitiveTypeConversion, and a reference parameter needs an
	 * assignable runtime class. Example: for foo(int, String), {null, "a"} throws for index 0, and
	 * {"x", "a"} fails the conversion check unless ClassUtil allows String to int.
	 */
	@SuppressWarnings({ "rawtypes", "unused" })
	public void setParameters(Object[] params) {
		Class[] paramsBizMethod = method.getParameterTypes();
		if (params == null) {
			if (paramsBizMethod.length != 0)
				throw new IllegalArgumentException("The number of parameters is incorrect. [method : " + method.getName() + "]");
		} else {
			if (params.length != paramsBizMethod.length) {
				throw new IllegalArgumentException("The number of parameters is incorrect. [method : " + method.getName() + "]");
			} else {
				int i = 0;
				for (Class typeBizMethod : paramsBizMethod) {
					if (params[i] == null) {
						// if actual parameter is null and primitive, throw Exception
						if (typeBizMethod.isPrimitive()) {
							throw new IllegalArgumentException(ErrorMsgManager.getErrorStringMessage(JeusMessage_EJB._8057,
									new Object[]{method.getName(), Integer.valueOf(i), typeBizMethod.getName()}));
						}
					} else {
						Class actual = params[i].getClass();
						// getClass on an object never returns a primitive class, so this assertion
						// cannot fail.
						assert !actual.isPrimitive();
						if (typeBizMethod.isPrimitive()) {
							if (!ClassUtil.checkSafePrimitiveTypeConversion(actual, typeBizMethod)) {
								String err = "Parameter type mismatch [method : " + method.getName() + "] : params[" + i + "] is " + actual.getName() + ", but the expected type is " + typeBizMethod.getName();
								throw new IllegalArgumentException(err);
							}
						} else {
							if (!typeBizMethod.isAssignableFrom(actual)) {
								String err = "Parameter type mismatch [method : " + method.getName() + "] : params[" + i + "] is " + actual.getName() + ", but the expected type is " + typeBizMethod.getName();
								throw new IllegalArgumentException(err);
							}
						}
					}
					i++;
				}
			}
		}
		// Stored only after every check passes, so a rejected array leaves the earlier parameters
		// in place.
		parameters = params;
	}

	/**
	 * A map allocated here is private to this context; it is not pushed back into the system
	 * invocation.
	 */
	public Map<String, Object> getContextData() {
		if (contextData == null)
			contextData = new HashMap<>();

		return contextData;
	}

	public Object proceed() throws Exception {
		if (pos < invocationLength) {
			// /////////////////////////////
			// Interceptor processing
			// /////////////////////////////

			Object interceptor;
			// -1 marks an interceptor method declared on the bean class itself; any other value is
			// a slot in interceptorInstances.
			int	   index = invChain.getInterceptorIndex(pos);
			if (index == -1) {
				interceptor = bean;
				putInvocationContextInstance();
			} else {
				interceptor = interceptorInstances[index];
			}

			assert (interceptor != null);

			// This local shadows the field: inside this block method is the interceptor method,
			// not the business method.
			Method method = invChain.getMethod(pos);
			try {
				// pos is raised before the call so that a nested proceed() from the interceptor
				// reaches the next entry; the finally block lowers it again. Example with two
				// interceptors: A runs with pos 1, A's proceed runs B with pos 2, B's proceed
				// finds 2 == invocationLength and goes on to the target, then pos unwinds to 1 and
				// 0.
				pos++;

				if (!method.isAccessible())
					ReflectionUtils.setAccessible(method, true);

				if (logger.isLoggable(JeusMessage_EJB12._9064_LEVEL))
					logger.log(JeusMessage_EJB12._9064_LEVEL, JeusMessage_EJB12._9064, method.toString());

				return method.invoke(interceptor, this);

			} catch (InvocationTargetException ex) {
				Throwable th = ex.getTargetException();

				if (th instanceof Exception)
					throw (Exception) th;

				if (th instanceof Error)
					throw (Error) th;

				th.printStackTrace();
				return null;
			} catch (Exception ex) {
				throw new EJBException("A system exception occurred while calling the interceptor method.", ex);
			} finally {
				pos--;
			}
		}

		// When control comes here, we've finished with all interceptors.
		// Time for control to be delegated to the actual bean.

		if (systemInvocation != null) {
			// Let the next interceptor of the system invocation continue.
			systemInvocation.setParameters(parameters);
			// The parameters were just copied into the system invocation, so changes made through
			// setParameters reach the rest of the system chain.
			return systemInvocation.invokeNext();
		}

		// Reached only with no system invocation; here method is the business method field, called
		// with the current parameters.
		try {
			if (logger.isLoggable(JeusMessage_EJB12._9065_LEVEL))
				logger.log(JeusMessage_EJB12._9065_LEVEL, JeusMessage_EJB12._9065, method.toString());

			return method.invoke(bean, parameters);
		} catch (InvocationTargetException ex) {
			Throwable t = ex.getTargetException();

			if (t instanceof Exception)
				throw (Exception) t;

			if (t instanceof Error)
				throw (Error) t;

			// A Throwable that is neither an Exception nor an Error is printed and then wrapped in
			// a RuntimeException.
			t.printStackTrace();
			throw new RuntimeException(t);
		}
	}

	/**
	 * Needs an ExecutionContext for the current thread (asserted), and replaces any context stored
	 * earlier under the same key.
	 */
	void putInvocationContextInstance() {
		ExecutionContext context = ExecutionContext.getExecutionContext();
		assert context != null;
		context.put(CTX_INVOCATION_CTX_INSTANCE, this);
	}
}
