package jeus.security.base;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import jeus.security.spi.SecurityInstaller;

/**
 * A security event handed to the event handling services (audit log, lockout), e.g.
 * "security.install.successful" or "security.authentication.failed". An event carries named
 * values, such as the "subject" it is about.
 */
public class Event implements Serializable {
    /**
     * The importance of an event. A higher priority is more important.
     */
    public static class Level implements Serializable {
        private static final String[] NAMES = {"DEBUG", "INFO", "WARNING", "SEVERE", "FATAL"};

        private final String name;

        private final int priority;

        /**
         * One of DEBUG, INFO, WARNING, SEVERE and FATAL, in any case.
         */
        public Level(String name) {
            String upper = name.trim().toUpperCase();
            int p = -1;
            for (int i = 0; i < NAMES.length; i++) {
                if (NAMES[i].equals(upper)) {
                    p = i;
                }
            }
            if (p < 0) {
                throw new IllegalArgumentException("unknown event level: " + name);
            }
            this.name = upper;
            this.priority = p;
        }

        public boolean hasHigherOrSamePriorityAs(Level level) {
            return priority >= level.priority;
        }

        public String toString() {
            return name;
        }
    }

    public static final Level DEBUG = new Level("DEBUG");
    public static final Level INFO = new Level("INFO");
    public static final Level WARNING = new Level("WARNING");
    public static final Level SEVERE = new Level("SEVERE");
    public static final Level FATAL = new Level("FATAL");

    private final String type;

    private final Level level;

    private final String domain;

    private final long time = System.currentTimeMillis();

    private final Map values = new Hashtable();

    public Event(String type, Level level, String domain) {
        this.type = type;
        this.level = level;
        this.domain = domain;
    }

    public String getType() {
        return type;
    }

    public Level getLevel() {
        return level;
    }

    /** The name of the domain the event happened in. */
    public String getDomain() {
        return domain;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void put(String name, Object value) {
        if (value != null) {
            values.put(name, value);
        }
    }

    /** The environment of the security system the event happened in. */
    public Environment getEnvironment() {
        return SecurityInstaller.getEnvironment();
    }

    public String toString() {
        return "[" + new Date(time) + "] [" + level + "] [" + domain + "] " + type
                + (values.isEmpty() ? "" : " " + values);
    }
}
