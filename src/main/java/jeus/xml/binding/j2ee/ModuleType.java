/*
 * Binds one module entry of an application descriptor, with a slot for each of connector, ejb,
 * java and web, plus an optional alt-dd path. Web takes a WebType and the others take PathType
 * values. Setting one slot leaves the others as they were, so keeping only one kind set is up to
 * the caller.
 */
package jeus.xml.binding.j2ee;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A module of an application: one of connector, ejb, java or web.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "moduleType", propOrder = {"connector", "ejb", "java", "web", "altDd"})
public class ModuleType {
    @XmlElement(name = "connector")
    protected PathType connector;

    @XmlElement(name = "ejb")
    protected PathType ejb;

    @XmlElement(name = "java")
    protected PathType java;

    @XmlElement(name = "web")
    protected WebType web;

    // alt-dd is last in propOrder, so on marshalling it follows whichever module kind is set.
    @XmlElement(name = "alt-dd")
    protected PathType altDd;

    public PathType getConnector() {
        return connector;
    }

    public void setConnector(PathType value) {
        this.connector = value;
    }

    public PathType getEjb() {
        return ejb;
    }

    public void setEjb(PathType value) {
        this.ejb = value;
    }

    public PathType getJava() {
        return java;
    }

    public void setJava(PathType value) {
        this.java = value;
    }

    public WebType getWeb() {
        return web;
    }

    public void setWeb(WebType value) {
        this.web = value;
    }

    public PathType getAltDd() {
        return altDd;
    }

    public void setAltDd(PathType value) {
        this.altDd = value;
    }
}
