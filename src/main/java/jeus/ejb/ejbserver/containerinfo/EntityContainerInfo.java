package jeus.ejb.ejbserver.containerinfo;

/**
 * The run-time figures of an entity bean container: besides the common ones, the entities cached.
 */
public class EntityContainerInfo extends ContainerInfo {
    private int cachedEntities;

    public EntityContainerInfo(int containerType) {
        super(containerType);
    }

    public int getCachedEntities() { return cachedEntities; }
    public void setCachedEntities(int n) { cachedEntities = n; }

    // passivation figures, as the stateful session containers report them
    private int passivatedEJBBean;
    private long passivation;
    private long autoRemoval;

    public int getPassivatedEJBBean() { return passivatedEJBBean; }
    public void setPassivatedEJBBean(int n) { passivatedEJBBean = n; }
    public long getPassivation() { return passivation; }
    public void setPassivation(long n) { passivation = n; }
    public long getAutoRemoval() { return autoRemoval; }
    public void setAutoRemoval(long n) { autoRemoval = n; }
}
