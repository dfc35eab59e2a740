package jeus.ejb.container;

import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.RemoveException;

import jeus.ejb.bean.RemoteRequest;
import jeus.ejb.bean.context.EJBContextImpl;
import jeus.ejb.bean.context.SessionContextImpl;
import jeus.ejb.bean.objectbase.EJBObjectImpl;
import jeus.ejb.ejbserver.containerinfo.StatelessSessionContainerInfo;
import jeus.xml.binding.ejbHelper.StatelessSessionBeanPair;

/**
 * The container of a stateless session bean: calls are served by instances taken from a pool
 * and returned to it; an instance that throws a system exception is discarded.
 */
public class StatelessSessionContainer extends SessionContainer {
    private final StatelessSessionBeanPool pool;
    private EJBObjectImpl sharedObject;

    public StatelessSessionContainer(StatelessSessionBeanPair beanPair, Map transactionInfo,
            ClassLoader loader, String securityDomain) throws ContainerException {
        super(beanPair, transactionInfo, loader, securityDomain);
        int size = beanPair.getEJBBeanPoolSize();
        int max = Math.max(beanPair.getEJBBeanPoolMax(), Math.max(size, 1));
        pool = new StatelessSessionBeanPool(size, 1, max, beanPair.getEJBBeanResizingPeriod(), this);
    }

    public boolean isStatelessSession() {
        return true;
    }

    public boolean isWebserviceProvider() {
        return ((StatelessSessionBeanPair) beanPair).getServiceEndpointClassName() != null;
    }

    /** A new pooled instance: setSessionContext and ejbCreate(). */
    public Object createEJB() throws ContainerException {
        SessionContextImpl ctx = newInstance();
        try {
            callEjbCreate(ctx, "create", new Class[0], new Object[0]);
        } catch (Exception e) {
            throw new ContainerException(3206, e);
        }
        pooledCountStat.increase();
        return ctx;
    }

    public SessionContextImpl getSessionContext() throws ContainerException {
        return (SessionContextImpl) pool.getObject();
    }

    public void putSessionContext(SessionContextImpl ctx) {
        ctx.setEJBObject(null);
        pool.putObject(ctx);
    }

    /** All clients share one EJB object: stateless instances have no identity. */
    public synchronized EJBObjectImpl getEJBObjectInstance() throws RemoteException {
        if (sharedObject == null)
            sharedObject = super.getEJBObjectInstance();
        return sharedObject;
    }

    protected void getInstance(RemoteRequest request) throws Exception {
        SessionContextImpl ctx = getSessionContext();
        ctx.setEJBObject((EJBObjectImpl) request.ejbObject);
        request.ejbContext = ctx;
    }

    protected void releaseInstance(RemoteRequest request) {
        EJBContextImpl ctx = request.ejbContext;
        if (request.exception != null && isSystemException(request.exception)) {
            // the instance may be in an unknown state: it is dropped, not pooled (EJB 2.1 18.3.1)
            pooledCountStat.decrease();
            return;
        }
        putSessionContext((SessionContextImpl) ctx);
    }

    /** create() on the home of a stateless bean needs no instance: it hands out the shared object. */
    protected void getHomeInstance(RemoteRequest request) throws Exception {
        getInstance(request);
        request.ejbContext.status = EJBContextImpl.STATUS_HOME;
    }

    protected void releaseHomeInstance(RemoteRequest request) {
        releaseInstance(request);
    }

    public void remove(EJBObjectImpl obj) throws RemoteException, RemoveException {
        checkRunning();
    }

    protected void clearInstances() {
        pool.clear();
        if (sharedObject != null)
            sharedObject.unexport();
    }

    public void passivator() {
        pool.tryShrink();
    }

    public void getContainerInfo(StatelessSessionContainerInfo info) {
        super.getContainerInfo(info);
        info.setPooledEJBBean(pool.available());
        info.setActiveEJBBean(pool.size() - pool.available());
    }
}
