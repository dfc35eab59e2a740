/*
 * Reads EJB annotations from a bean class and records the results on a BeanInfo. process builds a
 * ClassAnnotationReader and registers this processor with the environment and security processors,
 * plus the clustering processor when clustering is enabled. It then runs the reader and copies
 * each helper's collected results onto the BeanInfo. Subclasses supply processClass, while
 * processMethod here collects bean-class interceptor and callback methods, method interceptor
 * bindings, timeout and calendar schedules, and transaction attributes. getProcessor picks the
 * subclass from the bean's EJB type, and interceptor metadata is cached in the module info reached
 * through the BeanInfo.
 */
package jeus.ejb.metadata.annotation;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.MessageDriven;
import javax.ejb.PostActivate;
import javax.ejb.PrePassivate;
import javax.ejb.Schedule;
import javax.ejb.ScheduleExpression;
import javax.ejb.Schedules;
import javax.ejb.Singleton;
import javax.ejb.Stateful;
import javax.ejb.Stateless;
import javax.ejb.Timeout;
import javax.ejb.TimerConfig;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.interceptor.AroundInvoke;
import javax.interceptor.AroundTimeout;
import javax.interceptor.ExcludeClassInterceptors;
import javax.interceptor.ExcludeDefaultInterceptors;
import javax.interceptor.Interceptors;

import jeus.container.annotation.AnnotationProcessor;
import jeus.container.annotation.ClassAnnotationReader;
import jeus.container.namingenv.EnvironmentAnnotationProcessor;
import jeus.container.namingenv.NamingEnvironment;
import jeus.container.security.EjbSecurityAnnotationProcessor;
import jeus.deploy.InvalidAnnotationException;
import jeus.deploy.ValidationException;
import jeus.ejb.Clustered;
import jeus.ejb.interceptor.CallbackType;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.EJBMetadataProcessor;
import jeus.ejb.metadata.InterceptorBindingInfo;
import jeus.ejb.metadata.InterceptorInfo;
import jeus.ejb.metadata.ModuleInfo;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.ejb.timer.ScheduleExpressionInterpretor;
import jeus.util.StringUtil;
import jeus.xml.binding.jeusDD.ClusteringType;
import jeus.xml.binding.jeusDD.JeusBeanType;

/**
 * Base class for all EJB's annotation processors.
 */
public abstract class EJBAnnotationProcessor extends EJBMetadataProcessor implements AnnotationProcessor {

    /** ModuleInfo */
    protected ModuleInfo moduleInfo;

    /** BeanInfo */
    protected BeanInfo beanInfo;

    /** Environment entry annotation Processor */
    protected EnvironmentAnnotationProcessor envProcessor;

    /** Security annotation Processor */
    protected EjbSecurityAnnotationProcessor securityProcessor;

    /** Clustering annotation Processor, used only when the bean is clustered */
    protected EJBClusteringAnnotationProcessor clusteringProcessor;

    /**
     * beanInfo must be assigned before the clustering processor is built, because
     * isStatefulSessionBean reads that field. The environment processor starts from the naming
     * environment the bean already has.
     */
    protected EJBAnnotationProcessor(ModuleInfo moduleInfo, BeanInfo beanInfo) {
        this.moduleInfo = moduleInfo;
        this.beanInfo = beanInfo;
        envProcessor = new EnvironmentAnnotationProcessor(beanInfo.getBeanNamingEnvironment());
        securityProcessor = new EjbSecurityAnnotationProcessor();
        // The stateful flag matters to the clustering processor: without @CreateIdempotent, only
        // non-stateful beans get create registered as home-idempotent.
        clusteringProcessor = new EJBClusteringAnnotationProcessor(isStatefulSessionBean());
    }

    public BeanInfo getBeanInfo() {
        return beanInfo;
    }

    /**
     * Checks whether specified bean class is a session bean or not.
     */
    public static boolean isSessionBean(Class cls) {
        // Returns true if the class carries any of the three session bean annotations, and false
        // otherwise.
        if (cls.isAnnotationPresent(Stateless.class)){
            return true;
        }
        if (cls.isAnnotationPresent(Stateful.class)){
            return true;
        }
        if (cls.isAnnotationPresent(Singleton.class)){
            return true;
        }

        return false;
    }

    /**
     * Checks whether specified bean class is a MDB bean class or not.
     */
    public static boolean isMessageDrivenBean(Class cls) {
        // Only the MessageDriven annotation is checked.
        if (cls.isAnnotationPresent(MessageDriven.class)){
            return true;
        }

        return false;
    }

    public void process(Class cls) throws ValidationException {
        // This processor goes to the reader along with the environment and security processors, so
        // one pass over the class feeds all of them.
        ClassAnnotationReader reader = new ClassAnnotationReader(cls);
        reader.addAnnotationProcessor(this);
        reader.addAnnotationProcessor(envProcessor);
        reader.addAnnotationProcessor(securityProcessor);

        // Clustering is decided in three steps, and each later step can override an earlier one.
        // First, the @Clustered annotation sets it to true. Second, the descriptor's
        // enable-clustering value, when explicitly set, replaces that choice either way. Third, a
        // module that is not in a clustered application forces it to false. For example,
        // @Clustered with enable-clustering false ends up unclustered.
        boolean isClustered = false;
        if (cls.isAnnotationPresent(Clustered.class)) {
            isClustered = true;
        }

        JeusBeanType jeusBean = beanInfo.getJeusBeanType();

        if (jeusBean != null) {
            ClusteringType cluster = jeusBean.getClustering();
            // An unset enable-clustering leaves the annotation's choice unchanged.
            if (cluster != null && cluster.isSetEnableClustering()) {
                if (cluster.getEnableClustering()) {
                    isClustered = true;
                } else {
                    isClustered = false;
                }
            }
        }

        // With a null moduleInfo this check is skipped and the earlier decision stands.
        if (moduleInfo != null && !moduleInfo.getEjbModuleDeployer().isClusteredApplication()) {
            isClustered = false;
        }

        if (isClustered) {
            // The clustering processor is only registered when clustered, and its tables are read
            // back further down under the same condition.
            reader.addAnnotationProcessor(clusteringProcessor);
        }

        // The returned class list, when non-empty, is added to the naming environment as checked
        // classes.
        List<Class> ejbList = reader.process(false);

        NamingEnvironment namingEnvironment = envProcessor.getNamingEnvironment();
        if (ejbList != null && !ejbList.isEmpty()) {
            namingEnvironment.addCheckedClassList(ejbList);
        }

        // The environment and security results are written back after the reader finishes, so they
        // reflect every class, field and method the reader visited.
        beanInfo.setBeanNamingEnvironment(namingEnvironment);
        beanInfo.setSecurityAnnotationInfo(securityProcessor.getSecurityInfo());

        // For unclustered beans the clustering fields of beanInfo are left untouched.
        if (isClustered) {
            beanInfo.setClustered(true);
            beanInfo.setHomeIdempotentMethods(clusteringProcessor.getHomeIdempotentMethods());
            beanInfo.setRemoteIdempotentMethods(clusteringProcessor.getRemoteIdempotentMethods());
            beanInfo.setReplicationModeOfMethods(clusteringProcessor.getReplicationModeOfMethods());
            beanInfo.setReplicationModeOfBean(clusteringProcessor.getReplicationModeOfClass());
        }
    }

    public void initialize(Class cls) {
    }

    public abstract void processClass(Class cls) throws ValidationException;

    public void processField(Field f) throws ValidationException {
    }

    public void processConstructor(Constructor constructor) throws ValidationException {
    }

    /**
     * Method hooks fire in the order shown. Timeout and schedule registration happen before the
     * MDB subclass checks for non-public timeout or scheduled methods after this call.
     */
    public void processMethod(Method m) throws ValidationException {
        int modifiers = m.getModifiers();

        // Lifecycle and around methods declared on the bean class itself are stored in the
        // bean-class interceptor info, apart from separate interceptor classes.
        InterceptorInfo beanClsInterceptorInfo = beanInfo.getBeanClassInterceptorInfo();

        //around-invoke method
        if (m.isAnnotationPresent(AroundInvoke.class)){
            beanClsInterceptorInfo.addAroundInvokeMethod(m);
        }

        if (m.isAnnotationPresent(AroundTimeout.class)) {
            beanClsInterceptorInfo.addAroundTimeoutMethod(m);
        }

        //Callback Interceptor Methods
        if (m.isAnnotationPresent(PostConstruct.class)) {
            beanClsInterceptorInfo.addCallbackMethod(CallbackType.POST_CONSTRUCT, m);
            // PostConstruct and PreDestroy are additionally recorded as the bean class's own
            // callbacks. PrePassivate and PostActivate are only added to the callback lists.
            beanClsInterceptorInfo.setPostConstructOnBeanClass(m);
        }
        if (m.isAnnotationPresent(PreDestroy.class)) {
            beanClsInterceptorInfo.addCallbackMethod(CallbackType.PRE_DESTROY, m);
            beanClsInterceptorInfo.setPreDestroyOnBeanClass(m);
        }
        if (m.isAnnotationPresent(PrePassivate.class)) {
            beanClsInterceptorInfo.addCallbackMethod(CallbackType.PRE_PASSIVATE, m);
        }
        if (m.isAnnotationPresent(PostActivate.class)) {
            beanClsInterceptorInfo.addCallbackMethod(CallbackType.POST_ACTIVATE, m);
        }

        //Interceptor using annotation
        if (Modifier.isPublic(modifiers) && 
            (m.isAnnotationPresent(Interceptors.class) ||
            m.isAnnotationPresent(ExcludeDefaultInterceptors.class) ||
            m.isAnnotationPresent(ExcludeClassInterceptors.class))) {
            // Only public methods get method-level interceptor bindings here. Non-public ones are
            // left to subclasses such as the MDB processor.
            InterceptorBindingInfo bindingInfo = composeInterceptorBindingInfo(m, beanInfo);
            if (bindingInfo != null) {
                beanInfo.setMethodInterceptorBinding(m, bindingInfo);
            }
        }
        
        if (m.isAnnotationPresent(Timeout.class)) {
            // Fails deployment on a bad signature even if the descriptor defines the timeout
            // method.
            if (!isValidTimeoutMethod(m))
                throw new ValidationException("The timeout method signature is not valid");
            // A timeout method defined by the descriptor takes precedence, so the annotated method
            // is used only when none was defined.
            if (!beanInfo.isTimeoutMethodDefinedByDescriptor()) {
                beanInfo.setTimeoutMethod(m);
            }
        }

        // Each @Schedule becomes one calendar timer entry. Its persistent flag and info are copied
        // into a TimerConfig tied to this method.
        if (m.isAnnotationPresent(Schedule.class)) {
            if (isValidTimeoutMethod(m) == false) {
                throw new ValidationException("The timeout method signature is not valid" + m);
            }
            Schedule scheduleAnnotation = m.getAnnotation(Schedule.class);

            ScheduleExpression scheduleEx = transformScheduleAnnotationIntoExpression(scheduleAnnotation);
            
            ScheduleExpressionInterpretor interpretor = new ScheduleExpressionInterpretor(scheduleEx);
            TimerConfig timerConfig = new TimerConfig();
            timerConfig.setPersistent(scheduleAnnotation.persistent());
            timerConfig.setInfo(scheduleAnnotation.info());
            addCalendarTimerInformation(beanInfo, m, interpretor, timerConfig);
        }

        // The @Schedules container repeats the single-schedule steps for each schedule it holds,
        // so a method with two schedules registers two calendar timers.
        if (m.isAnnotationPresent(Schedules.class)) {
            if (isValidTimeoutMethod(m) == false) {
                throw new ValidationException("The timeout method signature is not valid" + m);
            }

            Schedules schedules = m.getAnnotation(Schedules.class);
            for (Schedule scheduleAnnotation : schedules.value()) {
                ScheduleExpression scheduleEx = transformScheduleAnnotationIntoExpression(scheduleAnnotation);
                
                ScheduleExpressionInterpretor interpretor = new ScheduleExpressionInterpretor(scheduleEx);
                TimerConfig timerConfig = new TimerConfig();
                timerConfig.setPersistent(scheduleAnnotation.persistent());
                timerConfig.setInfo(scheduleAnnotation.info());
                addCalendarTimerInformation(beanInfo, m, interpretor, timerConfig);
            }
        }

        // A method-level attribute wins. Otherwise the attribute on the method's declaring class
        // applies, which may be a superclass for inherited methods. With neither annotation, no
        // entry is written. Entries are keyed by name and parameter types, so overloads are kept
        // apart.
        if (m.isAnnotationPresent(TransactionAttribute.class)) {
            TransactionAttributeType txAttr = m.getAnnotation(TransactionAttribute.class).value();
            beanInfo.getTxAttrTable().set(m.getName(), m.getParameterTypes(), null, txAttr);
        } else {
            Class declClass = m.getDeclaringClass();
            if (declClass != null && declClass.isAnnotationPresent(TransactionAttribute.class)) {
                TransactionAttributeType txAttr = ((TransactionAttribute) declClass
                                .getAnnotation(TransactionAttribute.class)).value();
                beanInfo.getTxAttrTable().set(m.getName(), m.getParameterTypes(), null, txAttr);
            }
        }
    }

	/**
	 * Copies each calendar field of the annotation into a new expression.
	 */
	private ScheduleExpression transformScheduleAnnotationIntoExpression(Schedule scheduleAnnotation) {
		ScheduleExpression scheduleEx = new ScheduleExpression();
		scheduleEx.second(scheduleAnnotation.second());
		scheduleEx.minute(scheduleAnnotation.minute());
		scheduleEx.hour(scheduleAnnotation.hour());
		scheduleEx.dayOfWeek(scheduleAnnotation.dayOfWeek());
		scheduleEx.month(scheduleAnnotation.month());
		scheduleEx.dayOfMonth(scheduleAnnotation.dayOfMonth());
		scheduleEx.year(scheduleAnnotation.year());
		
		// Timezone is only set when non-empty, leaving the expression's own default otherwise.
		if (StringUtil.isNullOrEmpty(scheduleAnnotation.timezone()) == false) {
		    scheduleEx.timezone(scheduleAnnotation.timezone());
		}
		return scheduleEx;
	}

    public void processFinished() throws ValidationException {
    }

    public static String determineBeanName(String nameInAnnotation, Class beanClass) {
        // A null or empty name falls back to the simple class name, so an empty name on
        // com.x.CartBean gives "CartBean".
        String beanName = nameInAnnotation;

        if (beanName == null || beanName.equals("")) {
            beanName = beanClass.getSimpleName();
        }

        return beanName;
    }

    protected static String getDefaultName(Class cls, Field f) {
        // Joins the fully qualified class name and the field name with a slash, for example
        // "com.x.CartBean/ds" for field ds.
        return cls.getName() + "/" + f.getName();
    }

    /**
     * Compose interceptor related info at class level.
     */
    protected void processClassLevelInterceptors(Class cls, BeanInfo beanInfo) throws ValidationException {
        InterceptorBindingInfo bindingInfo = composeInterceptorBindingInfo(cls, beanInfo);
        // Merges the class-level binding into the bean info.
        beanInfo.mergeClassInterceptorBinding(bindingInfo);
    }

    /**
     * compose interceptor binding information by looking into annotation(Interceptors, ExcludeDefaultInterceptors,
     * ExcludeClassInterceptors)
     */
    protected InterceptorBindingInfo composeInterceptorBindingInfo(AnnotatedElement element, BeanInfo beanInfo)
                    throws ValidationException {
        // Builds a binding from an annotated class or method. Interceptor classes are added in the
        // order the annotation lists them. Each one's InterceptorInfo is looked up in the module
        // first, and built and stored there only on a miss, so beans of the same module share one
        // instance per interceptor class.
        Interceptors interceptors = element.getAnnotation(Interceptors.class);
        boolean excludeDefaultInterceptors = element.isAnnotationPresent(ExcludeDefaultInterceptors.class);
        boolean excludeClassInterceptors = element.isAnnotationPresent(ExcludeClassInterceptors.class);

        InterceptorBindingInfo bindingInfo = new InterceptorBindingInfo();

        if (interceptors != null) {
            Class[] interceptorClasses = interceptors.value();
            if (interceptorClasses.length > 0) {
                for (Class cls : interceptorClasses) {
                    InterceptorInfo info = beanInfo.getModuleInfo().getInterceptorInfo(cls);

                    if (info == null) {
                        info = composeInterceptorInfo(cls, false);
                        beanInfo.getModuleInfo().putInterceptorInfo(cls, info);
                    }
                    bindingInfo.addInterceptor(info);
                }
            }
        }

        // Both exclusion flags are always written, false when the annotation is absent, and the
        // method never returns null.
        bindingInfo.setExcludeDefaultInterceptors(excludeDefaultInterceptors);
        bindingInfo.setExcludeClassInterceptors(excludeClassInterceptors);

        return bindingInfo;
    }

    /**
     * Processes TransactionManagement annotation
     */
    protected void processTransactionManagement(Class cls, BeanInfo beanInfo) {
        // beanInfo is only changed when the annotation is present, so without it the bean's
        // existing setting is kept. CONTAINER sets false and BEAN sets true.
        boolean beanManagedTx = false;

        if (cls.isAnnotationPresent(TransactionManagement.class)) {
            TransactionManagement tx = (TransactionManagement) cls.getAnnotation(TransactionManagement.class);
            beanManagedTx = (tx.value() == TransactionManagementType.BEAN);
            beanInfo.setBeanManagedTx(beanManagedTx);
        }
    }

    public static EJBAnnotationProcessor getProcessor(ModuleInfo moduleInfo, BeanInfo beanInfo) {
        // Session beans get SessionAnnotationProcessor and message-driven beans get
        // MDBAnnotationProcessor. Entity and any other types return null, which callers must
        // handle.
        switch (beanInfo.getEJBType()) {
            case SESSION: {
                return new SessionAnnotationProcessor(moduleInfo, beanInfo);
            }
            case MESSAGE_DRIVEN: {
                return new MDBAnnotationProcessor(moduleInfo, beanInfo);
            }
            case ENTITY: {
                break;
            }
            default: {
                break;
            }
        }

        return null;
    }

    protected boolean isStatefulSessionBean() {
        // Non-session beans always count as not stateful.
        if (beanInfo instanceof SessionBeanInfo) {
            SessionBeanInfo sessionBeanInfo = (SessionBeanInfo) beanInfo;
            return sessionBeanInfo.isStateful();
        }
        return false;
    }
}
