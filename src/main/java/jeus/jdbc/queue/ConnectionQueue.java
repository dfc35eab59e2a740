package jeus.jdbc.queue;

import jeus.jdbc.info.CPInfo;

/**
 * Queue of pooled connections of type E; creating and destroying elements is done through the
 * services returned by getElementCreator and getElementFinalizer.
 */
public interface ConnectionQueue<E> {

    /**
     * Creates connections.
     *
     * @param minSize
     * @throws Exception
     */
    void initConnectionQueue(int minSize) throws Exception;

    /**
     * Returns a connection.
     * @param waitForConnection
     * @param maxindleTime
     * @param rawConnNeeded
     * @throws Exception
     */
    E getConnection(boolean waitForConnection, long maxindleTime, boolean rawConnNeeded) throws Exception;

    E getSingleConnection(Object[] info, boolean rawConnNeeded) throws Exception;

    /**
     * Puts a connection into available queue.
     * @param con
     * @throws jeus.jdbc.queue.NoMoreSpaceException
     */

    boolean putConnection(E con) throws NoMoreSpaceException;

    int size();

    <E> E[] toArray(E[] eleArray);

    /**
     * is Empty.
     * @return
     */
    boolean isEmpty();

    /**
     * Adjusts the queue size to the minimum.
     * @throws Exception
     */

    void adjustSizeToMin() throws Exception;

    ElementCreationService<E> getElementCreator();

    ElementFinalizeService<E> getElementFinalizer();

    void destroyConnection(E con);

    boolean replaceUsedConnection(E con) throws Exception;

    boolean checkConnectionStatus(E con, Object[] info);

    /**
     * refresh Queue ..
     *
     * @param minSize
     * @param maxSize
     * @param connectionLimit
     * @throws Exception
     */
    void refreshQueue(int minSize, int maxSize, int connectionLimit) throws Exception;

    /**
     * destroy all elements
     * @throws Exception
     */

    void destroy() throws Exception;

    void setCPInfo(CPInfo cpInfo);
}
