/*
 * Carries a runtime snapshot of a JMS server, like ServerDescriptor, but keeps full destination,
 * connection factory and durable subscriber descriptors instead of names. It adds a free-form
 * thread information string and has no server session pool list. Its four lists stay null until
 * initArrayList runs, so that call must come before any add, size or indexed get; otherwise those
 * calls throw NullPointerException. The client counters track a current value and a peak that only
 * rises.
 */
package jeus.descriptor.jms;

import java.io.Serializable;
import java.util.ArrayList;

public
class ServerallDescriptor implements Serializable, JMSDescriptorClass {

    /**
     * Package-private state; maxClient records the highest numberOfClient seen through setClients
     * or increaseClients.
     */
    int numberOfClient;
    int maxClient;
    int allThread;
    int runningThread;

    ArrayList clientAddresses;
    ArrayList destinations;
    ArrayList connectionFactories;
    ArrayList durableSubscribers;

    LoggerDescriptor logger;

    long freeMemory;
    long totalMemory;

    String threadInfo;

    public
    void initArrayList() {
        // Replaces all four lists with new empty ones, so a second call drops everything added
        // before it.
        clientAddresses = new ArrayList();
        destinations = new ArrayList();
        connectionFactories = new ArrayList();
        durableSubscribers = new ArrayList();
    }

    public
    void setLoggerDescriptor(LoggerDescriptor logger) {
        this.logger = logger;
    }

    public
    LoggerDescriptor getLoggerDescriptor() {
        return logger;
    }

//=============================================================================
// 현재 접속하고 있는 client의 개수를 설정하고 읽을 수 있는 메쏘드
//=============================================================================

    public
    void setClients(int number) {
        // Raises the peak when the new count exceeds it. With maxClient 7, setClients(9) gives 9
        // and 9, while a later setClients(4) leaves the peak at 9.
        numberOfClient = number;
        if (maxClient < number)
            maxClient = number;
    }

    public
    void increaseClients() {
        // Counts up and lifts the peak if passed, so 2 clients with peak 2 become 3 and 3.
        numberOfClient++;
        if (maxClient < numberOfClient)
            maxClient = numberOfClient;
    }

    public
    void decreaseClients() {
        // Counts down without a floor and never lowers maxClient.
        numberOfClient--;
    }

    public
    int getClients() {
        return numberOfClient;
    }

//=============================================================================
// Server 실행이후 접속한 최대 client의 개수와 그 최대값을 반환한다.
//=============================================================================
    public
    int getMaxClients() {
        return maxClient;
    }

//=============================================================================
// 전체 thread의 개수를 설정하고 반환하는 메쏘드이다.
//=============================================================================
    public
    void setAllThreads(int threads) {
        allThread = threads;
    }

    public
    int getAllThreads() {
        return allThread;
    }

//=============================================================================
// 현재 실행되고 있는 thread의 개수를 설정하고 반환하는 메쏘드이다.
//=============================================================================
    public
    void setRunningThreads(int threads) {
        runningThread = threads;
    }

    public
    int getRunningThreads() {
        return runningThread;
    }

//=============================================================================
// 현재 접속한 client 들의 address를 추가하고, 리턴하는 메쏘드이다.
//=============================================================================
    public
    void addClientDescriptor(ClientDescriptor client) {
        clientAddresses.add(client);
    }

    public
    int getClientAddressSize() {
        return clientAddresses.size();
    }

    public
    ClientDescriptor getClientAddress(int index) {
        // Casts the element at index. Indexes outside 0 to getClientAddressSize() minus 1 throw
        // IndexOutOfBoundsException, and the same holds for the other indexed getters.
        return (ClientDescriptor) clientAddresses.get(index);
    }

//=============================================================================
// Server에 등록된 destination 들을 추가하고 리턴하는 메쏘드이다.
//=============================================================================
    public
    void addDestinationDescriptor(DestinationDescriptor dest) {
        destinations.add(dest);
    }

    public
    int getDestinationDescriptorSize() {
        return destinations.size();
    }

    public
    DestinationDescriptor getDestinationDescriptor(int index) {
        // Each add method accepts only the matching descriptor type, so the casts succeed on
        // entries added through them.
        return (DestinationDescriptor) destinations.get(index);
    }

//=============================================================================
// 등록된 ConnectionFactory를 추가하고 리턴하는 메쏘드이다.
//=============================================================================
    public
    void addConnectionFactoryDescriptor(ConnectionFactoryDescriptor cf) {
        connectionFactories.add(cf);
    }

    public
    int getConnectionFactoryDescriptorSize() {
        return connectionFactories.size();
    }

    public
    ConnectionFactoryDescriptor getConnectionFactoryDescriptor(int index) {
        return (ConnectionFactoryDescriptor) connectionFactories.get(index);
    }

//=============================================================================
//Server에 등록된 DurableSubscriber를 추가하고 반환.
//=============================================================================
    public
    void addDurableSubscriberDescriptor(DurableSubscriberDescriptor descriptor) {
        durableSubscribers.add(descriptor);
    }

    public
    int getDurableSubscriberDescriptorSize() {
        return durableSubscribers.size();
    }

    public
    DurableSubscriberDescriptor getDurableSubscriberDescriptor(int index) {
        return (DurableSubscriberDescriptor) durableSubscribers.get(index);
    }

//=============================================================================
// 전체 메모리와 (free 메모리)를 설정하고 반환하는 메쏘드.
//=============================================================================
    public
    void setTotalMemory(long total) {
        // Stored as given; nothing checks that free memory is at most total memory.
        totalMemory = total;
    }

    public
    long getTotalMemory() {
        return totalMemory;
    }

    public
    void setFreeMemory(long free) {
        freeMemory = free;
    }

    public
    long getFreeMemory() {
        return freeMemory;
    }

    public
    void setThreadInfo(String _threadInfo) {
        // Holds the thread information as a single caller-supplied string, with no parsing or
        // format applied.
        threadInfo = _threadInfo;
    }

    public
    String getThreadInfo() {
        return threadInfo;
    }
}
