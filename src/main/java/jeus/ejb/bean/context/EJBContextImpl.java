/*
 * Implements EJBContext for EJB 2.x bean instances. The container moves status through the
 * STATUS_* values as it runs bean methods on the instance. checkOperationsAllowed and
 * checkTimerServiceMethodAccess read status to refuse caller, transaction and timer operations in
 * the wrong state, and the caller and transaction methods call the first of these before doing any
 * work. Caller identity comes from EJBSecurity and transactions from the global
 * TransactionManagerImpl. The timer service and context data map are created on first use and then
 * kept.
 */
package jeus.ejb.bean.context;

import java.security.Identity;
import java.security.Principal;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.ejb.EJBContext;
import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EnterpriseBean;
import javax.ejb.TimerService;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import jeus.ejb.bean.objectbase.EJBObjectImpl;
import jeus.ejb.bean.objectbase.TimerServiceImpl;
import jeus.ejb.container.Container;
import jeus.ejb.ejbserver.EJBServer;
import jeus.security.container.ejb.EJBSecurity;
import jeus.transaction.TransactionManagerImpl;
import jeus.transaction.UserTransactionImpl;
import jeus.util.message.JeusMessage_EJB0;

/**
 * The EJBContext of one bean instance of an EJB 2.x container. status tells which bean method
 * the container is running on the instance, and so which context operations are allowed.
 */
public class EJBContextImpl implements EJBContext {
    /**
     * Each STATUS_* value is an index into statusString, so a new status needs its name at the
     * same position there, or the error messages below show the wrong name or run out of bounds.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_SET_CONTEXT = 1;
    public static final int STATUS_CRE_REM = 2;
    public static final int STATUS_ACTIVATE = 3;
    public static final int STATUS_BUSINESS = 4;
    public static final int STATUS_TIMEOUT = 5;
    public static final int STATUS_FIND = 6;
    public static final int STATUS_HOME = 7;
    public static final int STATUS_AFTER_COMPLETION = 8;
    public static final int STATUS_LOAD_STORE = 9;
    public static final int STATUS_UNSET_CONTEXT = 10;
    public static final String[] statusString = { "none", "setContext", "create/remove",
            "activate/passivate", "business method", "ejbTimeout", "finder", "home method",
            "afterCompletion", "load/store", "unsetContext" };

    /** Operation numbers of checkOperationsAllowed. */
    public static final int OP_GET_CALLER = 1;
    /**
     * OP_ROLLBACK covers both setRollbackOnly and getRollbackOnly.
     */
    public static final int OP_ROLLBACK = 2;
    public static final int OP_USER_TRANSACTION = 3;
    /**
     * OP_TIMER_SERVICE passes checkOperationsAllowed in every status; the timer rules are in
     * checkTimerServiceMethodAccess.
     */
    public static final int OP_TIMER_SERVICE = 4;

    public EnterpriseBean ejbBean;
    /**
     * Starts at STATUS_NONE, so caller and rollback operations are refused until a status with a
     * client call is set.
     */
    public int status = STATUS_NONE;
    protected Container container;
    protected EJBObjectImpl ejbObject;
    private TimerService timerService;
    private Map contextData;

    public EJBContextImpl(Container container) {
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }

    public EnterpriseBean getBean() {
        return ejbBean;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public EJBObjectImpl getEJBObjectImpl() {
        return ejbObject;
    }

    public void setEJBObject(EJBObjectImpl ejbObject) {
        this.ejbObject = ejbObject;
    }

    /** Interceptor instances of the bean; EJB 2.x beans have none. */
    public Object[] getInterceptorInstances() {
        return new Object[0];
    }

    /**
     * Throws IllegalStateException when the operation is not allowed in the instance's current
     * state: caller identity and transaction operations need a client call in progress.
     */
    public void checkOperationsAllowed(int operation) throws IllegalStateException {
        switch (operation) {
        case OP_GET_CALLER:
        case OP_ROLLBACK:
            // Caller identity and rollback need a client call, so setContext, unsetContext,
            // activate/passivate and no status at all refuse them. Every other status, finder and
            // home methods included, lets them through.
            if (status == STATUS_NONE || status == STATUS_SET_CONTEXT || status == STATUS_UNSET_CONTEXT
                    || status == STATUS_ACTIVATE)
                throw new IllegalStateException("not allowed in " + statusString[status]);
            break;
        case OP_USER_TRANSACTION:
            // A UserTransaction is given only to beans with bean-managed transactions.
            if (!container.isBeanManagedTx)
                throw new IllegalStateException("the bean uses container-managed transactions");
            break;
        default:
            break;
        }
    }

    /** Timer service methods are not allowed while the context is set, activated or unset. */
    public void checkTimerServiceMethodAccess(boolean fromTimerHandle) throws IllegalStateException {
        // Example: in a home method, a call from a TimerHandle is refused while a direct timer
        // service call passes; setContext, activate/passivate and unsetContext refuse both.
        if (status == STATUS_SET_CONTEXT || status == STATUS_ACTIVATE || status == STATUS_UNSET_CONTEXT
                || (fromTimerHandle && (status == STATUS_FIND || status == STATUS_HOME)))
            throw new IllegalStateException("timer service access is not allowed in " + statusString[status]);
        // Even in an allowed state, a bean that is not a timed object gets no timer access.
        if (!container.isTimedObject())
            throw new IllegalStateException("the bean " + container.getBeanName() + " is not a timed object");
    }

    public EJBHome getEJBHome() {
        // A null home from the container is reported as IllegalStateException rather than
        // returned.
        EJBHome home = container.getEJBHome();
        if (home == null)
            throw new IllegalStateException(jeus.util.ErrorMsgManager.getLocalizedString(JeusMessage_EJB0._1013));
        return home;
    }

    public EJBLocalHome getEJBLocalHome() {
        EJBLocalHome home = container.getEJBLocalHome();
        if (home == null)
            throw new IllegalStateException(jeus.util.ErrorMsgManager.getLocalizedString(JeusMessage_EJB0._1016));
        return home;
    }

    /** @deprecated */
    public Properties getEnvironment() {
        throw new UnsupportedOperationException(jeus.util.ErrorMsgManager.getLocalizedString(JeusMessage_EJB0._1018));
    }

    /** @deprecated */
    public Identity getCallerIdentity() {
        throw new UnsupportedOperationException(jeus.util.ErrorMsgManager.getLocalizedString(JeusMessage_EJB0._1006));
    }

    public Principal getCallerPrincipal() {
        checkOperationsAllowed(OP_GET_CALLER);
        try {
            // Any failure of the security lookup becomes IllegalStateException, with the cause
            // kept.
            return EJBSecurity.getEJBCallerPrincipal();
        } catch (Exception e) {
            throw new IllegalStateException(jeus.util.ErrorMsgManager.getLocalizedString(JeusMessage_EJB0._1011), e);
        }
    }

    /** @deprecated */
    public boolean isCallerInRole(Identity role) {
        return isCallerInRole(role.getName());
    }

    public boolean isCallerInRole(String role) {
        checkOperationsAllowed(OP_GET_CALLER);
        try {
            // The check returns normally when the caller has the role, which gives true.
            EJBSecurity.checkEJBCallerInRole(new javax.security.jacc.EJBRoleRefPermission(container.getBeanName(), role));
            return true;
        } catch (jeus.security.base.SecurityException e) {
            return false;
        } catch (Exception e) {
            throw new IllegalStateException(jeus.util.ErrorMsgManager.getLocalizedString(JeusMessage_EJB0._1029, role), e);
        }
    }

    public UserTransaction getUserTransaction() throws IllegalStateException {
        checkOperationsAllowed(OP_USER_TRANSACTION);
        return new UserTransactionImpl();
    }

    public void setRollbackOnly() throws IllegalStateException {
        checkOperationsAllowed(OP_ROLLBACK);
        // This second check limits rollback marking to beans with container-managed transactions.
        if (container.isBeanManagedTx)
            throw new IllegalStateException("setRollbackOnly is for container-managed transactions");
        try {
            // Marking needs a transaction on the current thread; with none, or when the status
            // cannot be read, IllegalStateException is thrown.
            if (TransactionManagerImpl.txManager.getStatus() == Status.STATUS_NO_TRANSACTION)
                throw new IllegalStateException(jeus.util.ErrorMsgManager.getLocalizedString(JeusMessage_EJB0._1031));
            TransactionManagerImpl.txManager.setRollbackOnly();
        } catch (SystemException e) {
            throw new IllegalStateException(jeus.util.ErrorMsgManager.getLocalizedString(JeusMessage_EJB0._1031), e);
        }
    }

    public boolean getRollbackOnly() throws IllegalStateException {
        checkOperationsAllowed(OP_ROLLBACK);
        if (container.isBeanManagedTx)
            throw new IllegalStateException("getRollbackOnly is for container-managed transactions");
        try {
            int s = TransactionManagerImpl.txManager.getStatus();
            if (s == Status.STATUS_NO_TRANSACTION)
                throw new IllegalStateException(jeus.util.ErrorMsgManager.getLocalizedString(JeusMessage_EJB0._1031));
            // Rolled-back and rolling-back states count as rollback-only too, so an active
            // transaction gives false and a marked one gives true.
            return s == Status.STATUS_MARKED_ROLLBACK || s == Status.STATUS_ROLLEDBACK
                    || s == Status.STATUS_ROLLING_BACK;
        } catch (SystemException e) {
            throw new IllegalStateException(e.toString(), e);
        }
    }

    public TimerService getTimerService() throws IllegalStateException {
        // Created on first use with the server's timer container and the bean's durable timer
        // setting, then reused.
        if (timerService == null)
            timerService = new TimerServiceImpl(EJBServer.getTimerContainer(), this, container.getDurableTimerSetting());
        return timerService;
    }

    /** Looks the name up in the bean's environment (java:comp/env) or globally. */
    public Object lookup(String name) {
        try {
            InitialContext ic = new InitialContext();
            try {
                // Names starting with java: are looked up as given; other names are tried first
                // under java:comp/env/ and then as a global name. Example: jdbc/ds tries
                // java:comp/env/jdbc/ds, then jdbc/ds.
                return ic.lookup(name.startsWith("java:") ? name : "java:comp/env/" + name);
            } catch (NamingException e) {
                return ic.lookup(name);
            }
        } catch (NamingException e) {
            // Only when the second lookup also fails does the name count as missing, reported as
            // IllegalArgumentException.
            throw new IllegalArgumentException(name + " is not found", e);
        }
    }

    public Map<String, Object> getContextData() {
        // Created lazily without locking and kept for the life of the context.
        if (contextData == null)
            contextData = new HashMap();
        return contextData;
    }
}
