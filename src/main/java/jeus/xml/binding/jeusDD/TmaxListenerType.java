/*
 * Binds the schema type tmax-listenerType to sixteen optional element fields, which JAXB reads and
 * writes directly in the propOrder sequence. Numeric properties are held as nullable wrappers, so
 * a missing element stays distinct from an explicit zero. The primitive getters turn null into 0,
 * and isSet reports whether the element is present. String properties and the nested
 * ThreadPoolType return null when absent. A caller that must tell "not configured" apart from zero
 * has to check isSet before reading the getter.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

/**
 * Field access makes JAXB bind the protected fields themselves, so the element names come from the
 * field annotations. propOrder fixes the order of elements on output and must name every bound
 * field by its Java name; a field added without a matching entry here makes JAXB reject the class
 * when it builds its context.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tmax-listenerType", propOrder = {
    "listenerId",
    "outputBufferSize",
    "port",
    "postdataReadTimeout",
    "tmaxAddress",
    "serverGroupName",
    "serverName",
    "serverType",
    "tmaxVersion",
    "xaresourceClass",
    "reconnectTimeout",
    "tmaxBackupAddress",
    "tmaxBackupPort",
    "backupServerGroupName",
    "threadPool",
    "dispatcherConfigClass"
})
public class TmaxListenerType extends JeusBinding {

    @XmlElement(name = "listener-id")
    protected String listenerId;

    // A wrapper rather than int, so null can mean the output-buffer-size element was absent.
    @XmlElement(name = "output-buffer-size")
    protected Integer outputBufferSize;

    @XmlElement(name = "port")
    protected Integer port;

    @XmlElement(name = "postdata-read-timeout")
    protected Long postdataReadTimeout;

    @XmlElement(name = "tmax-address")
    protected String tmaxAddress;

    @XmlElement(name = "server-group-name")
    protected String serverGroupName;

    @XmlElement(name = "server-name")
    protected String serverName;

    @XmlElement(name = "server-type")
    protected String serverType;

    @XmlElement(name = "tmax-version")
    protected String tmaxVersion;

    @XmlElement(name = "xaresource-class")
    protected String xaresourceClass;

    @XmlElement(name = "reconnect-timeout")
    protected Long reconnectTimeout;

    @XmlElement(name = "tmax-backup-address")
    protected String tmaxBackupAddress;

    @XmlElement(name = "tmax-backup-port")
    protected Integer tmaxBackupPort;

    @XmlElement(name = "backup-server-group-name")
    protected String backupServerGroupName;

    @XmlElement(name = "thread-pool")
    protected ThreadPoolType threadPool;

    @XmlElement(name = "dispatcher-config-class")
    protected String dispatcherConfigClass;

    // Returns null when listener-id is absent; the isSet check only tests for null, so an empty
    // string still counts as set.
    public String getListenerId() {
        return listenerId;
    }

    public void setListenerId(String value) {
        this.listenerId = value;
    }

    public boolean isSetListenerId() {
        return (this.listenerId != null);
    }

    // Unboxes the stored value and returns 0 when it is null. For example, a file with no
    // output-buffer-size gives 0 with isSetOutputBufferSize false, while setOutputBufferSize(0)
    // gives 0 with isSet true.
    public int getOutputBufferSize() {
        return (outputBufferSize == null) ? 0 : outputBufferSize;
    }

    // The primitive argument is boxed and stored, so this setter can never clear the value;
    // unsetOutputBufferSize is the way back to absent.
    public void setOutputBufferSize(int value) {
        this.outputBufferSize = value;
    }

    public boolean isSetOutputBufferSize() {
        return (this.outputBufferSize != null);
    }

    public void unsetOutputBufferSize() {
        this.outputBufferSize = null;
    }

    // Returns 0 when no port element is bound, so a zero here may mean "not configured"; isSetPort
    // tells the two apart.
    public int getPort() {
        return (port == null) ? 0 : port;
    }

    // Stores any int as given; this method applies no range check to the port number.
    public void setPort(int value) {
        this.port = value;
    }

    public boolean isSetPort() {
        return (this.port != null);
    }

    // Returns 0L when postdata-read-timeout is absent; the value is passed through as read, with
    // no unit conversion here.
    public long getPostdataReadTimeout() {
        return (postdataReadTimeout == null) ? 0L : postdataReadTimeout;
    }

    public void setPostdataReadTimeout(long value) {
        this.postdataReadTimeout = value;
    }

    public boolean isSetPostdataReadTimeout() {
        return (this.postdataReadTimeout != null);
    }

    // Setting the field back to null means the element is left out when the object is marshalled.
    public void unsetPostdataReadTimeout() {
        this.postdataReadTimeout = null;
    }

    public String getTmaxAddress() {
        return tmaxAddress;
    }

    public void setTmaxAddress(String value) {
        this.tmaxAddress = value;
    }

    public boolean isSetTmaxAddress() {
        return (this.tmaxAddress != null);
    }

    public String getServerGroupName() {
        return serverGroupName;
    }

    public void setServerGroupName(String value) {
        this.serverGroupName = value;
    }

    public boolean isSetServerGroupName() {
        return (this.serverGroupName != null);
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String value) {
        this.serverName = value;
    }

    public boolean isSetServerName() {
        return (this.serverName != null);
    }

    public String getServerType() {
        return serverType;
    }

    public void setServerType(String value) {
        this.serverType = value;
    }

    public boolean isSetServerType() {
        return (this.serverType != null);
    }

    public String getTmaxVersion() {
        return tmaxVersion;
    }

    public void setTmaxVersion(String value) {
        this.tmaxVersion = value;
    }

    public boolean isSetTmaxVersion() {
        return (this.tmaxVersion != null);
    }

    public String getXaresourceClass() {
        return xaresourceClass;
    }

    public void setXaresourceClass(String value) {
        this.xaresourceClass = value;
    }

    public boolean isSetXaresourceClass() {
        return (this.xaresourceClass != null);
    }

    // Like the other long properties, returns 0L when absent; only isSetReconnectTimeout shows
    // whether 0 was configured explicitly.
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

    public String getTmaxBackupAddress() {
        return tmaxBackupAddress;
    }

    public void setTmaxBackupAddress(String value) {
        this.tmaxBackupAddress = value;
    }

    public boolean isSetTmaxBackupAddress() {
        return (this.tmaxBackupAddress != null);
    }

    // Returns 0 when tmax-backup-port is absent, independently of whether tmaxBackupAddress is
    // set.
    public int getTmaxBackupPort() {
        return (tmaxBackupPort == null) ? 0 : tmaxBackupPort;
    }

    public void setTmaxBackupPort(int value) {
        this.tmaxBackupPort = value;
    }

    public boolean isSetTmaxBackupPort() {
        return (this.tmaxBackupPort != null);
    }

    // Clears the backup port so that it is omitted on output and reads as 0 again.
    public void unsetTmaxBackupPort() {
        this.tmaxBackupPort = null;
    }

    public String getBackupServerGroupName() {
        return backupServerGroupName;
    }

    public void setBackupServerGroupName(String value) {
        this.backupServerGroupName = value;
    }

    public boolean isSetBackupServerGroupName() {
        return (this.backupServerGroupName != null);
    }

    // Returns the bound ThreadPoolType itself rather than a copy, so changes made through it alter
    // this listener's configuration; null when the element is absent.
    public ThreadPoolType getThreadPool() {
        return threadPool;
    }

    public void setThreadPool(ThreadPoolType value) {
        this.threadPool = value;
    }

    public boolean isSetThreadPool() {
        return (this.threadPool != null);
    }

    // Returns the class name text exactly as bound; nothing here loads or checks the class.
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
