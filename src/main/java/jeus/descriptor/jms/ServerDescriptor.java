/*
 * Carries a snapshot of one JMS server's runtime state. It holds current and peak client counts,
 * total and running thread counts, total and free memory, and a logger descriptor. It also keeps
 * connected clients and durable subscribers as descriptors, and destinations, connection factories
 * and server session pool factories as names. The five lists are null until initArrayList runs, so
 * it must be called before any add, size or indexed get; otherwise those calls throw
 * NullPointerException. Client counting keeps maxClient as a running peak that only rises.
 */
package jeus.descriptor.jms;

import java.io.Serializable;
import java.util.ArrayList;

public
class ServerDescriptor implements Serializable, JMSDescriptorClass {

    /**
     * Package-private counters: numberOfClient is the current count, and maxClient is the highest
     * value it has reached through setClients or increaseClients.
     */
    int numberOfClient;
    int maxClient;
    int allThread;
    int runningThread;

    ArrayList clientAddresses;
    ArrayList destNames;
    ArrayList connectionFactoryNames;
    ArrayList serverSessionPoolFactoryNames;
    /**
     * Despite its name, this list receives DurableSubscriberDescriptor objects from
     * addDurableSubscriberDescriptor, not strings.
     */
    ArrayList durableSubscriberNames;

    LoggerDescriptor logger;

    long freeMemory;
    long totalMemory;

    public
    void initArrayList() {
        // Each call replaces all five lists with new empty ones, so calling it again discards
        // every recorded client, descriptor and name.
        clientAddresses = new ArrayList();
        destNames = new ArrayList();
        connectionFactoryNames = new ArrayList();
        serverSessionPoolFactoryNames = new ArrayList();
        durableSubscriberNames = new ArrayList();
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
        // Sets the count and raises the peak if the count exceeds it. With maxClient 3,
        // setClients(5) makes both 5, and a later setClients(2) leaves maxClient at 5.
        numberOfClient = number;
        if (maxClient < number)
            maxClient = number;
    }

    public
    void increaseClients() {
        // Increments, then lifts the peak when the new count passes it; from 4 clients with peak
        // 4, the result is 5 and 5.
        numberOfClient++;
        if (maxClient < numberOfClient)
            maxClient = numberOfClient;
    }

    public
    void decreaseClients() {
        // Decrements with no lower bound and leaves maxClient as is, so the peak keeps its highest
        // value.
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
        // Indexed lookup with a cast; an index outside 0 to getClientAddressSize() minus 1 throws
        // IndexOutOfBoundsException from ArrayList.
        return (ClientDescriptor) clientAddresses.get(index);
    }

//=============================================================================
// Server에 등록된 destination 이름들을 추가하고 리턴하는 메쏘드이다.
//=============================================================================
    public
    void addDestinationName(String dest) {
        destNames.add(dest);
    }

    public
    int getDestinationNameSize() {
        return destNames.size();
    }

    public
    String getDestinationName(int index) {
        // Entries come from addDestinationName as strings, so the cast holds for them. The bounds
        // rule of getClientAddress applies here and in the other indexed getters.
        return (String) destNames.get(index);
    }

//=============================================================================
// 등록된 ConnectionFactory를 추가하고 리턴하는 메쏘드이다.
//=============================================================================
    public
    void addConnectionFactoryName(String cf) {
        connectionFactoryNames.add(cf);
    }

    public
    int getConnectionFactoryNameSize() {
        return connectionFactoryNames.size();
    }


    public
    String getConnectionFactoryName(int index) {
        return (String) connectionFactoryNames.get(index);
    }

//=============================================================================
// 추가된 ServerSessionPoolFactory를 추가하고 리턴하는 메쏘드이다.
//=============================================================================
    public
    void addServerSessionPoolFactoryName(String cf) {
        serverSessionPoolFactoryNames.add(cf);
    }

    public
    int getServerSessionPoolFactoryNameSize() {
        return serverSessionPoolFactoryNames.size();
    }


    public
    String getServerSessionPoolFactoryName(int index) {
        return (String) serverSessionPoolFactoryNames.get(index);
    }

//=============================================================================
//Server에 등록된 DurableSubscriber를 추가하고 반환.
//=============================================================================
    public
    void addDurableSubscriberDescriptor(DurableSubscriberDescriptor descriptor) {
        durableSubscriberNames.add(descriptor);
    }

    public
    int getDurableSubscriberDescriptorSize() {
        return durableSubscriberNames.size();
    }

    public
    DurableSubscriberDescriptor getDurableSubscriberDescriptor(int index) {
        return (DurableSubscriberDescriptor) durableSubscriberNames.get(index);
    }

//=============================================================================
// 전체 메모리와 (free 메모리)를 설정하고 반환하는 메쏘드.
//=============================================================================
    public
    void setTotalMemory(long total) {
        // Memory figures are stored as given, and nothing relates free memory to total memory.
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
}
