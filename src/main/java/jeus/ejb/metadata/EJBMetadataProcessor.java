package jeus.ejb.metadata;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

import javax.ejb.Timer;
import javax.ejb.TimerConfig;

import jeus.container.annotation.ClassAnnotationReader;
import jeus.container.namingenv.EnvironmentAnnotationProcessor;
import jeus.container.namingenv.NamingEnvironment;
import jeus.deploy.ValidationException;
import jeus.ejb.metadata.annotation.InterceptorAnnotationProcessor;
import jeus.ejb.timer.ExpirationTimeCalculator;
import jeus.ejb.timer.TimerInformation;

/**
 * What the readers of bean metadata (annotations, descriptors) share: reading an interceptor
 * class, checking timeout methods and recording the automatic (calendar) timers of a bean.
 */
public abstract class EJBMetadataProcessor {
	/**
	 * The interceptor methods and environment of an interceptor class, read from its annotations
	 * (and those of its superclasses) unless ignoreAnnotation.
	 */
	protected InterceptorInfo composeInterceptorInfo(Class cls, boolean ignoreAnnotation) throws ValidationException {
		InterceptorAnnotationProcessor processor = new InterceptorAnnotationProcessor(cls);
		InterceptorInfo info = processor.getInterceptorInfo();
		NamingEnvironment env = new NamingEnvironment();
		if (!ignoreAnnotation) {
			EnvironmentAnnotationProcessor envProcessor = new EnvironmentAnnotationProcessor(env);
			ClassAnnotationReader reader = new ClassAnnotationReader(cls);
			reader.addAnnotationProcessor(processor);
			reader.addAnnotationProcessor(envProcessor);
			List<Class> classes = reader.process(true);
			if (classes != null && !classes.isEmpty())
				env.addCheckedClassList(classes);
		}
		info.setNamingEnvironment(env);
		return info;
	}

	/** void, not static nor final, and no parameter or one javax.ejb.Timer. */
	protected boolean isValidTimeoutMethod(Method m) {
		if (m.getReturnType() != void.class)
			return false;
		int mod = m.getModifiers();
		if (Modifier.isStatic(mod) || Modifier.isFinal(mod))
			return false;
		Class[] params = m.getParameterTypes();
		return params.length == 0 || (params.length == 1 && params[0] == Timer.class);
	}

	/** Records an automatic timer of the bean, created when its container starts. */
	protected void addCalendarTimerInformation(BeanInfo beanInfo, Method m, ExpirationTimeCalculator interpretor,
			TimerConfig timerConfig) {
		beanInfo.addScheduledTimer(m, new TimerInformation(m, timerConfig, interpretor, null));
	}
}
