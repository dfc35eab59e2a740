/*
 * Formats UDDI values such as access points, address lines, descriptions, overview URLs and codes
 * as HTML fragments for display. Text is HTML-escaped, and null or blank input becomes an italic
 * None placeholder, while the matching Value methods only trim and return an empty string for
 * null. Code tables are read from classpath resources beside this class and cached in static
 * fields on first call, so later calls return the same Vector or Hashtable. Every loader finds
 * resources through viewClass, which is resolved once by loadClass. Registry properties, by
 * contrast, are read from a file again on each call.
 */
package jeus.webservices.uddi.client.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.uddi4j.datatype.OverviewURL;
import org.uddi4j.datatype.binding.AccessPoint;

/**
 * Helpers that format UDDI data as HTML text for display and load the
 * predefined code tables.
 */
public class View {
    // Files
    public static final String CLASSES_DIR =
            System.getProperty("uddiexplorer.home") + "WEB-INF/classes";
    /**
     * Read from CLASSES_DIR by getRegistryURLProperties; CLASSES_DIR joins the uddiexplorer.home
     * system property to WEB-INF/classes with no separator, so that property must end with a
     * slash, and when it is unset the path starts with the text null.
     */
    public static final String REGISTRY_PROP = "registry.prop";
    /**
     * getResourceAsStream resolves a name without a leading slash against the package of
     * viewClass, so these files are looked up in a resources folder under this class's package.
     */
    private static final String RESOURCE_DIR = "resources";
    private static final String LANGCODE_FILE = "langcode.prop";
    private static final String GEOCODE_FILE = "iso3166code.txt";
    private static final String UDDICODE_FILE = "uddicode.txt";
    private static final String NAICSCODE_FILE = "naicscode.txt";
    private static final String UNSPSCCODE_FILE = "unspsc73code.txt";

    // Cached responses (will not change within one session)
    private static Vector langCodeVector = null;
    /**
     * Each cache stays null until its getter first succeeds and is never reset afterwards; the geo
     * and UDDI files are each read twice, once into a Vector of raw lines and once into a
     * Hashtable of parsed pairs.
     */
    private static Vector geoCodeVector = null;
    private static Vector uddiCodeVector = null;
    private static Hashtable geoCodeHash = null;
    private static Hashtable uddiCodeTable = null;
    private static Hashtable naicsCodeHash = null;
    private static Hashtable unspscCodeHash = null;

    /**
     * Predefined for Naics
     */
    public static final String NAICS_UUID = "uuid:C0B9FE13-179F-413D-8A5B-5004DB8E5BB2";
    /**
     * Predefined for Unspsc73
     */
    public static final String UNSPSC_UUID = "uuid:CD153257-086A-4237-B336-6BDCBDCC6634";
    /**
     * Predefined for Unspsc31
     */
    public static final String UNSPSC31_UUID = "uuid:DB77450D-9FA8-45D4-A7BC-04411D14E384";
    /**
     * Predefined for Geo
     */
    public static final String GEO_UUID = "uuid:4E49A8D6-D5A2-4FC2-93A0-0411D8D19E88";
    /**
     * Predefined for Uddicode
     */
    public static final String UDDI_UUID = "uuid:A035A07C-F362-44DD-8F95-E2B134BF43B4";
    /**
     * Predefined for Uddicode
     */
    public static final String UDDITYPE_UUID = "uuid:C1ACF26D-9672-4404-9D70-39B756E62AB4";
    /**
     * Predefined for DUNS
     */
    public static final String DUNS_UUID = "uuid:8609C81E-EE1F-4D5A-B202-3EB13AD01823";
    /**
     * Predefined for Thomas Register
     */
    public static final String THOMAS_REG__UUID = "uuid:B1B1BAF5-2329-43E6-AE13-BA8E97195039";
    /**
     * Shared by every loader below and set on the first call of any of them; it is
     * package-private, so other classes in the package can read or replace it.
     */
    static Class viewClass;

    /**
     * All members are static, so no instance is ever needed.
     */
    private View() {
    }

    /**
     * Replaces the five HTML-special characters with entities and copies everything else, so
     * "a<b&'c" becomes "a&lt;b&amp;&#39;c"; a null argument throws NullPointerException at
     * s.length().
     */
    private static String escapeHtml(String s) {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static boolean isLinkableURL(String url) {
        String u = url.trim();
        int colon = u.indexOf(':');
        if (colon < 0) {
            return true;
        }
        for (int i = 0; i < colon; i++) {
            char c = u.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                return true;
            }
        }
        String scheme = u.substring(0, colon);
        return scheme.equalsIgnoreCase("http")
                || scheme.equalsIgnoreCase("https")
                || scheme.equalsIgnoreCase("mailto")
                || scheme.equalsIgnoreCase("ftp");
    }

    /**
     * Unlinkable URLs come back as escaped plain text; linkable ones use the same escaped text as
     * both the href and the visible label.
     */
    private static String buildLink(String url) {
        String text = escapeHtml(url);
        if (!isLinkableURL(url)) {
            return text;
        }
        // The href is single-quoted, and escapeHtml turns ' into &#39;, so the URL text cannot end
        // the attribute early.
        return "<A HREF='" + text + "'>" + text + "</A>";
    }

    /**
     * Process an AccessPoint for display. If the URL Type is 'http', 'https'
     * 'mailto' 'ftp', return URLType + :// + Text. If URLType does not match
     * 'http' 'https' 'mailto' or 'ftp', return AccessPoint.getText.
     *
     * @param s AccessPoint
     * @return String representing AccessPoint address (URL or text).
     */
    public static String getAccessPointAddress(AccessPoint s) {
        String type = s.getURLType();
        String text = s.getText();

        // The type test ignores case, but the prefix test compares against the type exactly as
        // stored. The result is HTML-escaped. A null URL type throws NullPointerException.
        if (type.equalsIgnoreCase("http")
                || type.equalsIgnoreCase("https")
                || type.equalsIgnoreCase("mailto")
                || type.equalsIgnoreCase("ftp")) {
            // This is a URL; if this String does not already contain
            // type + "://", then insert it.
            if (!text.startsWith(type + "://")) {
                text = type + "://" + text;
            }
        }
        // Text can only be null here when the type was none of the four, since otherwise
        // startsWith would already have thrown; in that case null is returned without escaping.
        return text == null ? null : escapeHtml(text);
    }

    /**
     * Return the given address line for display. If it is null or blank,
     * return a default placeholder string.
     *
     * @param s address line
     * @return the address line, or the placeholder
     */
    public static String getAddressLine(String s) {
        // Whitespace-only input counts as empty, but non-blank input is escaped without trimming,
        // so surrounding spaces are kept.
        String addrString = null;
        if (s == null) {
            addrString = "<i>None</i>";
        } else if (s.trim().length() == 0) {
            addrString = "<i>None</i>";
        } else {
            addrString = escapeHtml(s);
        }
        return addrString;
    }

    /**
     * Return the given address line trimmed, or an empty string if it is
     * null.
     *
     * @param s address line
     * @return the trimmed address line, or an empty string
     */
    public static String getAddressLineValue(String s) {
        // Unlike getAddressLine, the result is neither escaped nor given a placeholder, so the
        // caller must escape it before putting it into HTML.
        String addrString = null;
        if (s == null) {
            addrString = "";
        } else {
            addrString = s.trim();
        }
        return addrString;
    }

    /**
     * Process a vector of address line strings to build a String that can be
     * used as rich text in HTML, each line followed by a line break.
     *
     * @param v vector of address line strings
     * @return the joined lines, or a placeholder if there are none
     */
    public static String getAddressLineStrings(Vector v) {
        String addrString = "";
        // A null or empty vector gives only the placeholder, with no trailing break.
        if (v == null || v.isEmpty()) {
            addrString = "<i>None</i>";
        } else {
            for (int i = 0; i < v.size(); i++) {
                String line = (String) v.elementAt(i);
                // Each line, including the last, is followed by <br>, and a null element adds only
                // the break: ["a", "<b>"] gives "a<br>&lt;b&gt;<br>". Elements that are not
                // Strings throw ClassCastException.
                addrString = addrString + (line == null ? "" : escapeHtml(line)) + "<br>";
            }
        }
        return addrString;
    }

    /**
     * Process tModelKey to find predefined keys.
     *
     * @param tModelKey the tModel key
     * @return the name of the category type
     */
    public static String getCategoryType(String tModelKey) {
        // Keys match ignoring case, and both UDDI_UUID and UDDITYPE_UUID map to "UDDITYPE". Any
        // other key, including DUNS_UUID, maps to the italic Other marker. A null key throws
        // NullPointerException.
        String catType = tModelKey;
        if (tModelKey.equalsIgnoreCase(NAICS_UUID)) {
            catType = "NAICS";
        } else if (tModelKey.equalsIgnoreCase(UNSPSC_UUID)) {
            catType = "UNSPSC v7.3";
        } else if (tModelKey.equalsIgnoreCase(UNSPSC31_UUID)) {
            catType = "UNSPSC v3.1";
        } else if (tModelKey.equalsIgnoreCase(GEO_UUID)) {
            catType = "GEO";
        } else if (tModelKey.equalsIgnoreCase(UDDI_UUID)) {
            catType = "UDDITYPE";
        } else if (tModelKey.equalsIgnoreCase(UDDITYPE_UUID)) {
            catType = "UDDITYPE";
        } else {
            catType = "<i>Other</i>";
        }
        return catType;
    }

    /**
     * Keeps every line that does not start with '#' and is not blank, unparsed; a line with
     * whitespace before '#' is kept. The capacity of 239 is only an initial size.
     */
    public static Vector getGeoCodeVector() {
        if (geoCodeVector == null) {
            if (viewClass == null) {
                viewClass = loadClass("jeus.webservices.uddi.client.util.View");
            }
            // If the resource is absent, is is null and building the reader throws
            // NullPointerException outside the try, so the cache stays null and the next call
            // tries again.
            InputStream is =
                    (viewClass.getResourceAsStream(RESOURCE_DIR + "/" + GEOCODE_FILE));
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String inputLine;
            // The field is set after reading, so a read error caught below still leaves a partly
            // filled table cached for the rest of the process.
            Vector codes = new Vector(239);
            try {
                while ((inputLine = br.readLine()) != null) {
                    if (!inputLine.startsWith("#")
                            && inputLine.trim().length() > 0) {
                        codes.addElement(inputLine);
                    }
                }
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            geoCodeVector = codes;
        }
        return geoCodeVector;
    }

    /**
     * Each line is split on ';' and kept only if it yields exactly two tokens, stored as code
     * mapped to name, the reverse of the UDDI table's order. StringTokenizer skips empty tokens,
     * so "Alpha;;AA" still counts as two. Tokens are not trimmed, so "Alpha; AA" stores the key "
     * AA". A later line with the same code replaces the earlier one.
     */
    public static Hashtable getGeoCodeTable() {
        if (geoCodeHash == null) {
            if (viewClass == null) {
                viewClass = loadClass("jeus.webservices.uddi.client.util.View");
            }
            InputStream is =
                    (viewClass.getResourceAsStream(RESOURCE_DIR + "/" + GEOCODE_FILE));
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String inputLine;
            Hashtable codes = new Hashtable(239);
            try {
                while ((inputLine = br.readLine()) != null) {
                    if (!inputLine.startsWith("#")
                            && inputLine.trim().length() > 0) {
                        StringTokenizer st = new StringTokenizer(inputLine, ";");
                        if (st.countTokens() == 2) {
                            String name = st.nextToken();
                            String code = st.nextToken();
                            codes.put(code, name);
                        }
                    }
                }
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            geoCodeHash = codes;
        }
        return geoCodeHash;
    }

    /**
     * Same filtering as getGeoCodeVector, applied to the UDDI code file.
     */
    public static Vector getUddiCodeVector() {
        if (uddiCodeVector == null) {
            if (viewClass == null) {
                viewClass = loadClass("jeus.webservices.uddi.client.util.View");
            }
            InputStream is =
                    (viewClass.getResourceAsStream(RESOURCE_DIR + "/" + UDDICODE_FILE));
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String inputLine;
            Vector codes = new Vector(239);
            try {
                while ((inputLine = br.readLine()) != null) {
                    if (!inputLine.startsWith("#")
                            && inputLine.trim().length() > 0) {
                        codes.addElement(inputLine);
                    }
                }
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            uddiCodeVector = codes;
        }
        return uddiCodeVector;
    }

    /**
     * Here the first token is the key and the second the value, so "AA;Alpha" stores AA mapped to
     * Alpha; lines without exactly two tokens are skipped.
     */
    public static Hashtable getUddiCodeTable() {
        if (uddiCodeTable == null) {
            if (viewClass == null) {
                viewClass = loadClass("jeus.webservices.uddi.client.util.View");
            }
            InputStream is =
                    (viewClass.getResourceAsStream(RESOURCE_DIR + "/" + UDDICODE_FILE));
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String inputLine;
            Hashtable codes = new Hashtable(11);
            try {
                while ((inputLine = br.readLine()) != null) {
                    if (!inputLine.startsWith("#")
                            && inputLine.trim().length() > 0) {
                        StringTokenizer st = new StringTokenizer(inputLine, ";");
                        if (st.countTokens() == 2) {
                            String code = st.nextToken();
                            String name = st.nextToken();
                            codes.put(code, name);
                        }
                    }
                }
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            uddiCodeTable = codes;
        }
        return uddiCodeTable;
    }

    /**
     * Return the given description for display. If it is null or blank,
     * return a default placeholder string.
     *
     * @param s description
     * @return the description, or the placeholder
     */
    public static String getDescription(String s) {
        // Same null and blank handling as getAddressLine: blank gives the placeholder, other text
        // is escaped without trimming.
        String descString = null;
        if (s == null) {
            descString = "<i>None</i>";
        } else if (s.trim().length() == 0) {
            descString = "<i>None</i>";
        } else {
            descString = escapeHtml(s);
        }
        return descString;
    }

    /**
     * Matches fromKey and toKey ignoring case; any other value is returned unchanged and
     * unescaped, and null throws NullPointerException.
     */
    public static String getDirection(String direction) {
        if (direction.equalsIgnoreCase("fromKey")) {
            direction = "From";
        } else if (direction.equalsIgnoreCase("toKey")) {
            direction = "To";
        }
        return direction;
    }

    /**
     * Recognises only the DUNS and Thomas Register keys, ignoring case; every other key, including
     * the category keys, gives the italic Other marker.
     */
    public static String getIdentifierType(String tModelKey) {
        String idType = null;

        if (tModelKey.equalsIgnoreCase(DUNS_UUID)) {
            idType = "D-U-N-S";
        } else if (tModelKey.equalsIgnoreCase(THOMAS_REG__UUID)) {
            idType = "Thomas Register";
        } else {
            idType = "<i>Other</i>";
        }
        return idType;
    }

    /**
     * Unlike the other loaders, every line is kept, including lines starting with '#' and blank
     * lines.
     */
    public static Vector getLangcode() {
        if (langCodeVector == null) {
            if (viewClass == null) {
                viewClass = loadClass("jeus.webservices.uddi.client.util.View");
            }
            InputStream is =
                    (viewClass.getResourceAsStream(RESOURCE_DIR + "/" + LANGCODE_FILE));
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String inputLine;
            Vector codes = new Vector();
            try {
                while ((inputLine = br.readLine()) != null) {
                    codes.addElement(inputLine);
                }
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            langCodeVector = codes;
        }

        return langCodeVector;
    }

    /**
     * Same null and blank handling as getDescription, applied to a language value.
     */
    public static String getLang(String lang) {
        String langStr = "";
        if (lang == null) {
            langStr = "<i>None</i>";
        } else if (lang.trim().length() == 0) {
            langStr = "<i>None</i>";
        } else {
            langStr = escapeHtml(lang);
        }
        return langStr;
    }

    /**
     * Fixed columns: the first six characters, trimmed, are the key and the rest, trimmed, is the
     * value, so "123456 Name" maps "123456" to "Name". A non-blank line shorter than six
     * characters throws StringIndexOutOfBoundsException. That exception is caught below, which
     * stops the read and caches only the entries read so far.
     */
    public static Hashtable getNaicsCodeTable() {
        if (naicsCodeHash == null) {
            if (viewClass == null) {
                viewClass = loadClass("jeus.webservices.uddi.client.util.View");
            }
            InputStream is =
                    (viewClass.getResourceAsStream(RESOURCE_DIR + "/" + NAICSCODE_FILE));
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String inputLine;
            Hashtable codes = new Hashtable(1810);
            try {
                while ((inputLine = br.readLine()) != null) {
                    if (!inputLine.startsWith("#")
                            && inputLine.trim().length() > 0) {
                        codes.put(
                                inputLine.substring(0, 6).trim(),
                                inputLine.substring(6).trim());
                    }
                }
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            naicsCodeHash = codes;
        }
        return naicsCodeHash;

    }

    /**
     * Not cached, so each call reads the file again. The stream is closed in the finally block
     * even when load fails. A missing or unreadable file prints only the exception message and
     * returns an empty Properties.
     */
    public static Properties getRegistryURLProperties() {
        File registryURLFile = new File(CLASSES_DIR, REGISTRY_PROP);
        Properties registry = new Properties();
        try {
            FileInputStream fis = new FileInputStream(registryURLFile);
            try {
                registry.load(fis);
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return registry;
    }

    /**
     * A non-null OverviewURL whose getText returns null throws NullPointerException at trim.
     */
    public static String getOverviewURL(OverviewURL overviewURL) {
        String descString = null;
        if (overviewURL == null) {
            descString = "<i>None</i>";
        } else if (overviewURL.getText().trim().length() == 0) {
            descString = "<i>None</i>";
        } else {
            descString = buildLink(overviewURL.getText());
        }
        return descString;
    }

    /**
     * Same as the OverviewURL overload, but for a plain string; blank input gives the placeholder
     * and anything else goes through buildLink.
     */
    public static String getOverviewURL(String s) {
        String descString = null;
        if (s == null) {
            descString = "<i>None</i>";
        } else if (s.trim().length() == 0) {
            descString = "<i>None</i>";
        } else {
            descString = buildLink(s);
        }
        return descString;
    }

    /**
     * Trimmed but not escaped; null becomes an empty string rather than the placeholder.
     */
    public static String getOverviewURLValue(String s) {
        String descString = null;
        if (s == null) {
            descString = "";
        } else {
            descString = s.trim();
        }
        return descString;
    }

    /**
     * Same null and blank handling as getDescription.
     */
    public static String getSortCode(String s) {
        String descString = null;
        if (s == null) {
            descString = "<i>None</i>";
        } else if (s.trim().length() == 0) {
            descString = "<i>None</i>";
        } else {
            descString = escapeHtml(s);
        }
        return descString;
    }

    /**
     * Trimmed raw value with no escaping; null becomes an empty string.
     */
    public static String getSortCodeValue(String s) {
        String descString = null;
        if (s == null) {
            descString = "";
        } else {
            descString = s.trim();
        }
        return descString;
    }

    /**
     * The key is the first fourteen characters, trimmed, and the value starts at index 15, so the
     * character at index 14 is dropped as a separator. A line of exactly fifteen characters gives
     * an empty value. A non-blank line of fourteen characters or fewer throws
     * StringIndexOutOfBoundsException, which stops the read and caches only the entries read so
     * far.
     */
    public static Hashtable getUnspscCodeTable() {
        if (unspscCodeHash == null) {
            if (viewClass == null) {
                viewClass = loadClass("jeus.webservices.uddi.client.util.View");
            }
            InputStream is =
                    (viewClass.getResourceAsStream(RESOURCE_DIR + "/" + UNSPSCCODE_FILE));
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String inputLine;
            Hashtable codes = new Hashtable(15695);
            try {
                while ((inputLine = br.readLine()) != null) {
                    if (!inputLine.startsWith("#")
                            && inputLine.trim().length() > 0) {
                        codes.put(
                                inputLine.substring(0, 14).trim(),
                                inputLine.substring(15).trim());
                    }
                }
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            unspscCodeHash = codes;
        }
        return unspscCodeHash;
    }

    /**
     * Same null and blank handling as getDescription, applied to a use type.
     */
    public static String getUseType(String s) {
        String descString = null;
        if (s == null) {
            descString = "<i>None</i>";
        } else if (s.trim().length() == 0) {
            descString = "<i>None</i>";
        } else {
            descString = escapeHtml(s);
        }
        return descString;
    }

    /**
     * Trimmed raw value with no escaping; null becomes an empty string.
     */
    public static String getUseTypeValue(String s) {
        String descString = null;
        if (s == null) {
            descString = "";
        } else {
            descString = s.trim();
        }
        return descString;
    }

    /**
     * Only the message of ClassNotFoundException is kept in the NoClassDefFoundError, so its stack
     * trace is lost. Class.forName uses the class loader of this class.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
