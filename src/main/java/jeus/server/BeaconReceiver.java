/*
 * Listens on the beacon port and keeps one open connection per cluster node while exported,
 * accepting and closing connections otherwise. The run loop switches between denyBeacons and
 * processBeacons as the exported flag changes; export and unexport flip the flag, then connect to
 * the port to wake a blocked accept. Accepted sockets pass createLink's handshake and are kept in
 * sockets, with the node name at the same index in nodeNames, and every tout milliseconds
 * checkBeacons polls each link.
 */
package jeus.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Vector;

import jeus.util.JeusPort;
import jeus.util.Logger;
import jeus.util.ObjectPool;

public class BeaconReceiver extends Thread {

    private static final int port = JeusPort.Beacon;
    private static final int magicNum = 973630;
    /**
     * Milliseconds between link checks; initout is the handshake read timeout, and backlog is both
     * the listen queue length and the initial vector capacity.
     */
    private static final int tout = 10000;
    private static final int initout = 5000;
    private static final int backlog = 5;

    private ServerSocket socket;
    private NodeController controller;
    private ObjectPool threadPool;
    private JeusServer server;
    private Vector sockets;
    private Vector nodeNames;
    private long nextChecktime;
    /**
     * Shared one-byte buffer: createLink sends its current content as the handshake reply, and
     * checkBeacons reads each link's byte into it and may write it back.
     */
    private byte[] beacon = new byte[1];
    private volatile boolean exported = false;
    private Object ready = new Object();

    public BeaconReceiver(JeusServer server) throws JeusServerException {
        super("jeus.server.BeaconReceiver");

        this.server = server;

        try {
            // Binding in the constructor makes a failure to open the port surface here as error
            // 1001 with the port number.
            socket = new ServerSocket(port, backlog);
        } catch (Throwable ex) {
            throw new JeusServerException(1001, Integer.toString(port), ex);
        }
    }

    public void export() throws JeusServerException {
        exported = true;
        try {
            Socket s;
            // The throwaway connection unblocks the accept in whichever loop is running so it
            // re-reads the flag; a connect failure is ignored.
            s = new Socket(new String("localhost"), port);
            s.close();
        } catch (Throwable ex) {
        }
    }

    public void unexport() {
        exported = false;
        try {
            Socket s;
            s = new Socket(new String("localhost"), port);
            s.close();
        } catch (Throwable ex) {
        }
    }

    public void run() {
        while (true) {
            if (exported)
                processBeacons();
            else
                denyBeacons();
        }
    }

    /**
     * The first accept after export returns into the flag test and ends the loop, which the
     * connection made by export provides.
     */
    private void denyBeacons() {
        Socket s;
        do {
            try {
                s = socket.accept();
                s.close();
            } catch (Throwable ex) {
            }
        } while (!exported);
    }

    private void processBeacons() {
        Logger.log(1002, 1);

        sockets = new Vector(backlog);
        nodeNames = new Vector(backlog);
        nextChecktime = System.currentTimeMillis() + tout;
        Socket link;

        while (true) {
            if (!exported)
                break;

            try {
                // The time left until the next check becomes the accept timeout, e.g. a check due
                // 10000 ms out with 3500 ms elapsed waits at most 6500 ms; a due check runs
                // instead, so setSoTimeout never gets 0.
                int waittime = (int) (nextChecktime - System.currentTimeMillis());

                if (waittime <= 0) {
                    checkBeacons();
                } else {
                    socket.setSoTimeout(waittime);
                    link = socket.accept();

                    if (exported)
                        createLink(link);
                    else
                        break;

                }
            } catch (InterruptedIOException ex) {
                if (exported)
                    checkBeacons();
                else
                    break;
            } catch (Throwable t) {
                if (exported)
                    Logger.log(1003, t, 3);
                else
                    break;
            }
        }

        // Leaving export closes every link; the copy is iterated because sockets shrinks inside
        // the loop.
        Vector v = (Vector) sockets.clone();
        Enumeration e = v.elements();
        while (e.hasMoreElements()) {
            try {
                link = (Socket) e.nextElement();
                link.close();
                sockets.remove(link);
            } catch (Throwable ex) {
            }
        }

        Logger.log(1004, 1);
    }

    /**
     * Handshake under a 5 s read timeout: an int that must equal magicNum, then a node name the
     * server must list in its cluster; a wrong number or non-member closes the socket, and only
     * success appends socket and name at matching positions.
     */
    private void createLink(Socket link) {
        DataInputStream input = null;

        try {
            input = new DataInputStream(link.getInputStream());
            link.setSoTimeout(initout);

            int magic = input.readInt();

            if (magic == magicNum) {
                String nodeName = input.readUTF();

                if (!server.isInCluster(nodeName))
                    throw new JeusServerException(1005, nodeName);

                sockets.add(link);
                nodeNames.add(nodeName);

                OutputStream output = link.getOutputStream();
                InputStream is = link.getInputStream();
                // Discards bytes already waiting so later checks read only what the peer sends
                // after the reply.
                is.skip(is.available());

                output.write(beacon);
                output.flush();

                // A 1 ms read timeout lets checkBeacons poll each link: with nothing pending the
                // read times out almost at once and the link stays.
                link.setSoTimeout(1);
                link.setTcpNoDelay(true);

                Logger.log(1006, nodeName, 1);
            } else {
                Logger.log(1007, 0);

                try {
                    input.close();
                    link.close();
                } catch (IOException ex) {
                }
            }
        } catch (Throwable e) {
            Logger.log(1008, e, 2);

            try {
                input.close();
                link.close();
            } catch (IOException ex) {
            }
        }
    }

    private void checkBeacons() {
        nextChecktime = System.currentTimeMillis() + tout;

        Vector v = (Vector) sockets.clone();
        Enumeration e = v.elements();

        while (e.hasMoreElements()) {
            Socket link = (Socket) e.nextElement();
            // The index comes from the live vector because removals earlier in this pass shift
            // positions; removing at it keeps sockets and nodeNames aligned.
            int idx = sockets.indexOf(link);

            try {
                while (true) {
                    try {
                        if (link.getInputStream().read(beacon) == -1) {
                            throw new IOException();
                        }
                    } catch (InterruptedIOException iex) {
                        break;
                    } catch (SocketException t) {
                        // probe the connection; retry the read if the write succeeds
                        try {
                            link.getOutputStream().write(JeusServer.testBeacon);
                            link.getOutputStream().flush();
                            continue;
                        } catch (IOException t1) {
                            throw t;
                        }
                    }

                    // A beaconChange byte from a peer removes and closes its link at once.
                    if (beacon[0] == JeusServer.beaconChange[0]) {
                        sockets.remove(idx);

                        try {
                            link.close();
                        } catch (IOException exc) {
                        }

                        String nodeName = (String) nodeNames.remove(idx);
                        Logger.log("[BeaconReceiver] " + nodeName + " is removed from the link list", 1);
                        Logger.log(1009, nodeName, 1);
                    } else {
                        // Any other byte except testBeacon is written back to the peer.
                        if (beacon[0] != JeusServer.testBeacon[0]) {
                            OutputStream output = link.getOutputStream();
                            output.write(beacon);
                            output.flush();
                        }
                    }
                    break;
                }
            } catch (InterruptedIOException exc) {
            } catch (IOException ex) {
                // A read returning end of stream, or a failed probe write, drops the link and its
                // node name from both vectors.
                Socket s = (Socket) sockets.remove(idx);
                try {
                    s.close();
                } catch (IOException exc) {
                }
                String nodeName = (String) nodeNames.remove(idx);
                Logger.log(1010, nodeName, 1);
                Logger.log("[BeaconReceiver] " + nodeName + " is removed from the link list", 1);
            }
        }
    }

}
