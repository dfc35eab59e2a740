/*
 * Collects the address strings of every network interface of the host into a static list that is
 * filled once and then reused. isLocalIp builds that cache on demand and checks an address against
 * it. Both methods hold the same class lock, so only one thread builds the list at a time.
 */
package jeus.sessionmanager.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;

import jeus.util.properties.JeusNetPropertyValues;

/**
 * Get all the ip address of the hosting system(host).
 */
public class LocalIpAddressUtil {

    // Cache mechanism : once fetched, the values are kept.
    private static final ArrayList IP_LISTS = new ArrayList();

    private static final String LOCAL_HOST = JeusNetPropertyValues.LOCAL_LOOPBACK_ADDRESS;

    /**
     * Returns the cached list itself, not a copy. An empty list counts as not yet fetched, so a
     * host with no addresses is enumerated again on every call.
     */
    public static synchronized ArrayList getAllLocalIp() {
        if (!IP_LISTS.isEmpty()) {
            return IP_LISTS;
        }

        IP_LISTS.clear();
        try {

            // for every network interface
            Enumeration enumeration = NetworkInterface.getNetworkInterfaces();
            while (enumeration.hasMoreElements()) {
                NetworkInterface nif = (NetworkInterface) enumeration.nextElement();

                Enumeration addressEnum = nif.getInetAddresses();
                while (addressEnum.hasMoreElements()) {
                    InetAddress localHostaddr = (InetAddress) addressEnum.nextElement();

                    String ipAddress = localHostaddr.getHostAddress();
                    IP_LISTS.add(ipAddress);
                }
            }

        } catch (SocketException se) {
            // The list is emptied here so the next call enumerates again instead of keeping a
            // partial list.
            se.printStackTrace();
            IP_LISTS.clear();
        }

        return IP_LISTS;
    }

    public static String getPrimeLocalIp() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null ip matches nothing and yields false. The loopback constant is accepted even if
     * enumeration found no addresses.
     */
    public static synchronized boolean isLocalIp(String ip) {
        if (IP_LISTS.isEmpty()) {
            getAllLocalIp();
        }

        if (LOCAL_HOST.equals(ip)) {
            return true;
        }

        for (int i = 0; i < IP_LISTS.size(); i++) {
            String local = (String) IP_LISTS.get(i);
            if (local != null && local.equals(ip)) {
                return true;
            }
        }

        return false;
    }

    public static void main(String[] args) {
        System.out.println("Prime Local IP = " + getPrimeLocalIp());
        System.out.println("All Local IPs = " + getAllLocalIp());
    }
}
