/*
 * Carries NetworkMessage requests between nodes over the socket streams of an Endpoint.
 * doSendMessage picks the target: a given remote environment, master or slave links for a
 * broadcast, or the first stream for a plain request. It encodes the message with convertToStream
 * and, for a synchronous send, waits on that stream's SecurityConnectionListener for the reply,
 * which convertFromStream's format mirrors on the other side. Incoming messages pass through
 * handleMessage, which stores the source stream in a thread-local so that broadcasts made while
 * processing hand it to endpoint.broadcast. Class loading requires security to be installed,
 * because the static initializer builds the data offered when links are opened.
 */
package jeus.security.impl.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import jeus.net.ConnectorException;
import jeus.net.Endpoint;
import jeus.net.SocketStream;
import jeus.security.base.AnonymousSubject;
import jeus.security.base.ClientService;
import jeus.security.base.CodeSubject;
import jeus.security.base.Domain;
import jeus.security.base.Environment;
import jeus.security.base.NetworkMessage;
import jeus.security.base.Service;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.resource.Password;
import jeus.security.resource.PrincipalImpl;
import jeus.security.resource.SystemPassword;
import jeus.security.spi.NetworkService;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.LoggerUtil;
import jeus.security.util.NetworkUtil;
import jeus.util.JeusPort;
import jeus.util.VirtualDNS;
import jeus.util.message.JeusMessage_Security;

public abstract class AbstractNetworkService extends NetworkService {

    /**
     * These are the connection kinds given to endpoint.broadcast: doSendMessage sends to master
     * links for broadcast type 1 and to slave links for type 2.
     */
    public static final int CONNECTION_MASTER = 0;
    public static final int CONNECTION_SLAVE = 1;
    public static final int CONNECTION_CLIENT = 2;

    // the socket stream which can be used for setting the broadcast type of
    // remote link in NetworkMessage from server.
    private static ThreadLocal currentLink = new ThreadLocal();
    /**
     * The endpoint must be set before doDestroy, doGetRemoteEnvironments or either doSendMessage
     * is called, since each of them dereferences it without a null check.
     */
    protected Endpoint endpoint = null;
    /**
     * This key used to get property value that determines the number of attempts to retry connecting.
     */
    public static final String RETRY_ATTEMPTS_PROPERTY_KEY = "retries";
    /**
     * the max number of connect retry for creating connection.
     */
    protected static int retries = 10;
    /**
     * Extra data handed to endpoint.getSocketStream: index 0 holds the global password and index 1
     * the local Environment, which the constructor also reads for the retry count.
     */
    protected static final Object[] connectPiggybackData = new Object[2];

    static {
        // A missing environment makes class initialization fail with a RuntimeException, so
        // SecurityInstaller must be set up before this class is first used.
        Environment localEnv = SecurityInstaller.getEnvironment();
        if (localEnv == null) {
            throw new RuntimeException("No Environment set - security is not installed");
        } else {
            connectPiggybackData[0] = SecurityInstaller.getGlobalPassword();
            connectPiggybackData[1] = localEnv;
        }

    }

    protected AbstractNetworkService() {
        // retries is static, so every new instance overwrites the shared value with the
        // environment's setting; the default of 10 holds only until the first instance is built.
        retries = ((Environment) connectPiggybackData[1]).getRetries();
    }

    protected void doDestroy() {
        endpoint.unexport();
    }

    /**
     * The result has one entry per socket stream, in the endpoint's order, and is empty when no
     * link exists. Every listener must be a SecurityConnectionListener or the cast fails.
     */
    protected Environment[] doGetRemoteEnvironments() {
        SocketStream[] sockStreams = endpoint.getSocketStreams();
        Environment[] result = new Environment[sockStreams.length];
        SocketStream sockStream = null;
        for (int i = 0; i < sockStreams.length; i++) {
            sockStream = sockStreams[i];
            result[i] = ((SecurityConnectionListener) sockStream.getListener()).getRemoteEnvironment();
        }
        return result;
    }

    /**
     * Get an associated connection from the aggregator.
     */
    private SocketStream getExistingLink(Environment env) throws ConnectorException {
        // A null environment gives null, which doSendMessage turns into a "link does not exist"
        // error. Otherwise the endpoint is asked for the stream to the environment's node, with
        // the shared retry count and piggyback data.
        if (env == null)
            return null;
        return endpoint.getSocketStream(env.getNodeInfo(), retries, connectPiggybackData, 0, 0);
    }

    /**
     * Any exception from processMessage is returned as the result instead of thrown.
     */
    public final Object handleMessage(NetworkMessage message, SocketStream source) {
        try {
            currentLink.set(source);
            return processMessage(message);
        } catch (Exception e) {
            return e;
        } finally {
            // Clearing in finally stops a reused thread from passing a stale source link to a
            // later broadcast made outside message handling.
            currentLink.set(null);
        }
    }

    protected final Object doSendMessage(NetworkMessage message, boolean broadcasted, Environment env)
            throws ServiceException, jeus.security.base.SecurityException {
        if (message == null)
            throw new ServiceException("Error sending message over network: the message is null");

        SocketStream[] streams = endpoint.getSocketStreams();
        // With no streams, a broadcast quietly sends nothing. A client gets one connect() attempt
        // and fails if still unlinked. A non-client falls through, and a plain request then fails
        // at the later stream check.
        if (streams.length == 0) {
            if (broadcasted)
                return null;

            // Permit the client-end try to connect its target server-end.
            if (SecurityInstaller.getEnvironment().client) {
                connect();
                streams = endpoint.getSocketStreams();
                if (streams.length == 0)
                    throw new ServiceException("Error sending message over network: no connections are established");
            }
        }

        Object result;

        // The source link is set only while handleMessage runs on this thread; sends made
        // elsewhere pass null to broadcast.
        SocketStream sourceLink = (SocketStream) currentLink.get();
        try {
            if (env != null) {
                // A send to a named environment uses that environment's link: it is synchronous or
                // asynchronous according to the broadcasted flag, and it returns null without
                // sending when the link is closed.
                SocketStream target = getExistingLink(env);
                if (target == null) {
                    throw new ServiceException("Error sending message over network: the targeted link does not exist");
                }
                if (!target.isClosed())
                    return sendRequest(target, message, broadcasted);
                else
                    return null;
            } else if (broadcasted) {
                // broadcast type 1: to master, 2: to slave
                if (message.getBroadcastType() == 1) {
                    // Type 1 is rewritten to 2 before encoding, so the next check also matches.
                    // Example: type 1 goes to master links marked 2 and then to slave links; type
                    // 2 goes to slave links only; any other type sends nothing. All return null.
                    message.setBroadcastType(2);
                    // This overload also sets the message's broadcasted flag to true before
                    // encoding it.
                    endpoint.broadcast(CONNECTION_MASTER, sourceLink, convertToStream(message, true));
                }
                if (message.getBroadcastType() == 2) {
                    endpoint.broadcast(CONNECTION_SLAVE, sourceLink, convertToStream(message, true));
                }
                return null;
            } else {
                // A plain request cannot come from the server-socket service; other services
                // always use only the first stream.
                if (this instanceof ServerSocketNetworkService) {
                    throw new ServiceException("Error sending message over network: the service is not allowed " +
                            "ServerSocketNetworkService");
                } else {
                    if (streams.length == 0) {
                        throw new ServiceException("Error sending message over network: no connections are established");
                    }
                    // A closed first link gives null instead of an error, so callers must allow a
                    // null reply.
                    if (streams[0].isClosed()) {
                        return null;
                    } else {
                        result = sendRequest(streams[0], message, false);
                    }
                }
            }

            return result;

        } catch (ServiceException se) {
            throw se;
        } catch (jeus.security.base.SecurityException sc) {
            throw sc;
        } catch (Exception e) {
            throw new ServiceException("Error sending message over network: unexpected exception occured", e);
        }
    }

    /**
     * Connects a client to its target node when no connection is established.
     * Does nothing by default.
     */
    protected void connect() {
    }

    /**
     * Writes a byte-length prefix and then the UTF-8 bytes, which convertFromStream reads back
     * with readInt and readFully. For example "é" is written as the int 2 followed by two bytes,
     * because the prefix counts bytes and not characters.
     */
    private static void writeUTF8(ObjectOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes("UTF-8");
        out.writeInt(b.length);
        out.write(b);
    }

    private Object sendRequest(SocketStream target, NetworkMessage message, boolean asyn) throws Exception {
        SecurityConnectionListener listener;
        listener = (SecurityConnectionListener) target.getListener();
        Object result = null;

        // Locking on the listener keeps concurrent senders on one link from interleaving their
        // write with another sender's wait for a reply.
        synchronized (listener) {
            if (!asyn) {
                listener.setWaitReply();
            }
            // add domain and public credential
            byte[] stream = convertToStream(message);
            target.write(stream);

            // An asynchronous send returns at once and never waits for a reply.
            if (asyn)
                return null;
            else
                result = listener.getReply(); // the next reply is the result of the message.
        }
        // An Exception received as the reply is thrown here, after the lock is released, so a
        // remote failure reaches the caller as an exception.
        if (result instanceof Exception) {
            throw ((Exception) result);
        } else {
            return result;
        }
    }

    // Subject types: 1 anonymous, 2 code, 3 username and password only, 4 serialized (any other subject,
    // such as one of the repository with its credential factories), 5 none; opcode -1 marks an exception
    public static byte[] convertToStream(Object message) throws IOException {
        // Layout: opcode byte, subject type byte, that type's fields, broadcasted flag, broadcast
        // type int, then the argument array. convertFromStream reads the same fields in the same
        // order, so the two must change together.
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bout);

        if (message instanceof NetworkMessage) {
            NetworkMessage networkmsg = (NetworkMessage) message;
            // write(int) keeps only the low-order byte of the opcode.
            out.write(networkmsg.getOpcode());

            // Security Write
            Subject subject = networkmsg.getSubject();
            if (subject == null) {
                out.writeByte(5);
            } else {
                String domain = subject.getDomainName();
                if (AnonymousSubject.isAnonymous(subject)) {
                    out.writeByte(1);
                    writeUTF8(out, domain);                                           // domain name
                } else if (CodeSubject.isCode(subject)) {
                    out.writeByte(2);
                    writeUTF8(out, domain);                                                  // domain name
                } else if (subject.getPublicCredentials().isEmpty() && subject.getCredentialFactories().isEmpty()
                        && subject.getPasswordObject() != null) {
                    // Type 3 is chosen only for a subject with a password object and no public
                    // credentials or credential factories. Such a subject is sent as domain,
                    // username, algorithm byte, password and flag instead of being serialized.
                    out.writeByte(3);
                    writeUTF8(out, domain);                                                  // domain name
                    String principal = subject.getPrincipal().getName();
                    Password passwordObj = subject.getPasswordObject();
                    String password = passwordObj.getPassword();
                    String algorithm = passwordObj.getAlgorithm();

                    writeUTF8(out, principal);                                                      // username
                    out.write(NetworkUtil.getAlgorithmType(algorithm));
                    writeUTF8(out, password);                                                       // password
                    // A true flag makes the receiver call SystemPassword.initialSystemPassword
                    // instead of adding the transmitted password as a credential.
                    if (SystemPassword.getSystemPassword().equals(password)) {
                        out.writeBoolean(true);                                                     // system password check
                    } else {
                        out.writeBoolean(false);                                                    // system password check
                    }
                } else {
                    out.writeByte(4);
                    byte[] subjectSer = null;
                    try {
                        // A serialization failure is only logged here; the null result then raises
                        // an IOException, so no message is sent without its subject.
                        subjectSer = subject.serialize();
                    } catch (Exception e) {
                        if (LoggerUtil.logger.isLoggable(JeusMessage_Security._24_LEVEL))
                            LoggerUtil.logger.log(JeusMessage_Security._24_LEVEL, JeusMessage_Security._24, e);
                    }

                    if (subjectSer != null) {
                        out.writeInt(subjectSer.length);
                        out.write(subjectSer);
                    } else {
                        throw new IOException("Error writing message: the subject could not be serialized");
                    }
                }
            }
            // This tail is written for every subject type, including type 5 with no subject.
            out.writeBoolean(networkmsg.isBroadcasted());
            out.writeInt(networkmsg.getBroadcastType());
            out.writeObject(networkmsg.getArguments());

        } else if (message instanceof Exception) {
            // An exception is encoded as opcode -1 followed by the object itself. A message that
            // is neither a NetworkMessage nor an Exception produces only the stream header.
            out.write(-1);
            out.writeObject(message);
        }
        out.flush();
        return bout.toByteArray();
    }


    /**
     * Same layout as the single-argument form, except that the given flag is first stored on the
     * message object itself, so the caller's message keeps the changed flag.
     */
    public static byte[] convertToStream(Object message, boolean broadcasted) throws IOException {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bout);
        if (message instanceof NetworkMessage) {
            NetworkMessage networkmsg = (NetworkMessage) message;
            networkmsg.setBroadcasted(broadcasted);
            out.write(networkmsg.getOpcode());

            // Security Write
            Subject subject = networkmsg.getSubject();
            if (subject == null) {
                out.writeByte(5);
            } else {
                String domain = subject.getDomainName();
                if (AnonymousSubject.isAnonymous(subject)) {
                    out.writeByte(1);
                    writeUTF8(out, domain);                                           // domain name
                } else if (CodeSubject.isCode(subject)) {
                    out.writeByte(2);
                    writeUTF8(out, domain);                                                  // domain name
                } else if (subject.getPublicCredentials().isEmpty() && subject.getCredentialFactories().isEmpty()
                        && subject.getPasswordObject() != null) {
                    out.writeByte(3);
                    writeUTF8(out, domain);                                                  // domain name
                    String principal = subject.getPrincipal().getName();
                    Password passwordObj = subject.getPasswordObject();
                    String password = passwordObj.getPassword();
                    String algorithm = passwordObj.getAlgorithm();

                    writeUTF8(out, principal);                                                      // username
                    out.write(NetworkUtil.getAlgorithmType(algorithm));
                    writeUTF8(out, password);                                                       // password
                    if (SystemPassword.getSystemPassword().equals(password)) {
                        out.writeBoolean(true);                                                     // system password check
                    } else {
                        out.writeBoolean(false);                                                    // system password check
                    }
                } else {                                                                             // serialized subject
                    out.writeByte(4);
                    byte[] subjectSer = null;
                    try {
                        subjectSer = subject.serialize();
                    } catch (Exception e) {
                        if (LoggerUtil.logger.isLoggable(JeusMessage_Security._24_LEVEL))
                            LoggerUtil.logger.log(JeusMessage_Security._24_LEVEL, JeusMessage_Security._24, e);
                    }

                    if (subjectSer != null) {
                        out.writeInt(subjectSer.length);
                        out.write(subjectSer);
                    } else {
                        throw new IOException("Error writing message: the subject could not be serialized");
                    }
                }
            }
            out.writeBoolean(networkmsg.isBroadcasted());
            out.writeInt(networkmsg.getBroadcastType());
            out.writeObject(networkmsg.getArguments());

        } else if (message instanceof Exception) {
            out.write(-1);
            out.writeObject(message);
        }
        out.flush();
        return bout.toByteArray();
    }


    /**
     * Opcode -1 returns the decoded exception object rather than throwing it, so callers must test
     * the result's type.
     */
    public static Object convertFromStream(byte[] bytes) throws IOException, ClassNotFoundException, Exception {
        ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
        ObjectInputStream in = new ObjectInputStream(bin);

        byte opcode = in.readByte();
        if (opcode == -1)
            return in.readObject();

        // Security Read
        byte subjectType = in.readByte();
        Subject subj = null;
        // Type 5 leaves the subject null.
        if (subjectType != 5) {
            if (subjectType == 1) {    // domain name.
                int size = in.readInt();
                byte[] domainName = new byte[size];
                in.readFully(domainName);
                // Anonymous and code subjects are rebuilt from the domain name by Domain lookups,
                // so only the name crosses the wire.
                subj = Domain.getAnonymousSubject(new String(domainName, "UTF-8"));
            } else if (subjectType == 2) {    // domain name.
                int size = in.readInt();
                byte[] domainName = new byte[size];
                in.readFully(domainName);
                subj = Domain.getCodeSubject(new String(domainName, "UTF-8"));
            } else { // user name subject and serialized subject.
                if (subjectType == 3) {     // domain name.
                    int size = in.readInt();
                    byte[] domainName = new byte[size];
                    in.readFully(domainName);

                    size = in.readInt();                             // username.
                    byte[] username = new byte[size];
                    in.readFully(username);

                    // The algorithm byte is mapped back to an algorithm name by
                    // NetworkUtil.getAlgorithmType, the inverse of the mapping used when writing.
                    byte algorithmType = in.readByte();
                    size = in.readInt();                             // password.
                    byte[] password = new byte[size];
                    in.readFully(password);
                    boolean systemPasswordFlag = in.readBoolean();  // system Password flag.

                    String passwordStr = new String(password, "UTF-8");
                    subj = new Subject(
                            new String(domainName, "UTF-8"),
                            new PrincipalImpl(new String(username, "UTF-8")));
                    // With the system password flag set, the transmitted password string is not
                    // added as a credential; initialSystemPassword sets up the subject instead.
                    if (systemPasswordFlag)
                        SystemPassword.initialSystemPassword(subj);
                    else
                        subj.getPrivateCredentials().add(new Password(NetworkUtil.getAlgorithmType(algorithmType), passwordStr));
                } else if (subjectType == 4) {
                    int size = in.readInt();
                    byte[] subject = new byte[size];
                    in.readFully(subject);
                    subj = Subject.deserialize(subject);
                } else {
                    // An unknown type byte, such as 7, fails with "invalid subject type :7".
                    throw new Exception("invalid subject type :" + Byte.toString(subjectType));
                }
            }
        }

        boolean broadcasted = in.readBoolean();
        int broadcastType = in.readInt();
        // The arguments must have been written as a Serializable array, or this cast throws a
        // ClassCastException.
        Serializable[] sers = (Serializable[]) in.readObject();

        return new NetworkMessage(
                opcode,
                subj,
                broadcasted,
                broadcastType
                , sers
        );
    }

    /**
     * Resolves a node name to a linked remote environment and sends synchronously to it. A name
     * without a colon is first mapped through VirtualDNS. "nodeA:1234" splits into host "nodeA"
     * and port 1234, while a name with no port uses JeusPort.JeusBase. A non-numeric port throws a
     * NumberFormatException, which is not caught here.
     */
    protected final Object doSendMessage(NetworkMessage message, String node0) throws ServiceException,
            jeus.security.base.SecurityException {

        Environment targetEnv = null;
        String realnode = node0;
        String node;
        int port;

        // find real hostname.
        if (realnode.indexOf(":") < 0) {
            // node has no port information
            realnode = VirtualDNS.getRealNodeName(node0);
        }

        // split node and port.
        int idx = realnode.indexOf(":");
        if (idx == -1) {                              // if no port specified set default value.
            node = realnode;
            port = JeusPort.JeusBase;
        } else {                                     // host and port.
            node = realnode.substring(0, idx);
            port = Integer.parseInt(realnode.substring(idx + 1));
        }

        // if envs are found with the targetNode name, set the targetEnv for internal connection.
        SocketStream[] streams = endpoint.getSocketStreams();
        SocketStream stream;
        // Only the remote's first host name and first base security port are compared, and the
        // first stream that matches wins.
        for (int i = 0; i < streams.length; i++) {
            stream = streams[i];
            Environment remoteEnv = ((SecurityConnectionListener) stream.getListener()).getRemoteEnvironment();
            // check only jeus.security port, not client ports.
            if (remoteEnv.hostNames[0].equals(node) && remoteEnv.remoteBaseSecurityPorts[0] == port) {
                targetEnv = remoteEnv;
                break;
            }
        }

        // Without a matching link the send fails here instead of opening a new connection.
        if (targetEnv == null) {
            throw new ServiceException("Error sending message over network: the targeted link(" + node0 + "[" + node + ":" + port + "]) does not exist");
        }
        return doSendMessage(message, false, targetEnv);

    }

    /**
     * Uses "localHostName:baseSecurityPort" of the departed environment as the cache key. Every
     * ClientService in the shared domain and in each registered domain drops that entry. An
     * exception inside one domain skips that domain's remaining services but does not stop the
     * loop over the other domains.
     */
    public void cleanup(Environment remoteEnv) {
        if (remoteEnv != null) {
            String node = remoteEnv.localHostName + ":" + remoteEnv.baseSecurityPort;
            Vector ds = new Vector();
            ds.add(Domain.SHARED_DOMAIN);
            ds.addAll(Domain.getDomains());
            Domain d;
            for (Iterator domains = ds.iterator(); domains.hasNext();) {
                try {
                    d = (Domain) domains.next();

                    Collection c = d.getServices();
                    Service s;
                    for (Iterator services = c.iterator(); services.hasNext();) {
                        s = (Service) services.next();
                        if (s instanceof ClientService) {
                            ClientService cs = (ClientService) s;
                            cs.removeCache(node);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
