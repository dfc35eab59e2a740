/*
 * Abstract base for a local home bound to a session/entity container: _create checks for thread
 * interruption and asks the container for an EJBLOCALOBJECT, while remove by primary key is always
 * refused. _setContainer must be called before _create.
 */
package jeus.ejb.baseimpl;

import java.lang.reflect.Method;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

import jeus.ejb.container3.SessionEntityContainer;
import jeus.util.properties.JeusServerProperties;

public abstract class EJBLocalHomeBase
        implements EJBLocalHome {
    public static String classname = EJBLocalHomeBase.class.getName();
    protected boolean unexported = false;
    protected SessionEntityContainer container;

    public void _unexport() {
        unexported = true;
    }

    public void _setContainer(SessionEntityContainer con) {
        container = con;
    }

    public SessionEntityContainer _getContainer() {
        return container;
    }

    protected EJBLocalObject _create(Method createMethod, Object args[]) throws Exception {
        // Only when the server property is on; Thread.interrupted also clears the thread's
        // interrupt flag.
        if (JeusServerProperties.CHECK_INTERRUPTED_STATUS &&
            Thread.interrupted())
            throw new EJBException("The current thread has been interrupted.");

        EJBIfObject ifObject = container.createObject(EJBIfObjectType.EJBLOCALOBJECT, createMethod, args);

        // A ClassCastException follows if the container returns any other kind of object.
        EJBLocalObjectBase ejbObject = (EJBLocalObjectBase) ifObject;

        return ejbObject;
    }

    public void remove(Object primaryKey) throws RemoveException, EJBException {
        throw new RemoveException("Not allowed in this bean type.");
    }
}
