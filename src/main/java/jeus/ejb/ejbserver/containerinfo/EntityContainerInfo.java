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
}
