package jeus.loganalyzer.common;

import java.io.File;
import java.io.FileInputStream;
import java.text.Collator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import jeus.loganalyzer.pattern.PatternStorage;
import jeus.util.properties.JeusLogAnalyzerProperties;

/**
 * LogAnalyzerProperty is the class for loading and managing Logging Analyzer Pattern Properties.
 * This class can be used as singleton design.
 * This class composes a Pattern Table which has information for Log Analyzer Pattern.
 */
public class LogAnalyzerProperty {
    /**
     * Built on the first getInstance call. If the constructor throws, this stays null and the next
     * call tries again.
     */
    private static LogAnalyzerProperty instance = null;
    private static Properties pattern = null;
    private HashMap patternTable = new HashMap();

    /**
     * creator of LogAnalyzerProperty class.
     * load pattern property file, and set contant information.
     */
    private LogAnalyzerProperty() throws Exception {
        File file = null;
        try {
            String dir = JeusLogAnalyzerProperties.PROPERTIES_PATH;
            pattern = new Properties();

            // Built-in defaults are set before the file is loaded, so file entries with the same
            // key override them.
            pattern.setProperty("remoteIP", "jeus.loganalyzer.pattern.RemoteIP");
            pattern.setProperty("localIP", "jeus.loganalyzer.pattern.LocalIP");
            pattern.setProperty("contentLength", "jeus.loganalyzer.pattern.ContentLength");
            pattern.setProperty("protocol", "jeus.loganalyzer.pattern.Protocol");
            pattern.setProperty("remoteUser", "jeus.loganalyzer.pattern.RemoteUser");
            pattern.setProperty("remoteIP", "jeus.loganalyzer.pattern.RemoteIP");
            pattern.setProperty("serverName", "jeus.loganalyzer.pattern.ServerName");
            pattern.setProperty("serverPort", "jeus.loganalyzer.pattern.ServerPort");
            pattern.setProperty("method", "jeus.loganalyzer.pattern.Method");
            pattern.setProperty("status", "jeus.loganalyzer.pattern.Status");
            pattern.setProperty("queryString", "jeus.loganalyzer.pattern.QueryString");
            pattern.setProperty("requestURL", "jeus.loganalyzer.pattern.RequestURL");
            pattern.setProperty("sessionId", "jeus.loganalyzer.pattern.SessionId");
            pattern.setProperty("processingTime", "jeus.loganalyzer.pattern.ProcessingTime");
            pattern.setProperty("millis", "jeus.loganalyzer.pattern.Millis");

            // With no PROPERTIES_PATH, only the defaults above are available.
            if (dir != null) {
                file = new File(dir);
                FileInputStream in = new FileInputStream(file);
                try {
                    pattern.load(in);
                } finally {
                    in.close();
                }
            }
        } catch (Exception ex) {
            // The file path becomes the message, with the load failure as the cause.
            throw new Exception(file.toString(), ex);
        }
    }

    /**
     * return the LogAnalyzerProptery object.
     * get singleton instance.
     * @return the LogAnalyzerProperty object.
     * @throws Exception if fail to load property file ,it throws Exception.
     */
    public static LogAnalyzerProperty getInstance() throws Exception {
        if (instance == null) {
            instance = new LogAnalyzerProperty();
        }
        return instance;
    }

    /**
     * returns the property of input parameter key name.
     * @return the property of input parameter (key name)
     */
    public String getProperty(String keyName) {
        String value = pattern.getProperty(keyName);
        // Missing and empty values both give null; other values are trimmed. getKey compares
        // untrimmed values.
        if (value == null || value.equals(""))
            return null;
        return value.trim();
    }

    /**
     * returns the key that has inputed PatternObjectName information.
     * ex) getKey("jeus.loganalyzer.pattern.RemoteIP") will return "remoteIP"
     * @return the name of key that has inputed PatternObjectName information
     */
    public String getKey(String value) {
        Properties properties = null;
        // The default-locale Collator decides the match in the loop, not String.equals.
        Collator collator = Collator.getInstance();
        // containsValue uses equals, so the search runs only if some value matches exactly.
        if (pattern.containsValue(value))
            properties = pattern;

        String result = null;
        if (properties != null) {
            // If several keys share the value, the first one found in enumeration order is
            // returned, and that order is not specified.
            Enumeration enumeration = properties.keys();
            while (enumeration.hasMoreElements()) {
                String name = (String) enumeration.nextElement();
                if (collator.compare(properties.getProperty(name), value) == 0) {
                    result = name;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * returns the PatternStorage object information corresponding to input parameter (key).
     * @return the PatternStorage object
     */
    public PatternStorage getPatternObject(String key) {
        // Returns null if nothing was added under this key.
        Object pattern = this.patternTable.get(key);
        return (PatternStorage) pattern;
    }

    /**
     * returns the PatternTable.
     * @return the HashMap PatternTable object.
     */
    public HashMap getPatternTable() {
        // This is the live map, so changes made through it change the table.
        return this.patternTable;
    }

    /**
     * add PatternStorage object to PatternTable.
     */
    public void addPatternObject(String key, PatternStorage obj) {
        this.patternTable.put(key, obj);
    }

    /**
     * clear the PatternTable.
     */
    public void clear() {
        this.patternTable.clear();
    }

}
