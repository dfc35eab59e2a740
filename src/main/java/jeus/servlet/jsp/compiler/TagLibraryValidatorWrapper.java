/*
 * Wraps a tag library validator so it is created from its class name and called under a lock. init
 * loads the class through the thread's context class loader and instantiates it. It passes the
 * stored parameters to the new validator; any failure is logged and rethrown as a
 * JspEngineException. Later calls delegate to the validator while holding the same lock object.
 * Each one does nothing, or returns null or a "not found" message, when no validator exists
 * because init was not called or failed.
 */
package jeus.servlet.jsp.compiler;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.tagext.PageData;
import javax.servlet.jsp.tagext.TagLibraryValidator;
import javax.servlet.jsp.tagext.ValidationMessage;

import jeus.servlet.engine.Wrapper;
import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer5_4;

public class TagLibraryValidatorWrapper implements Wrapper {
    private static final JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus.servlet.jsp");

    /**
     * Fully qualified name resolved in init; it also appears in the "not found" validation
     * message.
     */
    private String               validatorClass;
    private HashMap              parameters;
    private TagLibraryValidator  validator;
    /**
     * Private lock guarding creation of the validator and every call made on it.
     */
    private Object               sync;

    public TagLibraryValidatorWrapper(String validatorClass, HashMap params) {
        this.parameters = params;
        this.validatorClass = validatorClass;
        this.sync = new Object();
    }
    
    /**
     * Must run before the other methods have any effect; until it succeeds they return null, do
     * nothing or report the class as not found.
     */
    public void init() throws JspEngineException {
        try {

            // The class is loaded outside the lock; only instantiation and parameter setup are
            // serialized.
            Class clazz = Thread.currentThread().getContextClassLoader()
                    .loadClass(this.validatorClass);

            synchronized (sync) {
                // Class.newInstance needs an accessible no-argument constructor; a failure here,
                // or a failed cast, is caught below.
                this.validator = (TagLibraryValidator) clazz.newInstance();
                validator.setInitParameters(parameters);
            }
        } catch (Throwable e) {
            String msg = ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5617, validatorClass);
            if (logger.isLoggable(JeusMessage_WebContainer5_4._5617_LEVEL)) {
                logger.log(JeusMessage_WebContainer5_4._5617_LEVEL,
                		JeusMessage_WebContainer5_4._5617, validatorClass, e);

            }
            throw new JspEngineException(msg, e);
        }
        
    }

    /**
     * The first null test avoids taking the lock when there is no validator; the second repeats it
     * under the lock before delegating.
     */
    Map getInitParameters() {
        if (validator == null) {
            return null;
        }
        synchronized (this.sync) {
            if (validator == null)
                return null;
            else
                return validator.getInitParameters();
        }
    }

    void release() {
        if (validator == null) {
            return;
        }
        synchronized (this.sync) {
            if (validator == null)
                return;

            validator.release();
        }
    }

    public void setInitParameters(Map map) {
        if (validator == null) {
            return;
        }
        synchronized (this.sync) {
            if (validator == null)
                return;

            validator.setInitParameters(map);
        }
    }

    /**
     * Validation calls are serialized on the lock, so one validator instance never runs two
     * validations at once through this wrapper.
     */
    public ValidationMessage[] validate(String prefix, String uri,
                                        PageData page) {
        if (validator != null) {
            synchronized (this.sync) {
                if (validator != null) {
                    return validator.validate(prefix, uri, page);
                } else {
					return new ValidationMessage[] { new ValidationMessage(null,
							"validatorClass " + validatorClass
									+ " not found") };
                }
            }
        } else {
            // Without a validator the result is one message with a null id saying the class was
            // not found, never an empty array.
            return new ValidationMessage[] { new ValidationMessage(null,
                    "validatorClass " + this.validatorClass + " not found") };
        }
    }

    /**
     * Always reports true.
     */
    @Override
    public boolean execReload() {
        return true;
    }
}
