/*
 * Local session object whose life follows _activate and _deactivate: activation binds the
 * container, re-exports and sets the session id, while deactivation unexports and clears the id.
 * Every public call first rejects an unexported object with NoSuchObjectLocalException. _invoke
 * marks the request as a Local business-method call with this object as caller and runs it on the
 * session container.
 */
package jeus.ejb.baseimpl;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;
import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.RemoveException;

import jeus.ejb.MethodInterfaceType;
import jeus.ejb.container3.ExceptionMapper;
import jeus.ejb.container3.SessionContainer;
import jeus.ejb.interceptor.InvocationRequest;
import jeus.ejb.interceptor.InvocationType;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_EJB1;

public abstract class EJBLocalSessionObjectBase extends EJBLocalObjectBase
        implements EJBSessionIfObject {
    public static String classname = EJBLocalSessionObjectBase.class.getName();
    /**
     * Shadows the base class field; _setContainer(SessionContainer) sets both so getEJBLocalHome
     * sees the same container, while the inherited SessionEntityContainer overload sets only the
     * base field.
     */
    protected SessionContainer container;
    protected String sessionID;

    protected EJBLocalSessionObjectBase() {
    }

    public SessionContainer _getContainer() {
        return container;
    }

    public void _setContainer(SessionContainer container) {
        super._setContainer(container);
        this.container = container;
    }

    public String _getSessionID() {
        return sessionID;
    }

    public void _setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public void _activate(SessionContainer container, String sessionID) {
        // Checked only when assertions are enabled; the order then binds the container before
        // clearing the unexported flag.
        assert (container != null && sessionID != null);

        _setContainer(container);
        _reexport();
        _setSessionID(sessionID);
    }

    public void _deactivate() {
        _unexport();
        _setSessionID(null);
    }

    public Object _invoke(InvocationRequest inv) throws Exception {
        if (unexported)
            throw new NoSuchObjectLocalException();

        inv.setType(InvocationType.BUSINESS_METHOD);
        inv.setCaller(this);
        inv.setMethodInterfaceType(MethodInterfaceType.Local);

        return container.invoke(inv);
    }

    /**
     * Session objects have no primary key, so after the export check this always throws.
     */
    public Object getPrimaryKey() throws EJBException {
        if (unexported)
            throw new NoSuchObjectLocalException();

        throw new EJBException(
                ErrorMsgManager.getLocalizedString(
                        JeusMessage_EJB1._1907));
    }

    public boolean isIdentical(EJBLocalObject obj) throws EJBException {
        if (unexported)
            throw new NoSuchObjectLocalException();

        // Identity is by reference: a different object with the same session id is not identical.
        return (obj == this);
    }

    public void remove() throws RemoveException, EJBException {
        if (unexported)
            throw new NoSuchObjectLocalException();

        try {
            // A RemoveException passes through; other failures are mapped by ExceptionMapper to a
            // local exception.
            container.removeObject(this);
        } catch (RemoveException ex) {
            throw ex;
        } catch (Exception ex) {
            throw ExceptionMapper.mapToLocalException(ex);
        }
    }
}
