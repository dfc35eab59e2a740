/*
 * Binds a session-serverType element naming a server and its backup server, with connect and read
 * timeouts, in that XML order. The names are strings that stay null when absent; the timeouts are
 * boxed Longs whose getters turn null into 0L and which, unlike the names, can be unset.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "session-serverType", propOrder = {
    "serverName",
    "backupServerName",
    "connectTimeout",
    "readTimeout"
})
public class SessionServerType extends JeusBinding {

    // No unset method; set null to drop server-name.
    @XmlElement(name = "server-name")
    protected String serverName;

    @XmlElement(name = "backup-server-name")
    protected String backupServerName;

    @XmlElement(name = "connect-timeout")
    protected Long connectTimeout;

    @XmlElement(name = "read-timeout")
    protected Long readTimeout;

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String value) {
        this.serverName = value;
    }

    public boolean isSetServerName() {
        return (this.serverName != null);
    }

    public String getBackupServerName() {
        return backupServerName;
    }

    public void setBackupServerName(String value) {
        this.backupServerName = value;
    }

    public boolean isSetBackupServerName() {
        return (this.backupServerName != null);
    }

    // A document without connect-timeout gives 0L here and false from isSetConnectTimeout, while
    // connect-timeout 0 gives 0L here and true from isSetConnectTimeout.
    public long getConnectTimeout() {
        return (connectTimeout == null) ? 0L : connectTimeout;
    }

    public void setConnectTimeout(long value) {
        this.connectTimeout = value;
    }

    public boolean isSetConnectTimeout() {
        return (this.connectTimeout != null);
    }

    public void unsetConnectTimeout() {
        this.connectTimeout = null;
    }

    public long getReadTimeout() {
        return (readTimeout == null) ? 0L : readTimeout;
    }

    // Autoboxes the primitive into the Long field, so the value counts as set even when it is 0.
    public void setReadTimeout(long value) {
        this.readTimeout = value;
    }

    public boolean isSetReadTimeout() {
        return (this.readTimeout != null);
    }

    public void unsetReadTimeout() {
        this.readTimeout = null;
    }
}
