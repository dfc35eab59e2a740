/*
 * Wraps a tag library validator named by a class-name string. init loads that class through the
 * thread's context class loader, creates an instance and passes it the stored parameters. The
 * other methods forward to that instance while holding one shared lock object. Until init succeeds
 * the instance is null: the accessors return null or do nothing, and validate reports one
 * not-found message instead of validating.
 */
package jeus.servlet.jspclassic.compiler;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.tagext.PageData;
import javax.servlet.jsp.tagext.TagLibraryValidator;
import javax.servlet.jsp.tagext.ValidationMessage;

import jeus.servlet.engine.Wrapper;
import jeus.servlet.jsp.JspEngineException;
import jeus.servlet.util.ErrorLogger;
import jeus.util.ErrorMsgManager;

public class TagLibraryValidatorWrapper implements Wrapper {
    private ErrorLogger logger;
    private String validatorClass;
    private HashMap parameters;
    private TagLibraryValidator validator;
    private Object sync;

    public TagLibraryValidatorWrapper(ErrorLogger logger, String validatorClass, HashMap params) {
	this.logger = logger;
	parameters = params;
	this.validatorClass = validatorClass;
	sync = new Object();
    }

    /**
     * Any Throwable from loading, instantiating or configuring the class is logged and rethrown as
     * a JspEngineException carrying the same localized message.
     */
    public void init() throws JspEngineException {
	try {
	    Class clazz = Thread.currentThread().getContextClassLoader().loadClass(validatorClass);
	    synchronized (sync) {
		validator = (TagLibraryValidator) clazz.newInstance();
		validator.setInitParameters(parameters);
	    }
	} catch (Throwable t) {
	    String msg = ErrorMsgManager.getLocalizedString(2617, new String[] {validatorClass});
	    logger.log(msg, t, 1);
	    throw new JspEngineException(msg, t);
	}
    }

    /**
     * The first null check avoids the lock when there is no validator; the second repeats the
     * check under the lock before delegating.
     */
    Map getInitParameters() {
	if (validator == null) return null;
	synchronized (sync) {
	    if (validator == null) return null;
	    return validator.getInitParameters();
	}
    }

    void release() {
	if (validator == null) return;
	synchronized (sync) {
	    if (validator == null) return;
	    validator.release();
	}
    }

    public void setInitParameters(Map map) {
	if (validator == null) return;
	synchronized (sync) {
	    if (validator == null) return;
	    validator.setInitParameters(map);
	}
    }

    /**
     * Without a validator this returns a one-element array whose message id is null, so the caller
     * gets an error message instead of a validation result.
     */
    public ValidationMessage[] validate(String prefix, String uri, PageData page) {
	if (validator == null) return new ValidationMessage[] {
	    new ValidationMessage(null, "validatorClass " + validatorClass + " not found")
	};
	synchronized (sync) {
	    if (validator == null) return new ValidationMessage[] {
		new ValidationMessage(null, "validatorClass " + validatorClass + " not found")
	    };
	    return validator.validate(prefix, uri, page);
	}
    }

    public boolean execReload() {
	return true;
    }
}
