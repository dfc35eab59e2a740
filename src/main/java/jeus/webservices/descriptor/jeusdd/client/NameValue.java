package jeus.webservices.descriptor.jeusdd.client;

import java.io.Serializable;

/**
 * One stub or call property of a port: a name and its value.
 */
public class NameValue implements Serializable {
    private String name;

    private String value;

    public NameValue() {
    }

    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
