/*
 * Binds an AJP13 listener's settings, from port and buffer sizes to server access control and a
 * thread pool. JAXB fills the fields directly, in propOrder sequence. Numeric and boolean fields
 * are wrappers, so an absent element stays null. Getters turn null into 0 or false, isSet methods
 * report presence, and unset methods return a field to absent. The allowed-server list is created
 * lazily and handed out live.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

/**
 * JAXB expects every bound field to be named in propOrder, and this list also sets the order in
 * which the elements are written.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ajp13-listenerType", propOrder = {
    "listenerId",
    "port",
    "scheme",
    "outputBufferSize",
    "postdataReadTimeout",
    "backLog",
    "busyNotifyPage",
    "serverAccessControl",
    "allowedServer",
    "threadPool"
})
public class Ajp13ListenerType extends JeusBinding {

    @XmlElement(name = "listener-id")
    protected String listenerId;

    // Integer rather than int, so an omitted port stays null instead of being stored as 0.
    @XmlElement(name = "port")
    protected Integer port;

    @XmlElement(name = "scheme")
    protected String scheme;

    @XmlElement(name = "output-buffer-size")
    protected Integer outputBufferSize;

    @XmlElement(name = "postdata-read-timeout")
    protected Integer postdataReadTimeout;

    @XmlElement(name = "back-log")
    protected Integer backLog;

    @XmlElement(name = "busy-notify-page")
    protected String busyNotifyPage;

    @XmlElement(name = "server-access-control")
    protected Boolean serverAccessControl;

    @XmlElement(name = "allowed-server")
    protected List<String> allowedServer;

    @XmlElement(name = "thread-pool")
    protected ThreadPoolType threadPool;

    public String getListenerId() {
        return listenerId;
    }

    public void setListenerId(String value) {
        this.listenerId = value;
    }

    public boolean isSetListenerId() {
        return (this.listenerId != null);
    }

    public int getPort() {
        // Returns 0 when unset, and 0 is also a value a caller could set, so isSetPort is the only
        // way to distinguish them.
        return (port == null) ? 0 : port;
    }

    // The int argument autoboxes, so any call marks the port as set, even with 0; only unsetPort
    // clears it.
    public void setPort(int value) {
        this.port = value;
    }

    public boolean isSetPort() {
        return (this.port != null);
    }

    public void unsetPort() {
        this.port = null;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String value) {
        this.scheme = value;
    }

    public boolean isSetScheme() {
        return (this.scheme != null);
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

    public int getPostdataReadTimeout() {
        return (postdataReadTimeout == null) ? 0 : postdataReadTimeout;
    }

    public void setPostdataReadTimeout(int value) {
        this.postdataReadTimeout = value;
    }

    public boolean isSetPostdataReadTimeout() {
        return (this.postdataReadTimeout != null);
    }

    public void unsetPostdataReadTimeout() {
        this.postdataReadTimeout = null;
    }

    public int getBackLog() {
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

    public String getBusyNotifyPage() {
        return busyNotifyPage;
    }

    public void setBusyNotifyPage(String value) {
        this.busyNotifyPage = value;
    }

    public boolean isSetBusyNotifyPage() {
        return (this.busyNotifyPage != null);
    }

    public boolean isServerAccessControl() {
        // An absent element reads as false, the same as an explicit false;
        // isSetServerAccessControl separates the two.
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
        // Lazily creates the list and returns the same live instance on every later call; there is
        // no setter, so allowed servers are recorded by adding to it.
        if (allowedServer == null) {
            allowedServer = new ArrayList<String>();
        }
        return this.allowedServer;
    }

    public boolean isSetAllowedServer() {
        // Empty counts as unset, so getAllowedServer followed by no adds leaves the element out
        // when written.
        return ((this.allowedServer != null) && (!this.allowedServer.isEmpty()));
    }

    // Drops the list entirely; the next getAllowedServer call starts a fresh empty one.
    public void unsetAllowedServer() {
        this.allowedServer = null;
    }

    public ThreadPoolType getThreadPool() {
        // Returns the nested object itself, not a copy, so changes to it change this listener's
        // configuration.
        return threadPool;
    }

    public void setThreadPool(ThreadPoolType value) {
        this.threadPool = value;
    }

    public boolean isSetThreadPool() {
        return (this.threadPool != null);
    }
}
