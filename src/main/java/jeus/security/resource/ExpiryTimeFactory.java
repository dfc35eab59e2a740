/*
 * Turns the "expires" property into an ExpiryTime. It tries each date pattern in order with strict
 * parsing, then falls back to reading the whole value as a millisecond count. A value that matches
 * none of these ends in a CredentialFactoryException.
 */
package jeus.security.resource;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import jeus.security.base.CredentialFactory;
import jeus.security.base.CredentialFactoryException;

/**
 * Makes an {@link ExpiryTime} from the property "expires": "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"
 * or milliseconds since 1970.
 */
public class ExpiryTimeFactory extends CredentialFactory {
    /**
     * Longest pattern first: DateFormat.parse may stop before the end of the text, so a shorter
     * pattern tried first would accept a full date and time and silently drop the time part.
     */
    private static final String[] FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    public Object getCredential() throws CredentialFactoryException {
        String expires = getProperty("expires");
        if (expires == null) {
            throw new CredentialFactoryException("Failed to make an expiry time: the property \"expires\" is not set");
        }
        // Without trim, surrounding spaces would make every pattern and Long.parseLong fail.
        expires = expires.trim();
        for (int i = 0; i < FORMATS.length; i++) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(FORMATS[i]);
                // Strict mode rejects out-of-range fields such as month 13, which would otherwise
                // roll over into the next year.
                format.setLenient(false);
                // Parsed in the JVM's default time zone; ExpiryTime compares the result with
                // System.currentTimeMillis.
                return new ExpiryTime(format.parse(expires).getTime());
            } catch (ParseException e) {
                // try the next format
            }
        }
        try {
            return new ExpiryTime(Long.parseLong(expires));
        } catch (NumberFormatException e) {
            throw new CredentialFactoryException("Failed to make an expiry time: \"" + expires
                    + "\" is neither yyyy-MM-dd[ HH:mm[:ss]] nor milliseconds");
        }
    }
}
