/*
 * Records a reference to an entity bean: a description, a remote EJB name, home and remote names,
 * and an EJB link. Each value is a string held as given and is null until its setter runs. Nothing
 * checks that the names match one another.
 */
package jeus.descriptor.tool;

import java.io.Serializable;

public class EJBEntityReference implements Serializable {
    private String description = null;
    private String remoteEJBName = null;
    private String home = null;
    private String remote = null;
    private String ejbLink = null;

    public EJBEntityReference() {
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRemoteEJBName(String remoteEJBName) {
        this.remoteEJBName = remoteEJBName;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public void setRemote(String remote) {
        this.remote = remote;
    }

    /**
     * The link is stored apart from remoteEJBName; setting one neither fills nor clears the other.
     */
    public void setEJBLink(String ejbLink) {
        this.ejbLink = ejbLink;
    }

    public String getDescription() {
        return description;
    }

    public String getRemoteEJBName() {
        return remoteEJBName;
    }

    public String getRemote() {
        return remote;
    }

    public String getHome() {
        return home;
    }

    public String getEJBLink() {
        return ejbLink;
    }
}
