package jeus.ejb.bean.rmi;

import javax.ejb.EJBObject;

/**
 * Cluster support of an entity stub: the entity is found again by its primary key through the
 * home on another server.
 */
public class EntityStubClusterSupport extends StubClusterSupport {
    private Object primaryKey;

    public EntityStubClusterSupport(Object stub) {
        super(stub);
        if (stub instanceof EJBObject) {
            try {
                primaryKey = ((EJBObject) stub).getPrimaryKey();
            } catch (Exception e) {
                // the key is set when the stub is used
            }
        }
    }

    public void setPrimaryKey(Object primaryKey) {
        this.primaryKey = primaryKey;
    }

    protected Object getActualStubFromHome(Object homeStub) throws Exception {
        if (primaryKey == null)
            throw new java.rmi.NoSuchObjectException("the primary key of the entity is not known");
        java.lang.reflect.Method finder = null;
        java.lang.reflect.Method[] methods = homeStub.getClass().getMethods();
        for (int i = 0; i < methods.length && finder == null; i++)
            if (methods[i].getName().equals("findByPrimaryKey") && methods[i].getParameterTypes().length == 1)
                finder = methods[i];
        if (finder == null)
            throw new NoSuchMethodException("findByPrimaryKey");
        return finder.invoke(homeStub, primaryKey);
    }
}
