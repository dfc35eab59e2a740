/*
 * Binds one webtob-backup entry: connection settings for a backup peer kept in nullable wrappers
 * and child objects. Numeric and boolean properties follow one pattern: an absent element is null,
 * the getter maps it to 0, 0L or false, isSet reports presence, and unset restores absence. String
 * and object properties have only get, set and isSet, so setting null drops them. The fields
 * mirror WebtobListenerType without the listener id, prefetch flag, IPC base port and nested
 * backups, and port here is a PortType object rather than an integer.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webtob-backupType", propOrder = {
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
    "readTimeout",
    "reconnectTimeout"
})
public class WebtobBackupType extends JeusBinding {

    // Null means output-buffer-size was absent; getOutputBufferSize then reports 0.
    @XmlElement(name = "output-buffer-size")
    protected Integer outputBufferSize;

    // Unlike the listener's integer port, this is a child element, so it is null when absent and
    // has no unset method.
    @XmlElement(name = "port")
    protected PortType port;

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

    @XmlElement(name = "read-timeout")
    protected Long readTimeout;

    @XmlElement(name = "reconnect-timeout")
    protected Long reconnectTimeout;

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

    public PortType getPort() {
        return port;
    }

    public void setPort(PortType value) {
        this.port = value;
    }

    public boolean isSetPort() {
        return (this.port != null);
    }

    // Returns 0L when postdata-read-timeout is absent, which callers cannot tell from an explicit
    // 0 without isSetPostdataReadTimeout.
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

    // Returns the bound child itself, so changes made to it show up in this backup entry.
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

    // Absent disable-pipe reads as false; a set false and an absent element both return false
    // here.
    public boolean isDisablePipe() {
        return (disablePipe == null) ? false : disablePipe;
    }

    // Autoboxing stores Boolean.FALSE for false, so isSetDisablePipe becomes true and the element
    // is written.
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

    // Plain string reference; null means webtob-home is absent and isSetWebtobHome returns false.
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

    // Read and reconnect timeouts follow the same pattern: 0L when absent, presence via isSet.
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

    // Setting null, not 0, is what removes reconnect-timeout from written output.
    public void unsetReconnectTimeout() {
        this.reconnectTimeout = null;
    }
}
