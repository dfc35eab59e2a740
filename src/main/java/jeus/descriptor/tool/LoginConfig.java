/*
 * Holds a web login setup: the auth method name, the realm name and an optional FormLoginConfig.
 * It can print all three to standard output.
 */
package jeus.descriptor.tool;

import java.io.Serializable;

public class LoginConfig implements Serializable {
    private String authMethod = null;
    private String realmName = null;
    private FormLoginConfig formLoginConfig = null;

    /**
     * formLoginConfig must be set first, because its print is called without a null check; with it
     * unset this ends in a NullPointerException after the first two lines.
     */
    public void print() {
        System.out.println("  authMethod = " + this.authMethod);
        System.out.println("  realmName = " + this.realmName);
        this.formLoginConfig.print();
    }

    public void setAuthMethod(String paramAuthMethod) {
        this.authMethod = paramAuthMethod;
    }

    public void setRealmName(String paramRealmName) {
        this.realmName = paramRealmName;
    }

    public void setFormLoginConfig(FormLoginConfig paramFormLoginConfig) {
        this.formLoginConfig = paramFormLoginConfig;
    }

    public String getAuthMethod() {
        return this.authMethod;
    }

    public String getRealmName() {
        return this.realmName;
    }

    public FormLoginConfig getFormLoginConfig() {
        return this.formLoginConfig;
    }
}
