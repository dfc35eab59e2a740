/*
 * Binds the settings of a TCP listener: two flags, a list of allowed server names, numeric sizes
 * and timeouts, a port, identifying strings, and nested SSL and thread-pool elements, all written
 * in propOrder sequence. Every scalar is boxed so that an omitted element stays null; the
 * primitive getters turn null into false or 0, and the isSet methods report whether the element
 * was present. String and nested-object properties return null when absent and have no unset
 * method, so they are cleared by passing null to their setters. The class has no default-filling
 * methods, so this code never writes those zeros or falses into a document.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcp-listenerType", propOrder = {
    "useNio",
    "serverAccessControl",
    "allowedServer",
    "backLog",
    "listenerId",
    "outputBufferSize",
    "port",
    "postdataReadTimeout",
    "scheme",
    "sslConfig",
    "threadPool",
    "dispatcherConfigClass"
})
public class TcpListenerType extends JeusBinding {

    // Null means the element was absent, and isUseNio reads that as false.
    @XmlElement(name = "use-nio")
    protected Boolean useNio;

    @XmlElement(name = "server-access-control")
    protected Boolean serverAccessControl;

    // A repeatable element held in a lazily created list; see getAllowedServer.
    @XmlElement(name = "allowed-server")
    protected List<String> allowedServer;

    @XmlElement(name = "back-log")
    protected Integer backLog;

    @XmlElement(name = "listener-id")
    protected String listenerId;

    @XmlElement(name = "output-buffer-size")
    protected Integer outputBufferSize;

    @XmlElement(name = "port")
    protected Integer port;

    @XmlElement(name = "postdata-read-timeout")
    protected Long postdataReadTimeout;

    @XmlElement(name = "scheme")
    protected String scheme;

    @XmlElement(name = "ssl-config")
    protected SslConfigType sslConfig;

    @XmlElement(name = "thread-pool")
    protected ThreadPoolType threadPool;

    @XmlElement(name = "dispatcher-config-class")
    protected String dispatcherConfigClass;

    public boolean isUseNio() {
        // An absent element reads as false, the same as an explicit false; isSetUseNio tells the
        // two apart.
        return (useNio == null) ? false : useNio;
    }

    public void setUseNio(boolean value) {
        this.useNio = value;
    }

    public boolean isSetUseNio() {
        return (this.useNio != null);
    }

    public void unsetUseNio() {
        this.useNio = null;
    }

    public boolean isServerAccessControl() {
        // Unboxes the flag, with false as the fallback for an omitted element.
        return (serverAccessControl == null) ? false : serverAccessControl;
    }

    public void setServerAccessControl(boolean value) {
        this.serverAccessControl = value;
    }

    public boolean isSetServerAccessControl() {
        return (this.serverAccessControl != null);
    }

    public void unsetServerAccessControl() {
        this.serverAccessControl = null;
    }

    public List<String> getAllowedServer() {
        // Creating the list on first access lets callers append names to the live list that is
        // returned; the same instance comes back until unsetAllowedServer drops it.
        if (allowedServer == null) {
            allowedServer = new ArrayList<String>();
        }
        return this.allowedServer;
    }

    public boolean isSetAllowedServer() {
        // An empty list counts as unset, so calling getAllowedServer alone does not make the
        // element look present.
        return ((this.allowedServer != null) && (!this.allowedServer.isEmpty()));
    }

    public void unsetAllowedServer() {
        this.allowedServer = null;
    }

    public int getBackLog() {
        // Returns 0 when back-log is absent; isSetBackLog tells that apart from an explicit 0.
        return (backLog == null) ? 0 : backLog;
    }

    public void setBackLog(int value) {
        this.backLog = value;
    }

    public boolean isSetBackLog() {
        return (this.backLog != null);
    }

    public void unsetBackLog() {
        this.backLog = null;
    }

    public String getListenerId() {
        return listenerId;
    }

    public void setListenerId(String value) {
        this.listenerId = value;
    }

    public boolean isSetListenerId() {
        return (this.listenerId != null);
    }

    public int getOutputBufferSize() {
        return (outputBufferSize == null) ? 0 : outputBufferSize;
    }

    public void setOutputBufferSize(int value) {
        this.outputBufferSize = value;
    }

    public boolean isSetOutputBufferSize() {
        return (this.outputBufferSize != null);
    }

    public void unsetOutputBufferSize() {
        this.outputBufferSize = null;
    }

    // There is no unset method for port, and setPort takes a primitive, so once a port is set no
    // public method here can clear it; an absent port reads as 0.
    public int getPort() {
        return (port == null) ? 0 : port;
    }

    public void setPort(int value) {
        this.port = value;
    }

    public boolean isSetPort() {
        return (this.port != null);
    }

    public long getPostdataReadTimeout() {
        // Unboxes the Long timeout, returning 0 for an absent element.
        return (postdataReadTimeout == null) ? 0L : postdataReadTimeout;
    }

    public void setPostdataReadTimeout(long value) {
        this.postdataReadTimeout = value;
    }

    public boolean isSetPostdataReadTimeout() {
        return (this.postdataReadTimeout != null);
    }

    public void unsetPostdataReadTimeout() {
        this.postdataReadTimeout = null;
    }

    public String getScheme() {
        // Returns the stored string unchanged, and null when absent; string properties get no
        // fallback value.
        return scheme;
    }

    public void setScheme(String value) {
        this.scheme = value;
    }

    public boolean isSetScheme() {
        return (this.scheme != null);
    }

    public SslConfigType getSslConfig() {
        // Returns the nested element object this listener holds, or null when absent; changes made
        // to the returned object therefore change this listener's configuration.
        return sslConfig;
    }

    public void setSslConfig(SslConfigType value) {
        this.sslConfig = value;
    }

    public boolean isSetSslConfig() {
        return (this.sslConfig != null);
    }

    public ThreadPoolType getThreadPool() {
        // Returns the nested thread-pool element or null; nothing here creates one on demand.
        return threadPool;
    }

    public void setThreadPool(ThreadPoolType value) {
        this.threadPool = value;
    }

    public boolean isSetThreadPool() {
        return (this.threadPool != null);
    }

    public String getDispatcherConfigClass() {
        return dispatcherConfigClass;
    }

    public void setDispatcherConfigClass(String value) {
        this.dispatcherConfigClass = value;
    }

    public boolean isSetDispatcherConfigClass() {
        return (this.dispatcherConfigClass != null);
    }
}
