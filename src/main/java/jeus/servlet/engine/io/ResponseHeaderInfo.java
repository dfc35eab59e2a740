/*
 * Collects a response's status, headers, cookies and custom header text, and renders them in one
 * of two shapes. processResponseHeader builds a CRLF-terminated "Name: value" block kept in
 * responseHeader. processResponseHeader2 returns a flat list of alternating names and values.
 * Every method here that touches the headers map holds that map's lock. Both renderers walk a
 * Hashtable copy of the keys, so output order follows that copy's enumeration, not insertion
 * order.
 */
package jeus.servlet.engine.io;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.Cookie;

import jeus.servlet.property.PropertyUtil;
import jeus.servlet.property.WebProperties;

public class ResponseHeaderInfo {

    /**
     * Maps a header name to an ArrayList of String values; it is the map passed to the
     * constructor, not a copy.
     */
    private HashMap headers;

    private Vector userCookies;

    private String customHeader;

    Vector customHeaderVector;

    String encoding;

    int status;

    StringBuffer statusLine;

    int contentLength;

    StringBuffer responseHeader;

    public ResponseHeaderInfo(int status, StringBuffer sline,
                              HashMap headers, Vector cookies,
                              String customHeader, Vector cv, int len, String encoding) {
        this.status = status;
        this.statusLine = sline;
        this.headers = headers;
        this.userCookies = cookies;
        this.customHeader = customHeader;
        this.customHeaderVector = cv;
        this.contentLength = len;
        this.encoding = encoding;
    }

    /**
     * Replaces any existing values for name with a single-value list.
     */
    void setHeader(String name, String value) {
        ArrayList values = new ArrayList();
        values.add(value);
        synchronized (headers) {
            headers.put(name, values);
        }
    }

    /**
     * Folds the new value into one comma-joined entry built from the first existing value; for
     * example, "gzip" plus "br" becomes the single value "gzip, br". A name that is missing or has
     * an empty list gets just value.
     */
    void concatHeaderValue(String name, String value){
        synchronized (headers) {
            ArrayList values = (ArrayList) headers.get(name);
            if(values==null){
                values = new ArrayList();
                values.add(value);
                headers.put(name,values);
            }else{
                String oldValue = null;
                if(values.size() > 0){
                    oldValue = (String) values.get(0);
                }
                values = new ArrayList();
                if(oldValue != null){
                    String newValue = (new StringBuffer(oldValue)).append(", ").append(value).toString();
                    values.add(newValue);
                    headers.put(name,values);
                }else{
                    values.add(value);
                    headers.put(name,values);
                }
            }
        }
    }

    void processResponseHeader() {
        StringBuffer headersSB = new StringBuffer();
        synchronized (this.headers) {
            // Content-Length is removed while the lines are built, so it never appears in the text
            // block, and is put back afterwards so the map ends as it began.
            ArrayList clen = (ArrayList) headers.remove("Content-Length");
            Enumeration keys = (new Hashtable(headers)).keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                ArrayList values = (ArrayList) headers.get(key);
                int size = values.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        String value = (String) values.get(i);
                        headersSB.append(key).append(": ").append(value).append("\r\n");
                    }
                }
            }
            if (clen != null) {
                headers.put("Content-Length", clen);
            }
        }

        String cookieName;
        String cookieValue;
        for(Enumeration cookieEnum = userCookies.elements();
                cookieEnum.hasMoreElements();){
            Cookie c = (Cookie)cookieEnum.nextElement();

            WebProperties props = PropertyUtil.getContextProperties();
            // With the version-0 cookie style property on, each cookie gives one Set-Cookie line.
            // Otherwise the header name comes from the cookie, and a version 1 cookie adds a
            // second line from a version-0 clone, which leaves the original cookie at version 1.
            if(props.COOKIE_VERSION0_STYLE.value){
                cookieName = "Set-Cookie";
                cookieValue =
                        jeus.servlet.util.CookieUtil.getCookieHeaderValueWithVersion0(c);
                headersSB.append(cookieName).append(": ").append(cookieValue).append("\r\n");
            }else{
                cookieName =
                        jeus.servlet.util.CookieUtil.getCookieHeaderName(c);
                cookieValue =
                        jeus.servlet.util.CookieUtil.getCookieHeaderValue(c);
                headersSB.append(cookieName).append(": ").append(cookieValue).append("\r\n");

                if(c.getVersion()==1){
                    Cookie c0 = (Cookie)c.clone();
                    c0.setVersion(0);
                    cookieName =
                            jeus.servlet.util.CookieUtil.getCookieHeaderName(c0);
                    cookieValue =
                            jeus.servlet.util.CookieUtil.getCookieHeaderValue(c0);
                    headersSB.append(cookieName).append(": ").append(cookieValue).append("\r\n");
                }
            }
        }

        // Custom header text is appended exactly as stored, with no separator added.
        if(customHeader != null)
            headersSB.append(customHeader);
        this.responseHeader = headersSB;
    }

    /**
     * Unlike the text form, this form keeps Content-Length, ignores the version-0 cookie style
     * property, and takes custom headers from customHeaderVector instead of customHeader.
     */
    public ArrayList processResponseHeader2(){
        ArrayList result = new ArrayList();

        synchronized (this.headers) {
            Enumeration keys = (new Hashtable(headers)).keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                ArrayList values = (ArrayList) headers.get(key);
                int size = values.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        String value = (String) values.get(i);
                        result.add(key);
                        result.add(value);
                    }
                }
            }
        }

        String cookieName;
        String cookieValue;
        for(Enumeration cookieEnum = userCookies.elements();
            cookieEnum.hasMoreElements();){
            Cookie c = (Cookie)cookieEnum.nextElement();

            cookieName = jeus.servlet.util.CookieUtil.getCookieHeaderName(c);
            cookieValue = jeus.servlet.util.CookieUtil.getCookieHeaderValue(c);

            result.add(cookieName);
            result.add(cookieValue);

            if(c.getVersion()==1){
                Cookie c0 = (Cookie)c.clone();
                c0.setVersion(0);
                cookieName = jeus.servlet.util.CookieUtil.getCookieHeaderName(c0);
                cookieValue = jeus.servlet.util.CookieUtil.getCookieHeaderValue(c0);
                result.add(cookieName);
                result.add(cookieValue);
            }
        }

        if(this.customHeaderVector!= null){
            Enumeration customHeaderEnum = customHeaderVector.elements();

            while(customHeaderEnum.hasMoreElements()){
                String field = (String)customHeaderEnum.nextElement();
                // Each entry is split at its first colon and both sides are trimmed, so "X-Id: 42"
                // gives "X-Id" and "42". Entries with no colon, or with the colon at index 0, are
                // skipped.
                int pos = field.indexOf(":");
                if (pos > 0) {
                    String name = field.substring(0, pos);
                    String value = field.substring(pos + 1);
                    name = name.trim();
                    value = value.trim();
                    result.add(name);
                    result.add(value);
                }
            }
        }
        return result;
    }
}
