/*
 * Holds only a timer id and resolves it into a live TimerImpl on demand. getTimer first takes the
 * top EJB context from the stack held in Container.contexts. It rejects a null context and a fixed
 * set of lifecycle statuses with IllegalStateException. It then asks the server-wide
 * TimerContainer whether the id still exists. An unknown id raises NoSuchObjectLocalException, and
 * a missing timer container raises EJBException.
 */
package jeus.ejb.bean.objectbase;

import static jeus.util.ErrorMsgManager.getLocalizedString;
import static jeus.util.message.JeusMessage_EJB2.*;

import javax.ejb.EJBException;
import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.Timer;
import javax.ejb.TimerHandle;

import jeus.ejb.bean.context.EJBContextImpl;
import jeus.ejb.container.Container;
import jeus.ejb.container.TimerContainer;
import jeus.ejb.ejbserver.EJBServer;
import jeus.util.ArrayListStack;
import jeus.util.logging.JeusLogger;

public class TimerHandleImpl implements TimerHandle {
    
    /**
     * logger for this class
     */
    private static final JeusLogger logger = (JeusLogger)
            JeusLogger.getLogger("jeus.ejb.timer.handle");
    
    /**
     * timerId 
     */
    private Long timerId = null;

    /*
     * Constructor
     */
    public TimerHandleImpl(Long timerId) {
        if (logger.isLoggable(_2301_LEVEL)) {
            logger.logp(_2301_LEVEL, "TimerHandleImpl", "<init>", _2301,
                    timerId);
        }
        this.timerId = timerId;
    }
    
    /*
     * get timer from timer handle
     *
     * throws IllegalStateException
     * throws NoSuchObjectLocalException
     * throws EJBException
     */
    public Timer getTimer() throws IllegalStateException, 
                    NoSuchObjectLocalException, EJBException {
        TimerImpl timer = null;
       
        // throws IllegalStateException
        // if there is no current context.
        EJBContextImpl context = (EJBContextImpl) 
                    ((ArrayListStack) Container.contexts.get()).peek();
        // A null top of the context stack means no bean context is active on this call path.
        if (context == null) {
            if (logger.isLoggable(_2303_LEVEL)) {
                logger.logp(_2303_LEVEL, "TimerHandleImpl", "getTimer",
                        _2303);
            }
            throw new IllegalStateException(getLocalizedString(_2303));
        }
        
        // throws IllegalStateException
        // if the context status does not allow timer access.
        switch (context.status) {
        case EJBContextImpl.STATUS_SET_CONTEXT:
        case EJBContextImpl.STATUS_ACTIVATE: 
        case EJBContextImpl.STATUS_FIND:
        case EJBContextImpl.STATUS_HOME:
        case EJBContextImpl.STATUS_AFTER_COMPLETION:
        case EJBContextImpl.STATUS_UNSET_CONTEXT: {
            if (logger.isLoggable(_2304_LEVEL)) {
                logger.logp(_2304_LEVEL, "TimerHandleImpl", "getTimer", 
                        _2304, EJBContextImpl.statusString[context.status]);
            }
            throw new IllegalStateException(getLocalizedString(_2304,
                        EJBContextImpl.statusString[context.status]));
        }
        }
        
        // Looked up on every call, so a handle made earlier uses whatever timer container the
        // server has now.
        TimerContainer timerContainer = EJBServer.getTimerContainer();
        
        if (timerContainer != null) {
            // Existence is checked at resolve time. Each successful call builds a new TimerImpl,
            // and these compare equal to other TimerImpls with the same id.
            if (timerContainer.timerExists(timerId)) {
                timer = new TimerImpl(timerId, timerContainer);
            } else {
                //timer does not exist or is no longer valid in EJB server.
                if (logger.isLoggable(_2306_LEVEL)) {
                    logger.logp(_2306_LEVEL, "TimerHandleImpl", 
                            "getTimer", _2306, timerId);
                }
                throw new NoSuchObjectLocalException(
                        getLocalizedString(_2306, timerId));
            }
        } else {
            if (logger.isLoggable(_2307_LEVEL)) {
                logger.logp(_2307_LEVEL, "TimerHandleImpl", "getTimer",
                        _2307);
            }
            throw new EJBException(getLocalizedString(_2307));
        }
       
        // Non-null here, because both failing branches throw.
        return timer;
    }
    
}
