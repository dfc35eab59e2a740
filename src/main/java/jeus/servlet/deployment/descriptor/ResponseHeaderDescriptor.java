/*
 * Holds the session ID cookie settings (name, version, domain, path, max age, secure flag) and a
 * list of extra header lines. Most setters check their input and throw DescriptorException on bad
 * text. Null usually keeps the current value, although setCookieSecure resets the flag instead.
 * printDescriptor writes it all, including the header list.
 */
package jeus.servlet.deployment.descriptor;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Vector;

import jeus.util.message.JeusMessage_WebContainer0;

/**
 * property container class for response header
 */
public class ResponseHeaderDescriptor implements Serializable {
    /**
     * The cookie name used until setJsessionid receives a non-blank name.
     */
    public final static String JSESSIONID = "JSESSIONID";

    // sessionid cookie descriptor
    private int cookieVersion = 0;
    private String cookieDomain = null;
    private String cookiePath = "/";
    private int cookieMaxAge = -1;
    private boolean cookieSecure = false;
    // custom jsessionid
    private String jsessionid = JSESSIONID;

    // custom header descriptor
    private Vector customHeader = new Vector();

    // sessionid cookie property setter
    public void setCookieVersion(String version)
            throws DescriptorException {
        // Only the exact strings "0" and "1" are accepted, so " 1" or "2" throw. Null keeps the
        // current version.
        if (version != null) {
            if (version.equals("0"))
                cookieVersion = 0;
            else if (version.equals("1"))
                cookieVersion = 1;
            else {
                throw new DescriptorException(JeusMessage_WebContainer0._1276);
            }
        }
    }

    /**
     * Null or empty text is ignored. Otherwise the domain must start with a dot and contain a
     * second dot after the first character: ".a.example" passes, while "a.example" and ".example"
     * throw.
     */
    public void setCookieDomain(String domain)
            throws DescriptorException {
        if (domain == null || domain.equals(""))
            return;

        if (!domain.startsWith(".")) {
            throw new DescriptorException(JeusMessage_WebContainer0._1296, domain);
        }

        int len = domain.length();
        // Since the search for a dot starts at index 1, it can only return -1 or a value of 1 or
        // more. So "<= 0" catches a missing second dot, and len <= 1 catches "." alone.
        if (len <= 1 || domain.indexOf(".", 1) <= 0) {
            throw new DescriptorException(JeusMessage_WebContainer0._1297, domain);
        }

        cookieDomain = domain;
    }

    public void setCookiePath(String path)
            throws DescriptorException {
        if (path != null) {
            if (path.startsWith("/"))
                cookiePath = path;
            else {
                throw new DescriptorException(JeusMessage_WebContainer0._1277);
            }
        }
    }

    /**
     * Any int is accepted, including negatives, which printDescriptor reports as browser-lifetime.
     * Non-numeric text throws, and null keeps the current value.
     */
    public void setCookieMaxAge(String age)
            throws DescriptorException {
        if (age != null) {
            try {
                cookieMaxAge = Integer.parseInt(age);
            } catch (NumberFormatException nfe) {
                throw new DescriptorException(JeusMessage_WebContainer0._1278);
            }
        }
    }

    /**
     * Only lowercase "true" turns the flag on. Null, "TRUE" or anything else turns it off, rather
     * than leaving it as it was.
     */
    public void setCookieSecure(String secure) {
        if (secure != null && secure.equals("true"))
            cookieSecure = true;
        else
            cookieSecure = false;
    }

    // custom header setter
    public void addCustomHeaderField(String name, String value) {
        // Each field is stored as a finished header line ending in CRLF. Neither name nor value is
        // checked, a null becomes the text "null", and repeated names are kept as separate entries
        // in call order.
        String field = name + ": " + value + "\r\n";
        customHeader.add(field);
    }

    public void setJsessionid(String jsessionid) {
        // Null and blank text are ignored, and other names are stored trimmed, so " SID " becomes
        // "SID".
        if (jsessionid != null && jsessionid.trim().length() > 0)
            this.jsessionid = jsessionid.trim();

    }

    // sessionid cookie property getters
    public int getCookieVersion() {
        return cookieVersion;
    }

    public String getCookieDomain() {
        return cookieDomain;
    }

    public String getCookiePath() {
        return cookiePath;
    }

    public int getCookieMaxAge() {
        return cookieMaxAge;
    }

    public boolean getCookieSecure() {
        return cookieSecure;
    }

    // custom header property getters
    public Vector getCustomHeader() {
        // Returns the live Vector, so changes a caller makes show up in this descriptor.
        return customHeader;
    }

    public String getJsessionid() {
        return jsessionid;
    }

    public void printDescriptor(PrintWriter out) {
        out.println("<<< Response Header Information >>>");
        out.println("  ++ SessionID Cookie ++");
        out.println("  - JSESSIONID : " + jsessionid);
        out.println("  - Version : " + cookieVersion);
        if (cookieDomain != null)
            out.println("  - Domain  : " + cookieDomain);
        else
            out.println("  - Domain  : requested server");
        out.println("  - Path    : " + cookiePath);
        if (cookieMaxAge >= 0)
            out.println("  - MaxAge  : " + cookieMaxAge + " seconds");
        else
            out.println("  - MaxAge  : browser-lifetime");
        out.println("  - Secure  : " + cookieSecure);
        out.println("  ++ custom header ++");
        // Prints the Vector's toString, so each entry appears with its CRLF inside the brackets.
        out.println("  - " + customHeader);
    }
}
