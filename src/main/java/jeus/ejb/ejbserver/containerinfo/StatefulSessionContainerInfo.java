/*
 * Plain mutable fields with no validation or synchronization: each setter stores its value as
 * given and each getter returns it, with zero until set.
 */
package jeus.ejb.ejbserver.containerinfo;

import jeus.util.logging.JeusLogger;

/**
 * Holds statistics about a stateful session bean container.
 */
public final class StatefulSessionContainerInfo extends ContainerInfo {
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb");

    private int passivatedEJBBean;

    private long passivation;

    private long autoRemoval;

    private long fileDBSize;

    public StatefulSessionContainerInfo() {
        // Type code 1; the sibling classes pass 0, 2 and 3.
        super(1);
    }

    public int getPassivatedEJBBean() {
        return passivatedEJBBean;
    }

    /**
     * Kept as an int, while the other counters here are longs.
     */
    public void setPassivatedEJBBean(int passivatedEJBBean) {
        this.passivatedEJBBean = passivatedEJBBean;
    }

    public long getPassivation() {
        return passivation;
    }

    public void setPassivation(long passivation) {
        this.passivation = passivation;
    }

    public long getAutoRemoval() {
        return autoRemoval;
    }

    public void setAutoRemoval(long autoRemoval) {
        this.autoRemoval = autoRemoval;
    }

    public long getFileDBSize() {
        return fileDBSize;
    }

    public void setFileDBSize(long fileDBSize) {
        this.fileDBSize = fileDBSize;
    }
}
