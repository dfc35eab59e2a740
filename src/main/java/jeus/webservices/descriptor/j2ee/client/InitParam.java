package jeus.webservices.descriptor.j2ee.client;

import java.io.Serializable;

/**
 * Serializable name/value pair with an optional description; all three stay null until set.
 */
public class InitParam implements Serializable {
    private String   paramName;

    private String   paramValue;
    private String   description;

    /**
     * @return Returns the description.
     */
    public String getDescription() {
        return description;
    }
    /**
     * @return Returns the paramName.
     */
    public String getParamName() {
        return paramName;
    }
    /**
     * @return Returns the paramValue.
     */
    public String getParamValue() {
        return paramValue;
    }
    /**
     * @param description The description to set.
     */
    public void setDescription(String description) {
        this.description = description;
    }
    /**
     * @param paramName The paramName to set.
     */
    public void setParamName(String paramName) {
        this.paramName = paramName;
    }
    /**
     * @param paramValue The paramValue to set.
     */
    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }

    /**
     * Renders as name=>value, for example timeout=>30; the description is left out and an unset
     * name or value prints as null.
     */
    public String toString() {
        return paramName + "=>" + paramValue;
    }
}
