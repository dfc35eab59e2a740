/*
 * Builds a WebContainerDescriptor from the JAXB-bound web container configuration. It copies
 * monitoring, stdout/stderr redirection, shutdown timeout, security switch, session cluster and
 * logging, then converts each context group with its listeners, virtual hosts, encodings, JSP
 * options and response headers. Most numeric and boolean values pass to the descriptors as text
 * via String.valueOf. The String overload first loads the configuration file for the engine and
 * fills defaults. Only that overload then adds peer-to-peer session router settings taken from the
 * local node in the JEUS system descriptor.
 */
package jeus.servlet.deployment.descriptor.bind;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import jeus.descriptor.bind.JeusMainDescriptorJB;
import jeus.service.descriptor.WebMainDescriptorFile;
import jeus.servlet.common.WebContainerManager;
import jeus.servlet.connection.SSLSupport;
import jeus.servlet.deployment.StartingException;
import jeus.servlet.deployment.descriptor.ConnectionDescriptor;
import jeus.servlet.deployment.descriptor.ContainerMonitorDescriptor;
import jeus.servlet.deployment.descriptor.ContextGroupDescriptor;
import jeus.servlet.deployment.descriptor.DescriptorException;
import jeus.servlet.deployment.descriptor.P2PSessionServerDescriptor;
import jeus.servlet.deployment.descriptor.ResponseHeaderDescriptor;
import jeus.servlet.deployment.descriptor.SessionClusterDescriptor;
import jeus.servlet.deployment.descriptor.SessionServerDescriptor;
import jeus.servlet.deployment.descriptor.ThreadPoolDescriptor;
import jeus.servlet.deployment.descriptor.ThreadStateNotifyDescriptor;
import jeus.servlet.deployment.descriptor.VirtualHostDescriptor;
import jeus.servlet.deployment.descriptor.WebContainerDescriptor;
import jeus.servlet.property.PropertyUtil;
import jeus.servlet.property.WebProperties;
import jeus.tool.common.xml.XMLConverterException;
import jeus.util.JeusProperties;
import jeus.util.VirtualDNS;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_WebContainer0;
import jeus.util.properties.JeusNetPropertyValues;
import jeus.xml.binding.jeusDD.Ajp13ListenerType;
import jeus.xml.binding.jeusDD.BackupSessionRouterType;
import jeus.xml.binding.jeusDD.ContextGroupType;
import jeus.xml.binding.jeusDD.CustomHeaderType;
import jeus.xml.binding.jeusDD.EncodingSubType;
import jeus.xml.binding.jeusDD.EncodingType;
import jeus.xml.binding.jeusDD.FileDbType;
import jeus.xml.binding.jeusDD.HeaderFieldType;
import jeus.xml.binding.jeusDD.HttpListenerType;
import jeus.xml.binding.jeusDD.JeusNodeType;
import jeus.xml.binding.jeusDD.JeusSystem;
import jeus.xml.binding.jeusDD.JspEngineType;
import jeus.xml.binding.jeusDD.LoggingType;
import jeus.xml.binding.jeusDD.MonitoringType;
import jeus.xml.binding.jeusDD.PoolingType;
import jeus.xml.binding.jeusDD.ResponseHeaderType;
import jeus.xml.binding.jeusDD.SessionClusterType;
import jeus.xml.binding.jeusDD.SessionConfigType;
import jeus.xml.binding.jeusDD.SessionIdCookieType;
import jeus.xml.binding.jeusDD.SessionRouterConfigType;
import jeus.xml.binding.jeusDD.SessionRouterType;
import jeus.xml.binding.jeusDD.SessionServerType;
import jeus.xml.binding.jeusDD.SslConfigType;
import jeus.xml.binding.jeusDD.TcpListenerType;
import jeus.xml.binding.jeusDD.ThreadPoolType;
import jeus.xml.binding.jeusDD.ThreadStateNotifyType;
import jeus.xml.binding.jeusDD.TmaxListenerType;
import jeus.xml.binding.jeusDD.UdpListenerType;
import jeus.xml.binding.jeusDD.VirtualHostType;
import jeus.xml.binding.jeusDD.WebContainer;
import jeus.xml.binding.jeusDD.WebserverConnectionType;
import jeus.xml.binding.jeusDD.WebtobBackupType;
import jeus.xml.binding.jeusDD.WebtobListenerType;

/**
 * Convert {@code WebContainer} jaxb binding object to WebDescriptor
 * and form it to WebContainerDescriptor
 */
public class WebMainDescriptorJB extends WebContainerDescriptor implements Serializable, BindedDescriptor {
    /**
     * Shared by every conversion; used only in getContextGroup to log context groups that could
     * not be registered.
     */
    private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.servlet.deployment");

    /**
     * Container-level logging element, copied from the bound WebContainer by both
     * getWebMainDescriptor overloads; each context group keeps its own logging element separately.
     */
    private LoggingType logging;

    /**
     * {@code WebContainer} jaxb binding object this descriptor was built from
     */
    private WebContainer webMainElement;

    /**
     * Leaves webMainElement null, so getWebMainConfiguration returns null until a bound element is
     * supplied some other way.
     */
    public WebMainDescriptorJB() {
    }

    /**
     * Keeps the bound element so callers can reach the raw configuration through
     * getWebMainConfiguration after conversion.
     */
    public WebMainDescriptorJB(WebContainer w) {
        webMainElement = w;
    }

    public WebContainer getWebMainConfiguration() {
        return webMainElement;
    }

    public LoggingType getLogging() {
        return logging;
    }

    public void setLogging(LoggingType logging) {
        this.logging = logging;
    }

    /**
     * convert jaxb binding object to {@link WebContainerDescriptor}
     *
     * @param webMain jaxb binding object
     * @return WebContainerDescriptor - generated WebDescriptor
     * @throws StartingException - exception is occurred while generating WebDescriptor
     */
    public static WebContainerDescriptor getWebMainDescriptor(WebContainer webMain) throws StartingException {
        // Converts an already loaded binding; unlike the String overload it neither fills defaults
        // nor sets up peer-to-peer session routing.
        try {
            WebMainDescriptorJB desc = new WebMainDescriptorJB(webMain);
            // The monitor descriptor is created and attached even when the monitoring element is
            // absent; in that case it holds a null MonitoringType and no check periods.
            MonitoringType mon = webMain.getMonitoring();
            ContainerMonitorDescriptor monDesc = new ContainerMonitorDescriptor();
            monDesc.setMonType(mon);
            if (mon != null) {
                // The three periods are stored as text, for example a thread pool check period of
                // 30000 becomes "30000".
                monDesc.setThreadPoolCheckPeriod(String.valueOf(mon.getCheckThreadPool()));
                monDesc.setServletReloadCheckPeriod(String.valueOf(mon.getCheckClassReload()));
                monDesc.setSessionCheckPeriod(String.valueOf(mon.getCheckSession()));
            }
            desc.setContainerMonitorDescriptor(monDesc);

            // Booleans become "true" or "false" strings before they reach the descriptor.
            desc.setRedirectStdErr(String.valueOf(webMain.isRedirectStderr()));
            desc.setRedirectStdOut(String.valueOf(webMain.isRedirectStdout()));
            desc.setShutdownTimeout(String.valueOf(webMain.getShutdownTimeout()));
            desc.setSecuritySwitch(webMain.isSecuritySwitch());

            // Without a session-cluster element the distributed session descriptor is not set
            // here, so the base descriptor keeps whatever it had.
            SessionClusterType sc = webMain.getSessionCluster();
            if (sc != null) {
                desc.setDistributedSessionDescriptor(getSessionCluster(sc));
            }

            desc.setLogging(webMain.getLogging());

            // Runs after the container-wide settings; each converted group is registered on desc,
            // and a DescriptorException from any group aborts the whole conversion.
            getContextGroup(webMain, desc);

            return desc;
        } catch (DescriptorException e) {
            // The stack trace is printed before wrapping; the cause, when present, is passed on
            // instead of the DescriptorException itself so the StartingException carries the
            // underlying error.
            e.printStackTrace();
            throw new StartingException(e.getMessage(), e.getCause() == null ? e : e.getCause());
        } catch (IOException ioe) {
            // I/O failures are wrapped with their own message so callers only have to handle
            // StartingException.
            throw new StartingException(ioe.getMessage(), ioe);
        }
    }

    /**
     * Expects fullEngineName in the form nodeName + "_servlet_" + shortName, where nodeName is the
     * manager's node name.
     */
    public static WebContainerDescriptor getWebMainDescriptor(String fullEngineName) throws StartingException {
        try {
            String nodeName = WebContainerManager.NODE_NAME;
            // The prefix length is where the short name starts: with node name "node1",
            // "node1_servlet_" has length 14, so "node1_servlet_engine1" yields "engine1". A name
            // shorter than the prefix makes substring throw StringIndexOutOfBoundsException, which
            // neither catch clause handles.
            int pos = (new StringBuffer()).append(nodeName).append("_servlet_").toString().length();
            String shortEngineName = fullEngineName.substring(pos);

            String configDir = JeusProperties.JEUS_CONFIG_HOME;
            if (!configDir.endsWith(File.separator))
                configDir = (new StringBuffer()).append(configDir).append(File.separator).toString();
            configDir = (new StringBuffer()).append(configDir).append(nodeName).append(File.separator).append(fullEngineName)
                    .append(File.separator).toString();

            WebContainer webMain = null;

            // The descriptor file is looked up by the full engine name, not the short one.
            WebMainDescriptorFile descFile = new WebMainDescriptorFile(fullEngineName);
            try {
                webMain = (WebContainer) descFile.getConfigDescriptor(null);
                //If there is no selected properties, jeus default properties are added
                webMain.fillDefault();
            } catch (Exception e) {
                // Any failure while reading or defaulting the configuration is rewrapped with a
                // fixed message code and the original exception as cause.
                throw new XMLConverterException(JeusMessage_WebContainer0._1224, e);
            }

            // From here on the steps mirror the WebContainer overload, so a change to one
            // conversion path usually has to be repeated in the other.
            WebMainDescriptorJB desc = new WebMainDescriptorJB(webMain);
            MonitoringType mon = webMain.getMonitoring();
            ContainerMonitorDescriptor monDesc = new ContainerMonitorDescriptor();
            monDesc.setMonType(mon);
            if (mon != null) {
                monDesc.setThreadPoolCheckPeriod(String.valueOf(mon.getCheckThreadPool()));
                monDesc.setServletReloadCheckPeriod(String.valueOf(mon.getCheckClassReload()));
                monDesc.setSessionCheckPeriod(String.valueOf(mon.getCheckSession()));
            }
            desc.setContainerMonitorDescriptor(monDesc);

            desc.setRedirectStdErr(String.valueOf(webMain.isRedirectStderr()));
            desc.setRedirectStdOut(String.valueOf(webMain.isRedirectStdout()));
            desc.setShutdownTimeout(String.valueOf(webMain.getShutdownTimeout()));
            desc.setSecuritySwitch(webMain.isSecuritySwitch());

            SessionClusterType sc = webMain.getSessionCluster();
            if (sc != null) {
                desc.setDistributedSessionDescriptor(getSessionCluster(sc));
            }

            desc.setLogging(webMain.getLogging());

            getContextGroup(webMain, desc);

            // Needs both names because the session router entry may name the engine either way;
            // called last so a missing router leaves the rest of the descriptor intact.
            getP2PSession(desc, shortEngineName, fullEngineName);

            return desc;
        } catch (DescriptorException e) {
            // Same unwrapping of the cause as the other overload, but without printing the stack
            // trace.
            throw new StartingException(e.getMessage(), e.getCause() == null ? e : e.getCause());
        } catch (IOException ioe) {
            throw new StartingException(ioe.getMessage(), ioe);
        }
    }

    /**
     * convert session cluster jaxb binding object to {@link SessionClusterDescriptor}
     */
    private static SessionClusterDescriptor getSessionCluster(SessionClusterType sc) throws DescriptorException {
        // Routing and sharing flags are always copied; the session server part is optional.
        SessionClusterDescriptor scDesc = new SessionClusterDescriptor();
        scDesc.setSessionRouting(String.valueOf(sc.isSessionRouting()));
        scDesc.setSharedSession(String.valueOf(sc.isShared()));

        // Only when a session-server element exists does the cluster get a SessionServerDescriptor
        // with names and the two timeouts as text.
        SessionServerType ss = sc.getSessionServer();
        if (ss != null) {
            SessionServerDescriptor ssDesc = new SessionServerDescriptor();
            ssDesc.setServerName(ss.getServerName());
            ssDesc.setBackupServerName(ss.getBackupServerName());
            ssDesc.setConnectTimeout(String.valueOf(ss.getConnectTimeout()));
            ssDesc.setReadTimeout(String.valueOf(ss.getReadTimeout()));
            scDesc.setSessionServerDescriptor(ssDesc);
        }
        return scDesc;
    }

    /**
     * convert context group jaxb binding object to {@link ContextGroupDescriptor}
     */
    private static void getContextGroup(WebContainer webMain, WebMainDescriptorJB desc) throws DescriptorException {
        // The context group list is iterated without a null check, so the binding must provide a
        // list, possibly empty, in which case no groups are added.
        List list = webMain.getContextGroup();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ContextGroupType cg = (ContextGroupType) it.next();
            ContextGroupDescriptor cgd = new ContextGroupDescriptor();
            // Listener conversion runs first and can throw DescriptorException, for example for an
            // SSL listener without the https scheme, which stops processing of all remaining
            // groups.
            getWebServerConnection(cg, cgd);
            getVirtualHost(cg, cgd);
            getEncoding(cg, cgd);
            // A group-level session cluster is converted with the same helper as the
            // container-level one and stored on the group.
            SessionClusterType sc = cg.getSessionCluster();
            if (sc != null) {
                cgd.setDistributedSessionDescriptor(getSessionCluster(sc));
            }
            cgd.setGroupName(cg.getGroupName());
            getJspConfig(cg, cgd);
            cgd.setLogging(cg.getLogging());

            // Persistence, timeout and sharing are copied only when a session-config element
            // exists; the raw element is also kept on the group descriptor.
            SessionConfigType scon = cg.getSessionConfig();
            if (scon != null) {
                cgd.setPersistentSession(String.valueOf(scon.isPersistent()));
                cgd.setSessionTimeout(String.valueOf(scon.getTimeout()));
                cgd.setSharedSession(String.valueOf(scon.isShared()));
                cgd.setSessionConfigType(scon);
            }
            cgd.setPrintErrorToBrowser(String.valueOf(cg.isPrintErrorToBrowser()));
            getResponseHeader(cg, cgd);

            cgd.setProperties(cg.getProperties());

            try {
                // Registration is keyed by group name; a failure here is only logged, when the
                // level is enabled, and the loop continues with the next group, so the group is
                // dropped rather than the whole container.
                desc.addContextGroupDescriptor(cgd.getGroupName(), cgd);
            } catch (Exception e) {
                if (logger.isLoggable(JeusMessage_WebContainer0._1513_LEVEL))
                    logger.log(JeusMessage_WebContainer0._1513_LEVEL, JeusMessage_WebContainer0._1513,
                            cgd.getGroupName(), e);
            }
        }
    }

    /**
     * convert web server connection jaxb binding object and form {@link ConnectionDescriptor}
     */
    private static void getWebServerConnection(ContextGroupType cg, ContextGroupDescriptor cgDesc) throws DescriptorException {
        // The webserver-connection element is dereferenced without a check, so every context group
        // must have one.
        WebserverConnectionType wc = cg.getWebserverConnection();
        // A mixed list of listener elements; each is dispatched by its runtime type, and an
        // element matching none of the checked types produces no connection descriptor.
        List listeners = wc.getWebtobListenerOrHttpListenerOrTcpListener();

        Iterator it2 = listeners.iterator();
        while (it2.hasNext()) {
            Object o = it2.next();
            // A fresh descriptor per listener; it is registered on the group under its listener id
            // only at the end of the matching branch.
            ConnectionDescriptor cDesc = new ConnectionDescriptor();
            if (o instanceof Ajp13ListenerType) {
                Ajp13ListenerType listener = (Ajp13ListenerType) o;

                // Server access control is stored as text and the allowed server names are
                // appended in list order.
                cDesc.setAccessControl(String.valueOf(listener.isServerAccessControl()));
                List allowedServer = listener.getAllowedServer();
                if (allowedServer != null) {
                    Iterator it3 = allowedServer.iterator();
                    while (it3.hasNext()) {
                        cDesc.addAllowedServer((String) it3.next());
                    }
                }
                cDesc.setBacklog(String.valueOf(listener.getBackLog()));
                cDesc.setBusyNotifyPage(listener.getBusyNotifyPage());
                cDesc.setListenerId(listener.getListenerId());
                // The listener type string is set only for the nested Ajp13Listener class; another
                // Ajp13ListenerType subclass leaves it unset.
                if (o instanceof WebserverConnectionType.Ajp13Listener) {
                    cDesc.setListenerType("Ajp13Listener");
                }
                cDesc.setOutputBufferSize(String.valueOf(listener.getOutputBufferSize()));
                cDesc.setPort(String.valueOf(listener.getPort()));
                cDesc.setPostdataReadTimeout(String.valueOf(listener.getPostdataReadTimeout()));
                cDesc.setScheme(listener.getScheme());

                // The thread pool element is required in every listener branch; it is read without
                // a null check, unlike in getWebtobBackup.
                ThreadPoolType tpool = listener.getThreadPool();
                ThreadPoolDescriptor tpoolDesc = new ThreadPoolDescriptor();
                tpoolDesc.setThreadPoolType(tpool);
                // The pool's step value is stored as the changing rate; min, max, idle time and
                // queue limits are copied as text.
                tpoolDesc.setChangingRate(String.valueOf(tpool.getStep()));
                tpoolDesc.setMaxIdleTime(String.valueOf(tpool.getMaxIdleTime()));
                tpoolDesc.setMaxQueue(String.valueOf(tpool.getMaxQueue()));
                tpoolDesc.setMaxThreadNum(String.valueOf(tpool.getMax()));
                tpoolDesc.setMaxWaitQueue(String.valueOf(tpool.getMaxWaitQueue()));
                tpoolDesc.setMinThreadNum(String.valueOf(tpool.getMin()));
                // Thread state notification is optional; when present, its descriptor is attached
                // to the pool and also keeps the raw element.
                ThreadStateNotifyType tsn = tpool.getThreadStateNotify();
                if (tsn != null) {
                    ThreadStateNotifyDescriptor tsnDesc = new ThreadStateNotifyDescriptor();
                    tsnDesc.setEmailNotifierId(tsn.getNotifierId());
                    tsnDesc.setMaxThreadActiveTime(String.valueOf(tsn.getMaxThreadActiveTime()));
                    tsnDesc.setNotifySubject(tsn.getNotifySubject());
                    tsnDesc.setNotifyThreshold(String.valueOf(tsn.getNotifyThreshold()));
                    tsnDesc.setRestartSubject(tsn.getRestartSubject());
                    tsnDesc.setRestartThreshold(String.valueOf(tsn.getRestartThreshold()));

                    tpoolDesc.setThreadStateNotifyDescriptor(tsnDesc);
                    tsnDesc.setThreadThreadNotifyType(tsn);
                }

                cDesc.setThreadPoolDescriptor(tpoolDesc);
                cgDesc.addConnectionDescriptor(cDesc.getListenerId(), cDesc);
            } else if (o instanceof HttpListenerType) {
                HttpListenerType listener = (HttpListenerType) o;
                // HTTP listeners add read timeout and keep-alive settings on top of the fields
                // shared with the other socket listeners.
                cDesc.setAccessControl(String.valueOf(listener.isServerAccessControl()));
                List allowedServer = listener.getAllowedServer();
                if (allowedServer != null) {
                    Iterator it3 = allowedServer.iterator();
                    while (it3.hasNext()) {
                        cDesc.addAllowedServer((String) it3.next());
                    }
                }

                cDesc.setBacklog(String.valueOf(listener.getBackLog()));
                cDesc.setListenerId(listener.getListenerId());
                cDesc.setListenerType("HttpListener");
                cDesc.setOutputBufferSize(String.valueOf(listener.getOutputBufferSize()));
                cDesc.setPort(String.valueOf(listener.getPort()));
                cDesc.setReadTimeout(String.valueOf(listener.getReadTimeout()));
                cDesc.setPostdataReadTimeout(String.valueOf(listener.getPostdataReadTimeout()));
                cDesc.setScheme(listener.getScheme());

                // Keep-alive flag and request limit are passed without string conversion, unlike
                // most other values.
                cDesc.setIsKeepAlive(listener.isKeepAlive());
                cDesc.setMaxKeepAliveRequests(listener.getMaxKeepAliveRequest());

                ThreadPoolType tpool = listener.getThreadPool();
                ThreadPoolDescriptor tpoolDesc = new ThreadPoolDescriptor();
                cDesc.setReadTimeout(String.valueOf(listener.getReadTimeout()));
                tpoolDesc.setThreadPoolType(tpool);
                tpoolDesc.setChangingRate(String.valueOf(tpool.getStep()));
                tpoolDesc.setMaxIdleTime(String.valueOf(tpool.getMaxIdleTime()));
                tpoolDesc.setMaxQueue(String.valueOf(tpool.getMaxQueue()));
                tpoolDesc.setMaxThreadNum(String.valueOf(tpool.getMax()));
                tpoolDesc.setMaxWaitQueue(String.valueOf(tpool.getMaxWaitQueue()));
                tpoolDesc.setMinThreadNum(String.valueOf(tpool.getMin()));
                ThreadStateNotifyType tsn = tpool.getThreadStateNotify();
                if (tsn != null) {
                    ThreadStateNotifyDescriptor tsnDesc = new ThreadStateNotifyDescriptor();
                    tsnDesc.setEmailNotifierId(tsn.getNotifierId());
                    tsnDesc.setMaxThreadActiveTime(String.valueOf(tsn.getMaxThreadActiveTime()));
                    tsnDesc.setNotifySubject(tsn.getNotifySubject());
                    tsnDesc.setNotifyThreshold(String.valueOf(tsn.getNotifyThreshold()));
                    tsnDesc.setRestartSubject(tsn.getRestartSubject());
                    tsnDesc.setRestartThreshold(String.valueOf(tsn.getRestartThreshold()));

                    tpoolDesc.setThreadStateNotifyDescriptor(tsnDesc);
                    tsnDesc.setThreadThreadNotifyType(tsn);
                }

                cDesc.setThreadPoolDescriptor(tpoolDesc);

                // SSL settings are optional; when present they are validated and copied before the
                // listener is registered.
                SslConfigType sslConfigType = listener.getSslConfig();
                if (sslConfigType != null) {
                    // Secure mode is accepted only with scheme "https"; any other scheme throws,
                    // which aborts the conversion of every context group.
                    if (sslConfigType.isEnableSecure() && !listener.getScheme().equals("https")) {
                        throw new DescriptorException("Scheme must be https for SSL");
                    }
                    configSSL(sslConfigType, cDesc);
                }

                cgDesc.addConnectionDescriptor(cDesc.getListenerId(), cDesc);
            } else if (o instanceof TcpListenerType) {
                TcpListenerType listener = (TcpListenerType) o;
                // TCP listeners carry an NIO flag and a dispatcher configuration class; their SSL
                // settings are applied without the https scheme check used for HTTP.
                cDesc.setUseNIO(listener.isUseNio());
                cDesc.setAccessControl(String.valueOf(listener.isServerAccessControl()));
                List allowedServer = listener.getAllowedServer();
                if (allowedServer != null) {
                    Iterator it3 = allowedServer.iterator();
                    while (it3.hasNext()) {
                        cDesc.addAllowedServer((String) it3.next());
                    }
                }

                cDesc.setBacklog(String.valueOf(listener.getBackLog()));
                cDesc.setListenerId(listener.getListenerId());
                cDesc.setListenerType("TCPListener");
                cDesc.setOutputBufferSize(String.valueOf(listener.getOutputBufferSize()));
                cDesc.setPort(String.valueOf(listener.getPort()));
                cDesc.setPostdataReadTimeout(String.valueOf(listener.getPostdataReadTimeout()));
                cDesc.setScheme(listener.getScheme());

                SslConfigType sslConfigType = listener.getSslConfig();
                if (sslConfigType != null) {
                    configSSL(sslConfigType, cDesc);
                }
                ThreadPoolType tpool = listener.getThreadPool();
                ThreadPoolDescriptor tpoolDesc = new ThreadPoolDescriptor();
                tpoolDesc.setThreadPoolType(tpool);
                tpoolDesc.setChangingRate(String.valueOf(tpool.getStep()));
                tpoolDesc.setMaxIdleTime(String.valueOf(tpool.getMaxIdleTime()));
                tpoolDesc.setMaxQueue(String.valueOf(tpool.getMaxQueue()));
                tpoolDesc.setMaxThreadNum(String.valueOf(tpool.getMax()));
                tpoolDesc.setMaxWaitQueue(String.valueOf(tpool.getMaxWaitQueue()));
                tpoolDesc.setMinThreadNum(String.valueOf(tpool.getMin()));
                ThreadStateNotifyType tsn = tpool.getThreadStateNotify();
                if (tsn != null) {
                    ThreadStateNotifyDescriptor tsnDesc = new ThreadStateNotifyDescriptor();
                    tsnDesc.setEmailNotifierId(tsn.getNotifierId());
                    tsnDesc.setMaxThreadActiveTime(String.valueOf(tsn.getMaxThreadActiveTime()));
                    tsnDesc.setNotifySubject(tsn.getNotifySubject());
                    tsnDesc.setNotifyThreshold(String.valueOf(tsn.getNotifyThreshold()));
                    tsnDesc.setRestartSubject(tsn.getRestartSubject());
                    tsnDesc.setRestartThreshold(String.valueOf(tsn.getRestartThreshold()));

                    tpoolDesc.setThreadStateNotifyDescriptor(tsnDesc);
                    tsnDesc.setThreadThreadNotifyType(tsn);
                }

                cDesc.setThreadPoolDescriptor(tpoolDesc);

                cDesc.setDispatcherConfigClass(listener.getDispatcherConfigClass());

                cgDesc.addConnectionDescriptor(cDesc.getListenerId(), cDesc);
            } else if (o instanceof UdpListenerType) {
                // UDP listeners are the only kind here that also store an input buffer size.
                UdpListenerType listener = (UdpListenerType) o;
                cDesc.setAccessControl(String.valueOf(listener.isServerAccessControl()));
                List allowedServer = listener.getAllowedServer();
                if (allowedServer != null) {
                    Iterator it3 = allowedServer.iterator();
                    while (it3.hasNext()) {
                        cDesc.addAllowedServer((String) it3.next());
                    }
                }

                cDesc.setBacklog(String.valueOf(listener.getBackLog()));
                cDesc.setListenerId(listener.getListenerId());
                cDesc.setListenerType("UDPListener");
                cDesc.setInputBufferSize(String.valueOf(listener.getInputBufferSize()));
                cDesc.setOutputBufferSize(String.valueOf(listener.getOutputBufferSize()));
                cDesc.setPort(String.valueOf(listener.getPort()));
                cDesc.setPostdataReadTimeout(String.valueOf(listener.getPostdataReadTimeout()));
                cDesc.setScheme(listener.getScheme());

                ThreadPoolType tpool = listener.getThreadPool();
                ThreadPoolDescriptor tpoolDesc = new ThreadPoolDescriptor();
                tpoolDesc.setThreadPoolType(tpool);
                tpoolDesc.setChangingRate(String.valueOf(tpool.getStep()));
                tpoolDesc.setMaxIdleTime(String.valueOf(tpool.getMaxIdleTime()));
                tpoolDesc.setMaxQueue(String.valueOf(tpool.getMaxQueue()));
                tpoolDesc.setMaxThreadNum(String.valueOf(tpool.getMax()));
                tpoolDesc.setMaxWaitQueue(String.valueOf(tpool.getMaxWaitQueue()));
                tpoolDesc.setMinThreadNum(String.valueOf(tpool.getMin()));
                ThreadStateNotifyType tsn = tpool.getThreadStateNotify();
                if (tsn != null) {
                    ThreadStateNotifyDescriptor tsnDesc = new ThreadStateNotifyDescriptor();
                    tsnDesc.setEmailNotifierId(tsn.getNotifierId());
                    tsnDesc.setMaxThreadActiveTime(String.valueOf(tsn.getMaxThreadActiveTime()));
                    tsnDesc.setNotifySubject(tsn.getNotifySubject());
                    tsnDesc.setNotifyThreshold(String.valueOf(tsn.getNotifyThreshold()));
                    tsnDesc.setRestartSubject(tsn.getRestartSubject());
                    tsnDesc.setRestartThreshold(String.valueOf(tsn.getRestartThreshold()));

                    tpoolDesc.setThreadStateNotifyDescriptor(tsnDesc);
                    tsnDesc.setThreadThreadNotifyType(tsn);
                }

                cDesc.setThreadPoolDescriptor(tpoolDesc);

                cDesc.setDispatcherConfigClass(listener.getDispatcherConfigClass());

                cgDesc.addConnectionDescriptor(cDesc.getListenerId(), cDesc);
            } else if (o instanceof WebtobListenerType) {
                // WebtoB listeners have no access control list; they take pipe, address, home,
                // registration and IPC port settings instead, plus any backup servers.
                WebtobListenerType listener = (WebtobListenerType) o;
                cDesc.setListenerId(listener.getListenerId());
                cDesc.setListenerType("WebtobListener");
                cDesc.setOutputBufferSize(String.valueOf(listener.getOutputBufferSize()));
                cDesc.setPort(String.valueOf(listener.getPort()));
                cDesc.setPostdataReadTimeout(String.valueOf(listener.getPostdataReadTimeout()));
                cDesc.setScheme(listener.getScheme());

                ThreadPoolType tpool = listener.getThreadPool();
                ThreadPoolDescriptor tpoolDesc = new ThreadPoolDescriptor();
                tpoolDesc.setThreadPoolType(tpool);
                tpoolDesc.setChangingRate(String.valueOf(tpool.getStep()));
                tpoolDesc.setMaxIdleTime(String.valueOf(tpool.getMaxIdleTime()));
                tpoolDesc.setMaxQueue(String.valueOf(tpool.getMaxQueue()));
                tpoolDesc.setMaxThreadNum(String.valueOf(tpool.getMax()));
                tpoolDesc.setMaxWaitQueue(String.valueOf(tpool.getMaxWaitQueue()));
                tpoolDesc.setMinThreadNum(String.valueOf(tpool.getMin()));
                ThreadStateNotifyType tsn = tpool.getThreadStateNotify();
                if (tsn != null) {
                    ThreadStateNotifyDescriptor tsnDesc = new ThreadStateNotifyDescriptor();
                    tsnDesc.setEmailNotifierId(tsn.getNotifierId());
                    tsnDesc.setMaxThreadActiveTime(String.valueOf(tsn.getMaxThreadActiveTime()));
                    tsnDesc.setNotifySubject(tsn.getNotifySubject());
                    tsnDesc.setNotifyThreshold(String.valueOf(tsn.getNotifyThreshold()));
                    tsnDesc.setRestartSubject(tsn.getRestartSubject());
                    tsnDesc.setRestartThreshold(String.valueOf(tsn.getRestartThreshold()));

                    tpoolDesc.setThreadStateNotifyDescriptor(tsnDesc);
                    tsnDesc.setThreadThreadNotifyType(tsn);
                }

                cDesc.setThreadPoolDescriptor(tpoolDesc);

                // The hth count is stored as the connection port number.
                cDesc.setConnectionPortNum(String.valueOf(listener.getHthCount()));
                cDesc.setDisablePipe(String.valueOf(listener.isDisablePipe()));
                cDesc.setWebServerAddress(listener.getWebtobAddress());
                cDesc.setWebtobHome(listener.getWebtobHome());
                cDesc.setRegistrationId(listener.getRegistrationId());
                cDesc.setRequestPrefetch(listener.isRequestPrefetch());
                cDesc.setWebtobIpcbaseport(String.valueOf(listener.getWebtobIpcbaseport()));
                cDesc.setReadTimeout(String.valueOf(listener.getReadTimeout()));
                cDesc.setReconnectTimeout(String.valueOf(listener.getReconnectTimeout()));
                // Backups are attached to this descriptor before it is registered, so the group
                // sees the listener with its backup list already filled.
                getWebtobBackup(listener, cDesc);

                cgDesc.addConnectionDescriptor(cDesc.getListenerId(), cDesc);
            } else if (o instanceof TmaxListenerType) {
                // Tmax listeners have no scheme; backup server settings come either from separate
                // backup fields here or, for WebtoB, from backup elements.
                TmaxListenerType listener = (TmaxListenerType) o;
                cDesc.setListenerId(listener.getListenerId());
                cDesc.setListenerType("TmaxListener");
                cDesc.setOutputBufferSize(String.valueOf(listener.getOutputBufferSize()));
                cDesc.setPort(String.valueOf(listener.getPort()));
                cDesc.setPostdataReadTimeout(String.valueOf(listener.getPostdataReadTimeout()));

                // String.valueOf turns a null object into the string "null", so absent Tmax values
                // are stored as "null" rather than null.
                cDesc.setWebServerAddress(String.valueOf(listener.getTmaxAddress()));
                cDesc.setServerGroupName(String.valueOf(listener.getServerGroupName()));
                cDesc.setServerName(String.valueOf(listener.getServerName()));
                cDesc.setServerType(String.valueOf(listener.getServerType()));
                cDesc.setTmaxVersion(String.valueOf(listener.getTmaxVersion()));
                cDesc.setXAResourceClass(listener.getXaresourceClass());
                cDesc.setReconnectTimeout(String.valueOf(listener.getReconnectTimeout()));
                // The backup port and backup group name stored on the primary here are read back
                // below, so these setters must stay before the backup block.
                cDesc.setTmaxBackupAddress(String.valueOf(listener.getTmaxBackupAddress()));
                cDesc.setTmaxBackupPort(String.valueOf(listener.getTmaxBackupPort()));
                cDesc.setBackupServerGroupName(String.valueOf(listener.getBackupServerGroupName()));

                // The check relies on the conversion above: a missing address becomes "null", and
                // both that and an empty string mean no backup is created.
                String backupAddress = String.valueOf(listener.getTmaxBackupAddress());
                if (!backupAddress.equals("null") && !backupAddress.equals("")) {
                    // The backup descriptor shares the primary's listener id and type, and copies
                    // buffer size, post-data timeout and reconnect timeout from the listener.
                    ConnectionDescriptor backupConnDesc = new ConnectionDescriptor();
                    backupConnDesc.setListenerType("TmaxListener");
                    backupConnDesc.setListenerId(listener.getListenerId());
                    backupConnDesc.setWebServerAddress(backupAddress);
                    // The backup port is set only when explicitly configured; otherwise the backup
                    // descriptor has no port set here.
                    if (listener.isSetTmaxBackupPort()) {
                        backupConnDesc.setPort(String.valueOf(cDesc.getTmaxBackupPort()));
                    }

                    backupConnDesc.setOutputBufferSize(String.valueOf(listener.getOutputBufferSize()));
                    backupConnDesc.setPostdataReadTimeout(String.valueOf(listener.getPostdataReadTimeout()));
                    backupConnDesc.setReconnectTimeout(String.valueOf(listener.getReconnectTimeout()));

                    // The backup uses its own server group name when one is set, otherwise the
                    // primary's group name.
                    if (listener.isSetBackupServerGroupName()) {
                        backupConnDesc.setServerGroupName(String.valueOf(cDesc.getBackupServerGroupName()));
                    } else {
                        backupConnDesc.setServerGroupName(String.valueOf(cDesc.getServerGroupName()));
                    }

                    // Server name, type and version are taken from the primary descriptor, not
                    // from the listener element.
                    backupConnDesc.setServerName(String.valueOf(cDesc.getServerName()));
                    backupConnDesc.setServerType(String.valueOf(cDesc.getServerType()));
                    backupConnDesc.setTmaxVersion(String.valueOf(cDesc.getTmaxVersion()));
                    cDesc.addBackupServerDescriptor(backupConnDesc);
                }

                ThreadPoolType tpool = listener.getThreadPool();
                ThreadPoolDescriptor tpoolDesc = new ThreadPoolDescriptor();
                tpoolDesc.setThreadPoolType(tpool);
                tpoolDesc.setChangingRate(String.valueOf(tpool.getStep()));
                tpoolDesc.setMaxIdleTime(String.valueOf(tpool.getMaxIdleTime()));
                tpoolDesc.setMaxQueue(String.valueOf(tpool.getMaxQueue()));
                tpoolDesc.setMaxThreadNum(String.valueOf(tpool.getMax()));
                tpoolDesc.setMaxWaitQueue(String.valueOf(tpool.getMaxWaitQueue()));
                tpoolDesc.setMinThreadNum(String.valueOf(tpool.getMin()));
                ThreadStateNotifyType tsn = tpool.getThreadStateNotify();
                if (tsn != null) {
                    ThreadStateNotifyDescriptor tsnDesc = new ThreadStateNotifyDescriptor();
                    tsnDesc.setEmailNotifierId(tsn.getNotifierId());
                    tsnDesc.setMaxThreadActiveTime(String.valueOf(tsn.getMaxThreadActiveTime()));
                    tsnDesc.setNotifySubject(tsn.getNotifySubject());
                    tsnDesc.setNotifyThreshold(String.valueOf(tsn.getNotifyThreshold()));
                    tsnDesc.setRestartSubject(tsn.getRestartSubject());
                    tsnDesc.setRestartThreshold(String.valueOf(tsn.getRestartThreshold()));

                    tpoolDesc.setThreadStateNotifyDescriptor(tsnDesc);
                    tsnDesc.setThreadThreadNotifyType(tsn);
                }

                cDesc.setThreadPoolDescriptor(tpoolDesc);

                cDesc.setDispatcherConfigClass(listener.getDispatcherConfigClass());

                cgDesc.addConnectionDescriptor(cDesc.getListenerId(), cDesc);
            }
        }
    }

    /**
     * configure SSL configuration
     */
    private static void configSSL(SslConfigType sslConfig, ConnectionDescriptor cDesc) throws DescriptorException {
        // Flags, protocol and cipher suites are copied directly; each store setting is resolved
        // through SSLSupport.getSSLConfigValue.
        cDesc.setEnableSecure(sslConfig.isEnableSecure());
        cDesc.setClientAuth(sslConfig.isClientAuth());
        cDesc.setSslProtocol(sslConfig.getSslProtocol());
        cDesc.setCipherSuites(sslConfig.getCipherSuite());

        // Each call passes the configured value, a JEUS property name or null, and the matching
        // standard JSSE system property name; how the final value is chosen is decided inside
        // SSLSupport.
        cDesc.setKeyStoreFile(SSLSupport.getSSLConfigValue(sslConfig.getKeystoreFile(), "jeus.ssl.keystore",
                "javax.net.ssl.keyStore", 1));
        cDesc.setKeyStorePass(SSLSupport.getSSLConfigValue(sslConfig.getKeystorePass(), "jeus.ssl.keypass",
                "javax.net.ssl.keyStorePassword", 2));
        cDesc.setKeyStoreType(SSLSupport.getSSLConfigValue(sslConfig.getKeystoreType(), null,
                "javax.net.ssl.keyStoreType", 3));
        cDesc.setKeyManagementAlgorithm(SSLSupport.getSSLConfigValue(sslConfig.getKeyManagementAlgorithm(), null,
                "ssl.KeyManagerFactory.algorithm", 4));

        // Trust store settings follow the same pattern as the key store ones; type and algorithm
        // entries have no JEUS property name.
        cDesc.setTrustStoreFile(SSLSupport.getSSLConfigValue(sslConfig.getTruststoreFile(), "jeus.ssl.truststore",
                "javax.net.ssl.trustStore", 5));
        cDesc.setTrustStorePass(SSLSupport.getSSLConfigValue(sslConfig.getTruststorePass(), "jeus.ssl.trustpass",
                "javax.net.ssl.trustStorePassword", 6));
        cDesc.setTrustStoreType(SSLSupport.getSSLConfigValue(sslConfig.getTruststoreType(), null,
                "javax.net.ssl.trustStoreType", 7));
        cDesc.setTrustManagementAlgorithm(SSLSupport.getSSLConfigValue(sslConfig.getTrustManagementAlgorithm(), null,
                "ssl.TrustManagerFactory.algorithm", 8));
    }

    /**
     * convert webtob backup entries to backup {@link ConnectionDescriptor}s of the listener
     */
    private static void getWebtobBackup(WebtobListenerType webtob, ConnectionDescriptor cDesc) throws DescriptorException {
        // Each webtob-backup element becomes a separate WebtobListener descriptor appended, in
        // list order, to the primary's backup list.
        List list = webtob.getWebtobBackup();
        if (list != null) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                WebtobBackupType backup = (WebtobBackupType) it.next();
                // Backup descriptors get no listener id of their own; they are reached only
                // through the primary.
                ConnectionDescriptor bDesc = new ConnectionDescriptor();
                bDesc.setListenerType("WebtobListener");
                bDesc.setOutputBufferSize(String.valueOf(backup.getOutputBufferSize()));
                bDesc.setPort(String.valueOf(backup.getPort()));
                bDesc.setPostdataReadTimeout(String.valueOf(backup.getPostdataReadTimeout()));
                bDesc.setScheme(backup.getScheme());

                ThreadPoolType tpool = backup.getThreadPool();
                // Unlike the listener branches, a backup may omit its thread pool, in which case
                // no ThreadPoolDescriptor is attached.
                if (tpool != null) {
                    ThreadPoolDescriptor tpoolDesc = new ThreadPoolDescriptor();
                    tpoolDesc.setThreadPoolType(tpool);
                    tpoolDesc.setChangingRate(String.valueOf(tpool.getStep()));
                    tpoolDesc.setMaxIdleTime(String.valueOf(tpool.getMaxIdleTime()));
                    tpoolDesc.setMaxQueue(String.valueOf(tpool.getMaxQueue()));
                    tpoolDesc.setMaxThreadNum(String.valueOf(tpool.getMax()));
                    tpoolDesc.setMaxWaitQueue(String.valueOf(tpool.getMaxWaitQueue()));
                    tpoolDesc.setMinThreadNum(String.valueOf(tpool.getMin()));
                    ThreadStateNotifyType tsn = tpool.getThreadStateNotify();
                    // The notify descriptor is attached to the pool, but here the raw notify
                    // element is not stored on it.
                    if (tsn != null) {
                        ThreadStateNotifyDescriptor tsnDesc = new ThreadStateNotifyDescriptor();
                        tsnDesc.setEmailNotifierId(tsn.getNotifierId());
                        tsnDesc.setMaxThreadActiveTime(String.valueOf(tsn.getMaxThreadActiveTime()));
                        tsnDesc.setNotifySubject(tsn.getNotifySubject());
                        tsnDesc.setNotifyThreshold(String.valueOf(tsn.getNotifyThreshold()));
                        tsnDesc.setRestartSubject(tsn.getRestartSubject());
                        tsnDesc.setRestartThreshold(String.valueOf(tsn.getRestartThreshold()));

                        tpoolDesc.setThreadStateNotifyDescriptor(tsnDesc);
                    }
                    bDesc.setThreadPoolDescriptor(tpoolDesc);
                }
                // Connection count, pipe flag, address, home, registration id and timeouts mirror
                // the primary WebtoB listener fields.
                bDesc.setConnectionPortNum(String.valueOf(backup.getHthCount()));
                bDesc.setDisablePipe(String.valueOf(backup.isDisablePipe()));
                bDesc.setWebServerAddress(backup.getWebtobAddress());
                bDesc.setWebtobHome(backup.getWebtobHome());
                bDesc.setRegistrationId(backup.getRegistrationId());
                bDesc.setReadTimeout(String.valueOf(backup.getReadTimeout()));
                bDesc.setReconnectTimeout(String.valueOf(backup.getReconnectTimeout()));

                cDesc.addBackupServerDescriptor(bDesc);
            }
        }
    }

    /**
     * convert virtual host jaxb binding object to {@link VirtualHostDescriptor}
     */
    private static void getVirtualHost(ContextGroupType cg, ContextGroupDescriptor cgd) throws DescriptorException {
        // Each virtual host gets its name, properties and every host name from its host list, and
        // is appended to the group in list order.
        List l = cg.getVirtualHost();
        if (l != null) {
            Iterator it = l.iterator();
            while (it.hasNext()) {
                VirtualHostType vh = (VirtualHostType) it.next();
                VirtualHostDescriptor vhd = new VirtualHostDescriptor();
                vhd.setVirtualHostName(vh.getVirtualHostName());
                vhd.setProperties(vh.getProperties());
                List l2 = vh.getHostList();
                if (l2 != null) {
                    Iterator it2 = l2.iterator();
                    while (it2.hasNext()) {
                        vhd.addHostName((String) it2.next());
                    }
                }
                cgd.addVirtualHostDescriptor(vhd);
            }
        }
    }

    /**
     * convert encoding jaxb binding object and apply it to {@link ContextGroupDescriptor}
     *
     * @param cg  context group jaxb binding object
     * @param cgd context group descriptor
     */
    private static void getEncoding(ContextGroupType cg, ContextGroupDescriptor cgd) {
        // Post-data, request and response encodings are each optional; within one, default and
        // forced values are passed as given, possibly null.
        EncodingType e = cg.getEncoding();
        if (e != null) {
            EncodingSubType postdata = e.getPostdataEncoding();
            if (postdata != null) {
                cgd.setDefaultPostdataEncoding(postdata.getDefault());
                cgd.setForcedPostdataEncoding(postdata.getForced());
            }
            EncodingSubType request = e.getRequestEncoding();
            if (request != null) {
                cgd.setDefaultRequestEncoding(request.getDefault());
                cgd.setForcedRequestEncoding(request.getForced());
            }
            EncodingSubType response = e.getResponseEncoding();
            if (response != null) {
                cgd.setDefaultResponseEncoding(response.getDefault());
                cgd.setForcedResponseEncoding(response.getForced());
            }
        }
    }

    /**
     * convert jsp engine jaxb binding object and apply it to {@link ContextGroupDescriptor}
     */
    private static void getJspConfig(ContextGroupType cg, ContextGroupDescriptor cgd) {
        JspEngineType j = cg.getJspEngine();
        if (j != null) {
            // Hashtable rejects null values, so each string option is put only when present.
            Hashtable t = new Hashtable();
            String value = j.getCompileEncoding();
            if (value != null)
                t.put("CompileEncoding", value);
            value = j.getCompileOption();
            if (value != null)
                t.put("CompileOption", value);
            value = j.getCompileOutputDir();
            if (value != null)
                t.put("CompileOutputDir", value);
            value = j.getJavaCompiler();
            if (value != null)
                t.put("JavaCompiler", value);
            value = j.getJspWorkDir();
            if (value != null)
                t.put("JspWorkDir", value);
            // Boolean options are added only when explicitly set, so an unset flag is absent from
            // the table rather than stored as "false".
            if (j.isSetKeepGenerated()) {
                t.put("KeepGenerated", String.valueOf(j.isKeepGenerated()));
            }

            if (j.isSetCheckIncludedJspfile()) {
                t.put("CheckIncludedJspFile", String.valueOf(j.isCheckIncludedJspfile()));
            }
            // The group receives the table only when a jsp-engine element exists; otherwise no JSP
            // configuration is set here.
            cgd.setJspConfig(t);
        }
    }

    /**
     * convert response header and has it to {@link ResponseHeaderDescriptor}
     */
    private static void getResponseHeader(ContextGroupType cg, ContextGroupDescriptor cgd) throws DescriptorException {
        // Without a response-header element the group gets no ResponseHeaderDescriptor at all.
        ResponseHeaderType rh = cg.getResponseHeader();
        if (rh != null) {
            ResponseHeaderDescriptor d = new ResponseHeaderDescriptor();
            // Session id cookie settings are optional; max age and secure flag are stored as text.
            SessionIdCookieType sc = rh.getSessionIdCookie();
            if (sc != null) {
                d.setJsessionid(sc.getJsessionidName());
                d.setCookieDomain(sc.getDomain());
                d.setCookieMaxAge(String.valueOf(sc.getMaxAge()));
                d.setCookiePath(sc.getPath());
                d.setCookieSecure(String.valueOf(sc.isSecure()));
                d.setCookieVersion(sc.getVersion());
            }
            // Custom header fields are added as name/value pairs in list order.
            CustomHeaderType ch = rh.getCustomHeader();
            if (ch != null) {
                List l = ch.getHeaderField();
                if (l != null) {
                    Iterator it = l.iterator();
                    while (it.hasNext()) {
                        HeaderFieldType hf = (HeaderFieldType) it.next();
                        d.addCustomHeaderField(hf.getFieldName(), hf.getFieldValue());
                    }
                }
            }
            cgd.setResponseHeaderDescriptor(d);
        }
    }

    /**
     * Any missing piece along the way returns silently and leaves the container without a
     * peer-to-peer session descriptor.
     */
    private static void getP2PSession(WebContainerDescriptor wcDesc, String myEngineName, String longEngineName)
            throws IOException {
        // The local node is the first node whose name equals VirtualDNS.LOCAL_VIRTUALNAME.
        JeusSystem jeusSystem = JeusMainDescriptorJB.getJeusMainDescriptor();
        List nodeList = jeusSystem.getNode();
        JeusNodeType myNode = null;
        for (int i = 0; i < nodeList.size(); i++) {
            JeusNodeType oneNode = (JeusNodeType) nodeList.get(i);
            String nodeName = oneNode.getName();

            if (nodeName.equals(VirtualDNS.LOCAL_VIRTUALNAME)) {
                myNode = oneNode;
                break;
            }
        }

        if (myNode == null)
            return;

        SessionRouterConfigType sessionRouterConfig = myNode.getSessionRouterConfig();
        if (sessionRouterConfig == null)
            return;

        List sessionRouters = sessionRouterConfig.getSessionRouter();
        SessionRouterType mySrouter = null;
        // The router is the first one whose servlet engine name matches either the short or the
        // full engine name; routers without an engine name are skipped.
        for (int i = 0; i < sessionRouters.size(); i++) {
            SessionRouterType srouter = (SessionRouterType) sessionRouters.get(i);
            String ename = srouter.getServletEngineName();
            if (ename != null && (myEngineName.equals(ename) || longEngineName.equals(ename))) {
                mySrouter = srouter;
                break;
            }
        }

        if (mySrouter == null)
            return;

        P2PSessionServerDescriptor desc = new P2PSessionServerDescriptor();

        // The router-config default file DB is set first and replaced only when the matched router
        // defines its own.
        FileDbType fileDB = sessionRouterConfig.getDefaultFileDb();
        desc.setFileDB(fileDB);

        fileDB = mySrouter.getFileDb();
        if (fileDB != null) {
            desc.setFileDB(fileDB);
        }

        // session local - backup connection config
        desc.setConnectTimeout((int) sessionRouterConfig.getConnectTimeout());
        desc.setReadTimeout((int) sessionRouterConfig.getReadTimeout());
        desc.setUseNio(sessionRouterConfig.isUseNio());
        desc.setConnectTimeout((int) sessionRouterConfig.getConnectTimeout());
        desc.setReadTimeout((int) sessionRouterConfig.getReadTimeout());

        // Pool minimum, maximum and period are copied only when the router config has a thread
        // pool element.
        PoolingType threadPoolDesc = sessionRouterConfig.getThreadPool();
        if (threadPoolDesc != null) {
            desc.setPoolMin(threadPoolDesc.getMin());
            desc.setPoolMax(threadPoolDesc.getMax());
            desc.setPoolPeriod(threadPoolDesc.getPeriod());
        }

        WebProperties props = PropertyUtil.getContextGroupProperties();
        // Session sync comes from context group properties, and the node name from the local host
        // name, not from the bound node entry.
        desc.setSessionSync(props.SESSIONROUTER_SESSIONSYNC.value);
        desc.setNodeName(JeusNetPropertyValues.LOCAL_HOSTNAME);
        desc.setBackupTrigger(sessionRouterConfig.getBackupTrigger());
        desc.setBackupCheckTo(sessionRouterConfig.getCheckTo());
        desc.setCheckLevel(sessionRouterConfig.getCheckLevel());

        // Without a backup-session-router element no backup name is set.
        BackupSessionRouterType backup = mySrouter.getBackupSessionRouter();
        if (backup != null) {
            String backupNode = backup.getNodeName();

            String backupEngine = backup.getServletEngineName();
            // The real node name is expected as host:port; the text after the last colon is parsed
            // as the manager base port.
            String backupHost = VirtualDNS.getRealNodeName(backupNode);
            int index = backupHost.lastIndexOf(":");

            // For "hostA:9000" the index is 5 and the parsed port is 9000; text after the last
            // colon that is not a number makes parseInt throw NumberFormatException, which
            // getWebMainDescriptor does not catch.
            int managerBasePort = Integer.parseInt(backupHost.substring(index + 1));
            int baseport = backup.getContainerBasePort();
            // A container base port of zero or less falls back to the manager port parsed above.
            if (baseport <= 0)
                baseport = managerBasePort;

            // The prefix keeps the colon, so "hostA:9000" with a container base port of 9100
            // becomes "hostA:9100", and with 0 stays "hostA:9000".
            String backupNodeName = backupHost.substring(0, index + 1);
            backupHost = (new StringBuffer()).append(backupNodeName).append(baseport).toString();

            desc.setBackupName(backupEngine, backupHost);
        }

        // The descriptor is attached only after every lookup succeeded, so callers see either a
        // complete P2P descriptor or none.
        wcDesc.setP2PSessionServerDescriptor(desc);
    }
}
