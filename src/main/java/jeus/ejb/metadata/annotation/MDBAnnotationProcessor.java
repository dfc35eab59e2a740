/*
 * Annotation processor for message-driven beans, built on the base EJB processor with method-level
 * security annotations ignored. processClass copies the MessageDriven annotation's listener
 * interface, activation properties and mapped name into the MessageDrivenBeanInfo, then handles
 * class interceptors and transaction management. processMethod runs the base handling first. It
 * then gives non-public methods an interceptor binding when they are the bean's timeout or
 * scheduled methods.
 */
package jeus.ejb.metadata.annotation;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.ejb.ActivationConfigProperty;
import javax.ejb.MessageDriven;

import jeus.deploy.ValidationException;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.metadata.InterceptorBindingInfo;
import jeus.ejb.metadata.MessageDrivenBeanInfo;
import jeus.ejb.metadata.ModuleInfo;
import jeus.util.StringUtil;

/**
 * Annotation processor for MDBs.
 */
public class MDBAnnotationProcessor extends EJBAnnotationProcessor {

    public MDBAnnotationProcessor(ModuleInfo moduleInfo, BeanInfo beanInfo) {
        super(moduleInfo, beanInfo);

        //Method level security annotations are ignored for MDBs.
        securityProcessor.setIgnoreMethodLevel(true);
    }

    public void processClass(Class cls) throws ValidationException {
        assert beanInfo != null;

        // The cast requires the bean info to be a MessageDrivenBeanInfo.
        MessageDrivenBeanInfo mdbInfo = (MessageDrivenBeanInfo) beanInfo;

        MessageDriven messageDriven = (MessageDriven) cls.getAnnotation(MessageDriven.class);
        if (messageDriven != null) {
            Class listener = messageDriven.messageListenerInterface();
            // Object.class means no listener interface was given, so the existing value is kept.
            if (listener != null && listener != Object.class) {
                mdbInfo.setListenerInterface(listener);
            }

            // Every activation config property is added in annotation order.
            for (ActivationConfigProperty prop : messageDriven.activationConfig()) {
                mdbInfo.addActivationConfigProperty(prop.propertyName(), prop.propertyValue());
            }

            String mappedName = messageDriven.mappedName();
            // Surrounding whitespace is trimmed from the mapped name before it is stored.
            if (!StringUtil.isNullOrEmpty(mappedName)) {
                mdbInfo.setMappedJndiName(mappedName.trim());
            }
        }

        // Class interceptors and transaction management are handled even when the MessageDriven
        // annotation is absent.
        processClassLevelInterceptors(cls, beanInfo);
        processTransactionManagement(cls, beanInfo);
    }

    public void processMethod(Method m) throws ValidationException {
        assert beanInfo != null;

        // The base call comes first because it registers this method's own timeout and schedules,
        // which the checks below read.
        super.processMethod(m);
        
        // Public methods were already bound by the base class. Non-public ones are bound here only
        // when they are the timeout method or a scheduled method.
        if (!Modifier.isPublic(m.getModifiers())) {
            MessageDrivenBeanInfo mdbInfo = (MessageDrivenBeanInfo) beanInfo;
            if (m.equals(mdbInfo.getTimeoutMethod())) {
                InterceptorBindingInfo bindingInfo = composeInterceptorBindingInfo(m, beanInfo);
                if (bindingInfo != null) {
                    beanInfo.setMethodInterceptorBinding(m, bindingInfo);
                }
            } else if (mdbInfo.getAllScheduledMethods().contains(m)) {
                InterceptorBindingInfo bindingInfo = composeInterceptorBindingInfo(m, beanInfo);
                if (bindingInfo != null) {
                    beanInfo.setMethodInterceptorBinding(m, bindingInfo);
                }
            }
        }
    }
}
