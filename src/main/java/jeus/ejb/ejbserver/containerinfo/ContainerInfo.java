package jeus.ejb.ejbserver.containerinfo;

import java.io.Serializable;

import jeus.descriptor.ejb.EJBDescriptor;

/**
 * The run-time figures of one bean container, as the engine hands them to its monitors: the
 * container type (0 stateless, 1 stateful, 2 BMP entity, 3 CMP entity, 4 message-driven),
 * whether it runs, the requests served and the active and pooled connections, threads and bean
 * instances.
 */
public class ContainerInfo implements Serializable {
    private final int containerType;
    private String containerName;
    private boolean running;
    private long request;
    private int activeConnect, pooledConnect;
    private int activeThread, pooledThread;
    private int activeEJBBean, pooledEJBBean;
    private EJBDescriptor ejbDescriptor;

    public ContainerInfo(int containerType) {
        this.containerType = containerType;
    }

    public int getContainerType() { return containerType; }
    public String getContainerName() { return containerName; }
    public void setContainerName(String name) { containerName = name; }
    public boolean isRunning() { return running; }
    public void setRunning(boolean running) { this.running = running; }
    public long getRequest() { return request; }
    public void setRequest(long request) { this.request = request; }
    public int getActiveConnect() { return activeConnect; }
    public void setActiveConnect(int n) { activeConnect = n; }
    public int getPooledConnect() { return pooledConnect; }
    public void setPooledConnect(int n) { pooledConnect = n; }
    public int getActiveThread() { return activeThread; }
    public void setActiveThread(int n) { activeThread = n; }
    public int getPooledThread() { return pooledThread; }
    public void setPooledThread(int n) { pooledThread = n; }
    public int getActiveEJBBean() { return activeEJBBean; }
    public void setActiveEJBBean(int n) { activeEJBBean = n; }
    public int getPooledEJBBean() { return pooledEJBBean; }
    public void setPooledEJBBean(int n) { pooledEJBBean = n; }
    /** The bean the container serves: its module and bean name. */
    public EJBDescriptor getEJBDescriptor() { return ejbDescriptor; }
    public void setEJBDescriptor(EJBDescriptor descriptor) { ejbDescriptor = descriptor; }
}
