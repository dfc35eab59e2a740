/*
 * Holds the login and error page paths of a form login setup and can print them to standard
 * output.
 */
package jeus.descriptor.tool;

import java.io.Serializable;

public class FormLoginConfig implements Serializable {
    private String loginPage = null;
    private String errorPage = null;

    /**
     * Writes two lines, each indented by two spaces; LoginConfig.print calls this after its own
     * lines.
     */
    public void print() {
        System.out.println("  loginPage = " + this.loginPage);
        System.out.println("  errorPage = " + this.errorPage);
    }

    public FormLoginConfig() {
    }

    /**
     * Goes through the setters, so it stores exactly what a caller using the no-argument
     * constructor and then both setters would store.
     */
    public FormLoginConfig(String paramLoginPage, String paramErrorPage) {
        this.setLoginPage(paramLoginPage);
        this.setErrorPage(paramErrorPage);
    }

    public void setLoginPage(String paramLoginPage) {
        this.loginPage = paramLoginPage;
    }

    public void setErrorPage(String paramErrorPage) {
        this.errorPage = paramErrorPage;
    }

    public String getLoginPage() {
        return this.loginPage;
    }

    public String getErrorPage() {
        return this.errorPage;
    }
}
