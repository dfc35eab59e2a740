package jeus.ejb.container;

import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.EntityBean;

import jeus.ejb.bean.RemoteRequest;
import jeus.ejb.bean.context.EntityContextImpl;
import jeus.ejb.ejbserver.containerinfo.BMEntityContainerInfo;
import jeus.xml.binding.ejbHelper.BMEntityBeanPair;

/**
 * The container of an entity bean with bean-managed persistence: the bean reads and writes its
 * state itself in ejbLoad, ejbStore, ejbCreate and ejbRemove.
 */
public class BMEntityContainer extends EntityContainer {
    public BMEntityContainer(BMEntityBeanPair beanPair, Map transactionInfo, ClassLoader loader,
            String securityDomain) throws ContainerException {
        super(beanPair, transactionInfo, loader, securityDomain);
    }

    protected void loadState(EntityContextImpl ctx) throws Exception {
        ((EntityBean) ctx.ejbBean).ejbLoad();
    }

    protected void storeState(EntityContextImpl ctx) throws Exception {
        ((EntityBean) ctx.ejbBean).ejbStore();
    }

    protected void removeState(EntityContextImpl ctx) throws Exception {
        ((EntityBean) ctx.ejbBean).ejbRemove();
    }

    /** After ejbCreate returned the primary key of the new entity. */
    public void registerEJBBean(RemoteRequest request, Object primaryKey) throws RemoteException {
        bindCreated(request, primaryKey);
    }

    public void getContainerInfo(BMEntityContainerInfo info) {
        super.getContainerInfo(info);
    }
}
