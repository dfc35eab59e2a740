/*
 * Carries one service-configType block of listener settings: buffer sizes, timeouts, client limit,
 * port, address, backlog and two flags. The values are stored in nullable Integer and Boolean
 * fields, so an absent element stays null. The public getters return primitives and turn null into
 * 0 or false, isSet tells the two cases apart, and unset restores the absent state. JAXB reads and
 * writes the fields directly, so these defaults apply only to Java callers and never to the XML
 * output.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "service-configType", propOrder = {
    "name",
    "readBufferSize",
    "writeBufferSize",
    "checkSecurity",
    "clientKeepaliveTimeout",
    "connectionTimeout",
    "clientLimit",
    "port",
    "blockingSocket",
    "serverAddress",
    "backlogSize"
})
public class ServiceConfig extends JeusBinding {

    @XmlElement(name = "name")
    protected String name;

    // Null means the element was missing. A null field is left out on output rather than written
    // as 0.
    @XmlElement(name = "read-buffer-size")
    protected Integer readBufferSize;

    @XmlElement(name = "write-buffer-size")
    protected Integer writeBufferSize;

    @XmlElement(name = "check-security")
    protected Boolean checkSecurity;

    @XmlElement(name = "client-keepalive-timeout")
    protected Integer clientKeepaliveTimeout;

    @XmlElement(name = "connection-timeout")
    protected Integer connectionTimeout;

    @XmlElement(name = "client-limit")
    protected Integer clientLimit;

    @XmlElement(name = "port")
    protected Integer port;

    @XmlElement(name = "blocking-socket")
    protected Boolean blockingSocket;

    @XmlElement(name = "server-address")
    protected String serverAddress;

    @XmlElement(name = "backlog-size")
    protected Integer backlogSize;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }

    // An unset size reads as 0, the same as an explicit 0. With readBufferSize null, this returns
    // 0 and isSetReadBufferSize is false. After setReadBufferSize(0), this still returns 0, but
    // isSetReadBufferSize is true.
    public int getReadBufferSize() {
        return (readBufferSize == null) ? 0 : readBufferSize;
    }

    // Autoboxes the int, so after any call, even one passing 0, the field is non-null and the
    // element will be written.
    public void setReadBufferSize(int value) {
        this.readBufferSize = value;
    }

    public boolean isSetReadBufferSize() {
        return (this.readBufferSize != null);
    }

    // Restores the absent state, so the getter falls back to 0 again.
    public void unsetReadBufferSize() {
        this.readBufferSize = null;
    }

    public int getWriteBufferSize() {
        return (writeBufferSize == null) ? 0 : writeBufferSize;
    }

    public void setWriteBufferSize(int value) {
        this.writeBufferSize = value;
    }

    public boolean isSetWriteBufferSize() {
        return (this.writeBufferSize != null);
    }

    public void unsetWriteBufferSize() {
        this.writeBufferSize = null;
    }

    // A missing check-security element reads as false. Use isSetCheckSecurity to tell an absent
    // element from an explicit false.
    public boolean isCheckSecurity() {
        return (checkSecurity == null) ? false : checkSecurity;
    }

    public void setCheckSecurity(boolean value) {
        this.checkSecurity = value;
    }

    public boolean isSetCheckSecurity() {
        return (this.checkSecurity != null);
    }

    public void unsetCheckSecurity() {
        this.checkSecurity = null;
    }

    public int getClientKeepaliveTimeout() {
        return (clientKeepaliveTimeout == null) ? 0 : clientKeepaliveTimeout;
    }

    public void setClientKeepaliveTimeout(int value) {
        this.clientKeepaliveTimeout = value;
    }

    public boolean isSetClientKeepaliveTimeout() {
        return (this.clientKeepaliveTimeout != null);
    }

    public void unsetClientKeepaliveTimeout() {
        this.clientKeepaliveTimeout = null;
    }

    public int getConnectionTimeout() {
        return (connectionTimeout == null) ? 0 : connectionTimeout;
    }

    public void setConnectionTimeout(int value) {
        this.connectionTimeout = value;
    }

    public boolean isSetConnectionTimeout() {
        return (this.connectionTimeout != null);
    }

    public void unsetConnectionTimeout() {
        this.connectionTimeout = null;
    }

    // Returns 0 both for an explicit limit of 0 and for a missing client-limit element. Callers
    // that treat 0 specially should check isSetClientLimit.
    public int getClientLimit() {
        return (clientLimit == null) ? 0 : clientLimit;
    }

    public void setClientLimit(int value) {
        this.clientLimit = value;
    }

    public boolean isSetClientLimit() {
        return (this.clientLimit != null);
    }

    public void unsetClientLimit() {
        this.clientLimit = null;
    }

    // Any int is stored and returned unchanged, and an unset port reads as 0.
    public int getPort() {
        return (port == null) ? 0 : port;
    }

    public void setPort(int value) {
        this.port = value;
    }

    public boolean isSetPort() {
        return (this.port != null);
    }

    public void unsetPort() {
        this.port = null;
    }

    // Returns false when the element is absent, like the other primitive boolean getter in this
    // class.
    public boolean isBlockingSocket() {
        return (blockingSocket == null) ? false : blockingSocket;
    }

    public void setBlockingSocket(boolean value) {
        this.blockingSocket = value;
    }

    public boolean isSetBlockingSocket() {
        return (this.blockingSocket != null);
    }

    public void unsetBlockingSocket() {
        this.blockingSocket = null;
    }

    // Unlike the numeric settings, the address stays a String and returns null when absent, with
    // no default.
    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String value) {
        this.serverAddress = value;
    }

    public boolean isSetServerAddress() {
        return (this.serverAddress != null);
    }

    public int getBacklogSize() {
        return (backlogSize == null) ? 0 : backlogSize;
    }

    public void setBacklogSize(int value) {
        this.backlogSize = value;
    }

    public boolean isSetBacklogSize() {
        return (this.backlogSize != null);
    }

    public void unsetBacklogSize() {
        this.backlogSize = null;
    }
}
