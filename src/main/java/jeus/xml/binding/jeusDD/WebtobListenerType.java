/*
 * Binds a webtob-listener element: an id, connection and timeout settings, and a list of backup
 * entries that carry most of the same settings again. Numeric and boolean values sit in nullable
 * wrappers whose getters report 0, 0L or false when absent, with isSet and unset managing
 * presence; strings and the thread-pool child have no unset and are dropped by setting null. The
 * backup list is created on first access and edited in place.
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
@XmlType(name = "webtob-listenerType", propOrder = {
    "listenerId",
    "outputBufferSize",
    "port",
    "postdataReadTimeout",
    "scheme",
    "threadPool",
    "hthCount",
    "disablePipe",
    "webtobAddress",
    "webtobHome",
    "registrationId",
    "requestPrefetch",
    "webtobIpcbaseport",
    "readTimeout",
    "reconnectTimeout",
    "webtobBackup"
})
public class WebtobListenerType extends JeusBinding {

    // String id with no unset method; setting null removes listener-id from written output.
    @XmlElement(name = "listener-id")
    protected String listenerId;

    @XmlElement(name = "output-buffer-size")
    protected Integer outputBufferSize;

    // Integer port, unlike WebtobBackupType where port is a PortType child.
    @XmlElement(name = "port")
    protected Integer port;

    @XmlElement(name = "postdata-read-timeout")
    protected Long postdataReadTimeout;

    @XmlElement(name = "scheme")
    protected String scheme;

    @XmlElement(name = "thread-pool")
    protected ThreadPoolType threadPool;

    @XmlElement(name = "hth-count")
    protected Integer hthCount;

    @XmlElement(name = "disable-pipe")
    protected Boolean disablePipe;

    @XmlElement(name = "webtob-address")
    protected String webtobAddress;

    @XmlElement(name = "webtob-home")
    protected String webtobHome;

    @XmlElement(name = "registration-id")
    protected String registrationId;

    @XmlElement(name = "request-prefetch")
    protected Boolean requestPrefetch;

    @XmlElement(name = "webtob-ipcbaseport")
    protected Integer webtobIpcbaseport;

    @XmlElement(name = "read-timeout")
    protected Long readTimeout;

    @XmlElement(name = "reconnect-timeout")
    protected Long reconnectTimeout;

    // Backup entries share most settings with this listener but are bound as separate objects;
    // nothing here copies values between them.
    @XmlElement(name = "webtob-backup")
    protected List<WebtobBackupType> webtobBackup;

    public String getListenerId() {
        return listenerId;
    }

    public void setListenerId(String value) {
        this.listenerId = value;
    }

    public boolean isSetListenerId() {
        return (this.listenerId != null);
    }

    // Returns 0 when output-buffer-size is absent; isSetOutputBufferSize tells that from an
    // explicit 0.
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

    // An absent port reads as 0, so a caller that needs a real port checks isSetPort first.
    public int getPort() {
        return (port == null) ? 0 : port;
    }

    public void setPort(int value) {
        this.port = value;
    }

    // True after any setPort call, including setPort(0), since the value is boxed.
    public boolean isSetPort() {
        return (this.port != null);
    }

    public long getPostdataReadTimeout() {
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
        return scheme;
    }

    public void setScheme(String value) {
        this.scheme = value;
    }

    public boolean isSetScheme() {
        return (this.scheme != null);
    }

    // Returns the stored child, so edits through it apply to this listener; null when no
    // thread-pool element is present.
    public ThreadPoolType getThreadPool() {
        return threadPool;
    }

    public void setThreadPool(ThreadPoolType value) {
        this.threadPool = value;
    }

    public boolean isSetThreadPool() {
        return (this.threadPool != null);
    }

    public int getHthCount() {
        return (hthCount == null) ? 0 : hthCount;
    }

    public void setHthCount(int value) {
        this.hthCount = value;
    }

    public boolean isSetHthCount() {
        return (this.hthCount != null);
    }

    public void unsetHthCount() {
        this.hthCount = null;
    }

    public boolean isDisablePipe() {
        return (disablePipe == null) ? false : disablePipe;
    }

    public void setDisablePipe(boolean value) {
        this.disablePipe = value;
    }

    public boolean isSetDisablePipe() {
        return (this.disablePipe != null);
    }

    public void unsetDisablePipe() {
        this.disablePipe = null;
    }

    public String getWebtobAddress() {
        return webtobAddress;
    }

    public void setWebtobAddress(String value) {
        this.webtobAddress = value;
    }

    public boolean isSetWebtobAddress() {
        return (this.webtobAddress != null);
    }

    public String getWebtobHome() {
        return webtobHome;
    }

    public void setWebtobHome(String value) {
        this.webtobHome = value;
    }

    public boolean isSetWebtobHome() {
        return (this.webtobHome != null);
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String value) {
        this.registrationId = value;
    }

    public boolean isSetRegistrationId() {
        return (this.registrationId != null);
    }

    // Absent request-prefetch reads as false, the same as an explicit false.
    public boolean isRequestPrefetch() {
        return (requestPrefetch == null) ? false : requestPrefetch;
    }

    public void setRequestPrefetch(boolean value) {
        this.requestPrefetch = value;
    }

    public boolean isSetRequestPrefetch() {
        return (this.requestPrefetch != null);
    }

    public void unsetRequestPrefetch() {
        this.requestPrefetch = null;
    }

    // Same null-to-0 mapping as the port; isSetWebtobIpcbaseport separates an absent base port
    // from 0.
    public int getWebtobIpcbaseport() {
        return (webtobIpcbaseport == null) ? 0 : webtobIpcbaseport;
    }

    public void setWebtobIpcbaseport(int value) {
        this.webtobIpcbaseport = value;
    }

    public boolean isSetWebtobIpcbaseport() {
        return (this.webtobIpcbaseport != null);
    }

    // Clears the value so webtob-ipcbaseport is left out when written.
    public void unsetWebtobIpcbaseport() {
        this.webtobIpcbaseport = null;
    }

    // Timeouts are longs kept as Long so absence survives; both timeout getters report 0L when
    // absent.
    public long getReadTimeout() {
        return (readTimeout == null) ? 0L : readTimeout;
    }

    public void setReadTimeout(long value) {
        this.readTimeout = value;
    }

    public boolean isSetReadTimeout() {
        return (this.readTimeout != null);
    }

    public void unsetReadTimeout() {
        this.readTimeout = null;
    }

    public long getReconnectTimeout() {
        return (reconnectTimeout == null) ? 0L : reconnectTimeout;
    }

    public void setReconnectTimeout(long value) {
        this.reconnectTimeout = value;
    }

    public boolean isSetReconnectTimeout() {
        return (this.reconnectTimeout != null);
    }

    public void unsetReconnectTimeout() {
        this.reconnectTimeout = null;
    }

    // Creates and stores an empty list on first call, so it never returns null; the returned list
    // is the bound field, and each entry becomes one webtob-backup element in list order.
    public List<WebtobBackupType> getWebtobBackup() {
        if (webtobBackup == null) {
            webtobBackup = new ArrayList<WebtobBackupType>();
        }
        return this.webtobBackup;
    }

    // False for both a null and an empty list, so a list fetched through the getter but left empty
    // still counts as unset.
    public boolean isSetWebtobBackup() {
        return ((this.webtobBackup != null) && (!this.webtobBackup.isEmpty()));
    }

    // Drops the list reference; the next getWebtobBackup call creates a new empty list, and any
    // list obtained earlier is no longer attached.
    public void unsetWebtobBackup() {
        this.webtobBackup = null;
    }
}
