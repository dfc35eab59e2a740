/*
 * Loads a properties file of descriptor defaults and answers typed lookups against it, falling
 * back to a caller-supplied default when a key is missing or will not parse. The constructor calls
 * fillConstant, which reads the file and splits the datasource-name and table-name values into
 * ordered lists of DDChoiceItem pieces. dataSourceName and tableName later walk those lists,
 * resolve each placeholder against a BeanDescriptor through fromDDChoice, and join the results.
 * getResValueFromType picks a resource value from the package named in a resource type, while
 * getEngineType and getSubEngineType map configured names to small integer codes.
 */
package jeus.tool.ddinit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import jeus.descriptor.tool.BeanDescriptor;
import jeus.tool.ddinit.ui.rowui.DDChoiceItem;

public class JeusDDAutoConst {
    /**
     * Platform path separator, read once from the file.separator system property when the class
     * loads.
     */
    public final static String FS = System.getProperty("file.separator");
    /**
     * Static and mutable, so every instance shares one value; nothing in this class assigns it.
     */
    public static String MODULE_NAME = null;

    public final static String KEY_MODULE_NAME = "module-name";
    public final static String KEY_BASE_DIR = "base-dir";
    public final static String KEY_SOURCE_DIR = "source-dir";
    public final static String KEY_SAVE_DIR = "save-dir";
    public final static String KEY_PRIMKEY_FIELD = "primkey-field";
    public final static String KEY_DATASOURCE_NAME = "datasource-name";
    public final static String KEY_TABLE_NAME = "table-name";
    public final static String KEY_VENDOR = "vendor";
    public final static String KEY_CREATING_TABLE = "creating-table";
    public final static String KEY_DELETING_TABLE = "deleting-table";
    public final static String KEY_ENGINE_TYPE = "engine-type";
    public final static String KEY_SUBENGINE_TYPE = "subengine-type";
    public final static String KEY_INIT_CACHING = "init-caching";
    public final static String KEY_FETCH_SIZE = "fetch-size";
    public final static String KEY_ENABLE_INSTANT_QL = "enable-instant-ql";
    public final static String KEY_LOCAL_OPTIMIZE = "local-optimize";
    public final static String KEY_LOG_LEVEL = "logging-level";
    public final static String KEY_EXPORT_PORT = "export-port";
    public final static String KEY_EXPORT_IIOP = "export-iiop";
    public final static String KEY_SINGLE_VM = "single-vm-only";
    public final static String KEY_THREAD_POOL_MIN = "thread-pool-min";
    public final static String KEY_THREAD_POOL_MAX = "thread-pool-max";
    public final static String KEY_THREAD_POOL_STEP = "thread-pool-step";
    public final static String KEY_THREAD_POOL_RESIZE = "thread-pool-resize";
    public final static String KEY_BEAN_POOL_MIN = "bean-pool-min";
    public final static String KEY_BEAN_POOL_MAX = "bean-pool-max";
    public final static String KEY_BEAN_POOL_RESIZE = "bean-pool-resize";
    public final static String KEY_CAPACITY = "capacity";
    public final static String KEY_PASSIVATION_TIMEOUT = "passivation-timeout";
    public final static String KEY_DISCONNECT_TIMEOUT = "disconnect-timeout";
    public final static String KEY_CONNECT_POOL_MIN = "connect-pool-min";
    public final static String KEY_CONNECT_POOL_MAX = "connect-pool-max";
    public final static String KEY_CONNECT_POOL_RESIZE = "connect-pool-resize";
    public final static String KEY_JMS_CONNECTION = "jms-connection";
    public final static String KEY_MAIL_CONNECTION = "mail-connection";
    public final static String KEY_URL_CONNECTION = "url-connection";

    /**
     * Backing store for every getter; fillConstant replaces it with a fresh Properties on each
     * call, so a missing or unreadable file leaves every lookup returning its default.
     */
    Properties myProperty = null;

    /**
     * Ordered pieces parsed from datasource-name and table-name; fillConstant appends to these
     * lists without clearing them, so a second call adds a second copy of each piece and the
     * joined names repeat.
     */
    Vector datasourceHint = new Vector();
    Vector tableHint = new Vector();

    public JeusDDAutoConst(String propertyPath) {
        fillConstant(propertyPath);
    }

    /**
     * Reads propertyPath only if it names an existing file, and then builds the hint lists. A null
     * path or absent file is not an error and just leaves the properties empty. An IOException is
     * printed and swallowed, and because it skips the remaining steps, the hint lists are not
     * built when loading fails.
     */
    public void fillConstant(String propertyPath) {
        myProperty = new Properties();

        try {
            if (propertyPath != null) {
                File propertyFile = new File(propertyPath);
                if (propertyFile.exists()) {
                    InputStream is = new FileInputStream(new File(propertyPath));
                    try {
                        myProperty.load(is);
                    } finally {
                        // Closing in finally releases the file handle even when load throws.
                        is.close();
                    }
                }
            }

            if (myProperty.getProperty(KEY_DATASOURCE_NAME) != null) {
                createDDSpecialVector(myProperty.getProperty(KEY_DATASOURCE_NAME), datasourceHint);
            }

            if (myProperty.getProperty(KEY_TABLE_NAME) != null) {
                createDDSpecialVector(myProperty.getProperty(KEY_TABLE_NAME), tableHint);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getProperty(String keyValue) {
        return myProperty.getProperty(keyValue);
    }

    /**
     * Matches by substring on resType, which must not be null, testing javax.sql, javax.jms,
     * javax.mail and java.net in that order. For example, "javax.sql.DataSource" resolves through
     * dataSourceName and "java.net.URL" reads url-connection. A type matching none of them, or a
     * missing connection key, yields "defaultResourceValue". The datasource branch never reaches
     * that fallback, because dataSourceName does not return null.
     */
    public String getResValueFromType(String resType, BeanDescriptor descriptor) {
        String resValue = null;
        if (resType.indexOf("javax.sql") >= 0) { // Datasource
            resValue = dataSourceName(descriptor);
        } else if (resType.indexOf("javax.jms") >= 0) { // JMS
            resValue = getProperty(KEY_JMS_CONNECTION);
        } else if (resType.indexOf("javax.mail") >= 0) { // Mail
            resValue = getProperty(KEY_MAIL_CONNECTION);
        } else if (resType.indexOf("java.net") >= 0) { // URL
            resValue = getProperty(KEY_URL_CONNECTION);
        }

        if (resValue == null) {
            resValue = "defaultResourceValue";
        }

        return resValue;
    }

    // Splits a value such as "prefix<<ejb-name>>suffix" into literal and placeholder items
    private void createDDSpecialVector(String value, Vector choiceList) {
        // Base case of the recursion: each call consumes at least a literal prefix or one marker,
        // so the string shrinks until it is empty.
        if ((value == null) || (value.length() <= 0)) {
            return;
        }

        int index = value.indexOf("<<");

        // With no marker left, the rest becomes one literal item; for example "_X" becomes a
        // single _ANY_STRING piece.
        if (index == -1) {
            DDChoiceItem myItem = new DDChoiceItem(DDChoiceItem._ANY_STRING);
            myItem.setValue(value);
            choiceList.add(myItem);
            return;
        }

        // Text before the marker is emitted as its own literal and cut off, so the checks below
        // always see a string that starts at "<<".
        if (index > 0) {
            DDChoiceItem myItem = new DDChoiceItem(DDChoiceItem._ANY_STRING);
            myItem.setValue(value.substring(0, index));
            choiceList.add(myItem);
            value = value.substring(index);
        }

        if (value.startsWith("<<home-intf>>")) {
            DDChoiceItem myItem = new DDChoiceItem(DDChoiceItem._HOME_INTF);
            choiceList.add(myItem);
            value = value.substring("<<home-intf>>".length());
        } else if (value.startsWith("<<remote-intf>>")) {
            DDChoiceItem myItem = new DDChoiceItem(DDChoiceItem._REMOTE_INTF);
            choiceList.add(myItem);
            value = value.substring("<<remote-intf>>".length());
        } else if (value.startsWith("<<ejb-name>>")) {
            DDChoiceItem myItem = new DDChoiceItem(DDChoiceItem._EJB_NAME);
            choiceList.add(myItem);
            value = value.substring("<<ejb-name>>".length());
        } else if (value.startsWith("<<ejb-class>>")) {
            DDChoiceItem myItem = new DDChoiceItem(DDChoiceItem._EJB_CLASS);
            choiceList.add(myItem);
            value = value.substring("<<ejb-class>>".length());
        } else {
            DDChoiceItem myItem = new DDChoiceItem(DDChoiceItem._ANY_STRING);
            myItem.setValue("<<");
            choiceList.add(myItem);
            value = value.substring("<<".length());
        }

        // Recurse on the remainder; for "T_<<ejb-name>>_X" the calls produce the literal "T_", an
        // _EJB_NAME item, and then the literal "_X".
        createDDSpecialVector(value, choiceList);
    }

    /**
     * Joins the resolved table-name pieces for one bean; for example, hint "tbl_<<ejb-name>>" with
     * EJB name "Account" gives "tbl_account". When there is no table-name property, it returns
     * "DefaultTableName".
     */
    public String tableName(BeanDescriptor beanDesc) {
        if ((tableHint != null) && (tableHint.size() > 0)) {
            StringBuffer str = new StringBuffer();
            for (Enumeration enumeration = tableHint.elements(); enumeration.hasMoreElements(); ) {
                DDChoiceItem it = (DDChoiceItem) enumeration.nextElement();
                String value = fromDDChoice(it, beanDesc);
                str.append(value);
            }
            return str.toString();
        } else {
            return "DefaultTableName";
        }
    }

    /**
     * Any present value other than a case-insensitive "true" gives false rather than the default,
     * so "yes" or "1" reads as false.
     */
    public boolean getBooleanDefaultValue(String propertyName, boolean defaultValue) {
        String value = getProperty(propertyName);

        if (value == null) {
            return defaultValue;
        }

        return Boolean.valueOf(value);
    }

    /**
     * A present but unparseable value such as "10a", or one with trailing spaces (which
     * Properties.load keeps), falls back to defaultValue instead of throwing.
     */
    public int getIntegerDefaultValue(String propertyName, int defaultValue) {
        String value = getProperty(propertyName);

        if (value == null) {
            return defaultValue;
        }

        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * An empty string is returned as is; only an absent key gives the default.
     */
    public String getStringDefaultValue(String propertyName, String defaultValue) {
        String value = getProperty(propertyName);

        if (value == null) {
            return defaultValue;
        } else {
            return value;
        }
    }

    /**
     * Same parsing and fallback rules as getIntegerDefaultValue, over the full long range.
     */
    public long getLongDefaultValue(String propertyName, long defaultValue) {
        String value = getProperty(propertyName);

        if (value == null) {
            return defaultValue;
        } else {
            try {
                return Long.parseLong(value);
            } catch (Exception e) {
                return defaultValue;
            }
        }
    }

    /**
     * Maps engine-type case-insensitively: SINGLE_OBJECT gives 2, MULTIPLE_OBJECT gives 3, and a
     * missing or any other value gives 1.
     */
    public int getEngineType() {
        String engineType = "EXCLUSIVE_ACCESS";
        String val = null;

        val = getProperty(KEY_ENGINE_TYPE);
        if (val == null) {
            return 1;
        } else {
            engineType = val;
        }

        if (engineType.equalsIgnoreCase("SINGLE_OBJECT")) {
            return 2;
        } else if (engineType.equalsIgnoreCase("MULTIPLE_OBJECT")) {
            return 3;
        } else {
            return 1;
        }
    }

    /**
     * Maps subengine-type case-insensitively: WriteLocking gives 2, OptimisticUpdate gives 3 and
     * WriteLockingFind gives 4, while a missing or any other value gives 1. equalsIgnoreCase needs
     * a whole-string match, so WriteLockingFind is never taken as WriteLocking.
     */
    public int getSubEngineType() {

        String val = "ReadLocking";

        val = getProperty(KEY_SUBENGINE_TYPE);
        if (val == null) {
            return 1;
        }
        if (val.equalsIgnoreCase("WriteLocking")) {
            return 2;
        } else {
            if (val.equalsIgnoreCase("WriteLockingFind")) {
                return 4;
            } else if (val.equalsIgnoreCase("OptimisticUpdate")) {
                return 3;
            } else {
                return 1;
            }
        }
    }

    /**
     * Built the same way as tableName, from the datasource-name pieces, falling back to
     * "DefaultDataSource" when there are none.
     */
    public String dataSourceName(BeanDescriptor beanDesc) {
        if ((datasourceHint != null) && (datasourceHint.size() > 0)) {
            StringBuffer str = new StringBuffer();
            for (Enumeration enumeration = datasourceHint.elements(); enumeration.hasMoreElements(); ) {
                DDChoiceItem it = (DDChoiceItem) enumeration.nextElement();
                String value = fromDDChoice(it, beanDesc);
                str.append(value);
            }
            return str.toString();
        } else {
            return "DefaultDataSource";
        }
    }

    /**
     * Resolves one piece. Each of the four placeholder types reads a name from the bean, keeps
     * only the part after the last dot, and lowercases it, so "pkg.OrderHome" becomes "orderhome"
     * and a name without dots is only lowercased. Literal pieces return their stored text, and an
     * item of any other type gives "none".
     */
    public String fromDDChoice(DDChoiceItem it, BeanDescriptor beanDesc) {
        try {
            if (it.getItemType() == DDChoiceItem._HOME_INTF) {
                String s = beanHome(beanDesc);
                int i = s.lastIndexOf('.');
                if (i != -1) {
                    s = s.substring(i + 1);
                }
                return s.toLowerCase();
            } else if (it.getItemType() == DDChoiceItem._REMOTE_INTF) {
                String s = beanRemote(beanDesc);
                int i = s.lastIndexOf('.');
                if (i != -1) {
                    s = s.substring(i + 1);
                }

                return s.toLowerCase();
            } else if (it.getItemType() == DDChoiceItem._EJB_NAME) {
                String s = beanEJBName(beanDesc);
                int i = s.lastIndexOf('.');
                if (i != -1) {
                    s = s.substring(i + 1);
                }

                return s.toLowerCase();
            } else if (it.getItemType() == DDChoiceItem._EJB_CLASS) {
                String s = beanEJBClass(beanDesc);
                int i = s.lastIndexOf('.');
                if (i != -1) {
                    s = s.substring(i + 1);
                }
                return s.toLowerCase();
            } else if (it.getItemType() == DDChoiceItem._ANY_STRING) {
                return it.getInternalString();
            } else {
                return "none";
            }
        } catch (Exception e) {
            // A null name from the descriptor makes lastIndexOf throw; the trace is printed, and
            // "none" takes that piece's place in the joined name.
            e.printStackTrace();
            return "none";
        }
    }

    /**
     * Prefers the local interface and falls back to the remote one only when the local one is
     * null; beanHome does the same with the home interfaces.
     */
    private String beanRemote(BeanDescriptor beanDesc) {
        String s = beanDesc.getLocalInterface();
        return s == null ? beanDesc.getRemoteInterface() : s;
    }

    private String beanHome(BeanDescriptor beanDesc) {
        String s = beanDesc.getLocalHomeInterface();
        return s == null ? beanDesc.getHomeInterface() : s;
    }

    private String beanEJBClass(BeanDescriptor beanDesc) {
        return beanDesc.getEJBClass();
    }

    private String beanEJBName(BeanDescriptor beanDesc) {
        return beanDesc.getEJBName();
    }
}
