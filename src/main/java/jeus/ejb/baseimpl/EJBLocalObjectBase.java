/*
 * Abstract base for local EJB objects: it holds the container and an unexported flag that
 * _unexport and _reexport switch, and getEJBLocalHome refuses with NoSuchObjectLocalException
 * while that flag is set. Subclasses supply the JACC permission objects for getEJBLocalHome,
 * isIdentical and getPrimaryKey.
 */
package jeus.ejb.baseimpl;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.NoSuchObjectLocalException;
import javax.security.jacc.EJBMethodPermission;

import jeus.ejb.container.RelationManager;
import jeus.ejb.container3.SessionEntityContainer;
import jeus.util.logging.JeusLogger;

public abstract class EJBLocalObjectBase
        implements EJBLocalObject, EJBIfObject {
    public static String classname = EJBLocalObjectBase.class.getName();
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb.bean.object");
    /**
     * Shared zero-length array of this type.
     */
    public static final EJBLocalObjectBase[] dummyArray = {};

    protected static final Object[] empty_objects = {};

    private static final int EXCLUSIVE_ACCESS = 1;
    private static final int SINGLE_OBJECT = 2;
    private static final int MULTIPLE_OBJECT = 3;

    /**
     * Starts false; set by _unexport and cleared by _reexport.
     */
    protected boolean unexported;
    private RelationManager rMan;
    protected SessionEntityContainer container;

    protected EJBLocalObjectBase() {
        unexported = false;
    }

    public void _setContainer(SessionEntityContainer con) {
        container = con;
    }

    public void _unexport() {
        unexported = true;
    }

    public void _reexport() {
        unexported = false;
    }

    public boolean _isUnexported() {
        return unexported;
    }

    public EJBIfObjectType _getIfObjectType() {
        return EJBIfObjectType.EJBLOCALOBJECT;
    }

    public EJBLocalHome getEJBLocalHome() throws EJBException {
        if (unexported)
            throw new NoSuchObjectLocalException();

        // The home comes from the container at each call, so _setContainer must have been called
        // first.
        EJBLocalHome home = container.getEJBLocalHome();

        return home;
    }

    public abstract EJBMethodPermission getGetEJBLocalHomeRsc();
    public abstract EJBMethodPermission getIsIdenticalLRsc();
    public abstract EJBMethodPermission getGetPrimaryKeyLRsc();
}
