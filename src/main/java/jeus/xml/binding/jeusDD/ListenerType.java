/*
 * Binds one listener's settings: a name, socket and thread counts, three timeouts, a port and an
 * address, selector options, and nested SSL and thread pool elements. Each numeric field is a
 * nullable wrapper so that an absent element stays distinct from zero. Its getter returns a
 * primitive with 0 for absent, and its isSet and unset methods expose and clear that state. The
 * Boolean and object fields keep null for absent and have no unset method, so callers clear them
 * by passing null to the setter.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

/**
 * JAXB writes the elements in this order on output, so reordering this list changes the order of
 * elements in written documents.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "listenerType", propOrder = {
    "name",
    "backlog",
    "reservedThreadNum",
    "readTimeout",
    "selectTimeout",
    "keepAliveTimeout",
    "listenPort",
    "listenAddress",
    "selectors",
    "useDualSelector",
    "useNio",
    "ssl",
    "threadPool"
})
public class ListenerType extends JeusBinding {

    @XmlElement(name = "name")
    protected String name;

    // Null means the backlog element is absent; getBacklog shows how that case reads.
    @XmlElement(name = "backlog")
    protected Integer backlog;

    @XmlElement(name = "reserved-thread-num")
    protected Integer reservedThreadNum;

    @XmlElement(name = "read-timeout")
    protected Long readTimeout;

    @XmlElement(name = "select-timeout")
    protected Long selectTimeout;

    @XmlElement(name = "keep-alive-timeout")
    protected Long keepAliveTimeout;

    @XmlElement(name = "listen-port")
    protected Integer listenPort;

    @XmlElement(name = "listen-address")
    protected String listenAddress;

    @XmlElement(name = "selectors")
    protected Integer selectors;

    @XmlElement(name = "use-dual-selector")
    protected Boolean useDualSelector;

    @XmlElement(name = "use-nio")
    protected Boolean useNio;

    @XmlElement(name = "ssl")
    protected ServerSslType ssl;

    @XmlElement(name = "thread-pool")
    protected PoolingType threadPool;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }

    // Unboxes the field but maps null to 0, so an absent element and an explicit 0 both read 0.
    // For example, on a fresh object this returns 0 and isSetBacklog returns false, while after
    // setBacklog(0) it still returns 0 but isSetBacklog returns true.
    public int getBacklog() {
        return (backlog == null) ? 0 : backlog;
    }

    // Autoboxes the primitive, so once this is called the field can only be cleared again through
    // unsetBacklog.
    public void setBacklog(int value) {
        this.backlog = value;
    }

    public boolean isSetBacklog() {
        return (this.backlog != null);
    }

    public void unsetBacklog() {
        this.backlog = null;
    }

    public int getReservedThreadNum() {
        return (reservedThreadNum == null) ? 0 : reservedThreadNum;
    }

    public void setReservedThreadNum(int value) {
        this.reservedThreadNum = value;
    }

    public boolean isSetReservedThreadNum() {
        return (this.reservedThreadNum != null);
    }

    public void unsetReservedThreadNum() {
        this.reservedThreadNum = null;
    }

    // Follows the same null-to-zero rule as getBacklog, using 0L as the long default; callers that
    // treat 0 as a real timeout must check isSetReadTimeout first.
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

    public long getSelectTimeout() {
        return (selectTimeout == null) ? 0L : selectTimeout;
    }

    public void setSelectTimeout(long value) {
        this.selectTimeout = value;
    }

    public boolean isSetSelectTimeout() {
        return (this.selectTimeout != null);
    }

    public void unsetSelectTimeout() {
        this.selectTimeout = null;
    }

    public long getKeepAliveTimeout() {
        return (keepAliveTimeout == null) ? 0L : keepAliveTimeout;
    }

    public void setKeepAliveTimeout(long value) {
        this.keepAliveTimeout = value;
    }

    public boolean isSetKeepAliveTimeout() {
        return (this.keepAliveTimeout != null);
    }

    public void unsetKeepAliveTimeout() {
        this.keepAliveTimeout = null;
    }

    // Returns 0 when no port element was read; isSetListenPort separates that case from a
    // configured port 0.
    public int getListenPort() {
        return (listenPort == null) ? 0 : listenPort;
    }

    public void setListenPort(int value) {
        this.listenPort = value;
    }

    public boolean isSetListenPort() {
        return (this.listenPort != null);
    }

    public void unsetListenPort() {
        this.listenPort = null;
    }

    public String getListenAddress() {
        return listenAddress;
    }

    public void setListenAddress(String value) {
        this.listenAddress = value;
    }

    public boolean isSetListenAddress() {
        return (this.listenAddress != null);
    }

    public int getSelectors() {
        return (selectors == null) ? 0 : selectors;
    }

    public void setSelectors(int value) {
        this.selectors = value;
    }

    public boolean isSetSelectors() {
        return (this.selectors != null);
    }

    public void unsetSelectors() {
        this.selectors = null;
    }

    // Returns the wrapper itself, so null means absent; unboxing it straight into a boolean would
    // throw NullPointerException.
    public Boolean getUseDualSelector() {
        return useDualSelector;
    }

    // Accepts null, which leaves the element out on the next write, because this field has no
    // unset method.
    public void setUseDualSelector(Boolean value) {
        this.useDualSelector = value;
    }

    public boolean isSetUseDualSelector() {
        return (this.useDualSelector != null);
    }

    public Boolean getUseNio() {
        return useNio;
    }

    public void setUseNio(Boolean value) {
        this.useNio = value;
    }

    public boolean isSetUseNio() {
        return (this.useNio != null);
    }

    // Returns the nested object held by this listener, so changes made through it show up in this
    // listener.
    public ServerSslType getSsl() {
        return ssl;
    }

    public void setSsl(ServerSslType value) {
        this.ssl = value;
    }

    public boolean isSetSsl() {
        return (this.ssl != null);
    }

    public PoolingType getThreadPool() {
        return threadPool;
    }

    public void setThreadPool(PoolingType value) {
        this.threadPool = value;
    }

    public boolean isSetThreadPool() {
        return (this.threadPool != null);
    }
}
