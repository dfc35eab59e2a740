package jeus.security.impl.network;

import java.net.SocketException;
import java.util.List;

import jeus.net.ConnectionListenerSupport;
import jeus.net.SocketStream;
import jeus.security.base.Domain;
import jeus.security.base.Environment;
import jeus.security.base.NetworkMessage;
import jeus.security.spi.SecurityInstaller;
import jeus.util.WaitTimeoutException;

/**
 * The listener of a security network connection. Each end sends its global password and
 * environment when the connection is made, so each end knows the environment of the other.
 * Requests that arrive are processed by the network service and answered; a reply that arrives
 * is handed to the thread waiting for it (one request at a time per connection).
 */
public abstract class SecurityConnectionListener extends ConnectionListenerSupport {
    /** How long a request waits for its reply, in milliseconds (jeus.security.replytimeout). */
    private static final long REPLY_TIMEOUT = Long.getLong("jeus.security.replytimeout", 60000L).longValue();

    private static final Object NO_REPLY = new Object();

    private Environment remoteEnvironment;

    private Object reply = NO_REPLY;

    /** Replies still to come for requests that stopped waiting; they are dropped on arrival. */
    private int staleReplies;

    /** The network service that processes requests; null: the one of the shared domain. */
    protected AbstractNetworkService service;

    protected SecurityConnectionListener(AbstractNetworkService service) {
        this.service = service;
    }

    public Environment getRemoteEnvironment() {
        return remoteEnvironment;
    }

    private void takeEnvironment(Object piggybackedData) {
        if (piggybackedData instanceof Object[]) {
            Object[] data = (Object[]) piggybackedData;
            if (data.length > 1 && data[1] instanceof Environment) {
                remoteEnvironment = (Environment) data[1];
            }
        }
    }

    private static Object[] localPiggybackData() {
        return new Object[]{SecurityInstaller.getGlobalPassword(), SecurityInstaller.getEnvironment()};
    }

    public void connectionConnected(SocketStream sockStream) throws SocketException {
    }

    public void connectionAccepted(SocketStream sockStream, int connectionType, Object piggybackedData) throws Exception {
        takeEnvironment(piggybackedData);
    }

    /** Takes the environment the other end sent and answers with the local one. */
    public Object getPiggybackData(int msgType, SocketStream sockStream, Object piggybackedData) {
        takeEnvironment(piggybackedData);
        return localPiggybackData();
    }

    /** Must come before the request is written, so a fast reply is not missed. */
    public synchronized void setWaitReply() {
        reply = NO_REPLY;
    }

    public Object getReply() throws WaitTimeoutException {
        long end = System.currentTimeMillis() + REPLY_TIMEOUT;
        synchronized (this) {
            while (reply == NO_REPLY) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    staleReplies++;
                    throw new WaitTimeoutException("no reply from the security server within " + REPLY_TIMEOUT + " ms");
                }
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    staleReplies++;
                    throw new WaitTimeoutException("interrupted while waiting for the reply of the security server");
                }
            }
            Object result = reply;
            reply = NO_REPLY;
            return result;
        }
    }

    private synchronized void putReply(Object o) {
        if (staleReplies > 0) {
            staleReplies--;
            return;
        }
        reply = o;
        notifyAll();
    }

    private static boolean isReply(Object message) {
        if (!(message instanceof NetworkMessage)) {
            return true;
        }
        int opcode = ((NetworkMessage) message).getOpcode();
        return opcode == 0 || opcode == 64 || opcode == 65;
    }

    protected AbstractNetworkService getService() {
        if (service != null) {
            return service;
        }
        List list = Domain.SHARED_DOMAIN.getServices(AbstractNetworkService.class);
        return list.isEmpty() ? null : (AbstractNetworkService) list.get(0);
    }

    /**
     * A reply goes to the waiting request; a request is processed and answered.
     */
    public void receiveMessage(Object msg, final SocketStream sockStream, Object controlInfo) throws Exception {
        final Object message = msg instanceof byte[] ? AbstractNetworkService.convertFromStream((byte[]) msg) : msg;
        if (isReply(message)) {
            putReply(message);
            return;
        }
        Runnable task = new Runnable() {
            public void run() {
                NetworkMessage request = (NetworkMessage) message;
                AbstractNetworkService s = getService();
                Object result = s == null ? new Exception("no security network service is installed")
                        : s.handleMessage(request, sockStream);
                if (request.isBroadcasted()) {
                    return;
                }
                try {
                    sockStream.write(AbstractNetworkService.convertToStream(result));
                } catch (Exception e) {
                    sockStream.destroy();
                }
            }
        };
        execute(task);
    }

    /** Runs the processing of a request. */
    protected abstract void execute(Runnable task);

    public void connectionClosed(Exception exception, SocketStream socketStream) {
        synchronized (this) {
            staleReplies = 0;
        }
        putReply(exception == null ? new java.io.IOException("the security connection is closed") : exception);
    }
}
